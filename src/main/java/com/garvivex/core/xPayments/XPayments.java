/*
 * Runs a checkout payment inside an Android activity. It takes its settings from the XPaymentData
 * it is given, opens a selection screen, asks the user to confirm the amount, sends the order to
 * the backend through XApi and shows the outcome. Control usually flows from prepare or start to
 * processPaymentOption, which builds a PaymentData and a message for proceedConfirmDialog;
 * confirming then calls processPaymentConfirmation, which routes to a saved card, Alipay, the
 * wallet or a free order and ends in proceedToPay and parsePaymentResult. The asynchronous steps
 * share instance state: the current dialog and loading spinner, the hasStartedPaying guard against
 * sending a charge twice, and the selected method and option. Saved cards are listed, added,
 * deleted and made default through the same backend, and the results reach the caller through
 * listeners. A static reference to the latest payment or payment-methods request data is kept for
 * other code in the package.
 */
package com.garvivex.core.xPayments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.garvivex.PaymentMethodActivity;
import com.garvivex.R;
import com.garvivex.StartApplication;
import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xInterfaces.GenericCompletionCallback;
import com.garvivex.core.xPayments.XPayments.XPaymentData.PaymentType;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PaymentMethodsObject;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.PaymentPay.Shipping;
import com.garvivex.models.PaymentPay.StripeKeyModel;
import com.garvivex.models.Products.Product;
import com.garvivex.models.SavedCardObject;
import com.garvivex.models.Summary.ApplyCodeObject;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.ShippingInformation;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.view.CardMultilineWidget;

import dmax.dialog.SpotsDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is bound to one activity and one XPaymentData. Listeners are set through the add
 * methods before prepare or start is called, and most of those methods return this so they can be
 * chained.
 */
@SuppressWarnings("unused")
public class XPayments {

    /**
     * Path a return deep link must have, together with host "stripe", before notifyOnNewIntent
     * sends its payload query parameter on for verification.
     */
    private static final String CHECKOUT_DEEP_LINK = "/checkout";

    /**
     * Static so getInstanceData can return it without an instance. The constructor sets it only
     * for PAYMENT_REQUEST or PAYMENT_METHODS_REQUEST data, and each later construction of either
     * kind replaces it.
     */
    private static XPaymentData paymentInstanceData;
    private XPaymentCancelListener cancelListener;
    /**
     * Activity used for strings, dialogs, toasts and starting screens. It is not final because
     * showOrderSuccessDialog swaps in the activity it is passed.
     */
    private Activity context;
    private XPaymentCompleteListener completeListener;
    private XPaymentDataChangedListener dataChangedListener;
    private XPaymentErrorListener errorListener;
    private XPaymentSavedCardsListener savedCardsListener;
    private XPaymentSavedCardsUpdatedListener savedCardsUpdatedListener;
    /**
     * Option the user picked, set through setSelectedPaymentOption. processPaymentOption reads its
     * type, and the saved-card branch of processPaymentConfirmation reads its last four digits, so
     * it must be set before those run on that path.
     */
    private PaymentMethodsObject selectedPaymentOption;
    /**
     * Stays OTHERS until start records a method. Both processPaymentOption and
     * processPaymentConfirmation switch on this value.
     */
    private PaymentMethodType selectedPaymentMethod = PaymentMethodType.OTHERS;
    /**
     * Created in initiateStripePayment from the key the backend returns.
     */
    private Stripe stripe;
    /**
     * Holds the confirm, popup or success dialog shown most recently, so hideConfirmDialog,
     * removeDiscountCode and the success button can dismiss it.
     */
    private Dialog dialog;
    /**
     * Spinner that each showProcessDialog call rebuilds. The hide and update methods act only on
     * the latest one.
     */
    private AlertDialog loading;
    /**
     * Taken from the getSavedCards callback so that adding, deleting or defaulting a card can
     * clear its cache. It stays null until a card list has been fetched once.
     */
    private XApi cardsApi;
    /**
     * Latest card list from the backend. It is handed to the saved-card listeners, and
     * saveCardConfirmDialog uses it to decide whether to ask about saving.
     */
    private ArrayList<SavedCardObject.SavedCard> savedCards;
    /**
     * Guard against sending a charge twice. proceedToPay sets it before its request;
     * showXPaymentMessage, the cancel buttons and setHasStartedPaying clear it. The confirm
     * buttons ignore taps while it is true.
     */
    private boolean hasStartedPaying;
    private XPaymentData instanceData;

    // Constructors

    public XPayments(@NonNull Activity context, @NonNull XPaymentData xPaymentData) {

        this.context = context;
        instanceData = xPaymentData;

        // noPayment wins: when both noPayment and allowStripe are set, the type becomes
        // NO_PAYMENT. With neither flag set, paymentType is left as it was.
        if (instanceData.noPayment) {
            instanceData.setPaymentType(XPaymentData.PaymentType.NO_PAYMENT);
        } else if (instanceData.allowStripe) {
            instanceData.setPaymentType(XPaymentData.PaymentType.STRIPE);
        }

        // Only payment and payment-methods requests are published through the static field.
        // RESOURCE_REQUEST data stays local to this instance.
        if (instanceData.requestType != null && (instanceData.requestType == XPaymentData.RequestType.PAYMENT_REQUEST || instanceData.requestType == XPaymentData.RequestType.PAYMENT_METHODS_REQUEST)) {
            paymentInstanceData = xPaymentData;
        }

    }

    // Private Methods

    private String getCardPrefix() {
        // Builds twelve bullet characters in three groups of four, each group followed by a space.
        // Appending the last four digits then reads like a masked card number. The catch returns
        // asterisks in the same layout.
        try {
            String circle = String.valueOf('\u2022');
            return circle + circle + circle + circle + " " + circle + circle + circle + circle + " " + circle + circle + circle + circle + " ";
        } catch (Exception e) {
            e.printStackTrace();
            return "**** **** **** ";
        }
    }

    /**
     * Returns the data the constructor published, or null if no payment or payment-methods request
     * has been constructed yet.
     */
    @Nullable
    static XPaymentData getInstanceData() {
        return paymentInstanceData;
    }

    /**
     * Parses a whole-number string and returns null instead of throwing when that fails. For
     * example, "1999" gives 1999, while "19.99" or "" gives null.
     */
    private Long getLongPrice(String price) {

        Long price2send;
        try {
            price2send = Long.parseLong(price);
        } catch (NumberFormatException e) {
            price2send = null;
            e.printStackTrace();
        }

        return price2send;
    }

    /**
     * Sends the payload from the return deep link to the backend and handles the reply the same
     * way proceedToPay does. A response goes to parsePaymentResult; a null response or an error
     * shows a toast and notifies the error listener.
     */
    private void getPaymentResponse(String payload) {

        updateProcess(context.getString(R.string.msg_status_processing_payment));

        XApi.getPaymentResponse(context, instanceData.userId, SessionManager.getInstance(context).getLocale(), payload, new XApi.XApiCallback<PaymentPayObject>() {
            @Override
            public void onCompleted(@Nullable PaymentPayObject response, XApi apiInstance) {

                // The spinner is hidden before the result is handled, so the message or success
                // dialog that follows is not covered by it.
                hideProcessDialog();

                if (response != null) {

                    parsePaymentResult(response);

                } else {
                    showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                    if (errorListener != null) {
                        errorListener.onError();
                    }
                }

            }

            @Override
            public void onError(Exception error, XApi apiInstance) {

                hideProcessDialog();
                error.printStackTrace();
                showXPaymentMessage(context.getString(R.string.error_payment_response), MessageType.TOAST);
                if (errorListener != null) {
                    errorListener.onError();
                }

            }
        });
    }

    /**
     * Dismisses the current dialog only when one exists, is showing and the activity is not
     * finishing, so any path can call this without checks.
     */
    private void hideConfirmDialog() {

        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        if (context.isFinishing()) {
            return;
        }

        dialog.dismiss();

    }

    /**
     * Applies the same three guards as hideConfirmDialog to the spinner. Backend callbacks can
     * arrive after the activity has started finishing.
     */
    private void hideProcessDialog() {

        if (loading == null || !loading.isShowing()) {
            return;
        }

        if (context.isFinishing()) {
            return;
        }

        loading.dismiss();

    }

    /**
     * Entry to the Stripe flow. It fetches the key from the backend, builds the Stripe client with
     * it, and only then continues to processPaymentOption. A failed key fetch ends with a toast
     * and the error listener.
     */
    private void initiateStripePayment() {

        getStripeKey(new StripeKeyCallback() {
            @Override
            public void error() {
                showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                if (errorListener != null) {
                    errorListener.onError();
                }
            }

            @Override
            public void success(String key) {
                // This is the key from the API call
                stripe = new Stripe(context, key);
                processPaymentOption();
            }
        });

    }

