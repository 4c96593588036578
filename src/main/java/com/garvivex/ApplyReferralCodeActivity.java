/*
 * Sends the referral code the user typed, together with the user's own referral code, to the
 * server, and shows a loading dialog while the call runs. Both callbacks hide the dialog first. On
 * completion the code shows a success popup when the status is "OK" in any letter case, a failure
 * popup for any other status, and a short toast when no result came back. A request that fails
 * outright ends in a longer toast. The dialog is created in onCreate, which has to run before the
 * button can start a call.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.SimpleApiObject;

/**
 * Lets the user enter a friend's referral code. The server is told the user's own referral code
 * and the entered one, and its message is shown as a success or failure popup.
 */
public class ApplyReferralCodeActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused on every attempt: it is shown before each request and
     * hidden in both callback paths.
     */
    private AlertDialog loadingDialog;

    private void applyReferralCode(String code) {
        AppUtils.showLoading(loadingDialog);
        XApi.applyReferralCode(this, userAccount.getUserReferralCode(), code, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject result, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (result != null) {
                    // Calling equalsIgnoreCase on the literal means a null status does not throw;
                    // it simply goes to the failure popup.
                    if ("OK".equalsIgnoreCase(result.getStatus())) {
                        // The popup's only button closes it and leaves this screen open.
                        GenericButtonModel okButton = new GenericButtonModel();
                        okButton.setRedirect("0");
                        okButton.setTitle(getString(R.string.txt_ok));
                        AppUtils.showSuccessfulPopup(ApplyReferralCodeActivity.this, result.getMsg(), okButton);
                    } else {
                        AppUtils.showUnSuccessfulPopup(ApplyReferralCodeActivity.this, result.getMsg());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_referral_code_entry);

        loadingDialog = AppUtils.createLoading(this);
        setupNavigationToolbar(getString(R.string.activity_apply_referral_code_btnBack));

        final EditText etReferralCode = findViewById(R.id.etReferralCode);
        findViewById(R.id.btnApplyReferralCode).setOnClickListener(v -> {
            closeSoftKeyboard();
            // The text is sent exactly as typed, with no trimming and no empty check, so an empty
            // field still makes a request.
            applyReferralCode(etReferralCode.getText().toString());
        });
    }
}
