// Stand-in for the Twilio Voice Android SDK (calls): the error a registration listener is given.
package com.twilio.voice;

public class RegistrationException extends Exception {
}
