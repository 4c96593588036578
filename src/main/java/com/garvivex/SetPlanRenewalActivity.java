/*
 * Lets the user choose a data-plan product for the renewal type given by the launching screen,
 * then sends a switch-renewal request with action "OFF" for that product. onCreate reads the
 * "type" and "msg" extras, wires the proceed button and calls loadProducts, which stores the
 * server's product list in data and builds the adapter. Taps on the list go through
 * updateDataInView, which keeps exactly one item selected and records its id in selectedProductID.
 * The proceed button passes that id and renewOptType to callSwitchRenewalSubscription. On success
 * it writes the returned subscription list to the session as JSON and closes this screen.
 */
package com.garvivex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xPayments.XPayments;
import com.garvivex.dataPlan.Adapters.ProductsAdapter;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PlansRenewalOptions.RenewalOptionsObject;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductResponseObject;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SetPlanRenewalActivity extends BaseActivity {

    private static final String TAG = "SetPlanRenewalActivity";
    private RecyclerView rv_products;
    private ProductsAdapter adapter;

    /**
     * Product list from the last successful load; it stays null until then, and the adapter that
     * triggers updateDataInView is only created after it is set.
     */
    private ArrayList<Product> data;
    /**
     * Copied from the "type" extra and sent as the type argument of every switch-renewal request.
     */
    private String renewOptType;
    /**
     * Zero means nothing is selected yet, and the proceed button refuses to submit while it is
     * zero.
     */
    private int selectedProductID;

    private Button btnProceed;
    private AlertDialog loadingDialog;

    /**
     * Handles four outcomes: status "OK" shows a success dialog, a message containing "card saved"
     * offers the payment-method flow, any other status shows the server message, and a null
     * response or error shows a generic failure toast.
     */
    private void callSwitchRenewalSubscription(String action, int productId) {
        if (!isFinishing())
            AppUtils.showLoading(loadingDialog);
        // The product id is sent as its decimal string, e.g. 42 becomes "42".
        XApi.switchRenewalSubscription(this, userAccount.getUserId(), action, renewOptType, String.valueOf(productId), new XApi.XApiCallback<RenewalOptionsObject>() {
            @Override
            public void onCompleted(@Nullable RenewalOptionsObject data, XApi source) {
                AppUtils.hideLoading(loadingDialog);
                if (data != null) {
                    if (data.getStatus().equals("OK")) {
                        // The options screen rebuilds its list from this session value, so storing
                        // it here lets it show the new state when it resumes.
                        session.setKeyMembershipSubscriptionList(new Gson().toJson(data.getSubscription_list()));
                        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                        imageModel.setStatus(true);
                        imageModel.setIs_gif(false);
                        // The image URL field carries the drawable's resource id as a string
                        // rather than a web address.
                        imageModel.setUrl(String.valueOf(R.drawable.icon_order_success));

                        GenericButtonModel positiveButtonModel = new GenericButtonModel();
                        positiveButtonModel.setRedirect("");
                        positiveButtonModel.setTitle(getString(R.string.txt_ok));

                        GenericPopUpModel genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel, "", data.getMsg(), positiveButtonModel, null);

                        // Closing the success dialog also finishes the activity, returning to the
                        // screen that opened it.
                        AppUtils.DialogOnclickListener dialogOnclickListener = dialog -> {
                            dialog.dismiss();
                            finish();
                        };
                        AppUtils.showGenericInfoDialog(SetPlanRenewalActivity.this, genericPopUpModel, dialogOnclickListener, null);
                    } else if ((data.getMsg() != null ? data.getMsg() : "").contains("card saved")) {
                        // The server's second message is preferred, with a local string as
                        // fallback when it is absent.
                        String message =data.getMsg2() != null ? data.getMsg2() : getString(R.string.dialog_add_card_msg);

                        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                        imageModel.setStatus(false);

                        GenericButtonModel negativeBtnModel = new GenericButtonModel();
                        negativeBtnModel.setRedirect("0");
                        negativeBtnModel.setTitle(getString(R.string.txt_cancel));

                        GenericButtonModel positiveBtnModel = new GenericButtonModel();
                        positiveBtnModel.setRedirect("");
                        positiveBtnModel.setTitle(getString(R.string.dialog_select_country_btnProceed));

                        AppUtils.DialogOnclickListener negativeButtonListener = null;
                        AppUtils.DialogOnclickListener positiveButtonListener = dialog -> {
                            dialog.dismiss();
                            // Each provider flag is true only when its session value equals "1";
                            // wallet availability and balance are passed through from the session
                            // as they are.
                            XPayments.XPaymentData xPaymentData = new XPayments.XPaymentData()
                                    .setUserId(userAccount.getUserId())
                                    .setRequestType(XPayments.XPaymentData.RequestType.PAYMENT_METHODS_REQUEST)
                                    .setAllowAliPay(session.getKeyAllowAlipay().equals("1"))
                                    .setAllowAdyen(session.getKeyAllowAdyen().equals("1"))
                                    .setAllowStripe(session.getKeyAllowStripe().equals("1")).setAllowWallet(session.getWalletEnabled()).setCurrentWalletBalance(session.getWalletBalance());
                            XPayments xPayments = new XPayments(SetPlanRenewalActivity.this, xPaymentData);
                            xPayments.prepare();
                        };

                        GenericPopUpModel genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel, getString(R.string.dialog_add_card_title), message, negativeBtnModel, positiveBtnModel);

                        AppUtils.showGenericInfoDialog(SetPlanRenewalActivity.this, genericPopUpModel, negativeButtonListener, positiveButtonListener);

                    } else {
                        // Any other status shows the server's own message for a long toast.
                        Toast.makeText(SetPlanRenewalActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null response body gets the same generic failure text as a network error.
                    Toast.makeText(SetPlanRenewalActivity.this, getString(R.string.fragment_account_error_cant_toggle_membership_subscription), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Exception error, XApi source) {
                AppUtils.hideLoading(loadingDialog);
                error.printStackTrace();
                Toast.makeText(SetPlanRenewalActivity.this, getString(R.string.fragment_account_error_cant_toggle_membership_subscription), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the products for the current user; a non-OK status, a null response or an error
     * shows a toast and finishes the activity.
     */
    private void loadProducts() {
        if (!isFinishing())
            AppUtils.showLoading(loadingDialog);
        XApi.getDataPlanProducts(this, userAccount.getUserId(), new XApi.XApiCallback<ProductResponseObject>() {
            @Override
            public void onCompleted(ProductResponseObject data, XApi source) {
                AppUtils.hideLoading(loadingDialog);
                if (data != null) {
                    if (data.getStatus().equals("OK")) {
                        // If the status is OK but the payload is null, nothing is populated and
                        // the proceed button stays invisible while the screen stays open.
                        if (data.getData() != null) {
                            SetPlanRenewalActivity.this.data = data.getData().getProducts();
                            // View changes are posted to the UI thread so they happen there
                            // whichever thread the callback runs on.
                            SetPlanRenewalActivity.this.runOnUiThread(() -> {
                                btnProceed.setVisibility(View.VISIBLE);
                                populateProductsList();
                            });
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Exception error, XApi source) {
                AppUtils.hideLoading(loadingDialog);
                Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Creates a new adapter over the current list each time, with every row tap routed to
     * updateDataInView.
     */
    private void populateProductsList() {
        ProductsAdapter.ProductOnClickListener listener = (product, view) -> updateDataInView(product);
        adapter = new ProductsAdapter(this, data, listener);
        rv_products.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        btnProceed.setVisibility(View.VISIBLE);
    }

    /**
     * Enforces single selection by id: with ids 5, 7 and 9 and a tap on 7, item 7 is marked
     * selected, 5 and 9 are cleared, and selectedProductID becomes 7. A null product changes
     * nothing but still refreshes the adapter.
     */
    private void updateDataInView(Product product) {
        if (product != null) {
            for (Product item : data) {
                if (item.getId() == product.getId()) {
                    selectedProductID = product.getId();
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }

        }
        // Hands the updated list back to the adapter before notifying, so the rows redraw their
        // selection state.
        adapter.setProducts(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_plan_renewal);
        // Created before any request because both network methods show and hide this dialog.
        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.activity_set_plan_renewal_btnBack));

        TextView tvPlanWarningInfo = findViewById(R.id.tvPlanWarningInfo);
        TextView tvRenewalMsg = findViewById(R.id.renewalMsg);
        rv_products = findViewById(R.id.rv_products);
        rv_products.setHasFixedSize(true);
        rv_products.setNestedScrollingEnabled(false);
        // Turning on auto-measure lets the RecyclerView size itself to its rows, which it needs
        // because nested scrolling is disabled.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_products.setLayoutManager(layoutManager);

        try {
            Bundle extras = getIntent().getExtras();
            String type = null;
            if (extras != null) {
                // A missing "type" extra becomes an empty string, so it takes the same error path
                // as an empty one.
                type = (extras.getString("type") != null) ? extras.getString("type") : "";
            }
            if (type != null && !type.isEmpty()) {
                this.renewOptType = getIntent().getStringExtra("type");
                String msg = getIntent().getStringExtra("msg");
                tvRenewalMsg.setText(msg);
            } else {
                // finish() does not end onCreate, so the button setup and loadProducts below still
                // run on this path.
                Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
        }

        btnProceed = findViewById(R.id.btnProceed);
        // Kept invisible until a product list has loaded successfully.
        btnProceed.setVisibility(View.INVISIBLE);
        btnProceed.setOnClickListener(view -> {
            if (selectedProductID != 0) {
                callSwitchRenewalSubscription("OFF", selectedProductID);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_please_select_product), Toast.LENGTH_SHORT).show();
            }
        });

        loadProducts();

        // The warning block is hidden unless the session reports an active membership.
        LinearLayout llPlanWarning = findViewById(R.id.llPlanWarning);
        llPlanWarning.setVisibility(View.GONE);
        if (this.session.getMembershipStatus().equals("YES")) {
            // With zero days left the "today" warning is shown; otherwise the validity value is
            // formatted into the "valid until" message.
            String msg = this.session.getDaysLeft() == 0 ? getString(R.string.activity_set_plan_renewal_warining_today) : String.format(getString(R.string.activity_set_plan_renewal_currentplanvalidtil), this.session.getMembershipValidity());
            tvPlanWarningInfo.setText(msg);
            llPlanWarning.setVisibility(View.VISIBLE);
        }
    }
}
