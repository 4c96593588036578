/*
 * Shows one recommender question whose options form a searchable, alphabetically indexed list,
 * with a horizontal strip of the chosen options above it. The question and earlier answers come
 * straight from newInstance, or from JSON in the arguments when the fragment is recreated.
 * onViewCreated sets up the views, then loadQuestion binds the options and marks the earlier
 * answers as selected. Taps in the list and in the strip both go through handleOptionSelection,
 * which flips an option's selected flag, keeps selectedOptionsList in step and enforces single
 * choice. processSelectedOption then refreshes the strip and reports the whole question to
 * OptionsChangedListener.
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
import com.garvivex.core.xUtils.alphabeticalFastScrollRecyclerview.AlphabeticalIndexFastScrollRecyclerView;
import com.garvivex.models.PlanRecommender.OptionItem;
import com.garvivex.models.PlanRecommender.QuestionItem;
import com.garvivex.planRecommender.Adapters.QuestionTypeCountryAdapter;
import com.garvivex.planRecommender.Adapters.SelectedOptionsHorizontalAdapter;
import com.garvivex.planRecommender.OptionsChangedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class QuestionTypeCountryFragment extends Fragment {

    private RecyclerView rv_horizontalOptions;
    private AlphabeticalIndexFastScrollRecyclerView rv_optionsVerticalTypeTwo;
    /**
     * Answers from an earlier visit, matched to the question's options by id when the view loads.
     */
    private ArrayList<OptionItem> preSavedOptionItems = new ArrayList<>();
    /**
     * Chosen options in the order they were picked; this same list object is handed to the strip's
     * adapter.
     */
    private ArrayList<OptionItem> selectedOptionsList = new ArrayList<>();
    private OptionsChangedListener optionsChangedListener;
    private TextView tvTheQuestionTitle;
    private TextView tvTheQuestionDescription;
    private LinearLayout ll_searchAndHorizontal;
    private SearchView svSearchCountry;
    private QuestionTypeCountryAdapter adapter_optionVerticalTypeTwo;
    private SelectedOptionsHorizontalAdapter adapter_optionsHorizontal;
    /**
     * The selected flags on its options are the answer that the listener receives.
     */
    private QuestionItem theQuestionItem;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system recreates takes its question and saved answers from the arguments,
        // and reports its changes to the activity.
        if (theQuestionItem == null && getArguments() != null) {
            // When newInstance set the fields, this block is skipped. In that case the listener is
            // the one passed to newInstance instead of the activity.
            theQuestionItem = new Gson().fromJson(getArguments().getString("question"), QuestionItem.class);
            preSavedOptionItems = new Gson().fromJson(getArguments().getString("preSavedOptions"),
                    new TypeToken<ArrayList<OptionItem>>() {}.getType());
            if (getActivity() instanceof OptionsChangedListener)
                optionsChangedListener = (OptionsChangedListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_layout_type_country, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Find the views
        ll_searchAndHorizontal = view.findViewById(R.id.ll_searchAndHorizontal);
        svSearchCountry = view.findViewById(R.id.svSearchCountry);
        tvTheQuestionTitle = view.findViewById(R.id.tvTheQuestionTitle);
        tvTheQuestionDescription = view.findViewById(R.id.tvTheQuestionDescription);

        // Horizontal layout for the strip of chosen options.
        LinearLayoutManager layoutManagerVertical = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_horizontalOptions = view.findViewById(R.id.rv_horizontalOptions);
        rv_horizontalOptions.setLayoutManager(layoutManagerVertical);
        rv_horizontalOptions.setHasFixedSize(true);

        // A one-column grid that always reports auto-measure, so the list can size itself to its
        // content.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 1) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rv_optionsVerticalTypeTwo = view.findViewById(R.id.rv_PrQuestionTypeTwo);
        rv_optionsVerticalTypeTwo.setLayoutManager(gridLayoutManager);
        // Styles the letter index bar down the side and the large letter preview shown while
        // dragging along it.
        rv_optionsVerticalTypeTwo.setIndexTextSize(12);
        rv_optionsVerticalTypeTwo.setIndexBarColor("#FFFFFF");
        rv_optionsVerticalTypeTwo.setIndexBarCornerRadius(0);
        rv_optionsVerticalTypeTwo.setIndexBarTransparentValue(0.4f);
        rv_optionsVerticalTypeTwo.setIndexbarMargin(0);
        rv_optionsVerticalTypeTwo.setIndexBarVisibility(true);
        rv_optionsVerticalTypeTwo.setIndexbarHighLightTextColor("#FF2E27");
        rv_optionsVerticalTypeTwo.setIndexBarHighLightTextVisibility(true);
        rv_optionsVerticalTypeTwo.setIndexBarTextColor("#000000");
        rv_optionsVerticalTypeTwo.setIndexBarStrokeVisibility(false);
        rv_optionsVerticalTypeTwo.setPreviewPadding(0);
        rv_optionsVerticalTypeTwo.setPreviewTextSize(60);
        rv_optionsVerticalTypeTwo.setPreviewColor("#FF2E27");
        rv_optionsVerticalTypeTwo.setPreviewTextColor("#FFFFFF");
        rv_optionsVerticalTypeTwo.setPreviewTransparentValue(0.6f);

        // Submitting and typing both filter the list by the current text. Returning false leaves
        // the SearchView's own handling in place. The null checks cover typing before loadQuestion
        // has created an adapter, which it does only for a question that has options.
        svSearchCountry.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // handle search query submission

                if (adapter_optionVerticalTypeTwo != null){
                    adapter_optionVerticalTypeTwo.filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // handle search query change

                if (adapter_optionVerticalTypeTwo != null){
                    adapter_optionVerticalTypeTwo.filter(newText);
                }

                return false;
            }
        });

        // While the search box has focus, the index bar, title and description are hidden to make
        // room for results; losing focus shows all three again.
        svSearchCountry.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            // handle search query focus change

            if (hasFocus) {
                rv_optionsVerticalTypeTwo.setIndexBarVisibility(false);
                tvTheQuestionTitle.setVisibility(View.GONE);
                tvTheQuestionDescription.setVisibility(View.GONE);
            } else {
                rv_optionsVerticalTypeTwo.setIndexBarVisibility(true);
                tvTheQuestionTitle.setVisibility(View.VISIBLE);
                tvTheQuestionDescription.setVisibility(View.VISIBLE);
            }
        });


        // Runs last because it writes into the views found above.
        loadQuestion();

    }


    private void loadQuestion() {

        if (theQuestionItem != null) {

            if (theQuestionItem.getTitle() != null) {
                tvTheQuestionTitle.setText(theQuestionItem.getTitle());
            }

            // getDesc must be non-null here. An empty description leaves the view at whatever
            // visibility the layout gives it.
            if (!theQuestionItem.getDesc().isEmpty()) {
                tvTheQuestionDescription.setText(theQuestionItem.getDesc());
                tvTheQuestionDescription.setVisibility(View.VISIBLE);
            }

            // The search box and the strip share this container, so a question without search
            // shows neither.
            ll_searchAndHorizontal.setVisibility((theQuestionItem.isSearch()) ? View.VISIBLE : View.GONE);

            if (theQuestionItem.getOptions().size() > 0) {

                // Building adapters needs the activity, so nothing is bound while the fragment
                // isn't attached, though the list is still made visible.
                if (isAttached()) {
                    // The adapter is made once and kept. When the view is built again, the same
                    // adapter gets the current options and is set on the new RecyclerView.
                    if (adapter_optionVerticalTypeTwo == null) {
                        adapter_optionVerticalTypeTwo = new QuestionTypeCountryAdapter(getActivity(), theQuestionItem.getOptions(), (view, optionItem) -> {
                            handleOptionSelection(optionItem);
                        });
                        rv_optionsVerticalTypeTwo.setAdapter(adapter_optionVerticalTypeTwo);
                    } else {
                        adapter_optionVerticalTypeTwo.setQuestionOptions(theQuestionItem.getOptions());
                        rv_optionsVerticalTypeTwo.setAdapter(adapter_optionVerticalTypeTwo);
                    }

                    // Each saved answer selects every option with the same id, and contains keeps
                    // selectedOptionsList free of repeats when the view is rebuilt. For example,
                    // saved ids 7 then 3 against options with ids 1 to 9 select options 3 and 7
                    // and list them as 7, 3.
                    if (preSavedOptionItems != null && preSavedOptionItems.size() > 0) {
                        for (OptionItem preSavedOptionItem : preSavedOptionItems) {
                            for (OptionItem optionItem : theQuestionItem.getOptions()) {
                                if (optionItem.getId() == preSavedOptionItem.getId()) {
                                    optionItem.setSelected(true);

                                    if (!selectedOptionsList.contains(optionItem)) {
                                        selectedOptionsList.add(optionItem);
                                    }
                                }
                            }
                        }

                        adapter_optionVerticalTypeTwo.setQuestionOptions(theQuestionItem.getOptions());
                    }
                    // Runs even with no saved answers, so the listener hears about the question
                    // every time the view loads.
                    processSelectedOption();
                }

                rv_optionsVerticalTypeTwo.setVisibility(View.VISIBLE);
            }

        } else {
            // With no question, the title, search row and list are all hidden.
            tvTheQuestionTitle.setVisibility(View.GONE);
            ll_searchAndHorizontal.setVisibility(View.GONE);
            rv_optionsVerticalTypeTwo.setVisibility(View.GONE);
        }
    }

    /**
     * The fields are set directly for this instance and also written as JSON into the arguments,
     * so a recreated instance can rebuild the question and saved answers. The listener can't go
     * into a Bundle, so a recreated instance only gets one if its activity implements
     * OptionsChangedListener.
     */
    public static QuestionTypeCountryFragment newInstance(QuestionItem theQuestionItem, ArrayList<OptionItem> preSavedOptionItems, OptionsChangedListener optionsChangedListener) {

        QuestionTypeCountryFragment questionTypeCountryFragment = new QuestionTypeCountryFragment();
        questionTypeCountryFragment.setTheQuestion(theQuestionItem);
        questionTypeCountryFragment.registerOptionChangedListener(optionsChangedListener);
        questionTypeCountryFragment.setPreSavedAnswers(preSavedOptionItems);
        Bundle args = new Bundle();
        args.putString("question", new Gson().toJson(theQuestionItem));
        args.putString("preSavedOptions", new Gson().toJson(preSavedOptionItems));
        questionTypeCountryFragment.setArguments(args);
        return questionTypeCountryFragment;
    }

    private void processSelectedOption() {

        if (selectedOptionsList != null) {

            // The strip is shown only while at least one option is chosen.
            rv_horizontalOptions.setVisibility((selectedOptionsList.size() > 0) ? View.VISIBLE : View.GONE);

            if (isAttached()) {
                // The strip adapter is created once around selectedOptionsList. Later passes hand
                // it the list again and reattach it when the RecyclerView holds a different
                // adapter, since a rebuilt view's RecyclerView starts with none.
                if (adapter_optionsHorizontal == null) {
                    adapter_optionsHorizontal = new SelectedOptionsHorizontalAdapter(getActivity(), selectedOptionsList, (view, optionItem) -> {
                        removeTheOption(optionItem);
                    });
                    rv_horizontalOptions.setAdapter(adapter_optionsHorizontal);
                } else {
                    adapter_optionsHorizontal.setSelectedOptions(selectedOptionsList);
                    if (rv_horizontalOptions.getAdapter() != adapter_optionsHorizontal)
                        rv_horizontalOptions.setAdapter(adapter_optionsHorizontal);
                }
            }

            if (optionsChangedListener != null) {
                // The whole question is passed, and its options' selected flags carry the answer.
                optionsChangedListener.changed(theQuestionItem);
            }
        }

    }

    private void registerOptionChangedListener(OptionsChangedListener optionChangedListener) {
        this.optionsChangedListener = optionChangedListener;

    }

    private void setPreSavedAnswers(ArrayList<OptionItem> preSavedOptionItems) {
        this.preSavedOptionItems = preSavedOptionItems;
    }

    private void setTheQuestion(QuestionItem theQuestionItem) {
        this.theQuestionItem = theQuestionItem;
    }

    /**
     * Toggles the tapped option and keeps selectedOptionsList matching the flags. For a
     * single-choice question with A chosen, tapping B selects B, clears A and leaves the list as
     * B. Tapping B again clears it and empties the list. With multiple choice, other options are
     * left alone.
     */
    private void handleOptionSelection(OptionItem optionItem) {
        if (theQuestionItem != null) {
            if (theQuestionItem.getOptions().size() > 0) {
                for (OptionItem item : theQuestionItem.getOptions()) {
                    // Matching is by identity, so the tapped object must be one of the question's
                    // own option instances to change anything.
                    if (item == optionItem) {
                        item.setSelected(!item.isSelected());
                        if (item.isSelected()) {
                            // contains and indexOf use equals. An equal entry already listed is
                            // replaced by this instance; otherwise the option is appended.
                            if (selectedOptionsList.contains(optionItem)) {
                                selectedOptionsList.set(selectedOptionsList.indexOf(optionItem), item);
                            } else {
                                selectedOptionsList.add(item);
                            }
                        } else {
                            selectedOptionsList.remove(optionItem);
                        }
                    } else {
                        // Single choice: every other option is cleared and dropped from the
                        // selected list.
                        if (!theQuestionItem.isMultiple()) {
                            item.setSelected(false);
                            selectedOptionsList.remove(item);
                        }
                    }
                }
                // The list adapter created in loadQuestion gets the updated options so its rows
                // redraw their selected state.
                adapter_optionVerticalTypeTwo.setQuestionOptions(theQuestionItem.getOptions());
                processSelectedOption();
            }
        }

    }

    private boolean isAttached() {
        // All of these must hold before getActivity is used to build adapters; isFinishing
        // excludes an activity that is closing.
        return isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Removing a chip from the strip uses the same toggle as tapping in the list. A chosen option
     * that is one of the question's own instances is therefore unselected and leaves both views.
     */
    private void removeTheOption(OptionItem optionItem) {
        handleOptionSelection(optionItem);
    }

}
