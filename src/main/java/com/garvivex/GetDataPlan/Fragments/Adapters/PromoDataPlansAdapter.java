/*
 * Shows products as selectable rows, each with a radio button, a price, optional badges and a
 * quantity stepper. Binding branches on the product's enable flag. Disabled rows are greyed out,
 * unselected and made unclickable. Enabled rows show expiry, credit-back, share and hot badges,
 * and show the stepper when the product is selected with a maximum above one. The stepper writes
 * the chosen quantity straight back into the Product, and taps on enabled rows go to the listener
 * supplied at construction.
 */
package com.garvivex.GetDataPlan.Fragments.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.XImage;
import com.garvivex.models.Products.Product;
import com.garvivex.R;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class PromoDataPlansAdapter extends RecyclerView.Adapter<PromoDataPlansAdapter.PromoPlansViewHolder> {

    /**
     * Held as an Activity because the image-load callbacks call runOnUiThread on it.
     */
    Activity context;
    private ProductOnClickListener planOpt;
    private ArrayList<Product> products;

    public PromoDataPlansAdapter(@NonNull Activity context, @NonNull ArrayList<Product> products,
                                 @NonNull ProductOnClickListener planOpt) {
        this.context = context;
        this.products = products;
        this.planOpt = planOpt;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PromoPlansViewHolder holder, int position) {
        holder.bindItems(products.get(position));
    }

    @NonNull
    @Override
    public PromoPlansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);
        return new PromoPlansViewHolder(view);
    }

    public class PromoPlansViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;
        ImageView ivImg;
        private AppCompatRadioButton rbOption;

        private TextView tvProductTitle, tvProductPrice, tvProductOriginalPrice,tvProductFrom, tvProductDesc,
                tvProductCreditBack, tvProductShare,
                tvExpiryTxt, tvHot, tvInfo;

        private LinearLayout llOption, llQty;

        private TextView tvQty;

        private Button btPlus, btMinus;

        /**
         * The product last bound to this holder, read by onClick; it is null until the first bind.
         */
        private Product selectedProduct;

        public PromoPlansViewHolder(View itemView) {
            super(itemView);
            ivImg=itemView.findViewById(R.id.ivImg);
            rbOption = itemView.findViewById(R.id.rbOption);
            llOption=itemView.findViewById(R.id.layout);
            tvProductTitle=itemView.findViewById(R.id.tvProductTitle);
            tvProductPrice=itemView.findViewById(R.id.tvProductPrice);
            tvProductOriginalPrice=itemView.findViewById(R.id.tvProductOriginalPrice);
            tvProductFrom=itemView.findViewById(R.id.tvProductFrom);
            tvProductDesc=itemView.findViewById(R.id.tvProductDesc);
            tvProductCreditBack=itemView.findViewById(R.id.tvProductCreditBack);
            tvProductShare=itemView.findViewById(R.id.tvProductShare);
            tvExpiryTxt=itemView.findViewById(R.id.tvExpiryTxt);
            tvHot=itemView.findViewById(R.id.tvHot);
            tvInfo = itemView.findViewById(R.id.tvInfo);

            llQty=itemView.findViewById(R.id.llQty);
            tvQty=itemView.findViewById(R.id.tvQty);
            btPlus=itemView.findViewById(R.id.btPlus);
            btMinus=itemView.findViewById(R.id.btMinus);

            // Hidden once here: tvProductFrom is never shown again in this class, while tvHot is
            // re-evaluated on every enabled bind.
            tvHot.setVisibility(View.GONE);
            tvProductFrom.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
        }

        /**
         * Holders are recycled between products, so both branches set each view's state on every
         * bind; any view left untouched would keep the previous row's state.
         */
        private void bindItems(Product selectedProduct) {
            this.selectedProduct=selectedProduct;

            if(selectedProduct.getImg()!=null && !selectedProduct.getImg().isEmpty()){
                // Visibility follows the load outcome: shown on success, hidden on error.
                // runOnUiThread keeps the change on the main thread whichever thread the callback
                // arrives on.
                XImage.with(context).load(selectedProduct.getImg()).into(ivImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        context.runOnUiThread(()->{
                            ivImg.setVisibility(View.VISIBLE);
                        });
                    }
                    @Override
                    public void onError(Exception e) {
                        context.runOnUiThread(()->{
                            ivImg.setVisibility(View.GONE);
                        });
                    }
                });
            }else{
                ivImg.setVisibility(View.GONE);
            }

            // A null price_red shows as empty text, and the view is visible only for a non-null,
            // non-empty value.
            tvInfo.setText((selectedProduct.getPrice_red() != null ?
                    selectedProduct.getPrice_red() : ""));
            tvInfo.setVisibility(selectedProduct.getPrice_red() != null && !selectedProduct.getPrice_red().isEmpty() ?
                    View.VISIBLE : View.GONE);
            tvProductTitle.setText(selectedProduct.getTitle());
            tvProductDesc.setText(selectedProduct.getDesc());

            tvProductPrice.setText(String.format(context.getString(R.string.default_sign_currency), selectedProduct.getPrice()));
            // The original price is hidden on every bind, whatever the product.
            tvProductOriginalPrice.setVisibility(View.GONE);
            rbOption.invalidate();

            // Any enable value other than 1 counts as disabled, for example 0 or 2.
            if (selectedProduct.getEnable() != 1) { //DISABLED
                tvHot.setVisibility(View.GONE);
                tvInfo.setVisibility(View.GONE);
                tvExpiryTxt.setVisibility(View.GONE);
                tvProductShare.setVisibility(View.GONE);
                llQty.setVisibility(View.GONE);
                tvProductCreditBack.setVisibility(View.GONE);
                // This writes into the Product itself, so the disabled product stays unselected
                // after the row scrolls away and is rebound.
                selectedProduct.setSelected(false); //DEFAULT UNSELECT OPTION
                rbOption.setChecked(false);

                llOption.setBackgroundColor(context.getResources().getColor(R.color.background_gray));
                tvProductTitle.setTypeface(null, Typeface.NORMAL);
                tvProductPrice.setTypeface(null, Typeface.NORMAL);

                // Both calls stop the row from taking taps, and onClick also checks enable, so a
                // stray tap does nothing.
                itemView.setEnabled(false);
                itemView.setClickable(false);
            } else { //ENABLED
                tvExpiryTxt.setText(selectedProduct.getExpiry_txt() != null ? selectedProduct.getExpiry_txt() : "");
                tvExpiryTxt.setVisibility(View.VISIBLE);

                if(selectedProduct.getCredit_back_info()!=null && !selectedProduct.getCredit_back_info().isEmpty()){
                    tvProductCreditBack.setText(selectedProduct.getCredit_back_info());
                    tvProductCreditBack.setVisibility(View.VISIBLE);
                }else{
                    tvProductCreditBack.setVisibility(View.GONE);
                }

                if(selectedProduct.getFlexi_share()!=null && !selectedProduct.getFlexi_share().isEmpty()){
                    tvProductShare.setText(selectedProduct.getFlexi_share());
                    tvProductShare.setVisibility(View.VISIBLE);
                }else{
                    tvProductShare.setVisibility(View.GONE);
                }

                    // Only the exact string "YES" shows the hot badge; "NO" and every other value
                    // hide it.
                    switch (selectedProduct.getHot()) {
                        case "NO":
                            tvHot.setVisibility(View.GONE);
                            break;
                        case "YES":
                            tvHot.setVisibility(View.VISIBLE);
                            break;
                        default:
                            tvHot.setVisibility(View.GONE);
                            break;
                    }

                rbOption.setChecked(selectedProduct.isSelected());
                if (selectedProduct.isSelected()) { //SELECTED OPTION
                    llOption.setBackgroundColor(context.getResources().getColor(R.color.scheme3_Light));
                    tvProductTitle.setTypeface(null, Typeface.BOLD);
                    tvProductPrice.setTypeface(null, Typeface.BOLD);
                    // The stepper appears only for a selected product whose max_qty exceeds 1, so
                    // max_qty 1 leaves it hidden even when selected.
                    llQty.setVisibility(selectedProduct.getMax_qty() > 1 ? View.VISIBLE : View.GONE);
                } else { //NOT SELECTED OPTION
                    llOption.setBackgroundColor(Color.parseColor("#ffffff"));
                    tvProductTitle.setTypeface(null, Typeface.NORMAL);
                    tvProductPrice.setTypeface(null, Typeface.NORMAL);
                    llQty.setVisibility(View.GONE);
                }
                // Shows selected_qty when it lies in 1..max_qty and otherwise falls back to 1;
                // with max_qty 3, a selected_qty of 0 and one of 5 both display 1.
                tvQty.setText(String.valueOf(selectedProduct.getSelected_qty()>0 && selectedProduct.getSelected_qty()<=selectedProduct.getMax_qty()? selectedProduct.getSelected_qty() : 1));

                // Minus stops at 1: from 2 it goes to 1, but from 1 the check 0>0 fails and
                // nothing changes. The listener is set on each bind so it acts on this row's
                // product.
                btMinus.setOnClickListener(view -> {
                    if(selectedProduct.getSelected_qty()-1>0){
                        selectedProduct.setSelected_qty(selectedProduct.getSelected_qty()-1);
                        tvQty.setText(String.valueOf(selectedProduct.getSelected_qty()>0 && selectedProduct.getSelected_qty()<=selectedProduct.getMax_qty()? selectedProduct.getSelected_qty() : 1));
                    }
                });
                // Plus stops at max_qty: with max_qty 3, 2 becomes 3, and a further press fails
                // 4<=3.
                btPlus.setOnClickListener(view -> {
                    if(selectedProduct.getSelected_qty()+1 <= selectedProduct.getMax_qty()){
                        selectedProduct.setSelected_qty(selectedProduct.getSelected_qty()+1);
                        tvQty.setText(String.valueOf(selectedProduct.getSelected_qty()>0 && selectedProduct.getSelected_qty()<=selectedProduct.getMax_qty()? selectedProduct.getSelected_qty() : 1));
                    }
                });
                // Set to enabled explicitly because a recycled holder may have last shown a
                // disabled row.
                itemView.setEnabled(true);
                itemView.setClickable(true);
            }
        }

        @Override
        public void onClick(View v) {
            // The enable check keeps disabled products from reaching the listener even if the row
            // still gets a click.
            if (selectedProduct != null && selectedProduct.getEnable() == 1) {
                planOpt.onClickNotification(selectedProduct, v);
            }
        }
    }

    /**
     * Only replaces the list reference; no refresh is triggered here.
     */
    public void setGlobalPlans(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * Receives the tapped product and the row view it was shown in.
     */
    public interface ProductOnClickListener {
        void onClickNotification(Product product, View view);
    }
}
