/*
 * Shows the payment screen for the payment data held statically by XPayments and starts the
 * payment. onCreate checks that data, builds an XPayments bound to this activity, and handles only
 * the NO_PAYMENT type. In that case it shows the message and a proceed button that starts an
 * OTHERS payment. Completion may redirect to a configured activity in a cleared task before
 * finishing; cancel and error reset the started-paying flag. A separate list path builds method
 * rows and keeps the proceed button in step with the selection.
 */
package com.garvivex.core.xPayments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.adapters.PaymentMethodsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.models.PaymentMethodsObject;
import com.garvivex.models.SavedCardObject;

import java.util.ArrayList;

public class XPaymentActivity extends BaseActivity
{
    private XPayments xPayments;
    private ListView lvPaymentMethods;
    private PaymentMethodsAdapter methodsAdapter;
    private LinearLayout llPaymentMethods,llLoader;

    PaymentMethodsObject userSelectedMethod;
    private ArrayList<PaymentMethodsObject> methods;
    private Button btnProceed;
    /**
     * Last non-empty selected id, reapplied when the method list is refilled so the selection
     * survives a reload.
     */
    private String selectedID;
    private String cardPrefix = "**** **** **** ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpayments);
        setupNavigationToolbar(getString(R.string.activity_payment_method_btnBack));

