/*
 * Requests a password-reset token for a mobile number. The launching intent may carry a number and
 * a country id, as LoginMobileActivity sends them; these prefill the number field and choose the
 * country to preselect. Countries load from XApi, with a fallback to the local database, and
 * setupCountrySelectDialog then installs the searchable picker. selectedCountry must be set before
 * Continue calls LoginManager.requestMobileToken. On success a popup shows the full number and
 * offers to open the messaging app, and cancelling the popup closes this screen.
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

public class LoginMobileForgotPwdActivity extends BaseActivity {
    private LinearLayout llCountryNameLayout;
    private TextView tvCountryName, tvCountryChangeLabel;
    private CountryModel selectedCountry;
    private EditText etPrefix, etMobileNum;
    private ArrayList<CountryModel> countryList;
    private AlertDialog loadingDialog;
    private SelectCountryWithSearch selectCountryWithSearch;

    /**
     * These defaults stay empty when no extras arrive; an empty country id makes preselection use
     * the network country instead.
     */
    private String intentNumber = "";
    private String intentCountryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile_forgot_pwd);
        LoginManager loginManager = LoginManager.getInstance(this);
        loadingDialog = AppUtils.createLoading(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // There is no default here, so an absent key yields null, which the check below keeps
            // out of the field.
            intentNumber = extras.getString("number");
            intentCountryId = extras.getString("countryId", "");
        }

        llCountryNameLayout = findViewById(R.id.llCountryNameLayout);
        tvCountryName = findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = findViewById(R.id.tvCountryChangeLabel);
        etPrefix = findViewById(R.id.etPrefix);
        etMobileNum = findViewById(R.id.etMobileNum);
        if (intentNumber != null) {
            etMobileNum.setText(intentNumber);
        }

        // Tapping the prefix acts like tapping the country row, whose picker is attached only once
        // the countries load.
        etPrefix.setOnClickListener(v -> {
            llCountryNameLayout.performClick();
        });

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(v -> {
            if (formIsValid()) {
                try {
                    // Only the country id and the trimmed number are sent. formIsValid has already
                    // required a country and a number of at least 5 characters.
                    loginManager.requestMobileToken(selectedCountry.getId(), etMobileNum.getText().toString().trim(), new LoginManager.RequestCallback() {
                        @Override
                        public void onError(String e) {
                            runOnUiThread(() -> loginManager.showErrorMessage(e));
                        }

                        @Override
                        public void onSuccess() {
                            // The screen stays open after success; only cancelling the popup
                            // finishes it.
                            runOnUiThread(() -> showPopupDialog());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
        // Loads countries asynchronously; until it answers, the country row has no picker from
        // this class.
        getCountryList();
    }

    /**
     * Same checks as the login form, without a password: a missing country opens the picker, then
     * a trimmed number shorter than 5 characters is rejected. For example, " 1234 " trims to 4
     * characters and fails, while "12 34" keeps its inner space and passes at 5.
     */
    private boolean formIsValid() {
        if (selectedCountry == null) {
            llCountryNameLayout.performClick();
            return false;
        }

        etMobileNum.setText(etMobileNum.getText().toString().trim());
        if (etMobileNum.getText().toString().length() < 5) {
            etMobileNum.setError(getString(R.string.error_pattern_mobile));
            etMobileNum.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Hides the loading dialog in case the country request is still pending on destroy.
        AppUtils.hideLoading(loadingDialog);
        super.onDestroy();
    }

    private void getCountryList() {
        if (!isFinishing()) {
            AppUtils.showLoading(loadingDialog);
        }
        // A new list for each call, filled in place by the callbacks below.
        countryList = new ArrayList<>();
        XApi.getCountryList(this, userAccount.getUserId(), new XApi.XApiCallback<ArrayList<CountryModel>>() {
            @Override
            public void onCompleted(ArrayList<CountryModel> countries, XApi sender) {
                if (countries != null) {
                    if (countries.size() > 0) {
                        for (CountryModel model : countries) {
                            // Keeps only countries whose allowed flag is exactly "1".
                            if (model.getCountry_allowed().equals("1"))
                                countryList.add(model);
                        }
                        runOnUiThread(() -> setupCountrySelectDialog(countryList));
                    } else {
                        // An empty server list falls back to the allowed countries in the local
                        // database.
                        CountriesDBHelper.getAllowedCountries(LoginMobileForgotPwdActivity.this, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                            @Override
                            public void complete(@NonNull ArrayList<CountryModel> countries) {
                                countryList.addAll(countries);
                                // The database result is passed directly. The picker's showDialog
                                // still reads the field, which holds the same entries copied in by
                                // addAll.
                                runOnUiThread(() -> setupCountrySelectDialog(countries));
                            }

                            @Override
                            public void failed() {
                                AppUtils.hideLoading(loadingDialog);
                                // Clears the session's last-update marker for countries after the
                                // local read fails.
                                session.setLastUpdatedCountries("");
                                Toast.makeText(LoginMobileForgotPwdActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // A null result ends loading with a toast, and no picker is installed.
                    AppUtils.hideLoading(loadingDialog);
                    Toast.makeText(LoginMobileForgotPwdActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception ex, XApi sender) {
                AppUtils.hideLoading(loadingDialog);
                ex.printStackTrace();
                Toast.makeText(LoginMobileForgotPwdActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Preselects by the country id from the intent, or by network country name when that id is
     * empty, using a substring-or-equal name match. Returns the first match, marked selected, or
     * null.
     */
    private CountryModel getSuitableCountry() {
        if (intentCountryId.isEmpty()) {
            String autoCountryName = AppUtils.getCurrentNetworkCountry(this);
            for (CountryModel model : countryList) {
                if (model.getName().contains(autoCountryName) || model.getName().equalsIgnoreCase(autoCountryName)) {
                    model.setSelected(true);
                    return model;
                }
            }
        } else {
            for (CountryModel model : countryList) {
                if (model.getId().equals(intentCountryId)) {
                    model.setSelected(true);
                    return model;
                }
            }
        }

        return null;
    }

    /**
     * Selection flags are reset here, so both a picker tap and the automatic preselection leave
     * exactly one country marked, matched by id. The number field is left as it is.
     */
    private void processSelectedCountry(CountryModel selectedCountry) {
        for (CountryModel model : countryList) {
            model.setSelected(model.getId().equals(selectedCountry.getId()));
        }
        this.selectedCountry = selectedCountry;
        tvCountryName.setText(selectedCountry.getName());
        etPrefix.setText(String.format("+%s", selectedCountry.getPrefix()));
        tvCountryChangeLabel.setText(String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit)));
        tvCountryChangeLabel.setVisibility(View.VISIBLE);
    }

    private void setupCountrySelectDialog(@NonNull ArrayList<CountryModel> countryList) {
        // The listener only delegates to processSelectedCountry, then dismisses the dialog if it
        // is still showing.
        CoverageAdapter.CountryOnClickListener listener = (view, dialog, model) -> {
            processSelectedCountry(model);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        };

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
            // The placeholder label and bare "+" show that no country is set; Continue opens the
            // picker until one is chosen.
            this.tvCountryName.setText(getString(R.string.fragment_dial_selectcountry));
            this.etPrefix.setText("+");
        }
        // Ends the loading dialog started in getCountryList, on both branches.
        AppUtils.hideLoading(loadingDialog);
    }

    /**
     * Builds an untitled dialog telling the user to check SMS for the number the token was
     * requested for.
     */
    private void showPopupDialog() {
        Dialog dlg = new Dialog(LoginMobileForgotPwdActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_check_sms);

        // Cancelling, for example with Back, finishes this screen; a touch outside the dialog does
        // not cancel it.
        dlg.setOnCancelListener(dialog -> finish());
        dlg.setCanceledOnTouchOutside(false);

        TextView txtEmail = dlg.findViewById(R.id.txtEmail);
        // Joins the prefix field text with the number; for example, "+44" and "7700900123" give
        // "+447700900123".
        txtEmail.setText(String.format("%s%s", etPrefix.getText().toString(), etMobileNum.getText().toString()));

        Button btnOpenSMS = dlg.findViewById(R.id.btnOpenSMS);
        btnOpenSMS.setOnClickListener(v -> {
            Intent intent;
            try {
                // Opens the default messaging app through its main entry, and NEW_TASK starts it
                // in its own task. If launching throws, a toast is shown instead. The popup stays
                // open either way.
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(v.getContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            }

        });
        // The dialog is not shown once the activity is finishing, since the token callback can
        // arrive after the user has left.
        if (!isFinishing()) {
            dlg.show();
        }
    }
}
