// Stand-in for the Stripe Android SDK (billing): the client object. The app only builds it with a
// publishable key (core/xPayments/XPayments); nothing here talks to a payment service.
package com.stripe.android;

import android.content.Context;

public class Stripe {
    private final Context context;
    private final String publishableKey;

    /**
     * No key check happens here, while the SDK rejects a blank or secret key.
     */
    public Stripe(Context context, String publishableKey) {
        this.context = context.getApplicationContext();
        this.publishableKey = publishableKey;
    }
}
