/*
 * Hosts the signed-in main screen: a four-tab pager that cannot be swiped, a toolbar with
 * notification and wallet buttons, and several dialogs. onCreate wires the toolbar, then for a
 * logged-in session runs setUpData, registers a dashboard callback with HomeFragment and builds
 * the tabs in setupHome; otherwise it logs the session out. Each successful dashboard load
 * refreshes the user account, toggles the notification badge, may show the force-update dialog and
 * runs setUpData again. Back presses return to the home tab first, and on that tab a second press
 * within five seconds closes the task. Logical tab ids go through adapter.getCurrentPosition
 * before they reach the pager.
 */
package com.garvivex.home;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.BaseActivity;
import com.garvivex.LoginCountryActivity;
import com.garvivex.LoginNameActivity;
import com.garvivex.NotificationsActivity;
import com.garvivex.R;
import com.garvivex.TwilioCallActivity;
import com.garvivex.WalletActivity;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.xReceivers.SmsReceiver;
import com.garvivex.core.xServices.XNotificationService;
import com.garvivex.core.xUtils.CustomFragmentStatePagerAdapter;
import com.garvivex.core.xUtils.CustomScroller;
import com.garvivex.core.xUtils.NonSwipeableViewPager;
import com.garvivex.core.xUtils.TabObject;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.home.Fragments.AccountFragment;
import com.garvivex.home.Fragments.CallFragment;
import com.garvivex.home.Fragments.CoverageFragment;
import com.garvivex.home.Fragments.HomeFragment;
import com.garvivex.home.Fragments.StatusFragment;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.Dashboard.UserPlan;
import com.garvivex.models.GenericPopUpModel;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pl.tajchert.nammu.Nammu;

import siftscience.android.Sift;

public class HomeActivity extends BaseActivity
{
    private static final String TAG = "HomeActivity";
    /**
     * Created in setupHome and null until then, which onBackPressed and setCurrentTab check for.
     */
    private CustomFragmentStatePagerAdapter adapter;

    /**
     * Static, so it is shared across every HomeActivity instance; the dashboard callback checks
     * isShowing on it before opening another update dialog.
     */
    private static Dialog forceUpdateDialog;

    private int currentTab = 0;
    /**
     * Counts back presses on the home tab; it is reset by the timer task, by onResume and when the
     * dialer is hidden.
     */
    private int backPressCount = 0;
    /* Resets the back press counter */
    private Timer timer;

    /**
     * Paging is disabled in setupHome, so the page changes only through the tab layout or through
     * code.
     */
    private NonSwipeableViewPager viewPager;

    /* ToolBar */
    private ImageView ivInboxMsgAvailable,
            ivNotificationsAvailable;
    private LinearLayout llWalletBt;
    /**
     * Kept so that the same lambda instance can be removed from HomeFragment in onDestroy.
     */
    private HomeFragment.DashBoardLoadedCallback dashboardLoadedCallback;


    /************* Welcome About Dialog *************/
    private LinearLayout dotsLayout;
    /**
     * Layout ids of the about-dialog slides; its length sets both the page count and the number of
     * dots, so it must be assigned before addBottomDots runs.
     */
    private int[] layouts;
    private ViewPager viewPagerDialog;


