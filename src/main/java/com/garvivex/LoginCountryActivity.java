/*
 * Lets a signed-in user pick a country, then saves it to the server and opens the home screen.
 * onCreate hides the continue button and calls getCountryList, which fetches countries for the
 * user's id and keeps those flagged allowed; when the server returns an empty list, it loads the
 * allowed countries from the local database instead. setupCountrySelectDialog then builds the
 * searchable picker and preselects a country whose name matches the current network country.
 * processSelectedCountry stores selectedCountry and reveals the continue button, whose click calls
 * saveCountryContinue. The shared loading dialog is shown for the fetch and the save and hidden
 * again on their result paths.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.SelectCountryWithSearch;
import com.garvivex.core.XApi;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.CountryModel;
import com.garvivex.models.SimpleApiObject;

import java.util.ArrayList;

public class LoginCountryActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused for both the country fetch and the save; onDestroy hides
     * it.
     */
    private AlertDialog loadingDialog;
    private Button btnContinue;
    private LinearLayout llCountryNameLayout;
    private TextView tvCountryName;
    private TextView tvCountryChangeLabel;
    /**
     * Stays null until processSelectedCountry runs; the continue handler checks it and shows a
     * toast instead of saving while it is null.
     */
    private CountryModel selectedCountry;
    private SelectCountryWithSearch selectCountryWithSearch;
    /**
     * Replaced by an empty list at the start of getCountryList and filled inside the callbacks;
     * the locale lookups and the country row's click both read it.
     */
    private ArrayList<CountryModel> countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_country);

        loadingDialog = AppUtils.createLoading(this);

        llCountryNameLayout = findViewById(R.id.llCountryNameLayout);
        tvCountryName = findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = findViewById(R.id.tvCountryChangeLabel);
        btnContinue = findViewById(R.id.btnContinue);
        // Kept hidden until a country is chosen; processSelectedCountry makes it visible again.
        btnContinue.setVisibility(View.GONE);
        btnContinue.setOnClickListener(view -> {
            if (selectedCountry != null) {
                try {
                    // Any exception thrown while starting the save is only printed, so in that
                    // case the click has no visible effect.
                    saveCountryContinue(selectedCountry.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginCountryActivity.this, getString(R.string.error_slect_country), Toast.LENGTH_SHORT).show();
            }
        });
        getCountryList();
    }

    private void getCountryList() {
        if (!isFinishing()) AppUtils.showLoading(loadingDialog);
        // A fresh list for each call, so entries from an earlier fetch are not carried over.
        countryList = new ArrayList<>();
        XApi.getCountryList(this, userAccount.getUserId(), new XApi.XApiCallback<ArrayList<CountryModel>>() {
            @Override
            public void onCompleted(ArrayList<CountryModel> response, XApi api) {
                if (response != null) {
                    if (response.size() > 0) {
                        for (CountryModel country : response) {
                            // Only countries whose allowed flag is the string "1" are kept; for
                            // example, three countries flagged "1", "0" and "1" leave two entries
                            // in countryList.
                            if (country.getCountry_allowed().equals("1")) {
                                countryList.add(country);
                            }
                        }
                        // View setup goes through runOnUiThread, so it runs on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread(() -> setupCountrySelectDialog(countryList));
                    } else {
                        // Fall back to the locally stored allowed countries
                        CountriesDBHelper.getAllowedCountries(LoginCountryActivity.this, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                            @Override
                            public void complete(@NonNull ArrayList<CountryModel> result) {
                                countryList.addAll(result);
                                // Passing result instead of countryList gives the same entries,
                                // because countryList was empty before addAll in this branch.
                                runOnUiThread(() -> setupCountrySelectDialog(result));
                            }

                            @Override
                            public void failed() {
                                AppUtils.hideLoading(loadingDialog);
                                // Resets the session's last-updated value for countries to an
                                // empty string when the local lookup fails.
                                session.setLastUpdatedCountries("");
                                Toast.makeText(LoginCountryActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // A null response counts as a failure: loading is hidden, a generic error is
                    // shown and no picker is set up.
                    AppUtils.hideLoading(loadingDialog);
                    Toast.makeText(LoginCountryActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                e.printStackTrace();
                Toast.makeText(LoginCountryActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Returns the first country whose name contains the network country string, or equals it
     * ignoring case, and marks it selected; returns null if none match. For example, "Kenya"
     * matches the name "Kenya" through contains, while "kenya" matches it only through the
     * case-insensitive equality.
     */
    private CountryModel getLocaleCountry() {
        String currentNetworkCountry = AppUtils.getCurrentNetworkCountry(this);
        for (CountryModel item : countryList) {
            if (item.getName().contains(currentNetworkCountry) || item.getName().equalsIgnoreCase(currentNetworkCountry)) {
                item.setSelected(true);
                return item;
            }
        }
        return null;
    }

    /**
     * Uses only the case-sensitive contains test and returns 0 when nothing matches, so a result
     * of 0 is the same for no match and for a match at the first position.
     */
    private int getLocaleIndex() {
        String currentNetworkCountry = AppUtils.getCurrentNetworkCountry(this);
        for (int index = 0; index < countryList.size(); index++) {
            if (countryList.get(index).getName().contains(currentNetworkCountry)) {
                return index;
            }
        }
        return 0;
    }

    private void processSelectedCountry(CountryModel mCountryModel) {
        for (CountryModel item : countryList) {
            // Every entry with the chosen id is marked selected and all others are unmarked, so a
            // stale mark from the locale preselection is cleared.
            item.setSelected(item.getId().equals(mCountryModel.getId()));
        }
        selectedCountry = mCountryModel;
        tvCountryName.setText(mCountryModel.getName());
        tvCountryChangeLabel.setText(String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit)));
        tvCountryChangeLabel.setVisibility(View.VISIBLE);
        btnContinue.setVisibility(View.VISIBLE);
    }

    private void setupCountrySelectDialog(@NonNull ArrayList<CountryModel> countries) {
        // Any pick in the picker goes through processSelectedCountry and then closes the dialog if
        // it is still showing.
        CoverageAdapter.CountryOnClickListener countryOnClickListener = (view, dialog, model) -> {
            processSelectedCountry(model);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        };

        selectCountryWithSearch = new SelectCountryWithSearch(this, countries, null, countryOnClickListener);

        // The picker is reopened with countryList; in both callers it holds the same entries as
        // the list given to the constructor.
        llCountryNameLayout.setOnClickListener(v -> selectCountryWithSearch.showDialog(countryList));

        CountryModel localeCountry = getLocaleCountry();
        if (localeCountry != null) {
            processSelectedCountry(localeCountry);
        } else {
            // With no network match, nothing is selected and continue stays hidden, so the user
            // has to open the picker.
            selectedCountry = null;
            tvCountryName.setText(getString(R.string.fragment_dial_selectcountry));
            btnContinue.setVisibility(View.GONE);
        }
        // Hides the loading that getCountryList started, for both the server and the
        // local-database path.
        AppUtils.hideLoading(loadingDialog);
    }


    /**
     * Sends the chosen id to the server. Only a status of exactly "OK" stores the id in the
     * session and moves to HomeActivity; any other status shows the server's message.
     */
    private void saveCountryContinue(String countryId) {
        AppUtils.showLoading(loadingDialog);

        XApi.updateUserCountry(this, userAccount.getUserId(), countryId, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject response, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (response != null) {
                    if (response.getStatus().equals("OK")) {
                        // The session write and the navigation are done while holding the
                        // activity's monitor.
                        synchronized (LoginCountryActivity.this) {
                            session.setCountryId(String.valueOf(countryId));
                            Intent intent = new Intent(LoginCountryActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so pressing back from home does not
                            // return to the country picker.
                            finish();
                        }
                    } else {
                        Toast.makeText(LoginCountryActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginCountryActivity.this, getString(R.string.error_update_country), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception exception, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                exception.printStackTrace();
                Toast.makeText(LoginCountryActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog before teardown so it is not left attached to the window of a finishing
        // activity.
        AppUtils.hideLoading(loadingDialog);
        super.onDestroy();
    }
}
