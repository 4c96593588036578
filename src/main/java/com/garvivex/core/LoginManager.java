/*
 * Runs every sign-in route for one Activity: Google, Facebook and WeChat SDK sign-ins, mobile and
 * password, one-time tokens and refresh tokens, plus token, sign-up and WhatsApp contact requests.
 * Each proceedWith method stores the caller's LoginCompleteCallback and a Type in fields, then
 * builds a LoginRequest subclass whose constructor adds device, locale, push and referral data.
 * proceedToLogin sends that request through XApi and saves the returned user into SessionManager.
 * SDK results come back later: the host Activity must forward onActivityResult for Google and
 * Facebook, and WeChat replies through the WeChatLoginCallback methods. Failures go to the stored
 * callback when one is set, otherwise to a Toast.
 */
package com.garvivex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garvivex.R;
import com.garvivex.XLocaleHelper;
import com.garvivex.models.FacebookLogin.FacebookLoginObject;
import com.garvivex.models.LoggedInInfoObject;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.WeChat.UserInfo;
import com.garvivex.models.WhatsappDetailsModel;
import com.garvivex.wxapi.WXEntryActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements both the Facebook result callback and the WeChat entry callback, so both SDKs deliver
 * results straight into this instance. The callback and type fields hold only the latest attempt,
 * because every proceed call overwrites them.
 */
public class LoginManager implements FacebookCallback<LoginResult>, WXEntryActivity.WeChatLoginCallback {

    private final String TAG = this.getClass().getSimpleName();
    SessionManager session;
    Activity context;
    /**
     * Set by each proceedWith method and read by every asynchronous reply. The token and sign-up
     * request methods also send their errors here, so an earlier proceed call decides where those
     * errors go.
     */
    LoginCompleteCallback loginCallback;
    /**
     * Request code given to startActivityForResult in proceedWithGoogle; onActivityResult reads a
     * Google result only when its code equals this value.
     */
    private final int RC_SIGN_IN = 1;
    /**
     * Static so that the static signOut can reach the client built by the last proceedWithGoogle
     * call on any instance; it stays null until Google sign-in has been started once.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Created anew on each proceedWithFacebook call and fed by onActivityResult; while it is null,
     * a Facebook result is dropped.
     */
    private CallbackManager callbackManager;
    /**
     * Created once in the constructor, shown before each API call, and hidden in every reply
     * branch and by showErrorMessage.
     */
    AlertDialog loadingDialog;
    /**
     * Chooses which SDK onActivityResult forwards to; it stays null until a proceed or request
     * method runs.
     */
    private Type requestType;
    /**
     * Becomes true after any OK reply to a token or sign-up request and is never reset inside this
     * instance. For example, the first requestMobileToken sends resend 0, and after its OK reply a
     * second call sends resend 1. getInstance builds a fresh instance, which starts at false
     * again.
     */
    private boolean tokenSent = false;

    /**
     * The fields are private, but the enclosing LoginManager assigns them directly, which Java
     * allows for nested classes; googleLogin fills them from the signed-in account.
     */
    public class GoogleLoginRequest extends LoginRequest {
        private String fname;
        private String lname;
        private String email;
        private String googleid;

        GoogleLoginRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Filled by proceedWithMobile only after country, number and password have all been checked as
     * non-empty.
     */
    public class MobileLoginRequest extends LoginRequest {
        private String mobile;
        private String country_id;
        private String pwd;

        MobileLoginRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Filled by requestMobileSignUp; request_token is derived from the same mobile number by
     * AppUtils.encode5t2FTS.
     */
    public class MobileSignUpRequest extends LoginRequest {
        private String mobile;
        private String country_id;
        private String pwd;
        private String request_token;

        MobileSignUpRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * resend carries tokenSent as 0 or 1, so the server can tell a first send from a repeat.
     */
    public class MobileMagicLinkRequest extends LoginRequest {
        private String mobile;
        private String country_id;
        private String request_token;
        private int resend;

        MobileMagicLinkRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Filled by requestEmailToken; it carries only the address and the resend flag, with no
     * request token.
     */
    public class EmailMagicLinkRequest extends LoginRequest {
        private String email;
        private int resend;

        EmailMagicLinkRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Carries the one-time token given to proceedWithToken.
     */
    public class TokenLoginRequest extends LoginRequest {
        private String token;

        TokenLoginRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Carries the refresh token given to proceedWithRefreshToken; unlike its siblings, its
     * constructor is public.
     */
    public class LastLoginRequest extends LoginRequest {
        private String refresh_token;

        public LastLoginRequest(@NonNull SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Filled by facebookLogin from the Graph profile, and sent only when that profile has a
     * non-empty id.
     */
    public class FacebookLoginRequest extends LoginRequest {
        private String fname;
        private String lname;
        private String email;
        private String fbid;

        FacebookLoginRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Filled by weChatLogin from the UserInfo that WXEntryActivity delivers to success.
     */
    public class WeChatRequest extends LoginRequest {
        private String name;
        private String openid;
        private String unionid;
        private String countrycode;

        WeChatRequest(SessionManager sessionManager) {
            super(sessionManager);
        }
    }

    /**
     * Does not extend LoginRequest, so it carries no device or locale data, only the token and uid
     * passed to verifyToken.
     */
    public class VerifyTokenRequest {
        private String token;
        private String uid;
    }

    /**
     * Base of every login payload. It is an inner, non-static class so its constructor can read
     * the outer context for the AppsFlyer id, which means instances can only be built through a
     * LoginManager.
     */
    public class LoginRequest {
        private String ln;
        private String device_name;
        private String device_platform;
        private String device_udid;
        private String device_version;
        private String app_version;
        private String push_noti_id;
        private String referral_code;
        private String af_id;

        LoginRequest(@NonNull SessionManager sessionManager) {
            // Device name, id, version and app version all come from the launch data kept by
            // SessionManager.
            LaunchInfo.LaunchInfoData deviceInfo = sessionManager.getDeviceInfo();
            // The app locale is converted into the server's language code by
            // XLocaleHelper.serverLangTransform.
            ln = XLocaleHelper.serverLangTransform(sessionManager.getLocale());
            device_name = deviceInfo.getDeviceName();
            device_platform = "android";
            device_udid = deviceInfo.getActiveDeviceId();
            device_version = deviceInfo.getDeviceVersion();
            app_version = deviceInfo.getAppVersion();
            push_noti_id = sessionManager.getPushNotiToken();
            referral_code = sessionManager.getReceivedRefcode();
            // Reads the outer context, which the LoginManager constructor sets before any request
            // can be built.
            af_id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }
    }

    /**
     * Used by calls that end without a LoggedInInfoObject. verifyToken and proceedWithWhatsApp
     * send errors here too, but the token and sign-up requests use it only for success.
     */
    public interface RequestCallback {
        void onSuccess();
        void onError(String message);
    }

    /**
     * Passed to XApi.processLoginRequest with the request and kept in requestType;
     * onActivityResult acts only on Facebook and Google.
     */
    public enum Type {
        Google,
        Facebook,
        Mobile,
        WeChat,
        WhatsApp,
        Token,
        RefreshToken
    }

    /**
     * Returns a new manager on every call, not a shared one, so the callback, type and tokenSent
     * state last only as long as the caller keeps this instance.
     */
    public static LoginManager getInstance(@NonNull Activity context) {
        return new LoginManager(context);
    }

    /**
     * context is assigned first because the session lookup and the loading dialog are both built
     * from it.
     */
    private LoginManager(@NonNull Activity context) {
        this.context = context;
        this.session = SessionManager.getInstance(context);
        this.loadingDialog = AppUtils.createLoading(context);
    }

    /**
     * An abstract class rather than an interface, so that onFailed can default to doing nothing.
     * Only proceedWithRefreshToken calls onFailed, so callers that do not override it get no
     * notice when the refresh token or device id is empty.
     */
    public abstract static class LoginCompleteCallback {
        public abstract void onSuccess(LoggedInInfoObject object);
        public abstract void onError(String message);
        public void onFailed(String message) {
            // no-op
        };
    }

    /**
     * A null or empty token fails at once with the generic message and makes no request. On an OK
     * status only callback.onSuccess runs, so with a null callback success is silent, while every
     * failure falls back to a Toast.
     */
    public void verifyToken(String token, String uid, RequestCallback callback) {
        if (token == null || token.isEmpty()) {
            if (callback != null)
                callback.onError(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));

            return;
        }

        VerifyTokenRequest request = new VerifyTokenRequest();
        request.token = token;
        request.uid = uid;

        AppUtils.showLoading(loadingDialog);

        XApi.verifyTokenRequest(context, request, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject task, XApi api) {
                // The dialog is hidden before branching so that no outcome leaves it on screen.
                AppUtils.hideLoading(loadingDialog);
                if (task == null) {
                    if (callback != null)
                        callback.onError(context.getString(R.string.error_intent_extra));
                    else showErrorMessage(context.getString(R.string.error_intent_extra));
                } else {
                    // Any status other than exactly OK counts as a failure and shows the server's
                    // message.
                    if (task.getStatus().equals("OK")) {
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        if (callback != null)
                            callback.onError(task.getMsg());
                        else showErrorMessage(task.getMsg());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (callback != null)
                    callback.onError(context.getString(R.string.error_intent_extra));
                else showErrorMessage(context.getString(R.string.error_intent_extra));
            }
        });
    }

    /**
     * Also hides the loading dialog, so a failed request can end here alone; a null message is
     * replaced by the generic error string.
     */
    public void showErrorMessage(String message) {
        AppUtils.hideLoading(loadingDialog);
        Toast.makeText(context, message == null ? context.getString(R.string.error_intent_extra) : message, Toast.LENGTH_LONG).show();
    }

    /**
     * The host Activity must pass its own result here. requestType picks the handler: Facebook
     * results go to the CallbackManager, which then calls onSuccess of this class, and Google
     * results carrying RC_SIGN_IN are read into an account. Other types, and a null type before
     * any proceed call, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestType == null) return;

        switch (requestType) {
            case Facebook:
                if (callbackManager != null)
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            case Google:
                if (requestCode == RC_SIGN_IN) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        // getResult throws ApiException when sign-in failed or was cancelled; both
                        // cases end in the Google error message.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if (account != null) {
                            googleLogin(account);
                        } else showErrorMessage(context.getString(R.string.error_log_in_google));
                    } catch (ApiException e) {
                        showErrorMessage(context.getString(R.string.error_log_in_google));
                    }
                }
                break;
        }
    }

    /**
     * Limits the button's permissions to email, registers this object for its result and clicks it
     * in code, so the caller only has to supply the button. The outcome arrives through
     * onActivityResult and then onSuccess below.
     */
    public void proceedWithFacebook(@NonNull LoginButton facebookButton, LoginCompleteCallback callback) {
        this.loginCallback = callback;
        this.requestType = Type.Facebook;

        callbackManager = CallbackManager.Factory.create();
        facebookButton.setPermissions(Arrays.asList("email"));
        facebookButton.registerCallback(callbackManager, this);
        facebookButton.performClick();
    }

    /**
     * Builds a client that also requests the email and starts the sign-in screen; the account
     * returns through onActivityResult with RC_SIGN_IN. The client is built on the application
     * context and kept in the static field for signOut.
     */
    public void proceedWithGoogle(LoginCompleteCallback callback) {
        this.loginCallback = callback;
        this.requestType = Type.Google;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context.getApplicationContext(), gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        context.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Callback and type are stored before validation, so even a rejected call replaces the
     * previous callback. Any null or empty value reports the generic error without contacting the
     * server.
     */
    public void proceedWithMobile(final String countryId, final String mobileNo, final String pwd, LoginCompleteCallback callback) {
        this.loginCallback = callback;
        this.requestType = Type.Mobile;

        if (countryId == null || countryId.isEmpty() || mobileNo == null || mobileNo.isEmpty() || pwd == null || pwd.isEmpty()) {
            if (callback != null)
                callback.onError(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));
            return;
        }

        MobileLoginRequest request = new MobileLoginRequest(session);
        request.country_id = countryId;
        request.mobile = mobileNo;
        request.pwd = pwd;

        proceedToLogin(requestType, request);
    }

    /**
     * Same order as proceedWithMobile: store the callback and type, reject a null or empty token,
     * then send a TokenLoginRequest.
     */
    public void proceedWithToken(final String token, LoginCompleteCallback callback) {
        this.loginCallback = callback;
        this.requestType = Type.Token;

        if (token == null || token.isEmpty()) {
            if (callback != null)
                callback.onError(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));
            return;
        }

        TokenLoginRequest request = new TokenLoginRequest(session);
        request.token = token;

        proceedToLogin(requestType, request);
    }