    /**
     * Sends incomplete profiles away: missing names go to LoginNameActivity, otherwise a missing
     * country goes to LoginCountryActivity, each started without animation before this activity
     * finishes. Complete profiles get the wallet button's visibility from the session, their user
     * id passed to Sift, and a map of profile and plan attributes assembled.
     */
    private void setUpData () {
        if (!userAccount.hasNames()) {
            Intent welcomeIntent = new Intent(HomeActivity.this, LoginNameActivity.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(welcomeIntent);
            overridePendingTransition(0, 0);
            finish();
        } else if (!userAccount.hasCountry()) {

            Intent c2 = new Intent(HomeActivity.this, LoginCountryActivity.class);
            c2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(c2);
            overridePendingTransition(0, 0);
            finish();

        } else {
            /* Hide Wallet button if disabled */

            if(session.getWalletEnabled())
                llWalletBt.setVisibility(View.VISIBLE);
            else
                llWalletBt.setVisibility(View.GONE);

            Sift.setUserId(userAccount.getUserId());

            // Parses the plan's start and end date strings; Locale.US keeps the parsing of digits
            // independent of the device locale.
            SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            UserPlan userPlan = session.getUserPlan();

            /* Load Activated User Information */
            {

                Map<String, Object> mp = new HashMap<>();
                mp.put("Account ID", userAccount.getAccountSupportId());
                mp.put("Identity", userAccount.getAccountSupportId());
                mp.put("Name", userAccount.getUserFirstName() + " " + userAccount.getUserLastName());
                mp.put("Email", userAccount.getUserEmail());
                // The stored phone may carry a "_flag" marker, which is removed before a plus sign
                // is put in front.
                mp.put("Phone", String.format("+%s", userAccount.getUserPhone().replace("_flag", "")));
                mp.put("Location", userAccount.getUserCountryName());
                mp.put("Chip Type", userAccount.getAccountChipType().toString());
                mp.put("Phone Number", String.format("+%s", userAccount.getUserPhone().replace("_flag", "")));
                // An empty balance string is parsed as zero instead of throwing
                // NumberFormatException; other non-numeric text would still throw.
                mp.put("Wallet Balance", Double.parseDouble(session.getWalletBalanceValue().isEmpty() ? "0.00" : session.getWalletBalanceValue()));
                mp.put("Plan Title", userPlan.getPlan_title());
                mp.put("Plan Type", userPlan.getPlan_type());
                mp.put("Plan Status", userPlan.getCstatus_value());

                // Each date is parsed in its own try block, so a bad start date still lets the end
                // date and later keys be added; an empty date is stored as an empty string rather
                // than a Date.
                try {
                    mp.put("Plan Start Date", userPlan.getStart_date().isEmpty() ? "" : time_format.parse(userPlan.getStart_date()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mp.put("Plan End Date", userPlan.getEnd_date().isEmpty() ? "" : time_format.parse(userPlan.getEnd_date()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mp.put("App Language", XLocaleHelper.serverLangTransform(session.getLocale()));
                // Plan Balance should be in MB
                if (session.getDataBalanceUnit().equals("GB")) {
                    // GB values are converted to MB by multiplying by 1000, so "2.5" GB becomes
                    // 2500.0; any other unit is stored as parsed.
                    mp.put("Plan Balance", Double.parseDouble(session.getDataBalanceAmount().isEmpty() ? "0" : session.getDataBalanceAmount()) * 1000);
                } else {
                    mp.put("Plan Balance", Double.parseDouble(session.getDataBalanceAmount().isEmpty() ? "0" : session.getDataBalanceAmount()));
                }

				mp.put("Group", userAccount.getUserGroup());
				mp.put("MSG-push-all", true);

            }


        }
    }

    /**
     * Starts the notification service unless its static flag says it is already running, registers
     * the call receiver and the SMS listener, then builds the four tabs and the pager and applies
     * the optional "TAB" extra.
     */
    private void setupHome() {

        if (!XNotificationService.SERVICE_STARTED) {
            try {
                // A failure in startService is caught and printed so that tab setup still runs.
                startService(XNotificationService.getServiceIntent(HomeActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Load Incoming Call Service */
        TwilioCallActivity.registerReceiver(HomeActivity.this);

        /* Load Incoming SMS Service */
        SmsReceiver.bindListener((messageText, senderName, typeId) -> {
            // Each received message shows a toast and an alert built from the same text; the alert
            // is only shown while the activity is not finishing.
            String smsBinaryReceived = "Message: " + messageText + " from " + senderName + " at " + typeId;
            Toast.makeText(HomeActivity.this, smsBinaryReceived, Toast.LENGTH_LONG).show();
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setTitle("SMS Binary Received");
            alertDialog.setMessage(smsBinaryReceived);
            alertDialog.setButton( AlertDialog.BUTTON_NEUTRAL, "KKK", (dialog, which) -> {
                dialog.dismiss();
            });
            if(!isFinishing())
                alertDialog.show();
        });

        /* Tabs */
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Indexes 0 to 3 here must line up with the fragment positions returned by getFragment
        // below.
        ArrayList<TabObject> listTabs = new ArrayList<>();
        listTabs.add(0, new TabObject(getString(R.string.dash_tab_home),R.drawable.home_tab_drawable));
        listTabs.add(1, new TabObject(getString(R.string.dash_tab_coverage),R.drawable.coverage_tab_drawable));
        listTabs.add(2, new TabObject(getString(R.string.dash_tab_status),R.drawable.status_tab_drawable));
        listTabs.add(3, new TabObject(getString(R.string.dash_tab_account),R.drawable.account_tab_drawable));

        // getFragment covers positions 0 to 3 and returns null for any other position; getSize
        // reports 4, matching those four cases, and getOrder returns an empty array.
        adapter = new CustomFragmentStatePagerAdapter(getSupportFragmentManager(), new CustomFragmentStatePagerAdapter.FragmentLoader() {
            @Override
            public CustomFragmentStatePagerAdapter.FragmentObject getFragment(int position) {
                switch (position){
                    case 0: return new CustomFragmentStatePagerAdapter.FragmentObject(HomeFragment.newInstance());
                    case 1: return new CustomFragmentStatePagerAdapter.FragmentObject(CoverageFragment.newInstance());
                    case 2: return new CustomFragmentStatePagerAdapter.FragmentObject(StatusFragment.newInstance());
                    case 3: return new CustomFragmentStatePagerAdapter.FragmentObject(AccountFragment.newInstance());
                }
                return null;
            }
            @Override
            public int[] getOrder() {
                return new int[0];
            }
            @Override
            public int getSize() {
                return 4;
            }
        });

        // The adapter is set before setupWithViewPager so the tab layout can read the pages from
        // it, and the custom tab views are applied after that.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        adapter.setUpCustomTabLayout(tabLayout, listTabs);

        /* FINAL -- default screen will be Home screen */
        viewPager.setOffscreenPageLimit(4);
        // The offscreen limit of 4 set above keeps all four fragments alive; with paging disabled,
        // a swipe does not change the tab.
        viewPager.setPagingEnabled(false);
        // Programmatic tab changes scroll for 500 ms with a decelerating interpolator.
        setCustomScrollerToViewPager(new LinearOutSlowInInterpolator(), 500);

        if(getIntent() != null){
            String openTab = getIntent().getStringExtra("TAB");
            if(openTab != null){
                // The "TAB" extra must be a numeric string, since Integer.parseInt throws on
                // anything else; the mapped position is given both to the adapter's tab state and
                // to the pager.
                int tabID = Integer.parseInt(openTab);
                adapter.setCurrentTab(adapter.getCurrentPosition(tabID));
                viewPager.setCurrentItem(adapter.getCurrentPosition(tabID));
            }
        }
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection; if the field is missing or
     * cannot be set, the exception is printed and the default scroller stays in place.
     */
    private void setCustomScrollerToViewPager(Interpolator interpolator, int speed) {
        try {
            // Scroller
            CustomScroller viewPagerScroller = new CustomScroller(this, interpolator, speed);
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(viewPager, viewPagerScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /* Open Menu Listeners */
    private void openNotifications(View v) {
        // The scale-up animation starts from the tapped view's bounds, with its scroll offsets as
        // the starting point.
        startActivity(new Intent(HomeActivity.this, NotificationsActivity.class), ActivityOptions.makeScaleUpAnimation(v, v.getScrollX(), v.getScrollY(), v.getWidth(), v.getHeight()).toBundle());
    }

    private void openWallet(View v) {
        startActivity(new Intent(HomeActivity.this, WalletActivity.class), ActivityOptions.makeScaleUpAnimation(v, v.getScrollX(), v.getScrollY(), v.getWidth(), v.getHeight()).toBundle());
    }

    /***** ABOUT SCREEN DIALOG *****/
    private void launchAboutXDialog() {
        // Slides are shown in the order slide3, slide1, slide2, and both the pages and the dots
        // follow this array.
        layouts = new int[]{
                R.layout.fragment_welcome_about_slide3,
                R.layout.fragment_welcome_about_slide1,
                R.layout.fragment_welcome_about_slide2};

        final Dialog dialog_about_x = new Dialog(HomeActivity.this);
        dialog_about_x.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_about_x.setContentView(R.layout.dialog_welcome_about);
        dialog_about_x.setCancelable(false);
        dialog_about_x.setCanceledOnTouchOutside(false);
        viewPagerDialog = dialog_about_x.findViewById(R.id.view_pager);
        dotsLayout = dialog_about_x.findViewById(R.id.layoutDots);

        // Dots are drawn for page 0 before the adapter is attached, because the page listener only
        // fires on later selections.
        addBottomDots(0);
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter();
        viewPagerDialog.setAdapter(viewPagerAdapter);
        viewPagerDialog.addOnPageChangeListener(viewPagerPageChangeListener);

        if(!isFinishing())
            dialog_about_x.show();

        // The OK button is the only way to close the dialog, since it cannot be cancelled and
        // ignores touches outside it.
        Button btnOK = dialog_about_x.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(v -> dialog_about_x.dismiss());
    }

    /**
     * Only onPageSelected does anything: it redraws the dots to highlight the newly selected
     * slide.
     */
    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Rebuilds every dot on each call: it clears the layout, adds one gray dot per slide, then
     * recolors the current one. With 3 slides and currentPage 1, the second dot is highlighted;
     * currentPage must be below layouts.length.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[layouts.length];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.lighter_gray));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.scheme3));
    }

    /**
     * Each page is inflated fresh from layouts when requested and removed in destroyItem; no page
     * views are cached.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // If no inflater or inflated view is available, a blank View is returned without being
            // added to the container.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                View view = layoutInflater.inflate(layouts[position], container, false);

                if (view != null) {
                    container.addView(view);

                    return view;
                }
            }
            return new View(container.getContext());
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // Each page uses its own view as its key object, so an identity comparison is enough.
            return view == obj;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Returns the index i slides away from the current one; for example, current slide 1 with i =
     * 1 gives 2.
     */
    private int getItem(int i) {
        return viewPagerDialog.getCurrentItem() + i;
    }

    /***** END OF ABOUT SCREEN DIALOG *****/

    private void showForceUpdateDialog(String forceUpdate) {
        // Builds a popup with its image turned off and a single OK button whose redirect is empty;
        // the click listener decides where OK leads.
        GenericPopUpModel.ImageModel imagem = new GenericPopUpModel.ImageModel();
        imagem.setStatus(false);

        GenericButtonModel button = new GenericButtonModel();
        button.setRedirect("");
        button.setTitle(getString(R.string.txt_ok));

        // A null, empty or "0" URL sends the user to this app's store page; any other value is
        // opened as a web page.
        AppUtils.DialogOnclickListener listener = view -> {

            if (forceUpdate == null || forceUpdate.isEmpty() || forceUpdate.equals("0")) {
                XAppRedirection xAppRedirection = new XAppRedirection(HomeActivity.this, XAppRedirection.Pages.PLAY_STORE);
                xAppRedirection.setAppPackageName("com.garvivex");
                xAppRedirection.redirect();
            } else {
                XAppRedirection xAppRedirection = new XAppRedirection(HomeActivity.this, XAppRedirection.Pages.WEB);
                xAppRedirection.setWebUrl(forceUpdate, getString(R.string.app_name), false);
                xAppRedirection.redirect();
            }
        };

        // The result is stored in the static field so that the isShowing check in the dashboard
        // callback stops a second dialog from stacking.
        GenericPopUpModel genericPopUpModel1 = new GenericPopUpModel(true, false, null, imagem, getString(R.string.dialog_force_update_available), getString(R.string.dialog_force_update_please_update), button, null);
        if (!this.isFinishing()) {
            forceUpdateDialog = AppUtils.showGenericInfoDialog(this, genericPopUpModel1, listener, null);
        }
    }

    /**
     * The close icon only dismisses the dialog; the main button dismisses it and then opens
     * GetDataPlanActivity.
     */
    public void launchTrialUsageDialog() {
        final Dialog dataUsage = new Dialog(HomeActivity.this);
        dataUsage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataUsage.setContentView(R.layout.dialog_data_usage);
        Button btdataUsageButton = dataUsage.findViewById(R.id.dataUsageButton);
        ImageView ivBtnClose = dataUsage.findViewById(R.id.ivBtnClose);
        ivBtnClose.setOnClickListener(view -> {
            dataUsage.dismiss();
        });

        btdataUsageButton.setOnClickListener(bt -> {
            dataUsage.dismiss();
            startActivity(new Intent(bt.getContext(), GetDataPlanActivity.class));
        });

        if(!isFinishing())
            dataUsage.show();
    }

    @Override
    public void onBackPressed() {

        if(adapter != null) {
            // On the home tab each press schedules a reset 5000 ms later. A press at 0 s gives
            // count 1 and a toast; a press at 3 s gives count 2 and calls finishAffinity; after
            // the reset at 5 s, the next press counts as 1 again.
            if (viewPager.getCurrentItem() == adapter.getCurrentPosition(0)) {
                // The timer is created once and reused, and every press adds another reset task to
                // it.
                if (timer == null)
                    timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 5000);

                if (++backPressCount > 1) {
                    finishAffinity();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.msg_back_to_exit, Toast.LENGTH_SHORT).show();
                }
            } else {

                // When the pager is at the position for logical tab 3 and the dialer is showing, a
                // back press hides the dialer through the registered fragment instead of leaving
                // the tab.
                if (viewPager.getCurrentItem() == adapter.getCurrentPosition(3) && CallFragment.dialerShowing) {
                    CallFragment fragment = ((CallFragment) adapter.getRegisteredFragment(3));
                    if (fragment != null) {
                        fragment.hideDialer();
                    }
                    backPressCount = 0;
                } else {
                    // From any other tab, back returns to the home tab.
                    viewPager.setCurrentItem(adapter.getCurrentPosition(0));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = findViewById(R.id.pager);

        // Gives the static field a new, unshown Dialog so the isShowing check has a non-null
        // target before any update dialog exists.
        forceUpdateDialog = new Dialog(this);

        /* Set toolbar data */
        /* Notification button */
        ImageButton btnNotifications = findViewById(R.id.btnNotifications);
        ivNotificationsAvailable = findViewById(R.id.ivNotificationsAvailable);
        btnNotifications.setOnClickListener(this::openNotifications);
        /* Wallet button */
        llWalletBt = findViewById(R.id.llWalletBt);
        ImageButton btnWallet = findViewById(R.id.btnWallet);
        TextView tvWalletNew = findViewById(R.id.tvWalletNew);
        tvWalletNew.setVisibility(View.GONE);
        btnWallet.setOnClickListener(this::openWallet);

        // Without a logged-in session nothing is built, and session.logout handles the user.
        if (session.isLoggedIn()) {
            /* User is logged in */
            setUpData();

            /* Load Data Correctly */
            HomeFragment.addDashboardLoadedCallback(dashboardLoadedCallback = (loaded, dashboardObject) -> {
                // Results that did not load are ignored entirely, so setUpData is not run again
                // for them.
                if(!loaded){
                    return;
                }

                /* Loaded the Dashboard Correctly */
                if (dashboardObject != null) {
                    /* Force Get Profile Information for updating User Object Information */
                    HomeActivity.this.userAccount = XUserAccount.getInstance(HomeActivity.this);

                    /* Set Notification Icon */
                    changeNotificationImage(dashboardObject.getNotificationCount());

                    /* Show Force Update */
                    if (dashboardObject.getForce_update().equals("YES")) {
                        // Skips the dialog if one is already showing, so repeated dashboard loads
                        // do not stack update dialogs.
                        if(!forceUpdateDialog.isShowing()) {
                            HomeActivity.this.showForceUpdateDialog(dashboardObject.getForce_update_url());
                        }
                    }
                }
                // Runs after every successful load, even when dashboardObject is null, so
                // redirects and wallet visibility follow the refreshed data.
                setUpData();
            });

            setupHome();


        } else {
            /* User is NOT logged in */
            session.logout(HomeActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] paramArrayOfInt) {
        // Forwards results to the Nammu permission library so its pending requests get their
        // answers.
        Nammu.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);
    }

    @Override
    protected void onDestroy() {
        // Removes the callback before super.onDestroy so later dashboard loads do not call back
        // into a destroyed activity.
        HomeFragment.removeDashboardLoadedCallback(dashboardLoadedCallback);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen returns.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Clears the count so a press made before leaving the screen does not join with one made
        // after returning.
        backPressCount = 0;

        // A nonzero currentTab sends the pager back to the home tab and clears the marker.
        if (currentTab != 0){
            if(viewPager != null)
                viewPager.setCurrentItem(adapter.getCurrentPosition(0));
            currentTab = 0;
        }
    }

    /**
     * The logical position is mapped through the adapter and ignored until setupHome has created
     * both the adapter and the pager.
     */
    public void setCurrentTab(int position){

        if(adapter != null && viewPager != null) {
            viewPager.setCurrentItem(adapter.getCurrentPosition(position));
        }
    }

    /**
     * The badge is shown for a count above zero and hidden for zero or below; if the badge view is
     * null, nothing changes.
     */
    private void changeNotificationImage(int notloading){
        if (notloading > 0){
            if(ivNotificationsAvailable == null)
                return;
            ivNotificationsAvailable.setVisibility(View.VISIBLE);
        } else {
            if(ivNotificationsAvailable == null)
                return;
            ivNotificationsAvailable.setVisibility(View.GONE);
        }
    }

}
