/*
 * Shows a list of Product plans as selectable rows in a RecyclerView, each inflated from
 * list_item_product and filled by the holder's bindItems on every bind. The adapter holds the
 * product list, the click listener given at construction, and an updated flag; the holder reads
 * that flag through isUpdated at bind time to decide whether prices are shown. Disabled products
 * (enable != 1) are greyed, unselected and made unclickable. Enabled products show expiry,
 * credit-back, share and hot labels, selection styling, and a quantity stepper that writes
 * straight into the Product. Row clicks reach the PlanOnClickListener only for enabled products.
 */
package com.garvivex.GetDataPlan.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.XImage;
import com.garvivex.models.Products.Product;
import com.garvivex.R;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class CountryPlansAdapter extends RecyclerView.Adapter<CountryPlansAdapter.CountryPlansViewHolder> {


    /**
     * Same list instance the caller passed in, not a copy; setCountryPlans clears and refills it
     * in place, so the caller's list changes too.
     */
    private ArrayList<Product> countryPlans;

    private PlanOnClickListener productOpt;

    Activity context;

    /**
     * When false, bindItems hides the price and the price_red info line; when true, both are
     * shown. Starts false.
     */
    private boolean updated = false;

    public CountryPlansAdapter(@NonNull Activity context, @NonNull ArrayList<Product> plans, @NonNull PlanOnClickListener onProductOpt){
        this.context = context;
        countryPlans = plans;
        productOpt =onProductOpt;
    }

    @Override
    public int getItemCount() {
        return countryPlans.size();
    }

    public boolean isUpdated() {
        return updated;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryPlansViewHolder holder, int position) {
        holder.bindItems(countryPlans.get(position));
    }

    @Override
    public @NonNull CountryPlansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so its layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        return new CountryPlansViewHolder(v);
    }

    public class CountryPlansViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivImg;
        private RadioButton rbOption;
        private LinearLayout llOption;
        private TextView tvProductTitle;
        private TextView tvProductPrice;
        private TextView tvProductOriginalPrice;
        private TextView tvProductFrom;
        private TextView tvProductDesc;
        private TextView tvProductCreditBack;
        private TextView tvProductShare;
        private TextView tvExpiryTxt;
        private TextView tvHot;
        private TextView tvInfo;

        private LinearLayout llQty;
        private TextView tvQty;
        private Button btPlus, btMinus;

        /**
         * Product from the last bindItems call; onClick reads it, so a click before any bind is
         * ignored by the null check there.
         */
        private Product selectedPlan;
        View itemView;
        public CountryPlansViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.ivImg);
            rbOption = itemView.findViewById(R.id.rbOption);
            llOption = itemView.findViewById(R.id.layout);
            tvProductTitle = itemView.findViewById(R.id.tvProductTitle);
            tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
            tvProductOriginalPrice = itemView.findViewById(R.id.tvProductOriginalPrice);
            tvProductFrom = itemView.findViewById(R.id.tvProductFrom);
            tvProductDesc = itemView.findViewById(R.id.tvProductDesc);
            tvProductCreditBack = itemView.findViewById(R.id.tvProductCreditBack);
            tvProductShare = itemView.findViewById(R.id.tvProductShare);
            tvExpiryTxt = itemView.findViewById(R.id.tvExpiryTxt);
            tvHot = itemView.findViewById(R.id.tvHot);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            llQty = itemView.findViewById(R.id.llQty);
            tvQty = itemView.findViewById(R.id.tvQty);
            btPlus = itemView.findViewById(R.id.btPlus);
            btMinus = itemView.findViewById(R.id.btMinus);

            // Hidden up front; bindItems sets these again on every bind, since holders are reused
            // for other rows.
            tvHot.setVisibility(View.GONE);
            tvProductOriginalPrice.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
        }

        /**
         * Every view is set in each branch because a reused holder still carries the previous
         * row's state; the disabled branch returns early, so only title, description, price text
         * and image are set for it.
         */
        private void bindItems(Product item) {
            selectedPlan = item;

            // Loads the image only for a non-null, non-empty URL; on success it is shown, on
            // failure or with no URL it is hidden.
            if(item.getImg() != null && !item.getImg().isEmpty())
                XImage.with(CountryPlansAdapter.this.context).load(item.getImg()).into(ivImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Visibility changes are posted to the activity's UI thread, whatever
                        // thread the callback runs on.
                        context.runOnUiThread(() -> {
                            ivImg.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        context.runOnUiThread(() -> {
                            ivImg.setVisibility(View.GONE);
                        });
                    }
                });
            else ivImg.setVisibility(View.GONE);

            tvProductTitle.setText(item.getTitle());
            tvProductDesc.setText(item.getDesc());
            // Price text comes from the default_sign_currency string resource, formatted with the
            // product's price.
            tvProductPrice.setText(String.format(context.getString(R.string.default_sign_currency), item.getPrice()));
            tvProductOriginalPrice.setVisibility(View.GONE);
            rbOption.invalidate();
            // The flag is read at bind time, so setUpdated only affects rows bound afterwards.
            if (CountryPlansAdapter.this.isUpdated()) {
                tvProductFrom.setVisibility(View.GONE);
                tvProductPrice.setVisibility(View.VISIBLE);
                tvProductPrice.setTextColor(Color.DKGRAY);
                tvInfo.setText(item.getPrice_red() != null ? item.getPrice_red() : "");
                // The info line appears only for a non-empty price_red; null is shown as empty
                // text and hidden.
                tvInfo.setVisibility(item.getPrice_red() != null && !item.getPrice_red().isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                tvProductFrom.setVisibility(View.GONE);
                tvInfo.setVisibility(View.GONE);
                tvProductPrice.setVisibility(View.GONE);
                tvProductPrice.setTextColor(Color.GRAY);
            }

            // Disabled product: hide the extras, drop the stepper listeners, clear its selected
            // flag in the model itself, grey the row and turn off clicks, then skip the rest of
            // the bind.
            if (item.getEnable() != 1) {
                tvHot.setVisibility(View.GONE);
                tvExpiryTxt.setVisibility(View.GONE);
                tvProductCreditBack.setVisibility(View.GONE);
                tvProductShare.setVisibility(View.GONE);
                llQty.setVisibility(View.GONE);
                btMinus.setOnClickListener(null);
                btPlus.setOnClickListener(null);
                item.setSelected(false);
                rbOption.setChecked(false);
                llOption.setBackgroundColor(context.getResources().getColor(R.color.background_gray));
                tvProductTitle.setTypeface(null, Typeface.NORMAL);
                tvProductPrice.setTypeface(null, Typeface.NORMAL);
                itemView.setEnabled(false);
                itemView.setClickable(false);
                return;
            }

            tvExpiryTxt.setText(item.getExpiry_txt() != null ? item.getExpiry_txt() : "");
            tvExpiryTxt.setVisibility(View.VISIBLE);

            if(item.getCredit_back_info() != null && !item.getCredit_back_info().isEmpty()){
                tvProductCreditBack.setText(item.getCredit_back_info());
                tvProductCreditBack.setVisibility(View.VISIBLE);
            } else tvProductCreditBack.setVisibility(View.GONE);

            if(item.getFlexi_share() != null && !item.getFlexi_share().isEmpty()){
                tvProductShare.setText(item.getFlexi_share());
                tvProductShare.setVisibility(View.VISIBLE);
            } else tvProductShare.setVisibility(View.GONE);

            // getHot() must not be null, since a switch on a null String throws
            // NullPointerException; any value other than exactly YES hides the label.
            switch (item.getHot()){
                case "YES": tvHot.setVisibility(View.VISIBLE); break;
                default: tvHot.setVisibility(View.GONE); break;
            }

            rbOption.setChecked(item.isSelected());
            if (item.isSelected()) {
                llOption.setBackgroundColor(context.getResources().getColor(R.color.scheme3_Light));
                tvProductTitle.setTypeface(null, Typeface.BOLD);
                tvProductPrice.setTypeface(null, Typeface.BOLD);
                // The quantity stepper appears only for a selected product whose max_qty is above
                // 1.
                llQty.setVisibility(item.getMax_qty() > 1 ? View.VISIBLE : View.GONE);
            } else {
                llOption.setBackgroundColor(Color.parseColor("#ffffff"));
                tvProductTitle.setTypeface(null, Typeface.NORMAL);
                tvProductPrice.setTypeface(null, Typeface.NORMAL);
                llQty.setVisibility(View.GONE);
            }

            // Shows selected_qty only when it lies in 1..max_qty, otherwise 1; e.g. with max_qty
            // 3, quantity 0 shows 1 and quantity 5 also shows 1.
            tvQty.setText(String.valueOf(item.getSelected_qty() > 0 && item.getSelected_qty() <= item.getMax_qty() ? item.getSelected_qty() : 1));

            // Lowers the stored quantity only if the result stays above 0, so it stops at 1; from
            // 0 it does nothing.
            btMinus.setOnClickListener(v -> {
                        if (item.getSelected_qty() - 1 > 0) {
                            item.setSelected_qty(item.getSelected_qty() - 1);
                            tvQty.setText(String.valueOf(item.getSelected_qty() > 0 && item.getSelected_qty() <= item.getMax_qty() ? item.getSelected_qty() : 1));
                        }
                    }
            );

            // Raises the quantity only while the result stays within max_qty: with max_qty 3,
            // quantity 3 stays 3 and quantity 0 becomes 1.
            btPlus.setOnClickListener(v -> {
                        if (item.getSelected_qty() + 1 <= item.getMax_qty()) {
                            item.setSelected_qty(item.getSelected_qty() + 1);
                            tvQty.setText(String.valueOf(item.getSelected_qty() > 0 && item.getSelected_qty() <= item.getMax_qty() ? item.getSelected_qty() : 1));
                        }
                    }
            );

            // Turns the row back on in case this reused holder was last bound to a disabled
            // product.
            itemView.setEnabled(true);
            itemView.setClickable(true);

        }

        @Override
        public void onClick(View view) {
            // enable is checked here as well as through setClickable, so only an enabled, bound
            // product is passed on.
            if (selectedPlan!= null && selectedPlan.getEnable() == 1) {
                CountryPlansAdapter.this.productOpt.onClickNotification(selectedPlan, view);
            }
        }
    }


    public interface PlanOnClickListener{
        void onClickNotification(Product plan, View view);
    }

    /**
     * No notify call is made, so rows already on screen keep their price layout until they are
     * rebound.
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * clear runs before addAll, so passing in the adapter's own list instance would leave it
     * empty; every row is then redrawn.
     */
    public void setCountryPlans(ArrayList<Product> countryPlans) {
        this.countryPlans.clear();
        this.countryPlans.addAll(countryPlans);
        notifyDataSetChanged();
    }

}