    /**
     * An empty refresh token returns before anything is stored, with no callback at all. A present
     * token with an empty device id stores the callback and reports through onFailed rather than
     * onError. The request carries the refresh token, and its device fields come from the
     * LoginRequest constructor.
     */
    public void proceedWithRefreshToken(final String refreshToken, final String deviceId, LoginCompleteCallback callback) {
        if (TextUtils.isEmpty(refreshToken)) {
            return;
        }
        this.loginCallback = callback;
        this.requestType = Type.RefreshToken;

        if (TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(deviceId)) {
            if (callback != null)
                callback.onFailed(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));
            return;
        }

        LastLoginRequest request = new LastLoginRequest(session);
        request.refresh_token = refreshToken;

        proceedToLogin(requestType, request);
    }

    /**
     * Registers this object with WXEntryActivity before anything else, so the SDK's reply reaches
     * success, failed or cancel. If WeChat is not installed, it shows a message and opens the
     * store listing instead of sending the request. On success, the returned UserInfo goes on to
     * weChatLogin.
     */
    public void proceedWithWeChat(LoginCompleteCallback callback) {
        this.loginCallback = callback;
        this.requestType = Type.WeChat;

        final IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.getWechatAppId(), true);
        WXEntryActivity.registerWeChatCallback(this);

