/*
 * Lets the user set a new password. Both fields are checked locally, then only the new password is
 * sent with the user id. An "OK" response resets the session request type to "0" and restarts at
 * SplashActivity. Cancel does the same reset and restart without any request. Any other response
 * keeps the user on the form with a toast.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.models.ResetPasswordObject;

public class ResetPasswordActivity extends BaseActivity {

    private EditText etNewPassword, etConfirmPassword;
    private AlertDialog loadingDialog;

    /**
     * Checks run in order: new password non-empty, confirmation non-empty, both equal, then
     * length. The first failure puts an error and focus on that field and returns false, so only
     * one error shows at a time.
     */
    private boolean formIsValid() {
        if (!etNewPassword.getText().toString().isEmpty()) {
            if (!etConfirmPassword.getText().toString().isEmpty()) {
                if (etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    // Length must be 6 to 15 inclusive. For example, "abcde" (5) fails, 15
                    // characters pass and 16 fail. A mismatch is reported before any length
                    // problem.
                    if (etNewPassword.getText().toString().length() >= 6 &&
                            etNewPassword.getText().toString().length() <= 15) {
                        return true;
                    } else {
                        etNewPassword.setError(getString(R.string.activity_resetpassword_new_password_length_msg));
                        etNewPassword.requestFocus();
                        return false;
                    }
                } else {
                    etConfirmPassword.setError(getString(R.string.activity_resetpassword_confirm_password_not_match_msg));
                    etConfirmPassword.requestFocus();
                    return false;
                }
            } else {
                etConfirmPassword.setError(getString(R.string.activity_resetpassword_confirm_password_msg));
                etConfirmPassword.requestFocus();
                return false;
            }
        } else {
            etNewPassword.setError(getString(R.string.activity_resetpassword_new_password_msg));
            etNewPassword.requestFocus();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        loadingDialog = AppUtils.createLoading(ResetPasswordActivity.this);

        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        final Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            // Clears the request type before restarting at the splash screen, just as a successful
            // reset does.
            session.setRequestType("0");
            startActivity(new Intent(v.getContext(), SplashActivity.class));
            finish();
        });

        final Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(v -> {
            // Taps that arrive while the activity is finishing are ignored.
            if (!isFinishing()) {
                if (formIsValid()) {
                    AppUtils.showLoading(loadingDialog);
                    // Only the new password is sent; the confirmation field serves only the local
                    // match check.
                    XApi.resetPassword(ResetPasswordActivity.this, userAccount.getUserId(), etNewPassword.getText().toString(), new XApi.XApiCallback<ResetPasswordObject>() {
                        @Override
                        public void onCompleted(@Nullable ResetPasswordObject result, XApi api) {
                            AppUtils.hideLoading(loadingDialog);
                            if (result != null) {
                                // Any status other than "OK" shows the server's own message and
                                // keeps the form open for another try.
                                if (result.getStatus().equals("OK")) {
                                    session.setRequestType("0");
                                    // Navigation is posted to the UI thread before starting
                                    // SplashActivity and finishing.
                                    runOnUiThread(() -> {
                                        Intent reopenActivity = new Intent(ResetPasswordActivity.this, SplashActivity.class);
                                        startActivity(reopenActivity);
                                        finish();
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.activity_resetpassword_system_error_msg), Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onError(Exception error, XApi api) {
                            AppUtils.hideLoading(loadingDialog);
                            error.printStackTrace();
                            // A transport error gets a generic toast; the form and its entered
                            // values stay in place.
                            Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
