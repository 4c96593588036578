/*
 * Android sign-up screen that registers a user by country, mobile number and password. On creation
 * it shows a loader and fetches countries from XApi, keeping only allowed ones, or reading allowed
 * countries from the local database when the server list is empty. It then builds a searchable
 * picker and preselects the country matching the network country. Continue validates the form and
 * calls LoginManager.requestMobileSignUp, and success opens a dialog pointing the user to their
 * messaging app. selectedCountry and countryList are the shared state, filled asynchronously by
 * the fetch and changed by picker clicks.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.garvivex.models.CountryModel;

import java.util.ArrayList;

public class SignupMobileActivity extends BaseActivity {

    private LinearLayout llCountryNameLayout;
    private TextView tvCountryName;
    private TextView tvCountryChangeLabel;
    private EditText etPrefix;
    private EditText etMobileNum;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    /**
     * Null until the picker or the network-country match sets it; formIsValid treats null as the
     * first failure.
     */
    private CountryModel selectedCountry;
    /**
     * Replaced with a new list on every getCountryList call; the picker listener and
     * getLocaleCountry both read this list, not the one passed to the dialog.
     */
    private ArrayList<CountryModel> countryList;
    private SelectCountryWithSearch selectCountryWithSearch;

    // loader
    private AlertDialog loadingDialog;
    private String requestToken;

    /**
     * Checks run in a fixed order and stop at the first failure, which puts an error on that field
     * and focuses it. The text fields are trimmed and written back as a side effect, so the form
     * shows the trimmed values even when validation fails.
     */
    private boolean formIsValid() {
        if (selectedCountry == null) {
            // Opens the country picker, if its click listener is installed, instead of showing a
            // field error.
            llCountryNameLayout.performClick();
            return false;
        } else {
            etMobileNum.setText(etMobileNum.getText().toString().trim());
        }

        // Only a minimum of 5 characters after trimming is enforced here; content is not checked.
        if (etMobileNum.getText().toString().length() < 5) {
            etMobileNum.setError(getString(R.string.error_pattern_mobile));
            etMobileNum.requestFocus();
            return false;
        }

        etPassword.setText(etPassword.getText().toString().trim());
        if (etPassword.getText().toString().length() < 1) {
            etPassword.setError(getString(R.string.error_password));
            etPassword.requestFocus();
            return false;
        }

        etPasswordConfirm.setText(etPasswordConfirm.getText().toString().trim());
        if (etPasswordConfirm.getText().toString().length() < 1) {
            etPasswordConfirm.setError(getString(R.string.error_password_confirm));
            etPasswordConfirm.requestFocus();
            return false;
        }

        // Both values are already trimmed, so leading or trailing spaces do not cause a mismatch.
        if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
            etPasswordConfirm.setError(getString(R.string.error_password_not_match));
            etPasswordConfirm.requestFocus();
            return false;
        }

        // Length is checked only after the match test, so a mismatch is reported first. Allowed
        // length is 6 to 15 inclusive: a 5-character password fails, and so does a 16-character
        // one, with the same message.
        if ((etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() > 15)) {
            etPassword.setError(getString(R.string.error_password_too_short));
            etPassword.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Shows the loader unless the activity is finishing. In most outcomes it is hidden again, by
     * setupCountrySelectDialog or by an error branch.
     */
    private void getCountryList() {
        if (!isFinishing()) {
            AppUtils.showLoading(loadingDialog);
        }
        countryList = new ArrayList<>();
        XApi.getCountryList(this, userAccount.getUserId(), new XApi.XApiCallback<ArrayList<CountryModel>>() {
            @Override
            public void onCompleted(final ArrayList<CountryModel> result, XApi sender) {
                if (result == null) {
                    // handle error - null data
                    AppUtils.hideLoading(loadingDialog);
                    Toast.makeText(SignupMobileActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                } else {
                    // Only entries whose allowed flag is the string "1" are kept; for flags "1",
                    // "0", "1" the list ends with two countries. The dialog is built through
                    // runOnUiThread because it touches views.
                    if (result.size() > 0) {
                        for (CountryModel country : result) {
                            if (country.getCountry_allowed().equals("1")) {
                                countryList.add(country);
                            }
                        }
                        runOnUiThread(() -> {
                            setupCountrySelectDialog(countryList);
                        });
                    } else { // empty result: fall back to the locally stored allowed countries
                        CountriesDBHelper.getAllowedCountries(SignupMobileActivity.this, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                            @Override
                            public void failed() {
                                AppUtils.hideLoading(loadingDialog);
                                // Clears the session's last-updated countries value when the local
                                // read fails.
                                session.setLastUpdatedCountries("");
                                Toast.makeText(SignupMobileActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void complete(@NonNull ArrayList<CountryModel> data) {
                                // Fills countryList as well as passing data, so later picker
                                // clicks and the locale lookup see these countries.
                                countryList.addAll(data);
                                runOnUiThread(() -> {
                                    setupCountrySelectDialog(data);
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Exception ex, XApi sender) {
                // After a failed fetch countryList stays empty and the row listener is not
                // installed, so no country is preselected.
                AppUtils.hideLoading(loadingDialog);
                ex.printStackTrace();
                Toast.makeText(SignupMobileActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the first country whose name contains the network country name, which is
     * case-sensitive, or equals it ignoring case, and marks it selected. Returns null when none
     * matches.
     */
    private CountryModel getLocaleCountry() {
        String userCountryName = AppUtils.getCurrentNetworkCountry(this);
        CountryModel country = null;

        for (CountryModel countryModel : countryList) {
            if (countryModel.getName().contains(userCountryName) ||
                    countryModel.getName().equalsIgnoreCase(userCountryName)) {
                countryModel.setSelected(true);
                country = countryModel;
                break;
            }
        }

        return country;
    }

    private void processSelectedCountry(CountryModel selectedCountry) {
        this.selectedCountry = selectedCountry;
        tvCountryName.setText(selectedCountry.getName());
        // The prefix is shown with a leading plus, so a prefix of 44 becomes "+44".
        etPrefix.setText(String.format("+%s", String.valueOf(selectedCountry.getPrefix())));
        tvCountryChangeLabel.setText(String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit)));
        tvCountryChangeLabel.setVisibility(View.VISIBLE);
    }

    /**
     * The listener marks only the clicked item as selected in countryList, comparing ids, then
     * applies it to the form and dismisses the picker. The country row opens the picker with
     * countryList. Afterwards the network country is preselected if found; otherwise the selection
     * is cleared and the fields show a placeholder with a bare "+".
     */
    private void setupCountrySelectDialog(@NonNull ArrayList<CountryModel> data) {
        CoverageAdapter.CountryOnClickListener countryOnClickListener = (view, dialog, item) -> {
            for (CountryModel countryModel : countryList) {
                countryModel.setSelected(countryModel.getId().equals(item.getId()));
            }

            processSelectedCountry(item);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        };

        selectCountryWithSearch = new SelectCountryWithSearch(SignupMobileActivity.this, data, null, countryOnClickListener);
        llCountryNameLayout.setOnClickListener(view -> selectCountryWithSearch.showDialog(countryList));

        CountryModel myCountry = getLocaleCountry();

        if (myCountry != null) {
            processSelectedCountry(myCountry);
        } else {
            selectedCountry = null;
            tvCountryName.setText(getString(R.string.fragment_dial_selectcountry));
            etPrefix.setText("+");
        }

        // Hides the loader started in getCountryList for both the server and local-database paths.
        AppUtils.hideLoading(loadingDialog);
    }

    /**
     * Cancelling the dialog, for example with back, finishes this activity, and touches outside it
     * do not cancel it.
     */
    private void showPopupDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_sms);
        dialog.setOnCancelListener(dialog1 -> finish());
        dialog.setCanceledOnTouchOutside(false);

        TextView txtEmail = (TextView) dialog.findViewById(R.id.txtEmail);
        // Shows the number as prefix plus mobile digits; "+44" and "12345" give "+4412345".
        String phoneNumber = String.format("%s%s", etPrefix.getText().toString(), etMobileNum.getText().toString());
        txtEmail.setText(phoneNumber);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOpenSMS);
        btnOk.setOnClickListener(v -> {
            try {
                // Opens the default messaging app as a new task. If no app handles it or starting
                // fails, a toast tells the user to check SMS manually.
                Intent smsIntent = new Intent(Intent.ACTION_MAIN);
                smsIntent.addCategory(Intent.CATEGORY_APP_MESSAGING);
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(smsIntent);
            } catch (Exception e) {
                Toast.makeText(v.getContext(), "Unable to detect default SMS app. Please check your SMS and click the link to continue.", Toast.LENGTH_SHORT).show();
            }
        });

        // Skipped when the activity is already finishing, since a dialog cannot be attached to a
        // closing window.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The loader must be created and the views bound before getCountryList runs, because the fetch
     * shows the loader and its callbacks write to these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_mobile);
        final LoginManager loginManager = LoginManager.getInstance(this);

        // loading dialog
        loadingDialog = AppUtils.createLoading(this);

        llCountryNameLayout = (LinearLayout) findViewById(R.id.llCountryNameLayout);
        tvCountryName = (TextView) findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = (TextView) findViewById(R.id.tvCountryChangeLabel);
        etPrefix = (EditText) findViewById(R.id.etPrefix);
        etMobileNum = (EditText) findViewById(R.id.etMobileNum);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);

        // load country list first
        getCountryList();

        // set listener
        etPrefix.setOnClickListener(view -> llCountryNameLayout.performClick());

        Button continueBtn = (Button) findViewById(R.id.btnContinue);
        continueBtn.setOnClickListener(view -> {
            if (formIsValid()) {
                try {
                    // The country is sent by id rather than by prefix, with trimmed number and
                    // password. Both callbacks post to the UI thread, and exceptions thrown
                    // synchronously by the call are only printed.
                    loginManager.requestMobileSignUp(selectedCountry.getId(), etMobileNum.getText().toString().trim(), etPassword.getText().toString().trim(), new LoginManager.RequestCallback() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(() -> {
                                showPopupDialog();
                            });

                        }

                        @Override
                        public void onError(String errorMessage) {
                            runOnUiThread(() -> {
                                loginManager.showErrorMessage(errorMessage);
                            });

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // back to login page
        Button loginBtn = (Button) findViewById(R.id.btnLogin);
        // Finishing after starting the login screen keeps this screen off the back stack.
        loginBtn.setOnClickListener(view -> {
            startActivity(new Intent(this, LoginMobileActivity.class));
            finish();
        });
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loader before teardown in case a country fetch is still pending.
        AppUtils.hideLoading(loadingDialog);
        super.onDestroy();
    }
}
