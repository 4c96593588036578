/*
 * Lists the regional plans (the Country entries from ProductObject.getRegions) in a searchable
 * RecyclerView and opens GetLocalDataActivity for the chosen region. Arguments are kept both in
 * fields and in the Bundle. Views are found in onViewCreated, and onActivityCreated wires up the
 * search view and back button before calling loadCountries. loadCountries is the main path: it
 * checks the regions, follows a one-time redirect to a given plan id, sets the announcement
 * banner, fills the list and hides the loading panel. currentData holds the list currently shown,
 * and the searchState and loadState helpers switch visibility among the list, the not-available
 * panel, the notify panel and the loading panel.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.XImage;
import com.garvivex.dataPlan.Fragments.Adapters.PopularCountriesAdapter;
import com.garvivex.dataPlan.GetLocalDataActivity;
import com.garvivex.models.Products.Country;
import com.garvivex.models.Products.ProductObject;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class GetDataPlan_RegionalFragment extends Fragment {
    public static final int pageNum = 3;

    //FRAGMENT ARGUMENTS
    private ProductObject productObject;
    private String scannedIccid = "";
    private String redirectRegionalPlanId;

    private PopularCountriesAdapter adapter;
    private ArrayList<Country> currentData;

    private SearchView svCountrySearch;
    //Country List
    private RecyclerView rvPopularCountries;
    private LinearLayout llDestinationPlanNotAvailable;


    private TextView tvLoadingTxt;
    private CardView ivBanner;
    private ImageView promoIV;
    private LinearLayout productInfoLL;

    //loading
    private LinearLayout llLoading;

    //notify
    private LinearLayout llNotifyNoPlans;
    private Button btNotifyBtBack;

    //appbar

    private AppBarLayout cardBarLayout;



    /**
     * A non-empty redirectRegionalPlanId makes loadCountries open the matching region directly
     * once it is found.
     */
    public static GetDataPlan_RegionalFragment newInstance(ProductObject productObject, String scannedIccid,  String redirectRegionalPlanId) {
        GetDataPlan_RegionalFragment fragment = new GetDataPlan_RegionalFragment();
        fragment.productObject = productObject;
        fragment.scannedIccid = scannedIccid;
        fragment.redirectRegionalPlanId = redirectRegionalPlanId;
        Bundle args = new Bundle();
        args.putSerializable("productObject", productObject);
        args.putString("scannedIccid", scannedIccid);
        args.putString("redirectRegionalPlanId", redirectRegionalPlanId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reading the arguments lets a recreated fragment recover all three values. After a
        // redirect has fired, loadCountries removes its key so it is not replayed.
        Bundle args = getArguments();
        if (args != null) {
            productObject = (ProductObject) args.getSerializable("productObject");
            scannedIccid = args.getString("scannedIccid");
            redirectRegionalPlanId = args.getString("redirectRegionalPlanId");
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_data_plan_region, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardBarLayout =view.findViewById(R.id.cardBarLayout);

        rvPopularCountries = view.findViewById(R.id.rv_popularCountries);
        llDestinationPlanNotAvailable = view.findViewById(R.id.llDestinationPlanNotAvailable);
        tvLoadingTxt = view.findViewById(R.id.tvLoadingTxt);
        ivBanner = (CardView)view.findViewById(R.id.ivBanner);
        //holder loading
        llLoading = view.findViewById(R.id.llLoading);

        //holder - not country find, Notify
        llNotifyNoPlans = view.findViewById(R.id.llNotify);
        btNotifyBtBack = view.findViewById(R.id.btNotifyBtBack);

        svCountrySearch = view.findViewById(R.id.svCountrySearch); //search


        promoIV =(ImageView) view.findViewById(R.id.promoIV);
        productInfoLL =(LinearLayout)view.findViewById(R.id.productInfoLL);

        rvPopularCountries.setNestedScrollingEnabled(false);
        // Auto-measure makes the list's height follow its rows, so it can sit with nested
        // scrolling disabled.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()){
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rvPopularCountries.setLayoutManager(mLayoutManager);
    }

    private boolean isAttached(){
        // True only while the fragment is added, not detached, has a context and activity, and
        // that activity is not finishing.
        return isAdded() && !isDetached() && getContext() != null && getActivity()!=null && !getActivity().isFinishing();
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        svCountrySearch.setOnQueryTextFocusChangeListener(this::onFocusChange);
        svCountrySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Two or more characters filter the list and an empty query restores the full
                // list. A single character changes nothing, so deleting back from "fr" to "f"
                // keeps the "fr" results on screen.
                if (query!=null && query.length()>1){
                    searchStateLoading(query);
                }else   if (query!=null && query.length()==0){
                    searchStateReset(false);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText!=null && newText.length()>1){
                    searchStateLoading(newText);
                }else   if (newText!=null && newText.length()==0){
                    searchStateReset(false);
                }
                return false;
            }
        });
        // The back button on the notify panel clears the query text and focus as well as restoring
        // the list.
        btNotifyBtBack.setOnClickListener(v -> searchStateReset(true));

        loadCountries();
    }

    private void onFocusChange(View view, boolean b) {
        // Collapses the app bar on any focus change of the query field, whether focus is gained or
        // lost, since the flag is ignored.
        cardBarLayout.setExpanded(false);
    }
    /**
     * Filters the regions by the search query.
     **/
    private void searchStateLoading(@NonNull String query) {

        // A fresh list is built on each call, so no result carries over into the next search. For
        // the query "Fr", a region whose country_search is "France" matches because both sides are
        // lower-cased before the substring test.
        currentData = new ArrayList<Country>();
        if (productObject != null){
            if (this.productObject.getRegions()!=null) {

                for (Country country : this.productObject.getRegions()) {
                    if (country.getCountry_search().toLowerCase().contains(query.toLowerCase())) {
                        currentData.add(country);

                    }
                }
            }
        }
        // An empty result, including when productObject or its regions are null, shows the
        // not-available panel and leaves the adapter holding its previous list.
        if (!currentData.isEmpty()){

            searchStateSuccess();
            loadListView(currentData);

        } else {
            searchStateFailed();
        }

    }

    /**
     * Shows the list after a search with results.
     **/
    private void searchStateSuccess() {
        if (!isAdded()){
            return;
        }
        rvPopularCountries.setVisibility(View.VISIBLE);
        llDestinationPlanNotAvailable.setVisibility(View.GONE);
    }

    private void searchStateFailed() {
        rvPopularCountries.setVisibility(View.GONE);
        llDestinationPlanNotAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the full region list; resetQuery also clears the search view.
     **/
    private void searchStateReset(boolean resetQuery) {
        if (!isAdded()){
            return;
        }
        rvPopularCountries.setVisibility(View.VISIBLE);
        llDestinationPlanNotAvailable.setVisibility(View.GONE);
        // The notify panel is only ever hidden here and in no other helper shown.
        llNotifyNoPlans.setVisibility(View.GONE);

        if (resetQuery) {
            svCountrySearch.setQuery("", false); // reset search Query
            svCountrySearch.clearFocus();
        }
        // With a null productObject, currentData keeps its last value, so a filtered list from an
        // earlier search is shown again.
        if (productObject != null){
            currentData = productObject.getRegions();
        }

        loadListView(currentData);
    }

    private void loadStateSuccess() {
        if (!isAdded()){
            return;
        }
        rvPopularCountries.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        tvLoadingTxt.setVisibility(View.GONE);
        // Puts the loading text back in place of any error message set by loadStateFailed, so the
        // next time the panel is shown it reads as loading.
        tvLoadingTxt.setText(getString(R.string.dialog_loading));
    }



    private void loadStateFailed(String errorMessage) {

        if (!isAttached()) {
            return;
        }

        // The loading panel doubles as the error view and as the retry target.
        rvPopularCountries.setVisibility(View.GONE);

        llLoading.setVisibility(View.VISIBLE);
        tvLoadingTxt.setVisibility(View.VISIBLE);
        tvLoadingTxt.setText(errorMessage);

        // A tap clears the search and loads the list again from the current productObject.
        llLoading.setOnClickListener(v -> {
            searchStateReset(true);
            loadCountries();
        });
    }


    private void loadCountries() {
        if (productObject != null) {

            // currentData becomes the full regions list here. A null or empty list reports no
            // plans and returns before the redirect, the banner and the list load.
            currentData = productObject.getRegions();
            if (currentData == null || currentData.isEmpty()){
                loadStateFailed(getString(R.string.no_plans_available));
                return;
            }


            // Once a country_id matches, its plan opens and both the field and its argument are
            // cleared, so a reload or a recreated fragment does not open it again. If nothing
            // matches, the id stays and is tried again on the next load. No icon view is passed,
            // so this launch has no scale animation.
            if (this.redirectRegionalPlanId!=null && currentData!=null && !this.redirectRegionalPlanId.isEmpty()) {

                for (Country country : currentData) {
                    if (country.getCountry_id().equals(this.redirectRegionalPlanId)) {

                        toSelectedRegionalPlan(country,null);
                        redirectRegionalPlanId = null;
                        if (getArguments() != null) {
                            getArguments().remove("redirectRegionalPlanId");
                        }
                        break;
                    }
                }
            }


            // The banner follows the same rules as the promo tab: only the exact status "YES"
            // loads the image, and any other status shows the info panel.
            if (productObject.getRegional_data_announcement()!=null) {
            String regional_data_announcement = productObject.getRegional_data_announcement().getStatus();

            if (regional_data_announcement != null && regional_data_announcement.equals("YES")) {

                String regional_imageURL = productObject.getRegional_data_announcement().getImageUrl();
                try {
                    if (getActivity() != null) {
                        XImage.with(getActivity()).load(regional_imageURL)
                                .into(promoIV, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        promoIV.setVisibility(View.VISIBLE);
                                        productInfoLL.setVisibility(View.GONE);
                                        ivBanner.setEnabled(false);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        promoIV.setVisibility(View.GONE);
                                        productInfoLL.setVisibility(View.VISIBLE);
                                        ivBanner.setEnabled(true);
                                        //non e stato possibile caricare l'immagine
                                    }
                                });
                    }
                } catch (Exception e) {

                    // Catches failures thrown while the image request is being set up; the end
                    // state matches onError.
                    promoIV.setVisibility(View.GONE);
                    productInfoLL.setVisibility(View.VISIBLE);
                    ivBanner.setEnabled(true);

                }

            } else {

                promoIV.setVisibility(View.GONE);
                productInfoLL.setVisibility(View.VISIBLE);
                ivBanner.setEnabled(true);
            }
        }

            // The list is filled even when a redirect has just launched the detail activity, so it
            // is ready when the user comes back.
            loadListView(currentData);
            loadStateSuccess();

            return;
        }

        // Reached only when productObject is null. The tap handler set by loadStateFailed calls
        // this method again as the retry.
        loadStateFailed(getString(R.string.unable_to_get_offers_tap_retry));
    }
    /**
     * Populate country list.
     **/
    private void loadListView(ArrayList<Country> currentData) {
        // Skipped once the activity is finishing or the fragment is detached, so no adapter is
        // built against a context that is going away.
        if (!isAttached()) {
            return;
        }

        // Load Country List
        if (currentData != null) {
            // The adapter and its row listener are created once, and later calls swap the list in;
            // notifyDataSetChanged redraws in both cases.
            if (adapter == null) {
                PopularCountriesAdapter.CountryOnclickListener rowClick = (target,imageView, country) -> toSelectedRegionalPlan(country, imageView);
                adapter = new PopularCountriesAdapter(getActivity(), currentData, rowClick);
                rvPopularCountries.setAdapter(adapter);
            } else {
                adapter.setLocalPlans(currentData);
            }

            adapter.notifyDataSetChanged();
        }
    }
    private void toSelectedRegionalPlan(Country selectedCountry, View itemIcon) {

        if (getActivity()==null){
            return;
        }
        if (productObject==null){
            return;
        }

        // The target activity gets the region's id, title, image and starting price, plus the
        // ICCID and microchip info from productObject.
        Intent detailsActivity = new Intent(getActivity(), GetLocalDataActivity.class);

        detailsActivity.putExtra("id", selectedCountry.getCountry_id());
        detailsActivity.putExtra("country", selectedCountry.getCountry_title());
        detailsActivity.putExtra("img", selectedCountry.getImg());
        detailsActivity.putExtra("fromPrice", selectedCountry.getFrom_price());

        detailsActivity.putExtra("iccid", scannedIccid);
        detailsActivity.putExtra("microchip_info", productObject.getMicrochip_info());

        // Check if we're running on Android 5.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scale-up animation grows the new activity out of the tapped row's icon. A null
            // icon (the redirect path) and devices below Lollipop get the default transition.
            if (itemIcon!=null){
                Bundle translateBundle = ActivityOptions.makeScaleUpAnimation(itemIcon,itemIcon.getScrollX(), itemIcon.getScrollY(), itemIcon.getWidth(),itemIcon.getHeight()).toBundle();
                startActivity(detailsActivity,translateBundle);
            }else{
                startActivity(detailsActivity);}
        }else{
            startActivity(detailsActivity);
        }
    }
    // Refreshes the UI with a new product object.
    public void reloadProduct(ProductObject response){
        productObject = response;
        // Without a view, only the object is stored, and onActivityCreated later runs
        // loadCountries with it; this keeps loadCountries away from views that are still null.
        if (getView() == null) return;
        loadCountries();
    }
}
