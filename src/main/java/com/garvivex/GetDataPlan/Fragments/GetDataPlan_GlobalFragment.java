/*
 * Shows a list of global data plans from a ProductObject passed in the fragment's arguments, lets
 * the user pick one, and sends the chosen plan to checkout or to a starter pack screen.
 * newInstance stores the arguments and onCreate reads them back together with the session.
 * onViewCreated binds the views and sets up the RecyclerView, and onActivityCreated then shows the
 * membership warning, wires the click listeners and finally calls loadProducts. A tap on a row
 * calls updateDataInView, which records selectedProduct. The proceed and info buttons read that
 * shared field.
 */
package com.garvivex.GetDataPlan.Fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.garvivex.DataUsageExamplesActivity;
import com.garvivex.GetDataPlan.Fragments.Adapters.GlobalDataPlansAdapter;
import com.garvivex.GetDataPlan.GetStarterPackActivity;
import com.garvivex.models.ClevertapModels.GlobalDataPlanCTM;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductObject;
import com.garvivex.R;
import com.garvivex.StartApplication;
import com.squareup.picasso.Callback;

public class GetDataPlan_GlobalFragment extends Fragment {
    public static final int pageNum = 0;
    /**
     * Filled from the arguments in onCreate. Every method that uses it checks it for null first.
     */
    private ProductObject productObject = null;
    /**
     * Stays null until a row is tapped. Proceed shows a toast and the info button does nothing
     * while it is null.
     */
    private Product selectedProduct = null;
    /**
     * Static, so every instance of this fragment shares it. It is set to true in onDestroyView.
     */
    public static boolean isDestroyed = false;
    private ImageView promoIV =null;
    private LinearLayout productInfoLL = null;
    private CardView ivBanner = null;
    private Button btnProceed;
    private ImageButton ibProductInfo = null;
    private LinearLayout llPlanWarning;
    private TextView tvPlanWarningInfo;
    private TextView tvValidTil;
    /**
     * Empty unless the arguments carry an ICCID. It is handed to checkout unchanged.
     */
    private String scannedIccid = "";

    private RecyclerView rv_products;

    private GlobalDataPlansAdapter adapter;
    private SessionManager session;

    public GetDataPlan_GlobalFragment() {
    }

