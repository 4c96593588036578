/*
 * Shows the order summary for the shared XCheckout singleton and lets the user adjust it before
 * paying or confirming a redemption. On create it fetches a summary from the server, copies
 * prices, items, shipping and codes into the checkout, then draws the list, shipping card,
 * discount and gift card rows and totals. Applying or removing a discount or gift card goes
 * through verifyCode, which writes the new code into the checkout before asking the server and
 * puts the old codes back on any failure. The next button either opens the payment flow
 * (redemption id 0) or confirms a redemption, and analytics events are sent at summary and
 * checkout time.
 */
package com.garvivex.core.xCheckout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.StartApplication;
import com.garvivex.WalletActivity;
import com.garvivex.adapters.CheckoutItemsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.xPayments.XPayments;
import com.garvivex.home.HomeActivity;
import com.garvivex.mastercard.StatusButtonMsg;
import com.garvivex.models.ClevertapModels.XCheckoutSummaryActivityCTM;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.MasterCardPreferredObject;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Summary.ApplyCodeObject;
import com.garvivex.models.Summary.Discount;
import com.garvivex.models.Summary.GiftCard;
import com.garvivex.models.Summary.SummaryObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class XCheckoutSummaryActivity extends BaseActivity {
    private LinearLayout llLoader, llSummary, llGifCard, llDiscount, llAddress, llShipping;
    private CardView cvShippingDetails;
    private TextView tvSubtotal, tvTotal, tvDiscount, tvDiscountPercentage,tvReceiverName, tvAddress, tvShippingPrice, tvShippingCode, discountDescTV, giftcardDescTV, tvGiftCard, tvGiftCardPercentage, tvTerms;
    private Button btnApplyDiscountCode, btnRemoveDiscount, btnNext, btnApplyGiftCard, btnRemoveGiftCard;
    private LinearLayout giftcardDescLL, discountDescLL;
    /**
     * Two separate axes packed into ints: codeType is isDiscountCode (0) or isGiftCardCode (1),
     * and action is isRemoveCode (0) or isApplyCode (1). The values overlap across axes, so
     * passing them in the wrong argument slot of verifyCode compiles and silently picks the other
     * branch.
     */
    private final int isDiscountCode = 0,
            isGiftCardCode = 1,
            isRemoveCode = 0,
            isApplyCode = 1;
    private ImageView ivLpLogo;
    private TextView tvLpDesc;
    private ConstraintLayout clLoyaltyProgram;
    private RecyclerView rvCheckoutItems;

    private AlertDialog loadingDialog;
    private CheckoutItemsAdapter checkoutItemsAdapter;
    /**
     * Holds whichever apply-code dialog was created last; verifyCode dismisses it on a successful
     * server response, so opening a second dialog replaces the reference to the first.
     */
    private Dialog dialog;
    private XCheckout checkout;
    private XPayments xPayments;
    private LinearLayout llmastercardPref;
    private ImageView ivMastercardPref;
    private TextView tvMastercardPref;
    /**
     * Static, so it belongs to the class rather than to one activity instance and outlives any
     * single summary screen.
     */
    private static Map<String, Object> cleverTapCheckoutSummaryDataMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xcheckout_summary);
        loadingDialog = AppUtils.createLoading(this);
        setupNavigationToolbar("");

        checkout = XCheckout.getInstance();

        llLoader = findViewById(R.id.llLoader);
        llSummary = findViewById(R.id.llSummary);
        rvCheckoutItems = findViewById(R.id.rvCheckoutItems);
        rvCheckoutItems.setHasFixedSize(false);
        rvCheckoutItems.setNestedScrollingEnabled(false);
        // Auto-measure lets the list size itself to all of its rows instead of a fixed height;
        // together with disabled nested scrolling the items scroll with the surrounding layout
        // rather than inside the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rvCheckoutItems.setLayoutManager(linearLayoutManager);
        cvShippingDetails = findViewById(R.id.cvShippingDetails);
        llShipping =  findViewById(R.id.llShipping);
        tvAddress =  findViewById(R.id.tvAddress);
        tvReceiverName =  findViewById(R.id.tvReceiverName);
        tvShippingCode =  findViewById(R.id.tvShippingCode);
        tvShippingPrice =  findViewById(R.id.tvShippingPrice);
        llAddress =  findViewById(R.id.llAddress);
        llGifCard =  findViewById(R.id.llGifCard);
        llDiscount =  findViewById(R.id.llDiscount);
        tvSubtotal =  findViewById(R.id.tvSubtotal);
        tvTotal = findViewById(R.id.tvTotal);
        llmastercardPref = findViewById(R.id.llmastercardPrefcv);
        ivMastercardPref = findViewById(R.id.ivmastercardPrefcv);
        tvMastercardPref = findViewById(R.id.tvmastercardPrefcv);
        // The summary controls and the server fetch are only set up when the checkout has items
        // and a known mode; otherwise the activity shows an error and closes, and the fields
        // assigned in this branch stay null.
        if(!checkout.getCheckoutItems().isEmpty() && checkout.getCheckoutMode() != XCheckout.CheckoutMode.Unknown) {
            tvDiscount =  findViewById(R.id.tvDiscount);
            tvDiscountPercentage =  findViewById(R.id.tvDiscountPercentage);
            discountDescLL = findViewById(R.id.discountDescLL);
            discountDescTV = findViewById(R.id.discountDescTV);
            btnApplyDiscountCode =  findViewById(R.id.btnDiscount);
            btnRemoveDiscount =  findViewById(R.id.btnRemoveDiscount);
            // Both code buttons funnel into verifyCode; the dialogs only collect text and call it
            // with the apply action.
            btnApplyDiscountCode.setOnClickListener(view -> showApplyDiscountCodeDialog(view));

            // On the remove action verifyCode ignores the code argument and clears the stored
            // value, so the string passed here has no effect on the request.
            btnRemoveDiscount.setOnClickListener(view -> verifyCode(checkout.getAppliedGiftCard(), isDiscountCode, isRemoveCode));

            btnApplyGiftCard =  findViewById(R.id.btnGiftCard);
            btnRemoveGiftCard =  findViewById(R.id.btnRemoveGiftCard);
            tvGiftCardPercentage =  findViewById(R.id.tvGiftCardPercentage);
            tvGiftCard =  findViewById(R.id.tvGiftCard);
            giftcardDescLL = findViewById(R.id.giftcardDescLL);
            giftcardDescTV = findViewById(R.id.giftcardDescTV);

            btnApplyGiftCard.setOnClickListener(view -> showApplyGiftCardDialog(view));
            btnRemoveGiftCard.setOnClickListener(view -> verifyCode(checkout.getAppliedGiftCard(), isGiftCardCode, isRemoveCode));

            btnNext =  findViewById(R.id.btnNext);
            tvTerms =  findViewById(R.id.tv_terms);

            //loyalty program
            clLoyaltyProgram = findViewById(R.id.clLoyaltyProgram);
            ivLpLogo = findViewById(R.id.ivLpLogo);
            tvLpDesc = findViewById(R.id.tvLpDesc);

            // Must run after btnNext, tvTerms and the loyalty views are looked up, since
            // populateCheckoutData writes to them when the response arrives.
            getSummary();

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
        }

        // The preferred-card banner is driven only by the session model and runs whether or not
        // the branch above called finish().
        MasterCardPreferredObject mastercardPrefObj = session.getMastercardPrefModel();
        if(mastercardPrefObj != null && mastercardPrefObj.getEnable()){
            llmastercardPref.setVisibility(View.VISIBLE);
            tvMastercardPref.setText(mastercardPrefObj.getDesc());
            XImage.with(this)
                    .load(mastercardPrefObj.getIcon())
                    .into(ivMastercardPref);
        }
        else {
            llmastercardPref.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The same guard as onCreate is repeated because the singleton can be emptied or reset
        // while this screen is in the background.
        if(!checkout.getCheckoutItems().isEmpty() && checkout.getCheckoutMode() != XCheckout.CheckoutMode.Unknown) {
            if (checkout.hasToUpdateDiscountCode()) {
                // When another screen has flagged the discount as stale, the code is re-sent: an
                // applied code such as "SAVE10" triggers an apply, while an empty code triggers a
                // remove, so totals are recomputed either way.
                verifyCode(checkout.getAppliedDiscount(), isDiscountCode, !checkout.getAppliedDiscount().isEmpty() ? isApplyCode : isRemoveCode);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void showApplyGiftCardDialog(View view) {
        // Built from the clicked view's context; the dialog cannot be closed by tapping outside,
        // only by Cancel or by a successful verifyCode.
        dialog = new Dialog(view.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apply_gift_card);
        dialog.setCanceledOnTouchOutside(false);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnApply = dialog.findViewById(R.id.btnApply);
        EditText tvCode = dialog.findViewById(R.id.etCode);

        // Empty input is rejected locally with a toast and never reaches the server; any non-empty
        // text, including spaces, is sent as-is.
        btnApply.setOnClickListener(v -> {
            if ((!tvCode.getText().toString().isEmpty())) {
                verifyCode(tvCode.getText().toString(), isGiftCardCode, isApplyCode);
            } else {
                Toast.makeText(this, getString(R.string.error_invalid_gift_card), Toast.LENGTH_LONG).show();
            }
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Showing a dialog on a finishing activity would fail to attach its window, so it is
        // skipped in that case.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showApplyDiscountCodeDialog(View view) {
        dialog = new Dialog(view.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apply_code_discount);
        dialog.setCanceledOnTouchOutside(false);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnApply = dialog.findViewById(R.id.btnApply);
        EditText tvCode = dialog.findViewById(R.id.etCode);

        btnApply.setOnClickListener(v -> {
            // Same rule as the gift card dialog: only non-empty text is sent, here with the
            // discount code type.
            if ((!tvCode.getText().toString().isEmpty())) {
                verifyCode(tvCode.getText().toString(), isDiscountCode, isApplyCode);
            } else {
                Toast.makeText(this, getString(R.string.error_invalid_discount_code), Toast.LENGTH_LONG).show();
            }
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Expects amount as numeric text because it is passed to Double.parseDouble for the analytics
     * calls before the payment flow starts; amountInCents is only forwarded to the payment data.
     */
    private void goToOrderPayment(String orderId, String amount, String amountInCents) {
        // An empty shipping price counts as 0.0, so the add-shipping-info event below is sent only
        // when a positive price was parsed, for example "4.99" but not "" or "0".
        Double shippingPrice = 0.0;
        if(!XCheckout.getInstance().getShippingPrice().isEmpty()){
            shippingPrice = Double.parseDouble(XCheckout.getInstance().getShippingPrice());
        }
        AppUtils.sendBeginCheckoutFirebaseEvent(Double.parseDouble(amount), shippingPrice);
        AppUtils.sendBeginCheckoutAFEvent(Double.parseDouble(amount),shippingPrice, getApplicationContext());
        if(shippingPrice > 0.0)
            AppUtils.sendAddShippingInfoFirebaseEvent(Double.parseDouble(amount), shippingPrice);

        // The payment object and its callbacks touch views and the loading dialog, so they are
        // created through runOnUiThread, which runs at once if already on the UI thread.
        runOnUiThread(() -> {
            AppUtils.hideLoading(loadingDialog);

            // start payment intent
            XPayments.XPaymentData paymentData = new XPayments.XPaymentData()
                    .setRequestType(XPayments.XPaymentData.RequestType.PAYMENT_REQUEST)
                    .setUserId(userAccount.getUserId())
                    .setOrderId(orderId)
                    .setProductPrice(amount)
                    .setProductPriceInCents(amountInCents)
                    .setNoPayment(checkout.isNoPayment())
                    .setNoPaymentMessage(checkout.getNoPaymentMsg())
                    .setAllowBillingAddress(session.getShowBilling() == 1)
                    .setAllowAliPay(session.getKeyAllowAlipay().equals("1"))
                    .setAllowAdyen(session.getKeyAllowAdyen().equals("1"))
                    .setAllowStripe(session.getKeyAllowStripe().equals("1"))
                    .setAllowWallet(checkout.getCheckoutMode() != XCheckout.CheckoutMode.WalletCredits && session.getWalletEnabled())
                    .setAllowFBEventsTracking(session.isEnableFBEvents())
                    .setCurrentWalletBalance(session.getWalletBalance())
                    .setForce3dSecure(session.getKeyAllow3d().equals("1"))
                    .setKountMerchantId(session.getKountMerchantId())
                    .setPaymentAllowedCards(checkout.getPaymentAllowedCards())
                    .setPaymentAllowedCardErrorMsg(checkout.getAllowedCardErrorMsg())
                    .setRedirectCompletionActivityClass((checkout.getCheckoutMode() == XCheckout.CheckoutMode.WalletCredits) ? WalletActivity.class : HomeActivity.class);
            // The listener is attached before prepare() so a completed payment sends the user home
            // and closes this screen.
            xPayments = new XPayments(this, paymentData);
            xPayments.addXPaymentCompleteListener(() -> {
                new XAppRedirection(this, XAppRedirection.Pages.HOME).redirect();
                finish();

            }).prepare();

            // The initiated-checkout event is logged after the payment flow has been prepared, and
            // only when Facebook events are enabled in the session.
            if(session.isEnableFBEvents())
                sendFacebookCheckoutTracking();

        });
    }

    private void getSummary() {
        // The server is told whether the device supports eSIM as "1" or "0".
        String esim = session.getDeviceInfo().isEsimSupported() ? "1" : "0";
        XApi.getSummary(this, userAccount.getUserId(), esim, checkout, new XApi.XApiCallback<SummaryObject>() {
            @Override
            public void onCompleted(SummaryObject response, XApi api) {
                if (response != null) {

                    // Any status other than "OK" shows the server message and closes the screen; a
                    // null response or a network error also closes it, so the summary is never
                    // shown half-filled.
                    if (response.getStatus().equals("OK")) {
                        populateCheckoutData(response);
                    } else {
                        Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Changes the checkout's codes first because processDiscountCode reads them from the checkout
     * object rather than from the arguments, then sends the request.
     */
    private void verifyCode(String code, int codeType, int action) {
        if(!isFinishing())
            AppUtils.showLoading(loadingDialog);
        // Both current codes are captured before any change so every failure path can restore the
        // exact previous state of discount and gift card together.
        String appliedDiscount = checkout.getAppliedDiscount();
        String appliedGiftCard = checkout.getAppliedGiftCard();

        // An unknown codeType or action leaves the codes untouched, but the request is still sent
        // with the current checkout.
        if(codeType ==  isDiscountCode){
            if(action == isRemoveCode){
                checkout.setAppliedDiscount("", true);
            } else if(action == isApplyCode){
                checkout.setAppliedDiscount(code, false);
            }
        } else if(codeType == isGiftCardCode){
            if(action == isRemoveCode){
                checkout.setAppliedGiftCard("", true);
            } else if(action == isApplyCode){
                checkout.setAppliedGiftCard(code, false);
            }
        }

        XApi.processDiscountCode(this, userAccount.getUserId(), checkout, codeType, new XApi.XApiCallback<ApplyCodeObject>() {
            @Override
            public void onCompleted(ApplyCodeObject response, XApi api) {
                // The loading dialog is hidden on every callback path, success, server refusal,
                // null response and error alike.
                AppUtils.hideLoading(loadingDialog);

                if (response != null) {

                    if (response.getStatus().equals("OK")) {
                        runOnUiThread(() -> {
                            if (codeType == isDiscountCode) {
                                applyDiscount(response.getDiscount());
                            } else if (codeType == isGiftCardCode) {
                                applyGiftCard(response.getGiftcard());
                            }
                            // Only the literal "YES" means no payment is needed; null or any other
                            // value means the normal payment flow, and the no-payment message is
                            // cleared in that case.
                            boolean noPayment = (response.getNopayment() != null && response.getNopayment().equals("YES"));

                            checkout.setNoPayment(noPayment);
                            checkout.setNoPaymentMsg(noPayment ? response.getNopaymsg() : "");
                            checkout.setTotal(response.getTotal_price());
                            checkout.setTotalInCents(response.getTotal_price_cent());
                            checkout.setPaymentMessage(response.getPayment_msg());
                            checkout.setPaymentAllowedCards(response.getAllowed_cards());
                            checkout.setAllowedCardErrorMsg(response.getAllowed_card_error_msg());
                            // Clearing this flag stops onResume from re-verifying the discount
                            // again on the next return to this screen.
                            checkout.setHasToUpdateDiscountCode(false);
                            // The field may be null when the call came from a remove button or
                            // from onResume, where no dialog was opened.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Redraws items, visibility and totals from the values just written
                            // into the checkout.
                            loadSummaryDetails();
                        });
                    } else {
                        // Restore initial codes
                        checkout.setAppliedDiscount(appliedDiscount, true);
                        // Both codes are put back even though only one was changed, which keeps
                        // them consistent with the captured values.
                        checkout.setAppliedGiftCard(appliedGiftCard, true);

                        // Show alert
                        Toast.makeText(XCheckoutSummaryActivity.this, response.getMsg()!=null?response.getMsg():getString(R.string.error_apply_discount_code), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Restore initial codes
                    checkout.setAppliedDiscount(appliedDiscount, true);
                    checkout.setAppliedGiftCard(appliedGiftCard, true);

                    // Show alert
                    Toast.makeText(XCheckoutSummaryActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception e, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                // Restore initial codes
                checkout.setAppliedDiscount(appliedDiscount, true);
                checkout.setAppliedGiftCard(appliedGiftCard, true);

                // Show alert
                Toast.makeText(XCheckoutSummaryActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void populateCheckoutData(@NonNull SummaryObject summaryObject) {
        // A redemption id of 0 selects the purchase flow with discount and gift card allowed; any
        // other id selects the redemption flow, where both are hidden and the button confirms the
        // redemption instead of paying.
        if(summaryObject.getRedemption_id() == 0) {
            setActionBarTitle(getString(R.string.activity_get_starter_pack_summary_btnBack));
            checkout.setAllowDiscount(true);
            checkout.setAllowGiftCard(true);
            checkout.setPaymentMessage(summaryObject.getPayment_msg());
            checkout.setPaymentAllowedCards(summaryObject.getAllowed_cards());
            checkout.setAllowedCardErrorMsg(summaryObject.getAllowed_card_error_msg());
            btnNext.setText(getString(R.string.activity_get_starter_pack_summary_btnConfirmOrder));
            btnNext.setOnClickListener(view -> {
                // The order id is read at click time, so it relies on checkout.setOrderId further
                // down in this method having run.
                if (!checkout.getOrderId().isEmpty()) {
                    goToOrderPayment(checkout.getOrderId(), checkout.getTotal(), checkout.getTotalInCents());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            setActionBarTitle(getString(R.string.txt_redemption_summary_title));
            checkout.setAllowDiscount(false);
            checkout.setAllowGiftCard(false);
            btnNext.setText(getString(R.string.txt_btn_confirm_redemption));
            // Redemption confirmation uses the ids from this response captured in the lambda, not
            // values from the checkout.
            btnNext.setOnClickListener(view -> {
                AppUtils.showLoading(loadingDialog);
                XApi.confirmRedemption(XCheckoutSummaryActivity.this, userAccount.getUserId(), summaryObject.getRedemption_id(), summaryObject.getOrder_id(), new XApi.XApiCallback<StatusButtonMsg>() {
                    @Override
                    public void onCompleted(@Nullable StatusButtonMsg response, XApi api) {
                        AppUtils.hideLoading(loadingDialog);
                        if(response != null) {
                            // On "OK" with a button the checkout singleton is destroyed and the
                            // button's redirect stored as a deep link; on "OK" without a button
                            // nothing visible happens, and any other status shows the unsuccessful
                            // popup.
                            if (response.getStatus().equals("OK")) {
                                if (response.getButton() != null) {
                                    XCheckout.destroy();
                                    session.setDeepLinkRedirect(response.getButton().getRedirect());
                                    // With an empty message the user goes straight home; otherwise
                                    // a success popup is shown whose button redirect is
                                    // overwritten before display.
                                    if(response.getMsg().isEmpty()){
                                        new XAppRedirection(XCheckoutSummaryActivity.this, XAppRedirection.Pages.HOME).redirect();
                                    }else {
                                        response.getButton().setRedirect("32");
                                        AppUtils.showSuccessfulPopup(XCheckoutSummaryActivity.this, response.getMsg(), response.getButton());
                                    }
                                }
                            } else
                                AppUtils.showUnSuccessfulPopup(XCheckoutSummaryActivity.this, response.getMsg());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        AppUtils.hideLoading(loadingDialog);
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                    }
                });
            });
        }


        // The leading line break starts the terms link on its own line after the prompt, and the
        // colour span covers the whole appended text.
        SpannableString termsSpannableString = new SpannableString("\n\r" + getString(R.string.tv_summary_tc));
        termsSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.scheme3)), 0, termsSpannableString.length(), 0);
        // Uses btnNext's current text inside the prompt, so the button label must already be set
        // by the branches above.
        tvTerms.setText(String.format(getString(R.string.tv_summary_tc_prompt), btnNext.getText()));
        tvTerms.append(termsSpannableString);
        tvTerms.setOnClickListener(view -> {
            try {
                XAppRedirection appRedirection = new XAppRedirection(this, XAppRedirection.Pages.WEB);
                // Any failure while opening the terms page is caught and logged, so a bad URL
                // leaves the user on the summary.
                appRedirection.setWebUrl(summaryObject.getTnc_url(), getString(R.string.activity_about_terms), true);
                appRedirection.redirect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Items are replaced only when the response carries a non-empty product list; a null or
        // empty list keeps the items already in the checkout.
        if (!(summaryObject.getProduct() == null || summaryObject.getProduct().isEmpty())) {
            checkout.clearItems();
            for(Product product : summaryObject.getProduct()) {
                checkout.addCheckoutItem(product);
            }
        }

        // Only the status "YES" copies the shipping fields; anything else, including a null
        // shipping object, clears them.
        if (summaryObject.getShipping() != null && summaryObject.getShipping().getStatus().equals("YES")) {
            checkout.setShippingStatus(summaryObject.getShipping().getStatus(), true);
            checkout.setShippingPrice(summaryObject.getShipping().getPrice(), true);
            checkout.setShippingFullAddress(summaryObject.getShipping().getAddress(), true);
            checkout.setShippingFullName(summaryObject.getShipping().getName(), true);
            checkout.setShippingMethodTitle(summaryObject.getShipping().getShipping_title(), true);
            checkout.setShippingTypeTitle(summaryObject.getShipping().getShipping_type(), true);
        } else {
            // The clearing branch resets nine fields, three more than the copy branch sets, so
            // country id, country and code are reset here but left as they were on a "YES"
            // response.
            checkout.setShippingStatus("", true);
            checkout.setShippingPrice("", true);
            checkout.setShippingFullAddress("", true);
            checkout.setShippingFullName("", true);
            checkout.setShippingMethodTitle("", true);
            checkout.setShippingTypeTitle("", true);
            checkout.setShippingCountryId("", true);
            checkout.setShippingCountry("", true);
            checkout.setShippingCode("", true);
        }

        // A missing discount or gift card object leaves the current rows unchanged, since
        // applyDiscount and applyGiftCard do nothing on null.
        if (summaryObject.getDiscount() != null) {
            runOnUiThread(() -> applyDiscount(summaryObject.getDiscount()));
        }
        if (summaryObject.getGiftcard() != null) {
            runOnUiThread(() -> applyGiftCard(summaryObject.getGiftcard()));
        }

        // These setters feed loadSummaryDetails and the next button, so they must run before the
        // summary is drawn below.
        checkout.setOrderId(summaryObject.getOrder_id());
        checkout.setSubTotal(summaryObject.getSub_price());
        checkout.setTotal(summaryObject.getTotal_price());
        checkout.setTotalInCents(summaryObject.getTotal_price_cent());
        checkout.setNoPayment((summaryObject.getNopayment() != null && summaryObject.getNopayment().equals("YES"))); // YES No payment NO proceed with payment on success
        checkout.setNoPaymentMsg(summaryObject.getNopaymsg());
        checkout.setRedemptionId(summaryObject.getRedemption_id());

        SummaryObject.LoyaltyProgramObj lpObj = summaryObject.getLp();

        // The loyalty block is shown only when the object exists and its status is true; a null
        // icon URL becomes an empty string, which Glide resolves to the error image.
        if(lpObj != null && lpObj.getStatus()) {
            String lpIconUrl = "";

            if(lpObj.getIcon_url() != null)
                lpIconUrl = lpObj.getIcon_url();

            Glide.with(XCheckoutSummaryActivity.this)
                    .load(lpIconUrl)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(ivLpLogo);

            tvLpDesc.setText(lpObj.getDesc());

            clLoyaltyProgram.setVisibility(View.VISIBLE);
        } else {
            clLoyaltyProgram.setVisibility(View.GONE);
        }

        // Runs after every checkout field above is set, so the first render already shows server
        // prices and shipping.
        runOnUiThread(this::loadSummaryDetails);

        // The loader is swapped for the summary only after all fields are filled.
        llLoader.setVisibility(View.GONE);
        llSummary.setVisibility(View.VISIBLE);

        // Summary-level analytics use the order id and total set just above.
        sendAfSummaryTracking();
        if(session.isEnableFBEvents())
            sendFacebookSummaryTracking();

        // sending analytics cleaver tap for view cart
        ArrayList<Product> productList = checkout.getCheckoutItems();
        // The first item's category, title and quantity are read here; extra products are reported
        // only when there is more than one, and then every item, including the first, is passed to
        // addAdditionalProduct.
        if (!productList.isEmpty() && checkout.getCheckoutMode() != XCheckout.CheckoutMode.Unknown) {
            Product product = productList.get(0);
            String category = product.getType();
            String innerTitle = product.getTitle();
            String quantity = String.valueOf(product.getSelected_qty());

            if (checkout.getCheckoutItems().size() > 1) {
                for(Product product1 : checkout.getCheckoutItems()) {
                    XCheckoutSummaryActivityCTM.addAdditionalProduct(product1);
                }
            }
        }

        AppUtils.sendViewCartFireBaseEvent(XCheckout.getInstance().getCheckoutItems());

    }

    /**
     * Logs an added-to-cart event valued at the checkout total; a total that is not numeric text
     * throws NumberFormatException, which is caught so the event is simply skipped.
     */
    private void sendFacebookSummaryTracking() {
        StartApplication xApp = ((StartApplication) getApplication());
        AppEventsLogger logger =  xApp.getAppLoggerInstance();

        Bundle params = new Bundle();
        params.putString("fb_currency", getString(R.string.default_name_currency));
        params.putString("fb_content_id", checkout.getOrderId());

        // Tracks add to cart event
        try {
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, Double.parseDouble(checkout.getTotal()), params);
        } catch (NumberFormatException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as the summary event, with the initiated-checkout event name; a non-numeric
     * total skips the event.
     */
    private void sendFacebookCheckoutTracking() {
        StartApplication xApp = ((StartApplication) getApplication());
        AppEventsLogger logger =  xApp.getAppLoggerInstance();

        Bundle params = new Bundle();
        params.putString("fb_currency", getString(R.string.default_name_currency));
        params.putString("fb_content_id", checkout.getOrderId());

        // Tracks initiated checkout event
        try {
            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, Double.parseDouble(checkout.getTotal()), params);
        } catch (NumberFormatException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Re-renders the screen purely from the checkout object, so it can be called after the initial
     * summary or after any code change.
     */
    private void loadSummaryDetails() {
        loadCheckoutItems(checkout.getCheckoutItems());

        llDiscount.setVisibility(checkout.isAllowDiscount() ? View.VISIBLE : View.GONE);
        llGifCard.setVisibility(checkout.isAllowGiftCard() ? View.VISIBLE : View.GONE);

        // Whether the shipping card appears is decided by the checkout, not by the summary
        // response directly.
        if (checkout.isAllowShipping()) {
            cvShippingDetails.setVisibility(View.VISIBLE);
            tvReceiverName.setText(String.format("%s,", checkout.getShippingFullName()));
            // The name is shown with a trailing comma and hidden when empty, so an empty name does
            // not leave a lone ", " line.
            tvReceiverName.setVisibility((!checkout.getShippingFullName().isEmpty()) ? View.VISIBLE : View.GONE);
            tvAddress.setText(AppUtils.parseHtmlString(checkout.getShippingFullAddress()));

            // A numeric price is formatted with two decimals, e.g. "5" becomes "5.00"; a
            // non-numeric value falls back to the raw text with "0" appended, so an empty price
            // shows as "0".
            try {
                Double shipPrice =  Double.parseDouble(checkout.getShippingPrice());
                tvShippingPrice.setText(String.format(getString(R.string.default_sign_currency), (String.format(Locale.US, "%.2f", shipPrice))));
            } catch (NumberFormatException ex){
                tvShippingPrice.setText(String.format(getString(R.string.default_sign_currency), (String.format(Locale.US, "%s0", checkout.getShippingPrice()))));
            }

            tvShippingCode.setText(AppUtils.parseHtmlString(checkout.getShippingMethodTitle()));
            llShipping.setVisibility(View.VISIBLE);
            llAddress.setVisibility(View.VISIBLE);


            // Editing shipping just closes this screen, returning to the previous one; onResume
            // there and here relies on the checkout holding the changes.
            Button btnEdit =  findViewById(R.id.btnEditShipping);
            btnEdit.setOnClickListener(view -> {
                finish();
            });

        } else {
            cvShippingDetails.setVisibility(View.GONE);
        }
        // Subtotal and total are shown as the strings stored on the checkout, without number
        // formatting.
        tvSubtotal.setText(getString(R.string.default_sign_currency, checkout.getSubTotal()));
        tvTotal.setText(getString(R.string.default_sign_currency, checkout.getTotal()));

    }

    /**
     * Does nothing on null. Status "YES" swaps to the remove button, fills the code, price and
     * description and stores the code in the checkout; any other status swaps back to the apply
     * button, blanks the texts and clears the stored code.
     */
    private void applyDiscount(Discount discount){
        if(discount != null) {
            if (discount.getStatus().equals("YES")) {
                btnApplyDiscountCode.setVisibility(View.GONE);
                btnRemoveDiscount.setVisibility(View.VISIBLE);

                tvDiscountPercentage.setText(discount.getDiscount_code());
                tvDiscount.setText(getString(R.string.default_sign_currency_discount, discount.getPrice()));
                tvDiscount.setVisibility(View.VISIBLE);
                discountDescTV.setText(discount.getDiscount_value());
                discountDescLL.setVisibility(View.VISIBLE);
                checkout.setAppliedDiscount(discount.getDiscount_code(), true);
            } else {
                btnApplyDiscountCode.setVisibility(View.VISIBLE);
                btnRemoveDiscount.setVisibility(View.GONE);

                tvDiscountPercentage.setText("");
                tvDiscount.setText("");
                discountDescTV.setText("");
                discountDescLL.setVisibility(View.GONE);
                checkout.setAppliedDiscount("", true);
            }
        }
    }

    /**
     * Mirrors applyDiscount for gift cards, except the amount text stays visible on the cleared
     * branch since only its text is blanked.
     */
    private void applyGiftCard(GiftCard giftCard){
        if(giftCard != null) {
            if (giftCard.getStatus().equals("YES")) {
                btnApplyGiftCard.setVisibility(View.GONE);
                btnRemoveGiftCard.setVisibility(View.VISIBLE);

                tvGiftCardPercentage.setText(giftCard.getGiftcard_code());
                tvGiftCard.setText(getString(R.string.default_sign_currency_discount, giftCard.getPrice()));
                giftcardDescTV.setText(giftCard.getGiftcard_value());
                giftcardDescLL.setVisibility(View.VISIBLE);

                checkout.setAppliedGiftCard(giftCard.getGiftcard_code(), true);
            } else {
                btnApplyGiftCard.setVisibility(View.VISIBLE);
                btnRemoveGiftCard.setVisibility(View.GONE);

                tvGiftCardPercentage.setText("");
                tvGiftCard.setText("");
                giftcardDescTV.setText("");
                giftcardDescLL.setVisibility(View.GONE);
                checkout.setAppliedGiftCard("", true);
            }
        }
    }

    /**
     * The adapter is created once with the list it is given; later calls do not pass the list
     * again and only tell the adapter to redraw its existing data.
     */
    private void loadCheckoutItems(ArrayList<Product> cartItemArrayList) {
        if (checkoutItemsAdapter == null) {
            checkoutItemsAdapter = new CheckoutItemsAdapter(this, cartItemArrayList, new CheckoutItemsAdapter.CheckoutItemOnClickListener() {
                @Override
                public void onClickNotification(Product product, View v) {

                }

                @Override
                public void onInfoClickNotification(String desc) {
                    showInfoPopUp(desc);
                }
            });
            rvCheckoutItems.setAdapter(checkoutItemsAdapter);
        } else {
            checkoutItemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the item description in a generic popup with no image and a single OK button whose
     * redirect is "0"; skipped while the activity is finishing.
     */
    private void showInfoPopUp(String desc) {
        if (!isFinishing()) {
            GenericPopUpModel.ImageModel imageData = new GenericPopUpModel.ImageModel();
            imageData.setStatus(false);
            GenericButtonModel buttonModel = new GenericButtonModel();
            buttonModel.setRedirect("0");
            buttonModel.setTitle(getString(R.string.txt_ok));
            GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, false,
                    null, imageData, "", desc, buttonModel, null);
            AppUtils.showGenericInfoDialog(this, genericPopUpModel, null, null);
        }
    }

    /**
     * Sends the AppsFlyer summary event with the order id and the total as its string form, not
     * parsed.
     */
    private void sendAfSummaryTracking(){
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("frx_order_id", checkout.getOrderId());
        eventValues.put("af_price", checkout.getTotal());
        eventValues.put("af_currency", getString(R.string.default_name_currency));

        AppsFlyerLib.getInstance().logEvent(this, "frx_initiate_summary", eventValues);
    }

    /**
     * Builds a view_cart bundle with one nested bundle per item holding its title and type, then
     * sends it through the shared Firebase helper.
     */
    private void sendViewCartFireBaseEvent() {
        Bundle bundle = new Bundle();

        ArrayList<Product> productList = XCheckout.getInstance().getCheckoutItems();
        Bundle[] productsBundle = new Bundle[productList.size()];
        for (int i = 0; i < productList.size(); i++) {
            Bundle productBundle = new Bundle();
            productBundle.putString("item_name", productList.get(i).getTitle());
            productBundle.putString("item_category", productList.get(i).getType());
            productsBundle[i] = productBundle;
        }

        bundle.putParcelableArray("items", productsBundle);
        // Currency is set after the total is parsed, so a non-numeric total leaves both value and
        // currency out of the event while the items are still sent.
        try {
            bundle.putDouble("value", Double.parseDouble(XCheckout.getInstance().getTotal()));
            bundle.putString("currency", "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.sendFirebaseAnalyticsEvent("view_cart", bundle);
    }

    /**
     * Returns the class-wide map shared by every instance, or null while nothing has assigned it.
     */
    public static Map<String, Object> getCleverTapCheckoutSummaryDataMap() {
        return cleverTapCheckoutSummaryDataMap;
    }
}
