/*
 * Opens the card check screen from the home screen's featured action for user 1001, then submits
 * card numbers through verify. verify fills the number, ticks the agreement and presses verify, in
 * that order. The server's answer decides the outcome: an eligible number records one redemption
 * for the user, while any other number shows the server's refusal and a support link.
 */
package com.garvivex.mastercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card holder benefit: from the home's featured card, a card number checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class MastercardTest extends LiveServer {

    private static Activity checkScreen() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\",\"email\":\"ada@example.com\"}");
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Both checks are needed: the view can exist before it is shown, and clicking it then
        // would still run its listener.
        assertTrue(idleUntil(() -> home.findViewById(R.id.btnFeatureAction) != null
                && home.findViewById(R.id.btnFeatureAction).isShown()));
        home.findViewById(R.id.btnFeatureAction).performClick();
        return next(home);
    }

    private static void verify(Activity check, String cardNumber) {
        ((EditText) check.findViewById(R.id.et_eligibility16Digit)).setText(cardNumber);
        // The agreement is toggled by a click, so running verify twice on the same screen would
        // untick it again.
        check.findViewById(R.id.cb_eligibilityStepAgreement).performClick();
        check.findViewById(R.id.btnVerify).performClick();
    }

    @Test
    public void anEligibleCardStartsARedemption() {
        Activity check = checkScreen();
        assertEquals(CheckEligibilityActivity.class, check.getClass());
        verify(check, "5555555555554444");
        assertTrue(idleUntil(() -> shownTexts(check).contains("Your card is eligible")));
        JsonArray redemptions = server.state.get("mastercard_redemptions").getAsJsonArray();
        // Exactly one redemption: a repeated submit would make this two.
        assertEquals(1, redemptions.size());
        assertEquals("1001", redemptions.get(0).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void anotherCardIsRefusedWithTheServersMessage() {
        Activity check = checkScreen();
        verify(check, "4111111111111111");
        assertTrue(idleUntil(() -> shownTexts(check).contains("This card is not eligible for the benefit.")));
        // The support link must show alongside the refusal text from the server.
        assertTrue(shownTexts(check).contains("Contact support"));
    }
}
