/*
 * Shows one country taken from the intent extra "country": its flag, name, HTML extra text and a
 * list of coverage partners. When the session flag is "1" and the country has a TripAdvisor id, it
 * also shows highlights fetched from the API. onCreate wires the views and starts the flag image
 * load, whose success callback starts the postponed shared-element transition. The partner list is
 * filled directly from the model. The bottom button either opens the plan recommender with this
 * country preselected or asks the API for country plans and redirects based on the returned
 * variant, and each creation logs one page-view event.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.adapters.HighlightsAdapter;
import com.garvivex.adapters.PartnersAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.Partners.Partner;
import com.garvivex.models.Products.CountryPlanObject;
import com.garvivex.models.TripAdvisor.Datum;
import com.garvivex.models.TripAdvisor.RootObject;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryDetailsActivity extends BaseActivity {

    /**
     * Read from the intent extras; the guard in onCreate ensures it and its partner list are
     * non-null before any listener or callback uses it.
     */
    private CountryModel country;
    private ListView lvPartners;
    private LinearLayout llTitle;

    private RecyclerView rv_tripAdvisor;

    private Button btnNavigateToRelatedPlan;

    /**
     * One shared loading dialog, shown before the plan lookup and hidden in both API callbacks so
     * it never outlives the request.
     */
    private AlertDialog loadingDialog;

    /**
     * Created on the first highlights result; later results are handed to the existing adapter
     * instead of replacing it.
     */
    private HighlightsAdapter highlightsAdapter;

    @Override
    public void onBackPressed() {
        // From Lollipop on, finishAfterTransition plays the shared-element transition on the flag
        // in reverse; older versions use the support-library variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            super.supportFinishAfterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_details);

        setupNavigationToolbar(getString(R.string.activity_country_details_btnBack));

        loadingDialog = AppUtils.createLoading(this);
        country = (CountryModel) getIntentExtras().getSerializable("country");

        // Leaves before any view is bound, because the name, flag, partner list and button text
        // below all read from the country.
        if (country == null || country.getPartners() == null) {
            finish();
            return;
        }
        final ImageView ivCountryFlag = (ImageView) findViewById(R.id.ivCountryFlag);

        final LinearLayout llTrapadvisor = (LinearLayout) findViewById(R.id.llTripAdvisor);
        // The section is visible only when the session value is exactly "1"; any other string
        // hides it.
        llTrapadvisor.setVisibility(session.getKeyShowTripadvisor().equals("1") ? View.VISIBLE : View.GONE);
        lvPartners = (ListView) findViewById(R.id.lvPartners);
        llTitle = (LinearLayout) findViewById(R.id.llTripAdvisorTitle);
        btnNavigateToRelatedPlan = (Button) findViewById(R.id.btnNavigateToRelatedPlan);

        rv_tripAdvisor = findViewById(R.id.rv_tripAdvisor);
        // Fixed size and no nested scrolling, together with the auto-measuring layout manager
        // below, let the list take the height of its rows instead of scrolling on its own.
        rv_tripAdvisor.setHasFixedSize(true);
        rv_tripAdvisor.setNestedScrollingEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_tripAdvisor.setLayoutManager(mLayoutManager);

        // The flag is scaled into 92x62 while keeping its aspect ratio; on failure a default flag
        // drawable is shown and the transition is not triggered here.
        XImage.with(this).load(country.getFlag_url()).resize(92,62).centerInside().into(ivCountryFlag, false, new Callback() {
            @Override
            public void onSuccess() {
                // Posted to the UI thread so the transition starts only once the image is in the
                // view.
                CountryDetailsActivity.this.runOnUiThread(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // Trigger the postponed shared element transition.
                        AppUtils.scheduleStartPostponedTransition(CountryDetailsActivity.this, ivCountryFlag);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                ivCountryFlag.setImageResource(R.drawable.ic_default_flag);
            }
        });

        ((TextView) findViewById(R.id.tvCountryName)).setText(country.getName());

        ((TextView) findViewById(R.id.tvCountryExtra)).setText(AppUtils.parseHtmlString(country.getCountryExtra()));
        ((TextView) findViewById(R.id.tvHighlightsTitle)).setText(getString(R.string.country_details_highlights, country.getName()));

        loadPartnerList(country.getPartners());

        // Needs both a non-empty TripAdvisor id and the same "1" session flag; otherwise no
        // request is made and the highlights list stays empty.
        if (country.getTripadvisor_id() != null && !country.getTripadvisor_id().isEmpty() && session.getKeyShowTripadvisor().equals("1")) {
            loadTripAdvisorHighlights(country.getTripadvisor_id());
        }

        btnNavigateToRelatedPlan.setText(String.format(getString(R.string.txt_find_plans_for_country),country.getName()));
        btnNavigateToRelatedPlan.setOnClickListener(view -> {
            // Recommender path: one question type "countries" and this country's id are passed as
            // matching lists so the recommender can preselect this country.
            if (session.getPlanRecommenderEnabled()) {
                ArrayList<String> preSelectedOptions = new ArrayList<>();
                ArrayList<String> preSelectedQuestionTypes = new ArrayList<>();
                preSelectedQuestionTypes.add("countries");
                preSelectedOptions.add(country.getId());

                new XAppRedirection(this, XAppRedirection.Pages.PLAN_RECOMMENDER)
                        .addExtra("Come From", "Coverage Partner")
                        .addExtra("preSelectedOptions", preSelectedOptions)
                        .addExtra("preSelectForThisQuestionType", preSelectedQuestionTypes)
                        .redirect();
            } else {
                // Otherwise the plans for this user and country are fetched; the "0" argument is
                // passed through unchanged.
                AppUtils.showLoading(loadingDialog);
                XApi.getCountryPlanProducts(this, userAccount.getUserId(), "0", country.getId(), new XApi.XApiCallback<CountryPlanObject>() {
                    @Override
                    public void onCompleted(@Nullable CountryPlanObject result, XApi xApi) {
                        AppUtils.hideLoading(loadingDialog);
                        // A country page is opened only when the status is "OK", the data holds at
                        // least one plan, and the variant is "Local" or "Regional". Each variant
                        // builds a redirect string with its own numeric prefix plus the returned
                        // country id, for example "Regional" with id "7" gives "49:7". Any other
                        // result falls through to the global data page, including a null result,
                        // an empty plan list or another variant.
                        if (result != null && result.getStatus().equals("OK")) {
                            if (result.getData() != null && !result.getData().getPlans().isEmpty()) {
                                if (result.getData().getCountry_variant().equals("Local")) {
                                    new XAppRedirection(CountryDetailsActivity.this, "3:" + result.getData().getCountry_id()).redirect();
                                    return;
                                } else if (result.getData().getCountry_variant().equals("Regional")) {
                                    new XAppRedirection(CountryDetailsActivity.this, "49:" + result.getData().getCountry_id()).redirect();
                                    return;
                                }
                            }
                        }
                        new XAppRedirection(CountryDetailsActivity.this, XAppRedirection.Pages.GET_GLOBAL_DATA).redirect();
                    }

                    @Override
                    public void onError(Exception exception, XApi xApi) {
                        // Errors take the same fallback as an unmatched result, after hiding the
                        // dialog.
                        AppUtils.hideLoading(loadingDialog);
                        new XAppRedirection(CountryDetailsActivity.this, XAppRedirection.Pages.GET_GLOBAL_DATA).redirect();
                    }
                });
            }
        });

        // Page-view event carrying the page name and this country's id and name, sent through
        // AppsFlyer on every onCreate that passes the guard.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("frx_page", "country_details");
        eventValues.put("frx_country_id", country.getId());
        eventValues.put("frx_country_name", country.getName());
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "frx_page_view", eventValues);
    }

    /**
     * Requests highlights in the language of the session locale. A non-null result shows the title
     * row and, when it has data, fills the list on the UI thread. A null result or an error hides
     * the title row.
     */
    private void loadTripAdvisorHighlights(String TAcityId) {

        XApi.loadTripAdvisorHighlights(this, TAcityId, session.getLocale().getLanguage(), new XApi.XApiCallback<RootObject>() {
            @Override
            public void onCompleted(@Nullable RootObject result, XApi xApi) {
                if (result != null) {
                    if (result.getData() != null) {
                        CountryDetailsActivity.this.runOnUiThread(() -> loadTripadvisorListView(result.getData()));
                    }
                    llTitle.setVisibility(View.VISIBLE);
                } else {
                    llTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception exception, XApi xApi) {
                exception.printStackTrace();
                llTitle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first call creates and attaches the adapter, and later calls pass the new list to
     * setHighlights. The list must be an ArrayList because of the casts.
     */
    private void loadTripadvisorListView(List<Datum> trapadvisorHighlights) {
        if (highlightsAdapter == null) {
            highlightsAdapter = new HighlightsAdapter(this, (ArrayList<Datum>) trapadvisorHighlights);
            rv_tripAdvisor.setAdapter(highlightsAdapter);
            highlightsAdapter.notifyDataSetChanged();
        } else {
            highlightsAdapter.setHighlights((ArrayList<Datum>) trapadvisorHighlights);
        }
    }

    /**
     * Taps on a partner open a dialog with a single OK button that shows the partner's info text.
     * Partners with null or empty info do nothing when tapped.
     */
    private void loadPartnerList(List<Partner> partners) {

        final PartnersAdapter partnersAdapter = new PartnersAdapter(this, partners, partner -> {
            if (partner.getInfo() != null && !partner.getInfo().isEmpty()) {
                GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                imageModel.setStatus(false);
                GenericButtonModel buttonModel = new GenericButtonModel();
                buttonModel.setTitle(getString(R.string.txt_ok));
                buttonModel.setRedirect("0");
                GenericPopUpModel popUpModel = new GenericPopUpModel(false, false, null, imageModel, "", partner.getInfo(), buttonModel, null);
                AppUtils.showGenericInfoDialog(CountryDetailsActivity.this, popUpModel, null, null);
            }
        });

        lvPartners = findViewById(R.id.lvPartners);
        lvPartners.setAdapter(partnersAdapter);
        // Runs after setAdapter so the helper can measure the partner rows; the 10 is passed
        // through unchanged.
        AppUtils.setListViewHeightBasedOnChildren(lvPartners, 10);
    }
}