        if (!api.isWXAppInstalled()) {
            showErrorMessage(context.getString(R.string.error_install_wechat));
            redirectToPlaystore("com.tencent.mm");
            return;
        }

        api.registerApp(AppConfig.getWechatAppId());

        final SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope, which is what supplies the nickname, openid, unionid and
        // country that weChatLogin reads.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    /**
     * Fetches a recipient and message text from XApi for the current locale and opens a WhatsApp
     * chat with them. It leaves loginCallback and requestType untouched. callback.onSuccess runs
     * right after the chat intent starts. The outer catch turns an exception thrown within its
     * block into the install message and a store redirect.
     */
    public void proceedWithWhatsApp(RequestCallback callback) {
        try {
            AppUtils.showLoading(loadingDialog);
            XApi.getWhatsappDetailsRequest(context, this.session.getLocale(), new XApi.XApiCallback<WhatsappDetailsModel>() {
                @Override
                public void onCompleted(@Nullable WhatsappDetailsModel task, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    if (task != null) {
                        if (task.getStatus().equals("OK")) {
                            try {
                                Intent sendIntent = new Intent("android.intent.action.VIEW");
                                // The message text is URL-encoded as UTF-8 so spaces and symbols
                                // survive as a query parameter; the recipient is appended as
                                // returned.
                                String url = "https://api.whatsapp.com/send?phone=" + task.getRecipient() + "&text=" + URLEncoder.encode(task.getMsg(), "UTF-8");
                                // setPackage limits the VIEW intent to the WhatsApp package, so no
                                // other app, such as a browser, can answer it.
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setData(Uri.parse(url));
                                context.startActivity(sendIntent);
                                if (callback != null) callback.onSuccess();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                if (callback != null) callback.onError(task.getMsg());
                                else showErrorMessage(task.getMsg());
                            }
                        } else {
                            if (callback != null)
                                callback.onError(task.getMsg());
                            else showErrorMessage(task.getMsg());
                        }
                    } else {
                        if (callback != null)
                            callback.onError(context.getString(R.string.error_intent_extra));
                        else showErrorMessage(context.getString(R.string.error_intent_extra));
                    }
                }

                @Override
                public void onError(Exception e, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    if (callback != null)
                        callback.onError(context.getString(R.string.error_intent_extra));
                    else showErrorMessage(context.getString(R.string.error_intent_extra));
                }
            });
        } catch (Exception e) {
            showErrorMessage(context.getString(R.string.error_install_whatsapp));
            redirectToPlaystore("com.whatsapp");
        }
    }

