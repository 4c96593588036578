/*
 * Shows the countries that have local data plans, taken from a ProductObject passed in the
 * fragment arguments, and opens GetLocalDataActivity when a country is chosen by tapping or by a
 * redirect id. The lifecycle sets things up in order: onCreate reads the arguments, onViewCreated
 * binds the views, and onActivityCreated wires the listeners, fills the country spinner from a
 * local SQLite table, loads the list and shows the intro overlay. Typing at least two characters
 * in the search view filters currentData. When nothing matches, a request panel lets the user pick
 * a country and an arrival date and post a plan request. selectedCountry and selectedDate are
 * shared by the spinner, the date picker and that request, and the request button appears only
 * once both are set.
 */
package com.garvivex.GetDataPlan.Fragments;

import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XImage;
import com.garvivex.DB.CountriesSQLiteHelper;
import com.garvivex.DB.DBGlobal;
import com.garvivex.GetDataPlan.Fragments.Adapters.PopularCountriesAdapter;
import com.garvivex.GetDataPlan.GetLocalDataActivity;
import com.garvivex.models.ClevertapModels.LocalDataPlanCTM;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Products.Country;
import com.garvivex.models.Products.ProductObject;
import com.garvivex.R;
import com.garvivex.StartApplication;
import com.google.android.material.appbar.AppBarLayout;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GetDataPlan_LocalFragment extends Fragment  {

    public static final int pageNum = 1;

    private PopularCountriesAdapter adapter;
    private RecyclerView rv_popularCountries;
    private SearchView svCountrySearch;
    private TextView tvLoadingTxt, tvPCQuestion, tvFromDate;
    private Spinner spinnerCountry;
    private LinearLayout llLoading, llRequestPlans, llRequestPlansBt,llSetDate, llNotifyNoPlans,llOverlaySearchBar;
    private Button btnSetDate, btnRequestPlans, btNotifyBtBack, btCloseIntro;
    private TextView tvNotifyTxt;
    private ImageView promoIV;
    private CardView ivBanner;
    private LinearLayout productInfoLL;
    private LinearLayout llSearchIntro;
    private LinearLayout llScrollIntro;
    private RelativeLayout rlOverlayInstructions;

    private AppBarLayout cardBarLayout;

    /**
     * Holds the last picked date and seeds the picker's initial day, so reopening the dialog shows
     * the previous choice instead of today.
     */
    private Calendar dateSelected;
    /**
     * Picked arrival date as yyyy-MM-dd. Empty means no date has been picked yet, which keeps the
     * request button hidden.
     */
    private String selectedDate = "";
    private String scannedIccid = "";
    /**
     * The list currently shown. It is either productObject's full country list or a new list built
     * by a search.
     */
    private ArrayList<Country> currentData;
    /**
     * Countries read from the local database. Entry i matches spinner position i + 1, because
     * position 0 holds the "select country" placeholder.
     */
    private List<CountryModel> countryList;
    private CountryModel selectedCountry;
    private SessionManager session;
    private ProductObject productObject;
    /**
     * When non-empty, loadCountries opens this country's plan screen directly and then clears both
     * this field and the argument.
     */
    private String redirectLocalPlanId;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Callers
     * pass data through newInstance instead.
     */
    public GetDataPlan_LocalFragment() {
        dateSelected = Calendar.getInstance();
    }

    /**
     * Returns the first index whose country name contains the current network country string, or 0
     * when none does. The caller adds 1 for the placeholder, so a match at index 40 selects
     * spinner row 41, and no match selects the first real country. countryList must already be
     * filled.
     */
    private int getLocaleIndex() {
        String country = AppUtils.getCurrentNetworkCountry(getActivity());
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).name.contains(country))
                return i;
        }
        return 0;
    }

    /**
     * Runs a two-step overlay until the session flag is stored. The first close tap swaps the
     * search hint for the scroll hint. The second hides the overlay and records that the intro was
     * seen.
     */
    private void initializeIntro() {

        if(session.getSeenCountryPlanIntro()){
            rlOverlayInstructions.setVisibility(View.GONE);
        }else{
            rlOverlayInstructions.setVisibility(View.VISIBLE);
            btCloseIntro.setOnClickListener(xView -> {

                if(llSearchIntro.getVisibility() == View.VISIBLE){
                    llSearchIntro.setVisibility(View.INVISIBLE);
                    llScrollIntro.setVisibility(View.VISIBLE);
                }else if(llScrollIntro.getVisibility() == View.VISIBLE){
                    llSearchIntro.setVisibility(View.INVISIBLE);
                    llScrollIntro.setVisibility(View.INVISIBLE);
                    rlOverlayInstructions.setVisibility(View.GONE);
                    session.setSeenCountryPlanIntro(true);
                }

            });

            // Tapping the overlay's fake search bar skips the rest of the intro, marks it seen and
            // hands focus and the soft keyboard to the real search view.
            llOverlaySearchBar.setOnClickListener(view -> {

                llSearchIntro.setVisibility(View.INVISIBLE);
                llScrollIntro.setVisibility(View.INVISIBLE);
                rlOverlayInstructions.setVisibility(View.GONE);
                session.setSeenCountryPlanIntro(true);

                try {
                    svCountrySearch.requestFocus();
                    AppUtils.showSoftKeyboard(this.getContext(), this.getActivity().getWindow(), svCountrySearch);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     * Chooses between success and failure. A null productObject shows the "unable to get offers,
     * tap retry" text. A present object with a null or empty country list shows "no plans
     * available". Otherwise it handles any redirect, sets up the announcement banner, fills the
     * list and returns before the failure call.
     */
    private void loadCountries() {
        ArrayList<Country> products = null;
        int errorId = R.string.no_plans_available;
        if (productObject != null) {
            currentData = productObject.getCountries();
            products = currentData;
            if(products != null && !products.isEmpty()){
                if(redirectLocalPlanId != null && !redirectLocalPlanId.equals("")){
                    // The loop has no break, so every country whose id equals the redirect id
                    // starts the plan screen. No view is passed, so no launch animation is used.
                    for(Country country : currentData){
                        if(country.getCountry_id().equals(redirectLocalPlanId)){
                            toSelectedLocalPlan(country, null);
                        }
                    }
                    // The argument is cleared as well as the field. A retry, or a fragment rebuilt
                    // from its arguments, then does not open the plan screen again.
                    redirectLocalPlanId = "";
                    if (getArguments() != null) {
                        getArguments().putString("redirectLocalPlanId", "");
                    }
                }
                // When the announcement is absent, the banner views keep their layout defaults.
                // When its status is exactly "YES", the promo image is loaded. A successful load
                // hides the product info block and disables the banner card, while a load error or
                // a thrown exception restores the info block.
                if(productObject.getCountry_data_announcement() != null){
                    String status = productObject.getCountry_data_announcement().getStatus();
                    if(status != null && status.equals("YES")){
                        String imageUrl = productObject.getCountry_data_announcement().getImageUrl();
                        try {
                            XImage.with(getActivity()).load(imageUrl).into(promoIV, new com.squareup.picasso.Callback() {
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
                                }
                            });

                        } catch (Exception ex) {
                            promoIV.setVisibility(View.GONE);
                            productInfoLL.setVisibility(View.VISIBLE);
                            ivBanner.setEnabled(true);
                        }
                    }else{
                        promoIV.setVisibility(View.GONE);
                        productInfoLL.setVisibility(View.VISIBLE);
                        ivBanner.setEnabled(true);
                    }
                }

                loadListView(currentData);
                loadStateSuccess();
                return;
            }
        } else {
            errorId = R.string.unable_to_get_offers_tap_retry;
        }
        loadStateFailed(getString(errorId));
    }

    /**
     * Packs the three values under the keys that onCreate reads back. productObject is stored with
     * putSerializable, so ProductObject must be Serializable.
     */
    public static GetDataPlan_LocalFragment newInstance(ProductObject productObject,String scannedIccid, String redirectLocalPlanId) {

        Bundle args = new Bundle();
        args.putSerializable("productObject", productObject);
        args.putString("scannedIccid",scannedIccid);
        args.putString("redirectLocalPlanId", redirectLocalPlanId);
        GetDataPlan_LocalFragment fragment = new GetDataPlan_LocalFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the countries database read-only, builds the spinner items with a placeholder first,
     * and closes the helper in finally even if reading throws. Nothing happens when the fragment
     * is not attached to an activity. The caller is on the main thread, so runOnUiThread runs
     * populateSpinner right away.
     */
    private void populateCountryList() {
        if (getActivity() != null) {
            CountriesSQLiteHelper dbHelper = null;
            try {
                dbHelper = new CountriesSQLiteHelper(getContext(), DBGlobal.AccessType.READ_ONLY);
                countryList = dbHelper.getAllCountiesList();
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.fragment_dial_selectcountry));
                for (CountryModel country : countryList) {
                    items.add(country.name);
                }
                getActivity().runOnUiThread(() -> populateSpinner(items));
            } finally {
                if (dbHelper != null)
                    dbHelper.closeDb();
            }
        }
    }

    private void populateSpinner(@NonNull ArrayList<String> items) {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_list_item_country, items);
        spinnerCountry.setAdapter(spAdapter);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    // Position 0 is the placeholder, so real countries are read at pos - 1. The
                    // bounds check keeps a stale or shorter list from throwing.
                    if (pos > 0) {
                        if (countryList == null || countryList.size() <= (pos - 1)) {
                            return;
                        }
                        try {
                            selectedCountry = countryList.get(pos - 1);
                            tvPCQuestion.setText(String.format(getString(R.string.no_plans_available_question), selectedCountry.name));
                            // The request button needs both a country and a date. setDateField
                            // makes the matching check from the other side, so the picking order
                            // does not matter.
                            if (selectedDate != null && !selectedDate.isEmpty()) {
                                llRequestPlansBt.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            llRequestPlansBt.setVisibility(View.GONE);
                        }
                    } else {
                        // Choosing the placeholder clears the country, shows " - " in the question
                        // and hides the request button.
                        selectedCountry = null;
                        tvPCQuestion.setText(String.format(getString(R.string.no_plans_available_question), " - "));
                        llRequestPlansBt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselect the country of the current mobile network; index 0 is the placeholder entry
        spinnerCountry.post(() -> {
            int pos = getLocaleIndex();
            // Skips preselection when the spinner holds fewer rows than pos + 1, for example when
            // only the placeholder is present.
            if (spinnerCountry.getCount() > pos + 1)
                spinnerCountry.setSelection(pos + 1);
        });
    }

    /**
     * Opens a date picker with a custom white title. The chosen day is stored in dateSelected at
     * 00:00 and formatted into selectedDate, for example 2 March gives yyyy-03-02.
     */
    private void setDateField() {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, (view, year, month, day) -> {
            dateSelected.set(year, month, day, 0, 0);
            selectedDate = dateFormatter.format(dateSelected.getTime());
            tvFromDate.setText(selectedDate);
            if (selectedCountry != null) {
                llRequestPlansBt.setVisibility(View.VISIBLE);
            }
        }, dateSelected.get(Calendar.YEAR), dateSelected.get(Calendar.MONTH), dateSelected.get(Calendar.DAY_OF_MONTH));

        // Blocks days before today while keeping today selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        TextView title = new TextView(getContext());
        title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        title.setPadding(10, 20, 10, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setText(getString(R.string.activity_get_short_trip_data_select_tvFromDate));
        title.setTextColor(Color.parseColor("#000000"));
        title.setBackgroundColor(Color.parseColor("#FFFFFF"));

        datePickerDialog.setCustomTitle(title);
        datePickerDialog.show();
    }


    /**
     * Builds the adapter on first use and later only swaps its list, so the RecyclerView keeps one
     * adapter. Calls made while detached, or with a null list, are ignored. The item tap callback
     * passes the tapped view along for the launch animation.
     */
    public void loadListView(ArrayList<Country> plans) {
        if (isAdded()) {
            if (plans != null) {
                if (adapter == null) {
                    adapter = new PopularCountriesAdapter(getContext(), plans, (view, v, pl) -> {
                        toSelectedLocalPlan(pl, v);
                    });
                    rv_popularCountries.setAdapter(adapter);
                } else {
                    adapter.setLocalPlans(plans);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the message in the loading area and makes that area a retry button. Tapping it clears
     * the search and runs loadCountries again. The listener stays attached after later state
     * changes.
     */
    public void loadStateFailed(String message) {
        if (isAdded()) {
            rv_popularCountries.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            tvLoadingTxt.setVisibility(View.VISIBLE);
            tvLoadingTxt.setText(message);
            llLoading.setOnClickListener((v) -> {
                searchStateReset(true);
                loadCountries();
            });
        }
    }

    /**
     * Shown while a plan request is in flight. It hides the list, the request panel and the notify
     * panel.
     */
    public void loadStateLoading() {
        if (isAdded()) {
            rv_popularCountries.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            tvLoadingTxt.setVisibility(View.VISIBLE);
            tvLoadingTxt.setText(getString(R.string.dialog_loading));
            llRequestPlans.setVisibility(View.GONE);
            llNotifyNoPlans.setVisibility(View.GONE);
        }
    }

    /**
     * Shown after the server accepts a request. If selectedCountry is null, the notify text keeps
     * whatever it held before.
     */
    public void loadStateNoPlansAvailable() {
        if (isAdded()) {
            rv_popularCountries.setVisibility(View.GONE);
            llLoading.setVisibility(View.GONE);
            llRequestPlans.setVisibility(View.GONE);
            if(selectedCountry != null){
                tvNotifyTxt.setText(String.format(getString(R.string.plan_request_notify),selectedCountry.name));
            }
            llNotifyNoPlans.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the list and resets the loading text, so a later failure or loading state starts
     * from the default caption.
     */
    public void loadStateSuccess() {
        if (isAdded()) {
            rv_popularCountries.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.GONE);
            tvLoadingTxt.setVisibility(View.GONE);
            tvLoadingTxt.setText(getString(R.string.dialog_loading));
        }
    }

    /**
     * Runs after onViewCreated has bound every view, so all listeners here can use them. Countries
     * are loaded after the spinner is filled, and the intro comes last so it sits over the loaded
     * content.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any focus change on the search view, gained or lost, collapses the app bar.
        svCountrySearch.setOnQueryTextFocusChangeListener((v, has)-> {
            cardBarLayout.setExpanded(false);
        });
        svCountrySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering starts at two characters. A single character leaves the current list
                // as it is. An empty query restores the full list without touching the query text.
                // Returning false leaves the SearchView's default handling in place.
                if (query != null && query.length() > 1) {
                    searchStateLoading(query);
                } else if (query != null && query.length() == 0) {
                    searchStateReset(false);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && query.length() > 1) {
                    searchStateLoading(query);
                } else if (query != null && query.length() == 0) {
                    searchStateReset(false);
                }
                return false;
            }
        });
        llSetDate.setOnClickListener(view -> setDateField());
        btnSetDate.setOnClickListener(view -> setDateField());
        btnRequestPlans.setOnClickListener(view -> setRequestPlansDate());
        btNotifyBtBack.setOnClickListener(view -> searchStateReset(true));

        populateCountryList();
        loadCountries();

        initializeIntro();
    }

    /**
     * Reads the arguments written by newInstance. Missing strings default to "", which the
     * redirect check treats as no redirect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance(getContext());
        if (getArguments() != null) {
            productObject = (ProductObject) getArguments().getSerializable("productObject");
            scannedIccid = getArguments().getString("scannedIccid", "");
            redirectLocalPlanId = getArguments().getString("redirectLocalPlanId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it.
        return inflater.inflate(R.layout.fragment_get_data_plan_local, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardBarLayout = view.findViewById(R.id.cardBarLayout);

        rv_popularCountries = view.findViewById(R.id.rv_popularCountries);
        tvLoadingTxt = view.findViewById(R.id.tvLoadingTxt);
        ivBanner = view.findViewById(R.id.ivBanner);
        tvPCQuestion = view.findViewById(R.id.tvPCQuestion);
        llRequestPlans = view.findViewById(R.id.requestPlans);
        // The request panel starts hidden. Only a search with no matches shows it.
        llRequestPlans.setVisibility(View.GONE);
        llSetDate = view.findViewById(R.id.llSetDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        btnSetDate = view.findViewById(R.id.btnSet);
        spinnerCountry = view.findViewById(R.id.spinnerCountry);
        llRequestPlansBt = view.findViewById(R.id.llRequestPlansBT);
        btnRequestPlans = view.findViewById(R.id.btnRequestPlans);
        llLoading = view.findViewById(R.id.llLoading);
        llNotifyNoPlans = view.findViewById(R.id.llNotify);
        btNotifyBtBack = view.findViewById(R.id.btNotifyBtBack);
        tvNotifyTxt = view.findViewById(R.id.tvNotifyTxt);
        svCountrySearch = view.findViewById(R.id.svCountrySearch);
        promoIV = view.findViewById(R.id.promoIV);
        productInfoLL = view.findViewById(R.id.productInfoLL);

        rv_popularCountries.setNestedScrollingEnabled(false);
        // Turns off nested scrolling and turns on auto-measure, so the list sizes itself to its
        // rows inside the scrolling parent instead of scrolling on its own.
        rv_popularCountries.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        });

        rlOverlayInstructions = view.findViewById(R.id.rlOverlayInstructions);
        btCloseIntro = view.findViewById(R.id.btCloseIntro);
        llSearchIntro = view.findViewById(R.id.llSearchIntro);
        llOverlaySearchBar = view.findViewById(R.id.llOverlaySearchBar);
        llScrollIntro = view.findViewById(R.id.llScrollIntro);

    }

    /**
     * Hides the list and shows the request panel. Only the date label is reset to its prompt;
     * selectedDate keeps its value, so the request button state is unchanged.
     */
    public void searchStateFailed() {
        rv_popularCountries.setVisibility(View.GONE);
        tvFromDate.setText(getString(R.string.activity_get_short_trip_data_select_tvFromDate));
        if (selectedCountry != null) {
            tvPCQuestion.setText(String.format(getString(R.string.no_plans_available_question), selectedCountry.name));
        }
        llRequestPlans.setVisibility(View.VISIBLE);
    }

    /**
     * Case-insensitive substring match on each country's search text. For query "Ke", any country
     * whose search text contains "ke" in any case is kept. The result replaces currentData, while
     * productObject's list is left untouched.
     */
    public void searchStateLoading(@NonNull String query) {
        currentData = new ArrayList<>();
        if (productObject != null && productObject.getCountries() != null) {
            for (Country country : productObject.getCountries()) {
                if (country.getCountry_search().toLowerCase().contains(query.toLowerCase())) {
                    currentData.add(country);
                }
            }
        }
        // Shows the list before refilling it. An empty result goes to the request panel instead.
        if (currentData.size() != 0) {
            searchStateSuccess();
            loadListView(currentData);
        } else {
            searchStateFailed();
        }
    }

    /**
     * Shows the full product list again. With clear set, it also empties the query without
     * submitting and drops focus. The empty query then fires onQueryTextChange, which calls this
     * again with clear set to false.
     */
    public void searchStateReset(boolean clear) {
        if (isAdded()) {
            rv_popularCountries.setVisibility(View.VISIBLE);
            llRequestPlans.setVisibility(View.GONE);
            llNotifyNoPlans.setVisibility(View.GONE);
            if (clear) {
                svCountrySearch.setQuery("", false);
                svCountrySearch.clearFocus();
            }
            if (productObject != null) {
                currentData = productObject.getCountries();
            }
            loadListView(currentData);
        }
    }

    public void searchStateSuccess() {
        if (isAdded()) {
            rv_popularCountries.setVisibility(View.VISIBLE);
            llRequestPlans.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the request as a form with basic authentication and a 60-second timeout. It does
     * nothing while no country is selected. The user id comes from the logged-in info map. The URL
     * is parsed and rebuilt without added parameters, so every value travels in the body.
     */
    public void setRequestPlansDate() {

        if(selectedCountry != null){

            loadStateLoading();
            String userId = (String) session.getLoggedInInfo().get("settingsuid");

            Uri.Builder tmpBuilder = Uri.parse(AppConfig.getApiCountryplanRequest()).buildUpon();
            String requestCountryPlansUrl = tmpBuilder.toString();

            Ion.with(getContext())
                    .load(requestCountryPlansUrl)
                    .setTimeout(60000)
                    .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                    .setBodyParameter("user_id", userId)
                    .setBodyParameter("country_id", selectedCountry.id)
                    .setBodyParameter("arrival_date", selectedDate)
                    .setBodyParameter("country_name", selectedCountry.name)
                    .asJsonObject()
                    .setCallback((e, result) -> {
                        Log.d("Country plans request", "---- Le results: " + result);
                        // The response body is only logged. Any call that completes without an
                        // exception counts as accepted and shows the no-plans notice.
                        if (e == null) {
                            Log.d("Country plans No error", "---- Le results: " + result);
                            // The callback may run off the main thread, so the UI change is posted
                            // to the main looper. loadStateNoPlansAvailable checks isAdded itself.
                            new Handler(Looper.getMainLooper())
                                    .post(this::loadStateNoPlansAvailable);

                        } else {

                            // Something went wrong
                            new Handler(Looper.getMainLooper())
                                    .post(() -> {
                                        if (isAdded()) {
                                            // The failure state's retry tap reloads the country
                                            // list. It does not resend the request.
                                            loadStateFailed(getString(R.string.plan_request_failed));
                                        }
                                    });
                        }
                    });
        }

    }

    /**
     * Sends the country's id, title and image to GetLocalDataActivity, along with the scanned
     * ICCID and the product's microchip and starter-pack values. Nothing starts while the fragment
     * is detached or productObject is null.
     */
    public void toSelectedLocalPlan(Country pl, View v) {
        if (getActivity() != null && productObject != null) {
            Intent iActivity = new Intent(getActivity(), GetLocalDataActivity.class);
            iActivity.putExtra("id", pl.getCountry_id());
            iActivity.putExtra("country", pl.getCountry_title());
            iActivity.putExtra("img", pl.getImg());
            iActivity.putExtra("iccid", scannedIccid);
            iActivity.putExtra("microchip_info", productObject.getMicrochip_info());
            iActivity.putExtra("starterPack", productObject.getStarterpack());

            // The analytics event is pushed only when a CleverTap instance exists, so a missing
            // instance just skips tracking.
            if (StartApplication.getCleverTapInstance() != null) {
                StartApplication.getCleverTapInstance().pushEvent("Local Data Plan Country Selected", LocalDataPlanCTM.ldpCountrySelectedAndProceedData(pl.getCountry_title()));
            }

            // When the call comes from a list tap, v is the item view. The new screen then scales
            // up from that view's bounds on Lollipop and later. Redirect launches pass null and
            // start without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && v != null) {
                startActivity(iActivity, ActivityOptions
                        .makeScaleUpAnimation(v, v.getScrollX(), v.getScrollY(), v.getWidth(), v.getHeight())
                        .toBundle());
            } else {
                startActivity(iActivity);
            }
        }
    }
}
