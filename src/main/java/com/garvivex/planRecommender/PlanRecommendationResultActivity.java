/*
 * Shows the plans the server recommends for the user's saved answers, and lets the user open a
 * plan, revisit an answer or leave. onCreate binds the views and decodes the answers passed as
 * JSON in the intent extras. It fills a horizontal answer summary and starts loadRecommendedPlans,
 * and pull-to-refresh repeats that request. An OK reply is stored in rplo and drawn by
 * showRecommendedPlans; errors, other statuses and replies without products go to
 * displayNoPlanFound. Tapping a plan reads rplo again to build the detail intent, while back and
 * the close item ask for confirmation before clearing checkout state and finishing.
 */
package com.garvivex.planRecommender;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.ProductsAdapter;
import com.garvivex.dataPlan.ProductInDetailsActivity;
import com.garvivex.models.PlanRecommender.AnswerItem;
import com.garvivex.models.PlanRecommender.RecommendedPlanListObject;
import com.garvivex.models.Products.Product;
import com.garvivex.planRecommender.Adapters.UserResponseSummaryHorizontalAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlanRecommendationResultActivity extends BaseActivity {

    private final String TAG = "PlanRecommendation";
    private RecyclerView rvPlans;

    private ImageView ivPlanImage;
    private TextView tvPlanImageTxt;
    private RelativeLayout rlPlanImageTxt;

    private TextView tv_NoRecommendationMsg;
    private CoordinatorLayout clRecommendationResult;
    private LinearLayout llNoRecommendation,llLoader,llMainButton;

    private ProductsAdapter productsAdapter;
    private SwipeRefreshLayout swipeView;

    /**
     * Starts empty, so the size check in onCreate and the request body still work when the intent
     * carries no answers; a decoded list replaces it otherwise.
     */
    private ArrayList<AnswerItem> allAnswers = new ArrayList<>();

    /**
     * Last reply with status "OK"; null until one arrives, and read by showProductInDetail when a
     * plan is tapped.
     */
    private RecommendedPlanListObject rplo;
    private Type type_answerList;
    private Gson gson = new Gson();

    public PlanRecommendationResultActivity() {
        // An anonymous TypeToken subclass keeps the full generic type ArrayList<AnswerItem>, which
        // Gson needs to build AnswerItem elements rather than generic maps.
        type_answerList = new TypeToken<ArrayList<AnswerItem>>() {
        }.getType();
    }

    /**
     * Switches the screen to the empty state: hides the loader and the result, and shows the
     * message panel and main button. A null message falls back to the intent-extra error string,
     * while an empty string is shown as is.
     */
    private void displayNoPlanFound(String msg){
        llLoader.setVisibility(View.GONE);
        llMainButton.setVisibility(View.VISIBLE);
        clRecommendationResult.setVisibility(View.GONE);
        llNoRecommendation.setVisibility(View.VISIBLE);
        if(msg ==null){msg = getString(R.string.error_intent_extra);}

        tv_NoRecommendationMsg.setText(msg);
    }

    /**
     * Reopens the recommender with the tapped answer and the full answer list, each serialized to
     * JSON as an intent extra.
     */
    private void handleAnswerItemClick(AnswerItem ai, ArrayList<AnswerItem> allSavedAnswers){
        new XAppRedirection(PlanRecommendationResultActivity.this, XAppRedirection.Pages.PLAN_RECOMMENDER)
                .addExtra("theSavedAnswer",gson.toJson(ai))
                .addExtra("allSavedAnswers",gson.toJson(allSavedAnswers))
                .redirect();
    }

    private void handleViewAllPlansClick() {
        new XAppRedirection(PlanRecommendationResultActivity.this, XAppRedirection.Pages.GET_DATA_PLAN).redirect();
    }

    /**
     * Sends the user id, the server-format language and the saved answers. Status "OK" stores and
     * renders the reply; any other status shows the server's message; a transport error shows the
     * service-unreachable text.
     */
    private void loadRecommendedPlans(){
        XApi.XApiCallback<RecommendedPlanListObject> planRecoListCallBack = new XApi.XApiCallback<RecommendedPlanListObject>() {
            @Override
            public void onCompleted(@Nullable RecommendedPlanListObject object, XApi caller) {
                stopPullRefresh();
                // A null reply only stops the spinner, so the loader and the current views stay as
                // they were.
                if(object != null){
                    if(object.getStatus().equals("OK")){
                        rplo =object;
                        showRecommendedPlans();
                    }else{
                        displayNoPlanFound(object.getMsg());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi caller) {
                stopPullRefresh();
                displayNoPlanFound(getResources().getString(R.string.error_reaching_service));
            }
        };

        RecRequest request = new RecRequest(userAccount.getUserId(),XLocaleHelper.serverLangTransform(session.getLocale()),allAnswers);
        XApi.getPlanRecommenderRecommendations(PlanRecommendationResultActivity.this,request,planRecoListCallBack);
    }

    /**
     * Shared by the back press and the close menu item; on confirm it dismisses the dialog, clears
     * XCheckout state, then finishes.
     */
    private void showCloseRecommendationDialog(){
        AppUtils.showExitModuleDialog(this, getString(R.string.title_plan_recommender_txt), (dialog) -> {
            dialog.dismiss();
            XCheckout.destroy();
            finish();
        });
    }

    /**
     * Combines the tapped product with fields of rplo, which is already set because the plan list
     * only exists after an OK reply. Starter pack info is added only when present, and the
     * checkout mode marks the purchase as coming from the recommender.
     */
    private void showProductInDetail(Product selectedProduct) {
        Intent productInDetail = new Intent(PlanRecommendationResultActivity.this, ProductInDetailsActivity.class);
        productInDetail.putExtra("selectedProduct", selectedProduct);
        if (rplo.getData().getStarterpack_info() != null) {
            productInDetail.putExtra("microchip_info", rplo.getData().getStarterpack_info());
        }
        productInDetail.putExtra("arrivalDate", rplo.getData().getStart_date());
        productInDetail.putExtra("recommendationId", rplo.getData().getRec_id());
        productInDetail.putExtra("checkoutMode", XCheckout.CheckoutMode.Recommender);
        productInDetail.putExtra("Come From", "Recommender Result ");
        startActivity(productInDetail);
        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
    }

    /**
     * With at least one product it shows the optional banner and the plan list; with no data or an
     * empty product list it falls back to the empty state with the reply's message.
     */
    private void showRecommendedPlans(){
        if (rplo != null) {
            llLoader.setVisibility(View.GONE);

            if (rplo.getData() != null && rplo.getData().getProducts().size()>0) {
                // The title overlay appears only when an image URL exists and the title is
                // non-empty; with no image, both the image and the title are hidden.
                if (rplo.getData().getImg() != null && !rplo.getData().getImg().isEmpty()) {
                    // Image visibility follows the load result: hidden on error, shown on success.
                    XImage.with(PlanRecommendationResultActivity.this).load(rplo.getData().getImg()).into(ivPlanImage, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            ivPlanImage.setVisibility(View.GONE);
                        }
                        @Override
                        public void onSuccess() {
                            ivPlanImage.setVisibility(View.VISIBLE);
                        }
                    });
                    if (rplo.getData().getTitle() != null && !rplo.getData().getTitle().isEmpty()) {
                        rlPlanImageTxt.setVisibility(View.VISIBLE);
                        tvPlanImageTxt.setText(rplo.getData().getTitle());
                    }else{
                        rlPlanImageTxt.setVisibility(View.GONE);
                    }
                } else {
                    ivPlanImage.setVisibility(View.GONE) ;
                    rlPlanImageTxt.setVisibility(View.GONE);
                }

                // The adapter and click handler are created once; later refreshes only swap the
                // product list, so the RecyclerView keeps the same adapter.
                if(productsAdapter == null){
                    ProductsAdapter.ProductOnClickListener planOnClick = (product, view) -> showProductInDetail(product);
                    productsAdapter = new ProductsAdapter(this,rplo.getData().getProducts(),planOnClick);
                    rvPlans.setAdapter(productsAdapter);

                }else{
                    productsAdapter.setProducts(rplo.getData().getProducts());
                }

                // Hides the empty-state panel and main button that an earlier failed load may have
                // shown.
                llNoRecommendation.setVisibility(View.GONE);
                clRecommendationResult.setVisibility(View.VISIBLE);
                llMainButton.setVisibility(View.GONE);

            }else{
                displayNoPlanFound(rplo.getMsg());
            }
        }

    }

    /**
     * Called first in both callback methods, so the refresh spinner stops after every reply or
     * error.
     */
    private void stopPullRefresh(){
        if(swipeView !=null)
            swipeView.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it goes through the same confirmation as the
        // close item.
        showCloseRecommendationDialog();
    }


    /**
     * Request payload built by loadRecommendedPlans; its fields are set only in the constructor.
     */
    public class RecRequest{
        private String uid;
        private String lang;
        private ArrayList<AnswerItem> answers;

        RecRequest(String uid,String lang,ArrayList<AnswerItem> answers){
            this.uid = uid;
            this.lang = lang;
            this.answers = answers;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_recommendation_result);

        RecyclerView rvQuestions = findViewById(R.id.rvQuestionsResponses);
        Button btnViewAllPlans = findViewById(R.id.btn_viewAllPlans);
        Button btnViewAllPlans2 = findViewById(R.id.btn_viewAllPlans2);

        rlPlanImageTxt = findViewById(R.id.rlPlanImageTxt);
        ivPlanImage = findViewById(R.id.ivPlanImage);
        tvPlanImageTxt = findViewById(R.id.tvPlanImageTxt);
        rvPlans = findViewById(R.id.rvPlans);

        llNoRecommendation = findViewById(R.id.llNoRecommendation);
        llLoader = findViewById(R.id.llLoader);
        llMainButton = findViewById(R.id.llMainButton);

        clRecommendationResult = findViewById(R.id.clRecommendationResult);
        tv_NoRecommendationMsg = findViewById(R.id.tv_NoRecommendationMsg);
        swipeView = findViewById(R.id.swipe_view_home);
        swipeView.setColorSchemeResources(
                R.color.scheme1, R.color.scheme2,
                R.color.scheme3, R.color.scheme4);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);


        // The returned view group holds the custom toolbar title filled in below.
        ViewGroup vg = setupNavigationToolbar("");

        // Setup Toolbar
        ActionBar ab = getTheActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);// close toolbar logo  back button
            TextView tvTitle = vg.findViewById(R.id.toolbar_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.title_plan_recommender_txt));
            ab.setDisplayShowTitleEnabled(false);
        }

        // A missing or empty "allanswers" extra leaves allAnswers as the empty initial list.
        String allAnswers_json = getIntentExtras().getString("allanswers");
        if (allAnswers_json != null && !allAnswers_json.isEmpty()) {
            allAnswers = gson.fromJson(allAnswers_json, type_answerList);
        }

        LinearLayoutManager llmQuestions = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvQuestions.setHasFixedSize(true);
        rvQuestions.setLayoutManager(llmQuestions);

        // Auto-measure lets the plan list size itself to its content, and nested scrolling is
        // disabled so the list does not scroll on its own inside its parent.
        LinearLayoutManager llm = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rvPlans.setNestedScrollingEnabled(false);
        rvPlans.setLayoutManager(llm);


        // With no answers, the summary strip is hidden instead of getting an empty adapter; a
        // tapped answer is sent back together with the full list.
        if(allAnswers.size()>0) {
            UserResponseSummaryHorizontalAdapter.QuestionResponseClickListener questionResponseClickListener = (view, model) -> handleAnswerItemClick(model,allAnswers);
            rvQuestions.setAdapter(new UserResponseSummaryHorizontalAdapter(PlanRecommendationResultActivity.this, allAnswers, questionResponseClickListener));
        }else{
            rvQuestions.setVisibility(View.GONE);
        }

        btnViewAllPlans.setOnClickListener(view -> handleViewAllPlansClick());

        // Pull-to-refresh reruns the same request, skipped once the activity is finishing.
        swipeView.setOnRefreshListener(() -> {
            if(!isFinishing()){loadRecommendedPlans();}
        });

        btnViewAllPlans2.setOnClickListener(view -> handleViewAllPlansClick());

        // Initial load; llLoader is hidden only by showRecommendedPlans or displayNoPlanFound.
        if(!isFinishing()){loadRecommendedPlans();}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_close, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_close asks for confirmation; any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_close:
                showCloseRecommendationDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
