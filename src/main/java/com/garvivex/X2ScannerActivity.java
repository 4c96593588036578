/*
 * Fetches an X2 request record from a remote service, stores it in the session and shows it either
 * as a not-scanned panel with a QR scan button or as a scanned panel that opens a generated QR
 * code. onCreate, onActivityResult and the QR dialog's dismiss listener all call getX2Info with a
 * code, and its callback passes the response to saveInfoData. saveInfoData writes the record into
 * the session, and setUpView then reads every displayed value back from the session map rather
 * than from the response. The scanner result comes back through onActivityResult. One lazily built
 * loading dialog is shared by all requests and is hidden once the details WebView finishes
 * rendering.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.xUtils.CodeGenerator;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.models.X2Request.X2Request;
import com.garvivex.models.X2Request.X2RequestObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import dmax.dialog.SpotsDialog;

public class X2ScannerActivity extends BaseActivity {

    private static final String TAG = X2ScannerActivity.class.getCanonicalName();
    private TextView tvX2Title, tvX2LaunchMsg, tvX2Details;
    private WebView x2DetailsWebView;
    /**
     * Built once by showLoading and reused; hideLoading only hides it, so later requests show the
     * same instance again.
     */
    private AlertDialog loading;
    private Button btnGetStarterPack;
    private IntentIntegrator integrator;
    private XUserAccount userAccount;
    private LinearLayout llContentView, llNotScanned, llScanned;
    /**
     * Filled from the intent extra; when true, onCreate sends the stored QR code data as the
     * request code and clears the stored request code after any answer.
     */
    boolean requestCodeReceived = false;
    /**
     * Replaced with a new Dialog on every showQrCode call.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x2_scanner);

        Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Default title; a non-empty "title" extra below overrides it.
            actionBar.setTitle(getString(R.string.activity_x2_scanner_btnBack));
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        Bundle bundle;
        try {
            Intent intent = getIntent();
            bundle = intent.getExtras();
            if (bundle != null) {
                String title = bundle.getString("title");
                requestCodeReceived = bundle.getBoolean("requestCodeReceived");
                if (title != null && !title.isEmpty() && actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used only by setUpView to decide whether the starter pack button is shown.
        userAccount = XUserAccount.getInstance(session);

        llContentView = findViewById(R.id.llContentView);
        tvX2Title = findViewById(R.id.tv_x2Title);
        tvX2LaunchMsg = findViewById(R.id.tv_x2LaunchMsg);
        tvX2Details = findViewById(R.id.tv_x2Details);
        x2DetailsWebView = findViewById(R.id.x2DetailsWebView);
        tvX2Details = findViewById(R.id.tv_x2Details);
        llNotScanned = findViewById(R.id.llNotScanned);
        llScanned = findViewById(R.id.llScanned);
        btnGetStarterPack = findViewById(R.id.btnGetStarterPack);
        // Stays null unless requestCodeReceived is set; getX2Info then sends an empty code.
        String keyX2RequestCode = null;
        if (requestCodeReceived){
            keyX2RequestCode = (String) session.getX2RequestData().get("x2requestqrcodedata");
        }
        getX2Info(new GetX2InfoCallback() {
            @Override
            public void onSuccess(@NonNull X2RequestObject x2RequestObject) {

                // Both callback branches toast the server's text and reset the stored request code
                // to an empty string, so a later launch does not resend it.
                if (requestCodeReceived) {
                    Toast.makeText(X2ScannerActivity.this, x2RequestObject.getMsg(), Toast.LENGTH_LONG).show();
                    session.setX2RequestCode("");
                }
                // The view is drawn only when the response carries a request and the session save
                // succeeds; otherwise the activity closes, since setUpView would have nothing to
                // read.
                if (x2RequestObject.getRequest() != null && saveInfoData(x2RequestObject.getRequest())) {
                    runOnUiThread(() -> setUpView());
                } else {
                    hideLoading();
                    finish();
                }
            }

            @Override
            public void onError(@NonNull String error) {
                if (requestCodeReceived) {
                    Toast.makeText(X2ScannerActivity.this, error, Toast.LENGTH_LONG).show();
                    session.setX2RequestCode("");
                }
                // Falls back to data saved by an earlier successful saveInfoData, which set this
                // flag; with nothing cached the activity closes.
                if (session.getX2RequestStatusLoaded())
                    setUpView();
                else {
                    hideLoading();
                    finish();
                }
            }
        }, keyX2RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the user left the scanner without reading a code.
            if (result.getContents() == null) {
                Log.d(TAG, "Cancelled scan!");
            } else {
                Log.d(TAG, "Scanned!");
                // The scanned text becomes the request code. On error only a toast appears and the
                // current panel stays as it was.
                getX2Info(new GetX2InfoCallback() {
                    @Override
                    public void onSuccess(@NonNull X2RequestObject x2RequestObject) {
                        if (x2RequestObject.getRequest() != null && saveInfoData(x2RequestObject.getRequest())) {
                            runOnUiThread(() -> setUpView());
                        } else
                            hideLoading();
                        // The server message is toasted whether or not the save worked.
                        Toast.makeText(X2ScannerActivity.this, x2RequestObject.getMsg(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull String error) {
                        Toast.makeText(X2ScannerActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                }, result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loading dialog and posts uid, device_imei and code to the configured endpoint with
     * basic authentication and a 60 second timeout. The JSON reply is parsed with Gson. Status
     * "OK" goes to onSuccess, and any other status that has a message goes to onError with that
     * message. A null object, a missing message, a parse exception or a transport error goes to
     * onError with a string resource.
     */
    private void getX2Info(@NonNull GetX2InfoCallback callback, @Nullable String requestCode) {
        showLoading();
        // A null code is sent as "" so the code parameter is always present in the body.
        String code = requestCode == null ? "" : requestCode;
        Uri.Builder uriBuilder = Uri.parse(AppConfig.getApiX2RequestInfo()).buildUpon();
        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(uriBuilder.toString()))
                .setTimeout(60 * 1000)
                .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                .setBodyParameter("uid", (String) session.getLoggedInInfo().get("settingsuid"))
                .setBodyParameter("device_imei", (String) session.getDeviceInfo().getDeviceIMEI()))
                .setBodyParameter("code", code))
                .asJsonObject().setCallback((e, jsonObject) -> {
                    // The loading dialog is dismissed as soon as Ion reports back, before the
                    // result is inspected.
                    loading.dismiss();
                    int errorMsg;
                    if (e == null) {
                        try {
                            Gson gson = new Gson();
                            X2RequestObject x2RequestObject = gson.fromJson(jsonObject, new TypeToken<X2RequestObject>() {
                            }.getType());
                            if (x2RequestObject != null) {
                                // The comparison is exact and case-sensitive: "ok" or "OK " fall
                                // through to the message branch.
                                if (x2RequestObject.getStatus() != null &&
                                        x2RequestObject.getStatus().equals("OK")) {
                                    callback.onSuccess(x2RequestObject);
                                    return;
                                } else if (x2RequestObject.getMsg() != null) {
                                    hideLoading();
                                    callback.onError(x2RequestObject.getMsg());
                                    return;
                                }
                            }
                            hideLoading();
                            // The same error string covers a null parse result and a non-OK status
                            // with no message.
                            errorMsg = R.string.error_intent_extra;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            errorMsg = R.string.error_intent_extra;
                            hideLoading();
                        }
                    } else {
                        // A non-null exception from Ion means the request itself failed, so no
                        // body is parsed.
                        errorMsg = R.string.error_reaching_service;
                        hideLoading();
                    }
                    callback.onError(getString(errorMsg));
                });
    }

    /**
     * Implemented anonymously at each call site so each caller decides how to react: close the
     * activity, toast, or ignore.
     */
    interface GetX2InfoCallback {
        void onSuccess(@NonNull X2RequestObject x2RequestObject);

        void onError(@NonNull String error);
    }

    /**
     * Nine fields go to the session in the setter's parameter order, with txt7 placed between
     * qrcode and txt4. The result is also stored as the "status loaded" flag that onCreate's error
     * path checks before redrawing from cached data.
     */
    final boolean saveInfoData(X2Request data) {
        boolean saved = session.setX2RequestData(data.getStatus(), data.getTxt1(), data.getTxt2(),
                data.getTxt3(), data.getQrcode(), data.getTxt7(),
                data.getTxt4(), data.getTxt5(), data.getTxt6());
        session.setX2RequestStatusLoaded(saved);
        return saved;
    }

    /**
     * Reads everything from the session map, so it works for fresh responses and for cached data
     * alike.
     */
    final void setUpView() {
        tvX2Title.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requesttitle")));
        tvX2LaunchMsg.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestlaunchmsg")));
        tvX2Details.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestdetails")));
        // The plain-text copy is hidden; the same details HTML is rendered by the WebView below.
        tvX2Details.setVisibility(View.GONE);

        final WebSettings webSettings = x2DetailsWebView.getSettings();
        webSettings.setDefaultFontSize(10);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // Disable cache
        webSettings.setAppCacheEnabled(false);
        // Images that would be fetched over the network are blocked, while other images still load
        // automatically.
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);

        String summary = (String) session.getX2RequestData().get("x2requestdetails");
        // The details HTML from the session is rendered directly as page content.
        x2DetailsWebView.loadData(summary, "text/html", "utf-8");

        // Users who already have a starter pack get no button; others get one that opens the data
        // plan screen.
        if (userAccount.hasStarterPack()) {
            btnGetStarterPack.setVisibility(View.GONE);
        } else {
            btnGetStarterPack.setOnClickListener(view -> {
                startActivity(new Intent(view.getContext(), GetDataPlanActivity.class));
            });
            btnGetStarterPack.setVisibility(View.VISIBLE);
        }

        // Status "0" selects the not-scanned panel; any other value, for example "1", selects the
        // scanned panel.
        if (((String) session.getX2RequestData().get("x2requeststatus")).equals("0")) {
            showNotScanned();
        } else {
            showScanned();
        }

        // The content container becomes visible and the loading dialog hides only when the WebView
        // reports the page finished.
        x2DetailsWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

                llContentView.setVisibility(View.VISIBLE);
                hideLoading();
            }
        });

    }

    /**
     * Builds the SpotsDialog only on first use, then reshows it.
     */
    private void showLoading() {
        if (loading == null) {

            loading = new SpotsDialog.Builder()
                    .setContext(this)
                    .setMessage(getString(R.string.dialog_loading))
                    .setTheme(R.style.CustomSpotDialog)
                    .build();
        }
        loading.show();
    }

    /**
     * Fills the not-scanned panel from the same scan-status session keys the scanned panel uses.
     * It also sets up a ZXing scan limited to QR formats, with orientation unlocked and no barcode
     * image saved. The result arrives in onActivityResult.
     */
    private void showNotScanned() {
        TextView tvNotScannedTitle = llNotScanned.findViewById(R.id.tvNotScannedTitle);
        TextView tvNotScannedMsg = llNotScanned.findViewById(R.id.tvNotScannedMsg);
        Button btnNotScanned = llNotScanned.findViewById(R.id.btnNotScanned);

        tvNotScannedTitle.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestscanstatustitle")));
        tvNotScannedMsg.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestscanstatusmsg")));
        btnNotScanned.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestscanstatusbt")));

        // A new integrator is created each time this panel is drawn; the button uses the latest
        // one.
        integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        btnNotScanned.setOnClickListener(view -> {
            integrator.initiateScan();
        });

        llScanned.setVisibility(View.GONE);
        llNotScanned.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the scanned panel; its button displays the stored QR code data as an image.
     */
    private void showScanned() {
        TextView tvScannedTitle = llScanned.findViewById(R.id.tvScannedTitle);
        TextView tvScannedMsg = llScanned.findViewById(R.id.tvScannedMsg);
        Button btnScanned = llScanned.findViewById(R.id.btnScanned);

        tvScannedTitle.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestscanstatustitle")));
        tvScannedMsg.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestscanstatusmsg")));
        btnScanned.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestscanstatusbt")));

        llNotScanned.setVisibility(View.GONE);
        llScanned.setVisibility(View.VISIBLE);

        btnScanned.setOnClickListener(view -> showQrCode((String) session.getX2RequestData().get("x2requestqrcodedata")));
    }

    /**
     * Shows the loading dialog, builds a fresh QR dialog and starts CodeGenerator, which returns a
     * bitmap through its callback. The bitmap is applied on the UI thread, and the dialog is shown
     * only if the activity is not finishing.
     */
    private void showQrCode(String qrCodeData) {
        showLoading();

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qrcode);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvDetails = dialog.findViewById(R.id.tvDetails);
        ImageView ivQrCode = dialog.findViewById(R.id.ivQrCode);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        tvTitle.setText(getString(R.string.tv_x2_qr_code_dialog_title));
        tvDetails.setText(AppUtils.parseHtmlString((String) session.getX2RequestData().get("x2requestqrcodemsg")));

        CodeGenerator codeGenerator =
                new CodeGenerator(CodeGenerator.CodeFormat.QRCODE, bmap -> {
                    if (bmap != null) {
                        runOnUiThread(() -> {
                            hideLoading();
                            if (!isFinishing()) {
                                ivQrCode.setImageBitmap(bmap);
                                dialog.show();
                            }
                        });
                    } else {
                        Toast.makeText(X2ScannerActivity.this,
                                getString(R.string.error_intent_extra),
                                Toast.LENGTH_LONG).show();
                    }
                });
        codeGenerator.setData(qrCodeData);
        codeGenerator.execute();
        // Any dismissal, by the close button or otherwise, refetches with an empty code and
        // redraws when the save succeeds. Errors from this refresh are ignored.
        btnClose.setOnClickListener(view1 -> dialog.dismiss());
        dialog.setOnDismissListener(dialogInterface -> {
            getX2Info(new GetX2InfoCallback() {
                @Override
                public void onSuccess(@NonNull X2RequestObject x2RequestObject) {
                    if (x2RequestObject.getRequest() != null && saveInfoData(x2RequestObject.getRequest()))
                        runOnUiThread(() -> setUpView());
                    else
                        hideLoading();
                }

                @Override
                public void onError(@NonNull String error) {

                }
            }, null);
        });
    }

    /**
     * Null check covers calls that arrive before showLoading ever built the dialog.
     */
    final void hideLoading() {
        if (loading != null)
            loading.hide();
    }
}
