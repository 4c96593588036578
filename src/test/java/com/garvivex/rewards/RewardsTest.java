/*
 * Robolectric tests that drive the referral, loyalty program and partner screens against the test
 * server inherited from LiveServer, then check both what the screens show and what server.state
 * recorded. Screens are opened by explicit intent through start or reached by clicks, and next
 * returns the screen a click started. Server arrays are counted before an action and compared
 * after it, so entries left by other tests do not disturb the checks. adasReferralHistory replaces
 * the stored login with Ada's, so a test must finish its own actions under another login before
 * calling it.
 */
package com.garvivex.rewards;

import static com.garvivex.ScreenDriver.allTexts;
import static com.garvivex.ScreenDriver.shownDialog;
import static com.garvivex.ScreenDriver.tap;
import static com.garvivex.ScreenDriver.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.ApplyReferralCodeActivity;
import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.ReferFriendsNormalActivity;
import com.garvivex.SignupMobileActivity;
import com.garvivex.WebViewActivity;
import com.garvivex.appBoxoMiniApps.AppBoxoMiniAppsActivity;
import com.garvivex.core.SessionManager;
import com.garvivex.loyaltyProgram.LoyaltyProgramListingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Referral history, loyalty programs and partner mini apps. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends LiveServer {

    /**
     * Login of user 1001 with an e-mail on the account; the first two tests read this user's
     * referral history.
     */
    private static final String ADA = "{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\","
            + "\"email\":\"ada@example.com\"}";

    private static Activity start(Class<? extends Activity> screen) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Taps a row of the screen's list once the list shows all its rows; the screen that opens. */
    private static Activity tapRow(Activity screen, int list, int rows, int row) {
        RecyclerView view = screen.findViewById(list);
        // Waiting for the exact row count matters: until the adapter binds, getChildAt(row)
        // returns null and the click would throw. An exact count also asserts how many entries the
        // server sent, which is two for both callers.
        assertTrue(idleUntil(() -> view.getChildCount() == rows));
        view.getChildAt(row).performClick();
        return next(screen);
    }

    @Test
    public void aSignUpWithMyCodeIsListedInMyReferralHistory() {
        // Stores ADA100 as the received referral code before the sign-up screen opens, so the
        // sign-up sent on Continue carries Ada's code.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setReceivedRefcode("ADA100");
        Activity signUp = start(SignupMobileActivity.class);
        // Waits until etPrefix holds more than one character before filling the form; if that
        // never happens, assertTrue fails the test here.
        assertTrue(idleUntil(() -> ((TextView) signUp.findViewById(R.id.etPrefix)).getText().length() > 1));
        ((EditText) signUp.findViewById(R.id.etMobileNum)).setText("81239999");
        ((EditText) signUp.findViewById(R.id.etPassword)).setText("secret9");
        ((EditText) signUp.findViewById(R.id.etPasswordConfirm)).setText("secret9");
        // Counting first lets the check below demand exactly one new sign-up, whatever earlier
        // tests left in referral_signups.
        int before = server.state.get("referral_signups").getAsJsonArray().size();
        signUp.findViewById(R.id.btnContinue).performClick();
        assertTrue(idleUntil(() -> server.state.get("referral_signups").getAsJsonArray().size() == before + 1));

        Activity list = adasReferralHistory();
        // The new sign-up is listed by its masked number: of 81239999 only the last four digits
        // show, as ****9999.
        assertTrue(idleUntil(() -> shownTexts(list).contains("****9999")));
        assertTrue(shownTexts(list).contains("+100 MB"));
    }

    @Test
    public void aFriendsCodeAppliedLaterIsListedInTheirHistoryButNotOnesOwn() {
        // Ben's own code is BEN300 (mypromocode), so applying it below means applying one's own
        // code.
        storeLogin("{\"user_id\":\"1003\",\"fname\":\"Ben\",\"lname\":\"Tan\",\"country_id\":\"1\",\"mypromocode\":\"BEN300\"}");
        Activity apply = start(ApplyReferralCodeActivity.class);
        type(apply, R.id.etReferralCode, "BEN300");
        tap(apply, R.id.btnApplyReferralCode);
        // The rejection comes as a dialog found by its btnPrimary button; its texts are joined
        // with spaces so the message can be matched as one string.
        assertTrue(String.join(" ", allTexts(shownDialog(R.id.btnPrimary).getWindow().getDecorView()))
                .contains("This referral code is not valid."));

        // Counted after the rejected try, so only the valid code applied next can raise the count
        // by one.
        int before = server.state.get("referral_signups").getAsJsonArray().size();
        type(apply, R.id.etReferralCode, "ADA100");
        tap(apply, R.id.btnApplyReferralCode);
        assertTrue(idleUntil(() -> server.state.get("referral_signups").getAsJsonArray().size() == before + 1));

        // Opening the history stores Ada's login in place of Ben's, so the list read is the
        // referrer's.
        Activity list = adasReferralHistory();
        assertTrue(idleUntil(() -> shownTexts(list).contains("Ben Tan")));
    }

    /** Ada's referral history, opened from the refer-a-friend screen. */
    private static Activity adasReferralHistory() {
        storeLogin(ADA);
        Activity refer = start(ReferFriendsNormalActivity.class);
        View history = refer.findViewById(R.id.btnReferralHistory);
        // The click waits until the history button is shown; if it never shows, assertTrue fails
        // here instead of clicking a hidden button.
        assertTrue(idleUntil(history::isShown));
        history.performClick();
        return next(refer);
    }

    @Test
    public void linkingAndUnlinkingAProgramAreStored() {
        storeLogin(ADA);
        Activity detail = tapRow(start(LoyaltyProgramListingActivity.class), R.id.rvLoyaltyProgram, 2, 0);
        ((EditText) detail.findViewById(R.id.etProgramInput)).setText("SM123456");
        detail.findViewById(R.id.btnProgramLink).performClick();
        // Waiting for exactly one link assumes loyalty_links starts empty in this test; its only
        // entry is then the link just made.
        assertTrue(idleUntil(() -> server.state.get("loyalty_links").getAsJsonArray().size() == 1));
        JsonObject link = server.state.get("loyalty_links").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1001", link.get("user_id").getAsString());
        // LP1 is the program of the first row, so the stored link belongs to the program that was
        // tapped.
        assertEquals("LP1", link.get("lp_id").getAsString());
        assertEquals("SM123456", link.get("member_id").getAsString());

        // Closing the success dialog by its primary button returns to the detail screen, which
        // must now show the linked layout.
        shownDialog(R.id.btnPrimary).findViewById(R.id.btnPrimary).performClick();
        assertTrue(detail.findViewById(R.id.llProgramLinked).isShown());
        detail.findViewById(R.id.btnProgramUnlink).performClick();
        // Unlinking asks for confirmation; the dialog's secondary button confirms, and only then
        // does the server drop the link.
        shownDialog(R.id.btnSecondary).findViewById(R.id.btnSecondary).performClick();
        assertTrue(idleUntil(() -> server.state.get("loyalty_links").getAsJsonArray().size() == 0));
    }

    @Test
    public void aPartnerOpensItsPageInTheApp() {
        storeLogin(ADA);
        // The second of the two partners opens in a WebViewActivity.
        Activity page = tapRow(start(AppBoxoMiniAppsActivity.class), R.id.rvPartnerMiniApps, 2, 1);
        assertEquals(WebViewActivity.class, page.getClass());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL must start with the API base from the garvivex.api system property
        // followed by web/partners/rides; passing url as the message shows the actual address on
        // failure.
        assertTrue(url, url.startsWith(System.getProperty("garvivex.api") + "web/partners/rides"));
    }
}
