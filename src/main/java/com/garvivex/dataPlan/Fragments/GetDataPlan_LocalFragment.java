/*
 * Shows the local (per-country) plans from a ProductObject as a searchable list, with loading,
 * failure and no-match states, a promo banner and a one-time intro overlay. Data comes from
 * newInstance or the restored arguments, and onViewCreated binds the views. onActivityCreated
 * wires the search box, calls loadCountries, and only then initializeIntro. currentData is the
 * list last handed to the adapter: either the product object's full country list or a filtered
 * copy built by searchStateLoading. A country picked from the list, or matched by a pending
 * redirect id, opens GetLocalDataActivity with that country's details, the ICCID and the microchip
 * info.
 */
package com.garvivex.dataPlan.Fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XImage;
import com.garvivex.dataPlan.Fragments.Adapters.PopularCountriesAdapter;
import com.garvivex.dataPlan.GetLocalDataActivity;
import com.garvivex.models.Products.Country;
import com.garvivex.models.Products.ProductObject;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class GetDataPlan_LocalFragment extends Fragment {


    public static final int pageNum = 1;

    private PopularCountriesAdapter adapter;
    private RecyclerView rvPopularCountries;
    private LinearLayout llDestinationPlanNotAvailable, llNotifyNoPlans, llLoadStateLoading;
    private TextView tvLoadingTxt;
    private AppBarLayout cardBarLayout;

    private ProductObject productObject;
    /**
     * Holds the same list object as productObject.getCountries() after a load or reset, but a new
     * list after a search.
     */
    private ArrayList<Country> currentData;
    private String scannedIccid = "";
    /**
     * Country id to open automatically once; it is cleared from both the field and the arguments
     * after a match, so recreation or reload does not redirect again.
     */
    private String redirectLocalPlanId;

    private Button btNotifyBtBack;
    private SearchView svCountrySearch;

    private ImageView promoIV;
    private LinearLayout productInfoLL;
    private CardView ivBanner;

    private RelativeLayout rlOverlayInstructions;
    private Button btCloseIntro;
    private LinearLayout llSearchIntro, llOverlaySearchBar, llScrollIntro;
    private SessionManager session;


    public GetDataPlan_LocalFragment() {
    }

    /**
     * Once the session records the intro as seen, the overlay stays hidden. Otherwise it is a
     * two-step walkthrough: the first close tap swaps the search hint for the scroll hint, and the
     * second hides the overlay and records it as seen. If neither hint is visible, the close
     * button does nothing.
     */
    private void initializeIntro() {

        if (session.getSeenCountryPlanIntro())
            rlOverlayInstructions.setVisibility(View.GONE);
        else {

            rlOverlayInstructions.setVisibility(View.VISIBLE);
            btCloseIntro.setOnClickListener(view -> {

                if (llSearchIntro.getVisibility() == View.VISIBLE) {
                    llSearchIntro.setVisibility(View.INVISIBLE);
                    llScrollIntro.setVisibility(View.VISIBLE);
                }
                else if (llScrollIntro.getVisibility() == View.VISIBLE) {
                    llSearchIntro.setVisibility(View.INVISIBLE);
                    llScrollIntro.setVisibility(View.INVISIBLE);

                    rlOverlayInstructions.setVisibility(View.GONE);
                    session.setSeenCountryPlanIntro(true);
                }
            });

            // Tapping the overlay's search bar skips the remaining steps, marks the intro as seen
            // and moves focus to the real search box.
            llOverlaySearchBar.setOnClickListener(view -> {

                llSearchIntro.setVisibility(View.INVISIBLE);
                llScrollIntro.setVisibility(View.INVISIBLE);
                rlOverlayInstructions.setVisibility(View.GONE);
                session.setSeenCountryPlanIntro(true);

                // The overlay is already dismissed here, so a failure to focus or open the
                // keyboard is only printed.
                try {
                    svCountrySearch.requestFocus();
                    AppUtils.showSoftKeyboard(getContext(), getActivity().getWindow(), svCountrySearch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private boolean isAttached() {
        return isAdded() && !isDetached() &&
                getContext() != null && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Has three outcomes: no product object shows the "tap to retry" message, a null or empty
     * country list shows "no plans", and otherwise the redirect, promo, list and success state run
     * in that order.
     */
    private void loadCountries() {

        if(productObject!=null){

            currentData=productObject.getCountries();
            if(currentData!=null && !currentData.isEmpty()){

                // REDIRECT
                if(redirectLocalPlanId!=null && !redirectLocalPlanId.isEmpty()){

                    // The first country whose id equals the redirect id opens at once with no
                    // source view, so no scale animation. If none matches, the id stays set and a
                    // later loadCountries tries again.
                    for (Country data : currentData) {
                        if (data.getCountry_id().equals(redirectLocalPlanId)){
                            toSelectedLocalPlan(data, null);
                            redirectLocalPlanId=null;
                            if (getArguments() != null) getArguments().remove("redirectLocalPlanId");
                            break;
                        }
                    }
                }

                // Show promo image if available
                promo:
                if(productObject.getCountry_data_announcement()!=null) {

                    String promoStatus = productObject.getCountry_data_announcement().getStatus();
                    if (promoStatus != null && promoStatus.equals("YES")) {

                        String imgUrl = productObject.getCountry_data_announcement().getImageUrl();

                        try {

                            if (getActivity() != null) {
                                XImage.with(getActivity())
                                        .load(imgUrl)
                                        .into(promoIV, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                promoIV.setVisibility(View.VISIBLE);
                                                productInfoLL.setVisibility(View.GONE);
                                                // The banner card is disabled while the promo image
                                                // covers it and enabled again whenever the info
                                                // block is shown.
                                                ivBanner.setEnabled(false);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                promoIV.setVisibility(View.GONE);
                                                productInfoLL.setVisibility(View.VISIBLE);
                                                ivBanner.setEnabled(true);
                                            }
                                        });
                            }
                            break promo;
                        }
                        catch (Exception ignored) {
                        }
                    }

                    // Reached when the status is not "YES" or starting the image load threw.
                    promoIV.setVisibility(View.GONE);
                    productInfoLL.setVisibility(View.VISIBLE);
                    ivBanner.setEnabled(true);
                }

                loadListView(currentData);
                loadStateSuccess();
            }
            else loadStateFailed(getString(R.string.no_plans_available));
        }
        else loadStateFailed(getString(R.string.unable_to_get_offers_tap_retry));
    }

    /**
     * Returns early if the fragment is not attached or the list is null. The adapter is built
     * once; later calls pass the new list to it, and every path refreshes it with
     * notifyDataSetChanged. The click lambda passes the tapped view on so the next screen can
     * scale up from it.
     */
    private void loadListView(ArrayList<Country> data) {

        if (!isAttached()) {
            return;
        }

        if (data==null) {
            return;
        }

        if (adapter == null) {

            adapter = new PopularCountriesAdapter((getActivity()), data,
                    (ignored, v, liter) -> toSelectedLocalPlan(liter, v));

            rvPopularCountries.setAdapter(adapter);
        }
        else {
            adapter.setLocalPlans(data);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the list and turns the whole loading panel into a retry button: a tap clears the
     * search and runs loadCountries again. Each call replaces the previous click listener.
     */
    private void loadStateFailed(String message) {

        if (!isAttached())
            return;

        rvPopularCountries.setVisibility(View.GONE);
        llLoadStateLoading.setVisibility(View.VISIBLE);

        tvLoadingTxt.setVisibility(View.VISIBLE);
        tvLoadingTxt.setText(message);

        llLoadStateLoading.setOnClickListener(view -> {
            searchStateReset(true);
            loadCountries();
        });
    }

    private void loadStateSuccess() {
        if (!isAdded())
            return;

        rvPopularCountries.setVisibility(View.VISIBLE);
        llLoadStateLoading.setVisibility(View.GONE);

        tvLoadingTxt.setVisibility(View.GONE);
        // The text is reset to the loading message so the panel reads correctly the next time it
        // is shown.
        tvLoadingTxt.setText(getString(R.string.dialog_loading));
    }

    /**
     * The values are set both in fields and in arguments; onCreate reads them back from the
     * arguments.
     */
    public static GetDataPlan_LocalFragment newInstance(ProductObject product, String scannedIccid, String planId) {
        GetDataPlan_LocalFragment fragment = new GetDataPlan_LocalFragment();
        fragment.productObject = product;
        fragment.scannedIccid =scannedIccid;
        fragment.redirectLocalPlanId = planId;
        Bundle args = new Bundle();
        args.putSerializable("productObject", product);
        args.putString("scannedIccid", scannedIccid);
        args.putString("redirectLocalPlanId", planId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onFocusChange(View v, boolean hasFocus) {
        // Collapses the app bar on any focus change of the search box, whether focus is gained or
        // lost.
        cardBarLayout.setExpanded(false);
    }

    private void searchStateFailed() {
        rvPopularCountries.setVisibility(View.GONE);
        llDestinationPlanNotAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Filters on a case-insensitive substring of each country's search text. For example, the
     * query "Fr" is lowercased to "fr" and matches a search text of "France". The filter builds a
     * new list, so the product object's list is left unchanged. If nothing matches, the no-match
     * panel is shown and the adapter keeps its previous rows, hidden.
     */
    private void searchStateLoading(@NonNull String query) {

        currentData = new ArrayList<>();

        if(productObject!=null && productObject.getCountries()!=null) {

            for (Country liter : productObject.getCountries()) {
                // toLowerCase with no argument uses the device's default locale.
                if (liter.getCountry_search().toLowerCase()
                        .contains(query.toLowerCase())) {

                    currentData.add(liter);
                }
            }
        }

        if (!currentData.isEmpty()) {
            searchStateSuccess();
            loadListView(currentData);
        } else searchStateFailed();
    }

    /**
     * Shows the full country list again and hides both no-result panels. Passing true also empties
     * the search box, without submitting, and drops its focus.
     */
    private void searchStateReset(boolean clearQuery) {

        if (!isAdded()) return;

        rvPopularCountries.setVisibility(View.VISIBLE);
        llDestinationPlanNotAvailable.setVisibility(View.GONE);
        llNotifyNoPlans.setVisibility(View.GONE);

        if (clearQuery) {
            svCountrySearch.setQuery("", false);
            svCountrySearch.clearFocus();
        }

        // If the product object is null, currentData keeps its previous value and is shown again.
        if(productObject!=null) currentData = productObject.getCountries();
        loadListView(currentData);
    }

    private void searchStateSuccess() {
        if (!isAdded())
            return;

        rvPopularCountries.setVisibility(View.VISIBLE);
        llDestinationPlanNotAvailable.setVisibility(View.GONE);
    }

    /**
     * The country must not be null. A non-null view starts the activity with a scale-up animation
     * from that view; a null view, as used by the redirect, starts it plainly.
     */
    private void toSelectedLocalPlan(Country data, View v) {

        if(getActivity()==null || productObject==null)
            return;

        Intent localPlanActivity = new Intent(getActivity(), GetLocalDataActivity.class);

        // Pass data to the next activity
        localPlanActivity.putExtra("id", data.getCountry_id());
        localPlanActivity.putExtra("country", data.getCountry_title());
        localPlanActivity.putExtra("img", data.getImg());
        localPlanActivity.putExtra("fromPrice", data.getFrom_price());
        localPlanActivity.putExtra("iccid", scannedIccid);
        localPlanActivity.putExtra("microchip_info", productObject.getMicrochip_info());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && v != null) {

            // The start coordinates are relative to the source view and use its scroll offsets;
            // for an unscrolled row both are 0, so the new screen grows from the row's top-left at
            // the row's full size.
            ActivityOptions optionsCompat = ActivityOptions.makeScaleUpAnimation(
                    v,
                    v.getScrollX(),
                    v.getScrollY() , v.getWidth(), v.getHeight());

            startActivity(localPlanActivity, optionsCompat.toBundle());
        }
        else {
            startActivity(localPlanActivity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // SEARCH COUNTRY LISTENER
        svCountrySearch.setOnQueryTextFocusChangeListener(this::onFocusChange);
        // Queries of two or more characters filter, and an empty query restores the full list
        // without clearing the box. A single character does nothing, so typing "F" leaves the
        // current list and "Fr" filters it. Returning false leaves SearchView's default handling
        // in place.
        svCountrySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (s != null && s.length() > 1) searchStateLoading(s);

                else if (s != null && s.length() == 0) searchStateReset(false);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s != null && s.length() > 1) searchStateLoading(s);

                else if (s != null && s.length() == 0) searchStateReset(false);
                return false;
            }
        });

        // Back on the no-match panel clears the query and restores the full list.
        btNotifyBtBack.setOnClickListener(view -> searchStateReset(true));

        // The intro overlay is set up only after the list has loaded.
        loadCountries();

        // Initialize instructions after loading is complete
        initializeIntro();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onActivityCreated, where initializeIntro reads whether the intro was seen.
        session = SessionManager.getInstance(getContext());
        if (getArguments() != null) {
            productObject = (ProductObject) getArguments().getSerializable("productObject");
            scannedIccid = getArguments().getString("scannedIccid");
            // Reading the redirect id from the arguments means a redirect already cleared by
            // loadCountries stays cleared after recreation.
            redirectLocalPlanId = getArguments().getString("redirectLocalPlanId");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_get_data_plan_local, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardBarLayout = view.findViewById(R.id.cardBarLayout);
        rvPopularCountries = view.findViewById(R.id.rv_popularCountries);
        llDestinationPlanNotAvailable = view.findViewById(R.id.llDestinationPlanNotAvailable);
        tvLoadingTxt = view.findViewById(R.id.tvLoadingTxt);
        ivBanner = view.findViewById(R.id.ivBanner);
        llLoadStateLoading = view.findViewById(R.id.llLoading);
        llNotifyNoPlans = view.findViewById(R.id.llNotify);
        btNotifyBtBack = view.findViewById(R.id.btNotifyBtBack);
        svCountrySearch = view.findViewById(R.id.svCountrySearch);

        promoIV = view.findViewById(R.id.promoIV);
        productInfoLL = view.findViewById(R.id.productInfoLL);

        // With nested scrolling off, the list's scroll gestures are not passed through the
        // nested-scrolling chain.
        rvPopularCountries.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rvPopularCountries.setLayoutManager(layoutManager);

        rlOverlayInstructions = view.findViewById(R.id.rlOverlayInstructions);
        btCloseIntro = view.findViewById(R.id.btCloseIntro);
        llSearchIntro = view.findViewById(R.id.llSearchIntro);
        llOverlaySearchBar = view.findViewById(R.id.llOverlaySearchBar);
        llScrollIntro = view.findViewById(R.id.llScrollIntro);
    }

    public void reloadProduct(ProductObject product){
        this.productObject = product;
        // Without a view only the data is stored; onActivityCreated loads it later. With a view,
        // the load and the intro setup run again, and the intro listeners are registered anew.
        if (getView() == null) return;
        loadCountries();

        // Initialize instructions after loading is complete
        initializeIntro();
    }
}
