/*
 * Shows a list of payment methods split into titled sections and reports taps on the selectable
 * ones. Rows whose id is "0" are section headers and are left untagged; all other rows carry a
 * holder in their view tag, and that tag is how getView tells the two kinds apart when a view is
 * recycled. bindItems sets each row's icon, radio state, typeface and clickability from the item.
 * A tap passes the adapter-wide selection flag and the row's method to the listener.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;
import com.garvivex.models.PaymentMethodsObject;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethodsObject> {
    private final MethodOnClickListener methodOpt;

    /**
     * The field that getView and getCount index. The superclass keeps the list passed to the
     * constructor, so after setPaymentMethods the two can be different lists.
     */
    private ArrayList<PaymentMethodsObject> paymentMethods;

    /**
     * Shared by every row holder. setSelected is only called with true, when a selected method
     * other than NO_SAVED_CARD is bound, so once set the flag stays true for this adapter's life
     * and every later click reports it.
     */
    private boolean isSelected;

    public PaymentMethodsAdapter(@NonNull Context context, @NonNull ArrayList<PaymentMethodsObject> paymentMethods,
                                 @NonNull MethodOnClickListener methodOpt) {
        super(context, 0, paymentMethods);

        this.paymentMethods = paymentMethods;
        this.methodOpt = methodOpt;
    }

    private boolean isSelected() {
        return isSelected;
    }

    private void setSelected(boolean selected) {
        isSelected = selected;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // An id of "0" marks a section header row that shows only its title; every other id is a
        // selectable payment method.
        if(paymentMethods.get(position).getId().equals("0")) {
            // Header views are never tagged while item views carry their holder, so a tagged
            // recycled view cannot be reused for a header and a fresh header layout is inflated.
            if(convertView == null || convertView.getTag() != null) {
                convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
            }

            TextView tvHeader = convertView.findViewById(R.id.tvHeaderText);
            tvHeader.setText(paymentMethods.get(position).getTitle());
        } else {
            // The reverse check: an untagged recycled view is a header layout, so an item layout
            // and a new holder are created.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.list_item_payment_methods, parent, false);

                PaymentMethodsViewHolder holder = new PaymentMethodsViewHolder(convertView);
                holder.bindItems(paymentMethods.get(position));
                convertView.setTag(holder);
            } else {
                // Only a recycled view carrying a holder tag reaches here.
                Object tag = convertView.getTag();
                if (tag != null) {
                    ((PaymentMethodsViewHolder) tag).bindItems(paymentMethods.get(position));
                }
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    /**
     * getView and getCount read this reference.
     */
    public void setPaymentMethods(ArrayList<PaymentMethodsObject> paymentMethods) {
        // Only the reference changes; nothing here calls notifyDataSetChanged.
        this.paymentMethods = paymentMethods;
    }

    /**
     * Receives a row tap with the adapter-wide selection flag and the tapped row's method.
     */
    public interface MethodOnClickListener {
        void onClickNotification(boolean isSelected, PaymentMethodsObject selectedCard);
    }

    private class PaymentMethodsViewHolder implements View.OnClickListener {
        private PaymentMethodsObject selectedMethod;

        private final RadioButton rbOption;
        private final TextView tvMethodTitle;
        private final ImageView ivCardType;

        final View itemView;

        private PaymentMethodsViewHolder (@NonNull View itemView) {
            rbOption = itemView.findViewById(R.id.rbOption);
            tvMethodTitle = itemView.findViewById(R.id.tvOptionTitle);
            ivCardType = itemView.findViewById(R.id.ivCardType);

            // The whole row is the tap target; bindItems turns its clickability on or off per
            // item.
            itemView.setOnClickListener(this);

            this.itemView = itemView;
        }

        private void bindItems(@NonNull PaymentMethodsObject selectedMethod) {
            this.selectedMethod = selectedMethod;

            tvMethodTitle.setText(selectedMethod.getTitle());
            rbOption.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row does not keep the previous item's card icon when the
            // new item has none.
            ivCardType.setImageDrawable(null);

            // Only a saved card with a known card type gets an icon. NO_SAVED_CARD rows hide the
            // radio button but keep its space, since it is INVISIBLE rather than GONE, and they
            // cannot be tapped.
            if(selectedMethod.getType() == PaymentMethodsObject.SourceType.SAVEDCARD &&
                    selectedMethod.getCardType() != null) {
                ivCardType.setImageResource(PaymentMethodsObject.
                        getCardTypeImage(selectedMethod.getCardType()));
            } else if (selectedMethod.getType() == PaymentMethodsObject.SourceType.NO_SAVED_CARD) {
                rbOption.setVisibility(View.INVISIBLE);
                itemView.setClickable(false);
            }

            // A selected method is bolded, checked and made unclickable so the current choice
            // cannot be picked again. Unselected ones are reset to normal text and unchecked,
            // which matters for recycled rows. NO_SAVED_CARD rows stay unclickable in both
            // branches.
            if(selectedMethod.isSelected()) {
                if(selectedMethod.getType() != PaymentMethodsObject.SourceType.NO_SAVED_CARD) {
                    tvMethodTitle.setTypeface(null, Typeface.BOLD);
                    rbOption.setChecked(true);
                    setSelected(true);
                    itemView.setClickable(false);
                } else {
                    itemView.setClickable(false);
                }
            } else {
                tvMethodTitle.setTypeface(null, Typeface.NORMAL);
                rbOption.setChecked(false);
                if(selectedMethod.getType() != PaymentMethodsObject.SourceType.NO_SAVED_CARD) {
                    itemView.setClickable(true);
                } else {
                    itemView.setClickable(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Taps arrive here while bindItems has left the row clickable, which is the case for
            // an unselected method other than NO_SAVED_CARD.
            methodOpt.onClickNotification(isSelected(), selectedMethod);
        }
    }
}