    /**
     * Asks the server to send a one-time token to the mobile number. Only success goes to the
     * callback argument; validation, network and server errors go to loginCallback from an earlier
     * proceed call, or to a Toast when none is set.
     */
    public void requestMobileToken(final String countryId, final String mobileNo, RequestCallback callback) {
        // Token is a type onActivityResult ignores, so a pending Facebook or Google result is
        // dropped after this call.
        this.requestType = Type.Token;

        if (countryId == null || countryId.isEmpty() || mobileNo == null || mobileNo.isEmpty()) {
            if (loginCallback != null)
                loginCallback.onError(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));
            return;
        }

        MobileMagicLinkRequest request = new MobileMagicLinkRequest(session);
        request.country_id = countryId;
        request.mobile = mobileNo;
        // 0 on the first request from this instance, 1 after any earlier OK reply.
        request.resend = tokenSent ? 1 : 0;
        request.request_token = AppUtils.encode5t2FTS(mobileNo);

        AppUtils.showLoading(loadingDialog);

        XApi.processMobileTokenRequest(context, request, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject task, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (task == null) {
                    if (loginCallback != null)
                        loginCallback.onError(context.getString(R.string.error_intent_extra));
                    else showErrorMessage(context.getString(R.string.error_intent_extra));
                } else {
                    if (task.getStatus().equals("OK")) {
                        // Records that a token went out, so the next request on this instance is
                        // marked as a resend.
                        tokenSent = true;
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        if (loginCallback != null)
                            loginCallback.onError(task.getMsg());
                        else showErrorMessage(task.getMsg());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (loginCallback != null)
                    loginCallback.onError(context.getString(R.string.error_intent_extra));
                else showErrorMessage(context.getString(R.string.error_intent_extra));
            }
        });
    }

    /**
     * Same flow and error routing as requestMobileToken, with the address as the only input and no
     * request token.
     */
    public void requestEmailToken(final String email, RequestCallback callback) {
        this.requestType = Type.Token;

        if (email == null || email.isEmpty()) {
            if (loginCallback != null)
                loginCallback.onError(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));
            return;
        }

        EmailMagicLinkRequest request = new EmailMagicLinkRequest(session);
        request.email = email;
        request.resend = tokenSent ? 1 : 0;

        AppUtils.showLoading(loadingDialog);

        XApi.processEmailTokenRequest(context, request, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject task, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (task == null) {
                    if (loginCallback != null)
                        loginCallback.onError(context.getString(R.string.error_intent_extra));
                    else showErrorMessage(context.getString(R.string.error_intent_extra));
                } else {
                    if (task.getStatus().equals("OK")) {
                        tokenSent = true;
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        if (loginCallback != null)
                            loginCallback.onError(task.getMsg());
                        else showErrorMessage(task.getMsg());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (loginCallback != null)
                    loginCallback.onError(context.getString(R.string.error_intent_extra));
                else showErrorMessage(context.getString(R.string.error_intent_extra));
            }
        });
    }

    /**
     * Unlike the token requests, this leaves requestType and loginCallback as they are. Its OK
     * reply also sets tokenSent, so a following token request on this instance is sent as a
     * resend.
     */
    public void requestMobileSignUp(final String countryId, final String mobileNo, final String pwd, RequestCallback callback) {
        if (countryId == null || countryId.isEmpty() || mobileNo == null || mobileNo.isEmpty() || pwd == null || pwd.isEmpty()) {
            if (loginCallback != null)
                loginCallback.onError(context.getString(R.string.error_intent_extra));
            else showErrorMessage(context.getString(R.string.error_intent_extra));
            return;
        }

        MobileSignUpRequest request = new MobileSignUpRequest(session);
        request.country_id = countryId;
        request.mobile = mobileNo;
        request.pwd = pwd;
        request.request_token = AppUtils.encode5t2FTS(mobileNo);

        AppUtils.showLoading(loadingDialog);

        XApi.processMobileSignUpRequest(context, request, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject task, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (task == null) {
                    if (loginCallback != null)
                        loginCallback.onError(context.getString(R.string.error_intent_extra));
                    else showErrorMessage(context.getString(R.string.error_intent_extra));
                } else {
                    if (task.getStatus().equals("OK")) {
                        tokenSent = true;
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        if (loginCallback != null)
                            loginCallback.onError(task.getMsg());
                        else showErrorMessage(task.getMsg());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (loginCallback != null)
                    loginCallback.onError(context.getString(R.string.error_intent_extra));
                else showErrorMessage(context.getString(R.string.error_intent_extra));
            }
        });
    }

