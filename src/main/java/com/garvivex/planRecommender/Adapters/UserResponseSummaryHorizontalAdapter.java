/*
 * Shows a list of answers as cards, each with the question's short title and a one-line summary of
 * its chosen options, and passes taps back through QuestionResponseClickListener.
 * onCreateViewHolder inflates a card and onBindViewHolder hands the answer at a position to the
 * holder's bindItems. bindItems builds the summary text and keeps the answer so a click can report
 * it. setResponces replaces the list's contents and redraws every row.
 */
package com.garvivex.planRecommender.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.PlanRecommender.AnswerItem;
import com.garvivex.models.PlanRecommender.OptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UserResponseSummaryHorizontalAdapter extends RecyclerView.Adapter<UserResponseSummaryHorizontalAdapter.QuestionsAnswersViewHolder> {

    private final Activity                   context;
    private       ArrayList<AnswerItem> answersList              = null;
    private final QuestionResponseClickListener questionResponseClickListener;
    private       SimpleDateFormat              dateFormatter    = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * Stored date values arrive in this year-month-day form; bindItems parses with this formatter
     * and re-formats with dateFormatter for display.
     */
    private       SimpleDateFormat              dateFormatterAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public UserResponseSummaryHorizontalAdapter(Activity context,
                                                ArrayList<AnswerItem> answersList,
                                                QuestionResponseClickListener questionResponseClickListener) {
        this.context = context;
        this.answersList = answersList;
        this.questionResponseClickListener = questionResponseClickListener;
    }

    @Override
    public int getItemCount() {
        // answersList must be non-null by the time the adapter is attached, since its size is read
        // here directly.
        return answersList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsAnswersViewHolder holder, int position) {
        holder.bindItems(answersList.get(position));
    }

    @Override
    public @NonNull
    QuestionsAnswersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_recommendation_response_summary, parent, false);
        return new QuestionsAnswersViewHolder(view);
    }

    public interface QuestionResponseClickListener {

        void onClickQuestionAnswer(@NonNull View view, @NonNull AnswerItem answerItem);

    }

    /**
     * With no list yet, the adapter adopts the given one. Otherwise it copies the new contents
     * into the held list only when the two differ, which also skips the case where both are the
     * same object, where clearing and re-adding would leave the list empty. The held list is
     * changed in place, so the list passed to the constructor changes with it.
     */
    public void setResponces(ArrayList<AnswerItem> answerItemArrayList) {
        if (answersList == null) {
            answersList = answerItemArrayList;
        } else if (!answersList.equals(answerItemArrayList)) {
            answersList.clear();
            answersList.addAll(answerItemArrayList);
        }
        notifyDataSetChanged();

    }

    public class QuestionsAnswersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvQuestionShortTitle;
        private final TextView tvResponseTitle;
        AnswerItem answerItem;

        public QuestionsAnswersViewHolder(@NonNull View itemView) {
            super(itemView);
            tvQuestionShortTitle = itemView.findViewById(R.id.tvQuestionShortTitle);
            // A TextView only scrolls a marquee while selected, so both titles are selected up
            // front in case the layout sets marquee ellipsizing.
            tvQuestionShortTitle.setSelected(true);
            tvResponseTitle = itemView.findViewById(R.id.tvResponseTitle);
            tvResponseTitle.setSelected(true);
            itemView.setOnClickListener(this);
        }

        public void bindItems(AnswerItem answerItem) {
            tvQuestionShortTitle.setText(answerItem.getQ_short_title());
            boolean isAnyOptionSelected = false;
            StringBuilder responseSummary = new StringBuilder();
            // Each option becomes one part, and every part after the first gets a leading ", ".
            // Options titled A and B therefore give "A, B".
            for (OptionItem optionItem : answerItem.getQ_options()) {
                String appendString;
                // For date questions each part reads "short title: date"; a value that doesn't
                // parse in year-month-day form is shown as it was given.
                if (answerItem.getQ_type().equals("date")) {
                    String dateString = "";
                    try {
                        Date theUtilDate = dateFormatterAPI.parse(optionItem.getValue());
                        dateString = dateFormatter.format(theUtilDate);
                    } catch (ParseException e) {
                        dateString = optionItem.getValue();
                        e.printStackTrace();
                    }
                    if (responseSummary.length() == 0) {
                        appendString = String.format("%s: %s", optionItem.getShort_title(), dateString);
                    } else {
                        appendString = String.format(", %s: %s", optionItem.getShort_title(), dateString);
                    }

                } else {
                    if (responseSummary.length() == 0) {
                        appendString = optionItem.getTitle();
                    } else {
                        appendString = String.format(", %s", optionItem.getTitle());
                    }
                }
                responseSummary.append(appendString);
                isAnyOptionSelected = true;
            }
            // An answer with no options reads "None" rather than an empty line.
            if (!isAnyOptionSelected) {
                responseSummary.append("None");
            }
            tvResponseTitle.setText(responseSummary);
            // Kept so that onClick reports the answer this row shows now, since holders are reused
            // for other positions.
            this.answerItem = answerItem;
        }

        @Override
        public void onClick(View v) {
            questionResponseClickListener.onClickQuestionAnswer(v, answerItem);
        }

    }
}
