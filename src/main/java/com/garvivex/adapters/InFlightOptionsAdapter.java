/*
 * Shows a list of in-flight options as rows that each have an image and a title, and reports taps
 * to a listener. getView inflates a row only when no recycled view is given, attaches a holder
 * that caches the row's child views, and rebinds that holder to the item at each position. A tap
 * on a row passes the listener the option most recently bound to that row.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.core.XImage;
import com.garvivex.models.Inflight.InFlightOption;
import com.garvivex.R;

import java.util.ArrayList;

public class InFlightOptionsAdapter extends ArrayAdapter<InFlightOption> {

    /**
     * The same list is handed to the superclass, so the count ArrayAdapter reports matches the
     * items read here.
     */
    private ArrayList<InFlightOption> inFlightOptions;
    private InFlightOptionClickListener inFlightOpt;

    public InFlightOptionsAdapter(@NonNull Context context, @NonNull ArrayList<InFlightOption> inFlightOptions, @NonNull InFlightOptionClickListener inFlightOpt) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, inFlightOptions);
        this.inFlightOptions = inFlightOptions;
        this.inFlightOpt = inFlightOpt;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // The holder is stored as the view's tag so recycled rows skip the child view lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_inflight_option, parent, false);
            InFlightOptionsViewHolder holder = new InFlightOptionsViewHolder(view);
            holder.bindItems(inFlightOptions.get(position));
            view.setTag(holder);
        } else {
            // A recycled view without a tag is returned unchanged and keeps its old content.
            if (view.getTag() != null) {
                InFlightOptionsViewHolder holder = (InFlightOptionsViewHolder) view.getTag();
                holder.bindItems(inFlightOptions.get(position));
            }
        }
        return view;
    }

    public interface InFlightOptionClickListener {
        void onClickNotification(@NonNull InFlightOption selectedOpt, @NonNull View view);
    }

    private class InFlightOptionsViewHolder implements View.OnClickListener {

        private View v;
        /**
         * Replaced on every bind, so a recycled row reports the item it now shows.
         */
        private InFlightOption selectedOpt;
        private ImageView ivImg;
        private TextView title;

        private InFlightOptionsViewHolder(View v) {
            this.v = v;
            ivImg   = v.findViewById(R.id.ivImg);
            title   = v.findViewById(R.id.tvTitle);
            v.setOnClickListener(this);
        }

        private void bindItems(final InFlightOption selectedOpt) {
            this.selectedOpt = selectedOpt;

            if (selectedOpt.getImgUrl() != null && !selectedOpt.getImgUrl().isEmpty()) {
                XImage.with(getContext()).load(selectedOpt.getImgUrl()).into(ivImg);
                ivImg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides an image left over from a recycled row, and the view still takes
                // up its space.
                ivImg.setVisibility(View.INVISIBLE);
            }

            title.setText(selectedOpt.getTitle());
        }

        @Override
        public void onClick(View view) {
            inFlightOpt.onClickNotification(selectedOpt, view);
        }
    }
}
