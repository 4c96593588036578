/*
 * Checks core rules directly, without walking screens. It tests which launch type LaunchInfo
 * derives from each stored session, and that logout clears the session and starts SplashActivity.
 * It also tests how XCheckout counts items, quantities, shipping and a set total.
 */
package com.garvivex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garvivex.LiveServer;
import com.garvivex.SplashActivity;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.models.Products.Product;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: the launch type per stored session, logout, the checkout cart. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest extends LiveServer {

    private static LaunchInfo.LaunchType launchType() {
        // A plain Activity is enough for LaunchInfo, so the result depends only on the stored
        // session.
        return new LaunchInfo(Robolectric.buildActivity(Activity.class).setup().get()).getData().getLaunchType();
    }

    @Test
    public void launchTypeFollowsTheStoredSession() {
        assertEquals(LaunchInfo.LaunchType.WELCOME, launchType());
        storeLogin("{\"user_id\":\"7\",\"request_type\":\"1\"}");
        // request_type 1 decides the launch type even with no names or country.
        assertEquals(LaunchInfo.LaunchType.RESET_PASSWORD, launchType());
        storeLogin("{\"user_id\":\"7\",\"request_type\":\"0\",\"country_id\":\"1\"}");
        assertEquals(LaunchInfo.LaunchType.SET_NAME, launchType());
        // The country from the previous session is not kept, so each storeLogin replaces the
        // stored session.
        storeLogin("{\"user_id\":\"7\",\"request_type\":\"0\",\"fname\":\"Ada\",\"lname\":\"Lim\"}");
        assertEquals(LaunchInfo.LaunchType.SET_COUNTRY, launchType());
        storeLogin("{\"user_id\":\"7\",\"request_type\":\"0\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        assertEquals(LaunchInfo.LaunchType.HOME, launchType());
    }

    @Test
    public void logoutClearsTheSessionAndRestartsFromTheLauncher() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager session = SessionManager.getInstance(activity);
        assertTrue(session.isLoggedIn());
        session.logout(activity);
        assertFalse(session.isLoggedIn());
        // Logout starts the launcher again rather than a welcome screen directly.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartTotalsCountQuantitiesShippingAndOverrides() {
        Gson gson = new Gson();
        Product plan = gson.fromJson("{\"id\":1,\"price\":\"10.50\",\"selected_qty\":1,\"type\":\"plan\"}", Product.class);
        Product pack = gson.fromJson("{\"id\":2,\"price\":\"4.00\",\"selected_qty\":2,\"type\":\"starterpack\"}", Product.class);
        XCheckout checkout = XCheckout.initialize();
        checkout.addCheckoutItem(plan);
        checkout.addCheckoutItem(pack);
        checkout.addCheckoutItem(plan);
        assertEquals(2, checkout.getCheckoutItems().size());
        // Adding the same Product again raises its quantity instead of adding a row.
        assertEquals(2, plan.getSelected_qty());
        checkout.setShippingPrice("5", false);
        // (10.50 x 2) + (4.00 x 2) + 5 shipping = 21.00 + 8.00 + 5.00 = 34.00.
        assertEquals("34.00", checkout.getSubTotal());
        // Cents come back as the string of a double: 34.00 x 100 = 3400.0.
        assertEquals("3400.0", checkout.getTotalInCents());
        checkout.setTotal("20.00");
        // A set total overrides the computed one: 20.00 gives 2000.0.
        assertEquals("2000.0", checkout.getTotalInCents());
        checkout.clearItems("starterpack");
        // clearItems removes by type, leaving plan id 1; quotes are stripped so the check holds
        // whether ids serialize as strings or numbers.
        assertEquals("[1]", gson.toJson(checkout.getCheckoutItemsIds()).replace("\"", ""));
    }
}
