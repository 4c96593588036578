/*
 * Lets the user enter a promo code, optionally prefilled from the "promo_code" intent extra, and
 * sends it uppercased to the server with the user id and a "1"/"0" eSIM-support flag. The server's
 * reply picks one of four outcomes: a confirmation popup whose Proceed button resends the same
 * code with confirmation set to true, a multi-button popup whose buttons route to eSIM
 * installation, pack details, sharing or any named page, a single-button success popup, or a
 * failure popup. The shared loading dialog is shown before the first request and hidden in both
 * the success and error callbacks.
 */
package com.garvivex.applyPromocode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.xChip.XESim;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.XPacks.XPack;
import com.garvivex.multiButtonFullpagePopup.MultiButtonFullPagePopupObject;

public class ApplyPromoCodeActivity extends BaseActivity {
    private static final String TAG = ApplyPromoCodeActivity.class.getSimpleName();
    /**
     * Built once in onCreate and reused for every request; applyPromoCode shows it, and both
     * callback branches hide it.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_promo_code);

        // Must exist before the Apply button can be tapped, because applyPromoCode passes it
        // straight to showLoading.
        loadingDialog = AppUtils.createLoading(this);

        String title = getString(R.string.txt_have_a_code);
        setupNavigationToolbar(title);

        final EditText etPromoCode = findViewById(R.id.etPromoCode);
        // Prefill is optional: with no extras the field keeps its layout text, and a missing
        // "promo_code" key clears it to "" rather than showing "null".
        if (getIntent() != null) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                final String promoCode = extras.getString("promo_code");
                etPromoCode.setText(promoCode != null ? promoCode : "");
            }
        }

        findViewById(R.id.btnApply).setOnClickListener(v -> {
            // The code is uppercased but not trimmed or checked for emptiness, so "summer10" is
            // sent as "SUMMER10" and an empty field is sent as "".
            final String promoCode = etPromoCode.getText().toString().toUpperCase();
            applyPromoCode(promoCode);
            // The request is asynchronous, so the keyboard is hidden right after it starts, not
            // after the reply arrives.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }

    /**
     * The first attempt is always sent with confirmation false; the eSIM capability goes as the
     * string "1" or "0".
     */
    private void applyPromoCode(String code) {
        AppUtils.showLoading(loadingDialog);
        String esim_supported = session.getDeviceInfo().isEsimSupported() ? "1" : "0";
        callApplyPromoCodeAPI(false, code, esim_supported);
    }

