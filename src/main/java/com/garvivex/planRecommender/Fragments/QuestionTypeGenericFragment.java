/*
 * Shows a question's options in a two-column grid, with an optional search box and a horizontal
 * strip of the chosen options, and keeps selectedOptionsList in step with each option's selected
 * flag. newInstance sets the question, saved answers and listener directly and also stores the
 * first two as JSON arguments, which onCreate reads back for a recreated instance. loadQuestion
 * builds or refreshes the grid adapter, marks options matching saved answers by id as selected and
 * collects them. A click in the grid or on a strip item goes to handleOptionSelection, which
 * toggles the option and, for single-choice questions, clears the others. It then calls
 * processSelectedOption, which refreshes the strip and notifies the listener.
 */
package com.garvivex.planRecommender.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.PlanRecommender.OptionItem;
import com.garvivex.models.PlanRecommender.QuestionItem;
import com.garvivex.planRecommender.Adapters.QuestionTypeGenericAdapter;
import com.garvivex.planRecommender.Adapters.SelectedOptionsHorizontalAdapter;
import com.garvivex.planRecommender.OptionsChangedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/*
    Generic list selection page, one or several options can be selected depending on the question
 */
public class QuestionTypeGenericFragment extends Fragment {
    //just keeps the pointer for theQuestion Item
    private QuestionItem theQuestionItem;
    //keeps the options user selected, and sent to the horizontal selected recyclerview
    private ArrayList<OptionItem> selectedOptionsList = new ArrayList<>();

    //Views
    private TextView tvTheQuestionTitle, tvTheQuestionDescription;
    /**
     * Holds the search box and the selected-options strip; shown only when the question asks for
     * search.
     */
    private LinearLayout ll_searchAndHorizontal;
    private SearchView svSearchCountry;

    //this is the vertical main list recyclerview
    private RecyclerView rv_optionsVerticalTypeOne;
    //this is the main adapter, all options listed
    private QuestionTypeGenericAdapter adapter_optionsVerticalTypeOne;

    //this is the horizontal list with selected items
    private RecyclerView rv_horizontalOptions;
    //this is the adapter which shows the selected options in row
    private SelectedOptionsHorizontalAdapter adapter_optionsHorizontal;

    //notified whenever the answers of the question change
    private OptionsChangedListener optionsChangedListener;

    //when navigating this keeps saved answers
    private ArrayList<OptionItem> preSavedOptionItems = new ArrayList<>();

    /**
     * Used by the system when it recreates the fragment; state then comes from the arguments in
     * onCreate.
     */
    public QuestionTypeGenericFragment(){
    }