        // Both checks are needed: a switch on a null enum throws a NullPointerException, so a
        // missing type must end the activity here.
        if(XPayments.getInstanceData() == null || XPayments.getInstanceData().getPaymentType() == null)
        {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        LinearLayout llNoPayment;
        TextView tvNoPayment;

        lvPaymentMethods = findViewById(R.id.lvPaymentMethods);
        llNoPayment = findViewById(R.id.llNoPayment);
        tvNoPayment = findViewById(R.id.tv_noPayment);
        btnProceed = findViewById(R.id.btnProceed);
        llLoader = findViewById(R.id.llLoader);
        llPaymentMethods = findViewById(R.id.llPaymentMethods);
        // Built before the switch so the listeners below can attach to it.
        xPayments = new XPayments(XPaymentActivity.this, XPayments.getInstanceData());

        switch (XPayments.getInstanceData().getPaymentType())
        {
            case NO_PAYMENT:

                // Turns escaped text into real characters, e.g. a literal backslash-n in "A\nB"
                // becomes a line break; a null message becomes an empty string.
                String noPaymentMessage =
                        XPayments.getInstanceData().getNoPaymentMessage() != null ?
                                XPayments.getInstanceData().getNoPaymentMessage()
                                        .replace("\\n", "\n")
                                        .replace("\\'", "'")
                                        .replace("\\t", "\t") : "";
                tvNoPayment.setText(AppUtils.parseHtmlString(noPaymentMessage));
                llNoPayment.setVisibility(View.VISIBLE);
                lvPaymentMethods.setVisibility(View.GONE);
                xPayments.addXPaymentCompleteListener(() -> {
                    if(XPayments.getInstanceData().getRedirectCompletionActivityClass() != null)
                    {
                        Intent mainActivity = new Intent(XPaymentActivity.this, XPayments.getInstanceData().getRedirectCompletionActivityClass());
                        // NEW_TASK with CLEAR_TASK empties the current task, so the redirect
                        // target becomes its root and Back cannot return to this screen.
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivity);
                    }
                    finish();

                }).addXPaymentCancelListener(() -> {
                    // Cancel and error both clear the started-paying flag, the same reset onResume
                    // performs.
                    xPayments.setHasStartedPaying(false);
                }).addXPaymentErrorListener(() -> {
                    xPayments.setHasStartedPaying(false);
                });

                btnProceed.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
                btnProceed.setEnabled(true);
                btnProceed.setOnClickListener(v -> {
                    // Always starts with the OTHERS type, whatever row is selected in the list.
                    xPayments.start(XPayments.PaymentMethodType.OTHERS);
                });

                hideProgress();

                break;

            // Any other payment type is treated like missing data: error toast, then finish.
            default:
                Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    /**
     * The first call creates the list and its adapter. Later calls refill that same list object,
     * which the adapter already holds, and reapply selectedID. The isFinishing checks skip view
     * work on a closing activity, but the loader is hidden either way.
     */
    private void loadPaymentMethods(ArrayList<SavedCardObject.SavedCard> cards, XPayments.XPaymentData.PaymentType paymentType)
    {
        if(methods == null)
        {
            this.methods = getPaymentMethods(cards, paymentType);
            if (!isFinishing()) { loadPaymentMethodsToView(this.methods); }
        }
        else
        {
            methods.clear();
            methods.addAll(getPaymentMethods(cards, paymentType));
            if (!isFinishing()) { updateDataInView(selectedID); }
        }

        hideProgress();
    }

    /**
     * STRIPE yields CARD, plus ALIPAY when allowed, e.g. [CARD, ALIPAY]; any other type yields an
     * empty list.
     */
    private ArrayList<PaymentMethodsObject> getPaymentMethods(ArrayList<SavedCardObject.SavedCard> cards, XPayments.XPaymentData.PaymentType paymentType)
    {
        ArrayList<PaymentMethodsObject> paymentMethodsObjects = new ArrayList<>();

        if (paymentType == XPayments.XPaymentData.PaymentType.STRIPE)
        {
            //Card
            PaymentMethodsObject cardOption = new PaymentMethodsObject();
            cardOption.setId("CARD");
            cardOption.setTitle(getString(R.string.tv_credit_debit_card));
            cardOption.setType(PaymentMethodsObject.SourceType.CARD);
            paymentMethodsObjects.add(cardOption);

            if(XPayments.getInstanceData().isAllowAliPay())
            {
                PaymentMethodsObject alipayOption = new PaymentMethodsObject();
                alipayOption.setId("ALIPAY");
                alipayOption.setTitle(getString(R.string.tv_alipay));
                alipayOption.setType(PaymentMethodsObject.SourceType.ALIPAY);
                paymentMethodsObjects.add(alipayOption);
            }
        }

        return paymentMethodsObjects;
    }
    
    private void hideProgress()
    {
        llLoader.setVisibility(View.GONE);
        llPaymentMethods.setVisibility(View.VISIBLE);
    }

    private void loadPaymentMethodsToView(ArrayList<PaymentMethodsObject> dataItems)
    {
        // On a tap, passes the chosen method to XPayments, marks it in the list, and keeps it as
        // the user's choice.
        PaymentMethodsAdapter.MethodOnClickListener receiptDetailsRecyclerViewClickListener = (selected, userSelected) -> {
            if(xPayments != null)
                xPayments.setSelectedPaymentOption(userSelected);

            updateDataInView(userSelected.getId());
            userSelectedMethod = userSelected;
        };

        methodsAdapter = new PaymentMethodsAdapter(this, dataItems, receiptDetailsRecyclerViewClickListener);
        lvPaymentMethods.setAdapter(methodsAdapter);
    }

    /**
     * Requires methods and methodsAdapter to be set. A non-empty id marks only rows whose id
     * matches it, e.g. "ALIPAY" over [CARD, ALIPAY] gives false, true, and enables the button. A
     * null or empty id greys out and disables the button, leaving the row flags and selectedID
     * unchanged.
     */
    private void updateDataInView(String id)
    {
        if(id != null && !id.isEmpty())
        {
            selectedID = id;

            for (PaymentMethodsObject method : methods)
            {
                if(method.getId().equals(id))
                    method.setSelected(true);
                else
                    method.setSelected(false);
            }

            btnProceed.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
            btnProceed.setEnabled(true);

        }
        else
        {
            btnProceed.setBackground(getResources().getDrawable(R.drawable.solid_rounded_corner_lightgray_button));
            btnProceed.setEnabled(false);
        }

        methodsAdapter.setPaymentMethods(methods);
        // Posted to the UI thread so the list refresh happens on the thread that owns the views.
        runOnUiThread(() -> methodsAdapter.notifyDataSetChanged());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Passes intents delivered to this running instance on to XPayments. The null check covers
        // an onCreate that returned before xPayments was built.
        if(xPayments != null)
            xPayments.notifyOnNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the started-paying flag each time the screen returns to the foreground. The null
        // check again covers an onCreate that returned early.
        if(xPayments != null)
            xPayments.setHasStartedPaying(false);
    }
}
