// Stand-in for the Stripe Android SDK (billing): a payment source, as core/StripeSource,
// core/xPayments/XPayments and XApi read it (its id and its type data).
package com.stripe.android.model;

public class Source {
    private final String id;
    private final SourceTypeModel sourceTypeModel;

    public Source(String id, SourceTypeModel sourceTypeModel) {
        this.id = id;
        this.sourceTypeModel = sourceTypeModel;
    }

    public String getId() {
        return id;
    }

    public SourceTypeModel getSourceTypeModel() {
        return sourceTypeModel;
    }
}
