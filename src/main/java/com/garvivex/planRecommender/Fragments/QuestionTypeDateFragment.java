/*
 * Shows a date question as a one-column list of options, each opening a date picker, and keeps the
 * depart and return dates in two calendars that are shared between loading and picking.
 * newInstance sets the question, saved answers and listener directly and also stores the first two
 * as JSON arguments, which onCreate reads back when a recreated instance has no question.
 * onViewCreated binds the views and runs loadQuestion, which builds or refreshes the adapter,
 * merges saved answers by id, restores the calendars and notifies the listener. Option clicks
 * reach handleOptionSelection, which requires a depart date before a return date, then writes each
 * pick into the option as yyyy-MM-dd and notifies the listener again.
 */
package com.garvivex.planRecommender.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.PlanRecommender.OptionItem;
import com.garvivex.models.PlanRecommender.QuestionItem;
import com.garvivex.planRecommender.Adapters.QuestionTypeDateAdapter;
import com.garvivex.planRecommender.OptionsChangedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
Generic Date Selection Fragment
 */
public class QuestionTypeDateFragment extends Fragment {
    //keeps the pointer to the question item
    private QuestionItem theQuestionItem;
    //keeps the selected depart date
    private Calendar departDateSelected = null;
    //keeps the selected return date
    private Calendar returnDateSelected = null;

    //Views
    private TextView tvTheQuestionTitle, tvTheQuestionDescription;
    /**
     * One-column list of the question's date options, filled by loadQuestion.
     */
    private RecyclerView rv_optionsVerticalTypeThree;
    private QuestionTypeDateAdapter adapter_optionVerticalTypeThree;

    //notified whenever the answers of the question change
    private OptionsChangedListener optionsChangedListener;

    //when navigating this keeps saved answers
    private ArrayList<OptionItem> preSavedOptionItems = new ArrayList<>();
    /**
     * Used both to parse saved option values in loadQuestion and to format picked dates, so stored
     * values and restored values share the same yyyy-MM-dd form.
     */
    private SimpleDateFormat dateFormatterAPI;

