/*
 * Shows a searchable, alphabetically indexed list of coverage countries, filled from a remote
 * country list or from a local database. Three paths load data: onActivityCreated, the
 * dashboard-loaded callback registered in the constructor, and a one-time database load in
 * setUserVisibleHint. All of them end in populateListView, which builds the adapter on its first
 * call and only swaps the data afterwards. onCreate must run before any load, because the loads
 * read session and userAccount. A static CoverageLoadedCallback reports whether each populate was
 * the first build or a reload.
 */
package com.garvivex.home.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.garvivex.CountryDetailsActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.core.xUtils.alphabeticalFastScrollRecyclerview.AlphabeticalIndexFastScrollRecyclerView;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.models.CountryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CoverageFragment extends Fragment {

    public static final String FRAGMENT_TAG = "CoverageFragmentTag";
    private SearchView svSearchCountry;
    private AlphabeticalIndexFastScrollRecyclerView rvCountries;
    private CoverageAdapter coverageAdapter;
    private CountriesDBHelper dbHelperr = null;
    public static final int pageNum = 1;
    private SessionManager session ;
    private XUserAccount userAccount;
    private boolean showTripAdvisorContent;
    private LinearLayout llHeader, llLastUpdated, llTripAdvisor;
    private TextView tvLastUpdated;
    /**
     * Set right after the first visibility-triggered database load is started, so later visibility
     * changes never start it again.
     */
    private boolean hasLoadedOnce = false;
    private ProgressBar progress;
    /**
     * Kept so onDestroy can unregister the exact lambda instance that the constructor added.
     */
    private HomeFragment.DashBoardLoadedCallback dashboardLoadedCallback;

    public CoverageFragment() {
        // Every new instance registers its own dashboard callback, which onDestroy removes. The
        // isAttached guard makes callbacks from instances with no live host do nothing.
        HomeFragment.addDashboardLoadedCallback(dashboardLoadedCallback = (loaded, dashboardObject) -> {
            if(isAttached()) {
                if (loaded) {
                    session = SessionManager.getInstance(getContext());
                    // The Trip Advisor section is re-read after the dashboard loads, and only the
                    // exact string "1" makes it visible.
                    showTripAdvisorContent = session.getKeyShowTripadvisor().equals("1");
                    llTripAdvisor.setVisibility(showTripAdvisorContent ? View.VISIBLE : View.GONE);
                }
                // The list is fetched again whether or not the dashboard load succeeded.
                getCountryList();
            }
        });
    }


    /**
     * Runs when the search field gains focus: it hides the index bar and collapses the header over
     * 200 ms, and deactivateSearchBar reverses both when focus is lost.
     */
    private void activateSearchBar() {
        rvCountries.setIndexBarVisibility(false);
        AppUtils.collapse(llHeader, 200, null);
    }

    private void deactivateSearchBar() {
        rvCountries.setIndexBarVisibility(true);
        AppUtils.expand(llHeader, 200,null);
    }

    /**
     * A non-empty response is filtered and shown, an empty one falls back to the database, a null
     * one changes nothing, and an error hides the progress bar and shows a toast. userAccount must
     * already be set by onCreate.
     */
    private void getCountryList() {
        if(isAttached()) {
            XApi.getCountryList(getActivity(), userAccount.getUserId(), new XApi.XApiCallback<ArrayList<CountryModel>>() {
                @Override
                public void onCompleted(ArrayList<CountryModel> countryModels, XApi caller) {

                    if (countryModels != null) {
                        if (countryModels.size() > 0) {

                            // keep only the countries flagged to be shown, then populate the list
                            ArrayList<CountryModel> filteredList = new ArrayList<>();
                            for (CountryModel c : countryModels) {
                                // For example, three countries flagged "1", "0" and "1" give a
                                // two-row list.
                                if (c.getShow_country().equals("1")) {
                                    filteredList.add(c);
                                }
                            }
                            // populateListView touches views, so it is posted to the UI thread.
                            getActivity().runOnUiThread(() -> populateListView(filteredList));

                        } else {
                            if(isAttached()) {
                                // fall back to the locally stored coverage countries
                                CountriesDBHelper.getAllCoverageCountriesList(getActivity(), new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                                    @Override
                                    public void complete(@NonNull ArrayList<CountryModel> countryModelList) {
                                        if(isAttached()) {
                                            ArrayList<String> tempOnlineCountries = new ArrayList<>();
                                            tempOnlineCountries.add(getString(R.string.fragment_dial_selectcountry));
                                            for (CountryModel c : countryModelList) {
                                                tempOnlineCountries.add(c.getName());
                                            }
                                            getActivity().runOnUiThread(() -> populateListView(countryModelList));
                                        }
                                    }

                                    @Override
                                    public void failed() {
                                        // Clearing the stored timestamp makes setLastUpdated hide
                                        // the last-updated row when it next runs.
                                        session.setLastUpdatedCountries("");
                                    }
                                });

                            }
                        }
                    }

                }

                @Override
                public void onError(Exception error, XApi caller) {
                    // The attachment check is repeated because the response can arrive after the
                    // fragment has left its activity.
                    if(isAttached()) {
                        getActivity().runOnUiThread(() -> {
                            if(progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                            Toast.makeText(getActivity(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                        });
                    }
                }
            });

        }


    }

    /**
     * Opens CountryDetailsActivity with the clicked model under the "country" key, so CountryModel
     * must be Serializable or Parcelable for putExtra to accept it.
     */
    private void handleCountryClick(CountryModel model){

        Intent intentCountryDetails = new Intent(getActivity(), CountryDetailsActivity.class);
        intentCountryDetails.putExtra("country", model);
        startActivity(intentCountryDetails);


    }

    /**
     * The listener is static, so one listener is shared by every instance and survives any single
     * fragment; passing null stops notifications.
     */
    static void setCoverageLoadedCallback(CoverageLoadedCallback coverageLoadedCallback) {
        CoverageFragment.coverageLoadedCallback = coverageLoadedCallback;
    }

    /**
     * Guards every asynchronous callback, because those can fire after the fragment is detached or
     * while the host activity is finishing.
     */
    private boolean isAttached(){
        return isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing();
    }



    @Override
    public void onDestroy() {
        // Without this removal, HomeFragment would keep calling a destroyed instance.
        HomeFragment.removeDashboardLoadedCallback(dashboardLoadedCallback);
        super.onDestroy();
    }

    public static CoverageFragment newInstance(){
           return new CoverageFragment();
    }

    private static CoverageLoadedCallback coverageLoadedCallback = null;

    /**
     * complete receives false after the first build of the list and true when an existing
     * adapter's data was replaced.
     */
    public interface CoverageLoadedCallback{
        void complete(boolean reload);
    }


    private void populateListView(final ArrayList<CountryModel> countries) {
        if(isAttached()) {
            try {
                // Click handling, the search focus listener, the last-updated label, the progress
                // fade and the first-load notice are all set up here only.
                if (coverageAdapter == null) {

                    CoverageAdapter.CountryOnClickListener countryOnClickListener = (view, dialog, countryModel) ->{
                        handleCountryClick(countryModel);
                    };

                    coverageAdapter = new CoverageAdapter(getActivity(), countries, null, countryOnClickListener);
                    coverageAdapter.setShowExtraInformation(true);

                    rvCountries.setAdapter(coverageAdapter);
                    svSearchCountry.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            activateSearchBar();
                        } else {
                            deactivateSearchBar();
                        }
                    });

                    // The last-updated label is computed only when the list is first built, not on
                    // reloads.
                    setLastUpdated();

                    if(progress != null) {
                        progress.setProgress(0);
                        // The bar is faded out over 200 ms rather than hidden at once, and GONE is
                        // applied only when the fade ends.
                        progress.animate()
                                .alpha(0f)
                                .setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        progress.setVisibility(View.GONE);
                                        super.onAnimationEnd(animation);
                                    }
                                });

                    }

                    if(coverageLoadedCallback != null){
                        coverageLoadedCallback.complete(false);
                    }
                } else {
                    // Later calls keep the existing adapter and its search filter wiring and only
                    // replace the countries.
                    coverageAdapter.setCoverageCountries(countries);
                    if(coverageLoadedCallback != null){
                        coverageLoadedCallback.complete(true);
                    }
                }

            } catch (Exception e) {
                // Any failure while building is only printed, and the list stays as it was.
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the stored timestamp in the form yyyy-MM-dd HH:mm:ss and shows it as day, short month
     * name and year. The row is hidden if the value is null, empty or cannot be parsed.
     */
    private void setLastUpdated(){
        try {
            if (session.getLastUpdatedCountries() != null && !session.getLastUpdatedCountries().isEmpty()) {

                System.out.print(Locale.getDefault().toString());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date d = simpleDateFormat.parse(session.getLastUpdatedCountries());

                String formattedDate = null;

                // Only the exact locale string zh_TW_Traditional gets the pattern with the 日 and 年
                // markers; every other locale gets dd MMM yyyy.
                if(Locale.getDefault().toString().equals("zh_TW_Traditional")){
                    simpleDateFormat.applyPattern("dd 日 MMM 年 yyyy");
                    formattedDate = simpleDateFormat.format(d);
                }
                else {
                    simpleDateFormat.applyPattern("dd MMM yyyy");
                    formattedDate = simpleDateFormat.format(d);
                }

                tvLastUpdated.setText(String.format("%s %s", getString(R.string.tv_last_updated), formattedDate));
                llLastUpdated.setVisibility(View.VISIBLE);
            }
            else{
                llLastUpdated.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            llLastUpdated.setVisibility(View.GONE);
        }
    }




    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the network fetch once the host activity exists, since getCountryList needs
        // getActivity().
        getCountryList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance(getContext());
        // userAccount depends on session, so the two must be set in this order.
        userAccount = XUserAccount.getInstance(session);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coverage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llHeader = view.findViewById(R.id.llHeader);
        llLastUpdated = view.findViewById(R.id.llLastUpdated);
        tvLastUpdated = view.findViewById(R.id.tvLastUpdated);
        llTripAdvisor = view.findViewById(R.id.llTripAdvisor);

        progress = view.findViewById(R.id.progress);

        // session is set in onCreate, which runs before this view setup.
        showTripAdvisorContent = session.getKeyShowTripadvisor().equals("1");
        llTripAdvisor.setVisibility(showTripAdvisorContent ? View.VISIBLE : View.GONE);

        svSearchCountry = view.findViewById(R.id.svSearchCountry);

        // A single-column grid with auto-measure behaves like a vertical list that sizes itself to
        // its content.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 1) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rvCountries = (AlphabeticalIndexFastScrollRecyclerView) view.findViewById(R.id.rvCountries);
        rvCountries.setLayoutManager(gridLayoutManager);

        // These settings only style the alphabet index bar and the large letter preview shown
        // while scrolling.
        rvCountries.setIndexTextSize(12);
        rvCountries.setIndexBarColor("#FFFFFF");
        rvCountries.setIndexBarCornerRadius(0);
        rvCountries.setIndexBarTransparentValue((float) 0.4);
        rvCountries.setIndexbarMargin(0);
        rvCountries.setIndexBarVisibility(true);
        rvCountries.setIndexbarHighLightTextColor("#FF2E27");
        rvCountries.setIndexBarHighLightTextVisibility(true);
        rvCountries.setIndexBarTextColor("#000000");
        rvCountries.setIndexBarStrokeVisibility(false);


        rvCountries.setPreviewPadding(0);
        rvCountries.setPreviewTextSize(60);
        rvCountries.setPreviewColor("#FF2E27");
        rvCountries.setPreviewTextColor("#FFFFFF");
        rvCountries.setPreviewTransparentValue((float) 0.6);




        // Both submit and each keystroke filter the adapter. Returning false leaves SearchView's
        // default handling in place, and queries typed before the list loads are ignored.
        svSearchCountry.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if(coverageAdapter != null){
                    coverageAdapter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(coverageAdapter != null){
                    coverageAdapter.filter(newText);
                }
                return false;
            }
        });



    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is true only once the view is attached and shown, so hints that arrive
        // before onViewCreated do nothing.
        if (isVisible() && !hasLoadedOnce && session != null && isAttached()) {
            CountriesDBHelper.getAllCoverageCountriesList(getContext(), new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                @Override
                public void complete(@NonNull ArrayList<CountryModel> countryModelList) {
                    // Unlike the network path, this result goes to populateListView without being
                    // posted through runOnUiThread.
                    populateListView(countryModelList);
                }

                @Override
                public void failed() {
                    session.setLastUpdatedCountries("");
                    Toast.makeText(getContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();

                }
            });
            // The flag is set before the database answers, so a failed load is not retried on
            // later visibility changes.
            hasLoadedOnce = true;
        }
    }
}
