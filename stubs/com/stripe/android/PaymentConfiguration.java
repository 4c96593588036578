// Stand-in for the Stripe Android SDK (billing): keeps the publishable key the app sets before it
// presents the payment sheet (core/xPayments/XPaymentSelectActivity).
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private static String publishableKey;

    private PaymentConfiguration() {
    }

    public static void init(Context context, String key) {
        publishableKey = key;
    }
}