    /**
     * Wraps a parsed Date in a Calendar in the default time zone, so it can be compared with the
     * calendars built by the picker.
     */
    public static Calendar dateToCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * The formatter is created here rather than in newInstance so that an instance the system
     * recreates through this constructor also has it.
     */
    public QuestionTypeDateFragment(){
        dateFormatterAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /**
     * The question and saved answers are also kept in the arguments as JSON, so a copy the system
     * recreates through the empty constructor gets them back in onCreate.
     */
    public static Fragment newInstance(
            QuestionItem _theQuestionItem,
            ArrayList<OptionItem> _preSavedOptionItems,
            OptionsChangedListener optionsChangedListener
    ) {
        // The listener is set on the instance because it cannot be written into the arguments
        // bundle; only the question and saved answers survive recreation.
        QuestionTypeDateFragment fragment = new QuestionTypeDateFragment();
        fragment.setTheQuestion(_theQuestionItem);
        fragment.setPreSavedAnswers(_preSavedOptionItems);
        fragment.registerOptionChangedListener(optionsChangedListener);
        Bundle args = new Bundle();
        args.putString("question", new Gson().toJson(_theQuestionItem));
        args.putString("preSavedOptions", new Gson().toJson(_preSavedOptionItems));
        fragment.setArguments(args);
        return fragment;
    }

    private void setTheQuestion(QuestionItem _theQuestionItem) {
        theQuestionItem = _theQuestionItem;
    }

    private void setPreSavedAnswers(ArrayList<OptionItem> _preSavedOptionItems) {
        preSavedOptionItems = _preSavedOptionItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system recreates takes its question and saved answers from the arguments,
        // and reports its changes to the activity.
        if (theQuestionItem == null && getArguments() != null) {
            // Only runs when no question was set directly, which is the case for an instance the
            // system recreated from its arguments.
            theQuestionItem = new Gson().fromJson(getArguments().getString("question"), QuestionItem.class);
            preSavedOptionItems = new Gson().fromJson(getArguments().getString("preSavedOptions"),
                    new TypeToken<ArrayList<OptionItem>>() {}.getType());
            // If the activity does not implement the interface, the listener stays null and
            // changes on a recreated page are not reported.
            if (getActivity() instanceof OptionsChangedListener)
                optionsChangedListener = (OptionsChangedListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_layout_type_date, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTheQuestionTitle = view.findViewById(R.id.tvTheQuestionTitle);
        tvTheQuestionDescription = view.findViewById(R.id.tvTheQuestionDescription);

        // Single column, with auto-measure so the list sizes itself to its items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 1) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rv_optionsVerticalTypeThree = view.findViewById(R.id.rvDateOptions);
        rv_optionsVerticalTypeThree.setLayoutManager(gridLayoutManager);

        // Must come after the views are bound, since loadQuestion writes into them.
        loadQuestion();
    }

    /**
     * Checked before adapters are built with getActivity(), so nothing is created for a fragment
     * that has left or is leaving its activity.
     */
    private boolean isAttached() {
        return isAdded() && !isDetached() && getContext() != null
                && getActivity() != null && !getActivity().isFinishing();
    }

    private void loadQuestion() {
        if (theQuestionItem != null) {
            if (theQuestionItem.getTitle() != null)
                tvTheQuestionTitle.setText(theQuestionItem.getTitle());

            if (!theQuestionItem.getDesc().isEmpty()) {
                tvTheQuestionDescription.setText(theQuestionItem.getDesc());
                tvTheQuestionDescription.setVisibility(View.VISIBLE);
            }

            // With no options the method returns here, so no adapter is built, the listener is not
            // called and the list visibility below is not updated.
            if (theQuestionItem.getOptions().size() <= 0) return;

            // When not attached, the question text is shown but no adapter is built and the
            // listener is not notified.
            if (isAttached()) {
                // fill the options
                if (adapter_optionVerticalTypeThree == null) {
                    // The adapter is built once; later loads swap in the option list and attach
                    // it to the current list view.
                    QuestionTypeDateAdapter.OptionSelectClickListener optionSelectClickListener = (v, item) -> handleOptionSelection(item);
                    // Each click in the adapter is routed to handleOptionSelection with the
                    // clicked option.
                    adapter_optionVerticalTypeThree = new QuestionTypeDateAdapter(getActivity(), theQuestionItem.getOptions(), optionSelectClickListener);
                    rv_optionsVerticalTypeThree.setAdapter(adapter_optionVerticalTypeThree);
                    adapter_optionVerticalTypeThree.notifyDataSetChanged();
                } else {
                    // The option list is swapped in and the adapter attached again, because the
                    // list view may be a new instance after the view was recreated.
                    adapter_optionVerticalTypeThree.setQuestionOptions(theQuestionItem.getOptions());
                    rv_optionsVerticalTypeThree.setAdapter(adapter_optionVerticalTypeThree);
                }

                //load previously saved answers into the current options
                if (preSavedOptionItems != null && preSavedOptionItems.size() > 0) {
                    //replace every option that has a saved answer with the saved one, restoring the selected dates
                    for (OptionItem theOption : theQuestionItem.getOptions()) {
                        // Every saved option whose id matches a current option replaces it;
                        // start_date and end_date options also have their value parsed back into
                        // the depart or return calendar.
                        for (OptionItem theOptionInCurrent : preSavedOptionItems) {
                            if (theOptionInCurrent.getId() == theOption.getId()) {

                                if(theOptionInCurrent.getType().equals("start_date")){
                                    try {
                                        // If the saved value cannot be parsed, for example when it
                                        // is empty, the calendar is cleared and the option is
                                        // reset to unselected with an empty value, and it still
                                        // replaces the current option.
                                        departDateSelected = dateToCalendar(dateFormatterAPI.parse(theOptionInCurrent.getValue()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        departDateSelected = null;
                                        theOptionInCurrent.setValue("");
                                        theOptionInCurrent.setSelected(false);
                                    }
                                }else if(theOptionInCurrent.getType().equals("end_date")){
                                    try {
                                        returnDateSelected = dateToCalendar(dateFormatterAPI.parse(theOptionInCurrent.getValue()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        returnDateSelected = null;
                                        theOptionInCurrent.setValue("");
                                        theOptionInCurrent.setSelected(false);
                                    }
                                }

                                //replace the option with the previously saved one
                                theQuestionItem.getOptions().set(theQuestionItem.getOptions().indexOf(theOption), theOptionInCurrent);
                            }
                        }
                    }

                    //notify when there is new data for current user
                    adapter_optionVerticalTypeThree.notifyDataSetChanged();
                }

                //notify when something changed
                if(optionsChangedListener!=null)
                    optionsChangedListener.changed(theQuestionItem);
            }
        } else {
            tvTheQuestionTitle.setVisibility(View.GONE);
        }

        // The list is shown only when there is a question, hidden otherwise.
        rv_optionsVerticalTypeThree.setVisibility(theQuestionItem != null ? View.VISIBLE : View.GONE);
    }

    private void handleOptionSelection(OptionItem selectedOption) {
        // The position is taken now, before the dialog opens, and used in the callback to write
        // the picked option back into the list.
        int index = theQuestionItem.getOptions().indexOf(selectedOption);

        //the return date needs a depart date first, highlight the depart date option
        if(selectedOption.getType().equals("end_date") && departDateSelected==null){
            // Only the first start_date option is flagged, the adapter redraws it, and no picker
            // is opened.
            for (OptionItem option : theQuestionItem.getOptions()) {
                if (option.getType().equals("start_date")) {
                    option.setAttention(true);
                    break;
                }
            }
            adapter_optionVerticalTypeThree.notifyDataSetChanged();
            return;
        }

        // nowdate is fixed when the dialog opens; later picks are compared with this moment.
        Calendar now = Calendar.getInstance();
        final Date nowdate = now.getTime();
        now.add(Calendar.DATE, 0);
        DatePickerDialog datePicker = new DatePickerDialog(getContext(),
                R.style.TimePickerThemeRed
                , (datePicker1, year, month, dayOfMonth) -> {
            Calendar selectedCalendarDate = Calendar.getInstance();
            // Hour and minute are set to zero; seconds and milliseconds are left at their current
            // values.
            selectedCalendarDate.set(year, month, dayOfMonth,0,0);

            //dates in the past are moved to now
            Date selectedDate1 = selectedCalendarDate.getTime();
            // A pick of today gives midnight, which is earlier than nowdate, so it becomes
            // nowdate; for example, with the dialog opened at 10:30, today at 00:00 is replaced by
            // today at 10:30, and the formatted day stays the same.
            if(selectedDate1.getTime() < nowdate.getTime()){
                selectedCalendarDate.setTime(nowdate);
            }
            // Stored as the formatted string, which loadQuestion parses back when the page is
            // reloaded.
            selectedOption.setValue(dateFormatterAPI.format(selectedCalendarDate.getTime()));
            selectedOption.setSelected(true);

            switch (selectedOption.getType()) {
                case "start_date":
                    // Clears the highlight that an earlier end_date click without a depart date
                    // set.
                    selectedOption.setAttention(false);
                    departDateSelected = selectedCalendarDate;
                    //a depart date after the return date clears the return date
                    if (returnDateSelected != null && selectedCalendarDate.after(returnDateSelected)) {
                        // A depart later than the return clears the return calendar and every
                        // end_date option; for example, a return on day 10 followed by a depart on
                        // day 12 leaves the return empty.
                        returnDateSelected = null;
                        for (OptionItem option : theQuestionItem.getOptions()) {
                            if (option.getType().equals("end_date")) {
                                option.setValue("");
                                option.setSelected(false);
                            }
                        }
                    }
                    break;
                case "end_date":
                    // The return is not compared with the depart here; the picker's minimum date
                    // below keeps it at or after the depart.
                    returnDateSelected = selectedCalendarDate;
                    break;
                default:
                    break;
            }

            theQuestionItem.getOptions().set(index, selectedOption);
            adapter_optionVerticalTypeThree.notifyDataSetChanged();
            //notify when something changed
            if(optionsChangedListener!=null)
                optionsChangedListener.changed(theQuestionItem);
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

        // The earliest pickable date is now; for end_date it is raised to the depart date when one
        // is set.
        datePicker.getDatePicker().setMinDate(now.getTimeInMillis());
        switch (selectedOption.getType()) {
            case "end_date":
                if (departDateSelected != null) {
                    datePicker.getDatePicker().setMinDate(departDateSelected.getTimeInMillis());
                }
                break;
        }

        // A custom dialog title showing the option's title, with pixel padding and 20sp text.
        TextView tvTitle = new TextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        tvTitle.setLayoutParams(params);
        tvTitle.setPadding(10, 20, 10, 20);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        tvTitle.setText(selectedOption.getTitle());
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.white));
        tvTitle.setBackgroundColor(getContext().getResources().getColor(R.color.scheme3));
        datePicker.setCustomTitle(tvTitle);
        datePicker.show();
    }

    //sets the listener notified whenever the answers change
    public void registerOptionChangedListener(OptionsChangedListener _optionsChangedListener){
        // The listener is only held by this instance; after recreation onCreate falls back to the
        // activity.
        optionsChangedListener = _optionsChangedListener;
    }
}