    // Methods

    private void processPaymentConfirmation(@NonNull final PaymentData paymentData, boolean billAddress) {

        // Runs when the user confirms the amount, and routes on the chosen method and source type.
        // If the order carries allowed-card hashes and the card is not among them, or, for Alipay
        // and the wallet, if any such hashes exist, it stops and shows the discount warning. A
        // fresh confirm dialog appears, and leads back here, only if the user drops the discount.
        // runCards records whether that detour was taken.
        showProcessDialog();

        // true means no discount detour happened, so the chosen route may go ahead at once.
        boolean runCards = true;

        switch (selectedPaymentMethod) {
            case OTHERS:
                if (paymentData.getSourceType() != null) {
                    switch (paymentData.getSourceType()) {
                        // A saved card is checked by the last four digits stored on the selected
                        // option, because no card number is typed in.
                        case SAVEDCARD:

                            if (!instanceData.getPaymentAllowedCards().isEmpty()) {
                                if (instanceData.getPaymentAllowedCards().size() > 0) {
                                    if (!validateAllowedCard(selectedPaymentOption.getCardLast4(), instanceData.getPaymentAllowedCards())) {
                                        // card is not eligible for the discount: ask the user first
                                        runCards = false;
                                        hideConfirmDialog();
                                        hideProcessDialog();
                                        showDiscountAlert((status, object) -> {
                                            if (status) {//start paying
                                                // Once the discount is removed, the confirm dialog
                                                // is shown again. Hiding the card form makes
                                                // proceedConfirmDialog use the generic popup instead
                                                // of the card input dialog, and the message shows
                                                // the masked card number.
                                                paymentData.setHideCardForm(true);
                                                String msg = String.format(context.getString(R.string.msg_confirm_payment_with_saved_card), getCardPrefix() + selectedPaymentOption.getCardLast4());

                                                proceedConfirmDialog(paymentData, msg);
                                            }
                                        });
                                    }
                                }
                            }

                            // The card is allowed or no allowed list exists. One add-payment-info
                            // analytics event labelled by method is sent, and
                            // startPayWithSavedCard then picks the 3-D Secure path or
                            // proceedToPay.
                            if (runCards) {
                                hideConfirmDialog();
                                AppUtils.sendAddPaymentInfoFirebaseEvent("Card");
                                startPayWithSavedCard(paymentData);
                            }
                            break;
                        case CARD:

                            // A card typed into the form is checked by its own last four digits.
                            // Without a card object, a toast reports it as invalid, which also
                            // clears the spinner and the payment guard through
                            // showXPaymentMessage.
                            updateProcess(context.getString(R.string.msg_status_verifying_card));
                            if (paymentData.getCard() != null) {
                                if (!instanceData.getPaymentAllowedCards().isEmpty()) {
                                    if (!validateAllowedCard(paymentData.getCard().getLast4(), instanceData.getPaymentAllowedCards())) {
                                        // card is not eligible for the discount: ask the user first
                                        runCards = false;
                                        hideConfirmDialog();
                                        hideProcessDialog();
                                        showDiscountAlert((status, object) -> {
                                            if (status) {//start paying
                                                paymentData.setHideCardForm(true);
                                                String msg = String.format(context.getString(R.string.msg_confirm_payment_with_saved_card), getCardPrefix() + paymentData.getCard().getLast4());
                                                proceedConfirmDialog(paymentData, msg);
                                            }
                                        });
                                    }
                                }

                                if (runCards) {
                                    if (billAddress && paymentData.getAddress() != null) {
                                        paymentData.getAddress().getAddress();
                                    }
                                }

                            } else {
                                showXPaymentMessage(context.getString(R.string.error_invalid_card), MessageType.TOAST);
                            }
                            break;
                        case ALIPAY:

                            // Alipay has no card number to compare, so any non-empty allowed list
                            // means the discount cannot apply and the warning is shown.
                            if (!instanceData.getPaymentAllowedCards().isEmpty()) {
                                runCards = false;
                                hideConfirmDialog();
                                hideProcessDialog();
                                showDiscountAlert((status, object) -> {
                                    if (status) {//start paying
                                        String msg = context.getString(R.string.msg_confirm_payment_with_redirect);
                                        proceedConfirmDialog(paymentData, msg);
                                    }
                                });

                            }

                            if (runCards) {
                                hideConfirmDialog();
                                AppUtils.sendAddPaymentInfoFirebaseEvent("Alipay");
                                startPayWithAliPay();
                            }
                            break;
                        default:
                            hideConfirmDialog();

                    }

                } else {
                    // No source type: only a free order (NO_PAYMENT) may continue, straight to
                    // proceedToPay. Any other type asks the user to choose a method.
                    PaymentType paymentType = instanceData.paymentType;

                    hideConfirmDialog();
                    if (paymentType == PaymentType.NO_PAYMENT) {
                        AppUtils.sendAddPaymentInfoFirebaseEvent("FOC");
                        proceedToPay(paymentData);
                    } else {
                        showXPaymentMessage(context.getString(R.string.toast_please_select_payment_method), MessageType.TOAST);
                    }

                }

                break;
            case WALLET:

                // A wallet payment cannot match a card-bound discount, so any allowed-card list
                // sends the user through the warning first.
                if (!instanceData.getPaymentAllowedCards().isEmpty()) {
                    runCards = false;
                    hideConfirmDialog();
                    hideProcessDialog();
                    showDiscountAlert((status, object) -> {
                        if (status) {//start paying
                            String msg = context.getString(R.string.msg_confirm_payment);
                            proceedConfirmDialog(paymentData, msg);
                        }
                    });
                }

                if (runCards) {
                    hideConfirmDialog();
                    proceedToPay(paymentData);
                    AppUtils.sendAddPaymentInfoFirebaseEvent("Wallet");
                }
                break;
        }

    }

    /**
     * Builds the PaymentData and confirmation text for the current method and option, then shows
     * the confirm dialog. A wallet payment copies allowWallet; a saved card needs the STRIPE type
     * and carries its id, source and 3-D flag; a typed card or Alipay sets only the source type;
     * with no option selected, only NO_PAYMENT may continue. Any other combination returns without
     * a dialog.
     */
    private void processPaymentOption() {

        String dynamicMsg;
        PaymentData paymentData;

        switch (selectedPaymentMethod) {
            case WALLET:

                paymentData = new PaymentData();
                paymentData.setUseWallet(instanceData.allowWallet);
                dynamicMsg = context.getString(R.string.msg_confirm_payment);

                break;
            case OTHERS:

                if (selectedPaymentOption != null) {
                    if (selectedPaymentOption.getType().equals(PaymentMethodsObject.SourceType.SAVEDCARD)) {
                        if (instanceData.paymentType == PaymentType.STRIPE) {

                            paymentData = new PaymentData();
                            paymentData.setCardId(selectedPaymentOption.getCardId());
                            paymentData.setSourceId(selectedPaymentOption.getCardSource());
                            paymentData.setIs3dCard(selectedPaymentOption.getIs3dCard());
                            paymentData.setSourceType(PaymentMethodsObject.SourceType.SAVEDCARD);
                            dynamicMsg = String.format(context.getString(R.string.msg_confirm_payment_with_saved_card), getCardPrefix() + selectedPaymentOption.getCardLast4());
                            // This break leaves the outer switch directly, so the saved-card case
                            // reaches proceedConfirmDialog just as the other cases do.
                            break;

                        } else {
                            // A saved card under any payment type other than STRIPE does nothing,
                            // with no message.
                            return;
                        }

                    } else if (selectedPaymentOption.getType().equals(PaymentMethodsObject.SourceType.CARD)) {

                        paymentData = new PaymentData();
                        paymentData.setSourceType(PaymentMethodsObject.SourceType.CARD);
                        dynamicMsg = context.getString(R.string.msg_confirm_payment_with_card);

                    } else if (selectedPaymentOption.getType().equals(PaymentMethodsObject.SourceType.ALIPAY)) {

                        paymentData = new PaymentData();
                        paymentData.setSourceType(PaymentMethodsObject.SourceType.ALIPAY);
                        dynamicMsg = context.getString(R.string.msg_confirm_payment_with_redirect);

                    } else {
                        return;
                    }

                } else {
                    // No option has been selected yet: a free order can still be confirmed;
                    // otherwise the user gets a toast.
                    if (instanceData.paymentType == PaymentType.NO_PAYMENT) {
                        paymentData = new PaymentData();
                        dynamicMsg = context.getString(R.string.msg_confirm_payment);
                    } else {
                        showXPaymentMessage(context.getString(R.string.toast_please_select_payment_method), MessageType.TOAST);
                        return;
                    }
                }

                break;
            // An ALIPAY method type has nothing built for it here and returns without a dialog.
            default:
                return;
        }

        proceedConfirmDialog(paymentData, dynamicMsg);

    }

