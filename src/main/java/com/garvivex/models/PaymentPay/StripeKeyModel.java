/*
 * Key and status are both plain strings and stay null when absent from the reply.
 */
package com.garvivex.models.PaymentPay;

/**
 * Answer holding the publishable Stripe key.
 */
public class StripeKeyModel {
    private String key;
    private String status;

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }
}
