/*
 * Tests linking a pack by an ID typed on ScannerActivity, the error for an ID the server does not
 * know, and a replacement pack read by the barcode scanner. A successful link returns to
 * HomeActivity, which then starts PopupInfoActivity with the server's message. pack then reads the
 * server's packs array to check which user the pack now belongs to.
 */
package com.garvivex.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garvivex.PopupInfoActivity;
import com.garvivex.R;
import com.garvivex.ScannerActivity;
import com.garvivex.core.XAppRedirection;
import com.garvivex.home.HomeActivity;
import com.google.gson.JsonElement;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Linking a pack: typed or scanned, known or not, and a replacement. */
@RunWith(RobolectricTestRunner.class)
public class LinkPackTest extends SimScreens {

    @Test
    public void typedKnownIdIsLinkedAndHomeShowsTheSuccessPopup() {
        Activity home = home("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        click(home, "Link starter pack");
        ScannerActivity scanner = opened(ScannerActivity.class);
        ((EditText) scanner.findViewById(R.id.xidEditText)).setText("8944500102030405061");
        scanner.findViewById(R.id.btnKeyin).performClick();
        // opened passes over other screens, so these two calls also require home to be started
        // before the popup.
        opened(HomeActivity.class);
        Activity popup = opened(PopupInfoActivity.class);
        assertTrue(shownTexts(popup).contains("Your pack GVS0001 is linked to your account."));
        assertEquals("1001", pack("GVS0001").get("user_id").getAsString());
    }

    @Test
    public void unknownIdShowsTheServersMessage() {
        Activity home = home("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        // The "link-pack" link name opens the same scanner screen that the home button opens.
        new XAppRedirection(home, "link-pack").redirect();
        ScannerActivity scanner = opened(ScannerActivity.class);
        ((EditText) scanner.findViewById(R.id.xidEditText)).setText("8944509999999999999");
        scanner.findViewById(R.id.btnKeyin).performClick();
        assertTrue(idleUntil(() -> dialogTexts().contains(
                "We don't know this pack ID. Please check the number printed on your pack.")));
        // The scanner stays open after the error, so the ID can be corrected there.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void scannedReplacementTakesTheOldPacksPlace() {
        Activity home = home("{\"user_id\":\"1007\",\"fname\":\"Ken\",\"lname\":\"Mori\",\"country_id\":\"2\"}");
        new XAppRedirection(home, "replace-pack").redirect();
        ScannerActivity scanner = opened(ScannerActivity.class);
        scanner.findViewById(R.id.btnScan).performClick();
        // Scan starts ZXing's CaptureActivity for a result; the test checks its class, then
        // answers with the code under Intents.Scan.RESULT, as a finished scan does.
        ShadowActivity.IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(scanner).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "8944500102030405079"));
        opened(HomeActivity.class);
        Activity popup = opened(PopupInfoActivity.class);
        assertTrue(shownTexts(popup).contains("Your new pack GVS0002 replaces your old one."));
        // The new pack GVS0002 is now assigned to user 1007.
        assertEquals("1007", pack("GVS0002").get("user_id").getAsString());
    }

    /**
     * Returns the first entry of the packs array whose sku matches; a missing sku throws
     * AssertionError, which fails the test with the sku in its message.
     */
    private static com.google.gson.JsonObject pack(String sku) {
        for (JsonElement pack : server.state.get("packs").getAsJsonArray()) {
            if (pack.getAsJsonObject().get("sku").getAsString().equals(sku)) {
                return pack.getAsJsonObject();
            }
        }
        throw new AssertionError("no pack " + sku);
    }
}
