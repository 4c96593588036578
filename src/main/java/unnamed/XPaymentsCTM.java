/*
 * Defines fixed string labels for payment outcomes, payment types and status values, plus private
 * keys, all as compile-time constants with no behaviour.
 */
package unnamed;

public class XPaymentsCTM {
    public static final String paymentAttempted = "Payment Attempted";
    public static final String paymentSucceed = "Payment Succeed";
    public static final String paymentFailed = "Payment Failed";

    public static final String paymentTypeCreditCard = "Credit Card";
    public static final String paymentTypeAliPay = "3D/Alipay";
    public static final String paymentTypeWallet = "Wallet";
    public static final String paymentTypeNoPayment = "No Payment Required";

    public static final String paymentFailedStatus = "Failed";
    public static final String paymentSucceedStatus = "Succeed";

    /**
     * These keys are private, so only code inside this class can refer to them.
     */
    private static final String paymentTypeKey = "Payment Type";
    private static final String paymentStatusKey = "Payment Status";
    private static final String messageKey = "Message";
}
