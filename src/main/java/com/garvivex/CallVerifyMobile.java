/*
 * Collects a phone number for call verification. The voice-call country list is loaded from the
 * local database. A country whose name matches the current network country is preselected, and
 * choosing a country fills the dialing prefix. Continue joins the prefix field and the typed
 * digits, passes them to CallVerifyCode as the "number" extra, and closes this screen. The list
 * and the selection are set in the database callback, so the country row has no click listener
 * until a non-empty list arrives.
 */
package com.garvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.core.AppUtils;
import com.garvivex.core.SelectCountryWithSearch;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.models.CountryModel;

import java.util.ArrayList;

public class CallVerifyMobile extends BaseActivity {
    /**
     * Stays null until a non-empty list loads; getLocaleCountry and processSelectedCountry iterate
     * over it, so they must run only after that.
     */
    private ArrayList<CountryModel> countryListVoice;
    private CountryModel selectedCountry;

    private LinearLayout llCountryNameLayout;
    private TextView tvCountryName;
    private TextView tvCountryChangeLabel;
    private EditText etPrefix;
    private EditText etMobileNum;

    private SelectCountryWithSearch selectCountryWithSearch;

    /**
     * Takes the first country in list order whose name contains the network country name or equals
     * it ignoring case, so "Guinea" would also match an earlier "Equatorial Guinea".
     */
    private CountryModel getLocaleCountry(){
        String countryName = AppUtils.getCurrentNetworkCountry(this);
        for (CountryModel country : countryListVoice) {
            if (country.getName().contains(countryName) || country.getName().equalsIgnoreCase(countryName)){
                // Only sets this country's flag; processSelectedCountry then clears the flags of
                // all the others.
                country.setSelected(true);
                return country;
            }
        }
        return null;
    }

    private void populateCountryList() {
        try {
            // Every view change made in complete() is wrapped in runOnUiThread, so it runs on the
            // UI thread whatever thread delivers the results.
            CountriesDBHelper.getAllCountriesVoiceCallList(this, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                @Override
                public void complete(@NonNull ArrayList<CountryModel> results) {
                    // An empty result or a call to failed() leaves the list null and the country
                    // row with no click listener.
                    if(!results.isEmpty()){
                        countryListVoice = results;

                        runOnUiThread(() -> {
                            // Applies the picked country, then dismisses the picker if it is still
                            // showing.
                            CoverageAdapter.CountryOnClickListener countryOnClickListener = (view, dialog, country) -> {
                                processSelectedCountry(country);
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            };

                            selectCountryWithSearch = new SelectCountryWithSearch(CallVerifyMobile.this, results, null, countryOnClickListener);

                            llCountryNameLayout.setOnClickListener(v -> selectCountryWithSearch.showDialog(countryListVoice));

                            //choose local country
                            CountryModel selCountry = getLocaleCountry();
                            if(selCountry != null) {
                                processSelectedCountry(selCountry);
                            } else {
                                //process purposely unselected country so we can clear previously selected country if any
                                selectedCountry = null;
                                tvCountryName.setText(getString(R.string.fragment_dial_selectcountry));
                                etPrefix.setText("+");
                            }
                        });
                    }
                }

                @Override
                public void failed() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the selected flag only on the entry with the same id, then updates the name and the
     * "(…)" change label; a prefix of "44" is shown as "+44".
     */
    private void processSelectedCountry(CountryModel country){
        for (CountryModel countryModel : countryListVoice) {
            countryModel.setSelected(countryModel.getId().equals(country.getId()));
        }
        selectedCountry = country;
        tvCountryName.setText(country.getName());
        etPrefix.setText(String.format("+%s", country.getPrefix()));
        tvCountryChangeLabel.setText(String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit)));
        tvCountryChangeLabel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_verify_mobile);
        setupNavigationToolbar(getString(R.string.activity_call_verify_mobile_btnBack));

        llCountryNameLayout = findViewById(R.id.llCountryNameLayout);
        tvCountryName = findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = findViewById(R.id.tvCountryChangeLabel);

        etPrefix = findViewById(R.id.etPrefix);
        etMobileNum = findViewById(R.id.etMobileNum);
        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(v -> {
            // Only the length is checked: "1234" passes and "123" shows the error; the prefix is
            // not checked and can be a bare "+" when no country is chosen.
            if (etMobileNum.getText().length() >= 4) {
                Intent phoneNumberCode = new Intent(v.getContext(), CallVerifyCode.class);
                // For example "+44" and "7700" give "+447700", which CallVerifyCode reads back
                // from the "number" extra.
                phoneNumberCode.putExtra("number", String.format("%s%s", etPrefix.getText().toString(), etMobileNum.getText().toString()));
                startActivity(phoneNumberCode);
                finish();
            }else {
                etMobileNum.setError("Please enter a valid phone number");
            }
        });
        // Called after every view is bound, because the load callback writes to those views.
        populateCountryList();
    }
}
