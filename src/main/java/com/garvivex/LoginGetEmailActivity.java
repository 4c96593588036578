/*
 * Collects an email address and sends it with the user id and an optional "sku" extra through
 * XApi.verifyEmailRequest. On an "OK" status it shows a success popup and stores the email in the
 * session. The popup's button dismisses it, redirects to the home page through XAppRedirection and
 * finishes this screen. Empty input is rejected locally with a field error, and no request is
 * sent.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.SimpleApiObject;

public class LoginGetEmailActivity extends BaseActivity {

    private AlertDialog loadingDialog;
    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_get_email);

        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.activity_login_get_email_btnBack));

        etEmail = findViewById(R.id.etEmail);

        Button btnContinue = findViewById(R.id.btnContinue);
        // The sku is read from the extras at each click, not once in onCreate.
        btnContinue.setOnClickListener(view -> requestEmailToken(getIntentExtras().getString("sku")));
        AppUtils.hideSoftKeyboard(LoginGetEmailActivity.this, getWindow(), getCurrentFocus());
    }

    private void requestEmailToken(String sku) {
        // Only emptiness is checked, not format; for example, a single space passes and is sent.
        if (etEmail.getText() != null && !etEmail.getText().toString().isEmpty()) {
            AppUtils.showLoading(loadingDialog);

            // A missing sku is sent as an empty string.
            XApi.verifyEmailRequest(this, userAccount.getUserId(), etEmail.getText().toString(), sku != null ? sku : "", new XApi.XApiCallback<SimpleApiObject>() {
                @Override
                public void onCompleted(@Nullable SimpleApiObject response, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    if (response != null) {
                        if (response.getStatus().equals("OK")) {
                            GenericPopUpModel mModel;
                            GenericPopUpModel.ImageModel mImageModel = new GenericPopUpModel.ImageModel();
                            mImageModel.setStatus(true);
                            mImageModel.setIs_gif(false);
                            // The image url holds the drawable's resource id written as a decimal
                            // string, not a web address.
                            mImageModel.setUrl(String.valueOf(R.drawable.icon_order_success));

                            GenericButtonModel mButtonModel = new GenericButtonModel();
                            // The redirect is left empty; the button's action comes from
                            // mOnclickListener.
                            mButtonModel.setRedirect("");
                            mButtonModel.setTitle(getString(R.string.txt_ok));

                            AppUtils.DialogOnclickListener mOnclickListener = dialog -> {
                                dialog.dismiss();
                                new XAppRedirection(LoginGetEmailActivity.this, XAppRedirection.Pages.HOME).redirect();
                                finish();
                            };

                            // Uses the server's message when present and falls back to a generic
                            // success text.
                            final String message = response.getMsg() != null ? response.getMsg() : getString(R.string.msg_request_success);

                            mModel = new GenericPopUpModel(true, false, null, mImageModel, "", message, mButtonModel, null);
                            AppUtils.showGenericInfoDialog(LoginGetEmailActivity.this, mModel, mOnclickListener, null);

                            // The email is read from the field again here and stored only after an
                            // "OK" status, after the popup has been shown.
                            session.setEmail(etEmail.getText().toString());
                        } else {
                            // A non-OK status shows the server's message, or a fallback text when
                            // the server sends none.
                            Toast.makeText(LoginGetEmailActivity.this, response.getMsg() != null ? response.getMsg() : getString(R.string.error_add_email), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A null response is reported with a generic error and nothing is stored.
                        Toast.makeText(LoginGetEmailActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Exception exception, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    exception.printStackTrace();
                    Toast.makeText(LoginGetEmailActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            etEmail.setError(getString(R.string.error_name));
        }
    }


}
