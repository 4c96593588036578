/*
 * Robolectric tests that run against the live local server set up by LiveServer. Each opens a
 * link, follows the screen it starts with next, and checks its class or extras. The login gate
 * shows by opening one link before and after storeLogin. The e-mail test runs the whole loop: type
 * an address, tap continue, read the dialog and the stored session, take the sent mail from the
 * server's outbox, open its link, check that the account is verified, then show that a second use
 * lands on the splash screen.
 */
package com.garvivex;

import static com.garvivex.ScreenDriver.allTexts;
import static com.garvivex.ScreenDriver.openLink;
import static com.garvivex.ScreenDriver.openLinkScreen;
import static com.garvivex.ScreenDriver.sentSince;
import static com.garvivex.ScreenDriver.shownDialog;
import static com.garvivex.ScreenDriver.tap;
import static com.garvivex.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.garvivex.core.SessionManager;
import com.garvivex.core.ShowFragmentInActivity;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** App links and e-mail verification: links opened from outside through MagicLinkActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest extends LiveServer {

    @Test
    public void aDeepLinkOpensThePageItsRedirectNames() {
        // The redirect value coverage leads to ShowFragmentInActivity rather than to an activity
        // of its own.
        Activity page = next(openLinkScreen("frx://magic/deeplink?redirect=coverage"));
        assertEquals(ShowFragmentInActivity.class, page.getClass());
    }

    @Test
    public void aGuideLinkOpensTheGuideAtThePageItNames() {
        // The part after the colon, 3, arrives as the toPage extra; the default of -1 makes a
        // missing extra fail the check.
        Activity guide = next(openLinkScreen("frx://magic/deeplink?redirect=28:3"));
        assertEquals(SetupGuideActivity.class, guide.getClass());
        assertEquals(3, guide.getIntent().getIntExtra("toPage", -1));
    }

    @Test
    public void aLinkToTheSiteRootOnlyClosesTheLinkScreen() {
        // Checked right after opening: with no path, the link screen is already finishing.
        assertTrue(openLinkScreen("https://app-links.example/").isFinishing());
    }

    @Test
    public void anAppLinkPathOpensItsPageAndBehindTheLoginGateTheLoginScreen() {
        // Before any storeLogin in this test, the plans path stops at LoginActivity.
        assertEquals(LoginActivity.class,
                next(openLinkScreen("https://app-links.example/plans/global-data-plan")).getClass());

        // After a stored login, the same link goes straight to the plan screen.
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        assertEquals(GetDataPlanActivity.class,
                next(openLinkScreen("https://app-links.example/plans/global-data-plan")).getClass());
    }

    @Test
    public void anAddedEmailIsVerifiedByTheLinkSentToIt() {
        // The server's account agrees with the stored login, so the dashboard that Home loads keeps
        // the user on Home.
        State.Account sam = server.account("1002");
        sam.fname = "Sam";
        sam.lname = "Cole";
        sam.country_id = "4";
        // user_id 1002 ties this session to the account just edited on the server.
        storeLogin("{\"user_id\":\"1002\",\"fname\":\"Sam\",\"lname\":\"Cole\",\"country_id\":\"4\"}");
        // Builds the e-mail screen directly; setup() runs create, start and resume.
        Activity getEmail = Robolectric.buildActivity(LoginGetEmailActivity.class).setup().get();
        type(getEmail, R.id.etEmail, "sam@example.com");
        // Outbox size before the tap, so sentSince picks out only the mail this test caused.
        int sent = server.outbox().size();
        tap(getEmail, R.id.btnContinue);
        // The dialog is found by its R.id.btnPrimary button, and its texts must include the
        // confirmation.
        Dialog done = shownDialog(R.id.btnPrimary);
        assertTrue(allTexts(done.getWindow().getDecorView())
                .contains("We sent a link to sam@example.com. Tap it to verify your e-mail address."));
        // The address is stored in the session at once, before the server has verified it.
        assertEquals("sam@example.com", SessionManager.getInstance(RuntimeEnvironment.getApplication())
                .getLoggedInInfo().get(SessionManager.KEY_SETTINGS_EMAIL));
        State.Message mail = sentSince(server, sent);
        assertEquals("sam@example.com", mail.to);
        assertTrue(mail.link.startsWith("https://app-links.example/verify?token="));
        // Sending the link alone leaves the account unverified.
        assertFalse(server.account("1002").email_verified);

        // Opening the link verifies the address on the server and ends on Home, where the matching
        // account keeps the user.
        assertEquals(HomeActivity.class, openLink(mail.link).getClass());
        assertTrue(server.account("1002").email_verified);
        assertEquals("sam@example.com", server.account("1002").email);

        // A second use of the same link no longer leads Home: the link screen sends to
        // SplashActivity and finishes.
        Activity usedAgain = openLinkScreen(mail.link);
        assertEquals(SplashActivity.class, next(usedAgain).getClass());
        assertTrue(usedAgain.isFinishing());
    }
}
