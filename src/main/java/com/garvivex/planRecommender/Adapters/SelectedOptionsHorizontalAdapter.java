/*
 * Shows the currently selected options as a row of named entries, each with a button; a tap on the
 * button or on the rest of the entry sends the view and the entry's item to a
 * RemoveOptionClickListener, which can tell the two apart by the view. selectedOptionList is what
 * is displayed and selectedOptionListCopy is the full set; the Filter from getFilter narrows the
 * displayed list by a case-insensitive title or keyword match. setSelectedOptions writes the new
 * selection into the existing lists in place, so the list handed to the constructor is changed
 * too.
 */
package com.garvivex.planRecommender.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.PlanRecommender.OptionItem;

import java.util.ArrayList;

public class SelectedOptionsHorizontalAdapter extends RecyclerView.Adapter<SelectedOptionsHorizontalAdapter.HorizontalOptionsViewHolder> implements Filterable {
    private final Activity context;
    private final RemoveOptionClickListener removeOptionClickListener;
    private ArrayList<OptionItem> selectedOptionList;
    /**
     * Full set that filtering reads; the same object as the displayed list from construction on,
     * and again after any empty query.
     */
    private ArrayList<OptionItem> selectedOptionListCopy;



    public SelectedOptionsHorizontalAdapter(Activity context, ArrayList<OptionItem> selectedOptionList, RemoveOptionClickListener clickListener) {
        this.context = context;
        this.selectedOptionList = selectedOptionList;
        this.selectedOptionListCopy = selectedOptionList;
        this.removeOptionClickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<OptionItem> resultList;
                if (charString.isEmpty()) {
                    // An empty query hands back the full list itself, so the displayed and full
                    // fields point to one object again.
                    resultList = selectedOptionListCopy;
                } else {
                    ArrayList<OptionItem> filteredList = new ArrayList<>();

                    // Example: the query "in" keeps an item titled "India" or one whose keyword is
                    // "MAIN"; a null title or keyword is not tested.
                    for (OptionItem item : selectedOptionListCopy) {

                        // name match condition
                        if ((item.getTitle() != null && item.getTitle().toLowerCase().contains(charString.toLowerCase())) ||
                                (item.getKeyword() != null && item.getKeyword().toLowerCase().contains(charString.toLowerCase()))) {

                            filteredList.add(item);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the displayed reference on the UI thread and redraws every row.
                selectedOptionList = (ArrayList<OptionItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return selectedOptionList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedOptionsHorizontalAdapter.HorizontalOptionsViewHolder holder, int position) {
        holder.bindItems(selectedOptionList.get(position));
    }

    @NonNull
    @Override
    public SelectedOptionsHorizontalAdapter.HorizontalOptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pr_horizontal_option, parent, false);
        return new SelectedOptionsHorizontalAdapter.HorizontalOptionsViewHolder(view);
    }

    /**
     * The displayed list and the full list are refilled in place when they differ. No query is
     * stored here, so no filter is applied again afterwards.
     */
    public void setSelectedOptions(ArrayList<OptionItem> optionList){
        // With no list yet, both fields take the incoming list itself, not a copy.
        if(this.selectedOptionList == null) {
            this.selectedOptionList = optionList;
            this.selectedOptionListCopy = optionList;
        }
        else if(!this.selectedOptionList.equals(optionList)) {
            // Refilling in place keeps the same object, so when both fields share it this one step
            // updates both.
            this.selectedOptionList.clear();
            this.selectedOptionList.addAll(optionList);
        }
        // The identity check skips a second refill when both fields are one list. After a
        // non-empty filter they are separate: the displayed list has just been given every option,
        // not the filtered subset, and the full list is refilled here.
        if(this.selectedOptionListCopy != this.selectedOptionList && !this.selectedOptionListCopy.equals(optionList)) {
            this.selectedOptionListCopy.clear();
            this.selectedOptionListCopy.addAll(optionList);
        }

        notifyDataSetChanged();
    }

    public interface RemoveOptionClickListener{
        void onClickAnswer(@NonNull View view, @NonNull OptionItem optionItem);
    }

    public class HorizontalOptionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_PrQs_horizontal_OptionName;
        private final Button btnPrQs_horizontal_OptionBtn;
        OptionItem boundItem;

        HorizontalOptionsViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_PrQs_horizontal_OptionName = itemView.findViewById(R.id.tv_PrQs_horizontal_OptionName);
            btnPrQs_horizontal_OptionBtn = itemView.findViewById(R.id.btnPrQs_horizontal_OptionBtn);
            // Button and row both use this holder as their listener, so the same callback fires
            // for either and only the passed view differs.
            btnPrQs_horizontal_OptionBtn.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        public void bindItems(OptionItem optionItem) {
            tv_PrQs_horizontal_OptionName.setText(optionItem.getTitle());
            boundItem = optionItem;

        }

        @Override
        public void onClick(View v) {
            removeOptionClickListener.onClickAnswer(v, boundItem);
        }
    }


}
