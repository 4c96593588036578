/*
 * Takes an email address, asks LoginManager to send a login token to it, and on success shows a
 * dialog telling the user to check their mail. An address passed in the "lastLoginEmail" extra is
 * prefilled. The dialog's resend row dismisses it and runs the continue button's click handler
 * again, so a resend goes through the same validation and request. Cancelling the dialog finishes
 * the activity.
 */
package com.garvivex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivex.core.AppUtils;
import com.garvivex.core.LoginManager;

public class LoginEmailActivity extends BaseActivity {

    /**
     * A new dialog is built each time showPopupDialog runs; onDestroy dismisses it if it is still
     * showing.
     */
    private Dialog dialog;
    private EditText login_email;
    private Button login_continue;
    private String lastLoginEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Becomes an empty string when the key is missing and stays null when there are no
            // extras; TextUtils.isEmpty skips the prefill in both cases.
            lastLoginEmail = extras.getString("lastLoginEmail", "");
        }

        final LoginManager loginManager = LoginManager.getInstance(this);

        login_email = findViewById(R.id.etEmail);
        if (!TextUtils.isEmpty(lastLoginEmail)) login_email.setText(lastLoginEmail);

        login_continue = findViewById(R.id.btnLoginContinue);
        login_continue.setOnClickListener(view -> {
            // An invalid address does nothing at all: no request is made and no error is shown.
            if (isValidEmail(login_email.getText())) {
                loginManager.requestEmailToken(login_email.getText().toString(), new LoginManager.RequestCallback() {
                    @Override
                    public void onError(String message) {
                        // Both callbacks go through runOnUiThread so their UI work runs on the
                        // main thread.
                        runOnUiThread(() -> loginManager.showErrorMessage(message));
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(LoginEmailActivity.this::showPopupDialog);
                    }
                });
            }
        });

        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }

    private static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void showPopupDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_email);

        // Back or cancel closes the screen, and touches outside the dialog do not cancel it.
        dialog.setOnCancelListener(di -> finish());
        dialog.setCanceledOnTouchOutside(false);

        final TextView txtEmail = dialog.findViewById(R.id.txtEmail);
        txtEmail.setText(login_email.getText().toString());

        Button btnOpenMail = dialog.findViewById(R.id.btnOpenMail);
        btnOpenMail.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                // When no app handles CATEGORY_APP_EMAIL, startActivity throws
                // ActivityNotFoundException, which is caught below and reported with a toast.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(view.getContext(), getString(R.string.error_login_email_get_app), Toast.LENGTH_LONG).show();
            }
        });

        LinearLayout llResendLink = dialog.findViewById(R.id.llResendLink);
        llResendLink.setOnClickListener((v) -> {
            if (!isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            // This runs the full continue handler, so the field's current text is validated again
            // before the token is requested.
            login_continue.callOnClick();
        });

        // The success callback can arrive after the activity has started finishing, so the dialog
        // is only shown while it is not.
        if (!isFinishing()) dialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
