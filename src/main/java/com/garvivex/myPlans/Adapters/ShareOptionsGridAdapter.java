/*
 * Shows share options as tappable rows and leaves only the tapped one selected. getView inflates a
 * row only when no view is offered for reuse and caches a ViewHolder in the view's tag. bindItems
 * gives the title a yellow background with black text when the option is selected, and a grey
 * background with medium grey text otherwise. A tap sets the flag on every option in the backing
 * list, redraws all rows so the styles follow the flags, then reports the choice to the
 * RatingOptionClickListener.
 */
package com.garvivex.myPlans.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.R;
import com.garvivex.myPlans.MyPlansShareActivity;

import java.util.ArrayList;

public class ShareOptionsGridAdapter extends ArrayAdapter<MyPlansShareActivity.ShareOption> {

    private final RatingOptionClickListener clickListener;
    /**
     * Same list object the superclass holds, so setOptions changes it and the selection loop walks
     * the adapter's current contents.
     */
    private final ArrayList<MyPlansShareActivity.ShareOption> options;


    public ShareOptionsGridAdapter(@NonNull Context context, @NonNull ArrayList<MyPlansShareActivity.ShareOption> options, RatingOptionClickListener clickListener) {
        super(context, 0, options);
        this.clickListener = clickListener;
        this.options = options;
    }

    public ArrayList<MyPlansShareActivity.ShareOption> getOptions() {
        return options;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        MyPlansShareActivity.ShareOption option = getItem(position);

        if(option != null) {
            // A recycled row keeps its holder in the tag and is only restyled and retitled;
            // without a tag its old content stays.
            if(convertView != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if(holder != null) {
                    holder.bindItems(option);
                }
            }else{
                //It's a fresh set. we need to crate the new view.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_share_option, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                holder.bindItems(option);
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    public void setOptions(@NonNull ArrayList<MyPlansShareActivity.ShareOption> data){
        //We first clear the current options and then add the content.
        this.clear();
        this.addAll(data);
        //and notify the consumer that the data has been changed.
        notifyDataSetChanged();
    }


    private class ViewHolder implements View.OnClickListener{
        private final TextView tvTitle;
        /**
         * Replaced on each rebind, so a tap refers to whatever option the row shows now, not the
         * one it was created for.
         */
        MyPlansShareActivity.ShareOption selectedOption;

        private final View convertView;

        private ViewHolder(@NonNull View convertView) {
            this.tvTitle = convertView.findViewById(R.id.tvTitle);
            this.convertView = convertView;
            this.convertView.setOnClickListener(this);
        }


        private void bindItems(@NonNull MyPlansShareActivity.ShareOption option){
            this.tvTitle.setText(option.getName());

            // The style depends only on the option's flag, so the highlight moves only when rows
            // are rebound after the flags change.
            if(option.isSelected()) {
                this.tvTitle.setBackground(getContext().getResources().getDrawable(R.drawable.border_round_yellow_button));
                this.tvTitle.setTextColor(getContext().getResources().getColor(R.color.black));
            }else{
                this.tvTitle.setBackground(getContext().getResources().getDrawable(R.drawable.border_round_grey_button));
                this.tvTitle.setTextColor(getContext().getResources().getColor(R.color.medium_gray));
            }

            this.selectedOption = option;
        }

        @Override
        public void onClick(View v) {
            if(this.selectedOption != null){

                // Compares by reference, so only the very object bound to this row becomes
                // selected even if another option has equal content. Example: with A selected and
                // B tapped, A and C are set false and B true.
                for (MyPlansShareActivity.ShareOption option: options)
                    if(option == selectedOption){
                        option.setSelected(true);
                        this.selectedOption = option;
                    }else{
                        option.setSelected(false);
                    }
                // Redraws every visible row, clearing the old highlight and showing the new one
                // before the listener runs.
                notifyDataSetChanged();
                // Passes the title view rather than the row as the clicked view.
                clickListener.onClick(tvTitle, options, this.selectedOption);
            }
        }
    }

    public interface RatingOptionClickListener {
        void onClick(View v, ArrayList<MyPlansShareActivity.ShareOption> options, MyPlansShareActivity.ShareOption selected);
    }
}
