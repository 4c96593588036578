/*
 * Shows the signed-in user's order and its shipment tracking. onCreate binds the views and calls
 * loadTrackingInfo. That callback fills the order fields and, when tracking exists, stores the
 * courier title, link and code in fields before calling checkStatus. checkStatus picks the
 * tracking source by courier: Aramex asks the server for a status text, DHL Express builds its own
 * link, and any other courier keeps the link from the order. The check button then opens whichever
 * link the field holds at the moment it is tapped.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.models.OrderStatus.OrderStatusObject;
import com.garvivex.models.TrackingAramexObject;

public class TrackOrderActivity extends BaseActivity {

    private static final String TAG = "--TrackOrderActivity";

    private TextView tvProductName;
    private TextView tvPrice;
    private TextView tvInvoiceNo;
    private LinearLayout llTrackingCode;
    private TextView tvTrackingCode;
    private TextView tvStatus;
    private LinearLayout llAddress;
    private TextView tvName;
    private TextView tvAddress;

    /**
     * Created once in onCreate. loadTrackingInfo shows it and both of its callbacks hide it, so
     * every outcome of that request clears it; the Aramex request does not use it.
     */
    private AlertDialog loadingDialog;

    /**
     * courierTitle, trackingNoLink and trackingCode are filled only when the order's tracking
     * status is YES. They are read afterward by checkStatus, loadTrackingAramex and the button's
     * click handler.
     */
    private String courierTitle;
    private String trackingNoLink;
    private String trackingCode;
    private LinearLayout llTrackingStatus;
    private TextView tvTrackingStatus;
    private Button btnCheckStatus;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);

        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.activity_track_order_btnBack));

        tvProductName = findViewById(R.id.tvProductName);
        tvPrice = findViewById(R.id.tvPrice);
        tvInvoiceNo = findViewById(R.id.tvInvoiceNo);

        llTrackingCode = findViewById(R.id.llTrackingCode);
        tvTrackingCode = findViewById(R.id.tvTrackingCode);
        tvStatus = findViewById(R.id.tvStatus);

        llAddress = findViewById(R.id.llAddress);
        tvName = findViewById(R.id.tvName);
        tvAddress = findViewById(R.id.tvAddress);

        llTrackingStatus = findViewById(R.id.llTrackingStatus);
        tvTrackingStatus = findViewById(R.id.tvTrackingStatus);
        btnCheckStatus = findViewById(R.id.btnCheckStatus);

        loadTrackingInfo();
    }

    private void checkStatus(){

        // Only these two titles are handled; for any other courier trackingNoLink keeps the value
        // from the order response.
        switch (courierTitle){
            case "Aramex":
                loadTrackingAramex();
                break;
            case "DHL Express":
                // The DHL link is built by putting the tracking code into the configured pattern
                // through String.format, replacing the link the server sent.
                trackingNoLink = String.format(AppConfig.getLinkTrackingDhl(), trackingCode);
                break;
        }

        // The handler reads trackingNoLink when tapped, not now, so it opens whatever link the
        // field holds at that time.
        btnCheckStatus.setOnClickListener(
                v -> {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingNoLink));
                    startActivity(intent);
                }
        );
        // The button is shown for every courier; for Aramex, a successful status reply later hides
        // it and shows the status text instead.
        btnCheckStatus.setVisibility(View.VISIBLE);
    }

    private void loadTrackingAramex() {

        XApi.loadTrackingAramex(this, trackingCode, new XApi.XApiCallback<TrackingAramexObject>() {
            @Override
            public void onCompleted(@Nullable TrackingAramexObject result, XApi signal) {
                if (result != null){
                    // A non-OK Aramex reply shows the server's message and closes the whole
                    // screen, not just the tracking part. A null reply or a request error only
                    // shows a toast, and the order details stay visible.
                    if (result.getStatus().equals("OK")){
                        tvTrackingStatus.setText(result.getMsg());
                        llTrackingStatus.setVisibility(View.VISIBLE);
                        btnCheckStatus.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(TrackOrderActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        TrackOrderActivity.this.finish();
                    }
                } else {
                    Toast.makeText(TrackOrderActivity.this, getString(R.string.unable_get_tracking_info), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, XApi signal) {
                ex.printStackTrace();
                Toast.makeText(TrackOrderActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadTrackingInfo() {
        AppUtils.showLoading(loadingDialog);
        // The order is requested by the signed-in user's id; the screen reads nothing from its
        // launching intent.
        XApi.loadTrackingInfo(this, userAccount.getUserId(), new XApi.XApiCallback<OrderStatusObject>() {
            @Override
            public void onCompleted(@androidx.annotation.Nullable OrderStatusObject result, XApi signal) {
                AppUtils.hideLoading(loadingDialog);
                if (result != null){
                    if (result.getStatus().equals("OK")){
                        tvProductName.setText(result.getTitle());
                        // The total is passed as the format argument of the currency string
                        // resource, so the resource decides where the sign goes.
                        tvPrice.setText(getString(R.string.default_sign_currency, result.getOrder_total()));
                        tvInvoiceNo.setText(result.getInvoice_no());
                        tvStatus.setText(result.getOrder_status());

                        // Any tracking status other than YES, including NO, hides the
                        // tracking-code row; the courier fields then stay unset and checkStatus is
                        // not called.
                        switch (result.getTracking().getStatus()) {
                            case "YES":

                                courierTitle = result.getTracking().getCourier_title();
                                trackingNoLink = result.getTracking().getTracking_no_link();
                                trackingCode = result.getTracking().getTracking_no();

                                tvTrackingCode.setText(trackingCode);
                                // checkStatus must run after the three fields above are set,
                                // because both its courier switch and the link use them.
                                checkStatus();
                                break;
                            case "NO":
                            default:
                                llTrackingCode.setVisibility(View.GONE);
                                break;
                        }

                        // Shipping follows the same rule: only YES fills the name and address, and
                        // anything else hides the address block.
                        switch (result.getShipping().getStatus()){
                            case "YES":
                                tvName.setText(result.getShipping().getName());
                                tvAddress.setText(result.getShipping().getAddress());
                                break;
                            case "NO":
                            default:
                                llAddress.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        Toast.makeText(TrackOrderActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        TrackOrderActivity.this.finish();
                    }
                } else {
                    // A null result keeps the screen open with its fields unfilled, unlike a
                    // non-OK status, which closes it.
                    Toast.makeText(TrackOrderActivity.this, getString(R.string.unable_get_tracking_info), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex, XApi signal) {
                AppUtils.hideLoading(loadingDialog);
                ex.printStackTrace();
                Toast.makeText(TrackOrderActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
