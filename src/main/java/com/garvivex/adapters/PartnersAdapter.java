/*
 * Shows partners in a ListView-style adapter. Each row has the partner's name and a strip of
 * badges, one for each network name in a comma-separated string. A holder stored as the row's tag
 * caches the views, clears and rebuilds the badges on every bind, and keeps the bound partner. A
 * tap on a row forwards that partner to PartnerClickListener.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.R;
import com.garvivex.models.Partners.Partner;

import java.util.List;

public class PartnersAdapter extends ArrayAdapter<Partner> {
    private final PartnerClickListener clickListener;

    public PartnersAdapter(Context context, List<Partner> partners, @NonNull PartnerClickListener clickListener) {
        super(context, 0, partners);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // When getItem returns null, nothing is bound and convertView is returned as it came.
        Partner partner = getItem(position);
        if (partner != null) {
            View partnerView;
            ViewHolder holder;

            if (convertView != null) {
                // A reused view is rebound through its tag; getItemView returns that same view, so
                // its result is not needed here.
                holder = (ViewHolder) convertView.getTag();
                if (holder != null)
                    holder.getItemView(partner);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_partner, parent, false);
                holder = new ViewHolder(convertView);
                partnerView = holder.getItemView(partner);
                // getItemView returns the inflated view, so the tag ends up on the view that
                // getView returns.
                partnerView.setTag(holder);
            }
        }
        return convertView;
    }

    public interface PartnerClickListener {
        void onClick(Partner partner);
    }

    private class ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final LinearLayout carrierContainer;
        private final View convertView;
        Partner partner;

        private ViewHolder(@NonNull View itemView) {
            nameView = itemView.findViewById(R.id.tvPartnerName);
            carrierContainer = itemView.findViewById(R.id.llCarrierLb);
            convertView = itemView;
            itemView.setOnClickListener(this);
        }

        private View getItemView(@NonNull Partner partner) {
            this.partner = partner;
            // getName() is trimmed without a null check, so every partner needs a name.
            nameView.setText(partner.getName().trim());
            // Clears the previous bind's badges first; without this, a recycled row would append
            // the new badges after the old ones.
            carrierContainer.removeAllViews();
            String network = partner.getNetwork();
            if (network != null && !network.isEmpty()) {
                // Each non-empty piece between commas becomes a badge, so "A, B,,C" gives A, B and
                // C; a piece made only of spaces is not empty and gives a badge with no text.
                if (network.contains(",")) {
                    for (String n : network.split(",")) {
                        if (n != null && !n.isEmpty()) {
                            // Each badge is built in its own try block, so a failure is logged and
                            // skips only that badge.
                            try {
                                n = n.trim();
                                TextView tvCarrier = new TextView(PartnersAdapter.this.getContext());
                                tvCarrier.setTextColor(PartnersAdapter.this.getContext().getResources().getColor(R.color.scheme1));
                                tvCarrier.setTextSize(12f);
                                tvCarrier.setTypeface(null, Typeface.BOLD);
                                tvCarrier.setBackground(PartnersAdapter.this.getContext().getResources().getDrawable(R.drawable.borderbluesquared));
                                tvCarrier.setText(n);
                                // The height limit, padding and margins are raw pixel values, not
                                // density-independent units.
                                tvCarrier.setMaxHeight(40);
                                tvCarrier.setPadding(10, 2, 10, 2);
                                tvCarrier.setGravity(Gravity.CENTER);
                                // Each badge is as wide as its text and as tall as the container,
                                // centered, with 8 pixels of margin on each side.
                                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                llParams.setMargins(8, 0, 8, 0);
                                llParams.gravity = Gravity.CENTER;
                                carrierContainer.addView(tvCarrier, llParams);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Without a comma, the whole trimmed string becomes a single badge; its
                    // vertical padding is 4 pixels, where split badges use 2.
                    try {
                        network = network.trim();
                        TextView tvCarrier = new TextView(PartnersAdapter.this.getContext());
                        tvCarrier.setTextColor(PartnersAdapter.this.getContext().getResources().getColor(R.color.scheme1));
                        tvCarrier.setTextSize(12f);
                        tvCarrier.setTypeface(null, Typeface.BOLD);
                        tvCarrier.setBackground(PartnersAdapter.this.getContext().getResources().getDrawable(R.drawable.borderbluesquared));
                        tvCarrier.setText(network);
                        tvCarrier.setMaxHeight(40);
                        tvCarrier.setPadding(10, 4, 10, 4);
                        tvCarrier.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        llParams.setMargins(8, 0, 8, 0);
                        llParams.gravity = Gravity.CENTER;
                        carrierContainer.addView(tvCarrier, llParams);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // A tap before any bind finds partner null and is ignored.
            if (partner != null)
                clickListener.onClick(partner);
        }
    }
}