    /**
     * Common end of every login route. It returns without any callback or message if the Activity
     * is gone or finishing, so nothing is shown on a closing screen.
     */
    private void proceedToLogin(final @NonNull Type requestType, final @NonNull LoginRequest request) {
        if (context == null || context.isFinishing()) return;
        AppUtils.showLoading(loadingDialog);

        XApi.processLoginRequest(context, requestType, request, new XApi.XApiCallback<LoggedInInfoObject>() {
            @Override
            public void onCompleted(final @Nullable LoggedInInfoObject task, final XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (task == null) {

                    if (loginCallback != null)
                        loginCallback.onError(context.getString(R.string.error_intent_extra));
                    else showErrorMessage(context.getString(R.string.error_intent_extra));
                } else {
                    if (task.getStatus().equals("OK")) {
                        // Session data is written only when the reply holds a user, but onSuccess
                        // still runs with a null user when it does not, so callers must accept
                        // null.
                        LoggedInInfoObject userInfo = task.getUser();
                        if (userInfo != null) {
                            SessionManager.getInstance(context).setLoggedInUser(userInfo);
                            // Stores the last-login details and refresh token next to the user, in
                            // the argument order SessionManager.setLastLogin takes.
                            SessionManager.getInstance(context).setLastLogin(
                                    task.getLast_email(),
                                    task.getLast_nologin(),
                                    task.getLast_lname(),
                                    task.getLast_login_method(),
                                    task.getLast_mcc_id(),
                                    task.getRefresh_token(),
                                    task.getLast_sapflag(),
                                    task.getLast_code(),
                                    task.getLast_fname(),
                                    task.getLast_photo()
                            );
                        }

                        if (loginCallback != null) {
                            loginCallback.onSuccess(userInfo);
                        }
                    } else {
                        // A reply whose message equals Global.UDID_ERROR_MESSAGE is handed to
                        // AppUtils.removeUdid and ends here, so neither the callback nor a Toast
                        // runs for it.
                        if (task.getMsg().equals(Global.UDID_ERROR_MESSAGE)) {
                            AppUtils.removeUdid(context, null, loadingDialog);
                            return;
                        }
                        if (loginCallback != null)
                            loginCallback.onError(task.getMsg());
                        else showErrorMessage(task.getMsg());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (loginCallback != null)
                    loginCallback.onError(context.getString(R.string.error_intent_extra));
                else showErrorMessage(context.getString(R.string.error_intent_extra));
            }
        });
    }

    /**
     * Turns the Graph JSONObject into a string, parses it again as a Gson tree and maps that onto
     * FacebookLoginObject. A missing id or malformed JSON logs out of the Facebook SDK session
     * before reporting an error.
     */
    private void facebookLogin(@NonNull JSONObject object) {
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<FacebookLoginObject>() {
            }.getType();
            JsonObject obj = (JsonObject) new JsonParser().parse(object.toString());
            FacebookLoginObject facebookObject = gson.fromJson(obj, type);

            String fbId = facebookObject.getId();

            if (fbId == null || fbId.isEmpty()) {
                com.facebook.login.LoginManager.getInstance().logOut();

                if (loginCallback != null)
                    loginCallback.onError(context.getString(R.string.error_intent_extra));
                else showErrorMessage(context.getString(R.string.error_intent_extra));

                return;
            }

            FacebookLoginRequest request = new FacebookLoginRequest(session);
            request.fname = facebookObject.getFirst_name();
            request.lname = facebookObject.getLast_name();
            request.email = facebookObject.getEmail();
            request.fbid = fbId;

            proceedToLogin(Type.Facebook, request);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            com.facebook.login.LoginManager.getInstance().logOut();

            if (loginCallback != null)
                loginCallback.onError(context.getString(R.string.error_log_in_facebook));
            else showErrorMessage(context.getString(R.string.error_log_in_facebook));
        }
    }

    /**
     * Only the Google id is required. Given name, family name and email may be null and are sent
     * as they are.
     */
    private void googleLogin(@NonNull GoogleSignInAccount account) {
        String googleId = account.getId();

        if (googleId == null || googleId.isEmpty()) {
            if (loginCallback != null)
                loginCallback.onError(context.getString(R.string.error_log_in_google));
            else showErrorMessage(context.getString(R.string.error_log_in_google));
            return;
        }

        GoogleLoginRequest request = new GoogleLoginRequest(session);
        request.fname = account.getGivenName();
        request.lname = account.getFamilyName();
        request.email = account.getEmail();
        request.googleid = googleId;

        proceedToLogin(Type.Google, request);
    }

    /**
     * Requires an openid; without one it reports a fixed English message instead of a string
     * resource. Nickname, unionid and country go into the request unchecked.
     */
    private void weChatLogin(@NonNull UserInfo weChatInfo) {
        String name = weChatInfo.getNickname();
        String openid = weChatInfo.getOpenid();
        String unionId = weChatInfo.getUnionid();
        String country = weChatInfo.getCountry();

        if (openid == null || openid.isEmpty()) {
            if (loginCallback != null) loginCallback.onError("Unable to log in with WeChat because you have not verified your WeChat ID.");
            else showErrorMessage("Unable to log in with WeChat because you have not verified your WeChat ID.");
            return;
        }

        WeChatRequest request = new WeChatRequest(session);
        request.name = name;
        request.openid = weChatInfo.getOpenid();
        request.unionid = unionId;
        request.countrycode = country;

        proceedToLogin(Type.WeChat, request);
    }

    /**
     * Called by the Facebook SDK through callbackManager. A login counts only if no permission was
     * declined, which here means email; otherwise it logs out and shows the error. The profile is
     * fetched with an asynchronous Graph me request whose reply calls facebookLogin.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult != null && loginResult.getAccessToken().getDeclinedPermissions().size() == 0) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                try {
                    if (object != null) {
                        facebookLogin(object);
                    } else {
                        // A null profile shows the Toast directly and leaves loginCallback
                        // uncalled.
                        Toast.makeText(context, context.getString(R.string.error_log_in_facebook), Toast.LENGTH_LONG).show();
                    }
                } catch (NullPointerException e) {
                    showErrorMessage(context.getString(R.string.error_log_in_facebook));
                }
            });

            Bundle parameters = new Bundle();
            // Of these fields, facebookLogin reads id, first_name, last_name and email.
            parameters.putString("fields", "id,cover,name,first_name,last_name,age_range,link,email,gender,locale,picture,timezone,updated_time,verified");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            com.facebook.login.LoginManager.getInstance().logOut();
            showErrorMessage(context.getString(R.string.error_log_in_facebook));
        }
    }

    /**
     * A cancelled Facebook login ends here with no callback or message.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Facebook SDK errors also end here without reaching loginCallback.
     */
    @Override
    public void onError(FacebookException e) {

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is how absence is detected.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Tries the store app page first; when redirect returns false, it retries with the web store
     * page.
     */
    private void redirectToPlaystore(String packageName) {
        XAppRedirection redirection = new XAppRedirection(context, XAppRedirection.Pages.PLAY_STORE);
        redirection.setAppPackageName(packageName);

        if (!redirection.redirect()) {
            redirection.setRedirectPage(XAppRedirection.Pages.WEB_PLAY_STORE);
            redirection.redirect();
        }
    }

    /**
     * Static, so it needs no instance. It signs out the Google client if one was ever built, plus
     * the Facebook SDK session, and leaves SessionManager untouched.
     */
    public static void signOut() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Override
    public void success(@NonNull UserInfo userInfo) {
        weChatLogin(userInfo);
    }

    @Override
    public void failed(@NonNull String message) {
        // A WeChat failure is shown as a Toast only; loginCallback is not told.
        showErrorMessage(message);
    }

    @Override
    public void cancel() {

    }
}
