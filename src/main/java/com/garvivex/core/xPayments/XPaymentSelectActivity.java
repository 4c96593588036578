/*
 * Lets the user pay for an order from the wallet or by card through the Stripe PaymentSheet, and
 * shows server-driven promotions, a payment message and an optional preferred-card banner.
 * onCreate reads the shared XPayments instance data and routes both option rows into one click
 * handler that branches on the chosen method, request type and payment type. For a card payment,
 * proceedWithStripePaymentSheet fetches checkout data, keeps it in paymentData and presents the
 * sheet. The sheet's result reaches onPaymentSheetResult, which posts the intent id and outcome
 * through orderConfirmation; parsePaymentResult then shows success or an error. The fetch and
 * confirm steps share one loading dialog field.
 */
package com.garvivex.core.xPayments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.WalletActivity;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.Adapter_ProductPromotionVp;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.MasterCardPreferredObject;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.Products.Product;
import com.garvivex.models.StripeCheckoutData;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import dmax.dialog.SpotsDialog;

public class XPaymentSelectActivity extends BaseActivity {

    /**
     * Page id sent, as the decimal string "12", with the generic page content request that
     * onCreate starts.
     */
    private final int pageId = 12;

    /**
     * Only selectedPaymentMethod gets the OTHERS initializer; selectedMethod stays null until a
     * row click sets it, and each click listener sets it before calling the shared handler, since
     * a switch on a null enum throws.
     */
    private XPayments.PaymentMethodType selectedMethod , selectedPaymentMethod = XPayments.PaymentMethodType.OTHERS;
    private XPayments xPayments;
    //vars
    private XPayments.XPaymentCompleteListener completeListener;
    private XPayments.XPaymentErrorListener errorListener;
    private XPayments.XPaymentCancelListener cancelListener;
    private LinearLayout llPromotionInfo;
    private TextView tvPromotionInfoLabel;
    private WormDotsIndicator promotionVpIndicator;
    private ViewPager vpPromotionInfo;
    private Adapter_ProductPromotionVp adapterProductPromotionViewpager;
    /**
     * Replaced on every showProcessDialog call, so hideProcessDialog can dismiss only the most
     * recently built dialog.
     */
    private AlertDialog loading;
    private ConstraintLayout clPromotionVp ;
    private TextView tvPaymentMsg;
    private Dialog dialog;
    /**
     * Built in onCreate with onPaymentSheetResult as its callback; launchv2 presents through it,
     * so it must exist before any card flow starts.
     */
    private PaymentSheet paymentSheet;
    /**
     * Set when checkout data arrives with status OK; onPaymentSheetResult later reads the payment
     * intent id from it.
     */
    private StripeCheckoutData paymentData;


    /**
     * Can be called when no dialog was built or it is already hidden; it dismisses only a showing
     * dialog while the activity is not finishing.
     */
    private void hideProcessDialog() {
        if (loading != null) {
            if (loading.isShowing() && !this.isFinishing()) {
                loading.dismiss();
            }
        }
    }

    private void hidePromotionInfo() {
        llPromotionInfo.setVisibility(View.GONE);
    }

    /**
     * A null response leaves the promotion section as the layout defines it; a non-OK status,
     * missing data or a request error hides it; otherwise setPromotionalInfo fills it.
     */
    private void loadGenericPageContent(int promotionPageId) {
        XApi.getPageGenericContent(this, userAccount.getUserId(), String.valueOf(promotionPageId), new XApi.XApiCallback<PageGenericContentResponseModel>() {
            @Override
            public void onCompleted(@Nullable PageGenericContentResponseModel pageGenericContentResponseModel, XApi api) {
                if (pageGenericContentResponseModel != null) {
                    if (!pageGenericContentResponseModel.getStatus().equals("OK") || pageGenericContentResponseModel.getData() == null) {
                        hidePromotionInfo();
                    } else {
                        setPromotionalInfo(pageGenericContentResponseModel.getData().getPromotional_info());
                    }
                }
            }

            @Override
            public void onError(Exception ex, XApi api) {
                hidePromotionInfo();
            }
        });
    }

