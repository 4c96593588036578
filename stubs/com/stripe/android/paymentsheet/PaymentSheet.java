// Stand-in for the Stripe Android SDK (billing): the payment sheet of
// core/xPayments/XPaymentSelectActivity. It answers unpaid: presenting it reports Failed on the
// main thread, unless a test has called setTestPaymentSucceeds(true), and then it reports Completed.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class PaymentSheet {
    private static volatile boolean testPaymentSucceeds = false;

    private final PaymentSheetResultCallback callback;

    /**
     * The activity is ignored here, while the SDK registers its result launcher with it.
     */
    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    /** For tests only: true makes the next payments succeed, false (the default) leaves them unpaid. */
    public static void setTestPaymentSucceeds(boolean succeeds) {
        testPaymentSucceeds = succeeds;
    }

    /**
     * The client secret and configuration are ignored and no sheet appears, so the result is never
     * Canceled; the SDK shows its sheet and reports what the user chose.
     */
    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        final PaymentSheetResult result = testPaymentSucceeds
                ? new PaymentSheetResult.Completed()
                : new PaymentSheetResult.Failed(new IllegalStateException("No payment service: the payment was not made"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(result));
    }

    public static final class CustomerConfiguration {
        private final String id;
        private final String ephemeralKeySecret;

        public CustomerConfiguration(String id, String ephemeralKeySecret) {
            this.id = id;
            this.ephemeralKeySecret = ephemeralKeySecret;
        }
    }

    public static final class Configuration {
        private final String merchantDisplayName;
        private final CustomerConfiguration customer;
        private final boolean allowsDelayedPaymentMethods;

        private Configuration(String merchantDisplayName, CustomerConfiguration customer,
                              boolean allowsDelayedPaymentMethods) {
            this.merchantDisplayName = merchantDisplayName;
            this.customer = customer;
            this.allowsDelayedPaymentMethods = allowsDelayedPaymentMethods;
        }

        public static final class Builder {
            private final String merchantDisplayName;
            private CustomerConfiguration customer;
            private boolean allowsDelayedPaymentMethods;

            public Builder(String merchantDisplayName) {
                this.merchantDisplayName = merchantDisplayName;
            }

            public Builder customer(CustomerConfiguration customer) {
                this.customer = customer;
                return this;
            }

            public Builder allowsDelayedPaymentMethods(boolean allowsDelayedPaymentMethods) {
                this.allowsDelayedPaymentMethods = allowsDelayedPaymentMethods;
                return this;
            }

            public Configuration build() {
                return new Configuration(merchantDisplayName, customer, allowsDelayedPaymentMethods);
            }
        }
    }
}
