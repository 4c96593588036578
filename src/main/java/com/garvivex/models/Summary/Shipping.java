/*
 * Read-only shipping block of the summary. Because status is a string, the ships check is an
 * exact, case-sensitive match on "YES".
 */
package com.garvivex.models.Summary;

/**
 * Shipping part of the checkout summary. status is "YES" when the order ships; all values
 * are text.
 */
public class Shipping {
    private String address;
    private String name;
    /**
     * Text, so any sum with other amounts needs parsing first.
     */
    private String price;
    private String shipping_title;
    private String shipping_type;
    private String status;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getShipping_title() {
        return shipping_title;
    }

    public String getShipping_type() {
        return shipping_type;
    }

    public String getStatus() {
        return status;
    }
}
