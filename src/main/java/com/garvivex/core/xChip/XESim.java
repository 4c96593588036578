/*
 * Wraps EuiccManager for eSIM queries and profile changes, using one shared instance whose
 * EuiccManager is fetched once. Each download or switch builds a ResultReceiver that takes a new
 * request code, registers itself for an action carrying that code, and hands the system a
 * PendingIntent for it, so separate requests do not share a receiver. The static receivers list
 * tracks the requests still waiting. A receiver leaves that list when its final answer arrives or
 * when unregisterReceivers runs. The activity stored by init or deactivateSubscription is shared
 * by every pending request, and only the latest one is used to show consent screens.
 */
package com.garvivex.core.xChip;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * The device's eSIM (eUICC) through EuiccManager, from Android 9 on; below that isEnabled is false
 * and getEid null. Each request gets its own result broadcast. When the system answers that the
 * user must agree first, the consent screen is shown on the activity given to init (or to
 * deactivateSubscription), and the request's final result comes after it. A request's callback is
 * told once, then its receiver is removed; unregisterReceivers removes those still waiting.
 */
public class XESim {

    /**
     * Base of each request's action; the request code is appended, as in SUBSCRIPTION_RESULT.3 for
     * the third request.
     */
    private static final String ACTION_SUBSCRIPTION_RESULT = "com.garvivex.xesim.SUBSCRIPTION_RESULT";
    /**
     * Request code handed to startResolutionActivity when the consent screen is launched.
     */
    private static final int RESOLUTION_REQUEST_CODE = 4201;

    private static XESim instance;
    /**
     * Receivers that are registered and not yet answered. The list is static so that
     * unregisterReceivers can reach them without an instance; the ResultReceiver constructor adds
     * entries and unregister removes them.
     */
    private static final ArrayList<ResultReceiver> receivers = new ArrayList<>();
    /**
     * Request code counter; the first request gets 1. It is never reset, so within one process
     * each receiver gets its own PendingIntent and action.
     */
    private static int lastRequestCode = 0;

    private final EuiccManager euiccManager;
    /**
     * Replaced by each init or deactivateSubscription call. While it is null, a resolvable error
     * goes straight to the callback's error.
     */
    private Activity activity;

    public interface SubscriptionCallback {
        /**
         * code is the system's detailed code for the request (0 when it gives none).
         */
        void complete(int code, Intent intent);

        /**
         * code is the system's detailed error code (0 when it gives none).
         */
        void error(int code, Intent intent);
    }

    private XESim(Context context) {
        // Below Android 9 the manager stays null, and isEnabled and getEid check for that.
        euiccManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? (EuiccManager) context.getApplicationContext().getSystemService(Context.EUICC_SERVICE)
                : null;
    }

    public static XESim getInstance(Context context) {
        if (instance == null) {
            instance = new XESim(context);
        }
        return instance;
    }

    /**
     * The instance, with activity as the one that shows the system's consent screens.
     */
    public static XESim init(Activity activity) {
        // The first call creates the instance from this activity's application context; later
        // calls keep that EuiccManager and only swap the activity.
        XESim eSim = getInstance(activity);
        eSim.activity = activity;
        return eSim;
    }

    /**
     * Removes the result receivers of requests that have not answered yet; their callbacks are not
     * told any more.
     */
    public static void unregisterReceivers() {
        // Iterates over a copy because unregister removes each receiver from the list; removing
        // from the list being walked would throw ConcurrentModificationException.
        for (ResultReceiver receiver : new ArrayList<>(receivers)) {
            receiver.unregister();
        }
    }

    /**
     * True when the device has an eUICC the system lets apps use.
     */
    public boolean isEnabled() {
        return euiccManager != null && euiccManager.isEnabled();
    }

    /**
     * The eUICC's identifier; null when eSIM is not enabled or the app may not read it.
     */
    public String getEid() {
        return isEnabled() ? euiccManager.getEid() : null;
    }

