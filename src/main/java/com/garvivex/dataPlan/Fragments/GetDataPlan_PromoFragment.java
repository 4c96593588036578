/*
 * Shows the promotional data plans carried by a ProductObject: either a RecyclerView of promo
 * plans or an empty-state panel, plus an optional announcement image that takes the place of the
 * product info panel. The ProductObject and scanned ICCID live in fields backed by the fragment
 * arguments. Views are looked up in onViewCreated, and loading runs from onActivityCreated or
 * whenever reloadProduct supplies a new object. loadProducts fills the list first and then decides
 * the banner state. A tapped row opens ProductInDetailsActivity with the chosen product, the ICCID
 * and the data-plan checkout mode.
 */
package com.garvivex.dataPlan.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.ProductsAdapter;
import com.garvivex.dataPlan.ProductInDetailsActivity;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductObject;
import com.squareup.picasso.Callback;

public class GetDataPlan_PromoFragment extends Fragment {

    //FRAGMENT ARGUMENTS
    private ProductObject productObject;
    private String scannedIccid = "";
    private ProductsAdapter adapter;

    private LinearLayout llNoPromo, llPromoItems;
    private RecyclerView rv_products;


    private ImageView promoIV;
    private LinearLayout productInfoLL;
    private CardView ivBanner;

    public static final int pageNum= 2;

    /**
     * Arguments are held in fields and in a Bundle, so a fragment the system recreates gets them
     * back.
     */
    public static GetDataPlan_PromoFragment newInstance( ProductObject productObject, String scannedIccid) {
        GetDataPlan_PromoFragment fragment = new GetDataPlan_PromoFragment();
        fragment.productObject = productObject;
        fragment.scannedIccid = scannedIccid;
        Bundle args = new Bundle();
        args.putSerializable("productObject", productObject);
        args.putString("scannedIccid", scannedIccid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This runs on every onCreate, so values the system restores replace whatever
            // newInstance wrote into the fields; with no arguments the fields keep their defaults,
            // a null productObject and an empty ICCID.
            productObject = (ProductObject) getArguments().getSerializable("productObject");
            scannedIccid = getArguments().getString("scannedIccid");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_data_plan_promo, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promoIV =(ImageView) view.findViewById(R.id.promoIV);
        productInfoLL =(LinearLayout)view.findViewById(R.id.productInfoLL);
        llNoPromo = view.findViewById(R.id.llNoPromo);
        llPromoItems = view.findViewById(R.id.llPromoItems);
        ivBanner = (CardView)view.findViewById(R.id.ivBanner);

        // Auto-measure makes the list's height follow its rows, which lets it be laid out with its
        // own nested scrolling turned off below.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext()){
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_products = view.findViewById(R.id.rv_products);
        rv_products.setHasFixedSize(true);
        rv_products.setNestedScrollingEnabled(false);
        rv_products.setLayoutManager(layoutManager1);
    }

    private void loadProducts() {

        // Both the data and the inflated view are required. If reloadProduct arrives before the
        // view exists, nothing is drawn until onActivityCreated calls this again with the stored
        // object.
        if (productObject!=null && getView()!=null){
            populateProductsList();

            // With no announcement object, the banner widgets keep whatever state the layout or an
            // earlier call left them in.
            if (this.productObject.getPromo_data_announcement()!=null) {
                String promo_data_announcement = this.productObject.getPromo_data_announcement().getStatus();

                // Only the exact, case-sensitive status "YES" tries the image; "yes" or a null
                // status goes to the else branch, which shows the product info.
                if (promo_data_announcement != null && promo_data_announcement.equals("YES")){

                    String promo_imageURL = this.productObject.getPromo_data_announcement().getImageUrl();
                    try {
                        if (getActivity()!=null) {
                            // The image loads asynchronously. The callback swaps the info panel
                            // for the image on success, and on error it restores the info panel
                            // with the banner card enabled.
                            XImage.with(getActivity()).load(promo_imageURL)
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
                                            //non e stato possibile caricare l'immagine
                                        }
                                    });
                        }
                    } catch (Exception e){

                        // Covers failures thrown while the load request is being set up, as
                        // opposed to load errors reported later through onError; it ends in the
                        // same state as onError.
                        promoIV.setVisibility(View.GONE);
                        productInfoLL.setVisibility(View.VISIBLE);
                        ivBanner.setEnabled(true);

                    }

                } else {

                    promoIV.setVisibility(View.GONE);
                    productInfoLL.setVisibility(View.VISIBLE);
                    ivBanner.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadProducts();
    }

    private void populateProductsList() {

        // Bails out before touching the RecyclerView or creating an adapter when the fragment has
        // no activity or no data.
        if (!isAdded()){
            return;
        }
        if (getActivity()==null){
            return;
        }
        if (productObject == null) {
            return;
        }

        // A null or empty promo plan list shows the no-promo panel instead of the list.
        if (productObject.getPromoplan() != null && !productObject.getPromoplan().isEmpty()) {

            // The adapter and its row listener are built once. Later reloads only hand the new
            // promo list to the same adapter.
            if (adapter == null) {
                ProductsAdapter.ProductOnClickListener rowClick = (product, view) -> showProductInDetail(product);
                adapter = new ProductsAdapter(getActivity(), productObject.getPromoplan(), rowClick);
                rv_products.setAdapter(adapter);
            } else {
                adapter.setProducts(productObject.getPromoplan());
            }

            //show promo plan list
            llNoPromo.setVisibility(View.GONE);
            llPromoItems.setVisibility(View.VISIBLE);

        } else {

            //hide promo plan list
            llPromoItems.setVisibility(View.GONE);
            llNoPromo.setVisibility(View.VISIBLE);
        }
    }

    private void showProductInDetail(Product product) {

        if (product==null){
            return;
        }
        if (productObject == null) {
            return;
        }
        if (getActivity()==null){
            return;
        }

        // The detail screen receives the product, the ICCID and a source label, and the checkout
        // mode is fixed to DataPlan for this tab.
        Intent detailsActivity = new Intent(getActivity(), ProductInDetailsActivity.class);
        detailsActivity.putExtra("selectedProduct", product);
        detailsActivity.putExtra("scannedIccid", scannedIccid);

        // microchip_info is added only when present, so the key is absent rather than mapped to
        // null.
        if (productObject.getMicrochip_info()!=null){
            detailsActivity.putExtra("microchip_info", productObject.getMicrochip_info());
        }

        detailsActivity.putExtra("checkoutMode", XCheckout.CheckoutMode.DataPlan);
        detailsActivity.putExtra("Come From", "Promo Data Plan ");

        startActivity(detailsActivity);
        // overridePendingTransition has to follow startActivity directly so the slide-in and fade
        // pair applies to this launch.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);

        // Logs the selection through AppUtils after the launch, passing empty strings for its two
        // extra parameters.
        AppUtils.sendSelectItemFirebaseEvent(product,"","");
    }

    // Refreshes the UI with a new product object.
    public void reloadProduct(ProductObject response){
        productObject = response;
        // loadProducts checks for a view itself, so calling this before onViewCreated only stores
        // the object.
        loadProducts();
    }
}
