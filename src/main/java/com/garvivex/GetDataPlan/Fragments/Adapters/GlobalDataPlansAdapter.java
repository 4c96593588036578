/*
 * Shows a list of Product rows in a RecyclerView, inflating list_item_product for each row and
 * filling it through the view holder's bindItems. Rows whose product enable value is not 1 are
 * greyed out, unchecked and not clickable. Enabled rows show expiry, credit-back, share and hot
 * info, selection styling, and a quantity stepper. A tap on an enabled row hands the bound product
 * and view to the listener given in the constructor. The adapter never changes which product is
 * selected, so the listener's owner must set the selected flags and then notify the adapter.
 */
package com.garvivex.GetDataPlan.Fragments.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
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

public class GlobalDataPlansAdapter extends RecyclerView.Adapter<GlobalDataPlansAdapter.GlobalPlansViewHolder> {

    /**
     * Called only from the holder's onClick, and only for rows whose product is enabled.
     */
    private ProductOnClickListener planOpt;
    Activity context;
    /**
     * Held by reference, and bindItems writes selected and quantity values back into these Product
     * objects.
     */
    private ArrayList<Product> products;

    public interface ProductOnClickListener {
        void onClickNotification(Product product, View view);
    }

    public GlobalDataPlansAdapter(@NonNull Activity context, @NonNull ArrayList<Product> products, @NonNull ProductOnClickListener listener) {
        this.context = context;
        this.products = products;
        this.planOpt = listener;
    }