    /**
     * Turns off the eSIM profile that is active now, by switching to no subscription.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    public void deactivateSubscription(FragmentActivity activity, SubscriptionCallback callback) {
        // Stored so that a consent screen for this request, or for any other request still
        // pending, opens on this activity.
        this.activity = activity;
        euiccManager.switchToSubscription(SubscriptionManager.INVALID_SUBSCRIPTION_ID,
                new ResultReceiver(activity, callback).pendingIntent);
    }

    /**
     * Downloads the profile of the activation code lpa ("LPA:1$server$matching-id"), and makes it
     * the active one when switchAfterDownload is set.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    public void downloadSubscription(Context context, String lpa, boolean switchAfterDownload, SubscriptionCallback callback) {
        // The receiver is registered inside its constructor, before this call runs, so an answer
        // cannot arrive while nothing is listening.
        euiccManager.downloadSubscription(DownloadableSubscription.forActivationCode(lpa), switchAfterDownload,
                new ResultReceiver(context, callback).pendingIntent);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    public void switchSubscription(Context context, int subscriptionId, SubscriptionCallback callback) {
        euiccManager.switchToSubscription(subscriptionId, new ResultReceiver(context, callback).pendingIntent);
    }

    /**
     * The broadcast receiver of one request, registered on the application context under an action
     * of its own, and the PendingIntent the system answers through.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private class ResultReceiver extends BroadcastReceiver {
        private final Context appContext;
        private final SubscriptionCallback callback;
        private final PendingIntent pendingIntent;

        private ResultReceiver(Context context, @NonNull SubscriptionCallback callback) {
            // The registration and the later unregisterReceiver both use the application context,
            // so they stay paired even after the calling activity finishes.
            this.appContext = context.getApplicationContext();
            this.callback = callback;

            // The pre-increment makes the first code 1. The code serves as both the PendingIntent
            // request code and the action suffix, so FLAG_UPDATE_CURRENT never merges the
            // PendingIntents of two requests.
            int requestCode = ++lastRequestCode;
            String action = ACTION_SUBSCRIPTION_RESULT + "." + requestCode;
            // The system adds the result extras to this intent, so it must stay mutable.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // setPackage limits the broadcast to this app's package.
            pendingIntent = PendingIntent.getBroadcast(appContext, requestCode,
                    new Intent(action).setPackage(appContext.getPackageName()), flags);

            // Only this app's own PendingIntent sends the action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(this, new IntentFilter(action));
            }
            // Added only after registering, so unregister, which acts only on what the list still
            // holds, calls unregisterReceiver only for a registered receiver.
            receivers.add(this);
        }

        private void unregister() {
            // remove returns false on a second call, so unregistering again from onReceive or
            // unregisterReceivers does nothing.
            if (receivers.remove(this)) {
                appContext.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code the system sent with the PendingIntent, compared below against
            // EuiccManager's EMBEDDED_SUBSCRIPTION_RESULT constants.
            int resultCode = getResultCode();
            int detailedCode = intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, 0);

            // The user has to agree first: the system's screen asks, and the request's result then
            // comes to this receiver again.
            if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR && activity != null) {
                try {
                    // The same pendingIntent is passed on, and returning here skips unregister, so
                    // the receiver stays registered and the callback is not told yet.
                    euiccManager.startResolutionActivity(activity, RESOLUTION_REQUEST_CODE, intent, pendingIntent);
                    return;
                } catch (IntentSender.SendIntentException e) {
                    // If the screen cannot be started, the code falls through and reports this
                    // result to the callback's error.
                    e.printStackTrace();
                }
            }

            // Unregistered before the callback runs, so a callback that starts a new request or
            // calls unregisterReceivers sees a list without this receiver.
            unregister();
            // Every other result, including a resolvable error when no activity is set, goes to
            // error.
            if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                callback.complete(detailedCode, intent);
            } else {
                callback.error(detailedCode, intent);
            }
        }
    }
}
