/*
 * Signs a user in with a mobile number and password. On creation it shows an HTML note from the
 * session when one is set, reads a remembered phone number and country id from the launching
 * intent, and wires the buttons. It then loads the allowed countries from XApi, falling back to
 * the local countries database when the server returns an empty list. When the countries arrive,
 * setupCountrySelectDialog installs the searchable picker and preselects a country.
 * selectedCountry must be set before Continue can call LoginManager.proceedWithMobile, and a
 * successful login replaces the whole task with HomeActivity.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garvivex.core.AppUtils;
import com.garvivex.core.LoginManager;
import com.garvivex.core.SelectCountryWithSearch;
import com.garvivex.core.XApi;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.CountryModel;
import com.garvivex.models.LoggedInInfoObject;

import java.util.ArrayList;

public class LoginMobileActivity extends BaseActivity {
    private LinearLayout llCountryNameLayout;
    private TextView tvCountryName, tvCountryChangeLabel;
    /**
     * Null until the user picks a country or one is preselected; formIsValid blocks login while it
     * is null.
     */
    private CountryModel selectedCountry;
    private EditText etPrefix, etMobileNum, etPassword;
    /**
     * Allowed countries for the picker. Each getCountryList call replaces it with a new empty
     * list, which is filled asynchronously, so it stays empty until the country request answers.
     */
    private ArrayList<CountryModel> countryList;
    private AlertDialog loadingDialog;
    /**
     * Remembered login values from the launching intent, empty when absent. A non-empty phone
     * number decides how the country is preselected and whether the number field is prefilled.
     */
    private String lastLoginPhoneNumber, lastLoginCountryId;
    private TextView loginNote;
    private SelectCountryWithSearch selectCountryWithSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile);
        loginNote = findViewById(R.id.login_note);
        loginNote.setVisibility(View.GONE);
        // The note is shown only when the session holds a non-empty string, and it is rendered
        // from HTML.
        if ("".equals(session.getMobileLoginNote())) {
            loginNote.setVisibility(View.GONE);
        } else {
            loginNote.setVisibility(View.VISIBLE);
            loginNote.setText(AppUtils.parseHtmlString(session.getMobileLoginNote()));
        }
        Bundle bundle = getIntentExtras();
        // Missing keys default to an empty string, which getSuitableCountry and
        // processSelectedCountry treat as no remembered login.
        lastLoginPhoneNumber = bundle.getString("lastLoginPhoneNo", "");
        lastLoginCountryId = bundle.getString("lastLoginCountryId", "");

        LoginManager loginManager = LoginManager.getInstance(this);
        loadingDialog = AppUtils.createLoading(this);
        llCountryNameLayout = findViewById(R.id.llCountryNameLayout);
        tvCountryName = findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = findViewById(R.id.tvCountryChangeLabel);
        etPrefix = findViewById(R.id.etPrefix);
        etMobileNum = findViewById(R.id.etMobileNum);
        etPassword = findViewById(R.id.etPassword);

        // Tapping the prefix acts like tapping the country row. This class attaches the picker to
        // that row only in setupCountrySelectDialog, after the country list has loaded.
        etPrefix.setOnClickListener(v -> {
            llCountryNameLayout.performClick();
        });

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(v -> {
            if (formIsValid()) {
                try {
                    // formIsValid has already trimmed both fields and written them back, so these
                    // trims send the same text. The id comes from the selectedCountry that
                    // validation required to be non-null.
                    loginManager.proceedWithMobile(selectedCountry.getId(), etMobileNum.getText().toString().trim(), etPassword.getText().toString().trim(), new LoginManager.LoginCompleteCallback() {
                        @Override
                        public void onError(String e) {
                            // runOnUiThread moves the UI work onto the main thread, whichever
                            // thread the LoginManager callback runs on.
                            runOnUiThread(() -> loginManager.showErrorMessage(e));
                        }

                        @Override
                        public void onSuccess(LoggedInInfoObject loggedInInfo) {
                            runOnUiThread(() -> startHomeActivity());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnSignup = findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(v -> {
            startActivity(new Intent(this, SignupMobileActivity.class));
            // Finishing here keeps Back on the signup screen from returning to this login form.
            finish();
        });

        TextView tvForgotPw = findViewById(R.id.tvForgotPw);
        tvForgotPw.setOnClickListener(v -> {
            Intent forgotIntent = new Intent(this, LoginMobileForgotPwdActivity.class);
            // LoginMobileForgotPwdActivity reads these extra keys to prefill its number and
            // preselect the country. The number is passed untrimmed, and an empty id means no
            // country was chosen.
            forgotIntent.putExtra("number", etMobileNum.getText().toString());
            forgotIntent.putExtra("countryId", selectedCountry != null ? selectedCountry.getId() : "");
            startActivity(forgotIntent);
        });
        // Runs asynchronously; the country picker and the preselection are set up only when the
        // request answers.
        getCountryList();
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }

    /**
     * Checks the fields in order and stops at the first failure: country, then number, then
     * password. A missing country opens the picker instead of showing an error.
     */
    private boolean formIsValid() {
        if (selectedCountry == null) {
            llCountryNameLayout.performClick();
            return false;
        }

        // The trimmed text is written back to the field so the length check and the later login
        // call see the same value. For example, " 1234 " becomes "1234", which has length 4 and is
        // rejected as shorter than 5.
        etMobileNum.setText(etMobileNum.getText().toString().trim());
        if (etMobileNum.getText().toString().length() < 5) {
            etMobileNum.setError(getString(R.string.error_pattern_mobile));
            etMobileNum.requestFocus();
            return false;
        }


        // A password of only spaces trims to empty and fails the check, and the password actually
        // sent is the trimmed one.
        etPassword.setText(etPassword.getText().toString().trim());
        if (etPassword.getText().toString().length() < 1) {
            etPassword.setError(getString(R.string.error_password));
            etPassword.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Hides the loading dialog in case a country request is still pending when the screen is
        // destroyed.
        AppUtils.hideLoading(loadingDialog);
        super.onDestroy();
    }

    /**
     * Shows the loading dialog unless the activity is finishing. The success paths hide it later
     * in setupCountrySelectDialog, and the failure paths below hide it themselves.
     */
    private void getCountryList() {
        if (!isFinishing()) {
            AppUtils.showLoading(loadingDialog);
        }
        // A new list for each call; the callbacks below fill this same instance, which the picker
        // later reads through the field.
        countryList = new ArrayList<>();
        XApi.getCountryList(this, userAccount.getUserId(), new XApi.XApiCallback<ArrayList<CountryModel>>() {
            @Override
            public void onCompleted(ArrayList<CountryModel> countries, XApi sender) {
                if (countries != null) {
                    if (countries.size() > 0) {
                        for (CountryModel model : countries) {
                            // Only entries whose allowed flag is the string "1" are kept; any
                            // other value drops the country.
                            if (model.getCountry_allowed().equals("1"))
                                countryList.add(model);
                        }
                        runOnUiThread(() -> setupCountrySelectDialog(countryList));
                    } else {
                        // An empty server list falls back to the allowed countries stored in the
                        // local database.
                        CountriesDBHelper.getAllowedCountries(LoginMobileActivity.this, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                            @Override
                            public void complete(@NonNull ArrayList<CountryModel> roomResult) {
                                countryList.addAll(roomResult);
                                runOnUiThread(() -> setupCountrySelectDialog(countryList));

                            }

                            @Override
                            public void failed() {
                                AppUtils.hideLoading(loadingDialog);
                                // Clears the session's last-update marker for countries after the
                                // local read fails.
                                session.setLastUpdatedCountries("");
                                Toast.makeText(LoginMobileActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // A null result ends loading with a toast and leaves countryList empty, and no
                    // picker is installed.
                    AppUtils.hideLoading(loadingDialog);
                    Toast.makeText(LoginMobileActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception ex, XApi sender) {
                AppUtils.hideLoading(loadingDialog);
                ex.printStackTrace();
                Toast.makeText(LoginMobileActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses a country to preselect, marks it selected, and returns the first match or null.
     * Without a remembered phone number it matches the current network country name by substring
     * or by case-insensitive equality, so for a network name "Guinea" an earlier entry "Equatorial
     * Guinea" would win. With a remembered number it matches lastLoginCountryId exactly.
     */
    private CountryModel getSuitableCountry() {
        if (TextUtils.isEmpty(lastLoginPhoneNumber)) {
            String autoCountryName = AppUtils.getCurrentNetworkCountry(this);
            for (CountryModel model : countryList) {
                if (model.getName().contains(autoCountryName) || model.getName().equalsIgnoreCase(autoCountryName)) {
                    model.setSelected(true);
                    return model;
                }
            }
        } else {
            for (CountryModel model : countryList) {
                if (model.getId().equals(lastLoginCountryId)) {
                    model.setSelected(true);
                    return model;
                }
            }
        }

        return null;
    }

    // Shows the chosen country in the form; a remembered number loses its country prefix
    private void processSelectedCountry(CountryModel selectedCountry) {
        // Stores the choice in the field that formIsValid and the login call read.
        this.selectedCountry = selectedCountry;
        tvCountryName.setText(selectedCountry.getName());
        // The prefix field shows the dialling prefix with a leading plus; for example, prefix "44"
        // gives "+44".
        etPrefix.setText(String.format("+%s", selectedCountry.getPrefix()));
        tvCountryChangeLabel.setText(String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit)));
        tvCountryChangeLabel.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(lastLoginPhoneNumber)) {
            // replaceFirst removes the first match of the prefix, so with prefix "44" and
            // remembered "447700900123" the field gets "7700900123". This runs on every selection,
            // so picking a country again overwrites whatever the user typed with the remembered
            // number.
            etMobileNum.setText(lastLoginPhoneNumber.replaceFirst(this.selectedCountry.getPrefix(), ""));
        }
    }

    /**
     * Runs on the UI thread once the countries are loaded. It installs the searchable picker on
     * the country row, preselects a country when one matches, and ends the loading dialog that
     * getCountryList started.
     */
    private void setupCountrySelectDialog(@NonNull ArrayList<CountryModel> countryList) {
        CoverageAdapter.CountryOnClickListener listener = (view, dialog, model) -> {
            // Marks only the tapped country as selected, matched by id, so the picker holds a
            // single selection.
            for (CountryModel curModel : this.countryList) {
                curModel.setSelected(curModel.getId().equals(model.getId()));
            }
            processSelectedCountry(model);
            // The dialog may be null or already closed; only one that is showing is dismissed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        };

        // The picker is built with the list passed in, but each showDialog call passes the field,
        // which here is the same instance.
        selectCountryWithSearch = new SelectCountryWithSearch(this, countryList, null, listener);
        llCountryNameLayout.setOnClickListener(view -> {
            selectCountryWithSearch.showDialog(this.countryList);
        });

        CountryModel suitableCountry = getSuitableCountry();
        if (suitableCountry != null) {
            processSelectedCountry(suitableCountry);
        } else {
            // no matching country: leave the selection to the user
            this.selectedCountry = null;
            // A placeholder label and a bare "+" prefix mark the unset state. Continue keeps
            // opening the picker until a country is chosen.
            this.tvCountryName.setText(getString(R.string.fragment_dial_selectcountry));
            this.etPrefix.setText("+");
        }
        // Ends the loading dialog on both branches.
        AppUtils.hideLoading(loadingDialog);
    }

    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK with NEW_TASK starts HomeActivity as the root of a fresh task and removes
        // this login screen and everything under it. No finish call is needed, and Back cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
