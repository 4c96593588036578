/*
 * Displays share history entries, each row showing recipient, data amount and date with its info
 * button hidden. getView inflates a row only when no view is offered for reuse and stores a
 * ViewHolder in the row's tag, so recycled rows are rebound rather than inflated again. Each
 * holder keeps the entry it last bound and forwards taps on the row to the supplied
 * HistoryClickListener, along with the adapter's whole list.
 */
package com.garvivex.myPlans.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.R;
import com.garvivex.models.PlanList.ActiveUpcoming.FlexiShare;

import java.util.ArrayList;

public class ShareHistoryAdapter extends ArrayAdapter<FlexiShare.History> {

    private final HistoryClickListener clickListener;
    /**
     * This is the same list object the superclass was given as its contents, so clear and addAll
     * in setOptions change what this field and getOptions return.
     */
    private final ArrayList<FlexiShare.History> histories;


    public ShareHistoryAdapter(@NonNull Context context, @NonNull ArrayList<FlexiShare.History> options, HistoryClickListener clickListener) {
        super(context, 0, options);
        this.clickListener = clickListener;
        histories = options;
    }

    public ArrayList<FlexiShare.History> getOptions() {
        return histories;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        FlexiShare.History task = getItem(position);

        if(task != null) {
            // A recycled row already carries its holder in the tag, so only the texts are
            // replaced; a recycled row without a tag is returned with its old content.
            if(convertView != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if(holder != null) {
                    holder.bindItems(task);
                }
            }else{
                //It's a fresh set. we need to crate the new view.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_share_history, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                holder.bindItems(task);
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    public void setOptions(@NonNull ArrayList<FlexiShare.History> data){
        //We first clear the current options and then add the content.
        this.clear();
        this.addAll(data);
        //and notify the consumer that the data has been changed.
        notifyDataSetChanged();
    }


    private class ViewHolder implements View.OnClickListener{
        private final Button btInfo;
        /**
         * Null until the first bindItems call, and onClick ignores taps until then.
         */
        FlexiShare.History history;
        private final TextView tvTo,tvAmount,tvDate;

        private final View convertView;

        private ViewHolder(@NonNull View convertView) {
            this.tvTo = convertView.findViewById(R.id.tvTo);
            this.tvAmount = convertView.findViewById(R.id.tvAmount);
            this.tvDate = convertView.findViewById(R.id.tvDate);
            this.btInfo = convertView.findViewById(R.id.btInfo);

            this.convertView = convertView;
            this.convertView.setOnClickListener(this);
        }


        private void bindItems(@NonNull FlexiShare.History history){
            this.tvTo.setText(history.getTo());
            this.tvAmount.setText(history.getData());
            this.tvDate.setText(history.getDate());
            // Hidden on every bind, so a reused row never shows the button.
            btInfo.setVisibility(View.GONE);
            this.history = history;
        }

        @Override
        public void onClick(View v) {
            if(this.history != null){
                // Sends the row view itself, not the tapped child, plus the full backing list and
                // the entry this row currently shows.
                clickListener.onClick(this.convertView, histories, this.history);
            }
        }
    }

    public interface HistoryClickListener {
        void onClick(View v, ArrayList<FlexiShare.History> options, FlexiShare.History selected);
    }
}
