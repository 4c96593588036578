/*
 * Drives the real login screens under Robolectric against the server that LiveServer provides, and
 * checks both what the screens show and what the server's state records afterwards. Each test
 * starts at the splash screen and moves on through ScreenDriver's helpers, which tap, type and
 * then run the main looper, so the steps must come in the order a person would take them. The
 * session is read back through SessionManager on the application context, and server-side effects
 * are read from server.account and server.outbox. The outside sign-ins are checked where the app
 * hands over to the other SDK, by the intents it starts and the results fed back to it.
 */
package com.garvivex;

import static com.garvivex.ScreenDriver.loginScreen;
import static com.garvivex.ScreenDriver.loginScreenFromTheStart;
import static com.garvivex.ScreenDriver.openLink;
import static com.garvivex.ScreenDriver.pickCountry;
import static com.garvivex.ScreenDriver.sentSince;
import static com.garvivex.ScreenDriver.settle;
import static com.garvivex.ScreenDriver.shownDialog;
import static com.garvivex.ScreenDriver.tap;
import static com.garvivex.ScreenDriver.allTexts;
import static com.garvivex.ScreenDriver.toastAfter;
import static com.garvivex.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvivex.core.AppConfig;
import com.garvivex.core.SessionManager;
import com.garvivex.home.HomeActivity;
import com.garvivex.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** Logging in with a mobile number and password, an e-mail link, the last login, and the outside sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LiveServer {

    /**
     * The toast is compared against this text word for word, so a change to the server's wording
     * has to be made here too.
     */
    private static final String WRONG = "The mobile number or password is wrong.";

    /**
     * A failed login is checked before a successful one on the same screen, so the second try also
     * shows that the first left nothing behind.
     */
    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysTheRightOneReachesHome() {
        // The row llBtnMobile is tapped on the login screen, so the screen returned is the one
        // that row opens, not the login screen itself.
        Activity mobile = loginScreenFromTheStart(R.id.llBtnMobile);
        assertEquals(LoginMobileActivity.class, mobile.getClass());
        pickCountry(mobile, R.id.llCountryNameLayout, "Singapore");
        type(mobile, R.id.etMobileNum, "91234567");
        type(mobile, R.id.etPassword, "secret9");
        // toastAfter clears earlier toasts before tapping, so the text compared is the one this
        // tap produced and not one left over from an earlier screen.
        assertEquals(WRONG, toastAfter(() -> tap(mobile, R.id.btnContinue)));
        // A refused login must neither start a screen nor finish this one, and the typed number
        // must stay so that only the password needs retyping.
        assertNull(shadowOf(mobile).getNextStartedActivity());
        assertFalse(mobile.isFinishing());
        assertEquals("91234567", ((TextView) mobile.findViewById(R.id.etMobileNum)).getText().toString());
        // No uid in the session shows that nothing was stored for the failed try.
        assertNull(session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID));

        // Only the password is retyped: the country and number from the failed try are still in
        // place.
        type(mobile, R.id.etPassword, "secret1");
        tap(mobile, R.id.btnContinue);
        assertEquals(HomeActivity.class, next(mobile).getClass());
        assertEquals("1001", session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID));
        assertEquals("Ada", session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_FNAME));
        // Onboarding is opened straight from an intent rather than reached by tapping, to check
        // the text it shows right after this login.
        Activity onboarding = open(new Intent(mobile, OnboardingActivity.class));
        assertEquals("Here's 500 MB\nto get you started",
                ((TextView) onboarding.findViewById(R.id.tvDataAmount)).getText().toString());
    }

    @Test
    public void theLastLoginSignsInWithOneTapAndCanBeRemoved() {
        // The first login is what gives the server a last login for this device; the rest of the
        // test depends on it.
        Activity mobile = loginScreenFromTheStart(R.id.llBtnMobile);
        pickCountry(mobile, R.id.llCountryNameLayout, "Singapore");
        type(mobile, R.id.etMobileNum, "91234567");
        type(mobile, R.id.etPassword, "secret1");
        tap(mobile, R.id.btnContinue);
        Activity home = next(mobile);
        assertEquals("1001", session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID));

        // Logged out, the login screen finds this device's last login on the server.
        Activity login = loggedOutToTheLoginScreen(home);
        // recentLogin waits for the card, which only shows once the last login is known, and taps
        // it to reveal the button.
        Button again = recentLogin(login);
        assertEquals(login.getString(R.string.txt_login_with_mobile), again.getText().toString());
        // The value joins Singapore's dialling code 65 and the number 91234567 with no plus sign
        // in between.
        assertEquals("6591234567", text(login, R.id.tv_lastLoginValue));
        // The button itself is tapped, through the tap overload that takes a view.
        tap(again);
        home = next(login);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("1001", session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID));

        // Removing it revokes its refresh token on the server; the button then opens the mobile
        // login with the number filled in.
        login = loggedOutToTheLoginScreen(home);
        again = recentLogin(login);
        // The count is taken before removing, so the check below expects exactly one fewer, for
        // example 2 before and 1 after.
        int tokens = server.account("1001").refresh_tokens.size();
        tap(login, R.id.ll_removeLastLogin);
        // The confirmation dialog is waited for and told apart from other dialogs by its secondary
        // button.
        Dialog confirm = shownDialog(R.id.btnSecondary);
        // The yes button is found by its text, because button() looks in both the primary and the
        // secondary slot.
        tap(button(confirm, login.getString(R.string.tv_yes)));
        // The token is revoked by a request to the server, so the test idles until the count drops
        // instead of checking at once.
        assertTrue(idleUntil(() -> server.account("1001").refresh_tokens.size() == tokens - 1));
        View remove = login.findViewById(R.id.ll_removeLastLogin);
        // remove is a separate final local so the lambda can use it.
        assertTrue(idleUntil(() -> remove.getVisibility() == View.GONE));
        // The button kept from before the removal is tapped: with the last login gone it no longer
        // signs in but opens the mobile login.
        tap(again);
        Activity prefilled = next(login);
        assertEquals(LoginMobileActivity.class, prefilled.getClass());
        // The number is filled in after the screen starts, so the test waits for it.
        assertTrue(idleUntil(() -> "91234567".equals(text(prefilled, R.id.etMobileNum))));
        assertEquals("Singapore", text(prefilled, R.id.tvCountryName));
    }

    /**
     * Logging in by e-mail needs no password: the link in the sent mail is what signs in.
     */
    @Test
    public void anEmailLinkFromTheOutboxLogsIn() {
        Activity email = loginScreenFromTheStart(R.id.llBtnEmail);
        assertEquals(LoginEmailActivity.class, email.getClass());
        type(email, R.id.etEmail, "ada@example.com");
        // The outbox size before the tap lets sentSince insist on exactly one new message.
        int sent = server.outbox().size();
        tap(email, R.id.btnLoginContinue);
        // The dialog is identified by its open-mail button, and must show the address the message
        // was sent to.
        Dialog checkMail = shownDialog(R.id.btnOpenMail);
        assertEquals("ada@example.com", ((TextView) checkMail.findViewById(R.id.txtEmail)).getText().toString());
        State.Message mail = sentSince(server, sent);
        assertEquals("email", mail.channel);
        assertEquals("ada@example.com", mail.to);

        // openLink goes through the link screen and the screen after it, so a valid link lands on
        // Home.
        assertEquals(HomeActivity.class, openLink(mail.link).getClass());
        assertEquals("1001", session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID));
    }

    @Test
    public void weChatAsksTheWeChatAppToSignInAndItsCodeCompletesTheLogin() {
        // Row 0 stops at the login screen itself, where the outside sign-in buttons are.
        Activity login = loginScreenFromTheStart(0);
        // WeChat is installed: the SDK checks the app's signing certificate.
        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        weChatApp.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        // The package is installed before the tap so that the SDK's check finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChatApp);

        tap(login, R.id.llBtnWechat);
        // The next started intent is the sign-in request; its package and the scope extra show it
        // was sent to the WeChat app asking for the user-info scope.
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertNotNull("the WeChat app was not asked to sign in", asked);
        assertEquals("com.tencent.mm", asked.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", asked.getStringExtra("_wxapi_sendauth_req_scope"));

        // The WeChat user allows it; WeChat hands the app its one-time code.
        String code = server.wechat.authorize("oWx0mei000000000000000000001");
        // weChatResponse builds the intent through the SDK's own channel, so WXEntryActivity
        // receives it in the form the WeChat app would send.
        Activity entry = open(weChatResponse(code));
        assertEquals(WXEntryActivity.class, entry.getClass());
        // Once the code is exchanged Home follows, and the account the session now names must
        // carry the openid and first name the server gave it.
        assertEquals(HomeActivity.class, next(login).getClass());
        String uid = session().getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID);
        State.Account account = server.account(uid);
        assertEquals("oWx0mei000000000000000000001", account.wechat_openid);
        assertEquals("Mei", account.fname);
        // The entry activity finishes itself once it has passed the response on.
        assertTrue(entry.isFinishing());

        // A code is used once.
        String used = toastAfter(() -> open(weChatResponse(code)));
        // The second response carries the same code, so the exchange fails and the app shows its
        // message for failed tokens.
        assertEquals("Failed to obtain access tokens", used);
    }

    /**
     * Google and Facebook are checked only up to their SDKs' screens, since those need services
     * that are not present here.
     */
    @Test
    public void googleAndFacebookAskForTheirSdksLoginScreens() {
        Activity login = loginScreenFromTheStart(0);
        tap(login, R.id.llBtnGoogle);
        // The started intent names Google's sign-in hub activity, which shows the app handed the
        // login to the Google SDK.
        Intent google = shadowOf(login).getNextStartedActivity();
        assertNotNull("Google's sign-in screen was not asked for", google);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                google.getComponent().getClassName());
        // Without Google Play services here, Google's screen ends without an account, and the
        // login screen says so.
        Activity hub = open(google);
        assertTrue(hub.isFinishing());
        String message = toastAfter(() -> shadowOf(login).receiveResult(google,
                shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent()));
        assertEquals(login.getString(R.string.error_log_in_google), message);

        tap(login, R.id.llBtnFacebook);
        // For Facebook only the started intent is checked; no result is fed back.
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertNotNull("Facebook's login screen was not asked for", facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void whatsAppAsksTheServerForItsDetailsAndOpensTheWhatsAppLink() {
        Activity login = loginScreenFromTheStart(0);
        // The WhatsApp details come from a request to the server, so the view intent is started
        // only after the reply.
        tap(login, R.id.llBtnWhatsapp);
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        assertTrue(idleUntil(() -> (opened[0] = shadowOf(login).getNextStartedActivity()) != null));
        // The intent views a WhatsApp send link, aimed at the WhatsApp package, with the phone
        // number and the URL-encoded greeting from the server.
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("com.whatsapp", opened[0].getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=10000000001&text=Hello%2C+please+sign+me+in.",
                opened[0].getDataString());
    }

    // The screens

    /** Logs out from a screen (SessionManager.logout restarts the app) and goes on to the login screen. */
    private static Activity loggedOutToTheLoginScreen(Activity from) {
        // settle drops the screens Home opened on its own, so next(from) after the logout returns
        // the restarted splash and not a dashboard popup.
        settle(from);
        session().logout(from);
        // Row 0 makes loginScreen stop at the login screen.
        return loginScreen(next(from), 0);
    }

    /** Taps the last-login card that the login screen shows and returns the recent-login button. */
    private static Button recentLogin(Activity login) {
        // isShown holds only when the card and all its parents are visible, so the wait also
        // covers a card that appears late.
        View card = login.findViewById(R.id.cv_lastLoginStatus);
        assertTrue("the last login does not show", idleUntil(card::isShown));
        tap(card);
        // The button is looked up after the tap that reveals it.
        return login.findViewById(R.id.btn_lastLogin);
    }

    /**
     * Returns the dialog button with that text from the primary and secondary slots; if neither
     * matches, the failure lists every text in the dialog so a reworded title is easy to see.
     */
    private static Button button(Dialog dialog, String title) {
        for (int id : new int[]{R.id.btnPrimary, R.id.btnSecondary}) {
            Button button = dialog.findViewById(id);
            if (button.getText().toString().equals(title)) {
                return button;
            }
        }
        throw new AssertionError("no button " + title + " in " + allTexts(dialog.getWindow().getDecorView()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looked up again on each call with the application context that the screens run under.
     */
    private static SessionManager session() {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The intent with which the WeChat app answers a sign-in request, built by the SDK's own
     * channel the way WeChat sends it: the response with its code, to the app's WXEntryActivity.
     */
    private static Intent weChatResponse(String code) {
        // A successful response carrying the one-time code, with the state value none.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "none";
        Bundle bundle = new Bundle();
        // The response is written into a bundle, then a token key and the args are added: the
        // target is this app's package, and the content names this app's WeChat app id from
        // AppConfig.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.getWechatAppId();
        args.bundle = bundle;
        // MMessageActV2.send takes the sending context; this wrapper reports WeChat's package
        // name, so the message goes out under it.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // The intent that send started is taken back from the application's shadow instead of
        // being run, so the caller decides when WXEntryActivity opens it, as the WeChat test does
        // twice with one code.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** WeChat's public signing certificate, which the WeChat SDK checks before it talks to the WeChat app. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
