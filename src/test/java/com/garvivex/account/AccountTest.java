/*
 * Exercises the account screens of a signed-in user, each opened by clicking its row on home as a
 * user would. It checks what the screens show and what the server's state holds afterwards. home()
 * signs in, waits for the dashboard and drops the screens home opened by itself; row() clicks a
 * row and returns the screen it opened; pressSecondButton() confirms the latest dialog. Every test
 * starts from the same loaded dashboard.
 */
package com.garvivex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.garvivex.WebViewActivity;
import com.garvivex.core.SessionManager;
import com.garvivex.home.HomeActivity;
import com.garvivex.myPlans.MyPlansActivity;
import com.garvivex.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The account tab's screens, reached from home as the user reaches them, with account 1001. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends LiveServer {

    /** Home after the dashboard loaded, with the screens it opened by itself (first-run popups) passed. */
    private static Activity home() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        TextView balance = home.findViewById(R.id.tvDataBalance);
        // A filled data balance marks the dashboard as loaded; without this wait, rows could be
        // clicked before home has its data.
        assertTrue(idleUntil(() -> balance.getText().length() > 0));
        // Draining every activity home started means that a later next(home) returns the screen a
        // click opened.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run popups it opened
        }
        return home;
    }

    /** The screen the account row opens. */
    private static Activity row(Activity home, int id) {
        home.findViewById(id).performClick();
        return next(home);
    }

    private static void pressSecondButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Always the most recent dialog, so callers press it right after the click that shows the
        // confirmation.
        dialog.findViewById(R.id.btnSecondary).performClick();
    }

    @Test
    public void openedNotificationIsReadAndItsButtonRedirects() {
        Activity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivNotificationsAvailable).getVisibility());
        home.findViewById(R.id.btnNotifications).performClick();
        Activity list = next(home);
        RecyclerView rows = list.findViewById(R.id.notificationRecyclerView);
        // Account 1001 has two notifications, and the first row is the unread one, marked by its
        // visible status icon.
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        View unread = rows.getChildAt(0);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.iVNotificationStatus2).getVisibility());
        unread.performClick();
        Activity detail = next(list);
        assertTrue(idleUntil(() -> shownTexts(detail).contains("Your plan Japan 3 GB started. Have a good trip!")));
        // Opening the detail marks the notification read on the server, stored as the string "1"
        // on its first entry.
        assertEquals("1", server.state.get("notifications").getAsJsonArray().get(0).getAsJsonObject().get("read").getAsString());
        detail.findViewById(R.id.btnNotificationRedirect).performClick();
        // The redirect is checked by the class name of the started intent, so the plans screen
        // itself is never built.
        assertEquals(MyPlansActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchedOffSettingIsKept() {
        Activity home = home();
        Activity settings = row(home, R.id.llBtnSettings);
        ListView list = settings.findViewById(R.id.lvSettings);
        assertTrue(idleUntil(() -> list.getChildCount() == 3));
        // Row 1's switch is turned off, and the confirmation dialog's second button accepts the
        // change.
        list.getChildAt(1).findViewById(R.id.switchRenewSubscription).performClick();
        pressSecondButton();
        // A new settings screen is opened so the assertions read the list as it loads again, not
        // the switch that was clicked; row 0 must still be on.
        Activity again = row(home, R.id.llBtnSettings);
        ListView shown = again.findViewById(R.id.lvSettings);
        assertTrue(idleUntil(() -> shown.getChildCount() == 3));
        assertFalse(((Switch) shown.getChildAt(1).findViewById(R.id.switchRenewSubscription)).isChecked());
        assertTrue(((Switch) shown.getChildAt(0).findViewById(R.id.switchRenewSubscription)).isChecked());
    }

    @Test
    public void chosenLanguageBecomesTheAppsLocale() {
        Activity languages = row(home(), R.id.llBtnLanguage);
        ListView list = languages.findViewById(R.id.lvLanguageOptions);
        // Row 6 exists only once more than six rows are laid out; in this list it is the ja-JP
        // option.
        assertTrue(idleUntil(() -> list.getChildCount() > 6));
        list.getChildAt(6).performClick();
        // Picking a language lands on home with the locale stored in the session.
        assertEquals(HomeActivity.class, next(languages).getClass());
        assertEquals(new Locale("ja", "JP"), SessionManager.getInstance(languages).getLocale());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheStart() {
        Activity home = home();
        home.findViewById(R.id.llBtnLogOut).performClick();
        pressSecondButton();
        assertFalse(SessionManager.getInstance(home).isLoggedIn());
        // Logout starts one screen, which routes the cleared session to the welcome pages, hence
        // two next() hops.
        assertEquals(WelcomeActivity.class, next(next(home)).getClass());
    }

    @Test
    public void transactionsListTheUsersOrdersWithTheirInvoices() {
        Activity transactions = row(home(), R.id.llBtnTransactions);
        ListView list = transactions.findViewById(R.id.lvTransactions);
        // one row a plan bought, newest first
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && list.getChildCount() > 0));
        assertTrue(shownTexts(transactions).contains("Asia 5 GB"));
        assertTrue(shownTexts(transactions).contains("USD 25.00"));
        list.getChildAt(0).performClick();
        Activity invoice = next(transactions);
        assertEquals(WebViewActivity.class, invoice.getClass());
        // The first row, the newest order, opens invoice 4001 in the web view.
        assertTrue(invoice.getIntent().getStringExtra("PAGE_URL").endsWith("/web/invoice/4001"));
    }

    @Test
    public void inFlightOptionOpensItsWebPage() {
        Activity inFlight = row(home(), R.id.llBtnInFlight);
        ListView list = inFlight.findViewById(R.id.lvInFlight);
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        pressSecondButton();
        Activity page = next(inFlight);
        assertEquals(WebViewActivity.class, page.getClass());
        // The in-flight page URL carries a t query parameter after the option's path.
        assertTrue(page.getIntent().getStringExtra("PAGE_URL").contains("/web/inflight/sky-air?t="));
    }
}
