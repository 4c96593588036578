// Stand-in for the Twilio Voice Android SDK (calls): a call held in memory, no audio. It connects
// on the main thread after it is placed or accepted, and disconnecting it tells its listener.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

public class Call {
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CallState state = CallState.CONNECTING;

    /**
     * The call connects only if it is not disconnected first. It never fails, so onConnectFailure
     * is never called, unlike the SDK, which reports connection errors.
     */
    Call(Listener listener) {
        this.listener = listener;
        mainHandler.post(() -> {
            if (state == CallState.CONNECTING) {
                state = CallState.CONNECTED;
                this.listener.onConnected(this);
            }
        });
    }

    public CallState getState() {
        return state;
    }

    public void disconnect() {
        if (state != CallState.DISCONNECTED) {
            state = CallState.DISCONNECTED;
            mainHandler.post(() -> listener.onDisconnected(this, null));
        }
    }

    /** The tones go nowhere: there is no line behind this call. */
    public void sendDigits(String digits) {
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }
}
