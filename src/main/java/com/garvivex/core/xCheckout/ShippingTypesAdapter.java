/*
 * RecyclerView adapter that lists shipping options during checkout and reports taps to a listener.
 * Each row shows the option's title, duration range and discounted price. The row background shows
 * whether the option is marked selected. The adapter only draws the selected flag and never
 * changes it, so the listener must update the items and then call setShippingTypes to redraw. Each
 * view holder keeps the item it last bound, so a tap reports the option currently shown in that
 * row.
 */
package com.garvivex.core.xCheckout;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.ShippingType;

import java.util.ArrayList;

public class ShippingTypesAdapter extends RecyclerView.Adapter<ShippingTypesAdapter.ShippingTypesViewHolder> {

    private final ShippingTypesOnClickListener shippingTypeOpt;
    private final Activity context;
    /**
     * Held by reference, so setShippingTypes changes the caller's list in place once a list
     * exists.
     */
    private ArrayList<ShippingType> shippingTypes;

    public ShippingTypesAdapter(@NonNull Activity context, @NonNull ArrayList<ShippingType> shippingTypes,
                                @NonNull ShippingTypesOnClickListener shippingTypeOpt) {
        this.context = context;
        this.shippingTypes = shippingTypes;
        this.shippingTypeOpt = shippingTypeOpt;
    }

    @NonNull
    @Override
    public ShippingTypesAdapter.ShippingTypesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_shipping_type, parent, false);
        return new ShippingTypesAdapter.ShippingTypesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ShippingTypesAdapter.ShippingTypesViewHolder holder, int position) {
        ShippingType data = shippingTypes.get(position);
        holder.bindItems(data);
    }

    @Override
    public int getItemCount() {
        return shippingTypes.size();
    }

    /**
     * When a list already exists, its contents are replaced rather than the reference. The
     * equality check also avoids clearing the list when the same object is passed in, since clear
     * would empty it before addAll copied anything.
     */
    public void setShippingTypes(ArrayList<ShippingType> shippingTypes) {
        if (this.shippingTypes == null)
            this.shippingTypes = shippingTypes;
        else if (!this.shippingTypes.equals(shippingTypes)) {
            this.shippingTypes.clear();
            this.shippingTypes.addAll(shippingTypes);
        }
        // Redraws every row even when the contents are equal, so changed selected flags inside the
        // same items still appear.
        notifyDataSetChanged();
    }

    public class ShippingTypesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        final View v;
        private LinearLayout llShippingTypeOption;
        private final TextView tvShippingTitle, tvShippingInfo, tvShippingTypePrice;
        /**
         * Updated on each bind, so a recycled row reports its current option rather than the one
         * it was created for.
         */
        private ShippingType selectedShippingType;

        ShippingTypesViewHolder(View v) {
            super(v);
            this.llShippingTypeOption = (LinearLayout) v.findViewById(R.id.llShippingTypeOption);
            this.tvShippingTitle = (TextView) v.findViewById(R.id.tvShippingTitle);
            this.tvShippingInfo = (TextView) v.findViewById(R.id.tvShippingInfo);
            this.tvShippingTypePrice = (TextView) v.findViewById(R.id.tvShippingPrice);
            v.setOnClickListener(this);
            this.v = v;
        }

        private void bindItems(ShippingType shippingType) {
            selectedShippingType = shippingType;
            tvShippingTitle.setText(shippingType.getTitle());
            // Type id "3" hides the duration line, but INVISIBLE keeps its space so rows of each
            // kind stay the same height.
            tvShippingInfo.setVisibility(shippingType.getType_id().equals("3") ? View.INVISIBLE : View.VISIBLE);
            // Shows the duration as "min - max unit", for example "3 - 5 days".
            tvShippingInfo.setText(String.format("%s - %s %s",
                    shippingType.getDuration_min(), shippingType.getDuration_max(), shippingType.getDuration_max_unit()));
            // The currency string resource is used as the format pattern, with the discounted
            // price as its only argument.
            tvShippingTypePrice.setText(
                    String.format(context.getString(R.string.default_sign_currency), shippingType.getDiscount_price()));
            // Selected rows get a highlighted background, using the theme-aware drawable lookup on
            // API 23 and later and a fixed red border before that; unselected rows get a gray
            // border.
            if(shippingType.isSelected()) {
                if(Build.VERSION.SDK_INT >= 23) {
                    llShippingTypeOption.setBackground(context.getResources().getDrawable(R.drawable.background_selected, context.getTheme()));
                }
                else {
                    llShippingTypeOption.setBackground(context.getResources().getDrawable(R.drawable.border_red_rounded));
                }
            }
            else {
                llShippingTypeOption.setBackground(context.getResources().getDrawable(R.drawable.border_gray_rounded));
            }
        }
        @Override
        public void onClick(View view) {
            // A tap on a row that has never been bound is ignored.
            if(selectedShippingType != null)
                shippingTypeOpt.onClickNotification(selectedShippingType, view);
        }
    }

    /**
     * Callback for a tapped option, receiving the bound shipping type and the tapped row view.
     */
    public interface ShippingTypesOnClickListener {
        void onClickNotification(ShippingType shippingType, View view);
    }
}