    /**
     * The confirmation flag separates the first attempt (false) from the retry the user approved
     * in the confirmation popup (true); code and esim_supported are passed through unchanged so
     * the retry matches the original request.
     */
    private void callApplyPromoCodeAPI(boolean confirmation, String code, String esim_supported) {
        XApi.applyPromoCode(this, userAccount.getUserId(), code, esim_supported, confirmation,
                new XApi.XApiCallback<ApplyPromoCodeResponseObj>() {
            @Override
            public void onCompleted(@Nullable ApplyPromoCodeResponseObj obj, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (obj != null) {
                    if (obj.getStatus().equalsIgnoreCase("OK")) {
                        // The flag is a nullable Boolean, so null is treated like false and falls
                        // through to the result popups.
                        if (obj.getLooking_for_confirmation() != null && obj.getLooking_for_confirmation()) {
                            String d_msg = "";
                            // A null message is replaced with "" because String.format in the
                            // confirmation popup would otherwise print the word "null".
                            if (obj.getMsg() != null) {
                                d_msg = obj.getMsg();
                            }
                            displayApplyPromoCodeConfirmationPopup(d_msg, code, esim_supported);
                        } else {
                            // A non-empty button list gets the multi-button popup; otherwise a
                            // plain success popup is shown with one OK button whose redirect is
                            // "0".
                            if (obj.getButtons() != null && !obj.getButtons().isEmpty()) {
                                displayMultiButtonPopup(obj);
                            } else {
                                GenericButtonModel secondary_btn = new GenericButtonModel();
                                secondary_btn.setRedirect("0");
                                secondary_btn.setTitle(getString(R.string.txt_ok));
                                AppUtils.showSuccessfulPopup(ApplyPromoCodeActivity.this, obj.getMsg(), secondary_btn);
                            }
                        }
                    } else {
                        AppUtils.showUnSuccessfulPopup(ApplyPromoCodeActivity.this, obj.getMsg());
                    }
                } else {
                    // A completed call with no parsed body gets only a short toast; no popup is
                    // shown.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error, XApi api) {
                // Network or parsing failures hide the loader and show a long toast; nothing is
                // retried.
                AppUtils.hideLoading(loadingDialog);
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Cancel is the primary button (redirect "0"); Proceed is the secondary one, and its listener
     * dismisses the dialog and calls the API again with confirmation true.
     */
    private void displayApplyPromoCodeConfirmationPopup(String d_msg, String code, String esim_supported) {
        final GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(false);

        GenericButtonModel primary_btn = new GenericButtonModel();
        primary_btn.setRedirect("0");
        primary_btn.setTitle(getString(R.string.txt_cancel));

        GenericButtonModel secondary_btn = new GenericButtonModel();
        secondary_btn.setRedirect("");
        secondary_btn.setTitle(getString(R.string.txt_proceed));

        AppUtils.DialogOnclickListener secondaryBtnClicked = dialog -> {
            dialog.dismiss();
            callApplyPromoCodeAPI(true, code, esim_supported);
        };
        // The server message is placed in a centred HTML paragraph, e.g. "Replace plan?" becomes
        // <p style="text-align: center"> Replace plan? </p><br>.
        String confirmation_msg = String.format("<p style=\"text-align: center\"> %s </p><br>", d_msg);
        final GenericPopUpModel success_object = new GenericPopUpModel(false, false, null, imageModel, "", confirmation_msg, primary_btn, secondary_btn);
        AppUtils.showGenericInfoDialog(this, success_object, null, secondaryBtnClicked);
    }

    /**
     * The listener receives a page key: "install_esim" and "share_to_your_friend" are handled here
     * using the response's starter pack and do nothing when it is null; any other key is handed to
     * XAppRedirection as a page name.
     */
    private void displayMultiButtonPopup(ApplyPromoCodeResponseObj obj) {
        MultiButtonFullPagePopupObject multiButtonFullPagePopupObj = new MultiButtonFullPagePopupObject(false, obj.getMsg(), obj.getButtons(), obj.getStarterpack());
        AppUtils.showPopupWithMultiButtons(this, multiButtonFullPagePopupObj, (dialog, pageToOpen) -> {
            dialog.dismiss();
            if (pageToOpen.equalsIgnoreCase("install_esim") || pageToOpen.equalsIgnoreCase("share_to_your_friend")) {
                if (multiButtonFullPagePopupObj.getStarterpack() != null) {
                    XPack pack = multiButtonFullPagePopupObj.getStarterpack();
                    if (pack != null) {
                        if (pageToOpen.equalsIgnoreCase("install_esim")) {
                            // Automatic install needs all of: Android P (API 28) or newer, an
                            // enabled XESim, the session's auto-eSIM setting, and
                            // enable_auto_installation == 1 on the pack; otherwise the pack
                            // details page opens with forceUser true.
                            final boolean isESimSetup = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && XESim.getInstance(ApplyPromoCodeActivity.this).isEnabled() && session.getEnableAutoEsim();
                            if (isESimSetup && pack.getEnable_auto_installation() == 1) {
                                new XAppRedirection(ApplyPromoCodeActivity.this, XAppRedirection.Pages.ESIM_MANAGER).addExtra("from", "Link Success Popup").addExtra("forceDownload", true).addExtra("forceUser", false).addExtra("pack", pack).redirect();
                            } else {
                                new XAppRedirection(ApplyPromoCodeActivity.this, XAppRedirection.Pages.X_MANAGER_DETAILS).addExtra("pack", pack).addExtra("forceUser", true).redirect();
                            }
                        } else if (pageToOpen.equalsIgnoreCase("share_to_your_friend")) {
                            performShareAction(pack);
                        }
                    }
                }
            } else {
                new XAppRedirection(ApplyPromoCodeActivity.this, pageToOpen).redirect();
            }
        });
    }

    /**
     * Nothing is shared when the share message is empty; a non-empty link is added after a space,
     * with a line separator at the end, e.g. "Try this" and "L" give "Try this L" and a newline.
     */
    private void performShareAction(XPack xPack) {
        if (xPack == null) return;
        if (!TextUtils.isEmpty(xPack.getShare_msg())) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, !TextUtils.isEmpty(xPack.getShare_link()) ? String.format("%s %s%n", xPack.getShare_msg(), xPack.getShare_link()) : xPack.getShare_msg());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }
}
