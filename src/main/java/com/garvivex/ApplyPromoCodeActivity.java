/*
 * Lets the user submit a promo code and reports the server's answer, with the field prefilled from
 * the launching intent's "promo_code" extra. Tapping Apply upper-cases the field text, shows the
 * loading dialog, calls XApi.applyPromoCode with the user id from userAccount and hides the soft
 * keyboard. The callback hides the dialog in both its success and error paths.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.models.SimpleApiObject;

public class ApplyPromoCodeActivity extends BaseActivity {
    private AlertDialog loadingDialog;
    private static final String TAG = ApplyPromoCodeActivity.class.getSimpleName();

    /**
     * Returns at once; the outcome is handled only in the callback, and loadingDialog must already
     * have been created in onCreate.
     */
    private void applyPromoCode(String promoCode) {
        AppUtils.showLoading(loadingDialog);
        XApi.applyPromoCode(this, userAccount.getUserId(), promoCode, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject result, XApi sender) {
                AppUtils.hideLoading(loadingDialog);
                if (result != null) {
                    // Only a status of exactly "OK" counts as applied: the message is shown, the
                    // home page opened and this activity finished so Back does not return to the
                    // form. Any other status shows the server message and leaves the form open.
                    if (result.getStatus().equals("OK")) {
                        Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_LONG).show();
                        new XAppRedirection(ApplyPromoCodeActivity.this, XAppRedirection.Pages.HOME).redirect();
                        finish();
                    } else
                        Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception, XApi sender) {
                AppUtils.hideLoading(loadingDialog);
                exception.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_promo_code);
        loadingDialog = AppUtils.createLoading(this);
        setupNavigationToolbar(getString(R.string.activity_apply_promo_code_btnBack));
        final EditText etPromoCode = findViewById(R.id.etPromoCode);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // getString returns null for an absent key, so the field falls back to an empty string
            // instead.
            etPromoCode.setText(extras.getString("promo_code") != null ? extras.getString("promo_code") : "");
        }
        Button btnApply = findViewById(R.id.btnApply);
        btnApply.setOnClickListener(v -> {
            applyPromoCode(etPromoCode.getText().toString().toUpperCase());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        });
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }
}
