/*
 * Base class of the SIM tests. It adds to LiveServer ways to reach home with a stored login, to
 * pick up the screens the app starts by class, to give the device a SIM, and to find and click
 * views by exact text in the window or in a showing dialog. opened takes started intents in order
 * and drops the ones it passes, so tests must ask for screens in the order the app starts them.
 */
package com.garvivex.sim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvivex.LiveServer;
import com.garvivex.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

/** Drives the SIM screens: home of a signed-in user, the device's SIM, clicks by text. */
abstract class SimScreens extends LiveServer {

    /** The launcher run for a stored login; it reaches home. */
    static Activity home(String loginJson) {
        storeLogin(loginJson);
        // SplashActivity is built and run through setup as at launch; next returns the screen it
        // starts, which is home when a login is stored.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The next screen of this type the app starts (others it starts meanwhile are passed over), created and resumed. */
    static <T extends Activity> T opened(Class<T> type) {
        // A one-element array lets the lambda keep the intent it polls, because a lambda can only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        // Each poll takes one started intent off the application's queue; intents for other
        // classes or without a component are dropped, so they cannot be opened later.
        idleUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(type.getName()));
        return open(intent[0]);
    }

    /** The device's SIM as Android reports it: on the travel network (MCC 234, MNC 50), ready, used for data. */
    static void insertSim(String iccid) {
        Context app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so the app may read the subscription set up below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // One active subscription, id 1 in slot 0, carrying the given ICCID and the network codes.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(iccid)
                        .setMcc("234").setMnc("50").setSimSlotIndex(0).buildSubscriptionInfo());
        // The default data subscription is the same id 1, so this SIM counts as the one used for
        // data.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Asking for the manager of subscription 1 returns this same manager, so per-subscription
        // code also sees SIM_STATE_READY.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
    }

    /** Waits for the text on the screen or in a showing dialog and clicks it (or the row it is in). */
    static void click(Activity activity, String text) {
        View[] view = new View[1];
        idleUntil(() -> (view[0] = find(activity, text)) != null);
        // Climbs from the matched text to the nearest ancestor with a click listener, so text
        // inside a list row clicks the row. The climb stops at the top view, whose parent is not a
        // View, and clicks that view if nothing on the way listens.
        while (!view[0].hasOnClickListeners() && view[0].getParent() instanceof View) {
            view[0] = (View) view[0].getParent();
        }
        view[0].performClick();
    }

    static View find(Activity activity, String text) {
        // The activity's window is searched first, and a dialog only while nothing has been found,
        // so the first showing dialog with the text wins.
        View view = find(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            view = view == null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : view;
        }
        return view;
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order: a view matches only if it is shown and its
        // whole text equals the given one, and the first match is returned.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the dialogs that show. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Only dialogs still showing are read; texts adds each one's texts to the list in order.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }
}