    /**
     * Shows one of two confirmation UIs. A CARD source whose form is not hidden gets a custom
     * dialog with the Stripe multiline card widget; every other case gets the generic popup with
     * the amount and message. In both, cancelling clears hasStartedPaying and tells the cancel
     * listener, and proceeding calls processPaymentConfirmation unless a payment is already
     * running.
     */
    private void proceedConfirmDialog(PaymentData payment, String msg) {

        if (payment.getSourceType() != null && payment.getSourceType().equals(PaymentMethodsObject.SourceType.CARD) && !payment.isHideCardForm()) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_payment);

            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            if (msg != null) tvMessage.setText(msg);

            TextView tvPrice = dialog.findViewById(R.id.tvPrice);
            // The amount is set as HTML so it shows bold, large and green. default_sign_currency
            // formats productPrice with the currency sign.
            tvPrice.setText(AppUtils.parseHtmlString(String.format("%s: <b><big><font color='#00C99B'>%s</font></big></b>", context.getString(R.string.txt_amount), String.format(context.getString(R.string.default_sign_currency), instanceData.productPrice))));

            LinearLayout llCardInput = dialog.findViewById(R.id.llCardInput);
            // The enclosing condition already requires a CARD source with the form shown, so this
            // always resolves to VISIBLE here.
            llCardInput.setVisibility(payment.getSourceType() == null || !payment.getSourceType().equals(PaymentMethodsObject.SourceType.CARD) || payment.isHideCardForm() ? View.GONE : View.VISIBLE);

