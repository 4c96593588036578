/*
 * Shows product alerts in a RecyclerView, one inflated row per alert. Each row's ViewHolder styles
 * its container and text from the alert's colour strings. Any tap on a row goes to one optional
 * listener, which is not told which alert was tapped. The list can be replaced later through
 * setProductAlerts, which redraws every row.
 */
package com.garvivex.dataPlan.Adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.models.Products.Product;

import java.util.ArrayList;

public class Adapter_ProductAlert extends RecyclerView.Adapter<Adapter_ProductAlert.ProductAlertViewHolder> {
    private final Activity context;
    private ArrayList<Product.ProductAlert> productAlertList;
    private AlertOnClickListener alertClickListener;
    /**
     * Padding sizes from AppUtils.dpToPx for 4 and 10. They are computed once when the adapter is
     * built and reused by every bind.
     */
    private int fourDptoPx = AppUtils.dpToPx(4);
    private int tenDptoPx = AppUtils.dpToPx(10);

    public Adapter_ProductAlert(Activity context, ArrayList<Product.ProductAlert> productAlertList) {
        this.context = context;
        this.productAlertList = productAlertList;
    }

    /**
     * This is package-private, and until it is called, row taps do nothing.
     */
    void setAlertClickListener(AlertOnClickListener alertOnClickListener) {
        this.alertClickListener = alertOnClickListener;
    }

    @Override
    public int getItemCount() {
        // size() is called directly, so the list must be non-null by the time the RecyclerView
        // first asks for a count.
        return productAlertList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductAlertViewHolder holder, int position) {
        holder.bindItems(productAlertList.get(position));
    }

    @NonNull
    @Override
    public ProductAlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_alert, parent, false);
        return new ProductAlertViewHolder(itm);
    }

    /**
     * If the current list is null, the adapter adopts the given reference. Otherwise an unequal
     * list has its contents copied into the existing instance, so the adapter keeps its own list.
     * An equal list is left unchanged, but the rows are still redrawn.
     */
    public void setProductAlerts(ArrayList<Product.ProductAlert> productAlertList) {
        if (this.productAlertList == null) {
            this.productAlertList = productAlertList;
        }
        else if (!this.productAlertList.equals(productAlertList)) {
            this.productAlertList.clear();
            this.productAlertList.addAll(productAlertList);
        }
        notifyDataSetChanged();
    }

    public class ProductAlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ll_alert;
        private TextView tv_alertTxt;

        ProductAlertViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_alert = itemView.findViewById(R.id.ll_alert);
            tv_alertTxt = itemView.findViewById(R.id.tv_alertTxt);
            itemView.setOnClickListener(this);
        }

        public void bindItems(Product.ProductAlert productAlert) {
            // With a colour string, the box gets that colour, 10 dp side padding and 4 dp top and
            // bottom. Without one, it turns transparent and keeps only the vertical padding. Both
            // branches set background and padding because a recycled row may still carry the other
            // style. Color.parseColor throws for a string it cannot parse.
            if (productAlert.getBg_color() != null && !productAlert.getBg_color().isEmpty()) {
                // Background tinting needs API 21, so older devices get a flat background colour
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ll_alert.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(productAlert.getBg_color())));
                else ll_alert.setBackgroundColor(Color.parseColor(productAlert.getBg_color()));
                ll_alert.setPadding(tenDptoPx, fourDptoPx, tenDptoPx, fourDptoPx);
            }
            else {
                ll_alert.setBackgroundColor(context.getResources().getColor(R.color.zxing_transparent));
                ll_alert.setPadding(0, fourDptoPx, 0, fourDptoPx);
            }
            // An empty title colour falls back to the black colour resource.
            tv_alertTxt.setTextColor(!productAlert.getTitle_color().isEmpty() ? Color.parseColor(productAlert.getTitle_color()) : context.getResources().getColor(R.color.black));
            tv_alertTxt.setText(productAlert.getTitle());
        }

        @Override
        public void onClick(View view) {
            // With no listener set, the tap is ignored.
            if (alertClickListener != null) {
                alertClickListener.onAlertClick();
            }
        }
    }

    public interface AlertOnClickListener {
        void onAlertClick();
    }
}
