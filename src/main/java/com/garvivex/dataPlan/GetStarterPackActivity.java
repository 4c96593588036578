/*
 * Lists the starter-pack products and opens the detail screen for the one tapped. onCreate gets
 * the StarterPack checkout, stores the redemption id from the extras (0 if absent) and builds two
 * request values: the arrival date already held by the checkout, and "1" or "0" for whether its
 * cart is empty. loadProducts adds the device's eSIM support flag, sends the request, fills the
 * list on success and sends the view-list events. On failure it clears the API cache, shows a
 * toast and finishes. Pressing back clears the checkout items.
 */
package com.garvivex.dataPlan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.ProductsAdapter;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductResponseObject;

import java.util.ArrayList;

public class GetStarterPackActivity extends BaseActivity {
    private LinearLayout llLoader, llProducts;
    private RecyclerView rv_products;
    private ProductsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_starter_pack);
        setupNavigationToolbar(getString(R.string.card_get_starter_pack));
        // The checkout instance is fetched in StarterPack mode before anything reads its arrival
        // date or cart.
        XCheckout xCheckout = XCheckout.getInstanceFor(XCheckout.CheckoutMode.StarterPack);
        int redemptionId = getIntentExtras().getInt("redemption_id", 0);
        xCheckout.setRedemptionId(redemptionId);

        final String comeFrom = getIntentExtras().getString("Come From");
        String arrivalDate = xCheckout.getArrivalDate();
        // For example, a checkout with no items sends "1", and one with any items sends "0".
        String emptyCartOrRedeeming = (xCheckout.getCheckoutItems().isEmpty())?"1":"0";
        if(comeFrom != null && !comeFrom.isEmpty()) {

        }

        llLoader = findViewById(R.id.llLoader);
        llProducts = findViewById(R.id.llProducts);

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


        this.loadProducts(arrivalDate,emptyCartOrRedeeming,redemptionId);
    }

    private void loadProducts(String arrivalDate, String emptyCartOrRedeeming, int redemptionId) {
        if(!isFinishing()) {
            boolean isDeviceSupported = this.session.getDeviceInfo().isEsimSupported();
            // A null arrival date is sent as "". eSIM support is sent as "1" or "0".
            XApi.getStarterPackProducts(this, userAccount.getUserId(),(arrivalDate==null)?"":arrivalDate, emptyCartOrRedeeming, redemptionId, (isDeviceSupported)?"1":"0", new XApi.XApiCallback<ProductResponseObject>() {
                @Override
                public void onCompleted(ProductResponseObject result, XApi api) {
                    Toast toastMsg;
                    if (result != null) {
                        if (result.getStatus().equals("OK")) {
                            if (result.getData() != null) {
                               // Only filling the list is posted to the UI thread. The analytics
                               // events below are sent straight from the callback.
                               GetStarterPackActivity.this.runOnUiThread(() ->populateProductsList(result.getData().getStarterpack()));
                                AppUtils.sendViewItemListFirebaseEvent("Starter Pack List",
                                        "SP001",
                                        result.getData().getStarterpack());
                                AppUtils.sendViewItemListAFEvent("Starter Pack",
                                        "SIM",
                                        "SP001",
                                        result.getData().getStarterpack(),
                                        getApplicationContext());
                                // Returning skips the shared toast-and-finish tail used by the
                                // failure branches.
                                return;
                            } else {
                                api.deleteCache();
                                toastMsg = Toast.makeText(GetStarterPackActivity.this, getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT);
                            }
                        } else {
                            api.deleteCache();
                            // For a status other than OK, the server's message is shown. A null
                            // result or null data uses a fixed error string.
                            toastMsg = Toast.makeText(GetStarterPackActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        api.deleteCache();
                        toastMsg = Toast.makeText(GetStarterPackActivity.this, getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT);
                    }
                    toastMsg.show();
                    GetStarterPackActivity.this.finish();
                }

                @Override
                public void onError(Exception ex, XApi api) {
                    api.deleteCache();
                    Toast.makeText(GetStarterPackActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                    GetStarterPackActivity.this.finish();
                }
            });
        }
    }

    /**
     * Null products leaves the screen as it is. The list is shown and the loader hidden only on
     * the first call, which creates the adapter. Later calls just swap the items.
     */
    private void populateProductsList(ArrayList<Product> products) {
        if (products != null) {
            if (adapter == null) {
                ProductsAdapter.ProductOnClickListener listener = (product, v) -> showProductInDetail(product);
                adapter = new ProductsAdapter(this, products, listener);
                rv_products.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                llProducts.setVisibility(View.VISIBLE);
                llLoader.setVisibility(View.GONE);
            } else {
                adapter.setProducts(products);
            }
        }
    }

    private void showProductInDetail(Product product) {
        Intent intent = new Intent(GetStarterPackActivity.this, ProductInDetailsActivity.class);
        intent.putExtra("selectedProduct", product);
        intent.putExtra("checkoutMode", XCheckout.CheckoutMode.StarterPack);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
        // Starter-pack selections are logged with an empty list name and an empty id.
        AppUtils.sendSelectItemFirebaseEvent(product,"","");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Clears the checkout items before the normal back navigation.
        XCheckout.getInstance().clearAll();
        super.onBackPressed();
    }
}
