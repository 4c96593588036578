/*
 * Shows product offers in a RecyclerView and ties them to the applied discount held by the
 * XCheckout instance. Offers with a code show an apply badge, and offers without one show a gift
 * icon instead. Binding marks an offer selected when its code equals the discount already applied
 * in checkout. Tapping a coded offer selects it, or unselects it if it was already selected, and
 * deselects the others. It then writes the result back to checkout and redraws every row.
 * Selection lives on the Product.ProductOffer objects themselves, so it survives rebinding.
 */
package com.garvivex.dataPlan.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvivex.R;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.models.Products.Product;

import java.util.ArrayList;

public class Adapter_ProductOffer extends RecyclerView.Adapter<Adapter_ProductOffer.ProductOfferViewHolder> {
    private final Activity context;
    private ArrayList<Product.ProductOffer> productOfferList;
    /**
     * Obtained from XCheckout.getInstance(). Its applied discount code decides which offer is
     * shown as applied.
     */
    private XCheckout checkout = XCheckout.getInstance();

    public Adapter_ProductOffer(Activity context, ArrayList<Product.ProductOffer> productOfferList) {
        this.context = context;
        this.productOfferList = productOfferList;
    }

    @Override
    public int getItemCount() {
        return productOfferList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductOfferViewHolder holder, int position) {
        holder.bindItems(productOfferList.get(position));
    }

    @NonNull
    @Override
    public ProductOfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_offer, parent, false);
        return new ProductOfferViewHolder(itm);
    }

    /**
     * A null field adopts the given reference, and an unequal list is copied into the existing
     * instance. An equal list is kept, and all rows are redrawn either way.
     */
    public void setProductOffers(ArrayList<Product.ProductOffer> productOfferList) {
        if (this.productOfferList == null) {
            this.productOfferList = productOfferList;
        }
        else if (!this.productOfferList.equals(productOfferList)) {
            this.productOfferList.clear();
            this.productOfferList.addAll(productOfferList);
        }
        notifyDataSetChanged();
    }

    public class ProductOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_offerGift;
        private TextView tv_offerApply;
        private TextView tv_offerDesc;
        /**
         * The offer last bound to this row, read by onClick to learn which code was tapped.
         */
        private Product.ProductOffer the_offer;

        ProductOfferViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_offerGift = itemView.findViewById(R.id.iv_offerGift);
            tv_offerApply = itemView.findViewById(R.id.tv_offerApply);
            tv_offerDesc = itemView.findViewById(R.id.tv_offerDesc);
            itemView.setOnClickListener(this);
        }

        public void bindItems(Product.ProductOffer productOffer) {
            this.the_offer = productOffer;
            tv_offerDesc.setText(!productOffer.getDesc().isEmpty() ? productOffer.getDesc() : "");
            // A code decides the row's look: with one, the apply badge shows and the gift icon
            // hides; without one, the reverse.
            tv_offerApply.setVisibility(!productOffer.getCode().isEmpty() ? View.VISIBLE : View.GONE);
            iv_offerGift.setVisibility(!productOffer.getCode().isEmpty() ? View.GONE : View.VISIBLE);
            // Binding only ever sets selected to true, and offers are deselected only by the click
            // loop. An empty applied discount matches nothing, so this step never selects an
            // offer.
            if (!checkout.getAppliedDiscount().isEmpty() && checkout.getAppliedDiscount().equals(productOffer.getCode())) {
                productOffer.setSelected(true);
            }
            // A codeless, unselected offer matches neither branch, so its hidden badge is left
            // unstyled.
            if (productOffer.isSelected()) {
                tv_offerApply.setTextColor(context.getResources().getColor(R.color.white));
                tv_offerApply.setBackground(context.getResources().getDrawable(R.drawable.green_less_rounded_box));
                YoYo.with(Techniques.BounceIn).duration(200).playOn(tv_offerApply);
                tv_offerApply.setText(context.getResources().getString(R.string.txt_offerApplied));
            }
            else if (!productOffer.getCode().isEmpty()) {
                tv_offerApply.setText(context.getResources().getString(R.string.txt_applyOffer));
                tv_offerApply.setTextColor(context.getResources().getColor(R.color.deep_darker_gray));
                tv_offerApply.setBackground(context.getResources().getDrawable(R.drawable.gray_less_rounded_box));
            }
        }

        @Override
        public void onClick(View view) {
            // Taps on offers without a code do nothing.
            if (!the_offer.getCode().isEmpty()) {
                // Select the tapped offer (or toggle it off) and deselect all others
                for (Product.ProductOffer offer: productOfferList) {
                    // For example, take offers A and B with A selected. Tapping B deselects A
                    // because its code differs, then selects B because it matches and was
                    // unselected, and checkout gets B's code. Tapping B again finds it already
                    // selected, so it falls to the else branch, is deselected, and the applied
                    // discount is set to "".
                    if (offer.getCode().equals(the_offer.getCode()) && !offer.isSelected()) {
                        offer.setSelected(true);
                        checkout.setAppliedDiscount(offer.getCode(), true);
                    }
                    else {
                        offer.setSelected(false);
                        if (offer.getCode().equals(the_offer.getCode())) {
                            checkout.setAppliedDiscount("", true);
                        }
                    }
                }
                // Every row is redrawn, because any of them may have changed selection.
                notifyDataSetChanged();
            }
        }
    }

    public interface OfferClickListener {
        void onOfferClick(@NonNull View view, @NonNull Product.ProductOffer productOffer);
    }
}
