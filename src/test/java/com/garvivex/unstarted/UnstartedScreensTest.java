/*
 * Opens two screens directly by explicit intent, with Ada signed in by @Before for each test. It
 * checks that each shows the server's content and acts on it: claiming the referral challenge's
 * reward, and scanning an X2 request code.
 */
package com.garvivex.unstarted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.ReferFriends24Activity;
import com.garvivex.X2ScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens that nothing in the app starts, opened by their intents, with their content from the server. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest extends LiveServer {

    @Before
    public void signIn() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
    }

    @Test
    public void referralChallengeShowsTheDataEarnedAndClaimsIt() {
        Activity challenge = open(new Intent(RuntimeEnvironment.getApplication(), ReferFriends24Activity.class));
        TextView claim = challenge.findViewById(R.id.tvBtnTitle);
        // The button title comes from the server, so waiting for the full text shows that the
        // challenge has loaded.
        assertTrue(idleUntil(() -> claim.getText().toString().equals("Claim 300MB Free Item")));
        challenge.findViewById(R.id.llBtnClaim).performClick();
        // Claiming closes the screen, and the server's confirmation is the latest toast.
        assertTrue(idleUntil(challenge::isFinishing));
        assertEquals("300MB was added to your plan.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void x2RequestCodeIsScannedAndItsQrCodeShown() {
        Activity x2 = open(new Intent(RuntimeEnvironment.getApplication(), X2ScannerActivity.class));
        Button scan = x2.findViewById(R.id.btnNotScanned);
        assertTrue(idleUntil(() -> scan.getText().toString().equals("Scan code")));
        scan.performClick();
        // The scan is taken with getNextStartedActivity, and its intent is answered with the code
        // under SCAN_RESULT.
        shadowOf(x2).receiveResult(shadowOf(x2).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "X2-REQ-2024"));
        // After the result, the scanned layout becomes VISIBLE and its button reads Show QR code.
        assertTrue(idleUntil(() -> x2.findViewById(R.id.llScanned).getVisibility() == View.VISIBLE));
        assertEquals("Show QR code", ((TextView) x2.findViewById(R.id.btnScanned)).getText().toString());
        // The toolbar must have a navigation icon, which is its back arrow.
        assertNotNull("the toolbar shows its back arrow", ((Toolbar) x2.findViewById(R.id.x_toolbar)).getNavigationIcon());
    }
}
