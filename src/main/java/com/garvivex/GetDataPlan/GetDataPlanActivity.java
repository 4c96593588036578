/*
 * Shows data plans in three tabs (global, country, promo) after fetching products for the current
 * user. onCreate reads the "TAB", "localPlanID" and "iccid" extras, then loadProducts calls XApi.
 * On an OK response that carries data, loadView runs on the UI thread: it builds the pager with
 * one fragment per tab, selects the requested tab and swaps the loader for the pages. Any other
 * response or an error shows a toast and finishes the activity. The back button and the leave
 * dialog both clear XCheckout state before leaving.
 */
package com.garvivex.GetDataPlan;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.BaseActivity;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.XImage;
import com.garvivex.core.xUtils.CustomFragmentStatePagerAdapter;
import com.garvivex.core.xUtils.TabObject;
import com.garvivex.GetDataPlan.Fragments.GetDataPlan_GlobalFragment;
import com.garvivex.GetDataPlan.Fragments.GetDataPlan_LocalFragment;
import com.garvivex.GetDataPlan.Fragments.GetDataPlan_PromoFragment;
import com.garvivex.models.Products.ProductObject;
import com.garvivex.models.Products.ProductResponseObject;
import com.garvivex.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class GetDataPlanActivity extends BaseActivity
{

    private final static String TAG = "GetDataPlan";
    private TabLayout tabLayout;
    /**
     * Public and static, so it is shared by every instance; the adapter reads it through
     * getOrder() each time loadView runs.
     */
    public static int[] tabsToShow = {0, 1, 2};
    private ViewPager viewPager;
    private CustomFragmentStatePagerAdapter adapter;
    private LinearLayout llPages;
    private LinearLayout llLoader;

    /**
     * Starts as the tab requested by the "TAB" extra (0 when absent or unparsable) and then
     * follows each page selection.
     */
    private int toPosition = 0;
    /**
     * Passed only to the country fragment, and filled only when "TAB" is 1 and "localPlanID" is
     * non-empty.
     */
    private String redirectLocalPlanId = "";
    /**
     * Becomes true at the end of loadView; the book-now button ignores taps until then.
     */
    private boolean pagesLoaded;
    private String scannedIccid = "";
    /**
     * Holds only the leave-page dialog, because showBookAheadDialog uses its own local Dialog, so
     * onBackPressed never sees the book-ahead dialog.
     */
    private Dialog dialog;

    /**
     * OK clears the checkout state and closes the activity, while Cancel only dismisses the
     * dialog. The dialog is kept in the field so the back button can dismiss it.
     */
    private void confirmLeavePage()
    {
        dialog = new Dialog(GetDataPlanActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_leave_page);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            XCheckout.destroy();
            finish();
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Order matters: an open leave dialog is closed first. Next, saved shipping info triggers
        // a confirmation. Only otherwise is the checkout cleared and the activity left.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        else if (XCheckout.initialize().isShippingInfoAvailable())
            confirmLeavePage();
        else
        {
            XCheckout.destroy();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_data_plan);
        Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.txt_get_data_plan_back_bt));
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        llLoader = findViewById(R.id.llLoader);
        llPages = findViewById(R.id.llPages);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            postponeEnterTransition();

        if (getIntent() != null) {
            String tabPos = getIntent().getStringExtra("TAB");
            if (tabPos != null) {
                // For example, "TAB"="1" with "localPlanID"="42" opens the country tab aimed at
                // that plan. "TAB"="abc" throws before the assignment, so toPosition stays 0.
                try {
                    toPosition = Integer.parseInt(tabPos);
                    if (toPosition == 1) {
                        String localPlanId = getIntent().getStringExtra("localPlanID");
                        if (localPlanId != null && !localPlanId.equals("")) {
                            redirectLocalPlanId = localPlanId;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // get scanned iccid
            String iccid = getIntent().getStringExtra("iccid");
            // The scanned ICCID is handed to all three fragments, and it stays an empty string
            // when the extra is missing.
            if (iccid != null) {
                scannedIccid = iccid;
            }
        }

        // Avoids starting a network request for an activity that is already closing.
        if (!isFinishing()) {
            loadProducts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_get_data_plan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if (item.getItemId() != R.id.action_history) {
            return super.onOptionsItemSelected(item);
        }
        new XAppRedirection(this, XAppRedirection.Pages.PLANS_ACTIVE_HISTORY).redirect();
        return true;
    }

    /**
     * Must run on the UI thread, because it touches views; loadProducts posts it there.
     */
    final void loadView(@NonNull final ProductObject product)
    {

        ArrayList<TabObject> tabObjects = new ArrayList<>();
        // The labels are listed in the same index order as the cases in getFragment below.
        tabObjects.add(0, new TabObject(this, getString(R.string.tab_global_data), true));
        tabObjects.add(1, new TabObject(this, getString(R.string.tab_country_data), true));
        tabObjects.add(2, new TabObject(this, getString(R.string.tab_promo_data), true));

        adapter = new CustomFragmentStatePagerAdapter(getSupportFragmentManager(), new CustomFragmentStatePagerAdapter.FragmentLoader() {
            @Override
            public int getSize() {
                return 3;
            }

            @Override
            public int[] getOrder() {
                return tabsToShow;
            }

            @Override
            public CustomFragmentStatePagerAdapter.FragmentObject getFragment(int pos) {
                // Each position gets a fresh fragment built from the same product and ICCID, and
                // any position outside 0 to 2 yields null.
                switch (pos) {
                    case 0:
                        return new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_GlobalFragment.newInstance(product, scannedIccid));
                    case 1:
                        return new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_LocalFragment.newInstance(product, scannedIccid, redirectLocalPlanId));
                    case 2:
                        return new CustomFragmentStatePagerAdapter.FragmentObject(GetDataPlan_PromoFragment.newInstance(product, scannedIccid));
                }

                return null;
            }
        });
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        adapter.setUpCustomTabLayout(tabLayout, tabObjects);
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so
        // switching tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so that a later reload or the book-now redirect sees the latest
                // selection.
                GetDataPlanActivity.this.toPosition = position;
                if (adapter != null) {
                    switch (adapter.getCurrentPosition(toPosition)) {
                        case 0:
                            pushEvent("Global Data Plan Page Selected");
                            break;
                        case 1:
                            pushEvent("Local Data Plan Page Selected");
                            break;
                        case 2:
                            pushEvent("Promo Data Plan Page Selected");
                            break;
                    }
                    adapter.setCurrentTab(toPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The initial tab and page both go through adapter.getCurrentPosition, using the requested
        // toPosition.
        adapter.setCurrentTab(adapter.getCurrentPosition(toPosition));
        viewPager.setCurrentItem(adapter.getCurrentPosition(toPosition));

        // The promo tab shows a badge only when the product has a non-empty promo plan list, and
        // the badge is cleared otherwise.
        if (product.getPromoplan() != null && !product.getPromoplan().isEmpty()) {
            adapter.toggleBadgeForTab(2, true);
        } else {
            adapter.toggleBadgeForTab(2, false);
        }

        // Hides the loading view and reveals the pager only once everything above is set up.
        llLoader.setVisibility(View.GONE);
        llPages.setVisibility(View.VISIBLE);

        // showing book ahead dialog
        if (session.getBookAheaedDialogStatus() == 0) {
            // Shown only while the session status is 0 and the promo image URL is non-empty. The
            // status is then set to 1, so later loads skip the dialog.
            final String url = product.getPromo_img();
            if (url != null && !url.equals("") && !isFinishing()) {
                this.showBookAheadDialog(url);
                session.setBookAheadDialogStatus(1);
            }
        }

        // store max year duration
        session.setPlanMaxYearDuration(product.getYear_duration());

        // Enables the book-now redirect in showBookAheadDialog.
        pagesLoaded = true;
    }

    /**
     * The dialog is shown only from onSuccess, once the promo image has loaded into it. onError
     * leaves it hidden, and exceptions thrown while starting the load are only logged.
     */
    private void showBookAheadDialog(String url) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_book_ahead);
        final ImageView img = dialog.findViewById(R.id.promoImg);
        Button btnOk = dialog.findViewById(R.id.btnOk);

        // Captured for the image callback below, where this would refer to the anonymous Callback.
        final GetDataPlanActivity activity = this;

        btnOk.setOnClickListener(v -> dialog.dismiss());
        Button btnBookNow = dialog.findViewById(R.id.btnBookNow);
        btnBookNow.setOnClickListener(v -> {
            // Jumps to the country tab through the adapter's position mapping, but only after the
            // pages have loaded; without an adapter it uses raw index 1.
            if (viewPager != null && pagesLoaded) {
                if (adapter != null) {
                    viewPager.setCurrentItem(adapter.getCurrentPosition(1));
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
            if (!isFinishing())
                dialog.dismiss();
        });

        try {
            XImage.with(this).load(url).into(img, new Callback() {
                @Override
                public void onSuccess() {
                    // Checks isFinishing on the UI thread before showing, so the dialog is not
                    // attached to an activity that is closing.
                    activity.runOnUiThread(() -> {
                        if (activity.isFinishing())
                            return;
                        dialog.show();
                    });
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } catch (Exception e) {
            Log.d("Image down error", e.toString());
        }
    }

    /**
     * Every outcome except an OK response without data leads to a toast and finish(). UI work is
     * posted with runOnUiThread, so it runs on the main thread whichever thread XApi calls back
     * on.
     */
    public void loadProducts() {
        XApi.getDataPlanProducts(this, userAccount.getUserId(), new XApi.XApiCallback<ProductResponseObject>() {
            @Override
            public void onCompleted(ProductResponseObject objects) {
                if (objects != null) {
                    // An OK status with null data does nothing, so the loader stays visible.
                    if (objects.getStatus().equals("OK")) {
                        if (objects.getData() != null) {
                            Log.d(TAG, "Plans api status OK!");
                            runOnUiThread(() -> loadView(objects.getData()));
                        }
                    } else {
                        // Shows the server-supplied message from getMsg() and closes the activity.
                        runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), objects.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_select_xtra_data), Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // A request error shows a generic service error and closes the activity.
                runOnUiThread(() -> {
                    Toast.makeText(GetDataPlanActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        });
    }

}
