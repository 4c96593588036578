/*
 * Shows each plan renewal option as a row with a title, an on/off switch and, when subscribed, the
 * current plan's name. Rows are recycled through a holder kept in the view tag. bindItems copies
 * the option's values into the holder. A tap on either the row or the switch hands all of those
 * values, plus the tapped view, to the listener. Missing popup texts and renewal messages fall
 * back to string resources.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;
import com.garvivex.models.PlansRenewalOptions.RenewalOption;

import java.util.ArrayList;

public class RenewalOptionsAdapter extends ArrayAdapter<RenewalOption> {
    private final RenewalOptionClickListener renewOpt;

    /**
     * Indexed directly by getView; it is the same list that was handed to the superclass
     * constructor.
     */
    private final ArrayList<RenewalOption> renewalOptions;

    public RenewalOptionsAdapter(@NonNull Context context, @NonNull ArrayList<RenewalOption> renewalOptions,
                                 @NonNull RenewalOptionClickListener renewOpt) {
        super(context, 0, renewalOptions);

        this.renewalOptions = renewalOptions;
        this.renewOpt = renewOpt;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Only freshly inflated rows get a holder. A recycled row is rebound through its tag, and
        // one without a tag is returned unchanged.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_renew_option, parent, false);

            RenewalOptionsViewHolder holder = new RenewalOptionsViewHolder(convertView);
            holder.bindItems(renewalOptions.get(position));
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();

            if(tag != null) {
                ((RenewalOptionsViewHolder)tag).bindItems(renewalOptions.get(position));
            }
        }

        return convertView;
    }

    public interface RenewalOptionClickListener {
        /**
         * Passing the tapped view lets the receiver tell a switch tap from a row tap, because both
         * go through the same onClick.
         */
        void onClickNotification(@Nullable final String type, final boolean isSubscribed,
                                 @Nullable final String subscription, @Nullable final String productId,
                                 @Nullable final String popupTitle, @Nullable final String popupDesc,
                                 @Nullable final String renewalMsg, @NonNull final View view);
    }

    private class RenewalOptionsViewHolder implements View.OnClickListener {
        final View itemView;

        final TextView titleView;
        final TextView detailView;
        final Switch renewSwitch;

        /**
         * Holds the subscription state as bound, not the switch's live checked state. Tapping the
         * switch toggles it on screen, but this value does not change until the next bind.
         */
        boolean subscribed;

        String type;
        String subscription = null;
        String productId = null;
        String popupTitle = null;
        String popupDesc = null;
        String renewalMsg = null;

        private RenewalOptionsViewHolder(@NonNull View itemView) {
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.tvRenewalOptionTitle);
            detailView = itemView.findViewById(R.id.tvRenewalOptionDetail);
            renewSwitch = itemView.findViewById(R.id.switchRenewSubscription);

            itemView.setOnClickListener(this);
        }

        private void bindItems(@NonNull RenewalOption renewalOption) {
            titleView.setText(renewalOption.getTitle());

            subscription = renewalOption.getSubscription();
            // Subscribed only when the subscription text is exactly "ON", compared
            // case-sensitively; any other value counts as off. The raw text is still kept for the
            // listener.
            subscribed = renewalOption.getSubscription().equals("ON");

            popupTitle = renewalOption.getPopuptitle() != null ? renewalOption.getPopuptitle() :
                    itemView.getContext().getString(R.string.dialog_unsubscribe_confirm_title);
            popupDesc = renewalOption.getPopupdesc() != null ? renewalOption.getPopupdesc() :
                    itemView.getContext().getString(R.string.dialog_unsubscribe_confirm_detail);
            renewalMsg = renewalOption.getRenewalmsg() != null ? renewalOption.getRenewalmsg() :
                    itemView.getContext().getString(R.string.activity_set_plan_renewal_glossary);

            // productId is reset to null for unsubscribed options so a recycled holder does not
            // report the previous row's plan. Subscribed options take both the detail text and the
            // product id from the current plan.
            if (!subscribed) {
                detailView.setVisibility(View.GONE);
                productId = null;
            } else {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(renewalOption.getCurrentPlans().getTitle());
                productId = renewalOption.getCurrentPlans().getProduct_id();
            }

            renewSwitch.setChecked(subscribed);

            this.type = renewalOption.getType();

            // The holder itself is registered on every bind, so a switch tap goes to the same
            // onClick as a row tap.
            renewSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            renewOpt.onClickNotification(type, subscribed, subscription, productId, popupTitle,
                    popupDesc, renewalMsg, v);
        }
    }
}
