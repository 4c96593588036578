/*
 * Serializable address record that can travel between screens in an Intent; all nine strings are
 * read-only and each is null when absent from the reply.
 */
package com.garvivex.models;

import java.io.Serializable;

/**
 * A saved shipping address, as the redemption status response gives it. All plain strings.
 */
public class ShippingAddressModel implements Serializable {
    private String address1;
    private String address2;
    private String city;
    private String country;
    /**
     * An id kept as text that ties the address to a shipping price for its country; compare it as
     * a string.
     */
    private String country_shipping_price_id;
    private String mobile;
    private String name;
    private String postcode;
    private String state;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_shipping_price_id() {
        return country_shipping_price_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getState() {
        return state;
    }
}
