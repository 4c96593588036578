/*
 * Gets an ID either from a barcode scan through ZXing's IntentIntegrator or from text typed into a
 * field. It passes that ID, with the isReplacement flag read from the launching intent, to
 * XChip.initializeLinkRequest. When goHome is set it goes to the home page; on success it goes to
 * the data-plan page with the returned iccid. Otherwise it shows a warning pop-up and stays open.
 * Both redirects also finish this activity. The key-in button is enabled only when the typed text
 * is at least 19 characters long.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.xChip.XChip;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScannerActivity extends BaseActivity {

    private static final String TAG = "ScannerActivity";
    private Button btnKeyin;
    private EditText xidEditText;
    private TextView xidcounterTextView;
    private AlertDialog loadingDialog;
    /**
     * Stays false unless the launching intent carries extras; a missing "isReplacement" key also
     * reads as false.
     */
    private boolean isReplacement = false;

    /**
     * The unused View parameter lets this method serve as a click listener via method reference.
     */
    private void initKeyin(View v) {
        initializeLinkRequest(xidEditText.getText().toString());
    }

    private void initScanner(View v) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setOrientationLocked(false);
        // The scan result comes back through onActivityResult.
        intentIntegrator.initiateScan();
    }

    private void initializeLinkRequest(@NonNull String xid) {
        AppUtils.showLoading(loadingDialog);
        // The loading dialog is hidden before any of the three outcomes is handled.
        XChip.initializeLinkRequest(this, xid, isReplacement, (goHome, successful, status, iccid, message) -> {
            AppUtils.hideLoading(loadingDialog);
            XAppRedirection redirection;
            if (goHome) {
                redirection = new XAppRedirection(ScannerActivity.this, XAppRedirection.Pages.HOME);

            } else {
                if (successful) {
                    redirection = new XAppRedirection(ScannerActivity.this, XAppRedirection.Pages.GET_DATA_PLAN)
                            .addExtra("iccid", iccid);
                } else {
                    GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                    imageModel.setStatus(true);
                    imageModel.setIs_gif(false);
                    // The image URL field carries the drawable's resource id as a string rather
                    // than a web address.
                    imageModel.setUrl(String.valueOf(R.drawable.ic_warning_yellow));
                    GenericButtonModel positiveButton = new GenericButtonModel();
                    positiveButton.setRedirect("0");
                    positiveButton.setTitle(getString(R.string.txt_ok));
                    // The server message is shown when present; otherwise a generic linking error
                    // is shown.
                    GenericPopUpModel popUpModel = new GenericPopUpModel(false, false, null, imageModel, "", message != null ? message : getString(R.string.error_linking_pack), positiveButton, null);
                    AppUtils.showGenericInfoDialog(ScannerActivity.this, popUpModel, null, null);
                    // Returning here skips redirect() and finish(), so the user stays on this
                    // screen and can scan or type again.
                    return;
                }
            }
            redirection.redirect();
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not belong to the integrator's
        // scan, and those go to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            // A cancelled scan gives null contents and starts no request.
            if (scanningResult.getContents() != null) {
                initializeLinkRequest(scanningResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        loadingDialog = AppUtils.createLoading(ScannerActivity.this);

        setupNavigationToolbar(getString(R.string.activity_scanner_btnBack));

        if (getIntent() != null && getIntent().getExtras() != null) {
            isReplacement = getIntent().getExtras().getBoolean("isReplacement");
        }

        xidEditText = findViewById(R.id.xidEditText);
        xidcounterTextView = findViewById(R.id.xidcounterTextView);
        btnKeyin = findViewById(R.id.btnKeyin);

        // Applies the watcher's rule to whatever text the field holds when the screen opens.
        int textLength = xidEditText.getText().toString().length();

        xidcounterTextView.setText(String.format("%s/20", textLength));

        // At 18 characters the counter reads "18/20" and the button stays disabled; at 19 or 20 it
        // is enabled and restyled.
        if (textLength >= 19) {

            btnKeyin.setEnabled(true);
            btnKeyin.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_border_red));
            btnKeyin.setTextColor(getResources().getColor(R.color.colorAccent));

        } else {

            btnKeyin.setEnabled(false);
            btnKeyin.setBackground(getResources().getDrawable(R.drawable.border_gray_rounded));
            btnKeyin.setTextColor(getResources().getColor(R.color.lighter_gray));

        }

        final ScannerActivity scannerActivity = ScannerActivity.this;

        Button btnScan = findViewById(R.id.btnScan);
        btnScan.setOnClickListener(scannerActivity::initScanner);

        btnKeyin.setOnClickListener(scannerActivity::initKeyin);

        xidEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the length from the field itself; it matches s, since this runs after the
                // field's text has changed.
                int textLength = xidEditText.getText().toString().length();
                xidcounterTextView.setText(String.format("%s/20", textLength));
                if (textLength >= 19) {

                    btnKeyin.setEnabled(true);
                    btnKeyin.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_border_red));
                    btnKeyin.setTextColor(getResources().getColor(R.color.colorAccent));

                } else {
                    btnKeyin.setEnabled(false);
                    btnKeyin.setBackground(getResources().getDrawable(R.drawable.border_gray_rounded));
                    btnKeyin.setTextColor(getResources().getColor(R.color.lighter_gray));

                }
            }
        });

        // Hides the soft keyboard on entry so it does not cover the scan and key-in buttons.
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, in case a link request is still
        // pending.
        AppUtils.hideLoading(loadingDialog);
        super.onDestroy();
    }
}
