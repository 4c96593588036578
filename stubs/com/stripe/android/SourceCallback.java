// Stand-in for the Stripe Android SDK (billing): the callback for a source request, as
// core/StripeSource implements it.
package com.stripe.android;

import com.stripe.android.model.Source;

public interface SourceCallback {
    void onError(Exception error);

    void onSuccess(Source source);
}
