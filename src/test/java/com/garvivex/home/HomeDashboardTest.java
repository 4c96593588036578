/*
 * Each test stores a login, starts at SplashActivity and follows on to the home screen, then
 * checks what the dashboard shows for that user. The user id selects the server's case: 1001 has a
 * plan and balance, 9999 draws the error that ends the session, 1006 has a trip to rate and 1005
 * gets the GDPR question. dialogWith finds prompts by their visible text, so the tests never
 * depend on which dialog class the app uses.
 */
package com.garvivex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.garvivex.core.SessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The home dashboard as the server computes it for the user, and the prompts it asks for. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest extends LiveServer {

    /**
     * The login is stored before the splash starts, so the splash finds a logged-in user; next
     * then returns the activity the splash goes on to.
     */
    private static Activity home(String login) {
        storeLogin(login);
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The shown dialog that has the text, once the dashboard has asked for it. */
    private static Dialog dialogWith(String text) {
        // A one-element array, because a lambda can only capture effectively final locals; it
        // carries the match out of the condition.
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                List<String> texts = new ArrayList<>();
                // Texts are gathered from the whole decor view, so the match can be a title, a
                // message or a button label.
                texts(dialog.getWindow().getDecorView(), texts);
                // Dialogs that have since closed can still be in the shown list, hence the
                // isShowing check; a later match overwrites an earlier one.
                if (dialog.isShowing() && texts.contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        // The wait's own result is not asserted, so this is the line that fails the test, naming
        // the text it was looking for.
        assertNotNull("no dialog shows " + text, found[0]);
        return found[0];
    }

    @Test
    public void dashboardShowsTheUsersPlanAndBalance() {
        Activity home = home("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        TextView balance = home.findViewById(R.id.tvActivePlanBalance);
        TextView account = home.findViewById(R.id.tvDataBalance);
        // The data balance is the value waited on; once it reads 1.46GB, the plan balance must be
        // split into number and unit across two views.
        assertTrue(idleUntil(() -> account.getText().toString().equals("1.46GB")));
        assertEquals("1.46", balance.getText().toString());
        assertEquals("GB", ((TextView) home.findViewById(R.id.tvActivePlanBalanceUnit)).getText().toString());
    }

    @Test
    public void aPlanEndingSoonShowsItsDaysLeft() {
        // Set before the home screen starts, so the dashboard works from it: an end date three
        // days from today must read as 3 days left.
        server.account("1001").plans.get(0).end_date = LocalDate.now().plusDays(3).toString();
        Activity home = home("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        TextView warning = home.findViewById(R.id.tvPlanWarningInfo);
        assertTrue(idleUntil(() -> warning.getText().toString().equals("Your plan ends in 3 days")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPlanWarning).getVisibility());
    }

    @Test
    public void dashboardErrorLogsTheUserOut() {
        Activity home = home("{\"user_id\":\"9999\",\"fname\":\"Old\",\"lname\":\"Session\",\"country_id\":\"1\"}");
        // Confirming the prompt must restart the app at the splash and clear the stored login.
        dialogWith("Your session has ended. Please sign in again.").findViewById(R.id.btnPrimary).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(home).isLoggedIn());
    }

    @Test
    public void ratingOfAFinishedTripIsSentAndStored() {
        home("{\"user_id\":\"1006\",\"fname\":\"Mei\",\"lname\":\"Sato\",\"country_id\":\"2\"}");
        RatingBar stars = dialogWith("How was your trip?").findViewById(R.id.xRatingBar);
        stars.setRating(3);
        // Starting at 3, one D-pad right press moves the bar a single step, so the server must
        // receive 4.
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialogWith("Thank you for rating us.");
        JsonArray ratings = server.state.get("ratings").getAsJsonArray();
        // The last entry is taken, so any ratings stored before this one do not affect the check.
        JsonObject rating = ratings.get(ratings.size() - 1).getAsJsonObject();
        assertEquals("1006", rating.get("user_id").getAsString());
        assertEquals("4", rating.get("selected_star").getAsString());
    }

    @Test
    public void gdprYesTurnsOffersByEmailOff() {
        home("{\"user_id\":\"1005\",\"fname\":\"Ben\",\"lname\":\"Roy\",\"country_id\":\"5\"}");
        // The question is read from the server's state, so the dialog is matched against whatever
        // text the server serves.
        String question = server.state.get("gdpr", "info").getAsString();
        dialogWith(question).findViewById(R.id.btnSecondary).performClick();
        // Setting 2 for user 1005 is absent until the answer is sent; choosing the secondary
        // button must store 0.
        assertTrue(idleUntil(() -> server.state.get("settings", "chosen", "1005", "2") != null));
        assertEquals(0, server.state.get("settings", "chosen", "1005", "2").getAsInt());
    }
}
