/*
 * Runs the login screen, which offers either a one-tap "continue" with the last recorded login or
 * buttons for every login method. onCreate reads the stored last-login record from session. If
 * there is one, the recent-login panel opens; if not, the full list shows and the record is
 * fetched from the server by device id, then offered as a tappable card. The shared field
 * golbal_lastLoginObj drives both panels. When pressed, the continue button logs in directly
 * through LoginManager if a refresh token is present, and otherwise routes to the login method
 * matching the stored type. Success on any provider clears the task and opens HomeActivity, while
 * removing the recent session invalidates the refresh token on the server before blanking it
 * locally.
 */
package com.garvivex;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.facebook.login.widget.LoginButton;
import com.garvivex.core.AppUtils;
import com.garvivex.core.LoginManager;
import com.garvivex.core.XApi;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.LoggedInInfoObject;
import com.garvivex.models.lastLogin.InvalidateUserTokenResponseObject;
import com.garvivex.models.lastLogin.LastLoginModel;
import com.garvivex.models.lastLogin.LastLoginResponseObject;

public class LoginActivity extends BaseActivity {


    private LinearLayout ll_loginLayout, ll_lastLoginLayout, ll_lastLoginValue, ll_removeLastLogin, ll_lastLoginDifferently;
    private TextView tv_lastLoginValue, tv_lastLoginDate;
    private Button btn_lastLogin;
    private ProgressBar pb_lastLogin;
    private CardView cv_lastLoginStatus;
    private LoginManager loginManager;
    private LoginButton fbLoginButton;
    /**
     * Last-login record shared by every flow on this screen. It may be null until it is read from
     * session in onCreate or fetched in getLastLoginFromDeviceId, and removeLastLoginRefreshToken
     * mutates it in place.
     */
    private LastLoginModel golbal_lastLoginObj;
    /**
     * Created once in onCreate and shown only around the token-invalidation request.
     */
    private AlertDialog loadingDialog;


    /**
     * Asks the server for the last login tied to this device id. On an "OK" status, which is
     * case-sensitive, the record is written both to session and to the field, so the next onCreate
     * finds it without a network call, and the card is revealed. A null response, any other status
     * or an error hides the spinner and the card, leaving only the full list.
     */
    private void getLastLoginFromDeviceId(String deviceId) {
        XApi.getLastLogedinUserInfo(this, deviceId, session.getLocale(), new XApi.XApiCallback<LastLoginResponseObject>() {
            @Override
            public void onCompleted(@Nullable LastLoginResponseObject object, XApi caller) {
                if (object != null && object.getStatus().equals("OK")) {
                    session.setLastLoginObject(object.getData());
                    golbal_lastLoginObj = object.getData();
                    showLastLoginStateCard();
                } else {
                    hideLastLoginStateCard();
                }
            }

            @Override
            public void onError(Exception e, XApi caller) {
                AppUtils.hideLoading(loadingDialog);
                hideLastLoginStateCard();
            }
        });
    }

    /**
     * Hides the spinner and the card together, so neither loading nor a stale card stays on
     * screen.
     */
    private void hideLastLoginStateCard(){
        pb_lastLogin.setVisibility(View.GONE);
        cv_lastLoginStatus.setVisibility(View.GONE);
    }