            CardMultilineWidget cardInputWidget = dialog.findViewById(R.id.card_form);
            // The postal code field appears only when the data allows a billing address.
            cardInputWidget.setShouldShowPostalCode(instanceData.allowBillingAddress);

            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener((view) -> {

                dialog.dismiss();
                hideProcessDialog();
                // The card widget may hold focus, so the soft keyboard is hidden before the dialog
                // closes.
                AppUtils.hideSoftKeyboard(context, context.getWindow(), context.getCurrentFocus());
                hasStartedPaying = false;
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }

            });

            Button btnProceed = dialog.findViewById(R.id.btnProceed);
            btnProceed.setOnClickListener((view) -> {

                AppUtils.hideSoftKeyboard(context, context.getWindow(), context.getCurrentFocus());
                // Taps that arrive while a charge is in flight are ignored, so one confirmation
                // sends at most one request.
                if (!hasStartedPaying) {
                    if (payment.getSourceType() != null && payment.getSourceType().equals(PaymentMethodsObject.SourceType.CARD)) {
                        payment.isHideCardForm();
                    }
                    processPaymentConfirmation(payment, instanceData.allowBillingAddress);
                }


            });

            dialog.show();

        } else {

            GenericPopUpModel.ImageModel picObject = new GenericPopUpModel.ImageModel();
            picObject.setStatus(false);

            // Cancel goes in the first button slot with btnRightClicked as the first listener, and
            // Proceed in the second slot with btnLeftClicked.
            GenericButtonModel buttonRight = new GenericButtonModel();
            buttonRight.setRedirect("");
            buttonRight.setTitle(context.getString(R.string.txt_cancel));

            GenericButtonModel buttonLeft = new GenericButtonModel();
            buttonLeft.setText_color(AppUtils.getHexColor(context, R.color.white));
            buttonLeft.setRedirect("");
            buttonLeft.setBorder_color("");
            buttonLeft.setBg_color(AppUtils.getHexColor(context, R.color.scheme4));
            buttonLeft.setTitle(context.getString(R.string.txt_proceed));

            // Cancelling clears the guard, so the user can start a new attempt later.
            AppUtils.DialogOnclickListener btnRightClicked = (dialog) -> {
                dialog.dismiss();
                hideProcessDialog();
                AppUtils.hideSoftKeyboard(context, context.getWindow(), context.getCurrentFocus());
                hasStartedPaying = false;
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            };

            AppUtils.DialogOnclickListener btnLeftClicked = (dialog) -> {
                AppUtils.hideSoftKeyboard(context, context.getWindow(), context.getCurrentFocus());
                if (!hasStartedPaying) {
                    processPaymentConfirmation(payment, instanceData.allowBillingAddress);
                }
            };

            String title = context.getString(R.string.msg_confirm_payment_title);

            // Centred HTML: the amount line, two line breaks, then the method-specific message
            // passed in.
            String message = String.format("<div style=\"text-align: center\">%s: <b><big><font color='#00C99B'> %s</font></big></b><br><br> %s</div>",
                    context.getString(R.string.txt_amount),
                    String.format(context.getString(R.string.default_sign_currency), instanceData.productPrice),
                    msg);

            GenericPopUpModel popUpModel = new GenericPopUpModel(false, false, null, picObject, title, message,
                    buttonRight, buttonLeft);

            // Stored in dialog so hideConfirmDialog can close it once processPaymentConfirmation
            // starts a route.
            dialog = AppUtils.showGenericInfoDialog(context, popUpModel, btnRightClicked, btnLeftClicked);

        }

    }

    /**
     * Sends the charge at most once: it is skipped for null data or while a payment is running.
     * The guard is set before the request so a second tap cannot resend. On success the guard
     * stays set; failures clear it through showXPaymentMessage. userId and orderId come from the
     * instance data, and two empty strings fill the remaining parameters.
     */
    private void proceedToPay(PaymentData paymentDetails) {

        if (paymentDetails != null && !hasStartedPaying) {

            updateProcess(context.getString(R.string.msg_status_processing_payment));
            hasStartedPaying = true;

            XApi.proceedToPay(context, instanceData.userId, instanceData.orderId, "", "", paymentDetails, new XApi.XApiCallback<PaymentPayObject>() {
                @Override
                public void onCompleted(@Nullable PaymentPayObject response, XApi apiInstance) {

                    hideProcessDialog();

                    if (response != null) {
                        parsePaymentResult(response);
                    } else {
                        showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                        if (errorListener != null) {
                            errorListener.onError();
                        }
                    }
                }

                @Override
                public void onError(Exception error, XApi apiInstance) {

                    hideProcessDialog();
                    error.printStackTrace();
                    showXPaymentMessage(context.getString(R.string.error_payment_failed), MessageType.TOAST);
                    if (errorListener != null) {
                        errorListener.onError();
                    }

                }
            });
        }
    }

    /**
     * Handles a charge response. Status "OK" sends the two AppUtils purchase events, plus the
     * Facebook event when tracking is allowed, and shows the success dialog. Any other status
     * shows the server message in a dialog and notifies the error listener. Any exception, such as
     * a null status, ends in the generic error toast and the listener.
     */
    private void parsePaymentResult(PaymentPayObject response) {

        try {
            if (response.getStatus().equals("OK")) {

                response.getPayment_source();

                AppUtils.sendGlobalPurchaseEvent(response);
                AppUtils.sendPurchaseAFEvent(response, context);

                if (instanceData.isAllowFBEventsTracking()) {
                    sendFacebookPurchaseTracking(response);
                }

                showOrderSuccessDialog(response, context);

            } else {
                showXPaymentMessage(response.getMsg(), MessageType.DIALOG);

                if (errorListener != null) {
                    errorListener.onError();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);

            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    /**
     * Used when the user agrees to pay without the discount. It clears the applied code, asks the
     * backend to reprice, and on "OK" copies the new totals, free-order flag and allowed-card data
     * into XCheckout and instanceData before calling back with true. Any failure puts the previous
     * code back; the callback is then never called, so the payment does not continue.
     */
    private void removeDiscountCode(GenericCompletionCallback<Boolean, String> callback) {

        XCheckout xCheckout = XCheckout.getInstance();
        String currentDiscountCode = xCheckout.getAppliedDiscount();

        // xCheckout is passed to processDiscountCode, so the code must be cleared before the call
        // for the repricing to leave it out.
        xCheckout.setAppliedDiscount("", true);

        showProcessDialog();
        // The 0 argument is passed through to XApi unchanged; the shown code gives it no other
        // use.
        XApi.processDiscountCode(context, instanceData.userId, xCheckout, 0, new XApi.XApiCallback<ApplyCodeObject>() {
            @Override
            public void onCompleted(ApplyCodeObject response, XApi apiInstance) {

                if (response != null) {
                    hideProcessDialog();

                    if (response.getStatus().equals("OK")) {

                        // Only the exact string "YES" marks a free order. Null or any other value
                        // means payment is due, and the no-payment message is then blanked.
                        boolean noPayment = response.getNopayment() != null && response.getNopayment().equals("YES");
                        xCheckout.setNoPayment(noPayment);
                        xCheckout.setNoPaymentMsg(noPayment ? response.getNopaymsg() : "");

                        xCheckout.setTotal(response.getTotal_price());
                        xCheckout.setTotalInCents(response.getTotal_price_cent());

                        xCheckout.setPaymentMessage(response.getPayment_msg());

                        xCheckout.setPaymentAllowedCards(response.getAllowed_cards());
                        xCheckout.setAllowedCardErrorMsg(response.getAllowed_card_error_msg());

                        // instanceData is refreshed from xCheckout so both hold the same repriced
                        // values. The next confirm dialog shows the new productPrice, and the next
                        // allowed-card check uses the new list.
                        instanceData.setNoPayment(xCheckout.isNoPayment());
                        instanceData.setNoPaymentMessage(xCheckout.getNoPaymentMsg());
                        instanceData.setProductPrice(xCheckout.getTotal());
                        instanceData.setProductPriceInCents(xCheckout.getTotalInCents());
                        instanceData.setPaymentAllowedCards(xCheckout.getPaymentAllowedCards());
                        instanceData.setPaymentAllowedCardErrorMsg(xCheckout.getAllowedCardErrorMsg());

                        xCheckout.setHasToUpdateDiscountCode(true);

                        // The earlier dialog is closed before the callback shows a fresh confirm
                        // dialog in its place.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The caller is told first so its confirm dialog is built from the new
                        // price, then the data-changed listener can refresh other views.
                        callback.completed(true, null);

                        if (dataChangedListener != null) {
                            dataChangedListener.onChanged();
                        }

                    } else {
                        hideProcessDialog();

                        // Restores the code that was applied before, so XCheckout matches what the
                        // server still has.
                        xCheckout.setAppliedDiscount(currentDiscountCode, true);

                    }
                } else {

                    hideProcessDialog();

                    xCheckout.setAppliedDiscount(currentDiscountCode, true);

                }
            }

            @Override
            public void onError(Exception error, XApi apiInstance) {

                hideProcessDialog();
                xCheckout.setAppliedDiscount(currentDiscountCode, true);

            }
        });

    }

    /**
     * Asks whether to keep the new card only when at least one card is already saved: Yes sends
     * shouldSave "1", No sends "0". With no saved cards, or no list loaded yet, it saves without
     * asking. Either way proceedToPay follows.
     */
    private void saveCardConfirmDialog(PaymentData paymentDetails) {

        if (savedCards != null && savedCards.size() >= 1) {

            GenericPopUpModel.ImageModel picObject = new GenericPopUpModel.ImageModel();
            picObject.setStatus(false);

            GenericButtonModel buttonRight = new GenericButtonModel();
            buttonRight.setRedirect("");
            buttonRight.setTitle(context.getString(R.string.tv_no));

            GenericButtonModel buttonLeft = new GenericButtonModel();
            buttonLeft.setRedirect("");
            buttonLeft.setTitle(context.getString(R.string.tv_yes));

            AppUtils.DialogOnclickListener btnRightClicked = (dialog) -> {
                dialog.dismiss();
                paymentDetails.setShouldSave("0");
                proceedToPay(paymentDetails);
            };

            AppUtils.DialogOnclickListener btnLeftClicked = (dialog) -> {
                dialog.dismiss();
                paymentDetails.setShouldSave("1");
                proceedToPay(paymentDetails);
            };

            GenericPopUpModel popUpModel = new GenericPopUpModel(true, false, null, picObject,
                    context.getString(R.string.dialog_save_card_title),
                    context.getString(R.string.dialog_save_card_question),
                    buttonRight, buttonLeft);

            AppUtils.showGenericInfoDialog(context, popUpModel, btnRightClicked, btnLeftClicked);

        } else {

            paymentDetails.setShouldSave("1");
            proceedToPay(paymentDetails);

        }

    }

    /**
     * Logs an "af_purchase" event to AppsFlyer with the map built below.
     */
    private void sendAfPurchaseTracking(PaymentPayObject purchaseResponse) {

        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_price", purchaseResponse.getTotal_price());
        eventValue.put("af_revenue", purchaseResponse.getTotal_price());
        //InvoiceNo
        eventValue.put("af_content_id", purchaseResponse.getInvoice_no());
        eventValue.put("frx_invoice_no", purchaseResponse.getInvoice_no());

        eventValue.put("af_currency", context.getString(R.string.default_name_currency));
        eventValue.put("af_revenue", "");
        eventValue.put("af_price", "");
        eventValue.put("af_content", "");
        eventValue.put("af_content_id", "");
        eventValue.put("af_content_type", "");
        eventValue.put("af_currency", "");
        eventValue.put("af_quantity", "");
        eventValue.put("af_order_id", "");
        eventValue.put("af_receipt_id", "");

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);

    }

    /**
     * Sends a purchase event through AppUtils.sendFirebaseAnalyticsEvent. It includes the order id
     * as transaction id, the shipping price when it parses as a double, the applied coupon when it
     * is not empty, one bundle per checkout item with title and type, and the checkout total as
     * value in USD.
     */
    private void sendPurchaseFirebaseEvent(PaymentPayObject purchaseResponse) {

        Bundle params = new Bundle();
        params.putString("transaction_id", String.valueOf(purchaseResponse.getOrder_id()));
        params.putString("affiliation", "X APP");

        Shipping shipping = purchaseResponse.getShipping();
        if (shipping != null && shipping.getPrice() != null) {
            try {
                // A price that does not parse is caught, and the event then goes out without a
                // shipping figure.
                double shippingPrice = Double.parseDouble(shipping.getPrice());
                params.putDouble("shipping", shippingPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String coupon = XCheckout.getInstance().getAppliedDiscount();
        if (!TextUtils.isEmpty(coupon)) {
            params.putString("coupon", coupon);
        }

        ArrayList<Product> list = XCheckout.getInstance().getCheckoutItems();

        // The array is sized to the item list so every index gets filled; an empty cart gives an
        // empty array.
        Bundle[] items = new Bundle[list.size()];

        for (int i = 0; i < list.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", list.get(i).getTitle());
            bundle.putString("item_category", list.get(i).getType());
            items[i] = bundle;
        }

        params.putParcelableArray("items", items);

        try {
            // A total that does not parse leaves out both value and currency, because both puts
            // sit after the parse.
            double shippingPrice = Double.parseDouble(XCheckout.getInstance().getTotal());
            params.putDouble("value", shippingPrice);
            params.putString("currency", "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.sendFirebaseAnalyticsEvent("purchase", params);
    }

    /**
     * Shows the allowed-card warning when a warning text exists. Its proceed button dismisses the
     * popup and removes the discount, reporting through callback; Cancel has no listener. With no
     * text, the callback gets false at once, and the shown callers act only on true, so nothing
     * further happens.
     */
    private void showDiscountAlert(@NonNull GenericCompletionCallback<Boolean, String> callback) {

        if (instanceData.getAllowedCardErrorMsg() != null && !instanceData.getAllowedCardErrorMsg().isEmpty()) {

            GenericPopUpModel.ImageModel picObject = new GenericPopUpModel.ImageModel();
            picObject.setStatus(true);
            // The image URL holds the drawable resource id as a string, not a web address.
            picObject.setUrl(String.valueOf(R.drawable.ic_warning_yellow));
            picObject.setIs_gif(false);

            String message = String.format("<p style='text-align:center;'>%s</p>", instanceData.getAllowedCardErrorMsg());

            GenericButtonModel buttonLeft = new GenericButtonModel();
            buttonLeft.setTitle(context.getString(R.string.txt_cancel));
            buttonLeft.setRedirect("0");

            GenericButtonModel buttonRight = new GenericButtonModel();
            buttonRight.setTitle(context.getString(R.string.btn_txt_proceed_no_discount));
            buttonRight.setRedirect("");

            AppUtils.DialogOnclickListener btnRightClicked = (dialog) -> {
                dialog.dismiss();
                removeDiscountCode(callback);
            };

            GenericPopUpModel popUpModel = new GenericPopUpModel(false, false, null, picObject, "", message,
                    buttonLeft, buttonRight);

            AppUtils.showGenericInfoDialog(context, popUpModel, null, btnRightClicked);

        } else {
            callback.completed(false, null);
        }
    }

    /**
     * Chooses the screen to open. NO_PAYMENT goes to XPaymentActivity. Otherwise, a
     * PAYMENT_METHODS_REQUEST without the wallet opens PaymentMethodActivity, and every other
     * request type opens XPaymentSelectActivity, including a PAYMENT_METHODS_REQUEST with the
     * wallet.
     */
    private void showPaymentMethods(boolean showWallet) {

        Intent intent;

        if (instanceData.getPaymentType() == PaymentType.NO_PAYMENT) {

            intent = new Intent(context, XPaymentActivity.class);

        } else {

            if (showWallet) {
                switch (instanceData.getRequestType()) {
                    case PAYMENT_METHODS_REQUEST:

                        // This inner switch only breaks, and no break follows it, so a
                        // PAYMENT_METHODS_REQUEST carries on into the PAYMENT_REQUEST case below.
                        switch (instanceData.getPaymentType()) {
                            case STRIPE:
                                break;
                            default:
                                break;
                        }

                    case PAYMENT_REQUEST:
                    default:
                        intent = new Intent(context, XPaymentSelectActivity.class);
                        break;


                }
            } else {
                switch (instanceData.getRequestType()) {
                    case PAYMENT_METHODS_REQUEST:
                        intent = new Intent(context, PaymentMethodActivity.class);
                        break;


                    case PAYMENT_REQUEST:
                    default:
                        intent = new Intent(context, XPaymentSelectActivity.class);
                        break;
                }
            }


        }

        context.startActivity(intent);

    }

    /**
     * Builds a new spinner that cannot be cancelled and stores it in loading, then shows it unless
     * the activity is finishing. The return value says whether it was shown, and updateProcess
     * relies on that before setting the text.
     */
    private boolean showProcessDialog() {

        loading = new SpotsDialog.Builder()
                .setContext(context)
                .setMessage(context.getString(R.string.msg_status_initializing_payment))
                .setTheme(R.style.CustomSpotDialog)
                .build();

        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        if (!context.isFinishing()) {
            loading.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks that the price in cents parses and that an order id exists, then prepares Stripe 3-D
     * Secure source parameters in USD with the backend redirect URL and a metadata map keyed by
     * the order id. A bad amount shows the authorize-card error.
     */
    private void startPayWith3DSecureCard(String sourceId) {

        String redirectUrl = AppConfig.getApiNewPaymentRedirectCharge();
        // productPriceCent defaults to "0", so data without a price gives an amount of 0, not
        // null.
        Long amount = getLongPrice(instanceData.productPriceCent);

        if (amount == null || instanceData.orderId == null) {
            showXPaymentMessage(context.getString(R.string.error_authorize_card), MessageType.TOAST);
            return;
        }

        SourceParams.createThreeDSecureParams(amount, "USD", redirectUrl, sourceId);

        Map<String, String> metaData = new HashMap<>();
        metaData.put("reference", instanceData.orderId);

    }

    /**
     * Runs the same checks as the 3-D Secure path for an Alipay single-use source, but a failure
     * here also notifies the error listener.
     */
    private void startPayWithAliPay() {

        String redirectUrl = AppConfig.getApiNewPaymentRedirectCharge();
        Long amount = getLongPrice(instanceData.productPriceCent);

        if (amount == null || instanceData.orderId == null) {
            showXPaymentMessage(context.getString(R.string.error_payment_failed), MessageType.TOAST);
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }

        SourceParams.createAlipaySingleUseParams(amount, "USD", null, null, redirectUrl);
        Map<String, String> metaData = new HashMap<>();
        metaData.put("reference", instanceData.orderId);

    }

    private void startPayWithCard(Card cardToSave) {

    }

    /**
     * An is3dCard value of "1" sends the card's source id down the 3-D Secure path. Any other
     * value, including null, charges directly through proceedToPay.
     */
    private void startPayWithSavedCard(PaymentData paymentInfo) {

        updateProcess(context.getString(R.string.msg_status_authorizing));
        if (paymentInfo.getIs3dCard() != null && paymentInfo.getIs3dCard().equals("1")) {

            startPayWith3DSecureCard(paymentInfo.getSourceId());

        } else {
            proceedToPay(paymentInfo);
        }

    }

    /**
     * Sets the spinner text, first showing a new spinner if none is visible. A null message is
     * ignored, and nothing is set when the activity is finishing and the spinner could not be
     * shown.
     */
    private void updateProcess(String message) {

        if (message != null) {
            if (loading == null || !loading.isShowing()) {
                if (showProcessDialog()) {
                    loading.setMessage(message);
                }
            } else {
                loading.setMessage(message);
            }
        }

    }

    // Allowed cards are given as MD5 hashes of "<last4>:mcdiscount2020"
    private boolean validateAllowedCard(String last4, ArrayList<String> allowedCards) {

        // Returns true on the first match; an empty list gives false. equalsIgnoreCase lets upper-
        // and lower-case hex from the server match the computed hash.
        boolean isValid = false;
        String hash = AppUtils.md5(String.format("%s:mcdiscount2020", last4));
        for (String card : allowedCards) {
            if (card.equalsIgnoreCase(hash)) {
                isValid = true;
                break;
            }
        }

        return isValid;

    }

    /**
     * Adds a card on the backend, sending asdefault as "1" or "0". On "OK" the returned list
     * replaces savedCards and the cached card list is cleared. Every outcome ends by passing
     * savedCards to the updated listener and hiding the keyboard, so on failure the listener gets
     * the list unchanged.
     */
    public void addNewCardToServer(String cardNonce, boolean asdefault, String ccYear, String cvv) {

        updateProcess(context.getString(R.string.dialog_loading));
        XApi.addNewCardToServer(context, instanceData.userId, cardNonce, asdefault ? "1" : "0", ccYear, cvv, new XApi.XApiCallback<SavedCardObject>() {
            @Override
            public void onCompleted(@Nullable SavedCardObject response, XApi apiInstance) {

                hideProcessDialog();

                if (response != null) {

                    if (response.getStatus().equals("OK")) {

                        savedCards = response.getCards();

                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            showXPaymentMessage(response.getMsg(), MessageType.TOAST);
                        }

                        /* we must delete the previous saved cards because we have new ones. */
                        if (cardsApi != null) {
                            // Clears the cached list on the XApi instance kept from getSavedCards,
                            // so the next fetch returns the changed cards; nothing is cleared if
                            // no fetch has happened yet.
                            cardsApi.deleteCache();
                        }

                    } else {
                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            showXPaymentMessage(response.getMsg(), MessageType.DIALOG);
                        }
                    }

                } else {
                    showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                }

                if (savedCardsUpdatedListener != null) {
                    savedCardsUpdatedListener.onUpdatedSavedCards(savedCards);
                }

                AppUtils.hideSoftKeyboard(context, context.getWindow(), context.getCurrentFocus());
            }

            @Override
            public void onError(Exception error, XApi apiInstance) {

                hideProcessDialog();
                error.printStackTrace();
                showXPaymentMessage(context.getString(R.string.error_reaching_service), MessageType.TOAST);
                if (savedCardsUpdatedListener != null) {
                    savedCardsUpdatedListener.onUpdatedSavedCards(savedCards);
                }

                AppUtils.hideSoftKeyboard(context, context.getWindow(), context.getCurrentFocus());
            }

        });

    }

    // XListeners

    public XPayments addXPaymentCancelListener(@NonNull XPaymentCancelListener xPaymentCancelListener) {
        // Each add method replaces any listener set earlier; only one listener of each kind is
        // kept.
        cancelListener = xPaymentCancelListener;
        return this;
    }

    public XPayments addXPaymentCompleteListener(@NonNull XPaymentCompleteListener xPaymentCompleteListener) {
        completeListener = xPaymentCompleteListener;
        return this;
    }

    public XPayments addXPaymentDataChangedListener(@NonNull XPaymentDataChangedListener xPaymentDataChangedListener) {
        dataChangedListener = xPaymentDataChangedListener;
        return this;
    }

    /**
     * Unlike the other add methods, this one returns nothing, so it cannot be chained.
     */
    public void addXPaymentErrorListener(@NonNull XPaymentErrorListener xPaymentErrorListener) {
        errorListener = xPaymentErrorListener;
    }



    public XPayments addXPaymentSavedCardListener(@NonNull XPaymentSavedCardsListener xPaymentSavedCardsListener) {
        savedCardsListener = xPaymentSavedCardsListener;
        return this;
    }

    public XPayments addXPaymentSavedCardUpdatedListener(@NonNull XPaymentSavedCardsUpdatedListener xPaymentSavedCardsUpdatedListener) {
        savedCardsUpdatedListener = xPaymentSavedCardsUpdatedListener;
        return this;
    }

    // External Methods

    public void deleteSavedCard(String id) {

        // Deletes a card and reports back exactly as addNewCardToServer does, except that the
        // keyboard is left alone.
        updateProcess(context.getString(R.string.dialog_loading));
        XApi.deleteSavedCard(context, instanceData.userId, id, new XApi.XApiCallback<SavedCardObject>() {
            @Override
            public void onCompleted(@Nullable SavedCardObject response, XApi apiInstance) {

                hideProcessDialog();

                if (response != null) {

                    if (response.getStatus().equals("OK")) {

                        savedCards = response.getCards();

                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            showXPaymentMessage(response.getMsg(), MessageType.TOAST);
                        }

                        /* we must delete the previous saved cards because we have new ones. */
                        if (cardsApi != null) {
                            cardsApi.deleteCache();
                        }

                    } else {
                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            showXPaymentMessage(response.getMsg(), MessageType.DIALOG);
                        }
                    }
                } else {
                    showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                }

                if (savedCardsUpdatedListener != null) {
                    savedCardsUpdatedListener.onUpdatedSavedCards(savedCards);
                }

            }

            @Override
            public void onError(Exception error, XApi apiInstance) {

                hideProcessDialog();
                error.printStackTrace();
                showXPaymentMessage(context.getString(R.string.error_reaching_service), MessageType.TOAST);

                if (savedCardsUpdatedListener != null) {
                    savedCardsUpdatedListener.onUpdatedSavedCards(savedCards);
                }

            }
        });

    }

    /**
     * Loads the card list and keeps the XApi instance for later cache clearing. On every path the
     * loaded listener gets savedCards, which stays null when no list was ever loaded.
     */
    public void getSavedCards() {

        updateProcess(context.getString(R.string.msg_status_initializing_saved_cards));
        XApi.getSavedCards(context, instanceData.userId, new XApi.XApiCallback<SavedCardObject>() {
            @Override
            public void onCompleted(@Nullable SavedCardObject response, XApi apiInstance) {

                cardsApi = apiInstance;

                // Posting to the main looper keeps the dialog call on the UI thread, whatever
                // thread the callback arrives on.
                new Handler(Looper.getMainLooper()).post(() -> {
                    hideProcessDialog();
                });

                if (response != null) {

                    if (response.getStatus().equals("OK")) {

                        savedCards = response.getCards();

                    } else {
                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            // A non-OK message is shown as a toast only outside payment requests;
                            // during a PAYMENT_REQUEST it is silent.
                            if(instanceData.requestType != XPaymentData.RequestType.PAYMENT_REQUEST){
                                showXPaymentMessage(response.getMsg(), MessageType.TOAST);
                            }

                        }
                    }

                } else {
                    showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                }

                if (savedCardsListener != null) {
                    savedCardsListener.onLoadSavedCards(savedCards);
                }

            }

            @Override
            public void onError(Exception error, XApi apiInstance) {

                new Handler(Looper.getMainLooper()).post(() -> {
                    hideProcessDialog();
                });

                showXPaymentMessage(context.getString(R.string.error_reaching_service), MessageType.TOAST);

                if (savedCardsListener != null) {
                    savedCardsListener.onLoadSavedCards(savedCards);
                }
            }
        });

    }

    /**
     * Shows the spinner, then fetches the key. On "OK" the key is passed on, or "" if the key is
     * null. Any other status, a null response or an error calls error(). A null callback is
     * allowed and skips both.
     */
    public void getStripeKey(StripeKeyCallback callback) {

        showProcessDialog();
        XApi.getStripeKey(context, instanceData.userId, new XApi.XApiCallback<StripeKeyModel>() {
            @Override
            public void onCompleted(@Nullable StripeKeyModel response, XApi apiInstance) {

                hideProcessDialog();
                if (response != null) {
                    if (response.getStatus().equals("OK")) {

                        if (callback != null) {
                            callback.success(response.getKey() != null ? response.getKey() : "");
                        }

                    } else {
                        if (callback != null) {
                            callback.error();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.error();
                    }
                }

            }

            @Override
            public void onError(Exception error, XApi apiInstance) {
                hideProcessDialog();
                error.printStackTrace();
                if (callback != null) {
                    callback.error();
                }
            }
        });

    }

    /**
     * Only a PAYMENT_REQUEST with the STRIPE type fetches saved cards in advance; every other
     * combination does nothing.
     */
    void load() {

        switch (instanceData.getRequestType()) {

            case PAYMENT_REQUEST:

                switch (instanceData.getPaymentType()) {
                    case STRIPE:
                        getSavedCards();
                        break;
                }

                break;

        }

    }

    /**
     * Handles the redirect back into the app and shows the spinner first. Only a URI with a query,
     * host "stripe" and path "/checkout" goes on: its payload parameter, for example abc from
     * payload=abc, is passed to getPaymentResponse. A wrong path or a missing payload shows an
     * error and notifies the listener; other hosts do nothing more.
     */
    void notifyOnNewIntent(Intent intent) {

        updateProcess(context.getString(R.string.msg_status_processing_payment));

        if (intent.getData() != null && intent.getData().getQuery() != null) {
            String host = intent.getData().getHost();
            if (host != null) {
                if (host.equals("stripe")) {
                    String path = intent.getData().getPath();
                    if (path != null && path.equals(CHECKOUT_DEEP_LINK)) {
                        String payload = intent.getData().getQueryParameter("payload");
                        if (payload != null) {
                            getPaymentResponse(payload);
                        } else {

                            showXPaymentMessage(context.getString(R.string.error_payment_response), MessageType.TOAST);
                            if (errorListener != null) {
                                errorListener.onError();
                            }
                        }
                    } else {

                        showXPaymentMessage(context.getString(R.string.error_payment_response), MessageType.TOAST);
                        if (errorListener != null) {
                            errorListener.onError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point that opens the payment UI. In a PAYMENT_REQUEST, NO_PAYMENT opens the free-order
     * screen and STRIPE opens the selection screen with the wallet as the data allows. A
     * PAYMENT_METHODS_REQUEST goes through showPaymentMethods the same way. RESOURCE_REQUEST does
     * nothing.
     */
    public void prepare() {

        switch (instanceData.getRequestType()) {
            case PAYMENT_REQUEST:

                switch (instanceData.getPaymentType()) {

                    case NO_PAYMENT:

                        boolean paymentMethods = false;

                        showPaymentMethods(paymentMethods);

                        break;
                    case STRIPE:

                        showPaymentMethods(instanceData.isAllowWallet());

                        break;
                    default:
                        start(PaymentMethodType.OTHERS);
                        break;
                }


                break;

            case PAYMENT_METHODS_REQUEST:

                showPaymentMethods(instanceData.isAllowWallet());

                break;
        }

    }

    /**
     * Logs a purchase with the app's AppEventsLogger: the total as a BigDecimal, the currency code
     * from default_name_currency, and the invoice as fb_content_id. For example, a total of
     * "19.99" logs 19.99, and a non-numeric total is caught and skipped.
     */
    void sendFacebookPurchaseTracking(PaymentPayObject paymentPayObject) {

        AppEventsLogger appLoggerInstance = ((StartApplication) context.getApplication()).getAppLoggerInstance();
        final Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", paymentPayObject.getInvoice_no());

        try {
            appLoggerInstance.logPurchase(new BigDecimal(paymentPayObject.getTotal_price()), Currency.getInstance(context.getString(R.string.default_name_currency)), parameters);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    public void setDefaultCard(String id) {

        updateProcess(context.getString(R.string.dialog_loading));
        XApi.setDefaultCard(context, instanceData.userId, id, new XApi.XApiCallback<SavedCardObject>() {
            @Override
            public void onCompleted(@Nullable SavedCardObject response, XApi apiInstance) {

                hideProcessDialog();

                if (response != null) {

                    if (response.getStatus().equals("OK")) {

                        savedCards = response.getCards();

                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            showXPaymentMessage(response.getMsg(), MessageType.TOAST);
                        }

                        /* we must delete the previous saved cards because we have new ones. */
                        if (cardsApi != null) {
                            cardsApi.deleteCache();
                        }

                    } else {
                        if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                            showXPaymentMessage(response.getMsg(), MessageType.DIALOG);
                        }
                    }
                } else {
                    showXPaymentMessage(context.getString(R.string.error_intent_extra), MessageType.TOAST);
                }

                if (savedCardsUpdatedListener != null) {
                    savedCardsUpdatedListener.onUpdatedSavedCards(savedCards);
                }
            }

            @Override
            public void onError(Exception error, XApi apiInstance) {

                hideProcessDialog();
                error.printStackTrace();
                showXPaymentMessage(context.getString(R.string.error_reaching_service), MessageType.TOAST);

                if (savedCardsUpdatedListener != null) {
                    savedCardsUpdatedListener.onUpdatedSavedCards(savedCards);
                }

            }

        });

    }

    /**
     * Lets other classes set or reset the guard against sending twice; the spinner is hidden
     * either way.
     */
    public void setHasStartedPaying(boolean hasStartedPaying) {
        hideProcessDialog();
        this.hasStartedPaying = hasStartedPaying;
    }

    void setSelectedPaymentOption(@NonNull PaymentMethodsObject currentSelectedOption) {
        this.selectedPaymentOption = currentSelectedOption;
    }

    /**
     * Shows the order success dialog in the given activity, which also becomes the context from
     * then on. The invoice and total rows appear only when an invoice number exists, and an
     * optional button title and URL change the OK button. When allowed, link and replacement packs
     * with status "OK" are saved to the session. Dismissing leads to the completion listener,
     * through a credit-back popup when the wallet is allowed and credit back is active.
     */
    void showOrderSuccessDialog(PaymentPayObject data, Activity activity) {

        context = activity;

        hideProcessDialog();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_success);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llInvoice = dialog.findViewById(R.id.llInvoice);
        if (data.getInvoice_no() != null && !data.getInvoice_no().isEmpty()) {
            TextView tvInvoiceNumber = dialog.findViewById(R.id.tvInvoiceNumber);
            tvInvoiceNumber.setText(data.getInvoice_no());
            llInvoice.setVisibility(View.VISIBLE);
        } else {
            llInvoice.setVisibility(View.GONE);
        }

        LinearLayout llTotal = dialog.findViewById(R.id.llTotal);
        // The total row also depends on the invoice number rather than on the price, so both rows
        // appear or hide together.
        if (data.getInvoice_no() != null && !data.getInvoice_no().isEmpty()) {
            TextView tvTotal = dialog.findViewById(R.id.tvTotal);
            tvTotal.setText(context.getString(R.string.default_sign_currency, data.getTotal_price()));
            llTotal.setVisibility(View.VISIBLE);
        } else {
            llTotal.setVisibility(View.GONE);
        }

        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener((view) -> {
            dialog.dismiss();
        });
        if (data.getButton_title() != null && !data.getButton_title().isEmpty()) {
            btnOK.setText(data.getButton_title());
            // With a URL, OK also stores it as the session's deep-link redirect. A title without a
            // URL only relabels the plain dismiss button.
            if (data.getUrl() != null && !data.getUrl().isEmpty()) {
                btnOK.setOnClickListener((view) -> {
                    dialog.dismiss();
                    SessionManager.getInstance(context).setDeepLinkRedirect(data.getUrl());
                });
            }
        }

        if (data.getLink() != null && data.getLink().getStatus().equals("OK")) {
            SessionManager.getInstance(context).setJustLinkedPack(data.getLink());
        }

        if (data.getReplacement() != null && data.getReplacement().getStatus().equals("OK")) {
            SessionManager.getInstance(context).setReplacementPack(data.getReplacement());
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on any dismissal, including the OK button, so the completion listener is reached
        // whichever button closes the dialog.
        dialog.setOnDismissListener((dialog) -> {
            if (instanceData.isAllowWallet()) {
                // A credit_back status of 1 shows the wallet popup, and the completion listener
                // then waits for its OK; any other status, or none, completes at once.
                if (data.getCredit_back() != null && data.getCredit_back().getStatus() == 1) {

                    // Posted, so the credit-back popup opens on a later turn of the main loop,
                    // after the success dialog has finished dismissing.
                    handler.post(() -> {

                        GenericPopUpModel.ImageModel picObject = new GenericPopUpModel.ImageModel();
                        picObject.setStatus(true);
                        picObject.setIs_gif(true);
                        picObject.setUrl(String.valueOf(R.drawable.wallet_coins));

                        GenericButtonModel buttonLeft = new GenericButtonModel();
                        buttonLeft.setRedirect("");
                        buttonLeft.setTitle(context.getString(R.string.txt_ok));

                        AppUtils.DialogOnclickListener btnLeftClicked = (dialog1) -> {
                            dialog1.dismiss();
                            if (completeListener != null) {
                                completeListener.onComplete();
                            }
                        };

                        // HTML: the credit-back value in large bold black, two line breaks, then
                        // the description in a smaller size.
                        String message = String.format("<strong><font size=\"20\" color=\"black\">%s</font></strong><br/><br/><font size=\"18\">%s</font>", data.getCredit_back().getCredit_back_value(), data.getCredit_back().getDesc());
                        GenericPopUpModel popUpModel = new GenericPopUpModel(true, false, null, picObject,
                                data.getCredit_back().getTitle(),
                                message,
                                buttonLeft, null);

                        AppUtils.showGenericInfoDialog(context, popUpModel, btnLeftClicked, null);

                    });
                } else {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            } else {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }

        });

        // Showing is deferred to a later turn of the main loop, and the finishing check runs then.
        // If the activity is already finishing, the dialog is skipped and the completion listener
        // fires straight away.
        handler.post(() -> {
            if (!context.isFinishing()) {
                dialog.show();
            } else {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });

    }

    /**
     * Every message also ends the current attempt: it clears the guard and hides the spinner, so
     * callers never need to do either themselves. DIALOG shows a warning popup with an OK button;
     * any other type shows a long toast.
     */
    public void showXPaymentMessage(String msg, MessageType messageType) {

        hasStartedPaying = false;
        hideProcessDialog();

        switch (messageType) {

            case DIALOG:

                GenericPopUpModel.ImageModel picObject = new GenericPopUpModel.ImageModel();
                picObject.setStatus(true);

                picObject.setIs_gif(false);
                picObject.setUrl(String.valueOf(R.drawable.ic_warning_yellow));

                GenericButtonModel buttonLeft = new GenericButtonModel();
                buttonLeft.setRedirect("0");
                buttonLeft.setTitle(context.getString(R.string.txt_ok));

                GenericPopUpModel popUpModel = new GenericPopUpModel(true, false, null, picObject, "", msg,
                        buttonLeft, null);

                AppUtils.showGenericInfoDialog(context, popUpModel, null, null);

                break;
            default:
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                break;

        }

    }

    /**
     * Records the method, then starts the flow. OTHERS in a PAYMENT_REQUEST fetches the Stripe key
     * first for STRIPE and goes straight to processPaymentOption for NO_PAYMENT. WALLET goes
     * straight to processPaymentOption. Any other combination only records the method.
     */
    void start(PaymentMethodType paymentMethod) {

        selectedPaymentMethod = paymentMethod;

        switch (selectedPaymentMethod) {

            case OTHERS:

                switch (instanceData.getRequestType()) {

                    case PAYMENT_REQUEST:

                        switch (instanceData.getPaymentType()) {
                            case STRIPE:

                                initiateStripePayment();

                                break;

                            default:
                                processPaymentOption();
                                break;
                        }


                        break;

                }

                break;
            case WALLET:
                processPaymentOption();
                break;

        }

    }

    // Classes, Interfaces, Typedefs

    public interface XPaymentCancelListener {
        /**
         * Called when the user cancels a confirm dialog.
         */
        void onCancel();
    }

    public interface XPaymentCompleteListener {
        /**
         * Called when the success flow ends: after the success dialog or the credit-back popup is
         * closed, or at once if the activity is finishing.
         */
        void onComplete();
    }

    public interface XPaymentDataChangedListener {
        /**
         * Called after removeDiscountCode has repriced the order and updated the instance data.
         */
        void onChanged();
    }

    public interface XPaymentErrorListener {
        /**
         * Called on failed charges, failed payment checks and a failed Stripe key fetch.
         */
        void onError();
    }

    public interface XPaymentSavedCardsListener {
        /**
         * Receives savedCards after every getSavedCards call; this may be null when no list has
         * been loaded.
         */
        void onLoadSavedCards(ArrayList<SavedCardObject.SavedCard> savedCard);
    }

    /**
     * Result of getStripeKey: success carries the key, or "" when the server sent none.
     */
    public interface StripeKeyCallback {

        void error();

        void success(String key);
    }

    public interface XPaymentSavedCardsUpdatedListener {
        /**
         * Receives savedCards after an add, delete or default change; after a failure the list is
         * the previous one.
         */
        void onUpdatedSavedCards(ArrayList<SavedCardObject.SavedCard> savedCard);
    }

    /**
     * TOAST shows a long toast; DIALOG shows a warning popup with an OK button.
     */
    public enum MessageType {
        TOAST,
        DIALOG
    }

    /**
     * Only WALLET and OTHERS have branches in start, processPaymentOption and
     * processPaymentConfirmation; ALIPAY is recorded but not acted on there.
     */
    public enum PaymentMethodType {
        WALLET,
        ALIPAY,
        OTHERS
    }

    /**
     * Charge details built by processPaymentOption and handed to XApi.proceedToPay. It is an inner
     * class, so each instance belongs to an XPayments. Flags are strings: shouldSave is "1" or
     * "0", and is3dCard "1" marks a 3-D Secure card.
     */
    public class PaymentData {

        private ShippingInformation address;
        private Card card;
        private String cardId;
        private String device_data;
        /**
         * true makes proceedConfirmDialog use the generic popup instead of the card input dialog.
         * It is set after the user drops a discount.
         */
        private boolean hideCardForm = false;
        private String is3dCard;
        private String nonce;
        private String shouldSave;
        private Source source;
        private String sourceId;
        private PaymentMethodsObject.SourceType sourceType;
        /**
         * Set from allowWallet for wallet payments; stays false for every other route.
         */
        private boolean useWallet = false;

        ShippingInformation getAddress() {
            return address;
        }

        Card getCard() {
            return card;
        }

        public String getCardId() {
            return cardId;
        }

        public String getDevice_data() {
            return device_data;
        }

        public String getIs3dCard() {
            return is3dCard;
        }

        public String getNonce() {
            return nonce;
        }

        public String getShouldSave() {
            return shouldSave;
        }

        public Source getSource() {
            return source;
        }

        public String getSourceId() {
            return sourceId;
        }

        PaymentMethodsObject.SourceType getSourceType() {
            return sourceType;
        }

        boolean isHideCardForm() {
            return hideCardForm;
        }

        public boolean isUseWallet() {
            return useWallet;
        }

        public void setAddress(ShippingInformation address) {
            this.address = address;
        }

        void setCard(Card card) {
            this.card = card;
        }

        void setCardId(String cardId) {
            this.cardId = cardId;
        }

        void setDevice_data(String device_data) {
            this.device_data = device_data;
        }

        void setHideCardForm(boolean hideCardForm) {
            this.hideCardForm = hideCardForm;
        }

        public void setIs3dCard(String is3dCard) {
            this.is3dCard = is3dCard;
        }

        void setNonce(String nonce) {
            this.nonce = nonce;
        }

        void setShouldSave(String shouldSave) {
            this.shouldSave = shouldSave;
        }

        void setSource(Source source) {
            this.source = source;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        void setSourceType(PaymentMethodsObject.SourceType sourceType) {
            this.sourceType = sourceType;
        }

        void setUseWallet(boolean useWallet) {
            this.useWallet = useWallet;
        }
    }

    /**
     * Settings for one payment, filled through setters that return this for chaining. The
     * XPayments constructor derives paymentType from noPayment and allowStripe, which is why
     * setPaymentType is package-private.
     */
    public static class XPaymentData implements Serializable {

        private PaymentType paymentType;
        private RequestType requestType;

        private Class redirectCompletionActivityClass;

        private String kountMerchantId;

        /**
         * Most fields have non-null defaults, so getters return empty text or "0" rather than null
         * unless a setter stores null.
         */
        private String orderId = "";
        private boolean noPayment = false;
        private boolean allowAdyen = false;
        private boolean allowAliPay = false;
        private boolean allowStripe = false;
        private boolean allowWallet = false;
        /**
         * Empty by default, which means no card restriction: processPaymentConfirmation skips the
         * allowed-card check. setPaymentAllowedCards replaces the list with the one passed in.
         */
        private ArrayList<String> paymentAllowedCards = new ArrayList<>();
        private boolean allowBillingAddress = false;
        private boolean allowFBEventsTracking = true;
        private String userId = "";

        /**
         * Prices are strings. productPrice is shown through default_sign_currency, while
         * productPriceCent must parse as a whole number for the 3-D Secure and Alipay paths, for
         * example "12.50" and "1250".
         */
        private String productPrice = "0";
        private String currentWalletBalance = "0";
        private String productPriceCent = "0";
        private String noPaymentMessage = "";
        private String productId = "";
        private boolean force3dSecure = true;
        private String productTitle = "";
        /**
         * Null by default; showDiscountAlert shows the warning only when this text is not empty.
         */
        private String allowedCardErrorMsg;

        public XPaymentData() {
        }

        String getAllowedCardErrorMsg() {
            return allowedCardErrorMsg;
        }

        String getCurrentWalletBalance() {
            return currentWalletBalance;
        }

        String getKountMerchantId() {
            return kountMerchantId;
        }

        String getNoPaymentMessage() {
            return noPaymentMessage;
        }

        String getOrderId() {
            return orderId;
        }

        ArrayList<String> getPaymentAllowedCards() {
            return paymentAllowedCards;
        }

        PaymentType getPaymentType() {
            return paymentType;
        }

        String getProductId() {
            return productId;
        }

        String getProductPrice() {
            return productPrice;
        }

        String getProductTitle() {
            return productTitle;
        }

        Class getRedirectCompletionActivityClass() {
            return redirectCompletionActivityClass;
        }

        RequestType getRequestType() {
            return requestType;
        }

        String getUserId() {
            return userId;
        }

        boolean isAllowAdyen() {
            return allowAdyen;
        }

        boolean isAllowAliPay() {
            return allowAliPay;
        }

        boolean isAllowBillingAddress() {
            return allowBillingAddress;
        }

        boolean isAllowFBEventsTracking() {
            return allowFBEventsTracking;
        }

        boolean isAllowStripe() {
            return allowStripe;
        }

        boolean isAllowWallet() {
            return allowWallet;
        }

        public boolean isForce3dSecure() {
            return force3dSecure;
        }

        boolean isNoPayment() {
            return noPayment;
        }

        public XPaymentData setAllowAdyen(boolean allowAdyen) {
            this.allowAdyen = allowAdyen;
            return this;
        }

        public XPaymentData setAllowAliPay(boolean allowAliPay) {
            this.allowAliPay = allowAliPay;
            return this;
        }

        public XPaymentData setAllowBillingAddress(boolean allowBillingAddress) {
            this.allowBillingAddress = allowBillingAddress;
            return this;
        }

        public XPaymentData setAllowFBEventsTracking(boolean allowFBEventsTracking) {
            this.allowFBEventsTracking = allowFBEventsTracking;
            return this;
        }

        public XPaymentData setAllowStripe(boolean allowStripe) {
            this.allowStripe = allowStripe;
            return this;
        }

        public XPaymentData setAllowWallet(boolean allowWallet) {
            this.allowWallet = allowWallet;
            return this;
        }

        public XPaymentData setCurrentWalletBalance(String currentWalletBalance) {
            this.currentWalletBalance = currentWalletBalance;
            return this;
        }

        public XPaymentData setForce3dSecure(boolean force3dSecure) {
            this.force3dSecure = force3dSecure;
            return this;
        }

        public XPaymentData setKountMerchantId(String kountMerchantId) {
            this.kountMerchantId = kountMerchantId;
            return this;
        }

        public XPaymentData setNoPayment(boolean noPayment) {
            this.noPayment = noPayment;
            return this;
        }

        public XPaymentData setNoPaymentMessage(String message) {
            this.noPaymentMessage = message;
            return this;
        }

        public XPaymentData setOrderId(@NonNull String orderId) {
            this.orderId = orderId;
            return this;
        }

        public XPaymentData setPaymentAllowedCardErrorMsg(String allowedCardErrorMsg) {
            this.allowedCardErrorMsg = allowedCardErrorMsg;
            return this;
        }

        public XPaymentData setPaymentAllowedCards(ArrayList<String> paymentAllowedCards) {
            this.paymentAllowedCards = paymentAllowedCards;
            return this;
        }

        void setPaymentType(PaymentType paymentType) {
            this.paymentType = paymentType;
        }

        public XPaymentData setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public XPaymentData setProductPrice(@NonNull String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public XPaymentData setProductPriceInCents(@NonNull String productPriceInCent) {
            this.productPriceCent = productPriceInCent;
            return this;
        }

        public XPaymentData setProductTitle(String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public XPaymentData setRedirectCompletionActivityClass(Class redirectCompletionActivityClass) {
            this.redirectCompletionActivityClass = redirectCompletionActivityClass;
            return this;
        }

        public XPaymentData setRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public XPaymentData setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Set only through the XPayments constructor: NO_PAYMENT when noPayment is set, otherwise
         * STRIPE when Stripe is allowed.
         */
        public enum PaymentType {
            STRIPE,
            NO_PAYMENT
        }

        /**
         * Only PAYMENT_REQUEST and PAYMENT_METHODS_REQUEST are published statically and handled by
         * prepare; RESOURCE_REQUEST gets no branch in this class.
         */
        public enum RequestType {
            PAYMENT_REQUEST,
            RESOURCE_REQUEST,
            PAYMENT_METHODS_REQUEST
        }

    }


}
