/*
 * Drives sign-up by mobile number against the server and then reads the server's account record
 * and the session to check what was saved. The first test goes from the login screen's sign-up
 * button through a rejected password confirmation, the SMS link, and the name and country screens
 * to Home, then tries the used link again. The second test starts the sign-up screen directly with
 * a number the server already holds and checks that nothing is sent.
 */
package com.garvivex;

import static com.garvivex.ScreenDriver.error;
import static com.garvivex.ScreenDriver.loginScreenFromTheStart;
import static com.garvivex.ScreenDriver.openLink;
import static com.garvivex.ScreenDriver.openLinkScreen;
import static com.garvivex.ScreenDriver.sentSince;
import static com.garvivex.ScreenDriver.pickCountry;
import static com.garvivex.ScreenDriver.shownDialog;
import static com.garvivex.ScreenDriver.tap;
import static com.garvivex.ScreenDriver.toastAfter;
import static com.garvivex.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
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

/** Sign-up: a new user signs up by mobile number, opens the SMS link and sets up the account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends LiveServer {

    @Test
    public void newUserSignsUpOpensTheSmsLinkAndSetsUpTheAccountToHome() {
        Activity mobile = loginScreenFromTheStart(R.id.llBtnMobile);
        tap(mobile, R.id.btnSignup);
        Activity signUp = next(mobile);
        assertEquals(SignupMobileActivity.class, signUp.getClass());

        pickCountry(signUp, R.id.llCountryNameLayout, "Japan");
        // Picking Japan fills the prefix +81.
        assertEquals("+81", ((TextView) signUp.findViewById(R.id.etPrefix)).getText().toString());
        type(signUp, R.id.etMobileNum, "9012345678");
        type(signUp, R.id.etPassword, "kyoto2024");
        // The confirmation differs by one digit on purpose, so the screen must refuse it.
        type(signUp, R.id.etPasswordConfirm, "kyoto2025");
        int sent = server.outbox().size();
        tap(signUp, R.id.btnContinue);
        assertEquals(signUp.getString(R.string.error_password_not_match), error(signUp, R.id.etPasswordConfirm));
        // The outbox is unchanged: the mismatch is caught on the screen before any request.
        assertEquals(sent, server.outbox().size());

        type(signUp, R.id.etPasswordConfirm, "kyoto2024");
        tap(signUp, R.id.btnContinue);
        Dialog checkSms = shownDialog(R.id.btnOpenSMS);
        // The dialog and the SMS use the full number, prefix and digits joined: +81 and
        // 9012345678.
        assertEquals("+819012345678", ((TextView) checkSms.findViewById(R.id.txtEmail)).getText().toString());
        State.Message sms = sentSince(server, sent);
        assertEquals("sms", sms.channel);
        assertEquals("+819012345678", sms.to);

        // The person taps the link in the SMS: the system opens the app's link screen with it.
        Activity name = openLink(sms.link);
        assertEquals(LoginNameActivity.class, name.getClass());
        type(name, R.id.etFirstName, "Kenji");
        type(name, R.id.etLastName, "Sato");
        tap(name, R.id.btnContinue);
        Activity country = next(name);
        assertEquals(LoginCountryActivity.class, country.getClass());
        // The country screen has its own picker, separate from the one on the sign-up screen.
        pickCountry(country, R.id.llCountryNameLayout, "Japan");
        tap(country, R.id.btnContinue);
        Activity home = next(country);
        assertEquals(HomeActivity.class, home.getClass());

        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        State.Account account = server.account(session.getLoggedInInfo().get(SessionManager.KEY_SETTINGS_UID));
        assertEquals("9012345678", account.mobile);
        // Japan was picked both times, and both the mobile's country and the account's country are
        // stored as "2".
        assertEquals("2", account.mobile_country_id);
        assertEquals("Kenji", account.fname);
        assertEquals("Sato", account.lname);
        assertEquals("2", account.country_id);
        // Opening the SMS link is what marks the mobile as verified.
        assertTrue(account.mobile_verified);
        assertEquals("Kenji", session.getLoggedInInfo().get(SessionManager.KEY_SETTINGS_FNAME));
        assertEquals("2", session.getLoggedInInfo().get(SessionManager.KEY_SETTINGS_COUNTRY_ID));

        // The link was used up: a second tap does not sign in again.
        String used = toastAfter(() -> openLinkScreen(sms.link));
        assertEquals("This link has expired or was used already.", used);
    }

    @Test
    public void aNumberAlreadyTakenShowsTheServersMessageAndSendsNothing() {
        // The sign-up screen is built directly, without going through the login screens.
        Activity signUp = Robolectric.buildActivity(SignupMobileActivity.class).setup().get();
        pickCountry(signUp, R.id.llCountryNameLayout, "United Kingdom");
        type(signUp, R.id.etMobileNum, "7700900123");
        type(signUp, R.id.etPassword, "london12");
        type(signUp, R.id.etPasswordConfirm, "london12");
        int sent = server.outbox().size();
        String message = toastAfter(() -> tap(signUp, R.id.btnContinue));
        assertEquals("This mobile number is already registered. Please sign in.", message);
        // A refused number sends no SMS.
        assertEquals(sent, server.outbox().size());
    }
}
