/*
 * Shows checkout products in a RecyclerView, one row per product, and sends taps back to the host
 * through CheckoutItemOnClickListener. onCreateViewHolder inflates a row and onBindViewHolder
 * hands the product at that position to the holder's bindItems. bindItems fills the name,
 * description, price and quantity, and shows or hides the dates, the price note, a nested alert
 * list and an info button. The product list is read by reference, so the host's changes to it
 * appear once the RecyclerView is notified.
 */
package com.garvivex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.dataPlan.Adapters.Adapter_ProductAlert;
import com.garvivex.models.Products.Product;

import java.util.ArrayList;

public class CheckoutItemsAdapter extends RecyclerView.Adapter<CheckoutItemsAdapter.ItemViewHolder> {
    private final Activity context;
    /**
     * Read directly by getItemCount and onBindViewHolder with no copy, so changes the caller makes
     * to this list show on the next layout pass.
     */
    private final ArrayList<Product> checkoutProducts;
    private final CheckoutItemOnClickListener listener;
    /**
     * One flag for the whole adapter, not one per row; in this class only the two accessors below
     * read or write it.
     */
    private boolean isSelected;

    public CheckoutItemsAdapter(@NonNull Activity context, @NonNull ArrayList<Product> checkoutProducts, @NonNull CheckoutItemOnClickListener listener) {
        this.context = context;
        this.checkoutProducts = checkoutProducts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return checkoutProducts.size();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // A recycled holder is rebound here, so bindItems must set or hide every view it touches
        // or the row would keep the previous product's content.
        holder.bindItems(checkoutProducts.get(position));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkout, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View rootView;
        private final TextView tvItemName;
        private final TextView tvItemDescription;
        private final TextView tvItemPrice;
        private final TextView tvItemQty;
        private final TextView tvStartDate;
        private final TextView tvEndDate;
        private final TextView tvInfo;
        private final RecyclerView rv_productAlerts;
        private final LinearLayoutManager llm_rv;
        private final ImageButton ibProductInfo;
        /**
         * Null until the first bind with a non-null product, so a tap before then gives the
         * listener null.
         */
        private Product selectedItem;
        /**
         * Created on the first bind that has alerts and kept after that, so a recycled row gets
         * new alert data instead of a new adapter.
         */
        private Adapter_ProductAlert adapter_productAlert;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvItemDescription = itemView.findViewById(R.id.tvItemDescription);
            tvStartDate = itemView.findViewById(R.id.tvStartDate);
            tvEndDate = itemView.findViewById(R.id.tvEndDate);

            // lets the nested alert list size itself to its content
            llm_rv = new LinearLayoutManager(context) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            rv_productAlerts = itemView.findViewById(R.id.rv_productAlerts);
            rv_productAlerts.setLayoutManager(llm_rv);

            this.tvItemPrice = itemView.findViewById(R.id.tvItemPrice);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            tvItemQty = itemView.findViewById(R.id.tvItemQty);
            ibProductInfo = itemView.findViewById(R.id.ibProductInfo);
            // The whole row reports taps through onClick; the info button gets its own listener in
            // bindItems.
            itemView.setOnClickListener(this);
            rootView = itemView;
        }

        private void bindItems(Product selectedItem) {
            // A null product leaves the row exactly as it was, including any content from an
            // earlier bind.
            if (selectedItem != null) {
                this.selectedItem = selectedItem;
                tvItemName.setText(selectedItem.getTitle() != null ? selectedItem.getTitle() : "");
                tvItemDescription.setText(selectedItem.getDesc() != null ? selectedItem.getDesc() : "");
                // Unit and price are joined with no separator, for example a unit of "€" and a
                // price of 9.99 give "€9.99".
                this.tvItemPrice.setText(String.format("%s%s", selectedItem.getPrice_unit(), selectedItem.getPrice()));
                tvItemQty.setText(context.getString(R.string.default_sign_quantity, String.valueOf(selectedItem.getSelected_qty())));

                // The label and the trimmed date go on two lines; a null or empty date hides the
                // view so a recycled row does not show another product's date.
                if (selectedItem.getStart_date() != null && !selectedItem.getStart_date().isEmpty()) {
                    tvStartDate.setText(String.format("%s:\n%s", context.getString(R.string.txt_start_date), selectedItem.getStart_date().trim()));
                    tvStartDate.setVisibility(View.VISIBLE);
                } else {
                    tvStartDate.setVisibility(View.GONE);
                }

                if (selectedItem.getEnd_date() != null && !selectedItem.getEnd_date().isEmpty()) {
                    tvEndDate.setText(String.format("%s:\n%s", context.getString(R.string.txt_end_date), selectedItem.getEnd_date().trim()));
                    tvEndDate.setVisibility(View.VISIBLE);
                } else {
                    tvEndDate.setVisibility(View.GONE);
                }

                // getAlerts() is used without a null check, so every product bound here needs an
                // alerts object; when its status is false the list is only hidden and its adapter
                // keeps the old data.
                if (selectedItem.getAlerts().isStatus()) {
                    if (adapter_productAlert != null) {
                        adapter_productAlert.setProductAlerts(selectedItem.getAlerts().getData());
                    } else {
                        adapter_productAlert = new Adapter_ProductAlert(context, selectedItem.getAlerts().getData());
                        rv_productAlerts.setAdapter(adapter_productAlert);
                    }

                    rv_productAlerts.setVisibility(View.VISIBLE);
                } else {
                    rv_productAlerts.setVisibility(View.GONE);
                }

                if (selectedItem.getPrice_info() != null && !selectedItem.getPrice_info().isEmpty()) {
                    tvInfo.setText(selectedItem.getPrice_info());
                    tvInfo.setVisibility(View.VISIBLE);
                } else
                    tvInfo.setVisibility(View.GONE);

                // The lambda captures the product of this bind and each bind replaces it;
                // INVISIBLE rather than GONE keeps the button's space in the row.
                if(selectedItem.getInfo() != null && selectedItem.getInfo().isStatus()) {
                    ibProductInfo.setOnClickListener(v -> listener.onInfoClickNotification(selectedItem.getInfo().getDesc()));
                    ibProductInfo.setVisibility(View.VISIBLE);
                }
                else {
                    ibProductInfo.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the product from the most recent bind together with the tapped row view.
            listener.onClickNotification(selectedItem, v);
        }
    }

    /**
     * onClickNotification gets taps on a whole row; onInfoClickNotification gets the info text of
     * a product whose info status is true.
     */
    public interface CheckoutItemOnClickListener {
        public void onClickNotification(Product product, View caller);
        public void onInfoClickNotification(String desc);
    }
}