    @NonNull
    @Override
    public GlobalPlansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);

        return new GlobalPlansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GlobalPlansViewHolder holder, int position) {
        // The position must be valid for the current list, so any change to the list must be
        // followed by a notify call before rows are bound again.
        holder.bindItems(products.get(position));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class GlobalPlansViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Product most recently bound to this holder; when the holder is recycled, a tap reports
         * the newly bound product rather than the earlier one.
         */
        private Product selectedProduct;

        ImageView ivImg;
        private AppCompatRadioButton rbOption;
        private LinearLayout llOption;
        View rootView;
        private TextView tvProductTitle, tvProductPrice, tvProductOriginalPrice, tvProductFrom, tvProductDesc,
                tvProductCreditBack, tvProductShare, tvExpiryTxt, tvHot, tvInfo;
        private LinearLayout llQty;
        private TextView tvQty;
        private Button btPlus, btMinus;

        public GlobalPlansViewHolder(View itemView) {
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
            // Both start hidden. bindItems may show tvHot again for enabled products marked "YES",
            // but nothing here ever shows tvProductFrom.
            tvHot.setVisibility(View.GONE);
            tvProductFrom.setVisibility(View.GONE);

            // The whole row is the tap target, and the holder itself handles the click.
            itemView.setOnClickListener(this);
            rootView = itemView;
        }

        private void bindItems(Product product) {
            selectedProduct = product;

            // An image is requested only for a non-null, non-empty URL; otherwise the image view
            // is hidden so no stale picture from a recycled row remains.
            if (selectedProduct.getImg() != null && !selectedProduct.getImg().isEmpty()) {
                Log.e("DATAPLAN IMAGE", selectedProduct.getImg());
                // The Picasso callback shows the image view on success and hides it on error,
                // posting each change to the UI thread through the activity.
                XImage.with(context).load(selectedProduct.getImg()).into(ivImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        context.runOnUiThread(() -> ivImg.setVisibility(View.VISIBLE));

                    }

                    @Override
                    public void onError(Exception e) {
                        context.runOnUiThread(() -> ivImg.setVisibility(View.GONE));
                    }
                });
            } else {
                ivImg.setVisibility(View.GONE);
            }

            // A null value becomes empty text. The view is shown only for non-empty text, although
            // the disabled branch below hides it in every case.
            tvInfo.setText((product.getPrice_red() != null) ? product.getPrice_red() : "");
            tvInfo.setVisibility((product.getPrice_red() != null && !product.getPrice_red().isEmpty()) ? View.VISIBLE : View.GONE);

            tvProductTitle.setText(product.getTitle());
            tvProductDesc.setText(product.getDesc());
            tvProductPrice.setText(String.format(context.getString(R.string.default_sign_currency), product.getPrice()));
            tvProductOriginalPrice.setVisibility(View.GONE);

            //AppCompatRadioButton
            rbOption.invalidate();

            // Any enable value other than 1, such as 0 or 2, takes the disabled path.
            if (product.getEnable() != 1) {
                tvHot.setVisibility(View.GONE);
                tvInfo.setVisibility(View.GONE);
                tvExpiryTxt.setVisibility(View.GONE);
                tvProductCreditBack.setVisibility(View.GONE);
                tvProductShare.setVisibility(View.GONE);
                llQty.setVisibility(View.GONE);

                // Clears the selected flag in the model itself, so a disabled product shows as
                // unselected on every later bind as well.
                product.setSelected(false);
                rbOption.setChecked(false);
                llOption.setBackgroundColor(context.getResources().getColor(R.color.background_gray));
                tvProductTitle.setTypeface(null, Typeface.NORMAL);
                tvProductPrice.setTypeface(null, Typeface.NORMAL);
                // Turning off enabled and clickable keeps taps from reaching onClick, which checks
                // enable again in any case.
                rootView.setEnabled(false);
                rootView.setClickable(false);
            } else {
                tvExpiryTxt.setText((product.getExpiry_txt() != null) ? product.getExpiry_txt() : "");
                tvExpiryTxt.setVisibility(View.VISIBLE);

                if (product.getCredit_back_info() != null && !product.getCredit_back_info().isEmpty()) {
                    tvProductCreditBack.setText(product.getCredit_back_info());
                    tvProductCreditBack.setVisibility(View.VISIBLE);
                } else {
                    tvProductCreditBack.setVisibility(View.GONE);
                }

                if (product.getFlexi_share() != null && !product.getFlexi_share().isEmpty()) {
                    tvProductShare.setText(product.getFlexi_share());
                    tvProductShare.setVisibility(View.VISIBLE);
                } else {
                    tvProductShare.setVisibility(View.GONE);
                }

                // Only the exact string "YES" shows the hot badge, and any other string hides it;
                // a null value would make this switch throw NullPointerException.
                switch (product.getHot()) {
                    case "YES":
                        tvHot.setVisibility(View.VISIBLE);
                        break;
                    case "NO":
                    default:
                        tvHot.setVisibility(View.GONE);
                        break;
                }

                //Quantity section
                rbOption.setChecked(product.isSelected());

                if (product.isSelected()) {
                    llOption.setBackgroundColor(context.getResources().getColor(R.color.scheme3_Light));
                    tvProductTitle.setTypeface(null, Typeface.BOLD);
                    tvProductPrice.setTypeface(null, Typeface.BOLD);
                    // The stepper appears only for a selected product whose max_qty is above 1, so
                    // a max_qty of 1 hides it.
                    llQty.setVisibility(product.getMax_qty() > 1 ? View.VISIBLE : View.GONE);
                } else {
                    llOption.setBackgroundColor(Color.parseColor("#ffffff"));
                    tvProductTitle.setTypeface(null, Typeface.NORMAL);
                    tvProductPrice.setTypeface(null, Typeface.NORMAL);
                    llQty.setVisibility(View.GONE);
                }

                //Qty
                tvQty.setText(String.valueOf((product.getSelected_qty() > 0 && product.getSelected_qty() <= product.getMax_qty()) ? product.getSelected_qty() : 1));
                // Listeners are set again on every bind so that they act on the current product.
                // Minus lowers the quantity only while the result stays at least 1: 3 goes to 2,
                // and 1 stays at 1. A stored 0 is shown as 1, and minus leaves it unchanged.
                btMinus.setOnClickListener(view -> {
                    if ((product.getSelected_qty() - 1) > 0) {
                        product.setSelected_qty(product.getSelected_qty() - 1);
                        tvQty.setText(String.valueOf((product.getSelected_qty() > 0 && product.getSelected_qty() <= product.getMax_qty()) ? product.getSelected_qty() : 1));
                    }
                });
                // Plus stops at max_qty. With max 3, the quantity goes 1, 2, 3, and the next tap
                // is ignored because 4 is above 3. A stored 0 goes to 1.
                btPlus.setOnClickListener(view -> {
                    if ((product.getSelected_qty() + 1) <= product.getMax_qty()) {
                        product.setSelected_qty(product.getSelected_qty() + 1);
                        tvQty.setText(String.valueOf((product.getSelected_qty() > 0 && product.getSelected_qty() <= product.getMax_qty()) ? product.getSelected_qty() : 1));
                    }
                });
                // Re-enabled explicitly because the holder may have been recycled from a disabled
                // row.
                rootView.setEnabled(true);
                rootView.setClickable(true);
            }
        }

        @Override
        public void onClick(View view) {
            // Ignores taps before any bind, and taps on disabled products.
            if (selectedProduct != null && selectedProduct.getEnable() == 1) {
                planOpt.onClickNotification(selectedProduct, view);
            }
        }
    }

    /**
     * Only swaps the list reference and does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setGlobalPlans(ArrayList<Product> products) {
        this.products = products;
    }
}
