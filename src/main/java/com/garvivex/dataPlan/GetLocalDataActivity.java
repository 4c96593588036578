/*
 * Shows the data plans for one country and opens the detail screen for the plan the user taps.
 * There are two ways in. If the "countryid" extra is non-empty, the screen is treated as opened
 * from a deep link: it fetches the plans first, then fills the header from the response. Otherwise
 * it fills the header from the "id", "country", "img" and "fromPrice" extras, then fetches the
 * plans in loadProducts. Both ways store the plans in data and call populateProductsList. On
 * failure, the deep-link way redirects home, while loadProducts shows a toast and finishes.
 * Pressing back clears the shared XCheckout state.
 */
package com.garvivex.dataPlan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XAppRedirection.Pages;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.ProductsAdapter;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.Products.CountryPlanObject;
import com.garvivex.models.Products.MicroChipInfo;
import com.garvivex.models.Products.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetLocalDataActivity extends BaseActivity {
    private String countryID;
    private LinearLayout llLoader, llProducts;
    private RecyclerView rv_products;
    /**
     * Set once in onCreate. It decides whether back goes to the home page or pops the activity
     * normally.
     */
    private boolean isThisActivityLaunchByDeepLink;
    /**
     * Passed to the detail screen. Stays "" in the deep-link case, but may become null in the
     * extras case if "iccid" is absent.
     */
    private String scannedIccid = "";
    private MicroChipInfo microChipInfo;
    private RelativeLayout countryPlanInfoRL;
    private AlertDialog loadingDialog;
    private ProductsAdapter adapter;
    /**
     * The plan list from the latest successful response. populateProductsList reads it.
     */
    private ArrayList<Product> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_local_data);

        loadingDialog = AppUtils.createLoading(this);
        final String countryIdExtra = getIntentExtras().getString("countryid");

        // For example, "countryid" = "12" takes the deep-link branch, while a missing or empty
        // value falls through to the "id" check.
        isThisActivityLaunchByDeepLink = !(TextUtils.isEmpty(countryIdExtra));

        if(isThisActivityLaunchByDeepLink) {
            countryID = countryIdExtra;

            AppUtils.showLoading(loadingDialog);

            // Skips the request if the activity is already closing. The loader shown just above
            // stays up in that case.
            if(!isFinishing()) {
                XApi.getCountryPlanProducts(this, userAccount.getUserId(), countryID,"0", new XApi.XApiCallback<CountryPlanObject>() {
                    @Override
                    public void onCompleted(CountryPlanObject result, XApi api) {
                        AppUtils.hideLoading(loadingDialog);
                        // Any of three failures (null result, status other than "OK", or null
                        // data) sends the user to the home page instead of finishing.
                        if(result != null) {
                            if (result.getStatus().equals("OK")) {
                                if (result.getData() != null) {
                                    // All view lookups and updates in this block run through
                                    // runOnUiThread so they happen on the UI thread.
                                    GetLocalDataActivity.this.runOnUiThread(() -> {
                                        data = result.getData().getPlans();
                                        final String title = result.getData().getCountry_title();
                                        final String bannerUrl = result.getData().getImg();
                                        final String fromPrice = result.getData().getFrom_price();
                                        // A deep-link entry has no scanned chip, so these are
                                        // reset. showProductInDetail then sends an empty ICCID and
                                        // leaves out the microchip extra.
                                        scannedIccid = "";
                                        microChipInfo = null;

                                        // The toolbar's back label is formatted with the country
                                        // title, the same as in the extras branch.
                                        setupNavigationToolbar(getString(R.string.activity_get_short_trip_data_select_btnBack,
                                                title));
                                        llLoader = findViewById(R.id.llLoader);
                                        llProducts = findViewById(R.id.llProducts);
                                        final TextView tvPriceFrom = findViewById(R.id.tvPriceFrom);
                                        final TextView tvCountryName = findViewById(R.id.tvCountryName);
                                        countryPlanInfoRL = findViewById(R.id.countryPlanInfoRL);


                                        rv_products = findViewById(R.id.rv_products);
                                        rv_products.setHasFixedSize(true);
                                        rv_products.setNestedScrollingEnabled(false);
                                        // Auto-measure lets the list size itself to its content
                                        // inside the scrolling parent, since nested scrolling is
                                        // turned off above.
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                                                getApplicationContext()) {
                                            @Override
                                            public boolean isAutoMeasureEnabled() {
                                                return true;
                                            }
                                        };
                                        rv_products.setLayoutManager(mLayoutManager);

                                        final ImageView ivBanner = findViewById(R.id.ivBanner);
                                        // Each header field is only set when its value is present.
                                        // Otherwise the layout's default stays.
                                        if (bannerUrl != null && !bannerUrl.isEmpty()) {
                                            XImage.with(getApplicationContext()).load(bannerUrl).into(ivBanner);
                                        }
                                        if (title != null && !title.isEmpty()) {
                                            tvCountryName.setText(title);
                                        }
                                        if (fromPrice != null && !fromPrice.isEmpty()) {
                                            // Formats the price in two steps. For example,
                                            // fromPrice "4.99" is first put into
                                            // default_sign_currency, and that result is then put
                                            // into txtFrom.
                                            tvPriceFrom.setText(String.format(
                                                    getResources().getString(R.string.activity_get_short_trip_data_select_txtFrom),
                                                    String.format(getResources().getString(R.string.default_sign_currency), fromPrice)));
                                        }
                                        // Must come after rv_products and the loader views are
                                        // assigned, because populateProductsList uses them.
                                        populateProductsList();


                                        // The variant picks the list id and label for the
                                        // analytics events. For example, country_id 12 with
                                        // "Local" gives "L12" and "Local Plan"; any other variant
                                        // gives "R12" and "Regional Plan".
                                        if (result.getData().getCountry_variant().equals("Local")) {
                                            AppUtils.sendViewItemListFirebaseEvent(result.getData().getCountry_title()+" Data Plan",
                                                    "L"+result.getData().getCountry_id(),
                                                    result.getData().getPlans());
                                            AppUtils.sendViewItemListAFEvent(result.getData().getCountry_title()+" Data Plan",
                                                    "Local Plan","L"+result.getData().getCountry_id(),
                                                    result.getData().getPlans(),
                                                    getApplicationContext());

                                        }
                                        else {
                                            AppUtils.sendViewItemListFirebaseEvent(result.getData().getCountry_title()+" Data Plan",
                                                    "R"+result.getData().getCountry_id(),
                                                    result.getData().getPlans());
                                            AppUtils.sendViewItemListAFEvent(result.getData().getCountry_title()+" Data Plan",
                                                    "Regional Plan",
                                                    "R"+result.getData().getCountry_id(),
                                                    result.getData().getPlans(),
                                                    getApplicationContext());

                                        }
                                    });
                                } else {
                                    new XAppRedirection(GetLocalDataActivity.this, Pages.HOME).redirect();
                                }

                            } else {
                                new XAppRedirection(GetLocalDataActivity.this, Pages.HOME).redirect();
                            }

                        } else {
                            new XAppRedirection(GetLocalDataActivity.this, Pages.HOME).redirect();
                        }
                    }

                    @Override
                    public void onError(Exception ex, XApi api) {
                        new XAppRedirection(GetLocalDataActivity.this, Pages.HOME).redirect();
                    }
                });
            }
        } else if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null) {
            // This branch needs the "id" extra. The other extras may be null, and each header
            // field checks for that.
            countryID = getIntent().getExtras().getString("id");
            final String title = getIntent().getExtras().getString("country");
            final String bannerUrl = getIntent().getExtras().getString("img");
            final String fromPrice = getIntent().getExtras().getString("fromPrice");
            scannedIccid = getIntent().getExtras().getString("iccid");
            // May be null. showProductInDetail only forwards it when it is non-null.
            microChipInfo = (MicroChipInfo) getIntent().getExtras().getSerializable("microchip_info");

            setupNavigationToolbar(getString(R.string.activity_get_short_trip_data_select_btnBack,
                    title));
            llLoader = findViewById(R.id.llLoader);
            llProducts = findViewById(R.id.llProducts);
            final TextView tvPriceFrom = findViewById(R.id.tvPriceFrom);
            final TextView tvCountryName = findViewById(R.id.tvCountryName);
            countryPlanInfoRL = findViewById(R.id.countryPlanInfoRL);


            rv_products = findViewById(R.id.rv_products);
            rv_products.setHasFixedSize(true);
            rv_products.setNestedScrollingEnabled(false);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                    this) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            rv_products.setLayoutManager(mLayoutManager);

            final ImageView ivBanner = findViewById(R.id.ivBanner);
            if (bannerUrl != null && !bannerUrl.isEmpty()) {
                XImage.with(GetLocalDataActivity.this).load(bannerUrl).into(ivBanner);
            }
            if (title != null && !title.isEmpty()) {
                tvCountryName.setText(title);
            }
            if (fromPrice != null && !fromPrice.isEmpty()) {
                tvPriceFrom.setText(String.format(
                        getResources().getString(R.string.activity_get_short_trip_data_select_txtFrom),
                        String.format(getResources().getString(R.string.default_sign_currency), fromPrice)));
            }

            // Only the plan list is fetched here. The header is already filled from the extras.
            loadProducts(false);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the loader and requests the country's plans. On success it stores them, attaches the
     * info-popup click, fills the list and sends the view-list events. On a null result, a status
     * other than "OK" or null data, it clears the API cache, shows a toast and finishes. The
     * fillDates argument is not read here.
     */
    private void loadProducts(boolean fillDates) {
        AppUtils.showLoading(loadingDialog);
        if(!(isFinishing())) {
            XApi.getCountryPlanProducts(this, userAccount.getUserId(), countryID, "0", new XApi.XApiCallback<CountryPlanObject>() {
                @Override
                public void onCompleted(CountryPlanObject result, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    Toast toastMsg;
                    if (result != null) {
                        if (result.getStatus().equals("OK")) {
                            if (result.getData() != null) {
                                GetLocalDataActivity.this.runOnUiThread(() -> {
                                    data = result.getData().getPlans();
                                    // This click handler is only attached on this path. A null or
                                    // empty popup text makes showCountryInfoDialog do nothing.
                                    countryPlanInfoRL.setOnClickListener(v -> showCountryInfoDialog(result.getData().getInfo_popup()));
                                    populateProductsList();
                                    if (result.getData().getCountry_variant().equals("Local")) {
                                        AppUtils.sendViewItemListFirebaseEvent(result.getData().getCountry_title()+" Data Plan",
                                                "L"+result.getData().getCountry_id(),
                                                result.getData().getPlans());
                                        AppUtils.sendViewItemListAFEvent(result.getData().getCountry_title()+" Data Plan",
                                                "Local Plan","L"+result.getData().getCountry_id(),
                                                result.getData().getPlans(),
                                                getApplicationContext());

                                    }
                                    else {
                                        AppUtils.sendViewItemListFirebaseEvent(result.getData().getCountry_title()+" Data Plan",
                                                "R"+result.getData().getCountry_id(),
                                                result.getData().getPlans());
                                        AppUtils.sendViewItemListAFEvent(result.getData().getCountry_title()+" Data Plan",
                                                "Regional Plan",
                                                "R"+result.getData().getCountry_id(),
                                                result.getData().getPlans(),
                                                getApplicationContext());

                                    }
                                });
                                // Returning skips the shared toast-and-finish tail that every
                                // failure branch below falls into.
                                return;
                            } else {
                                api.deleteCache();
                                toastMsg = Toast.makeText(GetLocalDataActivity.this.getApplicationContext(),
                                        getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT);
                            }
                        } else {
                            api.deleteCache();
                            // When the status is not OK, the server's own message is shown. The
                            // other failures use a fixed error string.
                            toastMsg = Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        api.deleteCache();
                        toastMsg = Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT);
                    }
                    // Each failure branch above assigns toastMsg, so it is never unassigned here.
                    toastMsg.show();
                    GetLocalDataActivity.this.finish();
                }

                @Override
                public void onError(Exception ex, XApi api) {
                    // A network or service error also clears the cache, hides the loader and
                    // closes the screen, with a different message.
                    api.deleteCache();
                    AppUtils.hideLoading(loadingDialog);
                    ex.printStackTrace();
                    Toast.makeText(GetLocalDataActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                    GetLocalDataActivity.this.finish();
                }
            });
        }
    }

    /**
     * Does nothing while data is null. The first call creates the adapter and attaches it. Later
     * calls only swap the list through setProducts. In both cases the product list is then shown
     * and the loader hidden.
     */
    private void populateProductsList() {
        if (data != null) {
            // A new listener is built on every call, but it is only used when the adapter is first
            // created.
            ProductsAdapter.ProductOnClickListener listener = (product, v) -> showProductInDetail(product);
            if (adapter == null) {
                adapter = new ProductsAdapter(this, data, listener);
                rv_products.setAdapter(adapter);
            } else {
                adapter.setProducts(data);
            }
            llProducts.setVisibility(View.VISIBLE);
            llLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a vertical LinearLayout with a centred title strip: 20dp white text on the scheme2
     * colour. The same params object is used for both the container and the title.
     */
    private void setDateTimeField() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",
                Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        Date date = newCalendar.getTime();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setLayoutParams(params);
        titleView.setPadding(20,10,20,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setText(getString(R.string.activity_get_short_trip_data_select_tvFromDate));
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setBackgroundColor(getResources().getColor(R.color.scheme2));

        linearLayout.addView(titleView);

    }
    /**
     * Shows the country's info text in a generic popup with no image and a single OK button. Null
     * or empty text returns without showing anything.
     */
    private void showCountryInfoDialog(String msg) {
        if(msg == null || msg.isEmpty()){
            return;
        }
        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(false);
        GenericButtonModel button = new GenericButtonModel();
        // The OK button's redirect value is "0".
        button.setRedirect("0");
        button.setTitle(getString(R.string.txt_ok));
        // The title is empty and the message carries the whole info text.
        GenericPopUpModel data = new GenericPopUpModel(false, false, null, imageModel, "", msg, button, null);
        AppUtils.showGenericInfoDialog(this, data, null, null);
    }

    /**
     * Opens the detail screen in CountryPlan checkout mode, passing the tapped product, the
     * scanned ICCID and, if present, the microchip info. It then slides the new screen up and
     * sends the select-item event.
     */
    private void showProductInDetail(Product product) {
        Intent intent = new Intent(GetLocalDataActivity.this, ProductInDetailsActivity.class);
        intent.putExtra("selectedProduct", product);
        intent.putExtra("scannedIccid", scannedIccid);
        if(microChipInfo != null){
            intent.putExtra("microchip_info", microChipInfo);
        }
        intent.putExtra("checkoutMode", XCheckout.CheckoutMode.CountryPlan);
        intent.putExtra("Come From", "Local Data Plan ");
        GetLocalDataActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
        // The analytics country name comes from the "country" extra, not from the API response.
        AppUtils.sendSelectItemFirebaseEvent(product, getIntent().getExtras().getString("country"),countryID);
    }
    /**
     * Back always clears the checkout items. A deep-link entry also destroys the XCheckout
     * instance and goes to the home page instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        XCheckout.getInstance().clearAll();
        if(this.isThisActivityLaunchByDeepLink) {
            XCheckout.destroy();
            new XAppRedirection(GetLocalDataActivity.this, Pages.HOME).redirect();
        } else {
            super.onBackPressed();
        }
    }
}
