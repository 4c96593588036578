/*
 * Shows a step-by-step setup guide in a pager, built from a JSON list of pages that Gson reads
 * from the session store. onCreate reads the forceUser and toPage extras and finds the views.
 * setupView then wires the buttons and calls loadContent, which filters the parsed pages and hands
 * them to setupViewPager. Swiping is turned off, so the next and previous buttons move between
 * pages. On each page change, processPageChange sets pagePos, and updateView reads it to choose
 * which of the next button and the scroll hint are shown. Page views and step action clicks are
 * gathered in a GuideLog, which onBackPressed writes back to the session as JSON.
 */
package com.garvivex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.xUtils.NonSwipeableViewPager;
import com.garvivex.models.SetupGuide.SetupGuidePagerModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SetupGuideActivity extends BaseActivity {

    /**
     * The pages the pager shows; loadContent replaces this list. When toPage is above 0 it holds
     * every parsed page, otherwise only the pages not flagged hideFirstTime.
     */
    private ArrayList<SetupGuidePagerModel> pagerModels = new ArrayList<>();
    /**
     * Filled by background tasks started with AsyncTask.execute and saved as JSON on every back
     * press; it lives only as long as this activity.
     */
    private final GuideLog log = new GuideLog();
    /**
     * Written by processPageChange before it calls updateView, which reads it to decide whether
     * the next button and the scroll hint are visible.
     */
    private PagePosition pagePos = PagePosition.FIRST;
    /**
     * When true, the activity runs full screen with the header in place of the toolbar, and back
     * does nothing until the finish button sets log.finished.
     */
    private boolean forceUser = false;
    /**
     * A page number, not an index. When it is above 0 the pager holds a single page, the model
     * whose getPageNum equals it.
     */
    private int toPage = 0;
    private LinearLayout llHeader, llNotice;
    private NonSwipeableViewPager viewPager;
    private TextView tvTitle;
    private Button next_btn, prev_btn, finish_btn;
    private ImageButton ibDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If reading the extras throws, forceUser stays false and toPage stays 0, so the full
        // guide opens and back is allowed.
        try {
            Bundle bundle = getIntentExtras();
            forceUser = bundle.getBoolean("forceUser", false);
            toPage = bundle.getInt("toPage", 0);
        } catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_setup_guide);

        llHeader = findViewById(R.id.llHeader);
        viewPager = findViewById(R.id.pager);
        tvTitle = findViewById(R.id.tvTitle);
        next_btn = findViewById(R.id.next_btn);
        prev_btn = findViewById(R.id.prev_btn);
        finish_btn = findViewById(R.id.finish_btn);
        ibDown = findViewById(R.id.ibDown);

        // This must follow the findViewById calls, because setupView sets listeners on these
        // buttons and loadContent ends by attaching the pager adapter.
        setupView();
    }


    /**
     * Builds one page view per pager position from getCurrentPage. It also holds updateView, which
     * changes the activity's shared next button and scroll hint rather than anything inside the
     * page.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null){

                // When toPage is above 0 this returns the matching page whatever the position is,
                // and getCount is 1, so position is then always 0.
                SetupGuidePagerModel page = SetupGuideActivity.this.getCurrentPage(position);
                View view = layoutInflater.inflate(R.layout.fragment_setup_guide, container, false);

                if (page != null && view != null){

                    NestedScrollView svGuides = view.findViewById(R.id.svGuides);
                    // Every scroll re-runs updateView with isInit false, so reaching the bottom of
                    // a non-last page brings up the next button and hides the scroll hint.
                    svGuides.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                            (v, scrollX, scrollY, oldScrollX, oldScrollY) ->{
                                    updateView(position, false);
                            });

                    //region Setup Steps List
                    RecyclerView rvSteps = view.findViewById(R.id.stepsRecyclerView);
                    rvSteps.setVerticalScrollBarEnabled(false);
                    // With nested scrolling off and auto-measure on, the list takes the full
                    // height of its rows and the outer NestedScrollView does all the scrolling.
                    // That is why canScrollVertically on it reflects the whole page.
                    rvSteps.setNestedScrollingEnabled(false);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(SetupGuideActivity.this){
                        @Override
                        public boolean isAutoMeasureEnabled() {
                            return true;
                        }
                    };
                    rvSteps.setLayoutManager(layoutManager);

                    // The view is tagged and added to the container only when the page has steps.
                    // Otherwise the inflated view is returned without ever being attached.
                    if (page.getSteps() != null){

                        // The scroll view is kept on the model so updateView can find it again
                        // from a position alone. A page without steps has no tag, and updateView
                        // then falls back to its isInit branch.
                        page.setTag(svGuides);
                        // Hidden steps are dropped here. Any shown number comes from the step's
                        // own stepNum, not from its place in this filtered list.
                        ArrayList<SetupGuidePagerModel.Steps> steps = new ArrayList<>();
                        for (SetupGuidePagerModel.Steps step : page.getSteps()){
                            if (!step.isHide()) steps.add(step);
                        }


                        GuideStepsAdapter adapter = new GuideStepsAdapter(steps);
                        rvSteps.setAdapter(adapter);
                        view.setTag(page);
                        container.addView(view);
                    }

                    //endregion

                    return view;
                }
            }



            // This runs when the inflater or the page is missing. An empty, unattached view is
            // still returned so that isViewFromObject's identity check has an object to match.
            return new View(container.getContext());
        }

        @Override
        public int getCount() {
            // Example: with five parsed pages and toPage 3, the count is 1 and only the page
            // numbered 3 is built.
            return toPage > 0 ? 1 : pagerModels.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * canScrollVertically(1) is true while content remains below. In that case the scroll hint
         * is shown, next is shown only when pagePos is LAST, and hasScrolledToBottom is cleared.
         * At the bottom the hint is hidden, next is shown only when pagePos is not LAST, and the
         * flag is set. Without a stored scroll view, isInit picks the branch: true acts as not at
         * the bottom, false as at the bottom.
         */
        private void updateView(int position, boolean isInit){

            SetupGuidePagerModel page = SetupGuideActivity.this.getCurrentPage(position);

            if (page != null){

                NestedScrollView svGuides = (NestedScrollView) page.getTag();

                if (svGuides != null){

                    //Check if scroller can scroll vertically to bottom
                    if (svGuides.canScrollVertically(1)){
                        if (pagePos == PagePosition.LAST) {
                            ibDown.setVisibility(View.VISIBLE);
                            next_btn.setVisibility(View.VISIBLE);
                        } else {
                            ibDown.setVisibility(View.VISIBLE);
                            next_btn.setVisibility(View.INVISIBLE);
                        }

                        page.setHasScrolledToBottom(false);

                    } else {
                        //scrolled to bottom
                        if (pagePos == PagePosition.LAST) {
                            ibDown.setVisibility(View.INVISIBLE);
                            next_btn.setVisibility(View.INVISIBLE);
                        } else {
                            ibDown.setVisibility(View.INVISIBLE);
                            next_btn.setVisibility(View.VISIBLE);
                        }

                        page.setHasScrolledToBottom(true);
                    }

                } else {
                    if (isInit){
                        if (pagePos == PagePosition.LAST) {
                            ibDown.setVisibility(View.VISIBLE);
                            next_btn.setVisibility(View.VISIBLE);
                        } else {
                            ibDown.setVisibility(View.VISIBLE);
                            next_btn.setVisibility(View.INVISIBLE);
                        }

                        page.setHasScrolledToBottom(false);

                    } else {
                        if (pagePos == PagePosition.LAST) {
                            ibDown.setVisibility(View.INVISIBLE);
                            next_btn.setVisibility(View.INVISIBLE);
                        } else {
                            ibDown.setVisibility(View.INVISIBLE);
                            next_btn.setVisibility(View.VISIBLE);
                        }

                        page.setHasScrolledToBottom(true);
                    }
                }
            }
        }
    }

    /**
     * Binds the visible steps of one guide page into list_item_setup_guide rows. The list is the
     * filtered copy built in instantiateItem.
     */
    private class GuideStepsAdapter extends RecyclerView.Adapter<GuideStepsAdapter.StepViewHolder> {

        private ArrayList<SetupGuidePagerModel.Steps> steps;

        private GuideStepsAdapter(@NonNull ArrayList<SetupGuidePagerModel.Steps> steps) {
            this.steps = steps;
        }

        @NonNull
        @Override
        public StepViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_setup_guide, viewGroup, false);
            return new StepViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StepViewHolder stepViewHolder, int i) {
            SetupGuidePagerModel.Steps step = steps.get(i);
            stepViewHolder.bindItems(step);
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }

        class StepViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout llNumber, llContent, llStepImg, llActions;
            private final TextView tvListNumber, tvTitle, tvContent;
            private final Button btnAction;
            private final ImageView ivStepImg;

            private StepViewHolder(View itemView) {
                super(itemView);
                llNumber = itemView.findViewById(R.id.llNumber);
                llContent = itemView.findViewById(R.id.llContent);
                llStepImg = itemView.findViewById(R.id.llStepImg);
                llActions = itemView.findViewById(R.id.llActions);
                tvListNumber = itemView.findViewById(R.id.tvListNumber);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvContent = itemView.findViewById(R.id.tvContent);
                btnAction = itemView.findViewById(R.id.btnAction);
                ivStepImg = itemView.findViewById(R.id.ivStepImg);
            }


            private void bindItems(SetupGuidePagerModel.Steps step){

                // A null, empty or "0" step number hides the number badge. Any other string is
                // shown as it is.
                if (step.getStepNum() != null && !step.getStepNum().isEmpty() && !step.getStepNum().equals("0")) {
                    tvListNumber.setText(step.getStepNum());
                    llNumber.setVisibility(View.VISIBLE);
                } else {
                    llNumber.setVisibility(View.GONE);
                }

                // The content block is shown if either the title or the text has content, and each
                // one is parsed as HTML by AppUtils.parseHtmlString and hidden on its own when
                // empty.
                if ((step.getTitle() != null && !step.getTitle().isEmpty()) ||
                        (step.getText() != null && !step.getText().isEmpty())){

                    if (step.getTitle() != null && !step.getTitle().isEmpty()){
                        tvTitle.setText(AppUtils.parseHtmlString(step.getTitle()));
                        tvTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }

                    if (step.getText() != null && !step.getText().isEmpty()){
                        tvContent.setText(AppUtils.parseHtmlString(step.getText()));
                        tvContent.setVisibility(View.VISIBLE);
                    } else{
                        tvContent.setVisibility(View.GONE);
                    }

                    int gravity = Gravity.START;
                    if (step.getAlign() != null && !step.getAlign().isEmpty()) {
                        // Alignment is matched without regard to case: "Center" gives CENTER and
                        // "right" gives END. Anything else, including "left" or an unknown word,
                        // keeps START, which is also used when align is null or empty.
                        switch (step.getAlign().toLowerCase()) {
                            case "center":
                                gravity = Gravity.CENTER;
                                break;
                            case "right":
                                gravity = Gravity.END;
                                break;
                            default:
                                gravity = Gravity.START;
                                break;
                        }
                    }

                    tvTitle.setGravity(gravity);
                    tvContent.setGravity(gravity);
                    llContent.setGravity(gravity);
                    llContent.setVisibility(View.VISIBLE);

                } else {
                    llContent.setVisibility(View.GONE);
                }

                try{
                    // The catch block below runs only if loading the loader animation throws. It
                    // applies the step's size and image and then prints the trace, and the sizing
                    // and loading after this try run in both cases.
                    XImage.with(SetupGuideActivity.this).load(R.drawable.gif_loader).into(ivStepImg, true);
                } catch (Throwable throwable){
                    ViewGroup.LayoutParams iLP = llStepImg.getLayoutParams();
                    if (step.getImgSize() != null && !step.getImgSize().isEmpty()){

                        switch (step.getImgSize().toLowerCase()){
                            case "small":
                                iLP.height = AppUtils.dpToPx(100);
                                break;
                            case "medium":
                                iLP.height = AppUtils.dpToPx(200);
                                break;
                            case "large":
                                iLP.height = AppUtils.dpToPx(400);
                                break;
                            default:
                                iLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                break;
                        }

                    } else {
                        iLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    llStepImg.setLayoutParams(iLP);
                    llStepImg.requestLayout();

                    if (!TextUtils.isEmpty(step.getGifUrl())){

                        llStepImg.setVisibility(View.VISIBLE);
                        XImage.with(SetupGuideActivity.this)
                                .load(step.getGifUrl())
                                .intoWithStorage(ivStepImg, true);

                    } else {
                        if (!TextUtils.isEmpty(step.getImgUrl())){

                            llStepImg.setVisibility(View.VISIBLE);
                            XImage.with(SetupGuideActivity.this)
                                    .load(step.getImgUrl())
                                    .intoWithStorage(ivStepImg, false);
                        } else {
                            llStepImg.setVisibility(View.GONE);
                        }
                    }
                    throwable.printStackTrace();
                }

                // The height comes from imgSize, matched without regard to case: small is 100dp,
                // medium 200dp and large 400dp, each converted by AppUtils.dpToPx. Any other
                // value, null or empty gives WRAP_CONTENT. Example: "Medium" is lowercased to
                // "medium" and gives 200dp.
                ViewGroup.LayoutParams iLP = llStepImg.getLayoutParams();
                if (step.getImgSize() != null && !step.getImgSize().isEmpty()){

                    switch (step.getImgSize().toLowerCase()){
                        case "small":
                            iLP.height = AppUtils.dpToPx(100);
                            break;
                        case "medium":
                            iLP.height = AppUtils.dpToPx(200);
                            break;
                        case "large":
                            iLP.height = AppUtils.dpToPx(400);
                            break;
                        default:
                            iLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            break;
                    }

                } else {
                    iLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                llStepImg.setLayoutParams(iLP);
                llStepImg.requestLayout();

                // A GIF URL wins over an image URL, and the true flag marks the GIF load.
                // TextUtils.isEmpty treats null and "" alike, so with neither URL present the
                // image container is hidden.
                if (!TextUtils.isEmpty(step.getGifUrl())){

                    llStepImg.setVisibility(View.VISIBLE);
                    XImage.with(SetupGuideActivity.this)
                            .load(step.getGifUrl())
                            .intoWithStorage(ivStepImg, true);

                } else if (!TextUtils.isEmpty(step.getImgUrl())){

                    llStepImg.setVisibility(View.VISIBLE);
                    XImage.with(SetupGuideActivity.this)
                            .load(step.getImgUrl())
                            .intoWithStorage(ivStepImg, false);
                } else {
                    llStepImg.setVisibility(View.GONE);
                }

                if (step.getAction() != null){

                    // Type 1 gets the bordered red style with scheme3 text, and every other type
                    // gets the solid red style with white text.
                    if (step.getAction().getType() != 1) {
                        btnAction.setTextColor(getResources().getColor(R.color.white));
                        btnAction.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
                    } else {
                        btnAction.setTextColor(getResources().getColor(R.color.scheme3));
                        btnAction.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_border_red));
                    }

                    btnAction.setOnClickListener(v -> {
                        // The action's redirect_to decides the target. X_MANAGER redirects with
                        // the fromGuidePage extra, NONE copies the action data to the clipboard
                        // and shows a toast, and any other page uses redirect()'s own result.
                        XAppRedirection redirection = new XAppRedirection(SetupGuideActivity.this, step.getAction().getRedirect_to());
                        boolean isSuccess = false;

                        switch (redirection.getRedirectPage()) {
                            case X_MANAGER:
                                isSuccess = redirection.addExtra("fromGuidePage", true).redirect();
                                break;
                            case NONE:
                                // For NONE, success is true only when the data is non-null and the
                                // clipboard service is available. Otherwise it stays false and
                                // nothing is copied.
                                if (step.getAction().getData() != null) {
                                    ClipboardManager mClipboard = (ClipboardManager) SetupGuideActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Flexiroam Setup Item", step.getAction().getData());
                                    if (mClipboard != null){
                                        mClipboard.setPrimaryClip(clip);
                                        Toast.makeText(SetupGuideActivity.this, getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
                                        isSuccess = true;
                                    }
                                }
                                break;
                            default:
                                isSuccess = redirection.redirect();
                                break;
                        }

                        // The result is copied into a final local so the background lambda below
                        // can capture it.
                        final boolean success = isSuccess;

                        // Entries are matched by action title with TextUtils.equals, which treats
                        // two null titles as equal. Only the first click on a given action is
                        // logged, and its success value is never updated by later clicks.
                        AsyncTask.execute(() -> {
                            //region Add Guide Log Action Completed clicked
                            boolean contains = false;
                            for (GuideLog.ActionCompleted completed : SetupGuideActivity.this.log.actionsCompleted){
                                if (TextUtils.equals(completed.title, step.getAction().getTitle())){
                                    contains = true;
                                }
                            }

                            if (!contains){
                                GuideLog.ActionCompleted actionCompleted = new GuideLog.ActionCompleted();
                                actionCompleted.success = String.valueOf(success);
                                actionCompleted.title = step.getAction().getTitle();
                                actionCompleted.redirectPage = redirection.getRedirectPage().toString();
                                actionCompleted.data = step.getAction().getData();

                                SetupGuideActivity.this.log.actionsCompleted.add(actionCompleted);
                            }
                            //endregion
                        });
                    });

                    // A null or empty action title falls back to the txt_to_setting string.
                    String actionTitle = step.getAction().getTitle() != null && !step.getAction().getTitle().isEmpty() ?
                            step.getAction().getTitle() : getString(R.string.txt_to_setting);
                    btnAction.setText(actionTitle);

                    llActions.setVisibility(View.VISIBLE);
                } else {
                    // Rows are recycled, so the listener is cleared here. Otherwise a row reused
                    // for a step with no action would keep firing the previous step's action.
                    btnAction.setOnClickListener(null);
                    llActions.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadContent(){

        try {
            // The guide JSON comes from the session rather than from the intent. A null result or
            // a JsonSyntaxException leads to the same toast and finish.
            String arrayList = SessionManager.getInstance(this).getGuidesContent();
            Type typeOfArrayList = new TypeToken<ArrayList<SetupGuidePagerModel>>() {}.getType();
            ArrayList<SetupGuidePagerModel> list = new Gson().fromJson(arrayList, typeOfArrayList);

            if(list != null){

                // With a requested page, every page is kept, including those flagged
                // hideFirstTime, so that getCurrentPage can find any page number.
                if (toPage > 0){
                    pagerModels = list;
                } else {
                    pagerModels = new ArrayList<>();
                    for (SetupGuidePagerModel model : list){
                        if (!model.isHideFirstTime()){
                            pagerModels.add(model);
                        }
                    }
                }

                // The adapter is attached only after pagerModels is set, since getCount and
                // getCurrentPage read that list.
                setupViewPager();

            } else {
                Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                this.finish();
            }
        } catch (JsonSyntaxException e){
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    private void setupView(){

        // setupNavigationToolbar comes from BaseActivity and returns the toolbar group, which is
        // hidden for forced users in favour of llHeader.
        ViewGroup vgNav = setupNavigationToolbar(getString(R.string.txt_first_time_setup));

        if (forceUser){
            setFullScreen();
            vgNav.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        } else {
            vgNav.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        }

        finish_btn.setOnClickListener(v -> {
            // finished is set before calling onBackPressed, so that the forceUser check there lets
            // the activity close and the saved log records completion.
            log.finished = true;
            this.onBackPressed();
        });
        next_btn.setOnClickListener(v -> toNextPage());
        prev_btn.setOnClickListener(v -> toPreviousPage());

        try {
            // A failure here only loses the scroll-hint animation; the guide still loads.
            XImage.with(this).load(R.drawable.scrolldown).into(ibDown, true);
        } catch (Exception e){
            e.printStackTrace();
        }

        // This is called last because loadContent may finish the activity when the content cannot
        // be parsed.
        loadContent();
    }

    /**
     * Sets the header and action bar titles, then the prev and finish buttons and pagePos, logs
     * the view, and asks updateView to set the next button and scroll hint. Position 0 is tested
     * first, so a one-page guide opened without toPage takes the FIRST branch. Example: with four
     * pages, position 3 is LAST and shows prev and finish.
     */
    private void processPageChange(int position){
        SetupGuidePagerModel page = getCurrentPage(position);

        if(page != null){

            tvTitle.setText(page.getPageTitle());
            setActionBarTitle(page.getPageTitle());

            //only Update single scrollable page for update/renewal nav
            if (toPage > 0) {

                // A guide opened at a requested page is always treated as LAST, so only the finish
                // button is offered.
                next_btn.setVisibility(View.INVISIBLE);
                prev_btn.setVisibility(View.INVISIBLE);
                finish_btn.setVisibility(View.VISIBLE);
                pagePos = PagePosition.LAST;

            } else {

                if (position == 0) {
                    prev_btn.setVisibility(View.INVISIBLE);
                    finish_btn.setVisibility(View.INVISIBLE);
                    pagePos = PagePosition.FIRST;
                } else if (position == (pagerModels.size() - 1)) {
                    next_btn.setVisibility(View.INVISIBLE);
                    prev_btn.setVisibility(View.VISIBLE);
                    finish_btn.setVisibility(View.VISIBLE);
                    pagePos = PagePosition.LAST;
                } else {
                    prev_btn.setVisibility(View.VISIBLE);
                    finish_btn.setVisibility(View.INVISIBLE);
                    pagePos = PagePosition.MIDDLE;
                }
            }

            // A page is logged once, matched by its page number as a string, and its title is
            // taken from the first visit.
            AsyncTask.execute(() -> {

                //region Add Guide Log Page Viewed
                boolean contains = false;
                for (GuideLog.PageViewed viewed : log.pagesViewed){
                    if (viewed.pageNumber.equals(String.valueOf(page.getPageNum()))) contains = true;
                }

                if (!contains){
                    GuideLog.PageViewed pageViewed = new GuideLog.PageViewed();
                    pageViewed.pageNumber = String.valueOf(page.getPageNum());
                    pageViewed.pageTitle = page.getPageTitle();
                    this.log.pagesViewed.add(pageViewed);
                }
                //endregion
            });

            // updateView is called after pagePos is set because it reads pagePos. isInit true
            // makes a page without a stored scroll view start in the not-at-bottom state.
            MyViewPagerAdapter adapter = (MyViewPagerAdapter) viewPager.getAdapter();
            if (adapter != null) adapter.updateView(position, true);
        }
    }

    /**
     * Only onPageSelected does any work. It fires when the next and previous buttons call
     * setCurrentItem.
     */
    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            processPageChange(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * With toPage above 0 this searches pagerModels linearly by page number. If no page matches,
     * it falls back to indexing by position.
     */
    private SetupGuidePagerModel getCurrentPage(int position){
        // A requested page number takes precedence over the pager position
        if (toPage > 0){
            for (SetupGuidePagerModel model : this.pagerModels){
                if (model.getPageNum() == toPage) {
                    return model;
                }
            }
        }

        return this.pagerModels.get(position);
    }

    /**
     * An offscreen limit of 3 keeps up to three pages on each side of the current one alive, so
     * their scroll views and stored tags stay valid. setPagingEnabled(false) leaves the buttons as
     * the way to move between pages.
     */
    private void setupViewPager(){
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);

        // ViewPager does not call onPageSelected for the first page when an adapter is set, so the
        // first page is processed here directly.
        processPageChange(0);
    }

    private void toNextPage() {
        int current = viewPager.getCurrentItem();
        // Moves one page forward, stopping at the last index. Example: with four pages, current 3
        // does nothing.
        if ((current < pagerModels.size() - 1)) {
            viewPager.setCurrentItem(current + 1);
        }
    }

    private void toPreviousPage() {
        int current = viewPager.getCurrentItem();
        // Moves one page back, stopping at index 0.
        if ((current > 0)) {
            viewPager.setCurrentItem(current - 1);
        }
    }

    /**
     * The log is saved on every back press, whether or not the activity then closes. It closes if
     * finish was pressed or the user is not forced; a forced user must press finish. session comes
     * from BaseActivity.
     */
    @Override
    public void onBackPressed() {
        if (session != null){
            try {
                session.setGuidesCompletionLog(new Gson().toJson(log));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if (log.finished){
            super.onBackPressed();
        } else {
            if (!forceUser){
                super.onBackPressed();
            }
        }
    }

    /**
     * Which part of the guide is showing, as set by processPageChange; updateView uses it to
     * decide the next button's visibility.
     */
    private enum PagePosition{
        FIRST, MIDDLE, LAST
    }

    /**
     * Gson turns this into JSON through its private field names, so renaming a field changes the
     * keys stored through setGuidesCompletionLog.
     */
    private static class GuideLog {

        private final ArrayList<PageViewed> pagesViewed = new ArrayList<>();
        private final ArrayList<ActionCompleted> actionsCompleted = new ArrayList<>();
        private boolean finished;

        /**
         * One entry per distinct page number; the page number is stored as a string.
         */
        private static class PageViewed{
            private String pageTitle;
            private String pageNumber;

        }

        /**
         * One entry per distinct action title. success holds the text "true" or "false" from
         * String.valueOf.
         */
        private static class ActionCompleted{
            private String title;
            private String redirectPage;
            private String data;
            private String success;
        }
    }
}