    /**
     * The question and saved answers are also kept in the arguments as JSON, so a fragment the
     * system recreates through the empty constructor gets them back in onCreate.
     */
    public static QuestionTypeGenericFragment newInstance(QuestionItem _theQuestionItem,
                                                          ArrayList<OptionItem> _preSavedOptionItems,
                                                          OptionsChangedListener _optionsChangedListener
                                                        ) {
        // The listener is set on the instance because it cannot be written into the arguments
        // bundle.
        QuestionTypeGenericFragment fragment = new QuestionTypeGenericFragment();
        fragment.setTheQuestion(_theQuestionItem);
        fragment.registerOptionChangedListener(_optionsChangedListener);
        fragment.setPreSavedAnswers(_preSavedOptionItems);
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
            // Only runs when no question was set directly, as for an instance the system
            // recreated.
            theQuestionItem = new Gson().fromJson(getArguments().getString("question"), QuestionItem.class);
            preSavedOptionItems = new Gson().fromJson(getArguments().getString("preSavedOptions"),
                    new TypeToken<ArrayList<OptionItem>>() {}.getType());
            // If the activity does not implement the interface, changes on a recreated page go
            // unreported.
            if (getActivity() instanceof OptionsChangedListener)
                optionsChangedListener = (OptionsChangedListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_layout_type_generic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll_searchAndHorizontal = view.findViewById(R.id.ll_searchAndHorizontal);
        svSearchCountry = view.findViewById(R.id.svSearchCountry);
        tvTheQuestionTitle = view.findViewById(R.id.tvTheQuestionTitle);
        tvTheQuestionDescription = view.findViewById(R.id.tvTheQuestionDescription);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_horizontalOptions = (RecyclerView)view.findViewById(R.id.rv_horizontalOptions);
        rv_horizontalOptions.setLayoutManager(layoutManager);
        // When the view is recreated but the fragment instance is kept, the existing adapters are
        // attached to the new list views.
        if (adapter_optionsHorizontal != null)
            rv_horizontalOptions.setAdapter(adapter_optionsHorizontal);

        // Two columns, auto-measured so the grid sizes itself to its items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2){
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rv_optionsVerticalTypeOne = view.findViewById(R.id.rv_PrQuestionTypeOne);
        rv_optionsVerticalTypeOne.setHasFixedSize(true);
        rv_optionsVerticalTypeOne.setLayoutManager(gridLayoutManager);
        if (adapter_optionsVerticalTypeOne != null)
            rv_optionsVerticalTypeOne.setAdapter(adapter_optionsVerticalTypeOne);

        // The filter runs both on submit and on every text change, and only once the grid adapter
        // exists; both handlers return false and so do not consume the event.
        svSearchCountry.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter_optionsVerticalTypeOne != null)
                    adapter_optionsVerticalTypeOne.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter_optionsVerticalTypeOne != null)
                    adapter_optionsVerticalTypeOne.filter(newText);
                return false;
            }
        });

        // Must come after all views are bound, since loadQuestion and processSelectedOption use
        // them.
        loadQuestion();
    }

    private boolean isAttached() {
        return isAdded() && !isDetached() && getContext() != null
                && getActivity() != null && !getActivity().isFinishing();
    }

    private void loadQuestion() {
        if (theQuestionItem != null) {
            if (!theQuestionItem.getTitle().isEmpty()) {
                tvTheQuestionTitle.setText(theQuestionItem.getTitle());
                tvTheQuestionTitle.setVisibility(View.VISIBLE);
            }

            if (!theQuestionItem.getDesc().isEmpty()) {
                tvTheQuestionDescription.setText(theQuestionItem.getDesc());
                tvTheQuestionDescription.setVisibility(View.VISIBLE);
            }

            // The search box and strip are hidden for questions without search, even when options
            // are selected.
            ll_searchAndHorizontal.setVisibility(theQuestionItem.isSearch() ? View.VISIBLE : View.GONE);

            // With no options the method returns here, so no adapter is built and the listener is
            // not notified.
            if (theQuestionItem.getOptions().size() <= 0) return;

            if (isAttached()) {
                // fill the options
                if (adapter_optionsVerticalTypeOne == null) {
                    // Clicks on grid items are routed to handleOptionSelection.
                    QuestionTypeGenericAdapter.AnswerClickListener answerClickListener = (v, item) -> handleOptionSelection(item);
                    adapter_optionsVerticalTypeOne = new QuestionTypeGenericAdapter(getActivity(), theQuestionItem.getOptions(), answerClickListener);
                    rv_optionsVerticalTypeOne.setAdapter(adapter_optionsVerticalTypeOne);
                }else
                    adapter_optionsVerticalTypeOne.setQuestionOptions(theQuestionItem.getOptions());

                //load previously saved answers into the current options
                if (preSavedOptionItems != null && preSavedOptionItems.size() > 0) {
                    //select every current option that was previously selected
                    for (OptionItem theOption : preSavedOptionItems) {
                        // Matching is by id, so the saved copies from the arguments map onto the
                        // current option objects; the contains check keeps an option from being
                        // added twice when loadQuestion runs again with the same list.
                        for (OptionItem theOptionInCurrent : theQuestionItem.getOptions()) {
                            if (theOptionInCurrent.getId() == theOption.getId()) {
                                theOptionInCurrent.setSelected(true);
                                if (!selectedOptionsList.contains(theOptionInCurrent))
                                    selectedOptionsList.add(theOptionInCurrent);
                            }
                        }
                    }
                    // Pushes the restored selected flags to the grid.
                    adapter_optionsVerticalTypeOne.setQuestionOptions(theQuestionItem.getOptions());
                }

                // Runs even without saved answers, so the strip visibility is set and the listener
                // receives the initial state.
                processSelectedOption();
            }
        } else {
            tvTheQuestionTitle.setVisibility(View.GONE);
            ll_searchAndHorizontal.setVisibility(View.GONE);
            rv_optionsVerticalTypeOne.setVisibility(View.GONE);
        }
    }

    private void processSelectedOption(){
        // The strip is visible only while at least one option is selected.
        if (selectedOptionsList != null) {
            rv_horizontalOptions.setVisibility(selectedOptionsList.size() > 0 ? View.VISIBLE : View.GONE);
            // The strip adapter is built once on the shared selectedOptionsList; later calls hand
            // it the list again.
            if (adapter_optionsHorizontal == null && isAttached()) {
                SelectedOptionsHorizontalAdapter.RemoveOptionClickListener removeOptionClickListener = (v, item) -> removeTheOption(item);
                adapter_optionsHorizontal = new SelectedOptionsHorizontalAdapter(getActivity(), selectedOptionsList, removeOptionClickListener);
                rv_horizontalOptions.setAdapter(adapter_optionsHorizontal);
            } else {
                adapter_optionsHorizontal.setSelectedOptions(selectedOptionsList);
            }

            //notify when something changed
            if(optionsChangedListener!=null)
                optionsChangedListener.changed(theQuestionItem);
        }
    }

    private void removeTheOption(OptionItem _row) {
        // Removing from the strip is the same toggle as a grid click, so a selected option becomes
        // unselected and leaves the list.
        handleOptionSelection(_row);
    }

    //toggles the clicked option
    private void handleOptionSelection(OptionItem option) {
        // Ignores clicks when there is no question or it has no options.
        if (theQuestionItem != null && theQuestionItem.getOptions().size() > 0) {
            for (OptionItem theOption : theQuestionItem.getOptions()) {
                // the clicked option is toggled and added to or removed from the selected items
                // if the question is single choice, all other options are unselected

                if (theOption == option) {
                    // Options are compared by reference, so the clicked item must be the same
                    // object held in the question's option list.
                    theOption.setSelected(!theOption.isSelected());
                    if (theOption.isSelected()) {
                        //add to selected answers
                        if (!selectedOptionsList.contains(option)) {
                            selectedOptionsList.add(theOption);
                        }else {
                            // An option already in the list is kept in its position, so its place
                            // in the strip does not change.
                            selectedOptionsList.set(selectedOptionsList.indexOf(option), theOption);
                        }
                    }else{
                        //remove from the selected answers, check and remove
                        selectedOptionsList.remove(option);
                    }
                } else {
                    // For a single-choice question, each other option is unselected and removed;
                    // for example, with A selected, clicking B leaves only B, while a
                    // multiple-choice question keeps both A and B.
                    if (!theQuestionItem.isMultiple()) {
                        theOption.setSelected(false);
                        selectedOptionsList.remove(theOption);
                    }
                }
            }
            // Redraws the grid with the new flags before the strip and listener are updated.
            adapter_optionsVerticalTypeOne.setQuestionOptions(theQuestionItem.getOptions());
            processSelectedOption();
        }
    }

    //sets the listener notified whenever the answers change
    public void registerOptionChangedListener(OptionsChangedListener _optionsChangedListener){
        // The listener is only held by this instance; after recreation onCreate falls back to the
        // activity.
        optionsChangedListener = _optionsChangedListener;
    }
}
