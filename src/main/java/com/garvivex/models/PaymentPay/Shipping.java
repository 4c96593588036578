/*
 * Single-field reader class; price stays null if the reply lacks it.
 */
package com.garvivex.models.PaymentPay;

/**
 * Shipping part of a payment answer. The price is text.
 */
public class Shipping {
    private String price;

    public String getPrice() {
        return price;
    }
}
