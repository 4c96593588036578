/*
 * Lists product benefits in a RecyclerView. Each row shows a title, a description and an optional
 * image loaded through XImage with the adapter's Activity. The list given to the constructor is
 * the one displayed, and setProductBenefits replaces its contents and redraws all rows.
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

import com.garvivex.R;
import com.garvivex.core.XImage;
import com.garvivex.models.Products.Product;

import java.util.ArrayList;

public class Adapter_ProductBenefit extends RecyclerView.Adapter<Adapter_ProductBenefit.ProductBenefitViewHolder> {
    private final Activity context;
    private ArrayList<Product.ProductBenefit> productBenefitList;

    public Adapter_ProductBenefit(Activity context, ArrayList<Product.ProductBenefit> productBenefitList) {
        this.context = context;
        this.productBenefitList = productBenefitList;
    }

    @Override
    public int getItemCount() {
        // size() is called directly, so the list must be non-null when the RecyclerView first asks
        // for a count.
        return productBenefitList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductBenefitViewHolder holder, int position) {
        holder.bindItems(productBenefitList.get(position));
    }

    @NonNull
    @Override
    public ProductBenefitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_benefit, parent, false);
        return new ProductBenefitViewHolder(itm);
    }

    /**
     * A null field adopts the given reference, and an unequal list is copied into the existing
     * instance. An equal list is left alone, and notifyDataSetChanged runs in every case.
     */
    public void setProductBenefits(ArrayList<Product.ProductBenefit> productBenefitList) {
        if (this.productBenefitList == null) {
            this.productBenefitList = productBenefitList;
        }
        else if (!this.productBenefitList.equals(productBenefitList)) {
            this.productBenefitList.clear();
            this.productBenefitList.addAll(productBenefitList);
        }
        notifyDataSetChanged();
    }

    public class ProductBenefitViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_benefitTitle;
        private TextView tv_benefitDesc;
        private ImageView iv_benefitImg;

        ProductBenefitViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_benefitTitle = itemView.findViewById(R.id.tv_benefitTitle);
            tv_benefitDesc = itemView.findViewById(R.id.tv_benefitDesc);
            iv_benefitImg = itemView.findViewById(R.id.iv_benefitImg);
        }

        public void bindItems(Product.ProductBenefit productBenefit) {
            // Title and description are set on every bind, so a recycled row never keeps the
            // previous benefit's text.
            tv_benefitTitle.setText(productBenefit.getTitle());
            tv_benefitDesc.setText(productBenefit.getDesc());
            // Only a non-null, non-empty image path is handed to XImage. Otherwise the image
            // view is cleared and hidden.
            if (productBenefit.getImg() != null && !productBenefit.getImg().isEmpty()) {
                iv_benefitImg.setVisibility(View.VISIBLE);
                XImage.with(context).load(productBenefit.getImg()).into(iv_benefitImg);
            } else {
                // The drawable is cleared as well as hidden, so a recycled row holds no image from
                // an earlier benefit.
                iv_benefitImg.setImageDrawable(null);
                iv_benefitImg.setVisibility(View.GONE);
            }
        }
    }
}