    /**
     * Acts only when the record holds a non-empty refresh token. The callbacks may arrive off the
     * main thread, so all UI work is posted with runOnUiThread.
     */
    private void loginFromRefreshToken() {

        if (!TextUtils.isEmpty(golbal_lastLoginObj.getRefresh_token())) {
            try {
                loginManager.proceedWithRefreshToken(golbal_lastLoginObj.getRefresh_token(), golbal_lastLoginObj.getType(), new LoginManager.LoginCompleteCallback() {
                    @Override
                    public void onError(String errorMsg) {

                        // onError treats the token as unusable: it is invalidated on the server
                        // and blanked locally before the message shows. The dialog is null because
                        // no confirmation is open. onFailed below only shows the message and keeps
                        // the token.
                        removeLastLoginRefreshToken(null, golbal_lastLoginObj.getRefresh_token());
                        runOnUiThread(() -> loginManager.showErrorMessage(errorMsg));

                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        super.onFailed(errorMsg);
                        runOnUiThread(() -> loginManager.showErrorMessage(errorMsg));

                    }

                    @Override
                    public void onSuccess(LoggedInInfoObject loggedIn) {
                        runOnUiThread(() -> startHomeActivity());

                    }
                });
            } catch (Exception e) {
                // Exceptions thrown synchronously by proceedWithRefreshToken are printed and
                // swallowed, so the user sees no feedback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the continue button only when the stored type is non-empty. The type is
     * lowercased, so "Google" and "GOOGLE" both match "google". Email and mobile receive the
     * record so their screens open prefilled, and unknown types show a toast.
     */
    private void navigateToLastLoginType() {
        switch (golbal_lastLoginObj.getType().toLowerCase()) {


            case "google":
                proceedWithGmail();
                break;
            case "facebook":
                proceedWithFacebook();
                break;
            case "email":
                proceedWithEmail(golbal_lastLoginObj);
                break;
            case "mobile":
                proceedWithMobile(golbal_lastLoginObj);
                break;
            case "wechat":
                proceedWithWeChat();
                break;
            case "whatsapp":
                proceedWithWhatsApp();
                break;
            default:
                Toast.makeText(this, R.string.error_intent_extra, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to LoginManager so it can complete sign-in flows it launched with
        // this activity.
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadingDialog = AppUtils.createLoading(this);
        // Every view is looked up before the panel choice below, because showRecentLogin and
        // showAllLoginTypes touch these fields.
        pb_lastLogin = findViewById(R.id.pb_lastLogin);
        ll_loginLayout = findViewById(R.id.ll_loginLayout);
        ll_lastLoginLayout = findViewById(R.id.ll_lastLoginLayout);
        ll_lastLoginValue = findViewById(R.id.ll_lastLoginValue);
        cv_lastLoginStatus = findViewById(R.id.cv_lastLoginStatus);
        tv_lastLoginValue = findViewById(R.id.tv_lastLoginValue);
        tv_lastLoginDate = findViewById(R.id.tv_lastLoginDate);
        ll_removeLastLogin = findViewById(R.id.ll_removeLastLogin);
        btn_lastLogin = findViewById(R.id.btn_lastLogin);
        ll_lastLoginDifferently = findViewById(R.id.ll_lastLoginDifferently);
        loginManager = LoginManager.getInstance(this);
        // Loads the stored record before the branch that decides which panel to show.
        golbal_lastLoginObj = session.getLastLoginObj();

        LinearLayout llBtnGoogle = findViewById(R.id.llBtnGoogle);


        llBtnGoogle.setOnClickListener((View v) -> {
            proceedWithGmail();
        });

        // The visible Facebook row delegates to this LoginButton through LoginManager.
        // proceedWithFacebook does nothing if the layout lacks it.
        fbLoginButton = findViewById(R.id.fb_login_button_real);


        LinearLayout llBtnFacebook = findViewById(R.id.llBtnFacebook);
        llBtnFacebook.setOnClickListener((View v) -> {
            proceedWithFacebook();
        });

        LinearLayout llBtnEmail = findViewById(R.id.llBtnEmail);
        llBtnEmail.setOnClickListener((View v) -> {
            // A manual tap passes null so the email screen opens empty. Only the recent-login
            // route passes the stored record.
            proceedWithEmail(null);
        });

        LinearLayout llBtnMobile = findViewById(R.id.llBtnMobile);
        llBtnMobile.setOnClickListener((View v) -> {
            proceedWithMobile(null);
        });

        LinearLayout llBtnWechat = findViewById(R.id.llBtnWechat);
        llBtnWechat.setOnClickListener((View v) -> {
            proceedWithWeChat();
        });

        LinearLayout llBtnWhatsapp = findViewById(R.id.llBtnWhatsapp);
        llBtnWhatsapp.setOnClickListener((View v) -> {
            proceedWithWhatsApp();
        });

        // With a stored record the user goes straight to the one-tap panel. Without one, the full
        // list shows and starts the server lookup.
        if (golbal_lastLoginObj != null) {
            showRecentLogin();
        } else {
            showAllLoginTypes();
        }


        TextView tvTermsOfService = findViewById(R.id.tvTermsOfService);
        tvTermsOfService.setOnClickListener((View v) -> {
            // Opens the terms URL held in session with whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(session.getTermsUrl()));
            startActivity(intent);
        });

        TextView tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener((View v) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(session.getPrivacyUrl()));
            startActivity(intent);
        });
    }

    /**
     * Adds the lastLoginEmail extra only when the record has a non-empty value. It uses a scene
     * transition on API 21 and above and a plain start below that.
     */
    private void proceedWithEmail(LastLoginModel lastObj) {
        Intent intent = new Intent(this, LoginEmailActivity.class);
        if (lastObj != null && !lastObj.getValue().isEmpty()) {
            intent.putExtra("lastLoginEmail", lastObj.getValue());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void proceedWithFacebook() {

        if (fbLoginButton != null) {
            // Both callbacks post to the UI thread, and success replaces the task with
            // HomeActivity.
            loginManager.proceedWithFacebook(fbLoginButton, new LoginManager.LoginCompleteCallback() {
                @Override
                public void onError(String errorMsg) {

                    runOnUiThread(() -> loginManager.showErrorMessage(errorMsg));

                }

                @Override
                public void onSuccess(LoggedInInfoObject loggedIn) {
                    runOnUiThread(() -> startHomeActivity());

                }
            });
        }
    }

    private void proceedWithGmail() {
        // Same callback pattern as Facebook: errors show a message and success opens home.
        loginManager.proceedWithGoogle(new LoginManager.LoginCompleteCallback() {
            @Override
            public void onError(String errorMsg) {

                runOnUiThread(() -> loginManager.showErrorMessage(errorMsg));

            }

            @Override
            public void onSuccess(LoggedInInfoObject loggedIn) {
                runOnUiThread(() -> startHomeActivity());


            }
        });
    }

    /**
     * Prefills phone and country only when the record's type equals LoginManager.Type.Mobile's
     * name, ignoring case. For example, a type of "mobile" sends lastLoginPhoneNo and
     * lastLoginCountryId, while a type of "email" opens the same screen blank.
     */
    private void proceedWithMobile(LastLoginModel lastObj) {
        Intent intent = null;
        if (lastObj != null && !TextUtils.isEmpty(lastObj.getType()) && lastObj.getType().equalsIgnoreCase(LoginManager.Type.Mobile.name())) {
            intent = new Intent(this, LoginMobileActivity.class);
            intent.putExtra("lastLoginPhoneNo", lastObj.getValue());
            intent.putExtra("lastLoginCountryId", lastObj.getCountry_id());
        } else {
            intent = new Intent(this, LoginMobileActivity.class);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void proceedWithWeChat() {
        loginManager.proceedWithWeChat(new LoginManager.LoginCompleteCallback() {
            @Override
            public void onError(String errorMsg) {

                runOnUiThread(() -> loginManager.showErrorMessage(errorMsg));

            }

            @Override
            public void onSuccess(LoggedInInfoObject loggedIn) {
                runOnUiThread(() -> startHomeActivity());


            }
        });
    }

    private void proceedWithWhatsApp() {
        // Uses a RequestCallback whose success carries no login info, so only errors produce
        // feedback here.
        loginManager.proceedWithWhatsApp(new LoginManager.RequestCallback() {
            @Override
            public void onError(String errorMsg) {

                runOnUiThread(() -> loginManager.showErrorMessage(errorMsg));

            }

            @Override
            public void onSuccess() {

            }
        });
    }


    /**
     * Sends the token with kind "refresh" and the active device id, which falls back to an empty
     * string when there is none. The loading dialog is hidden on every outcome.
     */
    private void removeLastLoginRefreshToken(@Nullable Dialog dialog, @NonNull String accessToken) {
        final String[] deviceInfoStatus = new String[1];
        deviceInfoStatus[0] = "";
        if (deviceInfo.getActiveDeviceId() != null) {
            deviceInfoStatus[0] = deviceInfo.getActiveDeviceId();
        }
        AppUtils.showLoading(loadingDialog);
        XApi.invalidateToken(this, accessToken, "refresh", deviceInfoStatus[0], session.getLocale(), new XApi.XApiCallback<InvalidateUserTokenResponseObject>() {
            @Override
            public void onCompleted(@Nullable InvalidateUserTokenResponseObject object, XApi caller) {
                AppUtils.hideLoading(loadingDialog);
                if (object != null) {
                    // On "OK" the token is blanked in both the field and session, so later
                    // launches treat the record as type-only. The removal link is hidden and the
                    // button switches to the outline style used for records without a token. The
                    // confirmation dialog is dismissed only here, after the server accepts.
                    if (object.getStatus().equals("OK")) {
                        golbal_lastLoginObj.setRefresh_token("");
                        session.setLastLoginObject(golbal_lastLoginObj);
                        ll_removeLastLogin.setVisibility(View.GONE);
                        btn_lastLogin.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_border_red));
                        btn_lastLogin.setTextColor(getResources().getColor(R.color.scheme3));
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // A non-OK status shows the server's message, and a null response shows a
                        // generic error.
                        Toast.makeText(LoginActivity.this, object.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.error_intent_extra, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Exception e, XApi caller) {
                AppUtils.hideLoading(loadingDialog);
                // A transport failure shows a separate "cannot reach service" message and keeps
                // the token.
                Toast.makeText(LoginActivity.this, R.string.error_reaching_service, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the full login list with the spinner running. If the record is already known the card
     * appears at once; otherwise it is fetched by device id. If deviceInfo is null, no request is
     * made.
     */
    private void showAllLoginTypes() {
        ll_lastLoginLayout.setVisibility(View.GONE);
        ll_loginLayout.setVisibility(View.VISIBLE);
        pb_lastLogin.setVisibility(View.VISIBLE);

        if (golbal_lastLoginObj != null) {
            showLastLoginStateCard();
        } else {
            if (deviceInfo != null) {
                getLastLoginFromDeviceId(deviceInfo.getActiveDeviceId());
            }
        }
    }

    private void showLastLoginStateCard() {
        pb_lastLogin.setVisibility(View.GONE);
        cv_lastLoginStatus.setVisibility(View.VISIBLE);
        // Tapping the card returns to the one-tap panel. The listener is set on each call,
        // replacing the previous one.
        cv_lastLoginStatus.setOnClickListener((View v) -> {
            showRecentLogin();
        });

    }

    /**
     * Dereferences golbal_lastLoginObj throughout, so callers must ensure it is non-null. The
     * value and date rows are hidden when empty rather than shown blank.
     */
    private void showRecentLogin() {
        ll_loginLayout.setVisibility(View.GONE);
        ll_lastLoginLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(golbal_lastLoginObj.getValue())) {
            tv_lastLoginValue.setText(golbal_lastLoginObj.getValue());
            tv_lastLoginValue.setVisibility(View.VISIBLE);
            ll_lastLoginValue.setVisibility(View.VISIBLE);
        } else {
            tv_lastLoginValue.setVisibility(View.GONE);
            ll_lastLoginValue.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(golbal_lastLoginObj.getDate())) {
            tv_lastLoginDate.setText(golbal_lastLoginObj.getDate());
            tv_lastLoginDate.setVisibility(View.VISIBLE);
        } else {
            tv_lastLoginDate.setVisibility(View.GONE);
        }
        // A stored token marks an active session: the removal link appears and the button gets a
        // solid red background with white text. Without a token, the button uses the outline
        // style.
        if (!TextUtils.isEmpty(golbal_lastLoginObj.getRefresh_token())) {
            ll_removeLastLogin.setOnClickListener((View v) -> {
                showRemoveLastLoginConfirmation(golbal_lastLoginObj.getRefresh_token());
            });
            ll_removeLastLogin.setVisibility(View.VISIBLE);
            btn_lastLogin.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
            btn_lastLogin.setTextColor(getResources().getColor(R.color.white));
        } else {
            ll_removeLastLogin.setVisibility(View.GONE);
            btn_lastLogin.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_border_red));
            btn_lastLogin.setTextColor(getResources().getColor(R.color.scheme3));
        }

        // The button label follows the stored type case-insensitively. An unknown or empty type
        // falls back to the generic continue text.
        if (!TextUtils.isEmpty(golbal_lastLoginObj.getType())) {
            switch (golbal_lastLoginObj.getType().toLowerCase()) {
                case "google":
                    btn_lastLogin.setText(getString(R.string.txt_login_with_google));
                    break;
                case "facebook":
                    btn_lastLogin.setText(getString(R.string.txt_login_with_facebook));
                    break;
                case "email":
                    btn_lastLogin.setText(getString(R.string.txt_login_with_email));
                    break;
                case "mobile":
                    btn_lastLogin.setText(getString(R.string.txt_login_with_mobile));
                    break;
                case "wechat":
                    btn_lastLogin.setText(getString(R.string.txt_login_with_wechat));
                    break;
                case "whatsapp":
                    btn_lastLogin.setText(getString(R.string.txt_login_with_whatsapp));
                    break;
                default:
                    btn_lastLogin.setText(getString(R.string.activity_login_mobile_btnContinue));
                    break;
            }
        } else {
            btn_lastLogin.setText(getString(R.string.activity_login_mobile_btnContinue));
        }

        // Resolved at click time, so a token cleared after this panel was drawn is respected.
        // Token login comes first, then type routing, and otherwise a toast.
        btn_lastLogin.setOnClickListener((View v) -> {
            if (!TextUtils.isEmpty(golbal_lastLoginObj.getRefresh_token())) {
                loginFromRefreshToken();
            } else if (!TextUtils.isEmpty(golbal_lastLoginObj.getType())) {
                navigateToLastLoginType();
            } else {
                Toast.makeText(LoginActivity.this, R.string.error_intent_extra, Toast.LENGTH_SHORT).show();
            }
        });
        // Both branches return to the full list, which shows the card again because the record is
        // already set.
        ll_lastLoginDifferently.setOnClickListener((View v) -> {
            if (golbal_lastLoginObj != null && !TextUtils.isEmpty(golbal_lastLoginObj.getRefresh_token())) {
                showAllLoginTypes();
            } else {
                showAllLoginTypes();
            }

        });
    }


    /**
     * Builds a yes/no popup with no image. "No" carries redirect "0" and gets no listener.
     */
    private void showRemoveLastLoginConfirmation(String refresh_token) {
        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(false);
        GenericButtonModel button1 = new GenericButtonModel();
        button1.setRedirect("0");
        button1.setTitle(getString(R.string.tv_no));
        GenericButtonModel button2 = new GenericButtonModel();
        button2.setRedirect("");
        button2.setTitle(getString(R.string.tv_yes));
        GenericPopUpModel model = new GenericPopUpModel(false, false, null, imageModel, getString(R.string.txt_clear_recent_login_session_title), getString(R.string.txt_clear_recent_login_session_msg), button1, button2);
        // "Yes" receives the open dialog and hands it to the removal, so the popup closes only
        // after the server accepts the invalidation.
        AppUtils.DialogOnclickListener onclickListener = (Dialog dialog) -> {
            removeLastLoginRefreshToken(dialog, refresh_token);
        };


        AppUtils.DialogOnclickListener onclickListener1 = null;

        AppUtils.showGenericInfoDialog(this, model, onclickListener1, onclickListener);
    }

    /**
     * CLEAR_TASK with NEW_TASK drops this login screen and everything beneath it from the back
     * stack, so Back from home does not return to login.
     */
    private void startHomeActivity() {

        Intent homeIntent = new Intent(LoginActivity.this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);


    }

}
