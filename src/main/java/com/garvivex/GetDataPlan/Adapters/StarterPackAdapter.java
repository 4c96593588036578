/*
 * Shows starter-pack Products as selectable rows in a RecyclerView, using the list_item_product
 * row layout, with each bind filling the holder from one Product. The price text and price_red
 * info line are set on every bind with no flag gating them, and there is no share label. Disabled
 * products (enable != 1) are greyed, unselected in the model and made unclickable. Enabled
 * products get expiry, credit-back and hot labels, selection styling and a quantity stepper that
 * writes into the Product. Row clicks reach the PackOnClickListener only for enabled products.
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

public class StarterPackAdapter extends RecyclerView.Adapter<StarterPackAdapter.StarterPackViewHolder> {


    /**
     * The caller's list instance, held directly; setStarterPacks clears and refills it in place.
     */
    private ArrayList<Product> starterPacks;

    private PackOnClickListener productOpt;

    Activity context;


    public StarterPackAdapter(@NonNull Activity context, @NonNull ArrayList<Product> packs, @NonNull PackOnClickListener onProductOpt){
        this.context = context;
        starterPacks = packs;
        productOpt =onProductOpt;
    }

    @Override
    public int getItemCount() {
        return starterPacks.size();
    }


    @Override
    public void onBindViewHolder(@NonNull StarterPackViewHolder holder, int position) {
        holder.bindItems(starterPacks.get(position));
    }

    @Override
    public @NonNull StarterPackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row; the parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        return new StarterPackViewHolder(v);
    }

    public class StarterPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivImg;
        private RadioButton rbOption;
        private LinearLayout llOption;
        private TextView tvProductTitle;
        private TextView tvProductPrice;
        private TextView tvProductOriginalPrice;
        private TextView tvProductFrom;
        private TextView tvProductDesc;
        private TextView tvProductCreditBack;
        private TextView tvExpiryTxt;
        private TextView tvHot;
        private TextView tvInfo;
        private LinearLayout llQty;
        private TextView tvQty;
        private Button btPlus;
        private Button btMinus;

        /**
         * Product from the last bind; onClick reads it and ignores clicks while it is null.
         */
        private Product selectedPack;
        View itemView;
        public StarterPackViewHolder(View itemView) {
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
            tvExpiryTxt = itemView.findViewById(R.id.tvExpiryTxt);
            tvHot = itemView.findViewById(R.id.tvHot);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            llQty = itemView.findViewById(R.id.llQty);
            tvQty = itemView.findViewById(R.id.tvQty);
            btPlus = itemView.findViewById(R.id.btPlus);
            btMinus = itemView.findViewById(R.id.btMinus);
            // Hidden initially; bindItems sets them again each bind, since holders are reused.
            tvHot.setVisibility(View.GONE);
            tvProductOriginalPrice.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
        }

        private void bindItems(Product item) {
            selectedPack = item;
            // Loads the image only for a non-empty URL; success shows it, while failure or a
            // missing URL hides it.
            if(item.getImg() != null && !item.getImg().isEmpty())
                XImage.with(StarterPackAdapter.this.context).load(item.getImg()).into(ivImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Posts the visibility change to the activity's UI thread, whatever thread
                        // the callback runs on.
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
            // price_red is applied before the enable check, so a non-empty value stays visible
            // even on disabled rows.
            tvInfo.setText(item.getPrice_red() != null ? item.getPrice_red() : "");
            tvInfo.setVisibility(item.getPrice_red() != null && !item.getPrice_red().isEmpty() ? View.VISIBLE : View.GONE);
            tvProductTitle.setText(item.getTitle());
            tvProductDesc.setText(item.getDesc());
            // Formats the price through the default_sign_currency string resource.
            tvProductPrice.setText(String.format(context.getString(R.string.default_sign_currency), item.getPrice()));
            tvProductOriginalPrice.setVisibility(View.GONE);
            rbOption.invalidate();
            // Disabled pack: hide the extras, clear its selected flag in the model, grey the row
            // and make it unclickable, then skip the rest of the bind.
            if (item.getEnable() != 1) {
                tvHot.setVisibility(View.GONE);
                tvExpiryTxt.setVisibility(View.GONE);
                tvProductCreditBack.setVisibility(View.GONE);
                llQty.setVisibility(View.GONE);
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

            // getHot() must not be null, since a String switch on null throws
            // NullPointerException; only exactly YES shows the label.
            switch (item.getHot()){
                case "YES": tvHot.setVisibility(View.VISIBLE); break;
                default: tvHot.setVisibility(View.GONE); break;
            }

            rbOption.setChecked(item.isSelected());
            if (item.isSelected()) {
                llOption.setBackgroundColor(context.getResources().getColor(R.color.scheme3_Light));
                tvProductTitle.setTypeface(null, Typeface.BOLD);
                tvProductPrice.setTypeface(null, Typeface.BOLD);
                // The stepper shows only for a selected pack whose max_qty exceeds 1.
                llQty.setVisibility(item.getMax_qty() > 1 ? View.VISIBLE : View.GONE);
            } else {
                llOption.setBackgroundColor(Color.parseColor("#ffffff"));
                tvProductTitle.setTypeface(null, Typeface.NORMAL);
                tvProductPrice.setTypeface(null, Typeface.NORMAL);
                llQty.setVisibility(View.GONE);
            }

            // Displays selected_qty when it is within 1..max_qty, else 1; e.g. quantity 0 with
            // max_qty 2 shows 1.
            tvQty.setText(String.valueOf(item.getSelected_qty() > 0 && item.getSelected_qty() <= item.getMax_qty() ? item.getSelected_qty() : 1));

            // Decrements only if the result stays above 0, so the quantity never drops below 1
            // through this button.
            btMinus.setOnClickListener(v -> {
                        if (item.getSelected_qty() - 1 > 0) {
                            item.setSelected_qty(item.getSelected_qty() - 1);
                            tvQty.setText(String.valueOf(item.getSelected_qty() > 0 && item.getSelected_qty() <= item.getMax_qty() ? item.getSelected_qty() : 1));
                        }
                    }
            );

            // Increments only up to max_qty: with max_qty 2, quantity 2 stays 2.
            btPlus.setOnClickListener(v -> {
                        if (item.getSelected_qty() + 1 <= item.getMax_qty()) {
                            item.setSelected_qty(item.getSelected_qty() + 1);
                            tvQty.setText(String.valueOf(item.getSelected_qty() > 0 && item.getSelected_qty() <= item.getMax_qty() ? item.getSelected_qty() : 1));
                        }
                    }
            );

            // Restores clicks for a holder whose previous bind was a disabled pack.
            itemView.setEnabled(true);
            itemView.setClickable(true);

        }

        @Override
        public void onClick(View view) {
            // Rechecks enable, so only an enabled, bound pack reaches the listener.
            if (selectedPack!= null && selectedPack.getEnable() == 1) {
                StarterPackAdapter.this.productOpt.onClickNotification(selectedPack, view);
            }
        }
    }


    public interface PackOnClickListener{
        void onClickNotification(Product plan, View view);
    }

    /**
     * clear runs before addAll, so passing the adapter's own list instance would empty it; all
     * rows are then redrawn.
     */
    public void setStarterPacks(ArrayList<Product> starterPacks) {
        this.starterPacks.clear();
        this.starterPacks.addAll(starterPacks);
        notifyDataSetChanged();
    }

}
