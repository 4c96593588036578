/*
 * Completes a WeChat sign-in by turning the SDK's authorization response into a user profile and
 * reporting the result to one static callback. The activity shows a loading layout and passes its
 * intent to the WeChat SDK, which calls back into onResp. On success, the authorization code is
 * exchanged for an access token through XApi, and a second XApi call then fetches the user info.
 * Callers must register a callback before starting the login, or every outcome is silently
 * dropped.
 */
package com.garvivex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;
import com.garvivex.core.AppConfig;
import com.garvivex.core.XApi;
import com.garvivex.models.WeChat.AccessToken;
import com.garvivex.models.WeChat.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so the listener set by registerWeChatCallback is shared across instances. It is only
     * ever reassigned here, never cleared, and every branch checks it for null before use.
     */
    private static WeChatLoginCallback callback;
    private IWXAPI api;

    public static void registerWeChatCallback(WeChatLoginCallback callback){
        WXEntryActivity.callback = callback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        api = WXAPIFactory.createWXAPI(this, AppConfig.getWechatAppId(), true);
        try {
            api.handleIntent(getIntent(), this);
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer launch rather
        // than the one from onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes a successful response came from a SendAuth request. Its
                // one-time code is traded for an access token before any user data can be read.
                XApi.getWeChatAccessToken(this, ((SendAuth.Resp) baseResp).code, new XApi.XApiCallback<AccessToken>() {
                    @Override
                    public void onCompleted(@Nullable AccessToken result, XApi api) {
                        // A null token result with no exception is reported as a failure, using a
                        // different message than a network error.
                        if (result != null){
                            getUserInfo(result);
                        }else {
                            if (WXEntryActivity.callback != null){
                                WXEntryActivity.callback.failed(getString(R.string.error_intent_extra));
                            }
                            finish();
                        }
                    }
                    @Override
                    public void onError(Exception e, XApi api) {
                        e.printStackTrace();
                        if (WXEntryActivity.callback != null){
                            WXEntryActivity.callback.failed(getString(R.string.error_reaching_service));
                        }
                        finish();
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (callback != null){
                    callback.failed("Authentication Denied");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (callback != null){
                    callback.cancel();
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                if (callback != null){
                    callback.failed("Unsupported Request");
                }
                finish();
                break;
        }
    }

    /**
     * Runs only after the token exchange succeeds. It needs both the access token and the openid,
     * because the user-info request is made with that pair.
     */
    private void getUserInfo(@NonNull AccessToken accessToken){
        String token = accessToken.getAccess_token();
        String openId = accessToken.getOpenid();

        // For example, a token of "abc" with an empty openid fails here without making a network
        // call.
        if (token == null || openId == null || token.isEmpty() || openId.isEmpty()) {
            if (callback != null) {
                callback.failed("Failed to obtain access tokens");
            }
            finish();
            return;
        }

        XApi.getWechatUserInfo(this, token, openId, new XApi.XApiCallback<UserInfo>() {
            @Override
            public void onCompleted(@Nullable UserInfo result, XApi api) {
                if (result != null){
                    if (WXEntryActivity.callback != null) {
                        WXEntryActivity.callback.success(result);
                    }
                }else{
                    if (WXEntryActivity.callback != null){
                        WXEntryActivity.callback.failed(getString(R.string.error_intent_extra));
                    }
                }
                // Success and failure both close the activity. Each handled response therefore
                // ends with at most one callback and one finish.
                finish();
            }

            @Override
            public void onError(Exception e, XApi api) {
                e.printStackTrace();
                if (WXEntryActivity.callback != null){
                    WXEntryActivity.callback.failed(getString(R.string.error_reaching_service));
                }
                finish();
            }
        });

    }




    /**
     * The login outcome is delivered through one of three methods. success carries the fetched
     * profile, failed carries a message (a string resource or a fixed English text), and cancel
     * means the user backed out in WeChat.
     */
    public interface WeChatLoginCallback {
        void success(@NonNull UserInfo user);
        void failed(@NonNull String msg);
        void cancel();
    }

}
