/*
 * Declares only recipient; the message text comes from SimpleApiObject's inherited fields.
 */
package com.garvivex.models;

/**
 * WhatsApp login details: the recipient number and the message text to send to it.
 */
public class WhatsappDetailsModel extends SimpleApiObject {
    private String recipient;

    public String getRecipient() {
        return recipient;
    }
}
