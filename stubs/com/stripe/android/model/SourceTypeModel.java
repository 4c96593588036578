// Stand-in for the Stripe Android SDK (billing): the type-specific data of a source; the app casts
// it to SourceCardData (core/StripeSource).
package com.stripe.android.model;

public abstract class SourceTypeModel {
}
