/*
 * Builds the data for a payment attempt by putting payment status, type and message entries into
 * the checkout summary map that XCheckoutSummaryActivity supplies. The string constants give the
 * map keys and the allowed status and payment type values.
 */
package com.garvivex.models.ClevertapModels;

import com.garvivex.core.xCheckout.XCheckoutSummaryActivity;

import java.util.Map;

public class XPaymentsCTM {

    public static final String paymentAttempted = "Payment Attempted";

    public static final String paymentStatusKey = "Payment Status";
    public static final String paymentTypeKey = "Payment Type";

    public static final String paymentSucceed = "Succeed";
    public static final String paymentFailed = "Failed";

    public static final String messageKey = "Message";

    public static final String paymentTypeCreditCard = "Credit Card";
    public static final String paymentTypeAliPay = "3D/Alipay";
    public static final String paymentTypeWallet = "Wallet";
    public static final String paymentTypeNoPayment = "No Payment Required";


    public static Map<String, Object> paymentAttemptedData(String paymentStatus, String paymentType, String message) {
        // Returns null rather than an empty map when no checkout summary data is available, so
        // callers must check the result.
        if (XCheckoutSummaryActivity.getCleverTapCheckoutSummaryDataMap() == null) {
            return null;
        }

        // Each put replaces any earlier value under the same key, so a repeated attempt overwrites
        // the previous status, type and message.
        Map<String, Object> paMap = XCheckoutSummaryActivity.getCleverTapCheckoutSummaryDataMap();
        paMap.put(XPaymentsCTM.paymentStatusKey, paymentStatus);
        paMap.put(XPaymentsCTM.paymentTypeKey, paymentType);
        paMap.put(XPaymentsCTM.messageKey, message);

        return paMap;
    }


}
