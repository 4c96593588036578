// Stand-in for the Stripe Android SDK (billing): receives the outcome of the payment sheet
// (core/xPayments/XPaymentSelectActivity passes a method reference).
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
