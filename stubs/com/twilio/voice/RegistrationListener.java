// Stand-in for the Twilio Voice Android SDK (calls): the outcome of registering for incoming calls
// (TwilioCallActivity).
package com.twilio.voice;

public interface RegistrationListener {
    void onRegistered(String accessToken, String fcmToken);

    void onError(RegistrationException registrationException, String accessToken, String fcmToken);
}
