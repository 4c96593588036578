/*
 * Collects the user's first and last name and saves them through XApi.updateUserName. Continue
 * checks that both fields are non-blank, shows a loading dialog and sends the names. An "OK"
 * status stores the names in the session, moves on to LoginCountryActivity and closes this screen.
 * Any other status, a null result or a request error ends the loading dialog and shows a toast.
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
import com.garvivex.models.SimpleApiObject;

public class LoginNameActivity extends BaseActivity {
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_name);
        loadingDialog = AppUtils.createLoading(this);
        EditText etFirstName = findViewById(R.id.etFirstName);
        EditText etLastName = findViewById(R.id.etLastName);

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(v -> {
            // Names are trimmed only for this check. If either is blank, both fields are flagged,
            // even one that is filled.
            if (etFirstName.getText().toString().trim().isEmpty() ||
                    etLastName.getText().toString().trim().isEmpty()) {
                etFirstName.setError(getString(R.string.error_name));
                etLastName.setError(getString(R.string.error_name));
                return;
            }

            AppUtils.showLoading(loadingDialog);
            // The untrimmed text is sent, so surrounding spaces reach the server and, on success,
            // the session.
            XApi.updateUserName(this, userAccount.getUserId(), etFirstName.getText().toString(), etLastName.getText().toString(), new XApi.XApiCallback<SimpleApiObject>() {
                @Override
                public void onCompleted(@Nullable SimpleApiObject res, XApi sender) {
                    AppUtils.hideLoading(loadingDialog);
                    Toast msg = null;
                    if (res != null) {
                        // Only the exact status "OK" counts as success; any other status shows the
                        // server's own message.
                        if (res.getStatus().equals("OK")) {
                            synchronized (LoginNameActivity.this) {
                                session.setFirstName(etFirstName.getText().toString());
                                session.setLastName(etLastName.getText().toString());
                                final Intent intent = new Intent(LoginNameActivity.this, LoginCountryActivity.class);
                                startActivity(intent);
                                // Finishing keeps Back on the country screen from returning to the
                                // name form.
                                finish();
                            }
                        } else {
                            msg = Toast.makeText(LoginNameActivity.this, res.getMsg(), Toast.LENGTH_LONG);
                        }
                    } else {
                        // A null result gets a generic update-name error.
                        msg = Toast.makeText(LoginNameActivity.this, getString(R.string.error_update_name), Toast.LENGTH_LONG);
                    }
                    if (msg != null) {
                        msg.show();
                    }
                }

                @Override
                public void onError(Exception ex, XApi sender) {
                    AppUtils.hideLoading(loadingDialog);
                    ex.printStackTrace();
                    Toast.makeText(LoginNameActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                }
            });
        });
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }
}
