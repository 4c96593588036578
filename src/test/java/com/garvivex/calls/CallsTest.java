/*
 * Exercises the call screens in two flows. In the first, an incoming call invite reaches home as a
 * local broadcast, then is answered, keyed and hung up in the call screen. In the second,
 * caller-ID verification runs from the call page through a server-placed call whose code is keyed
 * back over HTTP. Every test begins signed in as the same user through the @Before method. The
 * verification test depends on its order of steps: the stored number, the call page, home's setup,
 * the dialog, the code screen, and then the server's outbox message and its keypad link.
 */
package com.garvivex.calls;

import static com.garvivex.ScreenDriver.shownDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvivex.CallVerifyCode;
import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.TwilioCallActivity;
import com.garvivex.core.SessionManager;
import com.garvivex.core.ShowFragmentInActivity;
import com.garvivex.home.Fragments.CallFragment;
import com.garvivex.home.HomeActivity;
import com.twilio.voice.CallInvite;
import com.twilio.voice.Voice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;

import server.State;

/** Calls: an incoming call through the Twilio stand-in, and caller-ID verification through the server. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends LiveServer {

    @Before
    public void signIn() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
    }

    @Test
    public void incomingCallIsAnsweredAndEnded() {
        // Granting RECORD_AUDIO up front lets the answer flow run without the microphone request
        // that the next test checks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CallInvite invite = Voice.receiveTestCallInvite("+6598765432");
        // The broadcast uses the same action and extra names that the next test puts on an intent
        // opening TwilioCallActivity directly; home reacts by opening the call screen that next
        // then returns.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("ACTION_INCOMING_CALL")
                .putExtra("INCOMING_CALL_INVITE", invite));
        Activity call = next(home);
        // The label shows "+ " before the caller's number, so "+6598765432" appears as "+
        // +6598765432".
        assertEquals("+ +6598765432", ((TextView) call.findViewById(R.id.tvPhoneNumber)).getText().toString());

        call.findViewById(R.id.ivBtnAnswer).performClick();
        // The chronometer turning visible marks the call as connected; only after that is the
        // invite expected to be ACCEPTED.
        assertTrue(idleUntil(() -> call.findViewById(R.id.chronometer).getVisibility() == View.VISIBLE));
        assertEquals(CallInvite.State.ACCEPTED, invite.getState());
        call.findViewById(R.id.btnDial5).performClick();
        // Once the call is answered, the number label is reused for keyed digits, so pressing 5
        // replaces "+ +6598765432" with "5".
        assertEquals("the keypad sends tones on the answered call", "5",
                ((TextView) call.findViewById(R.id.tvPhoneNumber)).getText().toString());

        call.findViewById(R.id.ivBtnDisconnect).performClick();
        // The activity finishes after queued main-looper work, so the test polls for isFinishing
        // rather than checking it at once.
        assertTrue(idleUntil(call::isFinishing));
    }

    @Test
    public void aCallAsksForTheMicrophoneAgainAfterItWasDeniedOnce() {
        // With the rationale flag true and RECORD_AUDIO not granted, the system reports a
        // permission the user denied before, and the screen must still request it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Activity call = open(new Intent(RuntimeEnvironment.getApplication(), TwilioCallActivity.class)
                .setAction("ACTION_INCOMING_CALL")
                .putExtra("INCOMING_CALL_INVITE", Voice.receiveTestCallInvite("+6598765432")));
        // The last request must hold exactly one permission, RECORD_AUDIO.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(call).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void callerIdIsVerifiedWithTheCodeOfTheServersCall() throws Exception {
        // An earlier check left the account's number, not verified yet.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setPhoneNumber("+6591234567_flag");
        // The call page lives beside home, whose dashboard load starts its caller-ID check.
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), ShowFragmentInActivity.class)
                .putExtra("class", CallFragment.class).putExtra("pageTitle", "Call"));
        // Home is built but not kept; its setup alone starts the caller-ID check that the call
        // page waits on.
        Robolectric.buildActivity(HomeActivity.class).setup();
        View addCallerId = page.findViewById(R.id.btnAddCallerID);
        // The add-caller-ID button becomes visible only once that check has run against the
        // stored, unverified number.
        assertTrue(idleUntil(() -> addCallerId.getVisibility() == View.VISIBLE));
        addCallerId.performClick();
        // shownDialog finds the open dialog that holds btnSecondary; that button leads on to the
        // code screen, which next returns.
        shownDialog(R.id.btnSecondary).findViewById(R.id.btnSecondary).performClick();
        CallVerifyCode verify = next(page);

        // The server records the verification call it places in its outbox; the first message is
        // that call.
        assertTrue(idleUntil(() -> !server.outbox().isEmpty()));
        State.Message call = server.outbox().get(0);
        // The stored "+6591234567_flag" is called as "+6591234567", so the suffix is not part of
        // the number dialled.
        assertEquals("+6591234567", call.to);
        StringBuilder code = new StringBuilder();
        // The six digit fields are read in order from first to sixth and joined, giving the code
        // the screen shows for the caller to key in.
        for (int id : new int[]{R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4, R.id.etDigit5, R.id.etDigit6}) {
            code.append(((TextView) verify.findViewById(id)).getText());
        }
        // Keying the code into the server's call link is what completes the verification from the
        // server's side.
        keyIn(call.link, code.toString());
        // Advances the main looper's clock by five seconds so that work the code screen schedules
        // with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(idleUntil(verify::isFinishing));
        // Success shows as the screen finishing and the verified message being the latest toast.
        assertEquals(verify.getString(R.string.callerId_successfully_verified), ShadowToast.getTextOfLatestToast());
    }

    /** The person who answers the server's verification call keys in the digits. */
    private static void keyIn(String link, String digits) throws Exception {
        // The digits are appended straight onto the link, so the link must already end where the
        // digits belong.
        HttpURLConnection keypad = (HttpURLConnection) new URL(link + digits).openConnection();
        // HTTP Basic credentials, the user and password joined by a colon and Base64-encoded as
        // that scheme requires.
        keypad.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("garvivex-app:keypad".getBytes()));
        // Opening the input stream sends the GET request; HttpURLConnection throws on an error
        // status, which fails the test, and the body is closed unread.
        keypad.getInputStream().close();
    }
}
