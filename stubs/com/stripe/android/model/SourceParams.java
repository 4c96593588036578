// Stand-in for the Stripe Android SDK (billing): the parameters of a source to create. The app
// builds 3-D Secure and Alipay ones (core/xPayments/XPayments) and never sends them, so no source
// is ever created here.
package com.stripe.android.model;

import java.util.HashMap;
import java.util.Map;

public class SourceParams {
    /**
     * There is no accessor here like the SDK's toParamMap, so nothing reads these values back.
     */
    private final Map<String, Object> params = new HashMap<>();

    private SourceParams(String type, long amount, String currency, String returnUrl) {
        params.put("type", type);
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("return_url", returnUrl);
    }

    public static SourceParams createThreeDSecureParams(long amount, String currency, String returnUrl,
                                                        String cardId) {
        SourceParams sourceParams = new SourceParams("three_d_secure", amount, currency, returnUrl);
        sourceParams.params.put("card", cardId);
        return sourceParams;
    }

    public static SourceParams createAlipaySingleUseParams(long amount, String currency, String name,
                                                           String email, String returnUrl) {
        SourceParams sourceParams = new SourceParams("alipay", amount, currency, returnUrl);
        sourceParams.params.put("name", name);
        sourceParams.params.put("email", email);
        return sourceParams;
    }
}
