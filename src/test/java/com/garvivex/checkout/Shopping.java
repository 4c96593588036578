/*
 * Shared base for the checkout tests. It signs a user in and brings up home, builds a plan's order
 * summary, and reads dialog text and the server's last order. The @Before empties the static cart
 * and the @After turns PaymentSheet's test payments back to unpaid, so neither a cart nor a
 * payment setting carries from one test into the next.
 */
package com.garvivex.checkout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.ProductInDetailsActivity;
import com.garvivex.models.Products.Product;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stripe.android.paymentsheet.PaymentSheet;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The ways into a purchase as the app goes (home, a plan's details, the order summary) and what shows. */
abstract class Shopping extends LiveServer {

    /** Plan 101 of the server's data as the plan list hands it to its details screen. */
    private static final String PLAN = "{\"id\":101,\"type\":\"local\",\"plan_variant\":\"Local Plan\",\"title\":\"Singapore 1 GB\","
            + "\"price\":\"5.00\",\"price_unit\":\"USD\",\"selected_qty\":1,\"max_qty\":1,\"is_active\":true}";

    /** The app keeps its cart in a static; each test starts with none, as a fresh app does. */
    @Before
    public void emptyCart() {
        XCheckout.destroy();
    }

    @After
    public void unpaidPayments() {
        // Tests that make payments succeed rely on this to undo it.
        PaymentSheet.setTestPaymentSucceeds(false);
    }

    /** Home of a signed-in user (1001 Ada or 1003 Ben), once its dashboard and countries loaded. */
    static Activity home(String uid) {
        // The uid goes into the JSON as given; every uid but 1001 takes the second first name,
        // with the same last name and country 1.
        storeLogin("{\"user_id\":\"" + uid + "\",\"fname\":\"" + (uid.equals("1001") ? "Ada" : "Ben")
                + "\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        RecyclerView countries = home.findViewById(R.id.rvCountries);
        // A filled countries adapter marks home as loaded, the point the purchase paths start
        // from.
        assertTrue(idleUntil(() -> countries.getAdapter() != null && countries.getAdapter().getItemCount() > 0));
        // Leaves aside the pages the home opened on its own (its popups), so next() finds the one a step opens.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** The plan's details, Proceed, and the order summary once it shows the server's total. */
    static Activity planSummary(Activity from) {
        // Skips the plan list: the Product parsed from PLAN is sent as an extra together with
        // CountryPlan mode.
        Activity details = open(new Intent(from, ProductInDetailsActivity.class)
                .putExtra("selectedProduct", new Gson().fromJson(PLAN, Product.class))
                .putExtra("checkoutMode", XCheckout.CheckoutMode.CountryPlan));
        details.findViewById(R.id.btnProceed).performClick();
        Activity summary = next(details);
        TextView total = summary.findViewById(R.id.tvTotal);
        // The summary fills its total from the server, so callers receive it only after that value
        // shows.
        assertTrue(idleUntil(() -> total.getText().length() > 0));
        return summary;
    }

    static String text(Dialog dialog, int id) {
        // Trimmed, so dialog messages compare without surrounding whitespace.
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    /** The order the server created last. */
    static JsonObject lastOrder() {
        JsonArray orders = server.state.get("orders").getAsJsonArray();
        // Takes the last element; with no orders the index is -1 and the call throws.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
