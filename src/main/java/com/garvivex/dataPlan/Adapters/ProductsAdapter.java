/*
 * Renders a list of products as RecyclerView rows, inflating list_item_product for each row and
 * filling in the image, title, price, warning alerts, up to two benefits with an "and N more"
 * count, the first offer, a highlight badge and price info. The adapter keeps the list it was
 * given, and setProducts replaces that list's contents in place before asking the RecyclerView to
 * rebind every row. Each view holder remembers the product it last bound. A tap on the row hands
 * that product to the listener only when the product is active. Images are loaded through XImage
 * with Picasso callbacks, which switch view visibility on the UI thread.
 */
package com.garvivex.dataPlan.Adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XImage;
import com.garvivex.models.Products.Product;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductsAdapterViewHolder> {

    private final Activity context;
    private final ArrayList<Product> products;
    private final ProductOnClickListener productOnClickListener;
    /**
     * Converted once when the adapter is built; it becomes the top padding of the main info block
     * whenever a highlight badge is shown.
     */
    private int tenDpToPx = AppUtils.dpToPx(10);

    public interface ProductOnClickListener {
        void onProductClick(Product product, View v);
    }

    /**
     * The list is stored by reference, so setProducts later clears and refills the caller's own
     * list object.
     */
    public ProductsAdapter(Activity context, ArrayList<Product> products, ProductOnClickListener productOnClickListener) {
        this.context = context;
        this.products = products;
        this.productOnClickListener = productOnClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductsAdapterViewHolder holder, int position) {
        holder.bindItems(products.get(position));
    }

    @NonNull
    @Override
    public ProductsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        return new ProductsAdapterViewHolder(view);
    }


    /**
     * Clearing and then adding keeps the same list instance the adapter reads from;
     * notifyDataSetChanged then rebinds all visible rows, with no per-item animations.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * It is a non-static inner class so each holder can use the adapter's activity and click
     * listener directly.
     */
    public class ProductsAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView ivImg;
        private final TextView tvProductTitle;
        private final TextView tvProductPrice;
        private final TextView tvProductDesc;
        private final LinearLayout ll_benefits;
        private final ImageView iv_firstBenefitImg;
        private final TextView tv_firstBenefitTitle;
        private final LinearLayout ll_secondBenefit;
        private final ImageView iv_secondBenefitImg;
        private final TextView tv_secondBenefitTitle;
        private final TextView tv_andMore;
        private final LinearLayout ll_offers;
        private final LinearLayoutManager llm_rv;
        final View rootView;
        private final RecyclerView rv_productAlerts;
        private Adapter_ProductAlert adapter_productAlert;
        /**
         * Set on every bind and read by onClick; it stays null until the holder is bound for the
         * first time.
         */
        private Product selectedProduct;
        private final LinearLayout ll_productMainInfo;
        private final RelativeLayout llHighlight;
        private final TextView tvHighlightTxt;
        private final TextView tvPriceInfo;

        ProductsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.ivImg);
            ll_productMainInfo = itemView.findViewById(R.id.ll_productMainInfo);
            tvProductTitle = itemView.findViewById(R.id.tvProductTitle);
            tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
            tvProductDesc = itemView.findViewById(R.id.tvProductDesc);
            ll_benefits = itemView.findViewById(R.id.ll_benefits);
            iv_firstBenefitImg = itemView.findViewById(R.id.iv_firstBenefitImg);
            tv_firstBenefitTitle = itemView.findViewById(R.id.tv_firstBenefitTitle);
            ll_secondBenefit = itemView.findViewById(R.id.ll_secondBenefit);
            iv_secondBenefitImg = itemView.findViewById(R.id.iv_secondBenefitImg);
            tv_secondBenefitTitle = itemView.findViewById(R.id.tv_secondBenefitTitle);
            tv_andMore = itemView.findViewById(R.id.tv_andMore);
            ll_offers = itemView.findViewById(R.id.ll_offers);
            llHighlight = itemView.findViewById(R.id.llHot);
            tvHighlightTxt = itemView.findViewById(R.id.tvHot);
            tvPriceInfo = itemView.findViewById(R.id.tvInfo);
            rv_productAlerts = itemView.findViewById(R.id.rv_productAlerts);
            // Auto-measure lets the nested alert list take a wrap_content height from its items
            // inside the row.
            llm_rv = new LinearLayoutManager(context) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            rv_productAlerts.setLayoutManager(llm_rv);
            // Freezing the inner list stops it from scrolling or laying itself out on its own
            // within the product row.
            rv_productAlerts.setLayoutFrozen(true);


            itemView.setOnClickListener(this);
            this.rootView =itemView;
        }

        /**
         * Holders are recycled, so each section sets its visibility in both branches; skipping one
         * would leave the previous product's views showing.
         */
        public void bindItems(Product product) {
            selectedProduct = product;

            if (product.getImg() != null && !product.getImg().isEmpty()) {
                // On a successful load the image is shown and on failure it is hidden; a null or
                // empty URL hides it right away without a load.
                XImage.with(context).load(product.getImg()).into(ivImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        context.runOnUiThread(() ->{
                            ivImg.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        context.runOnUiThread(() -> ivImg.setVisibility(View.GONE));
                    }
                });
            } else {
                ivImg.setVisibility(View.GONE);
            }

            tvProductTitle.setText(product.getTitle());
            tvProductDesc.setText(product.getDesc());

            // The price is compared as the string "-1", which means no price to show; otherwise
            // the unit is put in front, so unit "$" and price "5" display "$5".
            if (product.getPrice().equals("-1")) {
                tvProductPrice.setVisibility(View.GONE);
            } else {
                tvProductPrice.setText(String.format("%s%s",product.getPrice_unit(),product.getPrice()));
                tvProductPrice.setVisibility(View.VISIBLE);
            }



            // Only alerts flagged as warnings are listed; if the alert block is off or no warnings
            // remain, the inner list is hidden.
            if (product.getAlerts().isStatus()) {
                ArrayList<Product.ProductAlert> onlyWarningAlerts = new ArrayList<>();
                for (Product.ProductAlert alert : product.getAlerts().getData()) {
                    if (alert.isIs_warning())
                        onlyWarningAlerts.add(alert);
                }

                if (onlyWarningAlerts.size() > 0) {
                    // The inner adapter is created once per holder and reused on later binds. Its
                    // alert clicks call performClick on the row, so tapping an alert goes through
                    // the same active check in onClick.
                    if (adapter_productAlert == null) {
                        adapter_productAlert = new Adapter_ProductAlert(context, onlyWarningAlerts);
                        adapter_productAlert.setAlertClickListener(itemView::performClick);
                        rv_productAlerts.setAdapter(adapter_productAlert);
                    } else {
                        adapter_productAlert.setProductAlerts(onlyWarningAlerts);
                    }
                    rv_productAlerts.setVisibility(View.VISIBLE);
                } else {
                    rv_productAlerts.setVisibility(View.GONE);
                }


            } else {
                rv_productAlerts.setVisibility(View.GONE);
            }

            // Benefits are shown only when the block is on and holds at least one entry; the first
            // benefit always fills the first slot.
            if (product.getBenefits().isStatus() && product.getBenefits().getData().size() > 0) {
                XImage.with(context).load(product.getBenefits().getData().get(0).getImg()).into(iv_firstBenefitImg, new Callback() {
                    @Override
                    public void onSuccess() {

                        context.runOnUiThread(() -> {
                            iv_firstBenefitImg.setVisibility(View.VISIBLE);

                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // Unlike the main image, a failed benefit image falls back to img_default
                        // and stays visible.
                        context.runOnUiThread(() -> {
                            iv_firstBenefitImg.setImageResource(R.drawable.img_default);
                            iv_firstBenefitImg.setVisibility(View.VISIBLE);
                        });
                    }
                });
                tv_firstBenefitTitle.setText(product.getBenefits().getData().get(0).getTitle());


                // The second slot is used only when a second benefit exists and is hidden
                // otherwise.
                if (product.getBenefits().getData().size() > 1) {

                    XImage.with(context).load(product.getBenefits().getData().get(1).getImg()).into(iv_secondBenefitImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            context.runOnUiThread(() -> {
                                iv_secondBenefitImg.setVisibility(View.VISIBLE);

                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            context.runOnUiThread(() -> {
                                iv_secondBenefitImg.setImageResource(R.drawable.img_default);
                                iv_secondBenefitImg.setVisibility(View.VISIBLE);
                            });
                        }
                    });
                    tv_secondBenefitTitle.setText(product.getBenefits().getData().get(1).getTitle());

                    ll_secondBenefit.setVisibility(View.VISIBLE);
                } else {
                    ll_secondBenefit.setVisibility(View.GONE);
                }

                // Benefits beyond the two shown are counted into txt_andXMore; for example, 5
                // benefits give a count of 3.
                if (product.getBenefits().getData().size() > 2) {
                    tv_andMore.setText(String.format(context.getResources().getString(R.string.txt_andXMore),product.getBenefits().getData().size()-2));
                    tv_andMore.setVisibility(View.VISIBLE);
                } else {
                    tv_andMore.setVisibility(View.GONE);
                }
                ll_benefits.setVisibility(View.VISIBLE);

            } else {
                ll_benefits.setVisibility(View.GONE);
            }

            if (product.getOffers().isStatus() && product.getOffers().getData().size() > 0) {
                // The container is emptied first because it may still hold the TextView added when
                // this recycled holder was last bound. Only the first offer is shown, as a 12dip
                // text.
                ll_offers.removeAllViews();
                final LinearLayout.LayoutParams lparams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(context);
                tv.setTextColor(context.getResources().getColor(R.color.product_offer_font_color));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setLayoutParams(lparams);
                tv.setText(product.getOffers().getData().get(0).getTitle());

                ll_offers.addView(tv);

                ll_offers.setVisibility(View.VISIBLE);
            } else {
                ll_offers.setVisibility(View.GONE);
            }

            // The badge colors come from strings read by Color.parseColor. On API 21 and later the
            // background is tinted, which keeps the drawable's shape; older versions replace the
            // background with a flat color.
            if(product.getHighlight()!=null && product.getHighlight().isStatus()){
                tvHighlightTxt.setTextColor(Color.parseColor(product.getHighlight().getTitle_color()));
                if (Build.VERSION.SDK_INT >= 21) {
                    tvHighlightTxt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(product.getHighlight().getBg_color())));
                }
                else {
                    tvHighlightTxt.setBackgroundColor(Color.parseColor(product.getHighlight().getBg_color()));
                }
                // The extra top padding makes room for the badge, and the else branch sets it back
                // to zero for rows without a highlight.
                ll_productMainInfo.setPadding(0, tenDpToPx, 0, 0);
                tvHighlightTxt.setText(product.getHighlight().getTitle());
                llHighlight.setVisibility(View.VISIBLE);
            }else {
                ll_productMainInfo.setPadding(0,0,0,0);
                llHighlight.setVisibility(View.GONE);
            }

            // A null or empty price info hides the line.
            if (product.getPrice_info() != null && !product.getPrice_info().isEmpty()) {
                tvPriceInfo.setText(product.getPrice_info());
                tvPriceInfo.setVisibility(View.VISIBLE);
            }
            else {
                tvPriceInfo.setVisibility(View.GONE);
            }

        }

        /**
         * The view passed on is the row itself, whether it was tapped directly or reached through
         * an alert's performClick. Inactive or unbound products do nothing, and so does a null
         * listener.
         */
        @Override
        public void onClick(View v) {
            if (selectedProduct != null && selectedProduct.is_active()) {
                if (productOnClickListener != null) {
                    productOnClickListener.onProductClick(selectedProduct, v);
                }
            }
        }
    }
}
