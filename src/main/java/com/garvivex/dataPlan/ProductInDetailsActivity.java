/*
 * Shows the details of one product and hands it to checkout. The product arrives in one of two
 * ways: as a serialized intent extra, which onCreate passes straight to setupView, or as a
 * "planid" deep-link code, which onCreate parses and resolves with an asynchronous product-detail
 * request before calling setupView. setupView fills each section from the product and creates the
 * list adapters, and auto-applies offers on the shared XCheckout. updateUi, run on every resume,
 * marks the offers whose code matches the applied discount as selected. handleBtnProceedClick
 * copies the product, the selected offers and the intent extras into the XCheckout for the chosen
 * mode, then proceeds. Because the deep-link fetch is asynchronous, updateUi and the proceed
 * handler both return early while the product is still null.
 */
package com.garvivex.dataPlan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SelectCountryWithSearch;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.dataPlan.Adapters.Adapter_ProductAlert;
import com.garvivex.dataPlan.Adapters.Adapter_ProductBenefit;
import com.garvivex.dataPlan.Adapters.Adapter_ProductOffer;
import com.garvivex.dataPlan.Adapters.Adapter_ProductPromotionVp;
import com.garvivex.faq.FaqObject;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.FullpagePopupObject;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.Products.MicroChipInfo;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Xcheckout.CheckoutModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class ProductInDetailsActivity extends BaseActivity {

    /**
     * View references are bound once in onCreate and filled by setupView; each section's container
     * is shown or set to GONE depending on whether the product carries that section.
     */
    private ImageView iv_bannerImg;
    private TextView tv_productPrice, tv_productPriceInfo, tv_faqBtn;
    private TextView tv_productTitle, tv_productDesc;
    private Button btn_proceed;
    private ImageButton btn_shareProduct;

    private LinearLayout ll_alerts;
    private TextView tv_alertLabel;
    private RecyclerView rv_productAlerts;
    /**
     * Created lazily on the first setupView call; updateUi calls notifyDataSetChanged on it only
     * when offers are present, which setupView guarantees by creating it in that same case.
     */
    private Adapter_ProductAlert adapter_productAlert;

    private LinearLayout ll_coverage;
    private TextView tv_coverageLabel;
    /**
     * The coverage container holds two rows that setupView fills by measured width; row 2 can end
     * with an overflow "+N / view all" item.
     */
    private LinearLayout llCoverageCountries, llCoverageCountriesRow1, llCoverageCountriesRow2;
    /**
     * Read here only for its horizontal padding, which is subtracted from the screen width when
     * the coverage rows are laid out.
     */
    private NestedScrollView ns_productDetail;

    private LinearLayout ll_offers;
    private TextView tv_productOffersLabel;
    private RecyclerView rv_productOffers;
    private Adapter_ProductOffer adapter_productOffer;

    private LinearLayout llQty;
    private ImageButton btMinus, btPlus;
    private TextView tvQty;

    private LinearLayout ll_productInfo;
    private TextView tv_productInfoLabel;
    private TextView tv_productInfoDesc;

    private LinearLayout ll_productPromotions;
    private TextView tv_productPromotionLabel;
    private ViewPager vp_productPromotions;
    private ConstraintLayout cl_promotionVp;
    /**
     * Reused across setupView calls, but re-attached to the ViewPager each time so the dots
     * indicator follows the current data.
     */
    private Adapter_ProductPromotionVp adapter_productPromotionViewpager;
    private WormDotsIndicator dots_indicator;

    private LinearLayout ll_benefits;
    private TextView tv_additionalBenefitLabel;
    private RecyclerView rv_additionalBenefit;
    private Adapter_ProductBenefit adapter_productBenefit;

    private ProgressBar progress_bar;

    /**
     * Null until the extras are read or the deep-link request succeeds; every handler that reads
     * it checks for null first.
     */
    private Product selectedProduct;
    /**
     * Optional; when present with status 1 on a product that asks for starter-pack info, the
     * proceed button shows a dialog before checkout.
     */
    private MicroChipInfo microchipInfo;
    /**
     * Both default to "" and are filled only from the non-deep-link extras, so a deep-link launch
     * proceeds with an empty ICCID and no arrival date.
     */
    private String scannedIccid = "", arrivalDate = "";
    /**
     * 0 is treated as "no recommendation" and is then not passed to the checkout.
     */
    private int recommendationId;
    /**
     * Chosen from the extras, or from the deep-link code's first letter; when null, proceeding is
     * refused and the activity closes.
     */
    private XCheckout.CheckoutMode checkoutMode;
    /**
     * The default XCheckout instance, used by setupView for auto-applied offers; the proceed
     * handler instead fetches the instance for checkoutMode into a local variable.
     */
    private XCheckout xcheckout;
    /**
     * True when a non-empty "planid" extra was supplied; this switches both close actions to
     * clearing checkout state and redirecting home.
     */
    private boolean isThisActivityLaunchByDeepLink;
    /**
     * Forwarded as "Come From" only when non-empty, and only on the starter-pack branch of the
     * microchip dialog.
     */
    private String comeFromViewName = "";

    @Override
    public void finish() {
        // Every finish, including the error exits in onCreate and setupView, plays the
        // slide-out-down exit animation with no enter animation.
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /**
     * Builds a plain-text ACTION_SEND intent, so the chooser offers any app that shares text. A
     * null message is turned into "" first, so String.format does not print the word "null". With
     * a link, the text becomes the message, a space, the link and a line separator. Without a
     * link, the text is the message alone, which is what the else branch puts over the first
     * value.
     */
    private void handleShareAction(String shareLink, String shareMessage){
        if (shareMessage == null) shareMessage = "";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s%n", shareMessage, shareLink));

        if(!TextUtils.isEmpty(shareLink)) {
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s%n", shareMessage, shareLink));
        }else{
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        }
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * A deep-link launch tears down the checkout singleton and opens the home page instead of
     * simply closing, matching onBackPressed; any other launch just finishes.
     */
    private void handleBtnCloseTopClick(){
        if(this.isThisActivityLaunchByDeepLink) {
            XCheckout.destroy();
            new XAppRedirection(ProductInDetailsActivity.this, XAppRedirection.Pages.HOME).redirect();
        }else {
            finish();
        }
    }

    /**
     * Order matters here. First it validates, then sends add-to-cart analytics. Then it resets the
     * mode's checkout contents, applies the selected offers, adds the single product, and copies
     * shipping, ICCID, date and recommendation data. Logged-out state is persisted last, just
     * before proceeding, so the saved model reflects everything set above.
     */
    private void handleBtnProceedClick(){

        // A deep-link launch with an unknown variant still sets a mode, so this catches only a
        // missing product or a missing mode from the extras.
        if(selectedProduct == null || checkoutMode == null) {
            Toast.makeText(ProductInDetailsActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        AppUtils.sendAddToCartFirebaseEvent(selectedProduct);
        AppUtils.sendAddToCartAFEvent(selectedProduct, getApplicationContext());

        // This local instance is keyed by checkoutMode and shadows the field, so everything below
        // writes to the mode-specific checkout.
        XCheckout xcheckout = XCheckout.getInstanceFor(checkoutMode);

        // The starter-pack mode drops only items of this product's type, so other item types
        // already in that checkout survive; every other mode starts from an empty checkout.
        if (this.checkoutMode == XCheckout.CheckoutMode.StarterPack) {
            xcheckout.clearItems(selectedProduct.getType());
        } else {
            xcheckout.clearAll();
        }
        // Only offers that the user or updateUi marked selected and that have a code are applied;
        // with two such offers, both are applied in list order.
        if (selectedProduct.getOffers() != null && selectedProduct.getOffers().isStatus()) {
            for (Product.ProductOffer po : selectedProduct.getOffers().getData()) {
                if (po.isSelected() && !AppUtils.isEmpty(po.getCode())) {
                    xcheckout.setAppliedDiscount(po.getCode(), true);
                }
            }
        }

        // The item is added after clearing and discounts, so the checkout ends up holding exactly
        // this product plus whatever the starter-pack branch kept.
        xcheckout.addCheckoutItem(selectedProduct);


        xcheckout.setAllowedShippingCountries(selectedProduct.getAllowed_countries());
        xcheckout.setUpdatedShippingCountries(selectedProduct.getUpdated_countries());

        xcheckout.setScannedIccid(scannedIccid);

        // Only a non-empty arrival date is handed to the checkout; the default "" skips this whole
        // block.
        if (arrivalDate != null && !arrivalDate.isEmpty()) {

            xcheckout.setArrivalDate(arrivalDate);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                sdf.parse(arrivalDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Skipped for the 0 default from the extras, so the checkout keeps whatever recommendation
        // value it already had.
        if ( recommendationId != 0 ) {
            xcheckout.setRecommendationId(recommendationId);
        }


        // for non logged user
        if(!SessionManager.getInstance(this).isLoggedIn()) {
            // The model is built from the checkout's own getters after all the setters above, so
            // it captures the final date, recommendation, items and mode for a user without a
            // session.
            CheckoutModel model = new CheckoutModel(
                    xcheckout.getArrivalDate(),
                    xcheckout.getRecommendationId(),
                    xcheckout.getCheckoutItems(),
                    xcheckout.getCheckoutMode()
            );

            SessionManager.getInstance(this).saveCheckoutModel(model);
        }

        // The microchip prompt appears only outside starter-pack mode, and only when the product
        // asks for starter-pack info and the microchip info has status 1; otherwise checkout
        // proceeds directly.
        if (checkoutMode != XCheckout.CheckoutMode.StarterPack &&
                selectedProduct.show_starterpack_info() &&
                microchipInfo != null &&
                microchipInfo.getStatus() == 1) {
            AppUtils.showNoMicroChipDialog(
                    ProductInDetailsActivity.this,
                    microchipInfo.getTitle(),
                    microchipInfo.getInfo(),
                    microchipInfo.getPromo_title(),
                    microchipInfo.getInfo_img(),
                    microchipInfo.getButton_title1(),
                    microchipInfo.getButton_title2(),
                    dialog -> {
                        // The first button dismisses and routes through checkout to the
                        // starter-pack page, passing the origin view name when one was given.
                        dialog.dismiss();
                        Bundle bundle1 = new Bundle();
                        if (!comeFromViewName.isEmpty()) {
                            bundle1.putString("Come From", comeFromViewName);
                        }
                        xcheckout.proceed(ProductInDetailsActivity.this, XAppRedirection.Pages.STARTER_PACK, bundle1, true);
                    },
                    dialog -> {
                        // The second button dismisses and continues the normal checkout flow
                        // without a starter pack.
                        dialog.dismiss();
                        xcheckout.proceed(ProductInDetailsActivity.this);
                    }
            );
        } else {
            xcheckout.proceed(ProductInDetailsActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // If the activity was launched by a deep link, handle the back action accordingly
        if (this.isThisActivityLaunchByDeepLink) {
            XCheckout.destroy();
            new XAppRedirection(ProductInDetailsActivity.this, XAppRedirection.Pages.HOME).redirect();
        } else {
            // Call the default behavior to handle the back press
            super.onBackPressed();
        }
    }

    /**
     * Runs from onResume, which precedes the deep-link response; the null check makes that first
     * call a no-op.
     */
    private void updateUi() {
        if (selectedProduct == null) return;
        // update product offers
        if (selectedProduct.getOffers() != null && selectedProduct.getOffers().isStatus()) {
            // update boolean for auto apply offer
            String appliedDiscount = XCheckout.getInstance().getAppliedDiscount();
            if (!appliedDiscount.isEmpty()) {
                for (Product.ProductOffer po : selectedProduct.getOffers().getData()) {
                    if (po.getCode().equalsIgnoreCase(appliedDiscount)) {
                        po.setSelected(true);
                    }
                }
            } else {
                for (Product.ProductOffer po : selectedProduct.getOffers().getData()) {
                    po.setSelected(false);
                }
            }
            // Safe to dereference only because setupView creates this adapter whenever offers are
            // present, and selectedProduct is non-null only after setupView has run.
            adapter_productOffer.notifyDataSetChanged();
        }
    }

    /**
     * Fills every section from selectedProduct and fires the view-item analytics. A null product
     * shows an error toast and finishes instead. Existing adapters are updated rather than
     * replaced, but the coverage rows are appended to on each call.
     */
    private void setupView() {

        if (selectedProduct == null) {
            Toast.makeText(ProductInDetailsActivity.this,
                    getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        AppUtils.sendViewItemFirebaseEvent(selectedProduct);
        AppUtils.sendViewItemAFEvent(selectedProduct, getApplicationContext());

        // An inactive product gets a disabled grey button whose label is the product's price info,
        // or empty text when it has none.
        if(selectedProduct.is_active()){
            btn_proceed.setEnabled(true);
            btn_proceed.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
            btn_proceed.setText(getResources().getString(R.string.txt_proceed));
        } else {
            btn_proceed.setEnabled(false);
            btn_proceed.setBackground(getResources().getDrawable(R.drawable.solid_rounded_corner_lightgray_button));
            btn_proceed.setText(TextUtils.isEmpty(selectedProduct.getPrice_info()) ? "" : selectedProduct.getPrice_info());
        }

        // The share button is hidden only when both the link and the message are empty; either one
        // alone is enough to share.
        if(TextUtils.isEmpty(selectedProduct.getShare_link()) && TextUtils.isEmpty(selectedProduct.getShare_message())){
            btn_shareProduct.setVisibility(View.GONE);
        }else{
            btn_shareProduct.setVisibility(View.VISIBLE);
            btn_shareProduct.setOnClickListener(v ->
                    handleShareAction(selectedProduct.getShare_link(), selectedProduct.getShare_message()));
        }

        if (selectedProduct.getBanner_img() != null && !selectedProduct.getBanner_img().isEmpty()) {
            // The loader's callback reports failures, and the fallback background is posted with
            // runOnUiThread so the view is only touched on the main thread.
            XImage.with(this).load(selectedProduct.getBanner_img()).into(iv_bannerImg, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    runOnUiThread(() -> iv_bannerImg.setBackground(getResources().getDrawable(R.drawable.home_background)));

                }
            });
        } else {
            iv_bannerImg.setBackground(getResources().getDrawable(R.drawable.home_background));
        }


        if ( selectedProduct.getTitle() != null && !selectedProduct.getTitle().isEmpty() ) {
            tv_productTitle.setText(selectedProduct.getTitle());
            tv_productTitle.setVisibility(View.VISIBLE);
        } else {
            tv_productTitle.setVisibility(View.GONE);
        }

        if (selectedProduct.getDesc() != null && !selectedProduct.getDesc().isEmpty()) {
            tv_productDesc.setText(selectedProduct.getDesc());
            tv_productDesc.setVisibility(View.VISIBLE);
        } else {
            tv_productDesc.setVisibility(View.GONE);
        }

        // The price is shown only when both amount and unit are present, as the unit directly
        // followed by the amount; for example, "$" and "9.99" give "$9.99".
        if ((selectedProduct.getPrice() != null && !selectedProduct.getPrice().isEmpty()) &&
                (selectedProduct.getPrice_unit() != null && !selectedProduct.getPrice_unit().isEmpty())) {
            tv_productPrice.setText(String.format("%s%s",
                    selectedProduct.getPrice_unit(), selectedProduct.getPrice()));

            tv_productPrice.setVisibility(View.VISIBLE);
        } else {
            tv_productPrice.setVisibility(View.GONE);
        }
        if (selectedProduct.getPrice_info() != null && !selectedProduct.getPrice_info().isEmpty()) {
            tv_productPriceInfo.setText(selectedProduct.getPrice_info());
            tv_productPriceInfo.setVisibility(View.VISIBLE);
        } else {
            tv_productPriceInfo.setVisibility(View.GONE);
        }

        if (selectedProduct.getFaq_button() != null) {
            final FaqObject faq_button = selectedProduct.getFaq_button();
            // Tapping the FAQ label opens a full-page popup with only the FAQ's image, title and
            // description filled; the other popup fields are null.
            tv_faqBtn.setOnClickListener(v -> {
                AppUtils.showFullScreenInAppNotification(ProductInDetailsActivity.this,
                        new FullpagePopupObject(
                                faq_button.getImg(),
                                faq_button.getTitle(),
                                faq_button.getDescription(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                true, ""
                        ), null);
            });
            tv_faqBtn.setText(faq_button.getTitle());
            tv_faqBtn.setVisibility(View.VISIBLE);
        } else {
            tv_faqBtn.setVisibility(View.GONE);
        }

        // start set recyvler view data for product alerts

        if (selectedProduct.getAlerts() != null && selectedProduct.getAlerts().isStatus()) {
            tv_alertLabel.setText(selectedProduct.getAlerts().getLabel());
            // The alert adapter is created once and later given new data, so repeated setupView
            // calls reuse the same RecyclerView adapter.
            if (adapter_productAlert == null) {
                adapter_productAlert = new Adapter_ProductAlert(this, selectedProduct.getAlerts().getData());
                rv_productAlerts.setAdapter(adapter_productAlert);
            } else {
                adapter_productAlert.setProductAlerts(selectedProduct.getAlerts().getData());
            }
            ll_alerts.setVisibility(View.VISIBLE);
        } else {
            ll_alerts.setVisibility(View.GONE);
        }
        // end set recyvler view data for product alerts

        // start show product coverage
        if (selectedProduct.getCoverage() != null && selectedProduct.getCoverage().isStatus()) {
            tv_coverageLabel.setText(selectedProduct.getCoverage().getLabel());

            // display coverage countries into first suitable row(s) ---------------------
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int maxWidth = displaymetrics.widthPixels
                    - (ns_productDetail.getPaddingLeft() + ns_productDetail.getPaddingRight())
                    - (llCoverageCountries.getPaddingLeft() + llCoverageCountries.getPaddingRight());

            int cumulativeWidth = 0;
            int cumulativeWidthRow2 = 0;
            int itemIndex = 0;
            int rowNumber = 0;
            // Each country chip gets an 8dp right margin, which is added to its measured width
            // when the row widths are summed.
            int rightMarginPx = AppUtils.dpToPx(8);

            RequestManager glide = Glide.with(this);
            int lastItemIndex = selectedProduct.getCoverage().getData().size() - 1;

            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.rightMargin = rightMarginPx;

            // The "+N / view all" item is inflated without a parent and measured once. Row 2
            // reserves its width (maxWidthRow1) so it can fit after the last visible chip.
            View lastItem = getLayoutInflater().inflate(R.layout.layout_plus_and_view_all, null);
            TextView tvPlusItem = lastItem.findViewById(R.id.tvPlusQty);
            TextView tvViewAll = lastItem.findViewById(R.id.tvViewAll);

            lastItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int lastItemWidth = lastItem.getMeasuredWidth();
            // With a 1000px width and a 200px overflow item, row 2 switches to overflow handling
            // once its chips reach 800px.
            int maxWidthRow1 = maxWidth - lastItemWidth;

            for (CountryModel countryModel : selectedProduct.getCoverage().getData()) {
                // Each chip is inflated without a parent and measured with UNSPECIFIED specs, so
                // its width is its natural content width before any constraint.
                View item = getLayoutInflater().inflate(R.layout.layout_item_country_name_flag, null);
                boolean isLastItem = itemIndex == lastItemIndex;

                ImageView ivCountryFlag = item.findViewById(R.id.ivCountryFlag);
                glide.load(countryModel.getFlag_url()).placeholder(R.drawable.gif_loader).into(ivCountryFlag);

                TextView tvCountryName = item.findViewById(R.id.tvCountryName);
                tvCountryName.setText(countryModel.getName());

                item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int itemWidthWithMargin = item.getMeasuredWidth() + rightMarginPx;

                // Ensures that rowNumber is checked before adding width to cumulativeWidth.
                if (rowNumber == 0) {
                    cumulativeWidth += itemWidthWithMargin;
                    if (cumulativeWidth >= maxWidth) {
                        rowNumber++;
                    }
                }

                // Common code for adding items to rows
                if (rowNumber == 0) { // Add items to the first row
                    llCoverageCountriesRow1.addView(item, llp);
                    if (llCoverageCountriesRow1.getVisibility() != View.VISIBLE) {
                        llCoverageCountriesRow1.setVisibility(View.VISIBLE);
                        llCoverageCountries.setVisibility(View.VISIBLE);
                    }
                } else { // Add items to the second row
                    if (llCoverageCountriesRow2.getVisibility() != View.VISIBLE) {
                        llCoverageCountriesRow2.setVisibility(View.VISIBLE);
                        llCoverageCountries.setVisibility(View.VISIBLE);
                    }

                    cumulativeWidthRow2 += itemWidthWithMargin;
                    // Once row 2 reaches the reserved limit, the overflow item replaces the
                    // current chip. The exception is the last chip when it still fits in the full
                    // width, because then no overflow marker is needed.
                    if (cumulativeWidthRow2 >= maxWidthRow1) {
                        // If it's the last item, add it without breaking; otherwise, break
                        if (!isLastItem || cumulativeWidthRow2 >= maxWidthRow1 + lastItemWidth) {
                            SelectCountryWithSearch selectCountryWithSearch = new SelectCountryWithSearch(ProductInDetailsActivity.this,
                                    selectedProduct.getCoverage().getData(), selectedProduct.getCoverage().getLabel(), null);
                            tvViewAll.setOnClickListener(view -> {
                                selectCountryWithSearch.showDialog(selectedProduct.getCoverage().getData());
                            });
                            // With 300px chips (margin included), a 1000px width, a 200px overflow
                            // item and 8 countries: row 1 holds indices 0 to 2, and index 3 lands
                            // in row 2 at 1200px. Row 2 keeps indices 3 and 4, reaches 900px at
                            // index 5, and shows "+ 3" for indices 5 to 7.
                            tvPlusItem.setText(String.format("+ %d", selectedProduct.getCoverage().getData().size() - itemIndex));

                            llCoverageCountriesRow2.addView(lastItem);
                            // Stops the loop so no further chips are inflated once the overflow
                            // item is shown; the "view all" dialog lists the full country list.
                            break;
                        }
                        llCoverageCountriesRow2.addView(item, llp);

                    } else {
                        llCoverageCountriesRow2.addView(item, llp);

                    }
                }
                itemIndex++;
            }

            ll_coverage.setVisibility(View.VISIBLE);
        } else {
            ll_coverage.setVisibility(View.GONE);
        }
        // end show product coverage


        // start set/update product offer(s) label & recycler view
        if (selectedProduct.getOffers() != null && selectedProduct.getOffers().isStatus()) {
            tv_productOffersLabel.setText(selectedProduct.getOffers().getLabel());
            // auto apply offer
            for (Product.ProductOffer po : selectedProduct.getOffers().getData()) {
                if (po.isAuto_apply()) {
                    xcheckout.setAppliedDiscount(po.getCode(), true);
                }
            }
            if (adapter_productOffer == null) {
                adapter_productOffer = new Adapter_ProductOffer(ProductInDetailsActivity.this, selectedProduct.getOffers().getData());
                rv_productOffers.setAdapter(adapter_productOffer);
            } else {
                adapter_productOffer.setProductOffers(selectedProduct.getOffers().getData());
            }
            ll_offers.setVisibility(View.VISIBLE);
        } else {
            ll_offers.setVisibility(View.GONE);
        }
        // end set/update product offer(s) label & recycler view

        // start set/update product additional benefit label & recycler view
        if (selectedProduct.getBenefits() != null && selectedProduct.getBenefits().isStatus()) {
            tv_additionalBenefitLabel.setText(selectedProduct.getBenefits().getLabel());
            if (adapter_productBenefit == null) {
                adapter_productBenefit = new Adapter_ProductBenefit(ProductInDetailsActivity.this,
                        selectedProduct.getBenefits().getData());
                rv_additionalBenefit.setAdapter(adapter_productBenefit);
            } else {
                adapter_productBenefit.setProductBenefits(selectedProduct.getBenefits().getData());
            }
            ll_benefits.setVisibility(View.VISIBLE);
        } else {
            ll_benefits.setVisibility(View.GONE);
        }
        // end set/update product additional benefit label & recycler view

        // start set/update product info label & recycler view
        if (selectedProduct.getInfo() != null && selectedProduct.getInfo().isStatus()) {
            tv_productInfoLabel.setText(selectedProduct.getInfo().getLabel());
            tv_productInfoDesc.setText(AppUtils.parseHtmlString(selectedProduct.getInfo().getDesc()));
            ll_productInfo.setVisibility(View.VISIBLE);
        } else {
            ll_productInfo.setVisibility(View.GONE);
        }
        // end set/update product info label & recycler view

        // start set/update product promotion label & recycler view
        if (selectedProduct.getPromotional_info() != null && selectedProduct.getPromotional_info().isStatus()) {
            tv_productPromotionLabel.setText(selectedProduct.getPromotional_info().getLabel());
            if (adapter_productPromotionViewpager == null) {
                adapter_productPromotionViewpager =
                        new Adapter_ProductPromotionVp(ProductInDetailsActivity.this, selectedProduct.getPromotional_info().getData());
            } else {
                adapter_productPromotionViewpager.setProductPromotions(selectedProduct.getPromotional_info().getData());
            }
            // The adapter is set again even when reused, and the indicator is rebound to the
            // pager; the dots show only when there is more than one page.
            vp_productPromotions.setAdapter(adapter_productPromotionViewpager);

            dots_indicator.setViewPager(vp_productPromotions);
            dots_indicator.setVisibility(selectedProduct.getPromotional_info().getData().size() > 1 ? View.VISIBLE : View.GONE);

            ll_productPromotions.setVisibility(View.VISIBLE);
        } else {
            ll_productPromotions.setVisibility(View.GONE);
        }
        // end set/update product promotion label & recycler view

        // start set/update product qty

        llQty.setVisibility(selectedProduct.getMax_qty() > 1 ? View.VISIBLE : View.GONE);

        // The shown quantity is selected_qty when it lies between 1 and max_qty, and otherwise 1.
        // For example, with selected_qty 0 and max_qty 3, the label reads 1.
        tvQty.setText(String.valueOf(selectedProduct.getSelected_qty() > 0 && selectedProduct.getSelected_qty() <= selectedProduct.getMax_qty() ? selectedProduct.getSelected_qty() : 1));
        // Minus never goes below 1. With selected_qty 1, the check 0 > 0 fails and nothing
        // changes.
        btMinus.setOnClickListener(v -> {
            if (selectedProduct.getSelected_qty() - 1 > 0) {
                selectedProduct.setSelected_qty(selectedProduct.getSelected_qty() - 1);
                tvQty.setText(String.valueOf(selectedProduct.getSelected_qty() > 0 && selectedProduct.getSelected_qty() <= selectedProduct.getMax_qty() ? selectedProduct.getSelected_qty() : 1));
            }
        });

        // Plus never exceeds max_qty. With max 3 and selected 3, the check 4 <= 3 fails; the
        // updated quantity lives on the product passed to checkout.
        btPlus.setOnClickListener(v -> {
            if (selectedProduct.getSelected_qty() + 1 <= selectedProduct.getMax_qty()) {
                selectedProduct.setSelected_qty(selectedProduct.getSelected_qty() + 1);
                tvQty.setText(String.valueOf(selectedProduct.getSelected_qty() > 0 && selectedProduct.getSelected_qty() <= selectedProduct.getMax_qty() ? selectedProduct.getSelected_qty() : 1));
            }
        });
        // end set/update product qty
    }

    /**
     * Builds an analytics item ID by prefixing the numeric ID with a code chosen by exact,
     * case-sensitive variant name. For example, "Global Plan" and 12 give "G_12". An unmatched
     * variant returns "", and a null variant throws NullPointerException at the first equals call.
     */
    public String getItemId(Integer id,String variant) {
        String itemId = "";
        String globalPlan = "G_";
        String regionalPlan = "R_";
        String localPlan = "L_";
        String walletPlan = "W_";
        String flexiLocal = "FLV_";
        String flexiGlobal = "FGV_";
        String x_sim = "XS_";
        String x_microChip = "XM_";
        String x_eSIM = "XES_";

        if(variant.equals("Global Plan")){
            itemId = globalPlan + id;
        }
        if(variant.equals("Regional Plan")){
            itemId = regionalPlan + id;
        }
        if(variant.equals("Local Plan")){
            itemId = localPlan + id;
        }
        if(variant.equals("Wallet Plan")){
            itemId = walletPlan + id;
        }
        if(variant.equals("Flexi Local Validity")){
            itemId = flexiLocal + id;
        }
        if(variant.equals("Flexi Global Validity")){
            itemId = flexiGlobal + id;
        }
        if(variant.equals("X SIM")){
            itemId = x_sim + id;
        }
        if(variant.equals("X Microchip")){
            itemId = x_microChip + id;
        }
        if(variant.equals("X eSIM")){
            itemId = x_eSIM + id;
        }

        return itemId;
    }

    /**
     * Maps a product type to an analytics category: "WalletCredits" becomes "Wallet",
     * "StarterPack" becomes "Starter Pack", and any other value, including null, becomes "Data
     * Plan".
     */
    public String getItemCategory(String id) {
        String itemCategory = "";
        String dataPlan = "Data Plan";
        String walletPlan = "Wallet";
        String starterPack = "Starter Pack";

        String walletPlanKey = "WalletCredits";
        String starterPackKey = "StarterPack";

        if(walletPlanKey.equals(id)) itemCategory = walletPlan;
        else if (starterPackKey.equals(id)) itemCategory = starterPack;
        else itemCategory = dataPlan;

        return itemCategory;
    }

    /**
     * Sends one view_item event with a single item bundle, whose ID and category come from
     * getItemId and getItemCategory.
     */
    private void sendViewItemFirebaseEvent(Product product) {

        // data plan variant of the product (global/regional/local etc.)
        String variant = product.getPlanVariant();

        Bundle params = new Bundle();

        Bundle[] params_items = new Bundle[1];
        Bundle d = new Bundle();
        d.putString(FirebaseAnalytics.Param.ITEM_ID, getItemId(product.getId(), variant));
        d.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        d.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getItemCategory(product.getType()));
        d.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
        d.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variant);
        // The item price is parsed outside the try below, so the product price must be a numeric
        // string for this method to reach the send call.
        d.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(product.getPrice()));

        params_items[0] = d;
        params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, params_items);

        // Make sure value is getting correct double value.
        // Error prevention on if string has unusual symbol in string
        try {
            // Assuming $ is used
            params.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
            // The currency is put before the value is parsed, so a failed parse here leaves the
            // currency in the bundle but no value.
            params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(product.getPrice()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    /**
     * Reports begin_checkout for everything in the default checkout instance, adding the coupon
     * only when a discount code is applied.
     */
    private void sendBeginCheckoutFirebaseEvent() {
        Bundle params = new Bundle();

        String couponCode = XCheckout.getInstance().getAppliedDiscount();


        if (!TextUtils.isEmpty(couponCode)) {
            params.putString(FirebaseAnalytics.Param.COUPON, couponCode);
        }

        ArrayList<Product> checkoutProducts = XCheckout.getInstance().getCheckoutItems();
        // The item array is sized to the checkout list, so an empty checkout sends an empty items
        // array.
        Bundle[] params_items = new Bundle[checkoutProducts.size()];

        for (int i = 0; i < checkoutProducts.size(); i++) {
            Bundle d = new Bundle();
            d.putString(FirebaseAnalytics.Param.ITEM_NAME, checkoutProducts.get(i).getTitle());
            d.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, checkoutProducts.get(i).getType());
            params_items[i] = d;
        }

        params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, params_items);


        // Make sure value is getting correct double value.
        // Error prevention on if string has unusual symbol in string
        try {
            // Assuming $ is used
            params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(XCheckout.getInstance().getTotal()));
            // The value is parsed first, so when the total is not numeric neither the value nor
            // the currency is added, but the event is still sent.
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-syncs offer selection with the checkout's applied discount each time the screen
        // returns to the foreground.
        updateUi();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_in_details);

        iv_bannerImg = findViewById(R.id.iv_bannerImg);
        tv_productPrice = findViewById(R.id.tv_productPrice);
        tv_productPriceInfo = findViewById(R.id.tv_productPriceInfo);
        tv_faqBtn = findViewById(R.id.tv_faqBtn);
        tv_productTitle = findViewById(R.id.tv_productTitle);
        tv_productDesc = findViewById(R.id.tv_productDescription);

        ll_alerts = findViewById(R.id.ll_alerts);
        tv_alertLabel = findViewById(R.id.tv_alertLabel);
        // Each list needs its own layout manager instance, because a layout manager can be
        // attached to only one RecyclerView. Auto-measure lets each list size itself to its items
        // inside the scroll view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_productAlerts = findViewById(R.id.rv_productAlerts);
        rv_productAlerts.setLayoutManager(layoutManager);

        ll_coverage = findViewById(R.id.ll_coverage);
        tv_coverageLabel = findViewById(R.id.tv_coverageLabel);
        ns_productDetail = findViewById(R.id.ns_productDetail);
        llCoverageCountries = findViewById(R.id.llCoverageCountries);
        llCoverageCountriesRow1 = findViewById(R.id.llCoverageCountriesRow1);
        llCoverageCountriesRow2 = findViewById(R.id.llCoverageCountriesRow2);

        ll_offers = findViewById(R.id.ll_offers);
        tv_productOffersLabel = findViewById(R.id.tv_productOffersLabel);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_productOffers = findViewById(R.id.rv_productOffers);
        rv_productOffers.setLayoutManager(layoutManager1);

        llQty = findViewById(R.id.llQty);
        btMinus = findViewById(R.id.btMinus);
        btPlus = findViewById(R.id.btPlus);
        tvQty = findViewById(R.id.tvQty);

        ll_productInfo = findViewById(R.id.ll_productInfo);

        ll_productPromotions = findViewById(R.id.ll_productPromotions);
        tv_productPromotionLabel = findViewById(R.id.tv_productPromotionLabel);
        vp_productPromotions = findViewById(R.id.vp_productPromotions);
        cl_promotionVp = findViewById(R.id.cl_promotionVp);
        dots_indicator = findViewById(R.id.dots_indicator);

        tv_productInfoLabel = findViewById(R.id.tv_productInfoLabel);
        tv_productInfoDesc = findViewById(R.id.tv_productInfoDesc);

        ll_benefits = findViewById(R.id.ll_benefits);
        tv_additionalBenefitLabel = findViewById(R.id.tv_additionalBenefitLabel);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rv_additionalBenefit = findViewById(R.id.rv_additionalBenefit);
        rv_additionalBenefit.setLayoutManager(layoutManager2);

        // The close button and the back key share the deep-link versus normal-exit logic.
        findViewById(R.id.btn_closeTop).setOnClickListener(v -> handleBtnCloseTopClick());
        btn_proceed = findViewById(R.id.btnProceed);
        btn_proceed.setOnClickListener(v -> handleBtnProceedClick());
        btn_shareProduct = findViewById(R.id.btn_shareProduct);
        progress_bar = findViewById(com.facebook.R.id.progress_bar);


        // This default checkout instance is the one setupView applies auto-apply offers to.
        xcheckout = XCheckout.getInstance();


        // A non-empty "planid" extra marks a deep-link launch; otherwise the product and the other
        // values come straight from the extras.
        String planId = getIntentExtras().getString("planid");
        isThisActivityLaunchByDeepLink = !TextUtils.isEmpty(planId);

        if (isThisActivityLaunchByDeepLink) {
            progress_bar.setVisibility(View.VISIBLE);

//            Example of variantSku : "G-3-1190"

            int firstIndex = planId.indexOf("-");
            int lastIndex = planId.lastIndexOf("-");
            if (firstIndex == lastIndex) {
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(ProductInDetailsActivity.this, getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }


            // For "G-3-1190", this gives variant "G", plan name "3" and product ID "1190". Any
            // extra dashes stay inside the plan name, because the split uses the first and last
            // dash.
            String variant = planId.substring(0, firstIndex); // G
            String planName = planId.substring(firstIndex + 1, lastIndex); // 3
            String productId = planId.substring(lastIndex + 1); // 1190

            String v = "";

            // Letters are matched in either case. L, R and P map to the country-plan mode and G to
            // the data-plan mode; any other letter gives the Unknown mode and leaves the variant
            // word as "".
            switch (variant) {
                case "l":
                case "L":
                    checkoutMode = XCheckout.CheckoutMode.CountryPlan;
                    v = "local";
                    break;
                case "r":
                case "R":
                    checkoutMode = XCheckout.CheckoutMode.CountryPlan;
                    v = "regional";
                    break;
                case "p":
                case "P":
                    checkoutMode = XCheckout.CheckoutMode.CountryPlan;
                    v = "promo";
                    break;
                case "g":
                case "G":
                    checkoutMode = XCheckout.CheckoutMode.DataPlan;
                    v = "global";
                    break;
                default:
                    checkoutMode = XCheckout.CheckoutMode.Unknown;
                    break;
            }

            // userAccount and session are not declared here, so they come from the base activity.
            // The callback hides the spinner before handling any outcome.
            XApi.getProductDetail(
                    this,
                    userAccount.getUserId(),
                    productId, planName, v,
                    session.getLocale(),
                    new XApi.XApiCallback<ProductDetailResponse>() {
                        @Override
                        public void onCompleted(@Nullable ProductDetailResponse result, XApi api) {

                            progress_bar.setVisibility(View.GONE);
                            if (result == null) {
                                Toast.makeText(ProductInDetailsActivity.this, getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // An OK status with no product still calls setupView, which then
                                // shows its own error and finishes because selectedProduct is
                                // still null.
                                if (result.getStatus().equalsIgnoreCase("OK")) {
                                    if (result.getProduct() == null) {
                                        Toast.makeText(ProductInDetailsActivity.this,
                                                getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedProduct = result.getProduct();
                                    }

                                    setupView();
                                } else {
                                    if (result.getMsg() != null) {
                                        // check if user session is expired/time out
                                        if (result.getMsg().equalsIgnoreCase("session_timeout")) {
                                            GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                                            imageModel.setStatus(true);
                                            imageModel.setIs_gif(true);
                                            // The image URL field carries the drawable's resource
                                            // ID converted to text.
                                            imageModel.setUrl(String.valueOf(R.drawable.logout));

                                            GenericButtonModel confirmButton =
                                                    new GenericButtonModel();
                                            confirmButton.setText_color(AppUtils.getHexColor(ProductInDetailsActivity.this, R.color.scheme3));
                                            confirmButton.setRedirect("");
                                            confirmButton.setBorder_color(AppUtils.getHexColor(ProductInDetailsActivity.this, R.color.scheme3));
                                            confirmButton.setBg_color("");
                                            confirmButton.setTitle(getString(R.string.dialog_logout_confirm_btnOK));

                                            GenericPopUpModel genericPopUpModel = new GenericPopUpModel(
                                                    true,
                                                    false,
                                                    null,
                                                    imageModel,
                                                    "",
                                                    result.getMsg(),
                                                    confirmButton,
                                                    null
                                            );

                                            AppUtils.DialogOnclickListener dialogCloseBtnOnClickListener =
                                                    dialog -> {
                                                        dialog.dismiss();
                                                        session.logout(ProductInDetailsActivity.this);
                                                    };

                                            AppUtils.showGenericInfoDialog(
                                                    ProductInDetailsActivity.this,
                                                    genericPopUpModel,
                                                    dialogCloseBtnOnClickListener,
                                                    null
                                            );
                                        } else {
                                            // some error, show the msg to the user
                                            AppUtils.showUnSuccessfulPopup(ProductInDetailsActivity.this, result.getMsg());
                                        }
                                    } else {
                                        // A non-OK status with no message has nothing to show, so
                                        // the generic error is used and the activity closes.
                                        Toast.makeText(ProductInDetailsActivity.this,
                                                getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Exception exception, XApi api) {
                            // A request failure shows two toasts, a long one about reaching the
                            // service and a short one about the missing data, then closes.
                            progress_bar.setVisibility(View.GONE);
                            Toast.makeText(ProductInDetailsActivity.this,
                                    getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                            Toast.makeText(ProductInDetailsActivity.this, getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
            );

        } else {

            // Each serializable extra is cast only when present, so missing keys leave the field
            // null; setupView and the proceed handler then handle the null.
            if (getIntentExtras().getSerializable("checkoutMode") != null) {
                checkoutMode = (XCheckout.CheckoutMode) getIntentExtras().getSerializable("checkoutMode");
            }

            if (getIntentExtras().getSerializable("selectedProduct") != null) {
                selectedProduct = (Product) getIntentExtras().getSerializable("selectedProduct");
            }

            if (getIntentExtras().getSerializable("microchip_info") != null) {
                microchipInfo = (MicroChipInfo) getIntentExtras().getSerializable("microchip_info");
            }

            // Missing string and integer extras fall back to "" and 0, which the proceed handler
            // treats as "not provided".
            scannedIccid = getIntentExtras().getString("scannedIccid", "");
            arrivalDate = getIntentExtras().getString("arrivalDate", "");
            comeFromViewName = getIntentExtras().getString("Come From", "");
            recommendationId = getIntentExtras().getInt("recommendationId", 0);

            // Here the product is already available, so the view is filled synchronously, before
            // the first onResume runs updateUi.
            setupView();

        }


    }
}
