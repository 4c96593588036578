/*
 * Shows a filterable list of options with a title, an optional image and a selected or unselected
 * border, and passes row taps to an AnswerClickListener. theQuestionOptionList is what is
 * displayed and theQuestionOptionListCopy is the full set; they start as the same object, and
 * filter, through Android's Filter, replaces the displayed list with the matches.
 * setQuestionOptions swaps in new data for both and runs the last non-empty query again, so a
 * search is kept across data updates.
 */
package com.garvivex.planRecommender.Adapters;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.XImage;
import com.garvivex.models.PlanRecommender.OptionItem;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class QuestionTypeGenericAdapter extends RecyclerView.Adapter<QuestionTypeGenericAdapter.QuestionsAnswersViewHolder> implements Filterable {
    private final Activity context;
    private final AnswerClickListener answerClickListener;
    private ArrayList<OptionItem> theQuestionOptionList;
    /**
     * Full option set that searches run over; the displayed list points back to this same object
     * whenever the query is empty.
     */
    private ArrayList<OptionItem> theQuestionOptionListCopy;
    /**
     * Last query given to filter, reused by setQuestionOptions.
     */
    private String lastQuery;

    public QuestionTypeGenericAdapter(@NonNull Activity context, ArrayList<OptionItem> theQuestionOptionList, AnswerClickListener _answerClickListener) {
        this.context = context;
        this.theQuestionOptionList = theQuestionOptionList;
        this.theQuestionOptionListCopy = theQuestionOptionList;
        this.answerClickListener = _answerClickListener;
    }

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
                String charString = constraint.toString();
                ArrayList<OptionItem> resultList;
                if (charString.isEmpty()) {
                    // The full list itself, not a copy, becomes the displayed list here, so after
                    // an empty query both fields refer to one object.
                    resultList = theQuestionOptionListCopy;
                } else {
                    ArrayList<OptionItem> filteredList = new ArrayList<>();

                    // Example: the query "ar" keeps an item titled "Car" and one with keyword
                    // "ART", since the test is a lower-cased substring match on title or keyword.
                    for (OptionItem item : theQuestionOptionListCopy) {

                        // name match condition.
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
                // Runs on the UI thread after performFiltering, replacing the displayed list and
                // redrawing all rows.
                theQuestionOptionList = (ArrayList<OptionItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return theQuestionOptionList.size();
    }

    public interface AnswerClickListener {
        void onClickAnswer(@NonNull View view, @NonNull OptionItem optionItem);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionTypeGenericAdapter.QuestionsAnswersViewHolder holder, int position) {
        holder.bindItems(theQuestionOptionList.get(position));
    }

    @NonNull
    @Override
    public QuestionTypeGenericAdapter.QuestionsAnswersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_recommender_type_generic, parent, false);
        return new QuestionTypeGenericAdapter.QuestionsAnswersViewHolder(view);
    }

    /**
     * The incoming options are copied into a new full list, unless that list is still null.
     */
    public void setQuestionOptions(ArrayList<OptionItem> theQuestionOptionList) {
        // When the full list is null both fields take the incoming list itself; when it differs by
        // equals both take one new copy, dropping any earlier filter result. Equal data leaves
        // both fields untouched.
        if (this.theQuestionOptionListCopy == null)
            this.theQuestionOptionList = this.theQuestionOptionListCopy = theQuestionOptionList;
        else if (!this.theQuestionOptionListCopy.equals(theQuestionOptionList)) {
            this.theQuestionOptionList = this.theQuestionOptionListCopy = new ArrayList<>(theQuestionOptionList);
        }
        // The filter runs asynchronously, so after a data change every option is shown until the
        // matches are published.
        if (this.lastQuery != null && !this.lastQuery.isEmpty())
            this.filter(this.lastQuery);
        else
            this.notifyDataSetChanged();
    }

    public class QuestionsAnswersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvAnswerTitle;
        OptionItem boundItem;
        private final ImageView ivAnswerImg;
        private final LinearLayout llOption;

        public QuestionsAnswersViewHolder(@NonNull View itemView) {
            super(itemView);
            llOption = itemView.findViewById(R.id.llOption);
            tvAnswerTitle = itemView.findViewById(R.id.tvAnswerTitle);
            ivAnswerImg = itemView.findViewById(R.id.ivAnswerImg);
            itemView.setOnClickListener(this);
        }

        private void bindItems(OptionItem optionItem) {
            tvAnswerTitle.setText(optionItem.getTitle());
            // Image and background are cleared first so a recycled row shows nothing from the item
            // it held before.
            ivAnswerImg.setImageDrawable(null);
            ivAnswerImg.setBackground(null);
            if (optionItem.getImg() != null && !optionItem.getImg().isEmpty()) {
                // The load callback ignores success; on error the default image is set as the
                // background, posted to the UI thread through the activity.
                XImage.with(context).load(optionItem.getImg()).into(ivAnswerImg, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        context.runOnUiThread(() -> ivAnswerImg.setBackgroundResource(R.drawable.img_default));
                    }
                });
            }

            if (optionItem.isSelected()) {
                // Selected rows use the themed selected drawable on API 23 and later and the red
                // rounded border before that; other rows get the gray border.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    llOption.setBackground(context.getResources().getDrawable(R.drawable.background_selected, context.getTheme()));
                else
                    llOption.setBackground(context.getResources().getDrawable(R.drawable.border_red_rounded));
            } else {
                llOption.setBackground(context.getResources().getDrawable(R.drawable.border_gray_rounded));
            }
            // The tap handler reports this field, so it has to be set on every bind.
            boundItem = optionItem;
        }

        @Override
        public void onClick(View view) {
            answerClickListener.onClickAnswer(view, this.boundItem);
        }
    }


}
