/*
 * Shows a searchable list of country-style options, each row with a title, a flag image and a
 * border that marks whether the option is selected, and reports row taps to an
 * AnswerClickListener. Two lists are kept: the full option list and the displayed list, which
 * start as the same object. filter runs a case-insensitive substring match on title or keyword and
 * swaps in a new displayed list. setQuestionOptions replaces the data and runs the last non-empty
 * query again. The SectionIndexer methods read a first-letter section map that only getSections
 * builds from the displayed list, so getSections must run before the other two return anything but
 * 0.
 */
package com.garvivex.planRecommender.Adapters;

import android.app.Activity;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XImage;
import com.garvivex.models.PlanRecommender.OptionItem;

import java.util.ArrayList;

public class QuestionTypeCountryAdapter extends RecyclerView.Adapter<QuestionTypeCountryAdapter.QuestionsAnswersViewHolder> implements Filterable, SectionIndexer {
    private final Activity context;
    private final AnswerClickListener answerClickListener;
    /**
     * Full, unfiltered options; every filter pass reads from this list.
     */
    private ArrayList<OptionItem> theQuestionOptionList;
    /**
     * Maps the displayed position where each section starts to its upper-case first letter; null
     * until getSections runs, and out of date after the displayed list changes until getSections
     * runs again.
     */
    private SparseArray<String> sectionsMap;
    /**
     * Rows actually shown; the same object as the full list until the first filter result is
     * published, after which it is a separate list.
     */
    private ArrayList<OptionItem> currentQuestionOptionList;
    /**
     * Kept so setQuestionOptions can run the same search over new data.
     */
    private String lastQuery;

    public QuestionTypeCountryAdapter(@NonNull Activity context, @NonNull ArrayList<OptionItem> theQuestionOptionList, AnswerClickListener _answerClickListener) {
        this.context = context;
        this.theQuestionOptionList = theQuestionOptionList;
        this.currentQuestionOptionList = theQuestionOptionList;
        this.answerClickListener = _answerClickListener;
    }

