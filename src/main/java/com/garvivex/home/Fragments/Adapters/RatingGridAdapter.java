/*
 * Shows rating options as toggleable chips in an AdapterView and reports each toggle. The options
 * list is handed to ArrayAdapter and also kept in options, and the listener receives that field.
 * getView binds each row through a ViewHolder stored in the view's tag. A tap flips that option's
 * selected flag, redraws every row, and then calls the listener.
 */
package com.garvivex.home.Fragments.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.models.Rating.RatingStar;

import java.util.ArrayList;

public class RatingGridAdapter extends ArrayAdapter<RatingStar.RatingOption> {

    private final ArrayList<RatingStar.RatingOption> options;
    private final RatingOptionClickListener clickListener;

    public interface RatingOptionClickListener {
        void onClick(View v,ArrayList<RatingStar.RatingOption> options,RatingStar.RatingOption optionClicked);
    }

    public RatingGridAdapter(@NonNull Context context, @NonNull ArrayList<RatingStar.RatingOption> options, RatingOptionClickListener clickListener) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, options);
        this.clickListener = clickListener;
        this.options = options;
    }

    public ArrayList<RatingStar.RatingOption> getOptions() {
        return options;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final RatingStar.RatingOption option = getItem(position);

        // A null item returns convertView unchanged, with no binding.
        if (option != null) {
            if(convertView != null) {
                // A recycled view is rebound through the holder in its tag; a view with no holder
                // tag is returned as it was.
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                if(viewHolder != null)
                    viewHolder.bindItems(option);
            }else{
                convertView= LayoutInflater.from(getContext()).inflate(com.garvivex.R.layout.list_item_rating_option,parent,false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                viewHolder.bindItems(option);
                convertView.setTag(viewHolder);
            }
        }

        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        private final TextView tvTitle;
        private final View convertView;
        /**
         * The option bound last, which onClick looks up.
         */
        RatingStar.RatingOption option;

        private ViewHolder(@NonNull View convertView) {
            tvTitle = convertView.findViewById(com.garvivex.R.id.tvRatingOptionTitle);
            this.convertView=convertView;
            convertView.setOnClickListener(this);
        }

        private void bindItems(@NonNull RatingStar.RatingOption option) {
            tvTitle.setText(option.getOptionName());

            // Selected options get a solid red background with white text, and all others get a
            // bordered background with grey text.
            if(option.isSelected()) {
                tvTitle.setBackground(getContext().getResources().getDrawable(com.garvivex.R.drawable.ripple_scheme_solid_red));
                tvTitle.setTextColor(getContext().getResources().getColor(com.garvivex.R.color.white));
            }else{
                tvTitle.setBackground(getContext().getResources().getDrawable(com.garvivex.R.drawable.border_roundedcorners));
                tvTitle.setTextColor(getContext().getResources().getColor(com.garvivex.R.color.darker_gray));
            }

            this.option=option;
        }

        @Override
        public void onClick(View view) {
            if(option != null) {

                // The option is found by identity, and only its flag is flipped, so several
                // options can be selected at once. clickListener is called without a null check,
                // so it must be set.
                for(RatingStar.RatingOption option1 : options) {
                    if(option1 == option) {
                        option1.setSelected(!option1.isSelected());
                        option = option1;
                    }
                }

                notifyDataSetChanged();
                clickListener.onClick(tvTitle,options,option);
            }
        }
    }

    public void setOptions(@NonNull ArrayList<RatingStar.RatingOption> options) {
        // Replaces the adapter's items through ArrayAdapter's clear and addAll, then redraws.
        this.clear();
        this.addAll(options);
        this.notifyDataSetChanged();
    }

}
