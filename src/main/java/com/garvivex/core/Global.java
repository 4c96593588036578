package com.garvivex.core;

/**
 * Values shared with the server.
 */
public class Global {

    /**
     * The message a login answer carries when the server rejects the device id it was sent;
     * LoginManager then drops the stored id (AppUtils.removeUdid) instead of showing the message.
     */
    public static final String UDID_ERROR_MESSAGE = "Invalid device id";
}
