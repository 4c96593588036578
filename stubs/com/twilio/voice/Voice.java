// Stand-in for the Twilio Voice Android SDK (calls): places calls and registers for incoming ones
// in memory (TwilioCallActivity). Tests get an incoming call invite from receiveTestCallInvite.
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class Voice {
    private Voice() {
    }

    public enum RegistrationChannel {
        FCM
    }

    /**
     * The token and params are ignored.
     */
    public static Call call(Context context, String accessToken, Map<String, String> params, Call.Listener listener) {
        return new Call(listener);
    }

    public static void register(Context context, String accessToken, RegistrationChannel channel, String fcmToken,
                                RegistrationListener listener) {
        // This always reports success and never calls onError, while the SDK registers with Twilio
        // and reports failures.
        new Handler(Looper.getMainLooper()).post(() -> listener.onRegistered(accessToken, fcmToken));
    }

    /**
     * For tests only: an incoming call from {@code from}, still pending, as the app receives it in
     * its incoming-call intent (a Parcelable extra).
     */
    public static CallInvite receiveTestCallInvite(String from) {
        return new CallInvite(from, CallInvite.State.PENDING);
    }
}
