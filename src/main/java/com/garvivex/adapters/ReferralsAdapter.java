/*
 * Fills each referral history row with the referral's name, date and earned data. Recycled rows
 * are reused through a holder stored in the view's tag. getView inflates and tags a new row when
 * none is recycled; otherwise it rebinds the tagged holder.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.R;
import com.garvivex.models.ReferralHistory.Referral;

import java.util.ArrayList;

public class ReferralsAdapter extends ArrayAdapter<Referral> {
    public ReferralsAdapter(Context context, ArrayList<Referral> arrayList) {
        super(context, 0, arrayList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //Get the referral data for this position
        Referral referral = getItem(position);

        // For a null item no binding happens and the passed view is returned as it came.
        if (referral != null) {
            if (convertView != null) {
                ViewHolder referralHolder = (ViewHolder) convertView.getTag();

                // A recycled view without a holder tag is returned without being rebound.
                if(referralHolder != null) {
                    referralHolder.getItemView(referral);
                }
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.
                        list_item_referral_history, parent, false);

                ViewHolder holder = new ViewHolder(convertView);
                // getItemView returns the same view the holder was built with, so this assignment
                // leaves convertView pointing at the same object.
                convertView = holder.getItemView(referral);

                convertView.setTag(holder);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private final TextView tvReferralName;
        private final TextView tvReferralDate;
        private final TextView tvDataEarned;

        private final View convertView;

        private ViewHolder(@NonNull final View view) {
            tvReferralName = view.findViewById(R.id.tvReferralName);
            tvReferralDate = view.findViewById(R.id.tvReferralDate);
            tvDataEarned = view.findViewById(R.id.tvDataEarned);

            this.convertView = view;
        }

        private View getItemView(@NonNull final Referral referral) {
            tvReferralName.setText(referral.getName());
            tvReferralDate.setText(referral.getDate());
            // The earned amount gets a leading plus sign; for example, data "5" shows as "+5".
            tvDataEarned.setText(String.format("+%s", referral.getData()));

            return convertView;
        }
    }
}
