/*
 * Drives the app from its launcher splash screen under Robolectric against the LiveServer test
 * server, and checks which screen the splash hands over to and what that screen then shows. Each
 * test either leaves the stored session empty or writes one with storeLogin before building the
 * splash, because that session decides the route. Expected values are read from, or written into,
 * server.state. A test that edits that JSON restores it in a finally block, so the tests after it
 * see the usual data.
 */
package com.garvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvivex.home.HomeActivity;
import com.garvivex.welcome.WelcomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The start: the launcher routes by the stored session, and each screen shows the server's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends LiveServer {

    @Test
    public void freshInstallShowsTheServersWelcomePages() {
        Activity welcome = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // The expected title is read from the server's own welcome JSON (the en-us locale, first
        // slide), so the test follows whatever the server serves rather than a fixed string.
        String firstTitle = server.state.get("welcome").getAsJsonObject().getAsJsonObject("en-us")
                .getAsJsonArray("slides").get(0).getAsJsonObject().get("title").getAsString();
        // The slides arrive after the screen is built, so the check is polled through idleUntil;
        // the assertion fails if the title never appears.
        assertTrue(idleUntil(() -> shownTexts(welcome).contains(firstTitle)));
    }

    @Test
    public void withoutTheServersPagesTheBundledPagesShowTheirImages() {
        JsonObject english = server.state.get("welcome").getAsJsonObject().getAsJsonObject("en-us");
        // Removing the slides array leaves the server's welcome data without pages, so the screen
        // has to use the bundled string and image resources; the removed element is kept for the
        // finally block.
        JsonElement slides = english.remove("slides");
        try {
            Activity welcome = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
            String firstTitle = welcome.getString(R.string.slide_1_title);
            assertTrue(idleUntil(() -> shownTexts(welcome).contains(firstTitle)));
            ImageView image = welcome.findViewById(R.id.ivWelcomeImg);
            assertTrue(idleUntil(() -> image.getDrawable() != null));
        } finally {
            // Putting the slides back keeps the shared server state intact for later tests.
            english.add("slides", slides);
        }
    }

    @Test
    public void sessionWithoutANameStartsOnSetName() {
        // This session has a user id and a country but no fname or lname, and with that the splash
        // is expected to route to the name screen instead of home.
        storeLogin("{\"user_id\":\"1002\",\"country_id\":\"4\"}");
        Activity screen = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginNameActivity.class, screen.getClass());
    }

    @Test
    public void loggedInSessionReachesHomeWithThePlanAndBalance() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(HomeActivity.class, home.getClass());
        TextView balance = home.findViewById(R.id.tvActivePlanBalance);
        TextView plan = home.findViewById(R.id.tvActivePlanTitle);
        // Both texts fill only after the plan data loads; waiting for both keeps the plan check
        // below from reading an empty text.
        assertTrue(idleUntil(() -> plan.getText().length() > 0 && balance.getText().length() > 0));
        assertEquals("Japan 3 GB", plan.getText().toString());
    }
}
