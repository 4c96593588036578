/*
 * Shows the data plans for one country, lets the user pick an arrival date and a plan, and hands
 * the choice to the checkout. onCreate reads the country from the intent extras and loads the plan
 * list without a date. loadView then fills the header and builds the list. Tapping a plan before
 * any date is set opens the date picker; the picked date is stored in arrivalDate, the plans are
 * reloaded for that date, and then the tapped plan is marked. The fields data, selectedProduct and
 * arrivalDate carry that state between the server callbacks, the list and the proceed button.
 */
package com.garvivex.GetDataPlan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.BaseActivity;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.XImage;
import com.garvivex.GetDataPlan.Adapters.CountryPlansAdapter;
import com.garvivex.models.ClevertapModels.LocalDataPlanCTM;
import com.garvivex.models.Products.Country;
import com.garvivex.models.Products.CountryPlanObject;
import com.garvivex.models.Products.MicroChipInfo;
import com.garvivex.models.Products.Product;
import com.garvivex.R;

import dmax.dialog.SpotsDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetLocalDataActivity extends BaseActivity {

    /**
     * Plan list from the latest server response, replaced on each reload; it is the list handed to
     * the adapter, so selection flags set on its items show in the list.
     */
    ArrayList<Product> data;
    /**
     * Plan the user has chosen; stays null until updateDataInView finds an enabled plan with the
     * tapped id, and the proceed button only shows a toast while it is null.
     */
    private Product selectedProduct;

    private String countryID;
    /**
     * Arrival date in yyyy-MM-dd form as sent to the server; null until the date picker sets it,
     * and once set, plan taps select directly instead of opening the picker.
     */
    private String arrivalDate;
    private String scannedIccid = "";
    private RecyclerView rv_products;
    AlertDialog loading;
    private TextView tvFromDate, tvPriceFrom, tvCountryName;
    /**
     * Holds the picked date between picker openings; each pick callback overwrites it.
     */
    private Calendar dateSelected = Calendar.getInstance();
    private LinearLayout llLoader, llProducts;
    private RelativeLayout countryPlanInfoRL;
    private CountryPlansAdapter adapter;


    /**
     * Builds a new blocking loading dialog on every call but shows it only when showLoader is
     * true, so the first load relies on the layout's loader view instead. The request carries
     * arrivalDate, which is null on the first load and set after a date is picked. A null
     * response, a non-OK status or an error shows a toast and closes the activity.
     */
    private void loadProducts(Product product, boolean showLoader){
        loading = new SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.dialog_loading)).setTheme(R.style.CustomSpotDialog).build();
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        if (showLoader) loading.show();

        // A closing activity does not start a request whose callback would then update it.
        if (!isFinishing()) {
            XApi.getCountryPlanProducts(this, userAccount.getUserId(), countryID, arrivalDate, new XApi.XApiCallback<CountryPlanObject>() {
                @Override
                public void onCompleted(CountryPlanObject response) {
                    if (response != null) {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        // Only an OK status with data goes on to the list; OK with null data
                        // leaves the screen as it is.
                        if (response.getStatus().equals("OK")) {
                            if (response.getData() != null) {
                                // data is assigned inside the UI-thread block, so it changes
                                // together with the view update that reads it.
                                runOnUiThread(()->{
                                    data = response.getData().getPlans();
                                    loadView(product, response.getData());
                                });
                            }

                        } else{
                            if (loading != null && loading.isShowing())
                                loading.dismiss();
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        }
                    } else{
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    runOnUiThread(() -> {
                        Toast.makeText(GetLocalDataActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }
            });
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    final void loadView(Product product, @NonNull Country country) {
        showInitialInfo(country);
        if (adapter == null || arrivalDate == null || arrivalDate.isEmpty()) {
            populateProductsList();
        } else {
            updateDataInView(product);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void populateProductsList() {
        if (data != null) {
            // A tap before any date is chosen opens the picker for that plan, and the plan is
            // selected only after the reload for the picked date; later taps select at once.
            CountryPlansAdapter.PlanOnClickListener listener = (product, selPos) -> {
                if (arrivalDate == null || arrivalDate.isEmpty()) {
                    setDateTimeField(product);
                } else {
                    updateDataInView(product);
                }

            };
            adapter = new CountryPlansAdapter(this, data, listener);
            rv_products.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            llProducts.setVisibility(View.VISIBLE);
            llLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a picker for the arrival date; a pick stores the date and reloads the plans with
     * product carried along to be selected afterwards. product is null when opened from the date
     * bar or set button before any plan is chosen.
     */
    private void setDateTimeField(final Product product) {
        final SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

        final Calendar newCalendar = Calendar.getInstance();
        final Date todayDate = newCalendar.getTime();

        ///////////// custom dialog title
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout liCustomTitle = new LinearLayout(this);
        liCustomTitle.setLayoutParams(params);
        liCustomTitle.setOrientation(LinearLayout.VERTICAL);

        TextView custTitle  = new TextView(this);
        TextView custTitle2  = new TextView(this);

        custTitle.setLayoutParams(params);
        custTitle.setPadding(20, 10, 20, 10);
        custTitle.setGravity(Gravity.CENTER);
        custTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        custTitle.setText(getString(R.string.activity_get_short_trip_data_select_tvFromDate));
        custTitle.setTextColor(Color.parseColor("#000000"));
        custTitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
        liCustomTitle.addView(custTitle);

        // Days ahead that the earliest selectable date must lie: 10 without a starter pack, with a
        // subtitle saying so, and 0 with one, so today itself can be chosen.
        int rules;

        if (!userAccount.hasStarterPack()) {
            rules = 10;

            custTitle2.setLayoutParams(params);
            // The title is measured unconstrained so the subtitle can be given the same width.
            custTitle.measure(0,0);
            custTitle2.setWidth(custTitle.getMeasuredWidth());
            custTitle2.setPadding(20, 0, 20, 10);
            custTitle2.setGravity(Gravity.CENTER);
            custTitle2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            custTitle2.setText(String.format(getString(R.string.txt_select_days_ahead),rules));
            custTitle2.setTextColor(getResources().getColor(R.color.medium_gray));
            custTitle2.setBackgroundColor(Color.parseColor("#FFFFFF"));

            liCustomTitle.addView(custTitle2);
        }

        else{
            rules = 0;
        }


        // Moves the picker's starting and minimum date forward by that many days; for example, on
        // 1 March without a starter pack the picker opens on 11 March and earlier days are
        // disabled.
        newCalendar.add(Calendar.DAY_OF_MONTH, rules);
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, (view, year, monthOfYear, dayOfMonth) -> {
            // Sets midnight of the picked day; seconds and milliseconds keep whatever the calendar
            // last held.
            dateSelected.set(year, monthOfYear, dayOfMonth, 0, 0);

            // Error check
            if (dateSelected.getTime().getTime() < todayDate.getTime()) {
                // Picking today yields midnight, which is earlier than todayDate taken when the
                // dialog opened, so it is replaced by that moment; both still format to the same
                // day.
                dateSelected.setTime(todayDate);
            }

            tvFromDate.setText(displayFormat.format(dateSelected.getTime()));

            // Formatted date for server
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // Setting the date before loadProducts makes the reload fetch plans for this date and
            // makes loadView re-select rather than rebuild the list.
            arrivalDate = serverDateFormat.format(dateSelected.getTime());
            loadProducts(product, true);
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        try {
            // A failure here is only logged, leaving the picker without a lower bound.
            fromDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maximum plan duration in years as text; null or empty leaves no upper bound, and a
        // non-number is caught and logged.
        String years = session.getPlanMaxYearDuration();

        if (years != null && !years.equals("")) {
            try {               // Service plan duration in years
                int service_year_duration = Integer.parseInt(years);
                // Years times 365 days in milliseconds, with 0 treated as 1 year; for example "2"
                // gives 2 × 31,536,000 s × 1000 = 63,072,000,000 ms after the moment the dialog
                // opened.
                long service_plan_duration_millis = ((service_year_duration == 0)?1:service_year_duration) * 365 * 24 * 60 * 60 * 1000L;
                // Max date
                Date tripAfter365Days = new Date(todayDate.getTime() + service_plan_duration_millis);
                fromDatePickerDialog.getDatePicker().setMaxDate(tripAfter365Days.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fromDatePickerDialog.setCustomTitle(liCustomTitle);

        // The picker is not shown once the activity is closing.
        if (!isFinishing()) {
            fromDatePickerDialog.show();
        }

    }

    /**
     * Shows the country's info text in a dialog whose button only dismisses it; null or empty text
     * shows nothing.
     */
    private void showCountryInfoDialog(String infoPopUp) {
        if (infoPopUp != null && !infoPopUp.isEmpty()) {
            AppUtils.showInfoDialog(GetLocalDataActivity.this, false, false, false, null, infoPopUp, true, null, null, null, Dialog::dismiss, null);
        }

    }

    /**
     * Fills the country name and starting price and wires the info panel to the popup. The popup
     * also opens on its own the first time a country id is missing from the session's seen list,
     * and the id is then recorded.
     */
    private void showInitialInfo(@NonNull Country countryObj) {

        if (countryObj.getCountry_title() != null) {
            tvCountryName.setText(countryObj.getCountry_title());
        }

        if (countryObj.getFrom_price() != null) {
            tvPriceFrom.setText(getString(R.string.activity_get_short_trip_data_select_txtFrom, String.format(getString(R.string.default_sign_currency), countryObj.getFrom_price())));
        }

        countryPlanInfoRL.setOnClickListener(v -> showCountryInfoDialog(countryObj.getInfo_popup()));


        //Determine if user has seen initial popup for this country
        List<String> seenCountries = session.getSeenCountryPlan();

        // An empty list gets the id added before the popup is shown; a null list is passed back as
        // is, with nothing recorded, and the popup is still shown.
        if (seenCountries == null || seenCountries.size() == 0) {
            if (seenCountries != null) {
                seenCountries.add(countryID);
            }
            session.setSeenCountryPlan(seenCountries);
            showCountryInfoDialog(countryObj.getInfo_popup());

        } else if (!seenCountries.contains(countryID)) {
            seenCountries.add(countryID);
            showCountryInfoDialog(countryObj.getInfo_popup());
        }

        // The list is stored again on every path, including when the id was already present.
        session.setSeenCountryPlan(seenCountries);

    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateDataInView(Product selected) {
        if (data != null) {
            Log.e("PLANS", String.valueOf(data));
            Log.e("PLANS DT", String.valueOf(arrivalDate));
            if (selected != null) {     // Perform selection from new user selection
                selectedProduct = null;
                for (Product product : data) {
                    if (product.getId().equals(selected.getId()) && product.getEnable() == 1) {
                        selectedProduct = product;
                        product.setSelected(true);
                    } else {
                        product.setSelected(false);
                    }
                }
            }
            adapter.setUpdated(true);
            adapter.setCountryPlans(data);
        }
    }


    @Override
    public void onBackPressed() {
        // Clear cart items
        XCheckout.initialize().clearAll();

        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_local_data);

        // The country id extra is required and its absence closes the screen at once. Other extras
        // may be missing, in which case getString returns null, so scannedIccid becomes null
        // rather than empty.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getString("id") == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        countryID = getIntent().getExtras().getString("id");
        String countryTitle = getIntent().getExtras().getString("country");
        String countryImg = getIntent().getExtras().getString("img");
        scannedIccid = getIntent().getExtras().getString("iccid");
        MicroChipInfo microChipInfo = (MicroChipInfo) getIntent().getExtras().getSerializable("microchip_info");


        Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_get_short_trip_data_select_btnBack, countryTitle));
        }

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        llLoader = findViewById(R.id.llLoader);
        llProducts = findViewById(R.id.llProducts);
        tvPriceFrom = findViewById(R.id.tvPriceFrom);
        tvCountryName = findViewById(R.id.tvCountryName);
        countryPlanInfoRL = findViewById(R.id.countryPlanInfoRL);

        tvFromDate = findViewById(R.id.tvFromDate);

        LinearLayout llDateBar = findViewById(R.id.llDateBar);
        // Both the date bar and the set button reopen the picker with the current selection, which
        // may be null.
        llDateBar.setOnClickListener(v -> setDateTimeField(selectedProduct));

        findViewById(R.id.btnSet).setOnClickListener(v -> setDateTimeField(selectedProduct));

        rv_products = findViewById(R.id.rv_products);
        rv_products.setHasFixedSize(true);

        rv_products.setNestedScrollingEnabled(false);

        // Auto-measure is forced on so the list, with nested scrolling off, sizes itself to its
        // content.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_products.setLayoutManager(mLayoutManager);

        ImageView ivBanner = findViewById(R.id.ivBanner);
        if (countryImg != null && !countryImg.isEmpty()) {
            XImage.with(this).load(countryImg).into(ivBanner);
        }

        tvCountryName.setText(countryTitle);


        Button btnProceed = findViewById(R.id.btnProceed);

        btnProceed.setOnClickListener(v -> {
            // Proceeding needs both a date and a selected plan; otherwise a toast asks for a
            // product.
            if (arrivalDate != null && selectedProduct != null) {
                //*************** Clever Tap Properties **********************//
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = null;
                try {
                    // Parsed back to a Date only for the analytics event; if parsing fails, date
                    // stays null and the event is still sent.
                    date = originalFormat.parse(arrivalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                pushEvent("Local Data Plan Selected and Proceed", LocalDataPlanCTM.ldpPlanSelectedAndProceedData(selectedProduct.getTitle(), selectedProduct.getPrice(), selectedProduct.getDesc(), date));

                // The country plan checkout is emptied before the one plan is added, so it holds
                // just this plan with its arrival date, info text and scanned ICCID.
                XCheckout xCheckout = XCheckout.initializeWith(XCheckout.CheckoutMode.CountryPlan);

                // Clear any pre-existing checkouts
                xCheckout.clearAll();

                //Add product to cart
                XCheckout.Item item = new XCheckout.Item();
                item.data = selectedProduct;
                // A selected quantity of 0 or less is sent as 1.
                item.qty = (selectedProduct.getSelected_qty() > 0) ? selectedProduct.getSelected_qty() : 1;
                item.type = selectedProduct.getType();
                item.requireShipping = selectedProduct.getRequire_shipping() == 1;
                xCheckout.addCheckoutItem(item);
                xCheckout.setArrivalDate(arrivalDate);
                xCheckout.setFeaturedInfoPopUp(selectedProduct.getInfo_popup());
                xCheckout.setScannedIccid(scannedIccid);

                // When the plan asks for microchip info and the supplied info has status 1, a
                // dialog opens: its first button leads to the starter pack screen, and its second
                // proceeds to checkout only for users who already have a starter pack. Otherwise
                // users with a starter pack go straight to checkout and the rest to the starter
                // pack screen.
                if ((selectedProduct.getShow_microchip_info() == 1) && microChipInfo != null && microChipInfo.getStatus() == 1){
                    if (!isFinishing()) {
                        AppUtils.showNoMicroChipDialog(GetLocalDataActivity.this, microChipInfo.getTitle(), microChipInfo.getInfo(), microChipInfo.getPromo_title(), microChipInfo.getInfo_img(), microChipInfo.getButton_title1(), microChipInfo.getButton_title2(), dialog -> {
                            dialog.dismiss();
                            Intent intent = new Intent(GetLocalDataActivity.this, GetStarterPackActivity.class);
                            // Tells the starter pack screen where the user came from for its
                            // page-view event; the trimmed value is "Local Data Plan".
                            intent.putExtra("Come From", "Local Data Plan ".trim());
                            startActivity(intent);
                        }, dialog -> {
                            dialog.dismiss();
                            if (userAccount.hasStarterPack()) {
                                xCheckout.proceed(GetLocalDataActivity.this);
                            }
                        });
                    }

                }else {

                    if (userAccount.hasStarterPack()) {
                        xCheckout.proceed(GetLocalDataActivity.this);
                    }else{
                        Intent intent = new Intent(GetLocalDataActivity.this, GetStarterPackActivity.class);
                        intent.putExtra("Come From", "Local Data Plan ".trim());
                        startActivity(intent);
                    }
                }




            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_please_select_product), Toast.LENGTH_SHORT).show();
            }
        });

        // First load, with no date, no selection and no dialog; the layout's loader view stays
        // until the list is built.
        loadProducts(selectedProduct, false);
    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
