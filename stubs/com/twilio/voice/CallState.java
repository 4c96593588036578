// Stand-in for the Twilio Voice Android SDK (calls): the state of a call (TwilioCallActivity).
package com.twilio.voice;

public enum CallState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
