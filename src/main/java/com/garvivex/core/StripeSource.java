/*
 * Routes the result of a Stripe source creation to one of several callbacks, chosen by the payment
 * source type fixed at construction. Card and saved-card sources are further split by their 3D
 * Secure status, while three-D and Alipay sources are forwarded directly. Errors pass straight
 * through to the same receiver.
 */
package com.garvivex.core;

import androidx.annotation.NonNull;

import com.garvivex.models.PaymentMethodsObject;
import com.stripe.android.SourceCallback;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;

public class StripeSource implements SourceCallback {
    private final PaymentMethodsObject.SourceType type;
    private final SourceCallBack callBack;
    public StripeSource(@NonNull PaymentMethodsObject.SourceType type, @NonNull SourceCallBack callBack) {
        this.type = type;
        this.callBack = callBack;
    }

    @Override
    public void onError(Exception error) {
        callBack.onError(error);
    }

    @Override
    public void onSuccess(Source source) {
        switch (type) {
            case CARD:
            case SAVEDCARD:
                // Card types cast the type model to SourceCardData, so these sources must carry
                // card data.
                String threeDSecureStatus = ((SourceCardData) source.getSourceTypeModel())
                        .getThreeDSecureStatus();
                if (threeDSecureStatus != null) {
                    // Example: "required" reaches cardRequire3DSource, while "unknown" or any
                    // unrecognized string falls to cardNo3DSource, as a null status does below.
                    switch (threeDSecureStatus) {
                        case "required":

                            callBack.cardRequire3DSource(source);
                            return;
                        case "optional":
                            callBack.cardOptional3DSource(source);
                            return;
                        case "unknown":
                        default:
                            callBack.cardNo3DSource(source);
                            return;
                    }
                } else {
                    callBack.cardNo3DSource(source);
                }
                break;
            // These types are forwarded without inspecting the source.
            case THREEDCARD:
                callBack.threeDSource(source);
                break;
            case ALIPAY:
                callBack.aliPaySource(source);
                break;

        }
    }

    /**
     * At most one method here is called per result.
     */
    public interface SourceCallBack
    {
        void cardRequire3DSource(Source source);

        void cardOptional3DSource(Source source);


        void cardNo3DSource(Source source);

        void aliPaySource(Source source);

        void threeDSource(Source source);

        void onError(Exception e);
    }
}
