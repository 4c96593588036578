/*
 * Shows the global data-plan products held in a ProductObject as a list, plus either a promo image
 * or a description block, and a renewal warning for members. newInstance stores the product object
 * and ICCID in fields and arguments, and onCreate reads them back together with the
 * SessionManager. onViewCreated binds the views and sets up the RecyclerView; onActivityCreated
 * then fills the warning and calls loadProducts, which needs both a product object and a view.
 * reloadProduct swaps the data later, and tapping a product opens ProductInDetailsActivity with
 * that product, the microchip info, the ICCID and the data-plan checkout mode.
 */
package com.garvivex.dataPlan.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.ProductsAdapter;
import com.garvivex.dataPlan.ProductInDetailsActivity;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductObject;
import com.squareup.picasso.Callback;

public class GetDataPlan_GlobalFragment extends Fragment {
public static final int pageNum = 0;
    private ProductsAdapter adapter;
    private RecyclerView rv_products;
    private LinearLayout llPlanWarning;
    private TextView tvPlanWarningInfo,tvGDPDesc;
    private LinearLayout productInfoLL;
    private ImageView promoIV;


    private ProductObject productObject;
    /**
     * Starts empty; onCreate overwrites it with the argument value, which is null if newInstance
     * was given null.
     */
    private String scannedIccid = "";

    private SessionManager session;

    // Required empty public constructor
    public GetDataPlan_GlobalFragment() {
    }

