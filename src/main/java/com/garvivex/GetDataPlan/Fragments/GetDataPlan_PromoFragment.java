/*
 * Shows promo data plans from a ProductObject and a scanned ICCID that arrive as fragment
 * arguments. onViewCreated looks up the views, and onActivityCreated then wires the proceed and
 * info buttons and calls loadProducts, which fills the list through PromoDataPlansAdapter and
 * switches between the announcement image and the product info block. A tap on a row goes to
 * updateDataInView, which marks the product with the tapped id as selected, stores it in
 * selectedProduct and refreshes the adapter. Proceed builds a DataPlan checkout holding that
 * product. It then either shows a microchip dialog, goes straight to checkout when the account has
 * a starter pack, or opens GetStarterPackActivity.
 */
package com.garvivex.GetDataPlan.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.XImage;
import com.garvivex.core.XUserAccount;
import com.garvivex.GetDataPlan.Fragments.Adapters.PromoDataPlansAdapter;
import com.garvivex.GetDataPlan.GetStarterPackActivity;
import com.garvivex.models.ClevertapModels.PromoDataPlanCTM;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductObject;
import com.garvivex.R;
import com.garvivex.StartApplication;
import com.squareup.picasso.Callback;

public class GetDataPlan_PromoFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. It is set to true when any view is destroyed, and
     * nothing here sets it back to false.
     */
    public static boolean isDestroyed = false;
    public static final int pageNum = 2;

    private ProductObject productObject;
    private Product selectedProduct;
    private ImageView promoIV;
    private LinearLayout productInfoLL, llNoPromo, llPromoItems;
    private TextView tvValidTil;
    private Button btnProceed;
    private CardView ivBanner;
    private RecyclerView rv_products;
    private PromoDataPlansAdapter adapter;
    private ImageButton ibProductInfo;
    private SessionManager session;
    /**
     * Defaults to empty text, so checkout receives "" when no arguments were supplied.
     */
    private String scannedIccid = "";

    /**
     * The bundle keys must match the ones read in onCreate, and the ProductObject has to be
     * Serializable to be stored in the bundle.
     */
    public static GetDataPlan_PromoFragment newInstance(ProductObject product, String scannedIccid) {
        GetDataPlan_PromoFragment fragment = new GetDataPlan_PromoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("productObject", product);
        bundle.putString("scannedIccid", scannedIccid);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed later by XUserAccount when proceed is pressed.
        session = SessionManager.getInstance(getContext());
        if (getArguments() != null) {
            productObject = (ProductObject) getArguments().getSerializable("productObject");
            // Falls back to "" when the key is absent.
            scannedIccid = getArguments().getString("scannedIccid", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_get_data_plan_promo, container, false);
    }

    @Override
    public void onDestroyView() {
        isDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promoIV = view.findViewById(R.id.promoIV);
        productInfoLL = view.findViewById(R.id.productInfoLL);
        llNoPromo = view.findViewById(R.id.llNoPromo);
        llPromoItems = view.findViewById(R.id.llPromoItems);
        ibProductInfo = view.findViewById(R.id.ibProductInfo);
        LinearLayout llPlanWarning = view.findViewById(R.id.llPlanWarning);
        // The plan warning section is always hidden on this screen.
        llPlanWarning.setVisibility(View.GONE);
        tvValidTil = view.findViewById(R.id.tvValidTil);
        btnProceed = view.findViewById(R.id.btnProceed);
        // INVISIBLE keeps the button's space in the layout; populateProductsList shows it only
        // when there are promo plans.
        btnProceed.setVisibility(View.INVISIBLE);
        ivBanner = view.findViewById(R.id.ivBanner);

        rv_products = view.findViewById(R.id.rv_products);
        rv_products.setHasFixedSize(true);
        // With nested scrolling off and auto-measure on, the list sizes itself to all of its rows
        // instead of scrolling separately from its parent.
        rv_products.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_products.setLayoutManager(layoutManager);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both the product object and a tapped selection are required; otherwise a toast asks the
        // user to pick a product.
        btnProceed.setOnClickListener(v -> {
            if (productObject != null && selectedProduct != null) {
                // The analytics event is sent only when a CleverTap instance exists.
                if (StartApplication.getCleverTapInstance() != null) {
                    StartApplication.getCleverTapInstance().pushEvent("Promo Data Plan Selected and Proceed",
                            PromoDataPlanCTM.pdpPlanSelectedAndProceedData(selectedProduct.getTitle(), selectedProduct.getPrice(), selectedProduct.getDesc()));
                }
                Log.e("Test product type", selectedProduct.getType());
                XUserAccount userAccount = XUserAccount.getInstance(session);
                XCheckout xCheckout = XCheckout.initializeWith(XCheckout.CheckoutMode.DataPlan);
                // Clearing first leaves this one plan as the only checkout item.
                xCheckout.clearAll();
                XCheckout.Item item = new XCheckout.Item();
                item.data = selectedProduct;
                // A stored quantity of 0 or less is sent as 1.
                item.qty = selectedProduct.getSelected_qty() > 0 ? selectedProduct.getSelected_qty() : 1;
                item.type = selectedProduct.getType();
                // Only a require_shipping value of 1 means shipping is needed.
                item.requireShipping = selectedProduct.getRequire_shipping() == 1;
                xCheckout.addCheckoutItem(item);
                xCheckout.setFeaturedInfoPopUp(selectedProduct.getInfo_popup());
                xCheckout.setScannedIccid(scannedIccid);

                // The microchip dialog appears only when the product flag is 1 and the microchip
                // info exists with status 1. Its first button opens the starter pack screen. Its
                // second button proceeds to checkout only when the user already has a starter
                // pack, and otherwise just closes the dialog.
                if (selectedProduct.getShow_microchip_info() == 1 && productObject.getMicrochip_info() != null && productObject.getMicrochip_info().getStatus() == 1) {
                    // Without this check, getActivity could be null when the dialog is built.
                    if (isAdded()) {
                        AppUtils.showNoMicroChipDialog(getActivity(), productObject.getMicrochip_info().getTitle(), productObject.getMicrochip_info().getInfo(), productObject.getMicrochip_info().getPromo_title(), productObject.getMicrochip_info().getInfo_img(), productObject.getMicrochip_info().getButton_title1()
                                , productObject.getMicrochip_info().getButton_title2(), dialog -> {
                                    dialog.dismiss();
                                    Intent i = new Intent(getActivity(), GetStarterPackActivity.class);
                                    i.putExtra("Come From", "Promo Data Plan ".trim());
                                    startActivity(i);
                                }, dialog -> {
                                    dialog.dismiss();
                                    if (userAccount.hasStarterPack()) {
                                        xCheckout.proceed(getActivity());
                                    }
                                });
                    }

                } else {
                    // Without the microchip prompt, owning a starter pack decides between checkout
                    // and the starter pack screen.
                    if (userAccount.hasStarterPack()) {
                        xCheckout.proceed(getActivity());
                    } else {
                        Intent i = new Intent(getActivity(), GetStarterPackActivity.class);
                        i.putExtra("Come From", "Promo Data Plan ".trim());
                        startActivity(i);
                    }
                }


            } else {
                Toast.makeText(v.getContext(), getString(R.string.toast_please_select_product), Toast.LENGTH_SHORT).show();
            }
        });

        // The info dialog opens only for a selected product with non-empty popup text, and only
        // while the activity is not finishing.
        ibProductInfo.setOnClickListener(v -> {
            if (selectedProduct != null) {
                if (selectedProduct.getInfo_popup() != null && !selectedProduct.getInfo_popup().equals("")) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        AppUtils.showInfoDialog(getActivity(), false, false, false, null, selectedProduct.getInfo_popup(), true, null, null, null, Dialog::dismiss, null);
                    }
                }
            }
        });

        // Runs last, so the click listeners and views are ready before the list is filled.
        loadProducts();
    }

    private void loadProducts() {
        if (productObject != null) {
            populateProductsList();

            // The announcement image is tried only when the status is exactly "YES"; any other
            // status, or null, shows the product info block instead.
            if (productObject.getPromo_data_announcement() != null) {
                //Promo data announcement - start
                String promoPlanAnnouncement = productObject.getPromo_data_announcement().getStatus();
                if (promoPlanAnnouncement != null && promoPlanAnnouncement.equals("YES")) {
                    String imageUrl = productObject.getPromo_data_announcement().getImageUrl();
                    // Exceptions thrown while starting the load get the same fallback as an
                    // onError callback.
                    try {
                        XImage.with(getActivity()).load(imageUrl).into(promoIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                // A loaded image replaces the product info block and disables the
                                // banner card.
                                promoIV.setVisibility(View.VISIBLE);
                                productInfoLL.setVisibility(View.GONE);
                                ivBanner.setEnabled(false);
                            }

                            @Override
                            public void onError(Exception e) {
                                promoIV.setVisibility(View.GONE);
                                productInfoLL.setVisibility(View.VISIBLE);
                                ivBanner.setEnabled(true);
                            }
                        });
                    } catch (Exception e) {
                        promoIV.setVisibility(View.GONE);
                        productInfoLL.setVisibility(View.VISIBLE);
                        ivBanner.setEnabled(true);
                    }
                } else {
                    promoIV.setVisibility(View.GONE);
                    productInfoLL.setVisibility(View.VISIBLE);
                    ivBanner.setEnabled(true);
                }
                //End
            }
        }
    }

    private void populateProductsList() {
        // Works only while attached, since the adapter needs the activity.
        if (isAdded() && getActivity() != null) {
            if (productObject != null) {
                //Populate list of products
                if (productObject.getPromoplan() != null && !productObject.getPromoplan().isEmpty()) {
                    // The lambda parameter hides the field of the same name, and only its id is
                    // passed on.
                    PromoDataPlansAdapter.ProductOnClickListener listener = (selectedProduct, view) -> {
                        updateDataInView(selectedProduct.getId());
                    };
                    adapter = new PromoDataPlansAdapter(getActivity(), productObject.getPromoplan(), listener);
                    rv_products.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The proceed button becomes visible only once there are plans to pick.
                    btnProceed.setVisibility(View.VISIBLE);
                    llPromoItems.setVisibility(View.VISIBLE);
                    llNoPromo.setVisibility(View.GONE);
                } else {
                    llPromoItems.setVisibility(View.GONE);
                    llNoPromo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //Update data in view
    private void updateDataInView(String selectedId) {
        // A null or empty id leaves the selection unchanged.
        if (selectedId!=null && !selectedId.isEmpty()){
            if (productObject != null) {
                // Each plan is marked selected exactly when its id matches. With duplicate ids,
                // every match is marked selected, and selectedProduct ends up as the last match.
                for (Product product : productObject.getPromoplan()) {
                    if (product.getId().equals(selectedId)) {
                        selectedProduct = product;
                        // Empty expiry text leaves the previous valid-until text on screen.
                        if (product.getExpiry_txt() != null && !product.getExpiry_txt().isEmpty())
                            tvValidTil.setText(product.getExpiry_txt());

                        if (ibProductInfo != null) {
                            // INVISIBLE rather than GONE keeps the button's place in the layout.
                            ibProductInfo.setVisibility(product.getInfo_popup() != null && !product.getInfo_popup().equals("") ? View.VISIBLE : View.INVISIBLE);
                        }

                        product.setSelected(true);
                    } else {
                        product.setSelected(false);
                    }
                }

                //Notify the data changed
                adapter.setGlobalPlans(productObject.getPromoplan());
                // The same list is passed back to the adapter, and the notify call rebinds every
                // row so the new selected flags show.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