    /**
     * Filtering goes through Android's Filter, so the displayed list changes later, on the UI
     * thread, not by the time this returns.
     */
    public void filter(String query) {
        this.lastQuery = query;
        getFilter().filter(lastQuery);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty query yields a copy of the full list rather than the list itself, so
                // the displayed list stays a separate object from the full one.
                String charString = constraint.toString();
                ArrayList<OptionItem> filteredList;
                if (charString.isEmpty()) {
                    filteredList = new ArrayList<>(theQuestionOptionList);
                } else {

                    filteredList = new ArrayList<>();

                    // Example: the query "ger" keeps an item titled "Germany" and also one whose
                    // keyword contains "GER", since both sides are lower-cased; a null title or
                    // keyword is simply not tested.
                    for (OptionItem item : theQuestionOptionList) {

                        // name match condition.
                        if ((item.getTitle() != null && item.getTitle().toLowerCase().contains(charString.toLowerCase())) ||
                                (item.getKeyword() != null && item.getKeyword().toLowerCase().contains(charString.toLowerCase()))) {

                            filteredList.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the reference and notifying the whole adapter redraws every row; no
                // per-item change events are sent.
                currentQuestionOptionList = (ArrayList<OptionItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return currentQuestionOptionList.size();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseArray keys are kept in ascending order, so keyAt returns the start position of the
        // n-th section; an index past the last section, or no map yet, gives position 0.
        if (sectionsMap != null && sectionsMap.size() > sectionIndex) return sectionsMap.keyAt(sectionIndex);
        else return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position belongs to the last section that starts at or before it.
        if (sectionsMap != null) {
            // Example: with sections starting at positions 0, 3 and 7, position 5 skips index 2
            // (start 7) and returns index 1 (start 3).
            for (int i = sectionsMap.size() - 1; i >= 0; i--)
                if (sectionsMap.keyAt(i) <= position) return i;
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // The map is rebuilt from scratch on each call so it follows the current, possibly
        // filtered, displayed list.
        sectionsMap = new SparseArray<>();
        int count = currentQuestionOptionList.size();
        for (int i = 0; i < count; i++) {
            // Requires every displayed title to be non-null and at least one character long; a
            // position is stored only when the AppUtils lookup for its letter returns a negative
            // value.
            String key = String.valueOf(currentQuestionOptionList.get(i).getTitle().charAt(0)).toUpperCase();
            if (AppUtils.sparseArrayContains(sectionsMap, key) < 0)
                sectionsMap.put(i, key);
        }
        return AppUtils.convertSparseToStringArray(sectionsMap);
    }

    public interface AnswerClickListener {
        void onClickAnswer(@NonNull View view, @NonNull OptionItem optionItem);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionTypeCountryAdapter.QuestionsAnswersViewHolder holder, int position) {
        holder.bindItems(currentQuestionOptionList.get(position));
    }

    @NonNull
    @Override
    public QuestionTypeCountryAdapter.QuestionsAnswersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_recommender_type_country, parent, false);
        return new QuestionTypeCountryAdapter.QuestionsAnswersViewHolder(view);
    }

    /**
     * Existing lists are replaced by copies of the new options, unless they are still null.
     */
    public void setQuestionOptions(ArrayList<OptionItem> theQuestionOptionList) {
        // A null full list takes the incoming list itself, not a copy; an equal list leaves the
        // existing object in place.
        if (this.theQuestionOptionList == null)
            this.theQuestionOptionList = theQuestionOptionList;
        else if (!this.theQuestionOptionList.equals(theQuestionOptionList)) {
            this.theQuestionOptionList = new ArrayList<>(theQuestionOptionList);
        }

        // The displayed list is compared with the incoming options, so when a filter had narrowed
        // it, the two differ and every option is shown until the filter run below publishes its
        // result.
        if (this.currentQuestionOptionList == null)
            this.currentQuestionOptionList = theQuestionOptionList;
        else if (!this.currentQuestionOptionList.equals(theQuestionOptionList)) {
            this.currentQuestionOptionList = new ArrayList<>(theQuestionOptionList);
        }
        // A stored non-empty query is run again on the new data; otherwise the adapter only
        // redraws.
        if (this.lastQuery != null && !this.lastQuery.isEmpty())
            this.filter(this.lastQuery);
        else
            this.notifyDataSetChanged();
    }

    public class QuestionsAnswersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvCountryName;
        private final ImageView ivCountryFlag;
        OptionItem boundItem;
        private final LinearLayout llOption;

        public QuestionsAnswersViewHolder(@NonNull View itemView) {
            super(itemView);
            llOption = itemView.findViewById(R.id.llOption);
            tvCountryName = itemView.findViewById(R.id.tvCountryName);
            ivCountryFlag = itemView.findViewById(R.id.ivCountryFlag);


            itemView.setOnClickListener(this);
        }

        private void bindItems(OptionItem optionItem) {
            // Stored first so a tap on this row reports the item it currently shows.
            this.boundItem = optionItem;
            tvCountryName.setText(boundItem.getTitle());

            // The default flag is set as the background, so it stays behind or in place of any
            // loaded image.
            ivCountryFlag.setBackgroundResource(R.drawable.ic_default_flag);
            if (optionItem.getImg() != null && !optionItem.getImg().isEmpty()) {
                XImage.with(context).load(optionItem.getImg()).resize(92, 62).centerInside().into(ivCountryFlag);
            } else {
                // Clearing the drawable stops a recycled row from keeping the previous item's
                // flag.
                ivCountryFlag.setImageDrawable(null);
            }

            if (optionItem.isSelected()) {
                // On API 23 and later the selected drawable is resolved with the activity theme;
                // older versions use the red rounded border instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    llOption.setBackground(context.getResources().getDrawable(R.drawable.background_selected, context.getTheme()));
                else
                    llOption.setBackground(context.getResources().getDrawable(R.drawable.border_red_rounded));
            } else {
                llOption.setBackground(context.getResources().getDrawable(R.drawable.border_gray_rounded));
            }
        }

        @Override
        public void onClick(View view) {
            answerClickListener.onClickAnswer(view, this.boundItem);
        }
    }


}