    /**
     * An OK status sends the global and AF purchase events, sends the Facebook purchase event when
     * the instance data allows it, then shows the order success dialog. Any other status shows the
     * server message in a dialog. An exception thrown here, for example by a null status, shows
     * the generic error toast instead.
     */
    private void parsePaymentResult(PaymentPayObject result) {
        try {
            if (result.getStatus().equals("OK")) {
                result.getPayment_source();
                AppUtils.sendGlobalPurchaseEvent(result);
                AppUtils.sendPurchaseAFEvent(result,this);
                //facebook tracker
                if (XPayments.getInstanceData().isAllowFBEventsTracking()) {
                    xPayments.sendFacebookPurchaseTracking(result);
                }
                xPayments.showOrderSuccessDialog(result, this);

            } else {
                showXPaymentMessage(result.getMsg(), XPayments.MessageType.DIALOG);
                if (errorListener != null)
                    errorListener.onError();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            showXPaymentMessage(getString(R.string.error_intent_extra), XPayments.MessageType.TOAST);
            if (errorListener != null)
                errorListener.onError();
        }
    }

    /**
     * The loading dialog stays up while checkout data for the current user and order is fetched.
     * On an OK response the data is stored, PaymentConfiguration is initialized with the returned
     * publishable key and the sheet is launched, in that order, because the sheet needs the key
     * configured before it is presented. A null or non-OK response only hides the dialog, with no
     * message; a request error also shows a toast.
     */
    private void proceedWithStripePaymentSheet(){
        showProcessDialog();
        XApi.getStripeCheckOutData(this, XPayments.getInstanceData().getUserId(), XPayments.getInstanceData().getOrderId(),
                new XApi.XApiCallback<StripeCheckoutData>() {
                    @Override
                    public void onCompleted(@Nullable StripeCheckoutData logIn, XApi api) {
                        if (logIn != null) {
                            if (logIn.getStatus().equals("OK")) {
                                hideProcessDialog();
                                Log.i("PUBLISHIABLE KEY",logIn.getPublishableKey());
                                paymentData = logIn ;
                                PaymentConfiguration.init(XPaymentSelectActivity.this,logIn.getPublishableKey());
                                launchv2(logIn);
                            } else{
                                hideProcessDialog();
                            }
                        }else {
                            hideProcessDialog();
                        }
                    }

                    @Override
                    public void onError(Exception ex, XApi api) {
                        hideProcessDialog();
                        Toast.makeText(XPaymentSelectActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * The adapter is created on the first call and refilled on later ones, then reattached to the
     * pager and indicator. With three promotions the dot indicator shows; with one it is hidden,
     * since a single page needs no dots. An empty label hides just the label, while a null object
     * or a false status hides the whole section.
     */
    private void setPromotionalInfo(Product.PromotionalObject promotionalInfo) {
        if (promotionalInfo != null && promotionalInfo.isStatus()) {
            if (TextUtils.isEmpty(promotionalInfo.getLabel())) {
                tvPromotionInfoLabel.setVisibility(View.GONE);
            } else {
                tvPromotionInfoLabel.setText(promotionalInfo.getLabel());
                tvPromotionInfoLabel.setVisibility(View.VISIBLE);
            }

            if (adapterProductPromotionViewpager == null)
                adapterProductPromotionViewpager = new Adapter_ProductPromotionVp(this, promotionalInfo.getData());
            else
                adapterProductPromotionViewpager.setProductPromotions(promotionalInfo.getData());

            vpPromotionInfo.setAdapter(adapterProductPromotionViewpager);
            promotionVpIndicator.setViewPager(vpPromotionInfo);
            promotionVpIndicator.setVisibility(promotionalInfo.getData().size() > 1 ? View.VISIBLE : View.GONE);
            llPromotionInfo.setVisibility(View.VISIBLE);
        } else {
            llPromotionInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new non-cancelable dialog each time, so neither back nor an outside tap can dismiss
     * it while a request runs. It returns false without showing when the activity is finishing; no
     * caller in this class uses the result.
     */
    private boolean showProcessDialog() {
        loading = new SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.msg_status_initializing_payment)).setTheme(R.style.CustomSpotDialog).build();
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        if (!this.isFinishing()) {
            loading.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the message from the XCheckout singleton; an empty string hides the view. It runs on
     * every resume and whenever the wallet flow reports changed data.
     */
    private void updateUi(){

        String paymentMessage = XCheckout.getInstance().getPaymentMessage() ;
        if(!paymentMessage.isEmpty()){
            tvPaymentMsg.setText(paymentMessage);
            tvPaymentMsg.setVisibility(View.VISIBLE);
        }else{
            tvPaymentMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the customer configuration from the customer id and ephemeral key, and presents the
     * sheet with the payment intent client secret. Delayed payment methods are allowed. It expects
     * PaymentConfiguration to have been initialized first, as proceedWithStripePaymentSheet does.
     */
    public void launchv2(StripeCheckoutData request) {
        PaymentSheet.CustomerConfiguration customerConfig = new PaymentSheet.CustomerConfiguration(
                request.getCustomer(),
                request.getEphemeralKey()
        );

        final String PAYMENT_INTENT_CLIENT_SECRET = request.getPaymentIntent();
        PaymentSheet.Configuration configuration = new PaymentSheet.Configuration.Builder("Flexiroam X")
                .customer(customerConfig)
                .allowsDelayedPaymentMethods(true)
                .build();
        paymentSheet.presentWithPaymentIntent(
                PAYMENT_INTENT_CLIENT_SECRET,
                configuration
        );
    }

    /**
     * The loading dialog is hidden first, so a message never appears behind it. DIALOG builds a
     * generic popup with a warning icon and an OK button; the icon's drawable resource id is
     * passed as a string in the url field. Every other type falls through to a long toast.
     */
    public void showXPaymentMessage(String message, XPayments.MessageType messageType) {
        hideProcessDialog();
        switch (messageType) {
            case DIALOG:
                GenericPopUpModel.ImageModel img = new GenericPopUpModel.ImageModel();
                img.setStatus(true);
                img.setIs_gif(false);
                img.setUrl(String.valueOf(R.drawable.ic_warning_yellow));
                GenericButtonModel button = new GenericButtonModel();
                button.setRedirect("0");
                button.setTitle(getString(R.string.txt_ok));
                GenericPopUpModel infoModel = new GenericPopUpModel(true, false, null, img, "", message, button, null);
                AppUtils.showGenericInfoDialog(this, infoModel, null, null);
                break;
            default:
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpayments_select);
        setupNavigationToolbar(getString(R.string.activity_payment_method_btnBack));

        // Without instance data or a request type the screen has nothing to pay for. It shows a
        // toast and finishes, and the return skips the rest of onCreate, which dereferences
        // xPayments and the instance data.
        if (XPayments.getInstanceData() != null && XPayments.getInstanceData().getRequestType() != null) {
            xPayments = new XPayments(this, XPayments.getInstanceData());

            llPromotionInfo = findViewById(R.id.ll_promotions);
            clPromotionVp = findViewById(R.id.cl_promotionVp);
            tvPromotionInfoLabel = findViewById(R.id.tv_promotionLabel);
            vpPromotionInfo = findViewById(R.id.vp_promotions);
            promotionVpIndicator = findViewById(R.id.worm_promotions_indicator);

            // The request is asynchronous, so the promotion views are looked up before it starts
            // and its callbacks can fill them.
            loadGenericPageContent(pageId);

            tvPaymentMsg = findViewById(R.id.tvPaymentMsg);

            // Wallet
            LinearLayout llWallet = findViewById(R.id.llWallet);
            if (XPayments.getInstanceData().isAllowWallet()) {
                llWallet.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the wallet row's space in the layout when the
                // wallet is not allowed.
                llWallet.setVisibility(View.INVISIBLE);
            }
            TextView tvWalletBalance = findViewById(R.id.tvWalletBalance);
            String walletBalance = XPayments.getInstanceData().getCurrentWalletBalance();
            tvWalletBalance.setText(walletBalance);

            // More
            LinearLayout llMore = findViewById(R.id.llMore);
            ImageView ivMoreImg = findViewById(R.id.ivMoreImg);

            //Listener
            View.OnClickListener paymentEvents = (View v) -> {
                selectedMethod.toString();
                // The shared handler routes as follows. WALLET with a payment request pays from
                // the wallet; WALLET with a methods request opens WalletActivity. Any other method
                // with a payment request opens XPaymentActivity when the payment type is
                // NO_PAYMENT and otherwise starts the card sheet. Any other method with a methods
                // request opens PaymentMethodActivity.
                Intent mastercardPrefIntent = null;

                // Handle different payment options here
                switch (selectedMethod) {
                    case WALLET:
                        switch (XPayments.getInstanceData().getRequestType()) {
                            case PAYMENT_REQUEST:

                                AppUtils.sendAddPaymentInfoFirebaseEvent("Wallet");

                                // A separate XPayments instance carries the wallet listeners,
                                // keeping them apart from those registered on xPayments for the
                                // card flow.
                                XPayments walletPayments = new XPayments(XPaymentSelectActivity.this, XPayments.getInstanceData());
                                walletPayments.addXPaymentCompleteListener(() -> {
                                    if (XPayments.getInstanceData().getRedirectCompletionActivityClass() != null) {
                                        Intent completionIntent = new Intent(getApplicationContext(), XPayments.getInstanceData().getRedirectCompletionActivityClass());
                                        completionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The completion screen starts only if some activity
                                        // resolves for the intent; the screen finishes either way.
                                        if (completionIntent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(completionIntent);
                                        }
                                    }
                                    finish();
                                });
                                // A data change during the wallet payment refreshes the payment
                                // message.
                                walletPayments.addXPaymentDataChangedListener(() -> {
                                    updateUi();
                                });
                                walletPayments.start(selectedMethod);
                                break;
                            case PAYMENT_METHODS_REQUEST:
                                mastercardPrefIntent = new Intent(XPaymentSelectActivity.this, WalletActivity.class);
                                startActivity(mastercardPrefIntent);
                                break;
                        }


                        break;
                    default:
                        // Handle other payment options

                        switch (XPayments.getInstanceData().getRequestType()) {
                            case PAYMENT_REQUEST:
                                switch (XPayments.getInstanceData().getPaymentType()) {
                                    case NO_PAYMENT:
                                        mastercardPrefIntent = new Intent(XPaymentSelectActivity.this, XPaymentActivity.class);
                                        startActivity(mastercardPrefIntent);
                                        break;
                                    default:

                                        AppUtils.sendAddPaymentInfoFirebaseEvent("Card");

                                        // Completion clears the task so the completion screen
                                        // becomes its root, and back cannot return to the payment
                                        // screens. Cancel and error reset the started-paying flag,
                                        // so the user can try again.
                                        xPayments.addXPaymentCompleteListener(() -> {

                                            if (XPayments.getInstanceData().getRedirectCompletionActivityClass() != null) {
                                                Intent completionIntent = new Intent(XPaymentSelectActivity.this, XPayments.getInstanceData().getRedirectCompletionActivityClass());
                                                completionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                completionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(completionIntent);
                                            }
                                            finish();
                                        }).addXPaymentCancelListener(() -> {
                                            xPayments.setHasStartedPaying(false);
                                        }).addXPaymentErrorListener(() -> {
                                            xPayments.setHasStartedPaying(false);
                                        });

                                        // The card payment itself runs through the sheet; its
                                        // outcome comes back in onPaymentSheetResult, not from
                                        // xPayments.start.
                                        proceedWithStripePaymentSheet();

                                        break;
                                }
                                break;
                            case PAYMENT_METHODS_REQUEST:
                                mastercardPrefIntent = new Intent(XPaymentSelectActivity.this, com.garvivex.PaymentMethodActivity.class);
                                startActivity(mastercardPrefIntent);
                                break;
                        }
                        break;
                }
            };


            // Wallet
            llWallet.setOnClickListener((View v2) -> {
                // Each row records its method first, because the shared handler switches on
                // selectedMethod.
                selectedMethod = XPayments.PaymentMethodType.WALLET;
                paymentEvents.onClick(v2);
            });

            // More
            llMore.setOnClickListener((View v2) -> {
                selectedMethod = XPayments.PaymentMethodType.OTHERS;
                paymentEvents.onClick(v2);
            });


        } else {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        // Created only after the guard above, so it exists whenever a card flow can run, including
        // the automatic one just below.
        paymentSheet = new PaymentSheet(this,this::onPaymentSheetResult);

        // When the wallet is not allowed, card payment is the only choice. The sheet therefore
        // opens at once, without a tap, with the same listeners as the card branch of the click
        // handler.
        if(!XPayments.getInstanceData().isAllowWallet()){
            xPayments.addXPaymentCompleteListener(() -> {

                if (XPayments.getInstanceData().getRedirectCompletionActivityClass() != null) {
                    Intent mastercardPrefIntent = new Intent(XPaymentSelectActivity.this, XPayments.getInstanceData().getRedirectCompletionActivityClass());
                    mastercardPrefIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mastercardPrefIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mastercardPrefIntent);
                }
                finish();
            }).addXPaymentCancelListener(() -> {
                xPayments.setHasStartedPaying(false);
            }).addXPaymentErrorListener(() -> {
                xPayments.setHasStartedPaying(false);
            });
            proceedWithStripePaymentSheet();
        }


        //Mastercard Pref Payment
        LinearLayout llMastercardPref = findViewById(R.id.llmastercardPref);
        ImageView ivMastercardPref = findViewById(R.id.ivmastercardPref);
        TextView tvMastercardPref = findViewById(R.id.tvmastercardPref);

        // The banner shows only when the session model exists and is enabled; its description is
        // set and its icon loaded through XImage, and otherwise the row is removed from the
        // layout.
        MasterCardPreferredObject mastercardPref = session.getMastercardPrefModel();
        if (mastercardPref != null && mastercardPref.getEnable()) {
            llMastercardPref.setVisibility(View.VISIBLE);
            tvMastercardPref.setText(mastercardPref.getDesc());
            XImage.with(this).load(mastercardPref.getIcon()).into(ivMastercardPref);
        } else {
            llMastercardPref.setVisibility(View.GONE);
        }

    }

    /**
     * Canceled maps to "userCancellation", Failed to "error" and Completed to "success"; any other
     * result type leaves the empty string. Every outcome, cancellation included, is reported to
     * the server with the intent id kept from the checkout data.
     */
    void onPaymentSheetResult(final PaymentSheetResult paymentSheetResult) {
        String paymentStatus = "";
        if (paymentSheetResult instanceof PaymentSheetResult.Canceled) {
            Log.i("Canceled","");
            paymentStatus = "userCancellation";
        } else if (paymentSheetResult instanceof PaymentSheetResult.Failed) {
            Log.i("App", "Got error: ", ((PaymentSheetResult.Failed) paymentSheetResult).getError());
            paymentStatus = "error";
        } else if (paymentSheetResult instanceof PaymentSheetResult.Completed) {
            Log.i("Completed","");
            paymentStatus = "success";
        }

        orderConfirmation(paymentData.getIntent_id(),paymentStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen returns to the foreground, for example after WalletActivity,
        // so the payment message reflects the current checkout state.
        updateUi();
    }

    /**
     * Sends the user id, order id, payment intent id and sheet status to the pay endpoint. A
     * response goes to parsePaymentResult; a null response shows the generic error toast and a
     * request error the payment-failed toast. Both paths hide the loading dialog first and notify
     * errorListener when it is set.
     */
    public void orderConfirmation(String intentID,String status) {
        try{
            showProcessDialog();

            XApi.proceedToPayV2(this, XPayments.getInstanceData().getUserId(), XPayments.getInstanceData().getOrderId(),intentID,status,
                    new XApi.XApiCallback<PaymentPayObject>() {
                        @Override
                        public void onCompleted(@Nullable PaymentPayObject paymentPayResult, XApi api) {
                            hideProcessDialog();
                            if (paymentPayResult != null)
                                parsePaymentResult(paymentPayResult);
                            else {
                                showXPaymentMessage(getString(R.string.error_intent_extra), XPayments.MessageType.TOAST);
                                if (errorListener != null)
                                    errorListener.onError();
                            }
                        }

                        @Override
                        public void onError(Exception ex, XApi api) {
                            hideProcessDialog();
                            ex.printStackTrace();
                            showXPaymentMessage(getString(R.string.error_payment_failed), XPayments.MessageType.TOAST);
                            if (errorListener != null)
                                errorListener.onError();
                        }
                    });
        }catch(Exception e){
            // Only exceptions thrown while building or sending the request land here; callback
            // failures are handled in onError above.
            Log.i("ERROR",e.getLocalizedMessage());
        }
    }
}
