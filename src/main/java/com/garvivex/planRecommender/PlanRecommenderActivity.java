/*
 * Runs a paged questionnaire. Questions are fetched from the server, hidden options are dropped,
 * and each question becomes a page whose fragment type follows its ui_type. Answers collect in
 * savedAnswerItemsList: the adapter reads it to restore selections, and saveAnswer updates it when
 * a page is shown or a fragment reports a change through OptionsChangedListener. Next moves
 * forward or, past the last page, sends the answers as JSON to the result screen. When opened with
 * one saved answer plus the full answer list, it shows only that question and reopens the result
 * screen only if the answers changed.
 */
package com.garvivex.planRecommender;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xUtils.NonSwipeableViewPager;
import com.garvivex.core.xUtils.SmartFragmentStatePagerAdapter;
import com.garvivex.models.PlanRecommender.AnswerItem;
import com.garvivex.models.PlanRecommender.OptionItem;
import com.garvivex.models.PlanRecommender.QuestionItem;
import com.garvivex.models.PlanRecommender.RecommenderGetQuestionResultModel;
import com.garvivex.planRecommender.Fragments.QuestionTypeCountryFragment;
import com.garvivex.planRecommender.Fragments.QuestionTypeDateFragment;
import com.garvivex.planRecommender.Fragments.QuestionTypeGenericFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class PlanRecommenderActivity extends BaseActivity implements OptionsChangedListener {
    /**
     * Answers in page order of first visit, one entry per question id; this same list object is
     * handed to the adapter, so later edits are visible to pages built afterwards.
     */
    private ArrayList<AnswerItem> savedAnswerItemsList = new ArrayList<>();
    /*Define ALL QUESTIONS LIST from API result*/
    private ArrayList<QuestionItem> allQuestionItems = new ArrayList<>();

    /*REFERRED PANEL VIEWS DECLARATION*/
    private NonSwipeableViewPager mViewPager;
    private LinearLayout llDots;
    /**
     * Created once in setupViewPager and reused on later loads through updateItems.
     */
    private PlanRecommenderViewPagerAdapter tabsAdapter;
    private Button btnNext;
    private AlertDialog loadingDialog;

    /**
     * Read from the "from" extra but not used anywhere else in this class.
     */
    private String comeFromPage;
    /**
     * True when both a saved answer and a non-empty answer list arrive in the extras; it switches
     * Next to Done, hides the dots, disables paging back and removes the close menu item.
     */
    private boolean hereToModify;
    private QuestionItem currentQuestion;
    /**
     * The single answer whose question is reopened for editing; its q_id selects which question
     * goes into the fragment container.
     */
    private AnswerItem answerItemFromResult;
    /**
     * Snapshot of the answers as they were on the result screen; handleMainNextButton compares the
     * current answers against it as JSON to tell whether anything changed.
     */
    private ArrayList<AnswerItem> allSavedAnswersFromResult = new ArrayList<>();
    private Gson gson = new Gson();
    private Type type_answerList = new TypeToken<ArrayList<AnswerItem>>() {
    }.getType();
    private Type type_answerItem = new TypeToken<AnswerItem>() {
    }.getType();
    /**
     * Rebuilt as a new list on each saveAnswer, so an AnswerItem stored earlier keeps its own
     * option list.
     */
    private ArrayList<OptionItem> selectedOptionsList = new ArrayList<>();
    /**
     * Option values from the extras to pre-select, matched case-insensitively against option
     * values in setupViewPager.
     */
    private ArrayList<String> preSelectedOptionValueList = new ArrayList<>();
    /**
     * Stays null unless the extras supply it together with preSelectedOptionValueList;
     * setupViewPager checks the value list first, so this is never read while null.
     */
    private ArrayList<String> questionTypeForPreSelectedAnswerList;

    /**
     * Builds one fragment per question and passes in the options already saved for that question,
     * so a rebuilt page shows its earlier selection.
     */
    public static class PlanRecommenderViewPagerAdapter extends SmartFragmentStatePagerAdapter {
        ArrayList<QuestionItem> questionItems;
        ArrayList<AnswerItem> answerItems;
        private OptionsChangedListener optionsChangedListener;

        PlanRecommenderViewPagerAdapter(FragmentManager fm, ArrayList<QuestionItem> questionItems, ArrayList<AnswerItem> answerItems, OptionsChangedListener optionsChangedListener) {
            super(fm);
            this.questionItems = questionItems;
            this.answerItems = answerItems;
            this.optionsChangedListener = optionsChangedListener;
        }

        /**
         * Copies new contents into the lists it already holds rather than swapping references. The
         * equals check also keeps it from clearing a list that is the same object as the argument,
         * which would leave it empty after addAll.
         */
        void updateItems(ArrayList<QuestionItem> questionItems, ArrayList<AnswerItem> answerItems) {
            if (this.questionItems == null)
                this.questionItems = questionItems;
            else if (!this.questionItems.equals(questionItems)) {
                this.questionItems.clear();
                this.questionItems.addAll(questionItems);
            }
            if (this.answerItems == null)
                this.answerItems = answerItems;
            else if (!this.answerItems.equals(answerItems)) {
                this.answerItems.clear();
                this.answerItems.addAll(answerItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Throws if the adapter was built with a null question list.
            return questionItems.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int i) {
            // Stays empty when no answer matches the question, so the fragment opens with nothing
            // selected.
            ArrayList<OptionItem> selectedOptions = new ArrayList<>();
            if (questionItems != null && questionItems.size() > 0) {

                if (answerItems != null && answerItems.size() > 0) {
                    for (AnswerItem item : answerItems) {
                        // Takes the first saved answer with this question's id; later duplicates
                        // are ignored.
                        if (item.getQ_id() == questionItems.get(i).getId()) {
                            selectedOptions = item.getQ_options();
                            break;
                        }
                    }
                }
                QuestionItem item = questionItems.get(i);
                if (item != null) {
                    switch (item.getUi_type()) {
                        case "generic":
                            return QuestionTypeGenericFragment.newInstance(item, selectedOptions, optionsChangedListener);
                        case "date":
                            return QuestionTypeDateFragment.newInstance(item, selectedOptions, optionsChangedListener);
                        case "country":
                            return QuestionTypeCountryFragment.newInstance(item, selectedOptions, optionsChangedListener);
                    }
                }
            }
            // A ui_type other than generic, date or country, or a null question, gets a blank page
            // rather than an exception.
            return new Fragment();

        }
    }

    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

        }

        // Redraws the dots and saves the shown question with replaceExisting false. A question
        // seen for the first time gets an answer entry and a revisited one keeps its saved entry,
        // while the Next button state is recomputed either way.
        public void onPageSelected(int position) {
            addSlidingDots(position);
            if (allQuestionItems != null && position < allQuestionItems.size()) {
                final QuestionItem item = allQuestionItems.get(position);
                if (item != null) {
                    // Pre-selected questions advance on their own after 750 ms. The flag is
                    // cleared at once, so going back to that page later does not skip it again.
                    if (item.isAutoNext()) {
                        new Handler().postDelayed(() -> handleMainNextButton(), 750L);
                        item.setAutoNext(false);
                    }
                    saveAnswer(item, false);
                }
            }
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Rebuilds every dot on each page change: all are drawn light gray, then the dot at position
     * is recolored. Margins are raw pixel values, not dp.
     */
    private void addSlidingDots(int position) {
        int count = allQuestionItems.size();
        TextView[] dots = new TextView[count];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40, 0, 40, 0);
        llDots.removeAllViews();
        // looping for creating dots
        for (int i = 0; i < count; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setLayoutParams(layoutParams);
            dots[i].setTextColor(getResources().getColor(R.color.lighter_gray));
            llDots.addView(dots[i]);
        }
        if (count > 0)
            dots[position].setTextColor(getResources().getColor(R.color.scheme3)); // set current dot color
    }

    /**
     * Reads the extras, decides between the normal flow and the modify flow, and then starts the
     * question request. Views must be bound before loadQuestions, since its callback fills the
     * pager or the fragment container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_recommender);
        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.title_plan_recommender_txt));

        llDots = findViewById(R.id.layoutDots);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setPagingEnabled(false);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(view -> handleMainNextButton());

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("from") != null) {
                comeFromPage = getIntent().getExtras().getString("from", "");
            }

            // The JSON is parsed only when non-empty; a blank string leaves answerItemFromResult
            // null, so the activity stays in the normal flow.
            if (getIntent().getExtras().getString("theSavedAnswer") != null &&
                    !getIntent().getExtras().getString("theSavedAnswer", "").isEmpty())
                answerItemFromResult = gson.fromJson(getIntentExtras().getString("theSavedAnswer"), type_answerItem);

            if (getIntent().getExtras().getString("allSavedAnswers") != null &&
                    !getIntent().getExtras().getString("allSavedAnswers", "").isEmpty())
                allSavedAnswersFromResult = gson.fromJson(getIntent().getExtras().getString("allSavedAnswers"), type_answerList);

            // Both lists must be present and non-empty, or neither is taken, which keeps the
            // pre-select step in setupViewPager from running with only one of them.
            if (getIntent().getExtras().getStringArrayList("preSelectForThisQuestionType") != null &&
                    !getIntent().getExtras().getStringArrayList("preSelectForThisQuestionType").isEmpty() &&
                    getIntent().getExtras().getStringArrayList("preSelectedOptions") != null &&
                    !getIntent().getExtras().getStringArrayList("preSelectedOptions").isEmpty()) {

                preSelectedOptionValueList = getIntent().getExtras().getStringArrayList("preSelectedOptions");
                questionTypeForPreSelectedAnswerList = getIntent().getExtras().getStringArrayList("preSelectForThisQuestionType");
            }
        }

        if (answerItemFromResult != null && allSavedAnswersFromResult != null && allSavedAnswersFromResult.size() > 0) {
            hereToModify = true;
            btnNext.setText(getResources().getString(R.string.bt_done));
            llDots.setVisibility(View.GONE);
            //copy the allSavedAnswersFromResult to savedAnswerItemsList
            savedAnswerItemsList = new ArrayList<>(allSavedAnswersFromResult);
        }

        // Skips the network call if the activity is already closing.
        if (!isFinishing()) {
            loadQuestions();
        }
    }

    // Enables or disables the next button and returns the index of the saved answer for this question, or -1
    private int processSelection(QuestionItem question) {
        // Without a saved answer for the question, the first branch leaves isComplete at its
        // default of not-required.
        int savedIndex = -1;
        if (question != null) {
            // Options are checked in order and the first decisive one wins. Example: options [A
            // required and unselected, B selected with value "x"] gives false, because A is
            // reached first and breaks out; with the order [B, A] it gives true.
            boolean isComplete = !question.isRequired();
            if (savedAnswerItemsList != null && !savedAnswerItemsList.isEmpty()) {
                for (AnswerItem answerItem : savedAnswerItemsList) {
                    if (answerItem.getQ_id() == question.getId()) {
                        // indexOf finds the position used later by saveAnswer's replace.
                        savedIndex = savedAnswerItemsList.indexOf(answerItem);
                        for (OptionItem questionOption : question.getOptions()) {
                            if (questionOption.isSelected() && !questionOption.getValue().isEmpty()) {
                                isComplete = true;
                                break;
                            } else if (questionOption.isRequired()) {
                                isComplete = false;
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                for (OptionItem questionOption : question.getOptions()) {
                    // a selected option with a value completes the question, an unanswered required option does not
                    if (questionOption.isSelected() && !questionOption.getValue().isEmpty()) {
                        isComplete = true;
                        break;
                    } else if (questionOption.isRequired()) {
                        isComplete = false;
                        break;
                    }
                }
            }
            if (isComplete)
                enableNextBtn();
            else
                disableNextBtn();
        }

        return savedIndex;
    }

    /**
     * Pages the system recreates report here, as the listener that the pages are built with does.
     */
    @Override
    public void changed(QuestionItem question) {
        saveAnswer(question, true);
    }

    /**
     * Builds a fresh AnswerItem from the question's currently selected options and stores it.
     * replaceExisting decides whether an existing entry for the same id is overwritten, while a
     * missing entry is always appended. An answer with no selected options is still stored.
     */
    private void saveAnswer(QuestionItem question, boolean replaceExisting) {
        // Search questions may leave the keyboard open over the page, so it is hidden before the
        // state changes.
        if (question.isSearch()) {
            AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
        }
        // Kept as the last question touched; no other method in this class reads it.
        currentQuestion = question;
        // Must run before building the answer, because it also sets the Next button from the
        // question's selection state.
        int savedIndex = processSelection(question);
        AnswerItem answerItem = new AnswerItem();
        answerItem.setQ_id(question.getId());
        answerItem.setQ_short_title(question.getShort_title());
        answerItem.setQ_type(question.getType());
        selectedOptionsList = new ArrayList<>();
        if (question.getOptions().size() > 0) {
            for (OptionItem option : question.getOptions()) {
                if (option.isSelected()) {
                    selectedOptionsList.add(option);
                }
            }
        }
        answerItem.setQ_options(selectedOptionsList);
        //check if this item is already in list
        if (savedIndex > -1) {
            //If allowed, replace this item in list
            if (replaceExisting)
                savedAnswerItemsList.set(savedIndex, answerItem);
        } else {
            //If not insert this item
            savedAnswerItemsList.add(answerItem);
        }
    }

    /**
     * Stores the question list, optionally seeds answers from the pre-select extras, and then
     * either builds the adapter and wires the page listener once, or pushes new data into the
     * existing adapter.
     */
    private void setupViewPager(ViewPager viewPager, final ArrayList<QuestionItem> theQuestion) {
        allQuestionItems = theQuestion;
        // check if there is any pre-selected answer to be added
        if (savedAnswerItemsList.isEmpty() && !preSelectedOptionValueList.isEmpty() && !questionTypeForPreSelectedAnswerList.isEmpty()) {
            // if there is any question type to be preSelected
            for (String questionType : questionTypeForPreSelectedAnswerList) {
                AnswerItem temp = new AnswerItem();
                ArrayList<OptionItem> options = new ArrayList<>();
                QuestionItem tempQuestion = null;
                // find the related question based on the type
                for (QuestionItem question : theQuestion) {
                    if (question.getType().equals(questionType)) {
                        // we only allow 1 answer for the autoSelection. we will stop here.
                        question.setAutoNext(true);
                        tempQuestion = question;
                        break;
                    }
                }
                // no need to continue if the corresponding question was not found
                if (tempQuestion != null) {
                    // preSelect all the options related to this question
                    for (String preSelectedOption : preSelectedOptionValueList) {
                        for (OptionItem option : tempQuestion.getOptions()) {
                            // the value has to match
                            if (option.getValue().equalsIgnoreCase(preSelectedOption)) {
                                // save this option in given order/index
                                options.add(option);
                                //prepare the temporary answer
                                temp.setQ_id(tempQuestion.getId());
                                // The same options list object is set on each match; the answer
                                // ends up holding all matched options.
                                temp.setQ_options(options);
                                temp.setQ_short_title(tempQuestion.getShort_title());
                                temp.setQ_type(tempQuestion.getType());
                            }
                        }
                    }
                    //save this answer in the global list once
                    if (!options.isEmpty())
                        savedAnswerItemsList.add(temp);
                }
            }
        }
        if (tabsAdapter == null) {
            // Pages report option changes through this listener, which replaces any saved answer
            // for that question.
            OptionsChangedListener optionsChangedListener = question -> saveAnswer(question, true);
            tabsAdapter = new PlanRecommenderViewPagerAdapter(getSupportFragmentManager(), allQuestionItems, savedAnswerItemsList, optionsChangedListener);
            viewPager.setAdapter(tabsAdapter);
            final int totalPages = 1;
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(totalPages);

            // Added only when the adapter is first created, so repeated loads do not stack
            // duplicate listeners.
            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

            // this also adds the sliding dots for the first page
            viewPagerPageChangeListener.onPageSelected(0);
        } else {
            tabsAdapter.updateItems(allQuestionItems, savedAnswerItemsList);
            viewPager.setAdapter(tabsAdapter);
        }
    }

    /**
     * CLEAR_TOP plus finish removes this questionnaire from the back stack, so back from the
     * result screen does not return to it.
     */
    private void proceedToPlanRecommenderResult() {
        Intent intent = new Intent(PlanRecommenderActivity.this, PlanRecommendationResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("allanswers", gson.toJson(savedAnswerItemsList));
        startActivity(intent);
        finish();
    }

    private void loadQuestions() {
        AppUtils.showLoading(loadingDialog);
        XApi.getPlanRecommenderQuestionsWithOptions(this, userAccount.getUserId(), XLocaleHelper.serverLangTransform(session.getLocale()), new XApi.XApiCallback<RecommenderGetQuestionResultModel>() {
            @Override
            public void onCompleted(@Nullable RecommenderGetQuestionResultModel result, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                Toast errorMessage;
                if (result != null) {
                    if (result.getStatus().equals("OK")) {
                        //Removing the unwanted options
                        for (Iterator<QuestionItem> questionIterator = result.getData().iterator(); questionIterator.hasNext(); ) {
                            QuestionItem questionItem = questionIterator.next();
                            for (Iterator<OptionItem> optionIterator = questionItem.getOptions().iterator(); optionIterator.hasNext(); ) {
                                OptionItem option = optionIterator.next();
                                if (!option.isShow()) {
                                    optionIterator.remove();
                                }
                            }
                        }
                        // once the options of every question are handled, show the questions
                        if (answerItemFromResult != null && allSavedAnswersFromResult != null && allSavedAnswersFromResult.size() > 0)
                            goToSpecificQuestion(result.getData(), answerItemFromResult);
                        else
                            setupViewPager(mViewPager, result.getData());
                        // Returning here means the toast below is reached only on a failed status
                        // or a null result.
                        return;
                    } else
                        errorMessage = Toast.makeText(PlanRecommenderActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
                } else {
                    // A null result clears the API cache for this call; the activity stays open
                    // without questions.
                    api.deleteCache();
                    errorMessage = Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT);
                }
                errorMessage.show();
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                Toast.makeText(PlanRecommenderActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                // On a request error the activity closes, unlike the null-result case, which stays
                // open.
                finish();
            }
        });
    }

    /*EVENT HANDLERS*/

    @Override
    public void onBackPressed() {
        // In the normal flow back steps one page at a time and asks before leaving from the first
        // page. In the modify flow, or before the pager has an adapter, back acts as usual.
        if (mViewPager != null && mViewPager.getAdapter() != null && !hereToModify) {
            int tab = mViewPager.getCurrentItem() - 1;
            if (tab >= 0) {
                mViewPager.setCurrentItem(tab);
            } else {
                showExitModuleDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showExitModuleDialog() {
        AppUtils.showExitModuleDialog(PlanRecommenderActivity.this, getString(R.string.title_plan_recommender_txt), dialog -> {
            dialog.dismiss();
            XCheckout.destroy();
            // In the modify flow confirming the exit sends the user to the home page; otherwise
            // the activity just closes.
            if (hereToModify)
                new XAppRedirection(PlanRecommenderActivity.this, XAppRedirection.Pages.HOME).redirect();
            else
                PlanRecommenderActivity.this.finish();
        });
    }

    private void enableNextBtn() {
        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
        }
    }

    private void disableNextBtn() {
        if (btnNext != null) {
            btnNext.setEnabled(false);
            btnNext.setBackground(getResources().getDrawable(R.drawable.solid_rounded_corner_lightgray_button));
        }
    }

    /**
     * With a pager adapter, Next moves to the next page until the last one. In the modify flow, or
     * past the last page, it opens the result screen. In the modify flow the pager never gets an
     * adapter, since goToSpecificQuestion is used instead of setupViewPager, so the else branch
     * below decides.
     */
    private void handleMainNextButton() {
        boolean openResultPage;
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            int tab = mViewPager.getCurrentItem() + 1;
            if ((tab < mViewPager.getAdapter().getCount()) && !hereToModify) {
                mViewPager.setCurrentItem(tab);
                return;
            } else
                openResultPage = true;
        } else
            // unchanged answers just go back
            openResultPage = !gson.toJson(savedAnswerItemsList).equals(gson.toJson(allSavedAnswersFromResult));
        if (openResultPage)
            proceedToPlanRecommenderResult();
        else
            super.onBackPressed();
    }

    /**
     * Shows only the question whose id matches the answer in the fl_fragment container, restoring
     * its saved options. Changes go through saveAnswer with replace, so the edited answer
     * overwrites its entry in the copied list.
     */
    private void goToSpecificQuestion(ArrayList<QuestionItem> allQuestions, AnswerItem specificAnswer) {
        OptionsChangedListener optionsChangedListener = question -> saveAnswer(question, true);
        QuestionItem tempQuestion = null;
        for (QuestionItem thisQuestion : allQuestions) {
            if (thisQuestion.getId() == specificAnswer.getQ_id()) {
                tempQuestion = thisQuestion;
                break;
            }
        }
        // If no question matches the id, or the ui_type is unknown, nothing is shown and the
        // screen stays empty.
        if (tempQuestion != null) {
            ArrayList<OptionItem> selectedOptions = new ArrayList<>();
            if (specificAnswer.getQ_options().size() > 0)
                selectedOptions = specificAnswer.getQ_options();
            FragmentTransaction transaction;
            switch (tempQuestion.getUi_type()) {
                case "generic":
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_fragment, QuestionTypeGenericFragment.newInstance(tempQuestion, selectedOptions, optionsChangedListener)).commit();
                    break;
                case "date":
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_fragment, QuestionTypeDateFragment.newInstance(tempQuestion, selectedOptions, optionsChangedListener)).commit();
                    break;
                case "country":
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_fragment, QuestionTypeCountryFragment.newInstance(tempQuestion, selectedOptions, optionsChangedListener)).commit();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_close, menu);

        // In the modify flow the close item is removed, so leaving is only through back or Done.
        if (hereToModify && menu != null && menu.hasVisibleItems())
            menu.removeItem(R.id.action_close);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item asks for confirmation through the same dialog used by back on the first
        // page.
        if (item.getItemId() == R.id.action_close) {
            showExitModuleDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
