// Stand-in for the Stripe Android SDK (billing): the card data of a source, read for its 3-D Secure
// status ("required", "optional", "unknown") by core/StripeSource.
package com.stripe.android.model;

public class SourceCardData extends SourceTypeModel {
    private final String threeDSecureStatus;

    public SourceCardData(String threeDSecureStatus) {
        this.threeDSecureStatus = threeDSecureStatus;
    }

    public String getThreeDSecureStatus() {
        return threeDSecureStatus;
    }
}
