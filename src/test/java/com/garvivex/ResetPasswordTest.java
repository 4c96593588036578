/*
 * Follows the forgotten-password path against the server: the mobile login passes the typed number
 * to the forgot screen, the server sends an SMS with a link, the link opens the reset screen, and
 * the new password is then proven by logging out and in again. A second test stores a login with
 * storeLogin and opens the reset screen straight away, with no link, to show the server refuses
 * the change and nothing changes locally.
 */
package com.garvivex;

import static com.garvivex.ScreenDriver.error;
import static com.garvivex.ScreenDriver.loginScreen;
import static com.garvivex.ScreenDriver.loginScreenFromTheStart;
import static com.garvivex.ScreenDriver.openLink;
import static com.garvivex.ScreenDriver.pickCountry;
import static com.garvivex.ScreenDriver.sentSince;
import static com.garvivex.ScreenDriver.settle;
import static com.garvivex.ScreenDriver.shownDialog;
import static com.garvivex.ScreenDriver.tap;
import static com.garvivex.ScreenDriver.toastAfter;
import static com.garvivex.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.garvivex.core.SessionManager;
import com.garvivex.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** A forgotten password: the SMS link signs in for a new password, and the next login uses it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends LiveServer {

    @Test
    public void theSmsLinkOpensResetPasswordAndTheNextLoginUsesTheNewPassword() {
        Activity mobile = loginScreenFromTheStart(R.id.llBtnMobile);
        pickCountry(mobile, R.id.llCountryNameLayout, "Singapore");
        type(mobile, R.id.etMobileNum, "91234567");
        // The number is typed before tapping forgot so the forgot screen can take it over.
        tap(mobile, R.id.tvForgotPw);
        Activity forgot = next(mobile);
        assertEquals(LoginMobileForgotPwdActivity.class, forgot.getClass());
        // The number arrives with the screen, but the country is filled in later, so only the
        // country is waited for.
        assertEquals("91234567", ((TextView) forgot.findViewById(R.id.etMobileNum)).getText().toString());
        assertTrue(idleUntil(() -> "Singapore".equals(((TextView) forgot.findViewById(R.id.tvCountryName)).getText().toString())));
        // The outbox size before the tap lets sentSince insist on exactly one new SMS.
        int sent = server.outbox().size();
        tap(forgot, R.id.btnContinue);
        Dialog checkSms = shownDialog(R.id.btnOpenSMS);
        // The SMS goes to the full number: the prefix +65 joined to 91234567.
        assertEquals("+6591234567", ((TextView) checkSms.findViewById(R.id.txtEmail)).getText().toString());
        State.Message sms = sentSince(server, sent);
        assertEquals("+6591234567", sms.to);

        Activity reset = openLink(sms.link);
        assertEquals(ResetPasswordActivity.class, reset.getClass());

        // Too short: the screen refuses it and sends nothing.
        type(reset, R.id.etNewPassword, "abc12");
        type(reset, R.id.etConfirmPassword, "abc12");
        tap(reset, R.id.btnContinue);
        assertEquals(reset.getString(R.string.activity_resetpassword_new_password_length_msg), error(reset, R.id.etNewPassword));
        // The server still holds the old password, so the refusal happened on the screen before
        // any request.
        assertEquals("secret1", server.account("1001").pwd);
        assertFalse(reset.isFinishing());

        type(reset, R.id.etNewPassword, "orchard77");
        type(reset, R.id.etConfirmPassword, "orchard77");
        tap(reset, R.id.btnContinue);
        // The reset screen leads through one more screen before Home, so next is applied twice.
        Activity home = next(next(reset));
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("orchard77", server.account("1001").pwd);
        // After the change request_type is "0" on both the server account and the session; the
        // second test starts from "1".
        assertEquals("0", server.account("1001").request_type);
        assertEquals("0", SessionManager.getInstance(RuntimeEnvironment.getApplication()).getRequestType());

        // Logged out, the old password no longer works and the new one does.
        settle(home);
        // logout restarts the app at the splash, from which loginScreen walks back to the mobile
        // login.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).logout(home);
        Activity again = loginScreen(next(home), R.id.llBtnMobile);
        pickCountry(again, R.id.llCountryNameLayout, "Singapore");
        type(again, R.id.etMobileNum, "91234567");
        type(again, R.id.etPassword, "secret1");
        // The old password now gets the same refusal as any wrong password.
        assertEquals("The mobile number or password is wrong.", toastAfter(() -> tap(again, R.id.btnContinue)));
        type(again, R.id.etPassword, "orchard77");
        tap(again, R.id.btnContinue);
        assertEquals(HomeActivity.class, next(again).getClass());
    }

    @Test
    public void theServerRefusesANewPasswordWithoutTheLink() {
        // The session is taken before the login is stored and read again at the end.
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Stores a login for user 1002 with request_type "1" directly, so this user never opened a
        // link.
        storeLogin("{\"user_id\":\"1002\",\"request_type\":\"1\"}");
        // The reset screen is built directly, not reached through a link.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.etNewPassword, "hijacked1");
        type(reset, R.id.etConfirmPassword, "hijacked1");
        String message = toastAfter(() -> tap(reset, R.id.btnContinue));
        // The refusal reaches the person as a toast, and the account's password and the session's
        // request type stay as they were.
        assertEquals("Open the link we sent you to choose a new password.", message);
        assertEquals("secret2", server.account("1002").pwd);
        assertEquals("1", session.getRequestType());
        assertFalse(reset.isFinishing());
    }
}
