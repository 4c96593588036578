/*
 * Follows three purchase paths against the server. The first takes a starter pack from the product
 * list through shipping details to the order summary. The second applies a discount code on a
 * plan's summary, and the third opens the tracking screen of an existing order. Each test starts
 * from Shopping's home() and checks both the screen text and the order the server recorded.
 */
package com.garvivex.checkout;

import static com.garvivex.ScreenDriver.shownDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.TrackOrderActivity;
import com.garvivex.dataPlan.GetStarterPackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starter pack to the order summary, codes on the summary, and tracking an order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends Shopping {

    @Test
    public void starterPackGoesToTheSummaryWithShipping() {
        Activity home = home("1001");
        // The pack list is opened by intent with a "Come From" value of "Dashboard" instead of
        // clicking through home.
        Activity packs = open(new Intent(home, GetStarterPackActivity.class).putExtra("Come From", "Dashboard"));
        RecyclerView list = packs.findViewById(R.id.rv_products);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        Activity details = next(packs);
        details.findViewById(R.id.btnProceed).performClick();
        Activity shipping = next(details);
        TextView country = shipping.findViewById(R.id.tvCountryName);
        // The shipping screen fills in the account's country itself; waiting for it keeps the form
        // from being used before it has loaded.
        assertTrue(idleUntil(() -> country.getText().toString().equals("Singapore")));

        shipping.findViewById(R.id.buttonNext).performClick();
        EditText name = shipping.findViewById(R.id.etFullName);
        // Pressing Next on the empty form flags the full name field with the name error.
        assertEquals(shipping.getString(R.string.error_name), name.getError().toString());

        name.setText("Ada Lim");
        ((EditText) shipping.findViewById(R.id.etMobileNumber)).setText("91234567");
        ((EditText) shipping.findViewById(R.id.etPostCode)).setText("238801");
        Spinner states = shipping.findViewById(R.id.spinnerStates);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < states.getCount(); i++) {
            offered.add(String.valueOf(states.getItemAtPosition(i)));
        }
        // The state list has a select-state prompt first and an other entry last, around five
        // regions in alphabetical order.
        assertEquals(Arrays.asList(shipping.getString(R.string.fragment_dial_selectstate), "Central Region", "East Region",
                "North Region", "North-East Region", "West Region", shipping.getString(R.string.txt_other)), offered);
        // Position 1 skips the prompt and picks Central Region.
        states.setSelection(1);
        ((EditText) shipping.findViewById(R.id.etCity)).setText("Singapore");
        ((EditText) shipping.findViewById(R.id.etAddress1)).setText("1 Orchard Road");
        shipping.findViewById(R.id.buttonNext).performClick();
        Activity summary = next(shipping);
        TextView total = summary.findViewById(R.id.tvTotal);
        assertTrue(idleUntil(() -> total.getText().length() > 0));

        // The USD 14.90 total includes USD 5.00 shipping, leaving USD 9.90 for the pack.
        assertEquals("USD 14.90", total.getText().toString());
        assertEquals("USD 5.00", ((TextView) summary.findViewById(R.id.tvShippingPrice)).getText().toString());
        // The address joins address 1, city, state and post code, then country, with commas except
        // for a space before the post code.
        assertEquals("1 Orchard Road, Singapore, Central Region 238801, Singapore",
                ((TextView) summary.findViewById(R.id.tvAddress)).getText().toString());
        // The summary has already created the order on the server, unpaid and carrying the
        // shipping name it was given.
        assertEquals("unpaid", lastOrder().get("status").getAsString());
        assertEquals("Ada Lim", lastOrder().get("ship_name").getAsString());
    }

    @Test
    public void aDiscountCodeTheServerKnowsLowersTheTotal() {
        Activity summary = planSummary(home("1001"));
        TextView total = summary.findViewById(R.id.tvTotal);
        // Plan 101's USD 5.00 price is the whole total before any code.
        assertEquals("USD 5.00", total.getText().toString());

        summary.findViewById(R.id.btnDiscount).performClick();
        Dialog dialog = shownDialog(R.id.etCode);
        ((EditText) dialog.findViewById(R.id.etCode)).setText("nosuchcode");
        dialog.findViewById(R.id.btnApply).performClick();
        // An unknown code leaves the dialog open and the total unchanged, so the same dialog takes
        // the next code.
        assertTrue(idleUntil(() -> "This discount code is not valid.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("USD 5.00", total.getText().toString());

        ((EditText) dialog.findViewById(R.id.etCode)).setText("save10");
        dialog.findViewById(R.id.btnApply).performClick();
        assertTrue(idleUntil(() -> total.getText().toString().equals("USD 4.50")));
        // The code is stored upper-cased, "save10" as "SAVE10"; USD 0.50 off USD 5.00 gives the
        // USD 4.50 total.
        assertEquals("SAVE10", lastOrder().get("discount_code").getAsString());
        assertEquals("- USD 0.50", ((TextView) summary.findViewById(R.id.tvDiscount)).getText().toString());
    }

    @Test
    public void anOrderShowsItsStateAndTheCouriersStatus() {
        Activity track = open(new Intent(home("1003"), TrackOrderActivity.class));
        TextView status = track.findViewById(R.id.tvTrackingStatus);
        // isShown turns true only when the view and all its parents are visible, used here as the
        // sign that the tracking data arrived.
        assertTrue(idleUntil(() -> status.isShown()));
        assertEquals("Out for delivery in Singapore", status.getText().toString());
        assertEquals("Shipped", ((TextView) track.findViewById(R.id.tvStatus)).getText().toString());
        // Account 1003's order carries both the order state, Shipped, and the courier's status and
        // tracking code.
        assertEquals("AX1003", ((TextView) track.findViewById(R.id.tvTrackingCode)).getText().toString());
    }
}