    private boolean isAttached() {
        return getContext() != null &&
                isAdded() && !isDetached() &&
                getContext() != null && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Does nothing until both the product object and the view exist. Otherwise it fills the list
     * first, then shows the promo image when the announcement status is exactly "YES"
     * (case-sensitive). With no announcement object at all, the visibility of the promo image and
     * the info block is left as the layout set it.
     */
    private void loadProducts() {

        if(productObject!=null && getView()!=null) {

            populateProductsList();

            // Show promo image if available
            if(productObject.getXtra_data_announcement()!=null) {

                String promoStatus = productObject.getXtra_data_announcement().getStatus();
                if (promoStatus != null && promoStatus.equals("YES")) {

                    String imgUrl = productObject.getXtra_data_announcement().getImageUrl();

                    // The image loads asynchronously, so which block is shown is decided in the
                    // callbacks. The return skips the text fallback below; it is reached only when
                    // starting the load throws.
                    try {

                        if (getActivity() != null) {
                            XImage.with(getActivity())
                                    .load(imgUrl)
                                    .into(promoIV, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            promoIV.setVisibility(View.VISIBLE);
                                            productInfoLL.setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // A failed image load falls back to the info block and
                                            // the description stored in the session.
                                            promoIV.setVisibility(View.GONE);
                                            productInfoLL.setVisibility(View.VISIBLE);

                                            tvGDPDesc.setText(session.getKeyGDPDesc());
                                        }
                                    });
                        }
                        return;
                    }
                    catch (Exception ignored) {
                    }
                }

                // Reached when the status is not "YES" or starting the image load threw.
                promoIV.setVisibility(View.GONE);
                productInfoLL.setVisibility(View.VISIBLE);

                tvGDPDesc.setText(session.getKeyGDPDesc());
            }
        }

    }

    /**
     * The product object and ICCID are also kept in the fragment arguments, so a recreated
     * fragment gets them back.
     */
    public static GetDataPlan_GlobalFragment newInstance(ProductObject productObject, String scannedIccid) {
        GetDataPlan_GlobalFragment fragment = new GetDataPlan_GlobalFragment();
        fragment.setProductObject(productObject);
        fragment.setScannedIccid(scannedIccid);
        Bundle args = new Bundle();
        // putSerializable needs ProductObject to be Serializable; the bundle copy is what onCreate
        // reads after the fragment is recreated.
        args.putSerializable("productObject", productObject);
        args.putString("scannedIccid", scannedIccid);
        fragment.setArguments(args);
        return fragment;
    }

    public void setProductObject(ProductObject productObject) {
        this.productObject = productObject;
    }

    public void setScannedIccid(String scannedIccid) {
        this.scannedIccid = scannedIccid;
    }


    /**
     * Creates the adapter once and attaches it. Later calls only hand the new product list to the
     * same adapter, so the RecyclerView keeps a single adapter and click listener. The listener's
     * second argument is not used.
     */
    private void populateProductsList() {

        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (productObject == null || productObject.getProducts() == null) {
            return;
        }

        ProductsAdapter.ProductOnClickListener onClickListener = (data, ignored) ->
                showProductInDetail(data);

        if (adapter == null) {

            adapter = new ProductsAdapter(getActivity(),
                    productObject.getProducts(), onClickListener);
            rv_products.setAdapter(adapter);
        }
        else {
            adapter.setProducts(productObject.getProducts());
        }
    }

    private void showProductInDetail(Product data) {

        // The detail screen reads these extras by key, so renaming a key here breaks it. Microchip
        // info is added only when present.
        if(data==null || productObject==null || getActivity()==null) return;

        Intent intent = new Intent(getActivity(), ProductInDetailsActivity.class);
        intent.putExtra("selectedProduct", data);

        if(productObject.getMicrochip_info()!=null)
            intent.putExtra("microchip_info", productObject.getMicrochip_info());

        intent.putExtra("scannedIccid", scannedIccid);

        intent.putExtra("checkoutMode", XCheckout.CheckoutMode.DataPlan);

            intent.putExtra("Come From","Global Data Plan ");


        startActivity(intent);
        // The slide-up animation must follow startActivity directly to apply to this transition.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);

        // The analytics event is sent after the navigation starts, with empty strings for the two
        // extra fields.
        AppUtils.sendSelectItemFirebaseEvent(data,"","");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the warning views are already bound, and after onCreate, so
        // the session is set.
        super.onActivityCreated(savedInstanceState);


        // Check membership
        if(session.getMembershipStatus().equals("YES")) {

            // Zero days left shows the "renews today" text; any other value shows the validity
            // date formatted into the string.
            if (session.getDaysLeft() == 0)
                tvPlanWarningInfo.setText(getString(R.string.activity_set_plan_renewal_warining_today));
            else
                tvPlanWarningInfo.setText
                        (String.format(getString(R.string.activity_set_plan_renewal_currentplanvalidtil),
                                session.getMembershipValidity()));

            llPlanWarning.setVisibility(View.VISIBLE);
        }


        loadProducts();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained here because onActivityCreated and the image error callback both read it later.
        session = SessionManager.getInstance(getContext());
        if (getArguments() != null) {
            // On first creation these repeat what newInstance already set; after recreation they
            // are the only source of the data.
            productObject = (ProductObject) getArguments().getSerializable("productObject");
            scannedIccid = getArguments().getString("scannedIccid");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_get_data_plan_global, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promoIV = view.findViewById(R.id.promoIV);
        productInfoLL = view.findViewById(R.id.productInfoLL);
        llPlanWarning = view.findViewById(R.id.llPlanWarning);
        // Hidden by default; onActivityCreated shows it only for members.
        llPlanWarning.setVisibility(View.GONE);
        tvPlanWarningInfo = view.findViewById(R.id.tvPlanWarningInfo);
        tvGDPDesc = view.findViewById(R.id.tvGDPDesc);
        // The layout manager reports auto-measure as on, so the list's size under wrap_content is
        // measured from its items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rv_products = view.findViewById(R.id.rv_products);
        // Fixed size means adapter content changes do not trigger a re-layout of the
        // RecyclerView's own bounds.
        rv_products.setHasFixedSize(true);
        rv_products.setNestedScrollingEnabled(false);
        rv_products.setLayoutManager(layoutManager);
    }

    /**
     * Before the view exists only the product is kept; onActivityCreated shows it.
     */
    public void reloadProduct(ProductObject productObject){
        // With a view present, the list and promo are refreshed at once.
        this.productObject=productObject;
        loadProducts();
    }
}
