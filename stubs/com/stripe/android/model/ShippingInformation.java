// Stand-in for the Stripe Android SDK (billing): a billing/shipping address holder, of which
// core/xPayments/XPayments reads the address (and discards it).
package com.stripe.android.model;

public class ShippingInformation {
    private final String address;

    public ShippingInformation(String address) {
        this.address = address;
    }

    /**
     * This returns a String here, where the SDK returns an Address object.
     */
    public String getAddress() {
        return address;
    }
}
