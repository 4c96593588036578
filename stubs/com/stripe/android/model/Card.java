// Stand-in for the Stripe Android SDK (billing): a card, of which core/xPayments/XPayments reads
// the last four digits.
package com.stripe.android.model;

public class Card {
    private final String last4;

    public Card(String last4) {
        this.last4 = last4;
    }

    public String getLast4() {
        return last4;
    }
}
