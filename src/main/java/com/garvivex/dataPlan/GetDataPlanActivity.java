/*
 * Fetches the user's data-plan products and shows them in a tabbed ViewPager of up to four
 * fragment pages: global, country, promo and regional, ordered by tabsToShow. onCreate reads the
 * TAB, localPlanID and iccid extras into fields and then calls loadProducts. A usable response is
 * passed to loadView on the UI thread. The first call builds the adapter, tabs, page listener and
 * one-time promo dialog, and later calls only push the new products into the existing fragments.
 * Back presses dismiss the leave dialog, ask before discarding XCheckout shipping info, or destroy
 * XCheckout and leave.
 */
package com.garvivex.dataPlan;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xUtils.CustomFragmentStatePagerAdapter;
import com.garvivex.core.xUtils.TabObject;
import com.garvivex.dataPlan.Fragments.GetDataPlan_GlobalFragment;
import com.garvivex.dataPlan.Fragments.GetDataPlan_LocalFragment;
import com.garvivex.dataPlan.Fragments.GetDataPlan_PromoFragment;
import com.garvivex.dataPlan.Fragments.GetDataPlan_RegionalFragment;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.ProductObject;
import com.garvivex.models.Products.ProductResponseObject;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class GetDataPlanActivity extends BaseActivity {
    private static final String TAG = "GetDataPlan";
    private LinearLayout llLoader;
    private LinearLayout llPages;
    private ViewPager viewPager;
    private CustomFragmentStatePagerAdapter adapter;
    /**
     * Tab codes in display order: 0 global, 1 country, 2 promo, 3 regional. Being public and
     * static, it is shared by every instance and can be changed from outside before loadView runs.
     */
    public static int[] tabsToShow = new int[]{0, 1, 2, 3};
    private TabLayout tabLayout;
    private Dialog dialog;
    /**
     * Selects the branch in loadView: false builds the pager, true reloads products into fragments
     * that already exist.
     */
    private boolean pagesLoaded;
    /**
     * -1 means no tab was requested. It first holds the tab code parsed from the TAB extra, then
     * the pager position of each selected page.
     */
    private int toPosition = -1;
    /**
     * Set only when TAB is 1 and a non-empty localPlanID extra is present. It is passed to the
     * local and regional fragments.
     */
    private String redirectLocalPlanId = "";
    /**
     * Taken from the iccid extra and passed to every fragment; it stays empty when the extra is
     * absent.
     */
    private String scannedIccid = "";

    /**
     * Maps the pager position to its tab code through the adapter. Only the global (0) and promo
     * (2) codes send Firebase and AppsFlyer view-list events, each with that tab's product list;
     * codes 1 and 3 send nothing.
     */
    private void informCleverTapPageSelected(int pagePosition, ProductObject pO) {
        switch (adapter.getOrderForPosition(pagePosition)) {
            case 0:
                ArrayList<Product> global = pO.getProducts();
                String name = "Global Data Plan";
                String id = "G001";
                AppUtils.sendViewItemListFirebaseEvent(name, id, global);
                AppUtils.sendViewItemListAFEvent(name,"Global Data",id,global,getApplicationContext());
                break;
            case 2:
                ArrayList<Product> promo = pO.getPromoplan();
                String namePromo = "Promo Data Plan";
                String idPromo = "P001";
                AppUtils.sendViewItemListFirebaseEvent(namePromo, idPromo, promo);
                AppUtils.sendViewItemListAFEvent(namePromo,"Promo Data",idPromo,promo,getApplicationContext());
        }
    }

    /**
     * Must run on the UI thread because it touches views. The captured productObject is what every
     * fragment and the page listener use, so reloads go through reloadProduct instead of
     * rebuilding.
     */
    private void loadView(final @NonNull ProductObject productObject) {
        ArrayList<TabObject> tabs = new ArrayList<>();
        if (adapter == null || !pagesLoaded) {
            boolean hasPromo = false;
            // Its size is the adapter's page count, so it always equals tabsToShow.length. Only
            // codes 0 to 3 also get a tab label.
            List<Integer> fragmentToLoad = new ArrayList<>(tabsToShow.length);
            for (int itemTabOrder : tabsToShow) {
                fragmentToLoad.add(itemTabOrder);
                switch (itemTabOrder) {
                    case 0:
                        tabs.add(new TabObject(this, getString(R.string.tab_global_data), false));
                        break;
                    case 1:
                        tabs.add(new TabObject(this, getString(R.string.tab_country_data), false));
                        break;
                    case 2:
                        hasPromo = true;
                        tabs.add(new TabObject(this, getString(R.string.tab_promo_data), false));
                        break;
                    case 3:
                        tabs.add(new TabObject(this, getString(R.string.tab_region_data), false));
                        break;
                }
            }
            adapter = new CustomFragmentStatePagerAdapter(getSupportFragmentManager(),
                    new CustomFragmentStatePagerAdapter.FragmentLoader() {
                        @Override
                        public CustomFragmentStatePagerAdapter.FragmentObject getFragment(int position) {
                            CustomFragmentStatePagerAdapter.FragmentObject fragment = null;
                            // Codes outside 0 to 3 leave the fragment null.
                            switch (position) {
                                case 0:
                                    fragment = new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_GlobalFragment
                                            .newInstance(productObject, scannedIccid));
                                    break;
                                case 1:
                                    fragment = new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_LocalFragment
                                            .newInstance(productObject, scannedIccid, redirectLocalPlanId));
                                    break;
                                case 2:
                                    fragment = new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_PromoFragment
                                            .newInstance(productObject, scannedIccid));
                                    break;
                                case 3:
                                    fragment = new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_RegionalFragment
                                            .newInstance(productObject, scannedIccid, redirectLocalPlanId));
                                    break;
                            }
                            return fragment;
                        }

                        @Override
                        public int[] getOrder() {
                            // Returns the shared static array itself, so the adapter sees any
                            // later change to it.
                            return tabsToShow;
                        }

                        @Override
                        public int getSize() {
                            return fragmentToLoad.size();
                        }
                    });
            // The adapter is set first because setupWithViewPager builds the tabs from it. The
            // custom tab views are applied last because setupWithViewPager replaces existing tabs.
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            adapter.setUpCustomTabLayout(tabLayout, tabs);

            // A limit of 3 keeps the current page and up to three others alive, so with four tabs
            // every fragment stays created for the reload branch.
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // This is a pager position, unlike the tab code stored by onCreate.
                    toPosition = position;
                    if (adapter != null) {
                        informCleverTapPageSelected(toPosition, productObject);
                        adapter.setCurrentTab(toPosition);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // A requested TAB code is converted to its pager position. For example, TAB "1"
            // selects whichever page holds the country tab. With no request the first page is
            // shown, and its analytics event is sent here because the ViewPager does not call
            // onPageSelected for the initial page.
            if (toPosition > -1) {
                adapter.setCurrentTab(adapter.getCurrentPosition(toPosition));
                viewPager.setCurrentItem(adapter.getCurrentPosition(toPosition));
            } else {
                adapter.setCurrentTab(0);
                informCleverTapPageSelected(0, productObject);
            }
            // The promo tab gets a badge only when the promo list is non-null and non-empty.
            if (hasPromo) {
                if (productObject.getPromoplan() != null && !productObject.getPromoplan().isEmpty()) {
                    adapter.toggleBadgeForTab(adapter.getCurrentPosition(2),true);
                } else {
                    adapter.toggleBadgeForTab(adapter.getCurrentPosition(2),false);
                }
            }
            llLoader.setVisibility(View.GONE);
            llPages.setVisibility(View.VISIBLE);

            // Status 0 means the promo dialog was never shown. It is set to 1 only after showing
            // it, so a missing image URL leaves it eligible on a later load.
            if (session.getBookAheaedDialogStatus() == 0) {
                String url = productObject.getPromo_img();
                if (url != null && !url.isEmpty() && !isFinishing()) {
                    showBookAheadDialog(url);
                    session.setBookAheadDialogStatus(1);
                }
            }
            // Stores the maximum plan duration from the response in the session.
            session.setPlanMaxYearDuration(productObject.getYear_duration());
            pagesLoaded = true;
        } else {
            // Each slot is type-checked because it may be null or hold another fragment type when
            // tabsToShow is reordered or shorter.
            CustomFragmentStatePagerAdapter.FragmentObject fgObject = adapter.getFragmentObject(0);
            if (fgObject != null && fgObject.getFragment() instanceof GetDataPlan_GlobalFragment) {
                ((GetDataPlan_GlobalFragment) fgObject.getFragment()).reloadProduct(productObject);
            }
            fgObject = adapter.getFragmentObject(1);
            if (fgObject != null && fgObject.getFragment() instanceof GetDataPlan_LocalFragment) {
                ((GetDataPlan_LocalFragment) fgObject.getFragment()).reloadProduct(productObject);
            }
            fgObject = adapter.getFragmentObject(2);
            if (fgObject != null && fgObject.getFragment() instanceof GetDataPlan_PromoFragment) {
                ((GetDataPlan_PromoFragment) fgObject.getFragment()).reloadProduct(productObject);
            }
            fgObject = adapter.getFragmentObject(3);
            if (fgObject != null && fgObject.getFragment() instanceof GetDataPlan_RegionalFragment) {
                ((GetDataPlan_RegionalFragment) fgObject.getFragment()).reloadProduct(productObject);
            }
        }
    }

    /**
     * Builds an image-only popup with an empty title and message. The first-button handler jumps
     * to the country tab, but only once the pages are loaded.
     */
    private void showBookAheadDialog(final @NonNull String url) {
        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(true);
        imageModel.setIs_gif(false);
        imageModel.setUrl(url);
        GenericButtonModel buttonCancel = new GenericButtonModel();
        buttonCancel.setRedirect("0");
        buttonCancel.setTitle(getString(R.string.txt_ok));
        GenericButtonModel buttonOK = new GenericButtonModel();
        buttonOK.setRedirect("");
        buttonOK.setTitle(getString(R.string.book_now));


        AppUtils.DialogOnclickListener onclickFirstBt = dialogLocal -> {
            if (GetDataPlanActivity.this.viewPager != null && GetDataPlanActivity.this.pagesLoaded) {
                if (GetDataPlanActivity.this.adapter != null) {
                    // getCurrentPosition turns tab code 1 into its pager position. With no
                    // adapter, pager index 1 is used directly.
                    GetDataPlanActivity.this.viewPager.setCurrentItem(GetDataPlanActivity.this.adapter.getCurrentPosition(1));
                } else {
                    GetDataPlanActivity.this.viewPager.setCurrentItem(1);
                }
            }
            // The dismiss is skipped while the activity is finishing.
            if (!GetDataPlanActivity.this.isFinishing()) {
                dialogLocal.dismiss();
            }
        };

        GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, true, null, imageModel, "", "", buttonCancel, buttonOK);
        AppUtils.showGenericInfoDialog(GetDataPlanActivity.this, genericPopUpModel, null, onclickFirstBt);

    }

    /**
     * Asks before leaving the page. Confirming dismisses the dialog, clears XCheckout state and
     * finishes the activity.
     */
    private void showClearCheckoutInfoConfirmation() {
        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(false);

        GenericButtonModel buttonCancel = new GenericButtonModel();
        buttonCancel.setRedirect("0");
        buttonCancel.setTitle(getString(R.string.txt_cancel));
        GenericButtonModel buttonOK = new GenericButtonModel();
        buttonOK.setRedirect("");
        buttonOK.setTitle(getString(R.string.txt_ok));

        // The lambda parameter is the dialog passed in by AppUtils, not the dialog field.
        AppUtils.DialogOnclickListener onClickFirstButton = dialog -> {
            dialog.dismiss();
            XCheckout.destroy();
            finish();
        };

        GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, false, null, imageModel, getString(R.string.dialog_leave_page_title), getString(R.string.dialog_leave_page_question), buttonCancel, buttonOK);
        // Kept in the field so onBackPressed can dismiss this dialog while it is showing.
        dialog = AppUtils.showGenericInfoDialog(GetDataPlanActivity.this, genericPopUpModel, null, onClickFirstButton);

    }

    /**
     * The views are looked up before loadProducts because loadView uses them when the response
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_data_plan);
        setupNavigationToolbar(getString(R.string.txt_get_data_plan_back_bt));
        llLoader = findViewById(R.id.llLoader);
        llPages = findViewById(R.id.llPages);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        final String tabToLoad = getIntentExtras().getString("TAB");
        if (tabToLoad != null) {
            try {
                // If parsing throws, toPosition is never assigned and stays -1, so the first page
                // is shown.
                toPosition = Integer.parseInt(tabToLoad);
                if (toPosition == 1) {
                    final String localPlanId = getIntentExtras().getString("localPlanID");
                    if (localPlanId != null && !localPlanId.isEmpty()) {
                        redirectLocalPlanId = localPlanId;
                    }

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        final String iccid = getIntentExtras().getString("iccid");
        if (iccid != null) {
            scannedIccid = iccid;
        }
        // Products are not requested when the activity is already finishing.
        if (!isFinishing()) {
            loadProducts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_get_data_plan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history action opens the active plans history page; other items go to the base
        // class.
        if (item.getItemId() == R.id.action_history) {
            XAppRedirection redirection = new XAppRedirection(this, XAppRedirection.Pages.PLANS_ACTIVE_HISTORY);
            redirection.redirect();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every unusable result clears the api's cache and shows a toast. A non-OK status shows the
     * server's message, while a null response or null data shows a generic error. Only an OK
     * status with data reaches loadView, which is posted to the UI thread so it can touch views.
     */
    public void loadProducts() {
        XApi.getDataPlanProducts(this, userAccount.getUserId(), new XApi.XApiCallback<ProductResponseObject>() {
            @Override
            public void onCompleted(ProductResponseObject me, @NonNull XApi api) {
                if (me != null) {
                    if (!me.getStatus().equals("OK")) {
                        api.deleteCache();
                        final Toast toast = Toast.makeText(getApplicationContext(), me.getMsg(), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (me.getData() != null) {
                            GetDataPlanActivity.this.runOnUiThread(() -> GetDataPlanActivity.this.loadView(me.getData()));
                        } else {
                            api.deleteCache();
                            final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    api.deleteCache();
                    final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onError(Exception err, XApi api) {
                // A request failure has no retry: it shows a toast and closes the activity.
                Toast.makeText(GetDataPlanActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Checks run in order. An open leave dialog is dismissed first. Saved shipping info brings up
     * the confirmation instead of leaving. Otherwise XCheckout is destroyed before the normal back
     * action.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (XCheckout.getInstance().isShippingInfoAvailable()) {
            showClearCheckoutInfoConfirmation();
        } else {
            XCheckout.destroy();
            super.onBackPressed();
        }
    }

}
