/*
 * Lists starter pack products, lets the user select one and sends it to the checkout. onCreate
 * sets up the list and buttons, logs a page-view event when a Come From extra is present, and
 * starts loadProducts. The response fills data, and populateProductsList shows it. A tap marks the
 * chosen pack in updateDataInView, which also shows or hides the info button. The proceed button
 * adds that pack to the starter pack checkout. data and selectedProduct are the state shared
 * between the callback, the list and the buttons.
 */
package com.garvivex.GetDataPlan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.BaseActivity;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.GetDataPlan.Adapters.StarterPackAdapter;
import com.garvivex.models.ClevertapModels.GetStartetPackActivityCTM;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductResponseObject;
import com.garvivex.R;

import java.util.ArrayList;

public class GetStarterPackActivity extends BaseActivity{
    /**
     * Packs from the latest response, shared with the adapter so selection flags set here appear
     * in the list.
     */
    ArrayList<Product> data;
    /**
     * Enabled pack the user tapped; while it is null, proceed shows a toast and the info button
     * does nothing.
     */
    private Product selectedProduct;

    private RecyclerView rv_products;
    private ImageButton ibProductInfo;
    private LinearLayout llLoader, llProducts;
    private StarterPackAdapter adapter;



    /**
     * A null response, a non-OK status or an error shows a toast and finishes the activity. data
     * is assigned on the callback thread, and the list build, toasts and finish are posted to the
     * UI thread.
     */
    private void loadProducts(){
        if (!isFinishing()) {
            XApi.getStarterPackProducts(this, userAccount.getUserId(), new XApi.XApiCallback<ProductResponseObject>() {
                @Override
                public void onCompleted(ProductResponseObject response) {
                    if (response != null) {
                        // OK with null data does nothing, leaving the loader view showing.
                        if (response.getStatus().equals("OK")) {
                            if (response.getData() != null) {
                                data = response.getData().getStarterpack();

                                runOnUiThread(()-> populateProductsList());
                            }

                        } else{
                            runOnUiThread(() -> {
                                Toast.makeText(GetStarterPackActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        }
                    } else{
                        runOnUiThread(() -> {
                            Toast.makeText(GetStarterPackActivity.this, getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }
                }

                @Override
                public void onError(Exception exception) {
                    runOnUiThread(() -> {
                        Toast.makeText(GetStarterPackActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }
            });
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    final void populateProductsList(){
        if (data!=null){
            if (adapter == null) {
                StarterPackAdapter.PackOnClickListener listener = (item, position) -> {
                    updateDataInView(item);
                };
                adapter = new StarterPackAdapter(this, data, listener);
                rv_products.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                llProducts.setVisibility(View.VISIBLE);
                llLoader.setVisibility(View.GONE);
            }else{
                adapter.setStarterPacks(data);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateDataInView(Product selected) {
        if (data != null && selected != null) {
            // Perform selection from new user selection
            selectedProduct = null;
            for (Product product : data) {
                if (product.getId().equals(selected.getId()) && product.getEnable() == 1) {
                    selectedProduct = product;
                    if (ibProductInfo != null) {
                        ibProductInfo.setVisibility((product.getInfo_popup() == null || product.getInfo_popup().isEmpty()) ? View.INVISIBLE : View.VISIBLE);
                    }
                    product.setSelected(true);
                } else {
                    product.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_get_starter_pack);


        Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.card_get_starter_pack));
        }

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        //*************** Clever Tap Properties **********************//
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("Come From") != null) {
            String dataComingFrom = getIntent().getExtras().getString("Come From");
            pushEvent("Get Starter Pack Page Viewed", GetStartetPackActivityCTM.gspComeFromData(dataComingFrom));
        }

        llLoader = findViewById(R.id.llLoader);
        llProducts = findViewById(R.id.llProducts);

        ibProductInfo = findViewById(R.id.ibProductInfo);
        rv_products = findViewById(R.id.rv_products);
        rv_products.setHasFixedSize(true);

        rv_products.setNestedScrollingEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_products.setLayoutManager(mLayoutManager);
        Button btnProceed = findViewById(R.id.btnProceed);

        btnProceed.setOnClickListener(v -> {
            if (selectedProduct != null) {
                //*************** Clever Tap Properties **********************//
                pushEvent("Get Starter Pack Product Selected and Proceed", GetStartetPackActivityCTM.gspProductSelectedAndProceedData(selectedProduct.getTitle(), selectedProduct.getPrice(), selectedProduct.getSelected_qty()));

                XCheckout xCheckout = XCheckout.initializeWith(XCheckout.CheckoutMode.StarterPack);

                // Clear any pre-existing checkouts
                xCheckout.clearItems(selectedProduct.getType());

                //Add product to cart
                XCheckout.Item item = new XCheckout.Item();
                item.data = selectedProduct;
                // A selected quantity of 0 or less becomes 1.
                item.qty = (selectedProduct.getSelected_qty() > 0) ? selectedProduct.getSelected_qty() : 1;
                item.type = selectedProduct.getType();
                item.requireShipping = selectedProduct.getRequire_shipping() == 1;
                xCheckout.addCheckoutItem(item);
                xCheckout.proceed(GetStarterPackActivity.this); // Proceed to next activity
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_please_select_product), Toast.LENGTH_SHORT).show();
            }
        });

        // Opens the selected pack's info text only when there is some and the activity is not
        // closing.
        ibProductInfo.setOnClickListener(v -> {
            if (selectedProduct != null && selectedProduct.getInfo_popup() != null && !selectedProduct.getInfo_popup().isEmpty()) {
                if (!isFinishing()) {
                    AppUtils.showInfoDialog(GetStarterPackActivity.this, false, false, false, null, selectedProduct.getInfo_popup(), true, null, null, null, Dialog::dismiss, null);
                }
            }
        });

        // The load starts last, after the list, its layout manager and the buttons are set up, so
        // the callback finds them ready.
        loadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