    // Display the plans list and the extra data banner
    private void loadProducts(){
        // Relies on the views bound in onViewCreated, which is why it runs only at the end of
        // onActivityCreated.
        if (productObject != null){
            populateProductsList();
            //show or hide xtra data banner
            if (productObject.getXtra_data_announcement() != null){
                String status = productObject.getXtra_data_announcement().getStatus();
                // Only the exact, case-sensitive "YES" tries the promo image. Any other status
                // falls through to the product info block below.
                if (status != null && status.equals("YES")){
                    String imgURL = productObject.getXtra_data_announcement().getImageUrl();
                    // When the load is queued, the return skips the fallback and the callback
                    // decides the visibility later. Success shows the image and disables the
                    // banner click, and error restores the product info. If the call itself
                    // throws, execution reaches the fallback.
                    try {
                        XImage.with(getActivity())
                                .load(imgURL)
                                .into(promoIV, new Callback() {
                                    @Override
                                    public void onSuccess() {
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
                        return;
                    }catch (Exception exception){

                    }
                }
                // Reached when the status is not "YES" or when starting the image load threw.
                promoIV.setVisibility(View.GONE);
                productInfoLL.setVisibility(View.VISIBLE);
                ivBanner.setEnabled(true);
            }
        }
    }

    /**
     * Uses the same keys that onCreate reads. Keeping the data in arguments lets it come back when
     * the system recreates the fragment.
     */
    public static GetDataPlan_GlobalFragment newInstance(ProductObject object, String iccid) {
        GetDataPlan_GlobalFragment fragment = new GetDataPlan_GlobalFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("productObject", object);
        bundle.putString("scannedIccid", iccid);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void populateProductsList() {
        // The adapter needs an activity context, so a detached fragment builds nothing.
        if (!isAdded() ||  getActivity() == null){
            return;
        }
        if (productObject != null && productObject.getProducts() != null){
            // A new adapter is built on each call. Its row callback passes the tapped product's id
            // to updateDataInView.
            adapter = new GlobalDataPlansAdapter(getActivity(), productObject.getProducts(), (product, view) -> {
                updateDataInView(product.getId());
            });
            rv_products.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // onViewCreated leaves the button INVISIBLE, and it only appears once a product list
            // exists.
            btnProceed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blank ids are ignored. For a list with ids A, B and C, tapping B marks B selected and A and
     * C unselected. If ids repeat, every match is marked and selectedProduct ends on the last one.
     */
    private void updateDataInView(String productId){
        if (productId == null || productId.isEmpty()) return;
        if (productObject != null){
            for (Product item: productObject.getProducts()) {
                if (item.getId().equals(productId)){
                    selectedProduct = item;
                    if (selectedProduct.getExpiry_txt() != null && !selectedProduct.getExpiry_txt().isEmpty()){
                        // Changed only when the new text is non-empty, so the previous plan's text
                        // can remain.
                        tvValidTil.setText(selectedProduct.getExpiry_txt());
                    }
                    if (ibProductInfo != null){
                        if (selectedProduct.getInfo_popup() != null && !selectedProduct.getInfo_popup().equals("")){
                            ibProductInfo.setVisibility(View.VISIBLE);
                        }else{
                            // INVISIBLE rather than GONE, so the button keeps its space in the
                            // layout.
                            ibProductInfo.setVisibility(View.INVISIBLE);
                        }
                    }
                    item.setSelected(true);
                }else {
                    item.setSelected(false);
                }
            }
            // Hands the updated flags back to the adapter and redraws, so the highlighted row
            // follows the selection.
            adapter.setGlobalPlans(productObject.getProducts());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For members, 7 or fewer days left shows a renewal warning and more than 7 shows the
        // valid-until text. For example, 3 days formats "3" with the validity, and 0 uses the
        // separate "today" string.
        if (session.getMembershipStatus().equals("YES")){
            String tv;
            if (session.getDaysLeft() <= 7){
                if (session.getDaysLeft() == 0){
                    tv = getString(R.string.activity_set_plan_renewal_warining_today);
                }else{
                    tv = String.format(getString(R.string.activity_set_plan_renewal_warining), String.valueOf(session.getDaysLeft()), session.getMembershipValidity());
                }
                tvPlanWarningInfo.setText(tv);
            }else {
                tv = String.format(getString(R.string.activity_set_plan_renewal_currentplanvalidtil), session.getMembershipValidity());
                tvPlanWarningInfo.setText(tv);
            }
            llPlanWarning.setVisibility(View.VISIBLE);
        }
        // Without both the product data and a selection, a toast asks the user to pick a product.
        this.btnProceed.setOnClickListener(v -> {
            if (productObject != null && selectedProduct != null) {
                // The analytics event is sent only when a CleverTap instance exists.
                if (StartApplication.getCleverTapInstance() != null) StartApplication.getCleverTapInstance().pushEvent("Global Data Plan Selected and Proceed", GlobalDataPlanCTM.gdpSelectedAndProceedData(selectedProduct.getTitle(), selectedProduct.getPrice(), selectedProduct.getDesc()));
                XUserAccount userAccount = XUserAccount.getInstance(session);
                XCheckout checkout = XCheckout.initializeWith(XCheckout.CheckoutMode.DataPlan);
                // Cleared before adding, so the checkout holds only this plan.
                checkout.clearAll();
                XCheckout.Item item = new XCheckout.Item();
                item.data = selectedProduct;
                // A quantity of 0 or less becomes 1, so 0 gives 1 and 3 stays 3.
                item.qty = selectedProduct.getSelected_qty() > 0 ? selectedProduct.getSelected_qty() : 1;
                item.type = selectedProduct.getType();
                // Shipping is required only when the flag is exactly 1.
                item.requireShipping = selectedProduct.getRequire_shipping() == 1;
                checkout.addCheckoutItem(item);
                checkout.setFeaturedInfoPopUp(selectedProduct.getInfo_popup());
                checkout.setScannedIccid(scannedIccid);
                // The microchip dialog is shown only when the product asks for it and the info is
                // present with status 1. Otherwise the choice depends on whether the account
                // already has a starter pack.
                if (selectedProduct.getShow_microchip_info() == 1 && productObject.getMicrochip_info() != null && productObject.getMicrochip_info().getStatus() == 1){
                    // The dialog needs an attached activity.
                    if (!isAdded()) return;
                    AppUtils.showNoMicroChipDialog(
                            getActivity(),
                            productObject.getMicrochip_info().getTitle(),
                            productObject.getMicrochip_info().getInfo(),
                            productObject.getMicrochip_info().getPromo_title(),
                            productObject.getMicrochip_info().getInfo_img(),
                            productObject.getMicrochip_info().getButton_title1(),
                            productObject.getMicrochip_info().getButton_title2(),
                            dialog -> {
                                dialog.dismiss();
                                // The first button opens the starter pack screen without the
                                // starterPacks extra that the branch below adds.
                                Intent i = new Intent(getActivity(), GetStarterPackActivity.class);
                                i.putExtra("Come From", "Global Data Plan ".trim());
                                startActivity(i);
                            },
                            dialog -> {
                                dialog.dismiss();
                                // The second button continues to checkout only for accounts that
                                // have a starter pack. For the others it just closes the dialog.
                                if (userAccount.hasStarterPack()){
                                    checkout.proceed(getActivity());
                                }
                            }
                    );
                }else{

                    // Accounts with a starter pack go straight to checkout. The others are sent to
                    // buy one, with the offered packs passed along.
                    if (userAccount.hasStarterPack()){
                        checkout.proceed(getActivity());
                    }else {
                        Intent intent = new Intent(getActivity(), GetStarterPackActivity.class);
                        intent.putExtra("Come From", "Global Data Plan ".trim());
                        intent.putExtra("starterPacks", productObject.getStarterpack());
                        startActivity(intent);
                    }
                }
            } else {
                Toast.makeText(v.getContext(), getString(R.string.toast_please_select_product), Toast.LENGTH_SHORT).show();
            }
        });

        // loadProducts disables this click while the promo image is showing.
        ivBanner.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), DataUsageExamplesActivity.class);
            startActivity(intent);
        });
        this.ibProductInfo.setOnClickListener(view -> {
            // The info dialog opens only for a non-empty popup text and an activity that is not
            // finishing.
            if (selectedProduct != null && selectedProduct.getInfo_popup() != null && !selectedProduct.getInfo_popup().equals("") && getActivity() != null && !getActivity().isFinishing()) {
                AppUtils.showInfoDialog(getActivity(), false, false, false, null, selectedProduct.getInfo_popup(), true,null,null,null,(dialog -> {
                    dialog.dismiss();
                }),null);
            }
        });

        // Runs last, so the views and listeners are ready before the list and banner are filled.
        loadProducts();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated reads this session, so this must run before it.
        session = SessionManager.getInstance(getContext());
        if(this.getArguments() != null) {
            this.productObject = (ProductObject) this.getArguments().getSerializable("productObject");
            // A missing key gives "" again, matching the field's default.
            this.scannedIccid = getArguments().getString("scannedIccid", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_get_data_plan_global, container, false);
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
        ibProductInfo = view.findViewById(R.id.ibProductInfo);
        llPlanWarning = view.findViewById(R.id.llPlanWarning);
        // Hidden here and shown in onActivityCreated only for members.
        llPlanWarning.setVisibility(View.GONE);
        tvPlanWarningInfo = view.findViewById(R.id.tvPlanWarningInfo);
        tvValidTil = view.findViewById(R.id.tvValidTil);
        btnProceed = view.findViewById(R.id.btnProceed);
        ivBanner = view.findViewById(R.id.ivBanner);

        // Stays hidden until populateProductsList has a list to show.
        btnProceed.setVisibility(View.INVISIBLE);
        this.rv_products = view.findViewById(R.id.rv_products);
        rv_products.setHasFixedSize(true);
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own.
        rv_products.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext()){

            @Override
            public boolean isAutoMeasureEnabled() {
                // Returning true makes RecyclerView size itself from its children, so a
                // wrap_content height fits all the rows.
                return true;
            }
        };
        rv_products.setLayoutManager(llm);
    }
}
