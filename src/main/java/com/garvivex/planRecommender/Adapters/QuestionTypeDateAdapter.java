/*
 * Lists the date options of a question: each row shows the option title, a gray optional marker
 * when the option is not required, and the option's stored date rewritten for display. Tapping the
 * date text hands the bound item to an OptionSelectClickListener, and items flagged for attention
 * get a red border and a short shake. setQuestionOptions refills the list it already holds in
 * place, so the list given to the constructor is changed too.
 */
package com.garvivex.planRecommender.Adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvivex.R;
import com.garvivex.models.PlanRecommender.OptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class QuestionTypeDateAdapter extends RecyclerView.Adapter<QuestionTypeDateAdapter.QuestionsDateViewHolder> {
    private final Activity context;
    private final OptionSelectClickListener optionSelectClickListener;
    private ArrayList<OptionItem> dateOptionList;

    /**
     * Both formats use Locale.US so month abbreviations do not follow the device language; values
     * arrive as year-month-day and are shown as day, abbreviated month, year.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    private SimpleDateFormat dateFormatterAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public QuestionTypeDateAdapter(Activity context, ArrayList<OptionItem> dateOptionList, OptionSelectClickListener clickListener){
        this.context = context;
        this.dateOptionList = dateOptionList;
        this.optionSelectClickListener = clickListener;
    }


    @Override
    public int getItemCount() {
        return dateOptionList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsDateViewHolder holder, int position) {
        holder.bindItems(dateOptionList.get(position));
    }

    @NonNull
    @Override
    public QuestionsDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_recommender_type_date, parent, false);
        return new QuestionsDateViewHolder(view);
    }

    public void setQuestionOptions(ArrayList<OptionItem> optionList){
        // A null list adopts the incoming one; otherwise the held list is cleared and refilled.
        // The equals check also covers the same object being passed in, which clear would
        // otherwise empty before addAll.
        if(dateOptionList == null)
            this.dateOptionList = optionList;
        else if(!dateOptionList.equals(optionList)) {
            this.dateOptionList.clear();
            this.dateOptionList.addAll(optionList);
        }

        // Redraws every row even when the data did not change.
        notifyDataSetChanged();
    }


    public interface OptionSelectClickListener{
        void onClickAnswer(@NonNull View view, @NonNull OptionItem theOptionItem);
    }



    public class QuestionsDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvDateLabel;
        private final TextView tvDateSelect;
        OptionItem boundItem;

        public QuestionsDateViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDateLabel = itemView.findViewById(R.id.tvDateLabel);
            tvDateSelect = itemView.findViewById(R.id.tvDateSelect);
            // Only the date text is clickable, not the whole row.
            tvDateSelect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            optionSelectClickListener.onClickAnswer(v, boundItem);

        }

        public void bindItems(OptionItem optionItem) {
            tvDateLabel.setText(optionItem.getTitle());
            // Not-required options get the optional text appended after the title, with a leading
            // space, colored medium gray by a span over the whole suffix.
            if(!optionItem.isRequired()) {
                String opTxt = " " + context.getString(R.string.optional_txt);
                SpannableString str = new SpannableString(opTxt);
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.medium_gray)), 0, str.length(), 0);
                tvDateLabel.append(str);
            }

            String textDate;
            // A value that does not parse as year-month-day is shown unchanged.
            try{
                Date date = dateFormatterAPI.parse(optionItem.getValue());
                textDate = dateFormatter.format(date);
            } catch (ParseException e) {
                textDate = optionItem.getValue();
                e.printStackTrace();
            }
            tvDateSelect.setText(textDate);

            // Attention rows get the red border and a 700 ms shake each time they are bound, so
            // scrolling back to one plays the animation again.
            if(optionItem.isAttention()){
                tvDateSelect.setBackground(context.getResources().getDrawable(R.drawable.border_red_rounded));

                YoYo.with(Techniques.Shake)
                        .duration(700)
                        .playOn(tvDateSelect);
            } else
                tvDateSelect.setBackground(context.getResources().getDrawable(R.drawable.border_gray_rounded));

            boundItem = optionItem;
        }
    }
}
