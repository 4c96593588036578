// Stand-in for the Twilio Voice Android SDK (calls): the error a call listener is given.
package com.twilio.voice;

public class CallException extends Exception {
}
