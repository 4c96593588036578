/*
 * Drives the home dashboard. It fetches the dashboard from the server through XApi, copies its
 * settings into SessionManager and XUserAccount, and redraws the status card, the connection,
 * setup-guide and sponsor bars, and the action-card list from that stored state. The framework's
 * call order matters here: onViewCreated binds the views; onActivityCreated attaches listeners,
 * draws the cached status and starts the first fetch; onResume runs a connectivity check that
 * refetches and starts the connection monitors; onPause and onDestroy stop them and clear the
 * static dashboardLoaded flag. Other screens follow loads and connectivity through two static
 * callback lists. After each load, deep-link handling runs first and then at most one intro popup,
 * chosen in a fixed priority, while a nested bottom-sheet fragment collects a star rating and
 * posts it back.
 */
package com.garvivex.home.Fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvivex.LoginGetEmailActivity;
import com.garvivex.PopupInfoActivity;
import com.garvivex.R;
import com.garvivex.ReferFriendsNormalActivity;
import com.garvivex.ScannerActivity;
import com.garvivex.SetPlanRenewalOptionActivity;
import com.garvivex.SettingsActivity;
import com.garvivex.StartApplication;
import com.garvivex.TrackOrderActivity;
import com.garvivex.UnlockConnectWithFBActivity;
import com.garvivex.WalletIntroActivity;
import com.garvivex.WalletTopUpActivity;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.LaunchInfo;
import com.garvivex.core.NetworkStatus;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xChip.XChip;
import com.garvivex.core.xChip.XChipType;
import com.garvivex.core.xChip.XESim;
import com.garvivex.core.xDashboard.XDashCardObject;
import com.garvivex.core.xDashboard.XDashCardType;
import com.garvivex.core.xInterfaces.GenericCompletionCallback;
import com.garvivex.core.xUtils.WrappingGridView;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.dataPlan.GetStarterPackActivity;
import com.garvivex.extendPlanValidity.PlanModel;
import com.garvivex.home.Fragments.Adapters.RatingGridAdapter;
import com.garvivex.home.Fragments.Adapters.XDashCardsAdapter;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.ConnectionStatus.ConnectionSurge;
import com.garvivex.models.Dashboard.DashSetupGuide;
import com.garvivex.models.Dashboard.DashboardObject;
import com.garvivex.models.Dashboard.DataUsageObject;
import com.garvivex.models.Dashboard.EmailVerificationObj;
import com.garvivex.models.Dashboard.FeaturedCardObject;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.Dashboard.Sponsor;
import com.garvivex.models.Dashboard.UserPlan;
import com.garvivex.models.Dashboard.WelcomeScreenObj;
import com.garvivex.models.FullpagePopupObject;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.LinkPackObject;
import com.garvivex.models.PaymentPay.Replacement;
import com.garvivex.models.PlanList.ActiveUpcoming.FlexiShare;
import com.garvivex.models.PlanList.PlanListObject;
import com.garvivex.models.Rating.RatingObject;
import com.garvivex.models.Rating.RatingStar;
import com.garvivex.models.Settings.SettingsOption;
import com.garvivex.models.SetupGuide.SetupGuideObject;
import com.garvivex.models.SetupGuide.SetupGuidePagerModel;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.WeChat.UserInfo;
import com.garvivex.models.XPacks.XPack;
import com.garvivex.models.XPacks.XPacksObject;
import com.garvivex.models.Xcheckout.CheckoutModel;
import com.garvivex.multiButtonFullpagePopup.MultiButtonFullPagePopupObject;
import com.garvivex.myPlans.Adapters.ShareHistoryAdapter;
import com.garvivex.myPlans.MyPlansShareActivity;
import com.garvivex.welcome.WelcomePageContentModel;
import com.garvivex.wxapi.WXEntryActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class HomeFragment extends Fragment
{
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every HomeFragment instance and by the nested
     * RatingBottomDialogFragment. showRatingDialogFragment sets it after showing the rating sheet
     * and refuses to show another while it is true, and the sheet's onDismiss clears it. Because
     * it is static, re-creating the fragment while a sheet is open still blocks a second sheet.
     */
    static private boolean ratingDialogShowing = false;
    /**
     * Static flag meaning the last dashboard response came from the network rather than the XApi
     * cache; getDashboardData sets it only when api.isCacheLoaded() is false. onPause, onDestroy,
     * logout and showNotConnectedToServer clear it. It decides whether the active-plan card shows
     * a last-updated time, whether the connection stream polls data usage and whether
     * showConnectedToServer fetches again, and it is handed to every network listener.
     */
    static private boolean dashboardLoaded = false;
    /**
     * Static registries, created lazily on the first add, so listeners registered by other screens
     * survive a new HomeFragment instance; triggerDashboardListeners and triggerNetworkListeners
     * walk them in insertion order.
     */
    static private ArrayList<DashBoardLoadedCallback> dashboardLoadedCallbacks;
    static private ArrayList<DashBoardNetworkChangeCallback> dashBoardNetworkChangeCallbacks;
    public static final int pageNum = 0;


    /**
     * Root view inflated in onCreateView. isAttached treats a null value as detached, and several
     * card click listeners take their Context from it rather than from the clicked view.
     */
    private View v;

    private SessionManager session;

    /**
     * Account singleton built from the session. Its account type picks the status-card layout in
     * loadDash and filters the dashboard cards, and initWithDashboardData refreshes it from each
     * response.
     */
    private XUserAccount userAccount;
    private CardView cvStatus;
    private TextView tvTrialValidity;
    private TextView tvNoActivePlanValidity;
    private Button btActivePlanBtn;
    private Button btShare;
    private Button btnExtendPlanValidity;
    private TextView tvShareBadge;
    private CoordinatorLayout clShare;
    private ImageButton btDataUsageRefresh;
    /**
     * Starts null, so the first data-usage result always counts as different and redraws; after
     * that, results redraw only when the balance string changes, so "1.20" followed by "1.20"
     * skips loadDataBalance.
     */
    private String previousBalance; // track previous data balance
    /**
     * HTML text of the form label plus a bold timestamp, built in showDashWithActivePlan when the
     * dashboard is live, or null when it is not.
     */
    private String userPlanLastUpdatedText;
    /**
     * eSIM pack chosen by toggleLinkEsimFAB. The floating button's click does nothing while it is
     * null, and showLinkedSuccess passes it to the eSIM manager on the automatic-install path.
     */
    private XPack userPack;

    private NetworkStatus networkStatus = null;
    /**
     * Last network type reported by any NetworkStatus callback. triggerNetworkListeners forwards
     * it, so listeners called before the first callback receive TYPE_NONE.
     */
    private NetworkStatus.NetworkType networkType = NetworkStatus.NetworkType.TYPE_NONE;

    /**
     * Created on the first setupDashCards call and then reused; later calls replace its card list
     * through setxDashCards.
     */
    private XDashCardsAdapter xDashCardsAdapter;

    private RecyclerView xCardsRecyclerView;
    private ImageView ivSponsorBarImg, ivHomeFloating, ivStatusBg, ivActivePlanBalanceWarning;
    private TextView tvConnectedCountry, tvConnectionStatus, tvSurge, txtTrial, tvNoActivePlanTitle;
    private TextView tvActivePlanTitle, tvActivePlanStatus, tvActivePlanDetail, tvActivePlanBalance, tvActivePlanBalanceUnit, tvActivePlanBalanceTitle, tvDataUsageDate;
    private TextView txtPercent, txtPlanWarningInfo, tvSetupGuideCountry, tvSetupguideSurge, tvSponsorBarTitle, tvHomeFloating, tvSetupGuideStatus;
    private TextView tvAnnouncementMsg, tvHomeDebugInfo;
    private LinearLayout llPlanWarning, llAnnouncementBar, llConnectionStatusBar, llSetupGuideBar, llSetupGuideSurge, llSurge;
    private LinearLayout llTrialPlanStatus, llActivePlanStatus, llNoActivePlanStatus, llSponsorBar, llHomeFloating;
    private AppBarLayout xDashAppBarLayout;
    /**
     * One loading dialog, created in onCreate and shared by the plan button, pack replacement and
     * WeChat linking flows; each flow shows it before its request and hides it in both the
     * completion and the error callback.
     */
    private AlertDialog loadingDialog;
    /**
     * Built once in onCreateView with an indefinite duration, so it stays until
     * showConnectedToServer dismisses it or the user taps its OK action.
     */
    private Snackbar snackbar;
    private SwipeRefreshLayout swipeView;
    private Dialog logOutDialog;
    private RoundCornerProgressBar trialPlanPercentBar;
    private LinearLayout llLoading;
    private NestedScrollView nsvDashCards;

    /**
     * Double-launch guard. The plan warning bar and the data-usage dialog buttons start their
     * activity only while this is false and then set it. onResume clears it, so each button works
     * once per return to this screen.
     */
    private boolean mIsClicked = false;
    /**
     * Set after the first successful load, live or cached. While it is still false,
     * showNotConnectedToServer also notifies dashboard listeners on a background check, so an
     * early offline state is reported even without a forced refresh.
     */
    private boolean dashboardLoadedFirstTime = false;

    /**
     * Kept so showGdprRequest does not stack a second GDPR prompt while the previous one is still
     * showing.
     */
    private Dialog gdprDialog;

    // region Hidden Debug
    private int[] pattern = {1, 2, 3, 2, 1, 2, 3, 2, 1};
    /**
     * pattern, declared just above, lists the required number of fingers on screen at each step.
     * pointers holds the pointer ids currently down, and checkPattern compares its size against
     * pattern[patternIndex].
     */
    private HashSet<Integer> pointers = new HashSet<>();
    /**
     * Index of the next pattern step to match. It is reset to 0 on any mismatch, on a new first
     * touch and after a full match.
     */
    private int patternIndex = 0;
    // endregion

    private boolean isDashboardLoading = false;

    /**
     * Allows at most one intro popup per dashboard load. Each display method returns when this is
     * set and sets it before showing, and loadDashboardView clears it before choosing which popup
     * to show.
     */
    private boolean introShowing = false;

    /**
     * Returns a new instance of this fragment.
     */
    public static HomeFragment newInstance()
    {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Empty public constructor, which the fragment framework needs to re-create the fragment after
     * a configuration change or process restart; newInstance uses it too.
     */
    public HomeFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Session, account, network monitor and loading dialog are obtained here, before any view
        // exists, because the view callbacks and the network callbacks registered later all read
        // these fields.
        session = SessionManager.getInstance(getContext());
        userAccount = XUserAccount.getInstance(session);

        networkStatus = NetworkStatus.getInstance(getContext());
        loadingDialog = AppUtils.createLoading(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The view is also kept in v for isAttached and for the card listeners.
        v = inflater.inflate(R.layout.fragment_home, container, false);


        SpannableString ss = new SpannableString(getString(R.string.txt_ok));

        // Colors the whole OK label of the snackbar action with scheme2; the span covers index 0
        // up to its length.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.scheme2)), 0, ss.length(), 0);

        // The snackbar's action only dismisses it; the next offline report from
        // showNotConnectedToServer shows it again.
        snackbar = Snackbar.make(v, AppUtils.parseHtmlString(getString(R.string.offline_snackbar)), Snackbar.LENGTH_INDEFINITE)
                .setAction(ss, v -> {
                    //Handle click and dismiss
                    snackbar.dismiss();
                });

        return v;
    }

    /**
     * Runs after onViewCreated, so the app bar, swipe layout and plan warning views bound there
     * are already non-null when listeners are attached here.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is allowed only when the app bar is fully expanded, at offset 0. A
        // negative offset, such as -120 after scrolling, disables it unless a refresh is already
        // spinning; in that case the state is left alone so the spinner is not cut off.
        xDashAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if(verticalOffset < 0) {
                if(swipeView.isRefreshing())
                    return;
                swipeView.setEnabled(false);
            }
            else
                swipeView.setEnabled(true);
        });

        // Pull-to-refresh goes through refreshDashboard, which checks connectivity first and shows
        // the offline snackbar instead of fetching when there is none.
        swipeView.setOnRefreshListener(this::refreshDashboard);

        llPlanWarning.setOnClickListener(view -> {
            if(!mIsClicked)
            {
                mIsClicked = true;
                startActivity(new Intent(getContext(), SetPlanRenewalOptionActivity.class));
            }
        });

        // The status card is drawn next from the cached account type, before any network call, so
        // the screen has content while the first fetch is in flight. The attach checks stop the
        // work if the activity finishes between steps.
        if(!isAttached())
            return;

        // Sets up card status bar
        loadDash();

        // StatusFragment reports connection changes to this callback. Both outcomes go to
        // setUpXConnectionBar, with null standing for "not connected" so the bar falls into its
        // disconnected branch.
        StatusFragment.registerConnectionStatusCallback(new StatusFragment.XConnectionStatusCallback()
        {
            @Override
            public void xConnected(@Nullable ConnectionSurge state)
            {
                setUpXConnectionBar(state);
            }

            @Override
            public void xNotConnected()
            {
                setUpXConnectionBar(null);
            }
        });

        if(!isAttached())
            return;

        // First fetch of this instance. onResume's refresh may also trigger one, and the
        // isDashboardLoading guard in getDashboardData drops the second while the first is still
        // running.
        getDashboardData();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // Binds every view reference used later. The framework calls this before
        // onActivityCreated, and later code assumes these fields are non-null without checking
        // them.
        super.onViewCreated(view, savedInstanceState);

        /*card status bar*/
        cvStatus = view.findViewById(R.id.cardStatus);

        /*Feeling good status*/
        ivStatusBg = view.findViewById(R.id.ivStatusBg);
        tvHomeDebugInfo = view.findViewById(R.id.tvHomeDebugInfo);

        llPlanWarning = view.findViewById(R.id.llPlanWarning);
        txtPlanWarningInfo = view.findViewById(R.id.tvPlanWarningInfo);

        llAnnouncementBar = view.findViewById(R.id.llAnnouncementBar);
        tvAnnouncementMsg = view.findViewById(R.id.tvAnnouncementMsg);

        llSetupGuideBar = view.findViewById(R.id.llSetupGuideBar);
        llSetupGuideSurge = view.findViewById(R.id.llSetupGuideSurge);
        tvSetupGuideStatus = view.findViewById(R.id.tvSetupGuideStatus);
        tvSetupGuideCountry = view.findViewById(R.id.tvSetupGuideCountry);
        tvSetupguideSurge = view.findViewById(R.id.tvSetupGuideSurge);

        llConnectionStatusBar = view.findViewById(R.id.llConnectionStatusBar);
        llSurge = view.findViewById(R.id.llSurge);
        tvConnectionStatus = view.findViewById(R.id.tvConnectionStatus);
        tvConnectedCountry = view.findViewById(R.id.tvConnectedCountry);
        tvSurge= view.findViewById(R.id.tvSurge);

        /*Trial*/
        llTrialPlanStatus = view.findViewById(R.id.llTrialPlanStatus);
        trialPlanPercentBar = view.findViewById(R.id.trialPlanPercentBar);
        txtPercent = view.findViewById(R.id.txtPercent);
        txtTrial = view.findViewById(R.id.txtTrial);
        tvTrialValidity = view.findViewById(R.id.tvTrialValidity);

        /*Active Plan*/
        llActivePlanStatus = view.findViewById(R.id.llActivePlanStatus);
        ivActivePlanBalanceWarning = view.findViewById(R.id.ivActivePlanBalanceWarning);
        tvActivePlanBalanceTitle = view.findViewById(R.id.tvActivePlanBalanceTitle);
        tvActivePlanBalance = view.findViewById(R.id.tvActivePlanBalance);
        tvActivePlanStatus = view.findViewById(R.id.tvActivePlanStatus);
        tvActivePlanTitle = view.findViewById(R.id.tvActivePlanTitle);
        tvActivePlanDetail = view.findViewById(R.id.tvActivePlanDetail);
        btActivePlanBtn = view.findViewById(R.id.btActivePlanBtn);
        btnExtendPlanValidity = view.findViewById(R.id.btnExtendPlanValidity);
        tvActivePlanBalanceUnit = view.findViewById(R.id.tvActivePlanBalanceUnit);
        btShare = view.findViewById(R.id.activePlanShareBtn);
        clShare = view.findViewById(R.id.activePlanSharecl);
        tvShareBadge = view.findViewById(R.id.activePlanShareBadge);
        tvDataUsageDate = view.findViewById(R.id.tvDataUsageDate);
        btDataUsageRefresh = view.findViewById(R.id.btDataUsageRefresh);


        llNoActivePlanStatus = view.findViewById(R.id.llNoActivePlanStatus);
        tvNoActivePlanValidity = view.findViewById(R.id.tvNoActivePlanValidity);
        tvNoActivePlanTitle = view.findViewById(R.id.tvNoActivePlanTitle);

        llSponsorBar = view.findViewById(R.id.llSponsorBar);
        ivSponsorBarImg = view.findViewById(R.id.ivSponsorBarImg);
        tvSponsorBarTitle = view.findViewById(R.id.tvSponsorBarTitle);

        xDashAppBarLayout = view.findViewById(R.id.xDashAppBarLayout);

        // FAB
        llLoading = view.findViewById(R.id.llLoading);
        llHomeFloating = view.findViewById(R.id.llHomeFloating);
        // Opens an eSIM flow for userPack. The automatic eSIM manager is used only when all four
        // conditions hold: API level 28 (P) or later, XESim reports enabled, the session's
        // auto-eSIM flag is on, and the pack's enable_auto_installation is 1. If any fails, for
        // example a pack with value 0 on an API 30 device, the user goes to the X manager details
        // page instead.
        llHomeFloating.setOnClickListener(v -> {
            if(!isAttached())
                return;

            if(userPack == null)
                return;

            XAppRedirection xAppRedirection;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !XESim.getInstance(getActivity()).isEnabled() || !session.getEnableAutoEsim() || userPack.getEnable_auto_installation() != 1)
                xAppRedirection =  new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER_DETAILS)
                        .addExtra("fromGuidePage", false);
            else
                xAppRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.ESIM_MANAGER)
                        .addExtra("from", "Home FAB button")
                        .addExtra("forceDownload", true);

            // forceUser false and the pack are added to whichever redirection was chosen above, so
            // both targets receive the same pack.
            xAppRedirection
                        .addExtra("forceUser", false)
                        .addExtra("pack", userPack)
                        .redirect();
        });

        ivHomeFloating = view.findViewById(R.id.ivHomeFloating);
        tvHomeFloating = view.findViewById(R.id.tvHomeFloating);

        xCardsRecyclerView = view.findViewById(R.id.xCardsRecyclerView);
        // Fixed size lets the list skip relayout of its own bounds when items change. Nested
        // scrolling is off because nsvDashCards, the surrounding NestedScrollView, does the
        // scrolling for this list.
        xCardsRecyclerView.setHasFixedSize(true);
        xCardsRecyclerView.setNestedScrollingEnabled(false);

        // Auto-measure is forced on so the list measures its full content height inside the scroll
        // view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        xCardsRecyclerView.setLayoutManager(layoutManager);

        nsvDashCards = view.findViewById(R.id.nsvDashCards);
        // canScrollVertically(1) turns false once the scroll view reaches its bottom. At that
        // point the floating button is moved with -40, otherwise with 30, through
        // AppUtils.slideTheItemUp.
        nsvDashCards.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v12, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if(!v12.canScrollVertically(1))
            {
                if(!isAttached())
                    return;

                if(llHomeFloating == null)
                    return;
                AppUtils.slideTheItemUp(llHomeFloating, -40);
            }
            else
                AppUtils.slideTheItemUp(llHomeFloating, 30);
        });

        swipeView = view.findViewById(R.id.swipe_view_home);
        // The refresh spinner cycles through these four colors.
        swipeView.setColorSchemeResources(R.color.scheme1, R.color.scheme2, R.color.scheme3, R.color.scheme4);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * Fills the connection bar for four account states. With a starter pack, a non-null surge
     * while StatusFragment.isConnected shows the connected text, plus country and rate when those
     * strings are non-empty; otherwise the bar shows the not-connected text and a tap switches
     * HomeActivity to tab index 2. Without a starter pack, an active plan prompts for a starter
     * pack and an ordered pack prompts to link it. An empty country or rate leaves that view's
     * earlier visibility in place.
     */
    private void setUpXConnectionBar(@Nullable ConnectionSurge surge)
    {
        if (!isAttached())
            return;

        if (userAccount.hasStarterPack()) {
            if (StatusFragment.isConnected && surge != null) {
                if (surge.getCountry() != null && !surge.getCountry().isEmpty()) {
                    tvConnectedCountry.setText(surge.getCountry());
                    tvConnectedCountry.setVisibility(View.VISIBLE);
                }

                if (surge.getRate() != null && !surge.getRate().isEmpty()) {
                    tvSurge.setText(surge.getRate());
                    llSurge.setVisibility(View.VISIBLE);
                }

                tvConnectionStatus.setTextColor(getResources().getColor(R.color.scheme4));
                tvConnectionStatus.setText(getString(R.string.status_connection_connected));
                tvConnectionStatus.setVisibility(View.VISIBLE);

                llConnectionStatusBar.setBackgroundColor(getResources().getColor(R.color.scheme1));

                // The listener captures this surge object, so each call replaces the listener
                // rather than updating it. The popup appears only when the surge info text is
                // non-empty. Its OK button has redirect "0", and a second button is added only
                // when readmore_url is non-empty.
                llConnectionStatusBar.setOnClickListener(v -> {
                    if(!surge.getInfo().isEmpty()) {
                        String info = surge.getInfo();
                        final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                        icon.setStatus(false);
                        final GenericButtonModel secondaryButton = new GenericButtonModel();
                        secondaryButton.setRedirect("0");
                        secondaryButton.setTitle(getString(R.string.txt_ok));
                        // show learn more button if readmore_url is not empty
                        AppUtils.DialogOnclickListener mPositiveButtonClick = null;
                        GenericButtonModel primaryButton = null;
                        if (!TextUtils.isEmpty(surge.getReadmore_url())) {
                            primaryButton = new GenericButtonModel();
                            primaryButton.setRedirect("");
                            primaryButton.setTitle(getString(R.string.activity_get_short_trip_data_select_moreInfo));
                            // The more-info button closes the popup and opens the read-more URL in
                            // the in-app web page, titled with the same more-info string; it does
                            // nothing if the fragment has detached in the meantime.
                            mPositiveButtonClick = v1 -> {
                                if (isAttached()) {
                                    v1.dismiss();
                                    new XAppRedirection(getActivity(), XAppRedirection.Pages.WEB)
                                            .setWebUrl(surge.getReadmore_url(), getString(R.string.activity_get_short_trip_data_select_moreInfo), true)
                                            .redirect();
                                }
                            };
                        }
                        final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(false,
                                false,
                                null,
                                icon,
                                "",
                                info,
                                secondaryButton,
                                primaryButton);
                        AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, mPositiveButtonClick);
                    }
                });

            } else {
                llSurge.setVisibility(View.GONE);
                tvConnectedCountry.setVisibility(View.GONE);

                tvConnectionStatus.setTextColor(getResources().getColor(R.color.lighter_gray));
                tvConnectionStatus.setText(R.string.status_connection_not_connected);
                tvConnectionStatus.setVisibility(View.VISIBLE);

                llConnectionStatusBar.setBackgroundColor(getResources().getColor(R.color.darker_gray));

                llConnectionStatusBar.setOnClickListener(v -> {
                    // getActivity is cast to HomeActivity, so this bar expects that host. The null
                    // check covers a tap after detachment.
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        activity.setCurrentTab(2);
                    }
                });
            }

            llConnectionStatusBar.setVisibility(View.VISIBLE);
        } else {
            // Without a starter pack, the bar's text and tap target depend on account state. An
            // active plan leads to the starter-pack page, an ordered pack leads to the link-pack
            // page, and any other state leaves the previous text and listener unchanged.
            if (userAccount.hasActivePlan()) {
                llSurge.setVisibility(View.GONE);
                tvConnectedCountry.setVisibility(View.GONE);

                tvConnectionStatus.setTextColor(getResources().getColor(R.color.lighter_gray));
                tvConnectionStatus.setText(getString(R.string.txt_get_starter_pack_to_start));
                tvConnectionStatus.setVisibility(View.VISIBLE);

                llConnectionStatusBar.setBackgroundColor(getResources().getColor(R.color.scheme3));

                llConnectionStatusBar.setOnClickListener(v -> {
                    XAppRedirection xAppRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.STARTER_PACK);
                    xAppRedirection.redirect();
                });
            } else if (userAccount.hasOrdered()) {
                llSurge.setVisibility(View.GONE);
                tvConnectedCountry.setVisibility(View.GONE);

                tvConnectionStatus.setTextColor(getResources().getColor(R.color.lighter_gray));
                tvConnectionStatus.setText(getString(R.string.txt_get_link_pack_to_start));
                tvConnectionStatus.setVisibility(View.VISIBLE);

                llConnectionStatusBar.setBackgroundColor(getResources().getColor(R.color.scheme3));

                llConnectionStatusBar.setOnClickListener(v -> {
                    XAppRedirection xAppRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.LINK_PACK);
                    xAppRedirection.redirect();
                });
            }

            llConnectionStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the setup-guide title on a white bar and hides its surge and country views. A tap
     * opens a multi-button popup with the guide's description and buttons; the chosen button
     * dismisses the popup and passes its redirect value straight to XAppRedirection.
     */
    private void setUpXSetupGuideBar(DashSetupGuide setupGuide) {
        if (!isAttached())
            return;

        tvSetupGuideStatus.setTextColor(getResources().getColor(R.color.colorAccent));
        tvSetupGuideStatus.setText(setupGuide.getTitle());
        tvSetupGuideStatus.setVisibility(View.VISIBLE);

        llSetupGuideBar.setBackgroundColor(getResources().getColor(R.color.white));

        tvSetupguideSurge.setVisibility(View.GONE);
        tvSetupGuideCountry.setVisibility(View.GONE);
        llSetupGuideSurge.setVisibility(View.GONE);

        llSetupGuideBar.setOnClickListener(v -> {
            MultiButtonFullPagePopupObject multiButtonFullPagePopupObject = new MultiButtonFullPagePopupObject(true,
                setupGuide.getDesc(),
                setupGuide.getButton(),
                null);
            AppUtils.DialogMultiBtnOnclickListener dialogMultiBtnOnclickListener = (btnFragment, redirect) -> {
                btnFragment.dismiss();
                XAppRedirection xAppRedirection = new XAppRedirection(getActivity(), redirect);
                xAppRedirection.redirect();
            };
            AppUtils.showPopupWithMultiButtons(getActivity(), multiButtonFullPagePopupObject, dialogMultiBtnOnclickListener);
        });
    }

    /**
     * Stops the connection monitor only while still attached. It clears both this class's static
     * flag and StartApplication's, so the next HomeFragment begins as not loaded.
     */
    @Override
    public void onDestroy()
    {
        if(isAttached())
            unregisterConnectionCheck();
        dashboardLoaded = false;
        StartApplication.dashboardLoaded = false;
        super.onDestroy();
    }

    /**
     * Clears only this class's flag, not StartApplication's. On resume, the connected callback
     * therefore sees dashboardLoaded false and fetches the dashboard again instead of only
     * notifying listeners.
     */
    @Override
    public void onPause()
    {
        if(isAttached())
            unregisterConnectionCheck();
        dashboardLoaded = false;
        super.onPause();
    }

    /**
     * Clears the double-launch guard so buttons work again after returning from another screen. It
     * then runs a one-shot connectivity check, which fetches on success, and starts the continuous
     * monitor.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mIsClicked = false;
        if(isAttached())
        {
            refreshDashboard();
            registerConnectionCheck();
        }
    }

    /**
     * Rebuilds the whole card list from the response, the session settings and the account type,
     * in a fixed order: featured, enter code, data plan, referral, appboxo, X manager, link
     * starter pack, my plans, plan recommender, wallet credit, starter pack, track order, upgrade
     * trial, link WeChat, verify email, then the FB card. Each card is added only when its own
     * condition holds, so the list can be empty. The new list replaces the adapter's cards, and
     * the loading view is hidden afterwards.
     */
    private void setupDashCards(DashboardObject dashboardObject)
    {
        // The setup guide bar is shown only when the user plan's setup guide status is true.
        // setUpXSetupGuideBar fills it first, so its text is set before it becomes visible.
        if(dashboardObject.getUserplan().getSetupGuide().getStatus()) {
            setUpXSetupGuideBar(dashboardObject.getUserplan().getSetupGuide());
            llSetupGuideBar.setVisibility(View.VISIBLE);
        } else
            llSetupGuideBar.setVisibility(View.GONE);

        ArrayList<XDashCardObject> dashCardObjects2 = new ArrayList<>();
        // loadDashboardData stores the featured card in the session before posting this redraw, so
        // this read returns the card from the same response.
        FeaturedCardObject featuredCard = session.getFeaturedCard();

        if (featuredCard.isEnable() && featuredCard.getData() != null) {
            /* populate featured card  */
            XDashCardObject xDashCardObject = new XDashCardObject();
            xDashCardObject.setIconUrl(featuredCard.getData().getIcon());
            xDashCardObject.setProgressBarIconUrl(featuredCard.getData().getProgress_bar_icon());
            xDashCardObject.setTextColor(featuredCard.getData().getText_color());
            xDashCardObject.setBackgroundColor(featuredCard.getData().getBg_color());
            xDashCardObject.setTitle(featuredCard.getData().getTitle());
            xDashCardObject.setMessage(featuredCard.getData().getDesc());
            xDashCardObject.setCardType(XDashCardType.FEATURED_CARD);


            // The card gets a button and a click action only when the featured data carries a
            // button; without one it is shown but does nothing when tapped.
            if (featuredCard.getData() != null && featuredCard.getData().getButton() != null) {
                xDashCardObject.setButton(featuredCard.getData().getButton());
                // On tap, the button's redirect value decides the target. redemption_id is added
                // only when a redemption exists with a non-zero id, so a redemption id of 0 sends
                // no extra; tnc is added only when present.
                xDashCardObject.setCardClickListener(v -> {
                    if (!isAttached())
                        return;
                    XAppRedirection xAppRedirection = new XAppRedirection(getActivity(), featuredCard.getData().getButton().getRedirect());
                    if (featuredCard.getData().getRedemption() != null && featuredCard.getData().getRedemption().getRedemption_id() != 0)
                        xAppRedirection.addExtra("redemption_id", featuredCard.getData().getRedemption().getRedemption_id());
                    if (featuredCard.getData().getTnc() != null)
                        xAppRedirection.addExtra("tnc", featuredCard.getData().getTnc());
                    xAppRedirection.redirect();
                });
            }

            dashCardObjects2.add(xDashCardObject);
        }

        if( dashboardObject.getShow_enter_code_card() == 1 ) {
            XDashCardObject enterPromoCardObject = new XDashCardObject();
            enterPromoCardObject.setIconResource(R.drawable.enter_code_card_icon);
            enterPromoCardObject.setColorResource(R.color.scheme2);
            enterPromoCardObject.setTitle(getString(R.string.txt_enter_code_card_title));
            enterPromoCardObject.setMessage(getString(R.string.txt_enter_code_card_info));
            enterPromoCardObject.setCardType(XDashCardType.ENTER_CODE);

            enterPromoCardObject.setCardClickListener(v -> {
                if (!isAttached())
                    return;
                new XAppRedirection(getActivity(), XAppRedirection.Pages.APPLY_PROMO).redirect();
            });

            dashCardObjects2.add(enterPromoCardObject);
        }

        // Both trial account types are excluded here; those two types get the upgrade-trial card
        // further down.
        if (!userAccount.getAccountType().equals(XUserAccount.AccountType.TRIAL_PACK_WITH_ACTIVE_PLAN)
                && !userAccount.getAccountType().equals(XUserAccount.AccountType.TRIAL_PACK_WITH_NO_ACTIVE_PLAN)) {

            XDashCardObject dataPlanCard2 = new XDashCardObject();
            dataPlanCard2.setIconResource(R.drawable.get_data_plans_icons);
            dataPlanCard2.setColorResource(R.color.scheme3);
            dataPlanCard2.setTitle(getString(R.string.txt_get_data_plan));
            dataPlanCard2.setMessage(getString(R.string.txt_get_data_plan_desc));
            dataPlanCard2.setCardType(XDashCardType.GET_DATA_PLAN_CARD);

            dataPlanCard2.setCardClickListener(v -> {
                if (!isAttached())
                    return;

                startActivity(new Intent(getActivity(), GetDataPlanActivity.class));
            });

            dashCardObjects2.add(dataPlanCard2);
        }

        // If Promotion is active
        if(session.getReferralPromoStatus().equals("1") ) {

            // The message embeds the session's referral value, which loadDashboardData stores as
            // value followed by unit, e.g. "100" and "MB" give "100MB".
            XDashCardObject referralCardObject = new XDashCardObject();
            referralCardObject.setIconResource(R.drawable.free_data_logo);
            referralCardObject.setColorResource(R.color.scheme2);
            referralCardObject.setTitle(getString(R.string.cards_get_free_data));
            referralCardObject.setMessage(getString(R.string.cards_100mb_on_signUp, session.getKeyReferralValue()));
            referralCardObject.setCardType(XDashCardType.REFERRAL_NORMAL_CARD);
            // v in this listener is the fragment's root view field, not the clicked card, since
            // the lambda parameter is named view.
            referralCardObject.setCardClickListener(view -> startActivity(new Intent(v.getContext(), ReferFriendsNormalActivity.class)));

            dashCardObjects2.add(referralCardObject);
        }

        // Shown only when the response flag equals 1; its message comes from the response rather
        // than from resources.
        if (dashboardObject.getShow_appboxo_card() == 1) {
            XDashCardObject appboxoCard = new XDashCardObject();
            appboxoCard.setIconResource(R.drawable.book_travel_needs_card_icon);
            appboxoCard.setColorResource(R.color.scheme3);
            appboxoCard.setTitle(getString(R.string.txt_appboxo_card_title));
            appboxoCard.setMessage(dashboardObject.getBookTravelNeed_desc());
            appboxoCard.setCardType(XDashCardType.APPBOXO);
            appboxoCard.setCardClickListener(v -> new XAppRedirection(getActivity(), XAppRedirection.Pages.APP_BOXO_PARTNERS).redirect());
            dashCardObjects2.add(appboxoCard);
        }

        if (dashboardObject.getShow_x_manager_card() == 1) {
            XDashCardObject xManagerCard = new XDashCardObject();
            xManagerCard.setIconResource(R.drawable.sim_manager_card_icon);
            xManagerCard.setColorResource(R.color.scheme4);
            xManagerCard.setTitle(getString(R.string.txt_x_manager_card_title));
            xManagerCard.setMessage(getString(R.string.txt_x_manager_card_info));
            xManagerCard.setCardType(XDashCardType.X_MANAGER_CARD);
            xManagerCard.setCardClickListener(v -> new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER).redirect());
            dashCardObjects2.add(xManagerCard);
        }

        // Both starterpack_status "NO" and show_link_starter_pack 1 ask for the same link card.
        // This flag adds only one copy, and the status check takes precedence.
        boolean linkStarterCardAdded = false;
        if (dashboardObject.getStarterpack_status().equalsIgnoreCase("NO") ) {
            XDashCardObject xLinkStartpackCard2 = new XDashCardObject();
            xLinkStartpackCard2.setIconResource(R.drawable.link_starter_pack_icon);
            xLinkStartpackCard2.setColorResource(R.color.scheme4);
            xLinkStartpackCard2.setTitle(getString(R.string.cards_link_starter_pack));
            xLinkStartpackCard2.setMessage(getString(R.string.cards_link_starter_pack_question));
            xLinkStartpackCard2.setCardType(XDashCardType.LINK_STARTER_CARD);
            // With auto-scan enabled, XChip tries to find and link a pack itself. On failure with
            // openDataPlan, the data plan screen opens with the found ICCID. Otherwise a toast
            // appears when no pack was linked, showing the server message or the default linking
            // error when it is null, and the manual scanner opens. On success HOME is reopened so
            // the dashboard reloads. With auto-scan off, the scanner opens directly.
            xLinkStartpackCard2.setCardClickListener(view -> {
                if (session.isEnableAutoScan()) {
                    XChip.initializeAutoScan(getActivity(), (success, openDataPlan, pack_linked, iccid, msg) -> {
                        if (!success) {
                            // redirect to scanner manually
                            if (getActivity() != null) {
                                Intent mIntent;
                                if (openDataPlan) {
                                    mIntent = new Intent(getActivity(), GetDataPlanActivity.class);
                                    mIntent.putExtra("iccid", iccid);
                                } else {
                                    if(!pack_linked) {
                                        // when failed wth an error
                                        Toast.makeText(getContext(), (msg == null) ? getString(R.string.error_linking_pack) : msg, Toast.LENGTH_LONG).show();
                                    }
                                    mIntent = new Intent(getActivity(), ScannerActivity.class);
                                }
                                startActivity(mIntent);
                            }
                        } else {
                            // Close this fragment and go to home
                            if (getActivity() != null) {
                                (new XAppRedirection(getActivity(), XAppRedirection.Pages.HOME)).redirect();
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(v.getContext(), ScannerActivity.class));
                }
            });
            dashCardObjects2.add(xLinkStartpackCard2);
            linkStarterCardAdded = true;
        }
        // Same card and click flow as above; it is added when the server asks for it and the
        // status check did not already add one.
        if (dashboardObject.getShow_link_starter_pack() == 1 && !linkStarterCardAdded) {
            XDashCardObject xLinkStartpackCard = new XDashCardObject();
            xLinkStartpackCard.setIconResource(R.drawable.link_starter_pack_icon);
            xLinkStartpackCard.setColorResource(R.color.scheme4);
            xLinkStartpackCard.setTitle(getString(R.string.cards_link_starter_pack));
            xLinkStartpackCard.setMessage(getString(R.string.cards_link_starter_pack_question));
            xLinkStartpackCard.setCardType(XDashCardType.LINK_STARTER_CARD);
            xLinkStartpackCard.setCardClickListener(view -> {
                if (session.isEnableAutoScan()) {
                    XChip.initializeAutoScan(getActivity(), (success, openDataPlan, pack_linked, iccid, msg) -> {
                        if (!success) {
                            // redirect to scanner manually
                            if (getActivity() != null) {
                                Intent mIntent;
                                if (openDataPlan) {
                                    mIntent = new Intent(getActivity(), GetDataPlanActivity.class);
                                    mIntent.putExtra("iccid", iccid);
                                } else {
                                    if(!pack_linked) {
                                        // when failed wth an error
                                        Toast.makeText(getContext(), (msg == null) ? getString(R.string.error_linking_pack) : msg, Toast.LENGTH_LONG).show();
                                    }
                                    mIntent = new Intent(getActivity(), ScannerActivity.class);
                                }
                                startActivity(mIntent);
                            }
                        } else {
                            // Close this fragment and go to home
                            if (getActivity() != null) {
                                (new XAppRedirection(getActivity(), XAppRedirection.Pages.HOME)).redirect();
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(v.getContext(), ScannerActivity.class));
                }
            });
            dashCardObjects2.add(xLinkStartpackCard);
        }

        if (dashboardObject.getShow_my_plan_card() == 1) {
            XDashCardObject myPlanCard = new XDashCardObject();
            myPlanCard.setIconResource(R.drawable.how_to_use_icon);
            myPlanCard.setColorResource(R.color.scheme3);
            myPlanCard.setTitle(getString(R.string.txt_view_my_plans_card_title));
            myPlanCard.setMessage(getString(R.string.txt_view_my_plans_card_info));
            myPlanCard.setCardType(XDashCardType.VIEW_MY_PLANS);
            myPlanCard.setCardClickListener(v -> {
                if (!isAttached())
                    return;
                new XAppRedirection(getActivity(), XAppRedirection.Pages.PLANS_ACTIVE_UPCOMING).redirect();
            });
            dashCardObjects2.add(myPlanCard);
        }

        // Needs the server flag enable_pr equal to 1 and a non-trial account; the recommender is
        // told it was opened from "Home".
        if (dashboardObject.getEnable_pr() == 1 && !userAccount.getAccountType().equals(XUserAccount.AccountType.TRIAL_PACK_WITH_ACTIVE_PLAN) && !userAccount.getAccountType().equals(XUserAccount.AccountType.TRIAL_PACK_WITH_NO_ACTIVE_PLAN)) {
            XDashCardObject planRecommender = new XDashCardObject();
            planRecommender.setIconResource(R.drawable.recommender_card_img);
            planRecommender.setColorResource(R.color.scheme2);
            planRecommender.setBackgroundColorResource(R.color.scheme2_Light);
            planRecommender.setTitle(getString(R.string.txt_dashCard_planRecommender_title));
            planRecommender.setMessage(getString(R.string.txt_dashCard_planRecommender_msg));
            planRecommender.setCardType(XDashCardType.PLAN_RECOMMENDER_CARD);
            planRecommender.setCardClickListener(v -> {
                if (!isAttached())
                    return;
                new XAppRedirection(getActivity(), XAppRedirection.Pages.PLAN_RECOMMENDER)
                        .addExtra("Come From", "Home")
                        .redirect();
            });

            dashCardObjects2.add(planRecommender);
        }

        // The wallet credit card needs a wallet whose enable value is "1", the wallet-card flag
        // equal to 1, and one of four account types: starter pack with or without active plan, no
        // pack with active plan, or ordered starter pack. Any other account type, including both
        // trial types, skips it.
        if((dashboardObject.getWallet() != null && dashboardObject.getWallet().getEnable().equals("1") && dashboardObject.getShow_wallet_card() == 1) && (userAccount.getAccountType().equals(XUserAccount.AccountType.STARTER_PACK_WITH_ACTIVE_PLAN) || userAccount.getAccountType().equals(XUserAccount.AccountType.STARTER_PACK_WITH_NO_ACTIVE_PLAN) || userAccount.getAccountType().equals(XUserAccount.AccountType.NO_PACK_WITH_ACTIVE_PLAN) || userAccount.getAccountType().equals(XUserAccount.AccountType.ORDERED_STARTER_PACK))) {
            XDashCardObject quickDepositCard2 = new XDashCardObject();
            quickDepositCard2.setIconResource(R.drawable.add_wallet_credit_icon);
            quickDepositCard2.setColorResource(R.color.scheme4);
            quickDepositCard2.setTitle(getString(R.string.card_add_wallet_credit));
            quickDepositCard2.setMessage(getString(R.string.card_add_wallet_credit_msg));
            quickDepositCard2.setCardType(XDashCardType.ADD_WALLET_CREDIT);
            quickDepositCard2.setCardClickListener(view -> startActivity(new Intent(v.getContext(), WalletTopUpActivity.class)));

            dashCardObjects2.add(quickDepositCard2);
        }

        // Offered only when the server flag is 1 and the user has not already ordered a starter
        // pack; ordered users get the track-order card below instead.
        if( dashboardObject.getShow_starter_pack_card() == 1 ){
            if (!userAccount.getAccountType().equals(XUserAccount.AccountType.ORDERED_STARTER_PACK)) {
                XDashCardObject getStarterpack2 = new XDashCardObject();
                getStarterpack2.setIconResource(R.drawable.get_starter_pack_icon);
                getStarterpack2.setColorResource(R.color.scheme3);
                getStarterpack2.setTitle(getString(R.string.card_get_starter_pack));
                getStarterpack2.setMessage(getString(R.string.card_get_starter_pack_msg));
                getStarterpack2.setCardType(XDashCardType.GET_STARTER_CARD);

                getStarterpack2.setCardClickListener(view -> {
                    Intent i = new Intent(v.getContext(), GetStarterPackActivity.class);
                    i.putExtra("Come From", "Dashboard");

                    startActivity(i);
                });

                dashCardObjects2.add(getStarterpack2);
            }
        }

        if (userAccount.getAccountType().equals(XUserAccount.AccountType.ORDERED_STARTER_PACK)) {
            XDashCardObject trackOrderCard = new XDashCardObject();
            trackOrderCard.setIconResource(R.drawable.track_your_order_icon);
            trackOrderCard.setColorResource(R.color.scheme4);
            trackOrderCard.setTitle(getString(R.string.cards_track_your_order));
            trackOrderCard.setMessage(getString(R.string.cards_shipping_and_order_status));
            trackOrderCard.setCardType(XDashCardType.TRACK_ORDER_CARD);
            trackOrderCard.setCardClickListener(view -> startActivity(new Intent(v.getContext(), TrackOrderActivity.class)));
            dashCardObjects2.add(trackOrderCard);
        }

        // Trial users get this upgrade card; the data plan and plan recommender cards above skip
        // both trial types.
        if (userAccount.getAccountType().equals(XUserAccount.AccountType.TRIAL_PACK_WITH_ACTIVE_PLAN) ||
            userAccount.getAccountType().equals(XUserAccount.AccountType.TRIAL_PACK_WITH_NO_ACTIVE_PLAN)) {
            XDashCardObject upgradePlanCard = new XDashCardObject();
            upgradePlanCard.setIconResource(R.drawable.upgrade_icon);
            upgradePlanCard.setColorResource(R.color.scheme4);
            upgradePlanCard.setTitle(getString(R.string.cards_upgrade_plan));
            upgradePlanCard.setMessage(getString(R.string.cards_upgrade_plan_text));
            upgradePlanCard.setCardType(XDashCardType.UPGRADE_TRIAL_CARD);
            upgradePlanCard.setCardClickListener(view -> startActivity(new Intent(v.getContext(), GetDataPlanActivity.class)));
            dashCardObjects2.add(upgradePlanCard);
        }

        // A linkwechat value of 1 adds the card; tapping it asks for confirmation before the
        // WeChat sign-in starts.
        if (dashboardObject.getLinkwechat() == 1 ) {

            XDashCardObject connectWithWeChatCard = new XDashCardObject();
            connectWithWeChatCard.setIconResource(R.drawable.link_wechat);
            connectWithWeChatCard.setColorResource(R.color.scheme4);
            connectWithWeChatCard.setTitle(getString(R.string.card_link_wechat_title));
            connectWithWeChatCard.setMessage(getString(R.string.card_link_wechat_msg));
            connectWithWeChatCard.setCardType(XDashCardType.LINK_WECHAT);
            connectWithWeChatCard.setCardClickListener(v -> showLinkWeChatConfirmation());

            dashCardObjects2.add(connectWithWeChatCard);
        }

        // Shown while the account has no email; tapping opens the email entry screen.
        if (!userAccount.hasEmail()) {
            XDashCardObject verifyEmailCard = new XDashCardObject();
            verifyEmailCard.setIconResource(R.drawable.verify_your_email_icon);
            verifyEmailCard.setColorResource(R.color.scheme2);
            verifyEmailCard.setTitle(getString(R.string.cards_verify_email));
            verifyEmailCard.setMessage(getString(R.string.cards_verify_email_text));
            verifyEmailCard.setCardType(XDashCardType.VERIFY_EMAIL_CARD);
            verifyEmailCard.setCardClickListener(view -> startActivity(new Intent(v.getContext(), LoginGetEmailActivity.class)));
            dashCardObjects2.add(verifyEmailCard);
        }

        // Shown while the response's fbid string is empty; tapping opens
        // UnlockConnectWithFBActivity.
        if(dashboardObject.getFbid().isEmpty()) {
            XDashCardObject freeDataCard = new XDashCardObject();
            freeDataCard.setIconResource(R.drawable.free_data_facebook_logo);
            freeDataCard.setColorResource(R.color.scheme2);
            freeDataCard.setTitle(getString(R.string.cards_get_free_data));
            freeDataCard.setMessage(getString(R.string.cards_connect_to_fb));
            freeDataCard.setCardType(XDashCardType.FACEBOOK_CARD);
            freeDataCard.setCardClickListener(view -> startActivity(new Intent(v.getContext(), UnlockConnectWithFBActivity.class)));

            dashCardObjects2.add(freeDataCard);
        }

        // After the first build the adapter is reused, so the RecyclerView keeps its adapter and
        // only the card list changes.
        if (xDashCardsAdapter != null) {
            xDashCardsAdapter.setxDashCards(dashCardObjects2);
        } else {
            xDashCardsAdapter = new XDashCardsAdapter(dashCardObjects2);
            xCardsRecyclerView.setAdapter(xDashCardsAdapter);
        }

        // The loading placeholder is hidden once the first card list is in place, even when that
        // list is empty.
        if(llLoading != null) {
            llLoading.setVisibility(View.GONE);
        }

    }

    /**
     * Starts WeChat sign-in to link the account. The callback is registered with WXEntryActivity
     * before the request is sent, because that activity receives the SDK's result and forwards it:
     * success goes to processLinkingWeChat, failure shows its message, and cancel is ignored. If
     * WeChat is not installed, the user is sent to its store page, and the web store page is used
     * when the app-store redirect returns false.
     */
    private void initializeLinkingWeChat() {
        WXEntryActivity.WeChatLoginCallback weChatLoginCallback = new WXEntryActivity.WeChatLoginCallback() {
            @Override
            public void cancel() {

            }

            @Override
            public void failed(@NonNull String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(@NonNull UserInfo userInfo) {
                processLinkingWeChat(userInfo);
            }
        };

        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), AppConfig.getWechatAppId(), true);
        WXEntryActivity.registerWeChatCallback(weChatLoginCallback);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getContext(), getString(R.string.error_install_wechat), Toast.LENGTH_SHORT).show();
            XAppRedirection xAppRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.PLAY_STORE);
            xAppRedirection.setAppPackageName("com.tencent.mm");
            if(!xAppRedirection.redirect()) {
                xAppRedirection.setRedirectPage(XAppRedirection.Pages.WEB_PLAY_STORE);
                xAppRedirection.redirect();
            }
        } else {
            // The app id is registered with the SDK before sending. The request asks for the
            // snsapi_userinfo scope with a fixed state of "none".
            api.registerApp(AppConfig.getWechatAppId());
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            api.sendReq(req);
        }
    }

    /**
     * Fetches the dashboard one request at a time: while isDashboardLoading is true, a second call
     * returns at once. The request carries the user id, app version, device id and name, platform
     * "android", current SIM ICCID, MCC/MNC, eSIM support, and seen_intro, which is "1" once the
     * wallet intro was opened. Both callbacks clear the loading flag and the spinner before
     * looking at the result, so every path that reaches them resets both.
     */
    private void getDashboardData()
    {
        if( isDashboardLoading  )
            return;

        isDashboardLoading = true;

        if(swipeView != null && !swipeView.isRefreshing())
            swipeView.setRefreshing(true);

        LaunchInfo.LaunchInfoData deviceInfo = session.getDeviceInfo();

        DashboardRequest request = new DashboardRequest();
        request.uid = userAccount.getUserId();
        request.app_version = deviceInfo.getAppVersion();
        request.device_udid = deviceInfo.getActiveDeviceId();
        request.device_platform = "android";
        request.xid = session.getCurrentXSimIccid();
        request.mcc = session.getCurrentMccMnc();
        request.seen_intro = session.getWalletOpened()? "1" : "0";
        request.device_name = deviceInfo.getDeviceName();
        request.esim_supported = deviceInfo.isEsimSupported();

        // If the fragment detached while the request was being built, the loading state is undone
        // and listeners are told the load failed, so observers still receive a result.
        if(!isAttached()) {
            if(swipeView != null)
                swipeView.setRefreshing(false);
            isDashboardLoading = false;
            triggerDashboardListeners(false, null);
            return;
        }

        XApi.getDashboardData(getActivity(), request, new XApi.XApiCallback<DashboardObject>() {
            @Override
            public void onCompleted(@Nullable DashboardObject dashboardObject, XApi api)
            {
                // StartApplication's flag is set on any completed response, including error and
                // empty ones; onDestroy resets it.
                StartApplication.dashboardLoaded = true;

                if(swipeView != null)
                    swipeView.setRefreshing(false);
                isDashboardLoading = false;

                if(dashboardObject != null)
                {
                    if (dashboardObject.getStatus().equals("OK"))
                    {
                        if(!isAttached())
                            return;

                        // Cached responses still redraw the screen, but only a live response marks
                        // the dashboard as loaded, which is what enables the timestamp and the
                        // data-usage polling.
                        if(!api.isCacheLoaded())
                            dashboardLoaded = true;

                        loadDashboardData(dashboardObject);
                        dashboardLoadedFirstTime = true;
                    }
                    else if (dashboardObject.getStatus().equalsIgnoreCase("ERROR"))
                    {
                        // An ERROR status logs the user out. With a server message, one logout
                        // popup is built on first use and shown again later if it is hidden; its
                        // button dismisses it and logs out. Without a message the logout happens
                        // at once. Any other status only stops the spinner.
                        if(dashboardObject.getMsg() != null && !dashboardObject.getMsg().isEmpty()) {
                            if( logOutDialog == null ) {
                                final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                                icon.setStatus(true);
                                icon.setIs_gif(true);
                                // Drawables are passed to the popup model as their resource id in
                                // string form, as the other popups in this class do.
                                icon.setUrl(String.valueOf(R.drawable.logout));
                                final GenericButtonModel primaryButton = new GenericButtonModel();
                                primaryButton.setText_color(AppUtils.getHexColor(getContext(), R.color.scheme3));
                                primaryButton.setRedirect("");
                                primaryButton.setBorder_color(AppUtils.getHexColor(getContext(), R.color.scheme3));
                                primaryButton.setBg_color("");
                                primaryButton.setTitle(getString(R.string.dialog_logout_confirm_btnOK));
                                final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(true,
                                        false,
                                        null,
                                        icon,
                                        "",
                                        dashboardObject.getMsg(),
                                        primaryButton,
                                        null);
                                AppUtils.DialogOnclickListener dialogOnclickListener = (btnFragment) -> {
                                    btnFragment.dismiss();
                                    logout();
                                };
                                logOutDialog = AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, dialogOnclickListener, null);
                            } else if( !logOutDialog.isShowing() )
                                logOutDialog.show();
                        }
                        else
                            logout();
                    }
                }
                else
                {
                    // A null response discards the cached copy, shows a generic error if the
                    // fragment is still added, and reports failure to listeners.
                    api.deleteCache();
                    if (isAdded())
                        Toast.makeText(getContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();

                    triggerDashboardListeners(false, null);
                }
            }



            @Override
            public void onError(Exception exp, XApi api)
            {
                // Network or parsing failures also drop the cache and report failure; no message
                // is shown to the user here.
                exp.printStackTrace();
                api.deleteCache();
                if(swipeView != null)
                    swipeView.setRefreshing(false);
                isDashboardLoading = false;

                triggerDashboardListeners(false, null);
            }
        });
    }

    /**
     * Clears the loaded flag and stops the connection monitor before the session logs out, so
     * connection callbacks no longer trigger dashboard fetches for the logged-out user.
     */
    private void logout() {
        if (!isAttached())
            return;

        dashboardLoaded = false;
        unregisterConnectionCheck();
        session.logout(getContext());
    }

    /**
     * Copies the response into the account and the session first, and only then posts the view
     * redraw, because loadDashboardView and setupDashCards read these values back from the session
     * (featured card, referral status, wallet flags, auto-eSIM). Listeners are notified right
     * after posting, so they may run before the views are redrawn.
     */
    private void loadDashboardData(DashboardObject dashboardObject) {
        // Runs first so that later account reads in this method, such as getAccountIccid and
        // getUserId, return the values from this response.
        userAccount.initWithDashboardData(getActivity(), dashboardObject);

        session.setKeyAllowAdyen(dashboardObject.getAllow_adyen_android());
        session.setKeyAllowStripe(dashboardObject.getAllow_stripe_android());
        session.setKeyAllowAlipay(dashboardObject.getAllow_alipay_android());
        session.setKeyAllow3d(dashboardObject.getAllow_3d());
        session.setPrivacyUrl(dashboardObject.getPrivacy_url());
        session.setTermsUrl(dashboardObject.getTerms_url());
        session.setReferralTermsUrl(dashboardObject.getReferralTerms_url());
        session.setFAQUrl(dashboardObject.getFaq_url());
        session.setWalletFAQUrl(dashboardObject.getWalletFaq_url());
        session.setReplacementUrl(dashboardObject.getReplacement_url());
        session.setSelfSupportUrl(dashboardObject.getSelfSupport_url());
        session.setKeyEnableSelfSupport(dashboardObject.getEnable_self_support());
        session.setKeyEnableWASupport(dashboardObject.getEnable_WA_support());
        session.setKeyEnableLNSupport(dashboardObject.getEnable_LN_support());
        session.setKeyEnableReplacementSupport(dashboardObject.getEnable_replacement_support());
        session.setKeyEnableLoyaltyProgram(dashboardObject.getEnable_lp());
        session.setKeyUserHomeCountry(dashboardObject.getHome_country());
        session.setKeyHelpCenterURL(dashboardObject.getHelp_center_url());
        session.setKeyGDPDesc(dashboardObject.getGDP_desc());
        session.setKeyBTNDesc(dashboardObject.getBookTravelNeed_desc());
        session.setKeyShowSwitchToXButton(dashboardObject.getShow_switch_to_x_button() == 1);
        session.setUserFlow(dashboardObject.getUser_Flow());
        session.setKeyShowTripadvisor(dashboardObject.getTripadvisor_status());
        session.setKeySupportNumber(dashboardObject.getSupport_number());
        // Uses the account ICCID that initWithDashboardData has just refreshed to compute the
        // stored SIM status.
        session.setXSimStatus(XChip.checkXSimStatus(getContext(), userAccount.getAccountIccid()));
        session.setReferralCodeUsed(dashboardObject.getReferral_code_used());
        session.setReferralCount(dashboardObject.getReferralcount());
        session.setFbPromoValue(dashboardObject.getFb_promo().getValue());
        session.setReferralPromoStatus(dashboardObject.getReferral_promotion().getStatus());
        session.setKeyReferralMsg(dashboardObject.getReferral_promotion().getReferralmsg());
        // Stored as a plain concatenation with no separator, e.g. value "100" and unit "MB" give
        // "100MB"; the referral card embeds this string.
        session.setKeyReferralValue(dashboardObject.getReferral_promotion().getValue() + dashboardObject.getReferral_promotion().getUnit());

        // A static field on GetDataPlanActivity, so the tab order from this response applies the
        // next time that screen opens.
        GetDataPlanActivity.tabsToShow = dashboardObject.getPlan_tab_seq();

        // Stored as JSON, or as an empty string when the list is null or empty; setUpExpiryWarning
        // leaves the warning bar's visibility unchanged while this string is empty.
        if (dashboardObject.getSubscription_list() != null && !dashboardObject.getSubscription_list().isEmpty())
            session.setKeyMembershipSubscriptionList(new Gson().toJson(dashboardObject.getSubscription_list()));
        else
            session.setKeyMembershipSubscriptionList("");

        session.setKountMerchantId(dashboardObject.getKount_merchant_id());

        // The in-flight option is enabled only when its status is 1 and the airline list is
        // non-empty. Otherwise both stored values are reset, so an earlier response's list does
        // not linger.
        if (dashboardObject.getInflight() != null && dashboardObject.getInflight().getStatus() == 1
                && dashboardObject.getInflight().getAirlines() != null && !dashboardObject.getInflight().getAirlines().isEmpty()) {
            session.setInFlightOptionList(new Gson().toJson(dashboardObject.getInflight().getAirlines()));
            session.setInFlightOptionStatus(true);
        } else {
            session.setInFlightOptionList("");
            session.setInFlightOptionStatus(false);
        }

        // The old status is read before it is overwritten, so registration runs only on a change
        // to 1: status 0 then 1 registers once, while 1 then 1 on the next load does not register
        // again.
        int prevSiftScienceStatus = session.getSiftScienceStatus();
        session.setSiftScienceStatus(dashboardObject.getSiftscience().getStatus());
        session.setSiftScienceAccountId(dashboardObject.getSiftscience().getAccountId());
        session.setSiftScienceBeaconKey(dashboardObject.getSiftscience().getBeaconKey());

        if (prevSiftScienceStatus != 1 && session.getSiftScienceStatus() == 1) {
            StartApplication.registerSiftScience(getActivity(), session);
        }

        if (dashboardObject.getWallet() != null) {
            session.setWalletBalance(dashboardObject.getWallet().getBalance());
            session.setWalletBalanceUnit(dashboardObject.getWallet().getBalance_unit());
            session.setWalletBalanceValue(dashboardObject.getWallet().getBalance_value());
            session.setWalletEnabled(dashboardObject.getWallet().getEnable());
            // True only when show_intro is exactly "0". A null or any other value marks the wallet
            // intro as not opened, which getDashboardData sends back as seen_intro "0".
            session.setWalletOpened(dashboardObject.getWallet().getShow_intro() != null && dashboardObject.getWallet().getShow_intro().equals("0"));
        }

        session.setPlanRecommenderEnabled(dashboardObject.getEnable_pr());

        session.setShowBilling(dashboardObject.getAllow_billing());

        session.setEnableAutoScan(dashboardObject.getEnable_auto_scan() == 1);
        session.setEnableFBEvents(dashboardObject.getFb_event_call() == 1);
        session.setFeaturedCard(dashboardObject.getFeatured_card());

        session.setEnableAutoEsim(dashboardObject.getEnable_auto_esim() == 1);

        // Posting to the UI thread means the redraw touches views on that thread, whichever thread
        // delivered the XApi callback.
        if(isAttached()) {
            getActivity().runOnUiThread(() -> loadDashboardView(dashboardObject));
        }

        // Called with success true and the response. downloadXPacks later calls the listeners
        // again with a null object.
        triggerDashboardListeners(true, dashboardObject);

        // The user id and email are passed to AppsFlyer on every load, the email with the SHA256
        // crypt type.
        AppsFlyerLib.getInstance().setCustomerUserId(userAccount.getUserId());
        AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, userAccount.getUserEmail());

        session.saveMastercardPrefModel(dashboardObject.getMastercard_preferred());
    }

    /**
     * Redraws in a set order: status card, cards, sponsor bar and rating sheet, then the
     * background downloads of guides and packs. It then restores a saved checkout and finally runs
     * deep-link handling, whose callback picks at most one intro popup.
     */
    private void loadDashboardView(DashboardObject dashboardObject) {
        loadDash();

        setupDashCards(dashboardObject);

        setUpSponsorBar(dashboardObject.getSponsor());

        showRatingDialogFragment(dashboardObject.getRating());

        //Download Setup Guides
        downloadGuides();

        //Download XPacks
        downloadXPacks();

        // A checkout saved in the session is copied into the XCheckout singleton. The deep-link
        // callback below clears the saved copy with saveCheckoutModel(null), so it is restored
        // only once.
        XCheckout instance = XCheckout.getInstance();
        CheckoutModel checkoutModel = session.getCheckoutModel();
        if( checkoutModel != null ) {
            instance.setCheckoutItems(checkoutModel.getCheckoutItems());
            instance.setRecommendationId(checkoutModel.getRecommendationId());
            instance.setArrivalDate(checkoutModel.getArivalDate());
            instance.setCheckoutMode(checkoutModel.getCheckoutMode());
        }

        // The callback's first argument says whether the deep link asked for views to refresh.
        // When it is true the whole popup chain is skipped, while the GDPR prompt and the session
        // reset below still run.
        handleDeepLinking((refreshViews, nothing) -> {
            if (!refreshViews) {
                // The replacement popup does not end the chain; the link-success check and the
                // other popups below still run after it.
                Replacement replacement = session.getReplacementPack();
                if (replacement != null && replacement.getStatus() != null && replacement.getStatus().equals("OK"))
                    showEsimReplacement(replacement);

                LinkPackObject linkPackObject = session.getJustLinkedPack();
                // A just-linked pack with status OK shows the link-success popup, but only if the
                // account now has a starter pack. Any other status falls through to the intro
                // chain.
                if (linkPackObject.getStatus() != null && linkPackObject.getStatus().equals("OK")) {
                    if(userAccount.hasStarterPack())
                        showLinkedSuccess(linkPackObject);
                } else {

                    // Cleared here so exactly one of the popups below can claim it for this load.
                    introShowing = false;

                    // Priority order: email verification first, then the welcome screen if it has
                    // not been opened, then a one-time automatic SIM scan for users without a
                    // starter pack, and only otherwise the plan recommender intro and the
                    // announcement bar.
                    if (dashboardObject.getEmailVerificationObj() != null && dashboardObject.getEmailVerificationObj().getStatus()) {
                        displayEmailVerificationAlert(dashboardObject.getEmailVerificationObj());
                    } else if (dashboardObject.getWelcome_screen() != null && dashboardObject.getWelcome_screen().getStatus() && !session.getWelcomeScreenIsOpened()) {
                        displayWelcomeScreen(dashboardObject.getWelcome_screen());
                    }
                    else if (session.isEnableAutoScan() && session.getCanRequestAutoScan() && !userAccount.hasStarterPack()) {
                        XChip.initializeAutoScan(getActivity(), (success, openDataPlan, pack_linked, iccid, msg) -> {
                            if (success)
                                refreshDashboard();
                            // Auto-scan is requested once per allowance: whatever the result, the
                            // session stops allowing further automatic requests. Success refreshes
                            // the dashboard, and a missing link shows the server message or the
                            // default linking error.
                            session.setCanRequestAutoScan(false);
                            if (!pack_linked)
                                Toast.makeText(getContext(), (msg == null) ? getString(R.string.error_linking_pack) : msg, Toast.LENGTH_LONG).show();
                        });
                    } else {
                        // The plan recommender intro is shown once, when enabled. The announcement
                        // bar is set up either way, but the intro claims introShowing, which stops
                        // the automatic announcement below.
                        if (session.getPlanRecommenderEnabled() && !session.getPlanRecommenderIntroOpened())
                            displayPlanRecommenderIntro();

                        AppUtils.setUpAnnouncementBar(getActivity(), "dashboard_announcement", llAnnouncementBar, tvAnnouncementMsg, dashboardObject.getAnnouncement());

                        // The announcement opens by itself only when no intro was shown and the
                        // stored version differs from the hash of the announcement title. For
                        // example, a stored 0 always opens it, while a stored value equal to
                        // title.hashCode() leaves it closed.
                        if (!introShowing) {
                            // verify version before showing announcement by clicking
                            int announcementVersion = session.getInt("announcement_dashboard_announcement", 0);
                            if (announcementVersion == 0 || announcementVersion != dashboardObject.getAnnouncement().getTitle().hashCode()) {
                                llAnnouncementBar.callOnClick();
                            }
                        }
                    }
                }
            }

            // Runs whether or not the popup chain ran, whenever gdpr_info has non-blank text.
            if (dashboardObject.getGdpr_info() != null && !dashboardObject.getGdpr_info().trim().isEmpty())
                showGdprRequest(dashboardObject.getGdpr_info());

            // Deep-link and redirect-prompt state is wiped after handling, so the same deep link
            // and saved checkout are not replayed on the next load.
            session.setRedirectFromLoginStatus(false);
            session.setRedirectPromptStatus(false);
            session.setRedirectPromptTitle("");
            session.setRedirectPromptMessage("");
            session.setDeepLinkRedirect("");
            session.setDeepLinkParams(new HashMap<>());
            session.saveCheckoutModel(null);
        });
    }

    /**
     * Shows the plan recommender intro once. introShowing is claimed before the attach check, so
     * even a detached call blocks other intros for this load. Content comes from the session's
     * intro model, or from built-in strings and image when none is stored. The primary button
     * closes the popup and opens the recommender marked as coming from "Intro". The session flag
     * is set right after showing, so the intro does not appear again.
     */
    private void displayPlanRecommenderIntro() {
        if( introShowing )
            return;

        introShowing = true;

        if(!isAttached())
            return;

        final GenericButtonModel primaryButton = new GenericButtonModel();
        primaryButton.setRedirect("");
        primaryButton.setBg_color(AppUtils.getHexColor(getActivity(), R.color.scheme3));
        primaryButton.setText_color(AppUtils.getHexColor(getActivity(), R.color.white));
        primaryButton.setTitle(getString(R.string.pos_btn_txt_planRecommenderIntro));
        primaryButton.setBorder_color("");
        WelcomePageContentModel introObj = session.getPrIntroContent();
        GenericPopUpModel.ImageModel image;
        String title;
        String subtitle;
        if( introObj == null) {
            image = new GenericPopUpModel.ImageModel();
            image.setStatus(true);
            image.setIs_gif(false);
            image.setUrl(String.valueOf(R.drawable.planrecommenderintro));
            title = getString(R.string.dialog_title_planRecommenderIntro);
            subtitle = getString(R.string.dialog_msg_planRecommenderIntro);
        } else {
            image = introObj.getImg();
            title = introObj.getTitle();
            subtitle = introObj.getDesc();
        }
        FullpagePopupObject introPopUp = new FullpagePopupObject(
                image,
                title,
                subtitle,
                null,
                null,
                null,
                primaryButton,
                null,
                null,
                true,
                "");

        PopupInfoActivity.PopupCallback popupCallback = new PopupInfoActivity.PopupCallback()
        {
            @Override
            public void onPrimaryButtonClicked(GenericButtonModel button, Activity activity)
            {
                activity.finish();
                new XAppRedirection(getActivity(), XAppRedirection.Pages.PLAN_RECOMMENDER)
                        .addExtra("Come From", "Intro")
                        .redirect();
            }

            @Override
            public void onSecondaryButtonClicked(GenericButtonModel button, Activity activity)
            {
                activity.finish();
            }

            @Override
            public void onTertiaryButtonClicked(GenericButtonModel button, Activity activity)
            {
                activity.finish();
            }
        };

        AppUtils.showFullScreenInfo(getActivity(), introPopUp, popupCallback);
        session.setPlanRecommenderIntroOpened(true);
    }

    /**
     * Opens the wallet intro activity with a scale-up animation that starts from the fragment's
     * root view at its bottom edge (scroll Y plus height). It records the wallet as opened so the
     * intro is not shown again.
     */
    private void displayWalletIntro() {
        if( introShowing )
            return;

        introShowing = true;

        if(!isAttached())
            return;

        Intent mIntent = new Intent(getActivity(), WalletIntroActivity.class);
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, v.getScrollX(), v.getScrollY() + v.getHeight(), v.getWidth(), v.getHeight());
        startActivity(mIntent, options.toBundle());
        session.setWalletOpened(true);
    }

    /**
     * Shows a popup whose only button copies title, colors and redirect from the server's email
     * verification button; pressing it dismisses the popup and opens the email entry screen. It
     * does not use introShowing, because loadDashboardView already picks it ahead of the other
     * popups.
     */
    private void displayEmailVerificationAlert(@NonNull EmailVerificationObj emailVerificationObj ) {
        final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
        icon.setStatus(false);
        GenericButtonModel secondaryButton = new GenericButtonModel();
        secondaryButton.setTitle( emailVerificationObj.getButton().getTitle());
        secondaryButton.setBg_color(emailVerificationObj.getButton().getBg_color());
        secondaryButton.setBorder_color(emailVerificationObj.getButton().getBorder_color());
        secondaryButton.setText_color(emailVerificationObj.getButton().getText_color());
        secondaryButton.setRedirect(emailVerificationObj.getButton().getRedirect());
        final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(true,
                false,
                null,
                icon,
                emailVerificationObj.getTitle(),
                emailVerificationObj.getDesc(),
                secondaryButton,
                null);
        AppUtils.DialogOnclickListener mPositiveButtonClick = v1 -> {
            v1.dismiss();
            startActivity(new Intent(v.getContext(), LoginGetEmailActivity.class));
        };
        AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, mPositiveButtonClick, null);
    }

    /**
     * Shows the server welcome screen once, marking it opened in the session. The actions
     * "install_esim" and "share_to_your_friend" act on the welcome screen's starter pack and do
     * nothing when it is null; any other action string is handed to XAppRedirection as a redirect
     * target. Install uses the same four-part eSIM test as the floating button, with forceUser
     * true on the details page and false on the eSIM manager.
     */
    private void displayWelcomeScreen(@NonNull WelcomeScreenObj welcomeScreenObj ) {
        if( introShowing )
            return;

        introShowing = true;

        if(!isAttached())
            return;

        MultiButtonFullPagePopupObject mWelcomeDialogDataModel = new MultiButtonFullPagePopupObject(true,
                welcomeScreenObj.getTitle(),
                welcomeScreenObj.getButtons(),
                welcomeScreenObj.getStarterpack());

        AppUtils.DialogMultiBtnOnclickListener mOnclickListener = (dialogFragment, action) -> {
            dialogFragment.dismiss();
            if(action.equalsIgnoreCase("install_esim") || action.equalsIgnoreCase("share_to_your_friend")) {
                XPack pack = mWelcomeDialogDataModel.getStarterpack();
                // Install eSIM
                if (pack != null) {
                    if(action.equalsIgnoreCase("install_esim")) {
                        XAppRedirection redirection;

                        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !XESim.getInstance(getActivity()).isEnabled() || !session.getEnableAutoEsim() || pack.getEnable_auto_installation() != 1 )
                            redirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER_DETAILS)
                                    .addExtra("pack", pack)
                                    .addExtra("forceUser", true);
                        else
                            redirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.ESIM_MANAGER)
                                    .addExtra("from", "Link Success Popup")
                                    .addExtra("forceDownload", true)
                                    .addExtra("forceUser", false)
                                    .addExtra("pack", pack);

                        redirection.redirect();
                    } else if( action.equalsIgnoreCase("share_to_your_friend") ) {
                        performShareAction(pack);
                    }
                }
            } else {
                XAppRedirection xAppRedirection = new XAppRedirection(getActivity(), action);
                xAppRedirection.redirect();
            }
        };

        AppUtils.showPopupWithMultiButtons(getActivity(), mWelcomeDialogDataModel, mOnclickListener);
        session.setWelcomeScreenIsOpened(true);
    }

    /**
     * Picks one of three status-card layouts from the account type: the three active-plan types,
     * the two no-active-plan types, and every other type, which gets the no-starter-pack layout.
     */
    private void loadDash() {
        XUserAccount.AccountType userStatus = userAccount.getAccountType();

        switch (userStatus)
        {
            case TRIAL_PACK_WITH_ACTIVE_PLAN:
            case STARTER_PACK_WITH_ACTIVE_PLAN:
            case NO_PACK_WITH_ACTIVE_PLAN:
                showDashWithActivePlan();
                break;
            case TRIAL_PACK_WITH_NO_ACTIVE_PLAN:
            case STARTER_PACK_WITH_NO_ACTIVE_PLAN:
                showDashNoActivePlan();
                break;
            default:
                showDashNoStarterPack();
                break;
        }
    }

    /**
     * Shows the expiry warning when the session's days left is between 0 and 7 inclusive: 3 gives
     * the counted message, 0 the "today" message, and 8 or -1 hide the bar. Subscribed accounts
     * get the subscription variant, which also names the current plan. The text is set before the
     * subscription-list check, so with an empty stored list the method returns with the new text
     * and the bar's visibility unchanged.
     */
    private void setUpExpiryWarning() {
        if ( userAccount.isAccountSubscriptionActivated() ) {
            if (session.getDaysLeft() <= 7 && session.getDaysLeft() >= 0) {

                if (session.getDaysLeft() > 0) {
                    txtPlanWarningInfo.setText(getString(R.string.fragment_home_warning_plan_expiry_subscription, String.valueOf(session.getDaysLeft()), session.getCurrentPlanTitle()));
                } else {
                    txtPlanWarningInfo.setText(getString(R.string.fragment_home_warning_plan_expiry_today_subscription, session.getCurrentPlanTitle()));
                }

                if (session.getKeyMembershipSubscriptionList().isEmpty()
                        || session.getKeyMembershipSubscriptionList().isEmpty())
                    return;

                llPlanWarning.setVisibility(View.VISIBLE);
            } else {
                llPlanWarning.setVisibility(View.GONE);
            }
        } else {
            if (session.getDaysLeft() <= 7 && session.getDaysLeft() >= 0) {

                if (session.getDaysLeft() > 0) {
                    txtPlanWarningInfo.setText(getString(R.string.fragment_home_warning_plan_expiry, String.valueOf(session.getDaysLeft())));
                } else {
                    txtPlanWarningInfo.setText(getString(R.string.fragment_home_warning_plan_expiry_today));
                }

                if (session.getKeyMembershipSubscriptionList().isEmpty()
                        || session.getKeyMembershipSubscriptionList().isEmpty())
                    return;

                llPlanWarning.setVisibility(View.VISIBLE);
            } else {
                llPlanWarning.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing for a null sponsor. Status 1 shows the bar with its title, or an empty title
     * when null; other statuses hide it. A tap shows an info popup with the sponsor image and
     * text, and its primary button dismisses the popup and follows redirect_to. An exception while
     * loading the icon hides the bar.
     */
    private void setUpSponsorBar(@Nullable Sponsor sponsor) {
        if (!isAttached() || sponsor == null)
            return;

        if (sponsor.getStatus() == 1) {
            tvSponsorBarTitle.setText(sponsor.getTitle() == null ? "" : sponsor.getTitle());

            // Built once here from redirect_to and reused by every later tap on the popup's
            // primary button.
            XAppRedirection sponsorBarRedirection = new XAppRedirection(getActivity(), sponsor.getRedirect_to());
            llSponsorBar.setOnClickListener(v -> {
                GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                icon.setStatus(true);
                icon.setIs_gif(false);
                icon.setUrl(sponsor.getInfo_img());
                GenericButtonModel secondaryButton = new GenericButtonModel();
                secondaryButton.setRedirect("0");
                secondaryButton.setTitle(getString(R.string.txt_ok));
                GenericButtonModel primaryButton = new GenericButtonModel();
                primaryButton.setRedirect("");
                primaryButton.setTitle(sponsor.getButton_title());
                AppUtils.DialogOnclickListener mPositiveButtonClick = v1 -> {
                    v1.dismiss();
                    sponsorBarRedirection.redirect();
                };
                final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(
                        false,
                        true,
                        null,
                        icon,
                        "",
                        sponsor.getInfo(),
                        secondaryButton,
                        primaryButton);
                AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, mPositiveButtonClick);
            });

            try {
                if (sponsor.getIcon() != null && !sponsor.getIcon().isEmpty())
                    XImage.with(getActivity()).load(sponsor.getIcon()).into(ivSponsorBarImg);
                llSponsorBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                llSponsorBar.setVisibility(View.GONE);
            }
        } else
            llSponsorBar.setVisibility(View.GONE);
    }

    /**
     * Asks the server for setup guides. It passes a fixed "2", the OS release, the URL-encoded
     * device name, the server language code, the stored guide version and the chip type. New
     * content is saved only when the returned version is non-null, differs from the stored one and
     * comes with data, and the version is stored with it. Errors are ignored and leave the stored
     * version unchanged for the next load.
     */
    private void downloadGuides() {
        if(!isAttached())
            return;

        XApi.getSetUpGuides(getActivity(), "2", Build.VERSION.RELEASE, Uri.encode(session.getDeviceInfo().getDeviceName()), XLocaleHelper.serverLangTransform(session.getLocale()), session.getGuidesVersion(), session.getXChipType().toString(), new XApi.XApiCallback<SetupGuideObject>() {
            @Override
            public void onCompleted(@Nullable SetupGuideObject setupGuideObject, XApi api)
            {
                if (setupGuideObject != null && setupGuideObject.getStatus().equals("OK"))
                {
                    if( setupGuideObject.getVersion() != null && !setupGuideObject.getVersion().equals(session.getGuidesVersion()) && setupGuideObject.getData() != null && !setupGuideObject.getData().isEmpty() ) {
                        session.setGuidesContent((new Gson()).toJson(setupGuideObject.getData()));
                        session.setGuidesVersion(setupGuideObject.getVersion());

                        // Images are prefetched on a background executor. For each step the GIF
                        // URL is used when present, otherwise the image URL. Steps are skipped
                        // once the fragment is detached, though the loop itself keeps running.
                        AsyncTask.execute(() -> {
                            for(SetupGuidePagerModel model : setupGuideObject.getData())
                                for(SetupGuidePagerModel.Steps step : model.getSteps())
                                {
                                    if(!isAttached())
                                        continue;
                                    if(step.getGifUrl() != null && !step.getGifUrl().isEmpty())
                                        XImage.with(getContext()).load(step.getGifUrl()).intoStorage();
                                    else if(step.getImgUrl() != null && !step.getImgUrl().isEmpty())
                                        XImage.with(getContext()).load(step.getImgUrl()).intoStorage();
                                }
                        });
                    }
                }

            }

            @Override
            public void onError(Exception exp, XApi api)
            {

            }
        });
    }

    /**
     * Loads the user's packs. A non-empty list is saved as JSON and passed to toggleLinkEsimFAB,
     * and its images are prefetched on a background executor; an empty list clears the saved
     * content. Either OK case then tells dashboard listeners success with a null object, so
     * listeners should accept this second, object-less call after the dashboard one. Errors are
     * ignored.
     */
    private void downloadXPacks() {
        if(!isAttached())
            return;

        XApi.getUserPacks(getActivity(), userAccount.getUserId(), new XApi.XApiCallback<XPacksObject>() {
            @Override
            public void onCompleted(@Nullable XPacksObject xPacksObject, XApi api)
            {
                if(xPacksObject != null && xPacksObject.getStatus().equals("OK") && xPacksObject.getStarter_packs() != null)
                {
                    if(!xPacksObject.getStarter_packs().isEmpty()) {
                        session.setXPacksContent((new Gson()).toJson(xPacksObject.getStarter_packs()));

                        toggleLinkEsimFAB(xPacksObject.getStarter_packs());

                        AsyncTask.execute(() -> {
                            for(XPack pack : xPacksObject.getStarter_packs())
                                if(isAttached())
                                    XImage.with(getActivity()).load(pack.getImg()).intoStorage();
                        });

                    }
                    else
                        session.setXPacksContent("");

                    triggerDashboardListeners(true, null);
                }

            }

            @Override
            public void onError(Exception exp, XApi api)
            {

            }
        });
    }

    /**
     * True only when the root view exists, the fragment is added and not detached, and both
     * context and activity are present with the activity not finishing. Async callbacks check it
     * before touching views, resources or getActivity().
     */
    private boolean isAttached()
    {
        return (v!= null && isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing());
    }

    /**
     * Draws the status card for accounts with an active plan. Trial users get the trial layout,
     * with the percentage bar filled from the trial balance. Other users get the plan card from
     * the session's UserPlan: status badge, share control, extend-validity and action buttons, the
     * balance (hidden for unlimited plans), a last-updated time when the data is live, and the
     * expiry warning.
     */
    private void showDashWithActivePlan()
    {
        if (userAccount.isTrailUser())
        {
            llActivePlanStatus.setVisibility(View.GONE);
            llNoActivePlanStatus.setVisibility(View.GONE);

            llTrialPlanStatus.setVisibility(View.VISIBLE);
            ivStatusBg.setImageResource(R.drawable.home_background);
            tvTrialValidity.setText(getString(R.string.fragment_home_validity_trial_upgradetofullplan));

            // A balance of exactly 0 marks the trial as ended: the card then opens data plans, and
            // the session balance is reset to "0.00" with its unit kept. Any other balance makes
            // the card open the trial usage dialog.
            if( userAccount.getAccountBalance() == 0d ) {
                txtTrial.setText(getString(R.string.fragment_home_status_trial_yourstarterplanhasended));
                cvStatus.setOnClickListener(v -> {
                    startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
                });
                session.setDataBalanceInfo("0.00", session.getDataBalanceUnit());
            } else
                cvStatus.setOnClickListener(v -> showDataUsageDialog(1));
            loadPercentBalance();
        }
        else //User has active plan
        {
            UserPlan plan = session.getUserPlan();
            // Status 1 and 2 select the drawables named active and upcoming; any other value gets
            // the inactive drawable.
            switch (plan.getStatus()) {
                case 1:
                    tvActivePlanStatus.setBackgroundResource(R.drawable.active_plan_status_design_active);
                    break;
                case 2:
                    tvActivePlanStatus.setBackgroundResource(R.drawable.active_plan_status_design_upcoming);
                    break;
                default:
                    tvActivePlanStatus.setBackgroundResource(R.drawable.active_plan_status_design_inactive);
                    break;
            }

            tvActivePlanStatus.setText(plan.getStatus_value());
            tvActivePlanBalanceTitle.setText(plan.getBalance_title());
            tvActivePlanTitle.setText(plan.getPlan_title());
            tvActivePlanDetail.setText(plan.getPlan_description());
            ivStatusBg.setImageResource(R.drawable.home_background);

            // The default background is set first and replaced only when the plan has a non-empty
            // image URL.
            if (plan.getImg() != null && !plan.getImg().isEmpty()) // Set Plan Image
                XImage.with(ivStatusBg.getContext()).load(plan.getImg()).into(ivStatusBg);

            try {
                // The share control is shown only when flexi_share exists with status "1". The
                // badge shows the history size, e.g. 3 shares give "3" and the active icon, and no
                // history hides the badge. Both share views route taps to handleFlexishareClick. A
                // JSON or resource error while doing this hides the share control.
                if (plan.getFlexi_share() != null) {
                    if (plan.getFlexi_share().getStatus().equals("1")) {
                        clShare.setVisibility(View.VISIBLE);

                        if (plan.getFlexi_share().getHistory() != null && !plan.getFlexi_share().getHistory().isEmpty()) {
                            tvShareBadge.setText(String.valueOf(plan.getFlexi_share().getHistory().size()));
                            tvShareBadge.setVisibility(View.VISIBLE);
                            btShare.setBackground(getResources().getDrawable(R.drawable.ic_share_active));
                        } else { // No shares
                            tvShareBadge.setVisibility(View.GONE);
                            btShare.setBackground(getResources().getDrawable(R.drawable.ic_share));
                        }

                        View.OnClickListener shareBtnClickListener = v -> handleFlexishareClick(plan.getFlexi_share());
                        clShare.setOnClickListener(shareBtnClickListener);
                        btShare.setOnClickListener(shareBtnClickListener);

                    } else
                        clShare.setVisibility(View.GONE);
                } else
                    clShare.setVisibility(View.GONE);

            } catch (JsonSyntaxException je) {
                je.printStackTrace();
                clShare.setVisibility(View.GONE);
            } catch (Resources.NotFoundException re) {
                re.printStackTrace();
                clShare.setVisibility(View.GONE);
            }

            // Colors go through Color.parseColor, which throws on a malformed string and is not
            // caught in this method, so the server must send parseable colors such as "#RRGGBB". A
            // non-empty background tints the rounded ripple drawable with SRC mode; an empty one
            // draws a transparent shape with a 2 dp border in border_color and 6 dp corners.
            if((plan.getExtend_validity() != null) && (plan.getExtend_validity().getStatus())){
                final GenericButtonModel button = plan.getExtend_validity().getButton();
                btnExtendPlanValidity.setText(button.getTitle());
                Drawable background;

                if (!button.getBg_color().isEmpty()) {
                    // Before API 21 the ripple resource is set and then replaced by a plain
                    // background color; from API 21 the tinted drawable is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        btnExtendPlanValidity.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                        btnExtendPlanValidity.setBackgroundColor(Color.parseColor(button.getBg_color()));
                    } else {

                        background = ContextCompat.getDrawable(requireActivity(), R.drawable.ripple_scheme_rounded);
                        if (background != null)
                            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(button.getBg_color()), PorterDuff.Mode.SRC));
                        btnExtendPlanValidity.setBackground(background);
                    }
                } else {
                        background = new GradientDrawable();
                        ((GradientDrawable) background).setColor(Color.TRANSPARENT);
                        ((GradientDrawable) background).setStroke(AppUtils.dpToPx(2), Color.parseColor(button.getBorder_color()));
                        ((GradientDrawable) background).setCornerRadius(AppUtils.dpToPx(6));
                        btnExtendPlanValidity.setBackground(background);
                }

                btnExtendPlanValidity.setTextColor(Color.parseColor(button.getText_color()));
                btnExtendPlanValidity.setOnClickListener(v -> {
                    // Only a non-empty redirect other than "0" does anything. The current plan is
                    // packed into a PlanModel whose balance text is the balance label, ": ", then
                    // data and unit; data "1.5" and unit "GB" give "<label>: 1.5GB". The model is
                    // passed to the target as JSON under "userPlanJson".
                    if (button.getRedirect()!= null && !button.getRedirect().isEmpty() && !button.getRedirect().equals("0") && isAttached()) {
                            String userPlanBalance = String.format(getString(R.string.txt_balance) + ": %s%s",
                                                    plan.getBalance().getData(),
                                                    plan.getBalance().getUnit());

                            PlanModel userPlanModel = new PlanModel(plan.getPlan_id(),
                                    plan.getPlan_title(),
                                    plan.getImg(),
                                    plan.getStatus(),
                                    plan.getStatus_value(),
                                    userPlanBalance,
                                    null,
                                    plan.getPlan_description());

                            XAppRedirection extendPlanXAppRedirection = new XAppRedirection(requireActivity(), button.getRedirect());
                            extendPlanXAppRedirection.addExtra("userPlanJson", new Gson().toJson(userPlanModel));
                            extendPlanXAppRedirection.redirect();
                        }
                    });

                    btnExtendPlanValidity.setVisibility(View.VISIBLE);
            } else {
                btnExtendPlanValidity.setVisibility(View.GONE);
            }

            // Status "1" shows the action button. A color tints the rounded ripple on API 21 and
            // later, or becomes a plain background color before that; no color uses the
            // white-bordered ripple.
            if (plan.getShowButton() != null && plan.getShowButton().getStatus().equals("1")) {// 1 shows button
                btActivePlanBtn.setText(plan.getShowButton().getTitle());
                btActivePlanBtn.setVisibility(View.VISIBLE);

                if (plan.getShowButton().getColor() != null && !plan.getShowButton().getColor().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ripple_scheme_rounded);
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(plan.getShowButton().getColor()), PorterDuff.Mode.SRC));
                        }
                        btActivePlanBtn.setBackground(drawable);
                    } else {
                        btActivePlanBtn.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                        btActivePlanBtn.setBackgroundColor(Color.parseColor(plan.getShowButton().getColor()));
                    }
                } else {
                    btActivePlanBtn.setBackgroundResource(R.drawable.ripple_scheme_border_white);
                }

                // A non-empty redirect is followed directly. Otherwise a non-empty info text opens
                // a Cancel/Proceed popup, and Proceed sends the plan id and the button's action to
                // handleUserPlanBtnClick.
                btActivePlanBtn.setOnClickListener(v -> {
                    if (plan.getShowButton() != null && !plan.getShowButton().getRedirect().isEmpty() && getActivity() != null)
                        new XAppRedirection(getActivity(), plan.getShowButton().getRedirect()).redirect();
                    else if (plan.getShowButton()!= null && !plan.getShowButton().getInfo().isEmpty() && getActivity() != null) {
                        final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                        icon.setStatus(false);
                        GenericButtonModel secondaryButton = new GenericButtonModel();
                        secondaryButton.setRedirect("0");
                        secondaryButton.setTitle(getString(R.string.txt_cancel));
                        GenericButtonModel primaryButton = new GenericButtonModel();
                        primaryButton.setRedirect("");
                        primaryButton.setTitle(getString(R.string.txt_proceed));
                        AppUtils.DialogOnclickListener mPositiveButtonClick = v1 -> {
                            v1.dismiss();
                            handleUserPlanBtnClick(plan.getPlan_id(), plan.getShowButton().getAction());
                        };
                        final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(
                                false,
                                false,
                                null,
                                icon,
                                "",
                                plan.getShowButton().getInfo(),
                                secondaryButton,
                                primaryButton);
                        AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, mPositiveButtonClick);
                    }
                });
            } else
                btActivePlanBtn.setVisibility(View.GONE);

            // Tapping the card shows the plan's info text in a popup when it has any; otherwise it
            // opens the usage dialog as type 3, which offers data plans.
            cvStatus.setOnClickListener(v -> {
                if ( plan.getInfo() != null && !plan.getInfo().isEmpty() ) {
                    final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                    icon.setStatus(false);
                    final GenericButtonModel secondaryButton = new GenericButtonModel();
                    secondaryButton.setRedirect("0");
                    secondaryButton.setTitle(getString(R.string.txt_ok));
                    final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(false,
                            false,
                            null,
                            icon,
                            "",
                            plan.getInfo(),
                            secondaryButton,
                            null);
                    AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, null);
                } else
                    showDataUsageDialog(3);
            });

            llActivePlanStatus.setVisibility(View.VISIBLE);
            llNoActivePlanStatus.setVisibility(View.GONE);
            llTrialPlanStatus.setVisibility(View.GONE);
            // Unlimited plans (value 1) hide the balance and unit; all others show the account
            // balance through loadDataBalance.
            if (plan.getUnlimited() == 1) {
                tvActivePlanBalance.setVisibility(View.GONE);
                tvActivePlanBalanceUnit.setVisibility(View.GONE);
            } else {
                tvActivePlanBalance.setVisibility(View.VISIBLE);
                tvActivePlanBalanceUnit.setVisibility(View.VISIBLE);
                loadDataBalance(userAccount.getAccountBalance());
            }

            // The time is shown only for a live load, formatted as "dd MMM yyyy HH:mm:ss" in the
            // default locale, with a different pattern for the locale string "zh_TW_Traditional".
            // If formatting throws, a fixed pattern in the US locale is tried, then
            // Date.toString(). Offline or cached data shows the pull-to-refresh hint instead.
            if( dashboardLoaded ) {
                Date date = new Date();

                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());

                    String zhTW = Locale.getDefault().toString();
                    if(zhTW.equals("zh_TW_Traditional"))
                        simpleDateFormat = new SimpleDateFormat("dd \u65e5 MMM \u5e74 yyyy  HH:mm:ss", Locale.getDefault());

                    userPlanLastUpdatedText = String.format("%s <strong>%s</strong>", getString(R.string.tv_last_updated), simpleDateFormat.format(date));
                    tvDataUsageDate.setText(AppUtils.parseHtmlString(userPlanLastUpdatedText));
                } catch (Exception e1) {

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy \u5e74 MMM dd \u65e5 HH:mm:ss", Locale.US);
                        userPlanLastUpdatedText = String.format("%s <strong>%s</strong>", getString(R.string.tv_last_updated), simpleDateFormat.format(date));
                        tvDataUsageDate.setText(AppUtils.parseHtmlString(userPlanLastUpdatedText));
                    } catch (Exception e2) {
                        userPlanLastUpdatedText = String.format("%s <strong>%s</strong>", getString(R.string.tv_last_updated), date.toString());
                        tvDataUsageDate.setText(AppUtils.parseHtmlString(userPlanLastUpdatedText));
                    }
                }

                // Only the live branch sets the refresh button's listener, and the button is
                // hidden right after either branch.
                btDataUsageRefresh.setOnClickListener(v -> refreshDashboard());
            } else {
                userPlanLastUpdatedText = null;
                tvDataUsageDate.setText(getString(R.string.fragment_status_pull));
            }

            btDataUsageRefresh.setVisibility(View.GONE);

            setUpExpiryWarning();
        }
    }

    /**
     * Layout for accounts that have a pack but no active plan; tapping the card opens the data
     * plan screen.
     */
    private void showDashNoActivePlan()
    {
        ivStatusBg.setImageResource(R.drawable.home_background);
        tvNoActivePlanValidity.setBackgroundColor(getResources().getColor(R.color.scheme3));
        tvNoActivePlanTitle.setText(getString(R.string.fragment_home_status_travellingsoon_msg_noactiveplan));
        tvNoActivePlanValidity.setText(getString(R.string.fragment_home_status_validity_checkoutourdataplans));

        llNoActivePlanStatus.setVisibility(View.VISIBLE);
        llTrialPlanStatus.setVisibility(View.GONE);
        llActivePlanStatus.setVisibility(View.GONE);

        cvStatus.setOnClickListener(v -> startActivity(new Intent(v.getContext(), GetDataPlanActivity.class)));
    }

    /**
     * Layout for every account type not handled above. A user who has ordered a pack is led to
     * link it: with auto-scan enabled, success refreshes the dashboard and failure opens data
     * plans with the found ICCID or the scanner; with auto-scan off, the scanner opens directly.
     * Users who have not ordered are sent to the data plan screen.
     */
    private void showDashNoStarterPack()
    {
        ivStatusBg.setImageResource(R.drawable.home_background);
        tvNoActivePlanValidity.setBackgroundColor(getResources().getColor(R.color.scheme3));

        llNoActivePlanStatus.setVisibility(View.VISIBLE);
        llTrialPlanStatus.setVisibility(View.GONE);
        llActivePlanStatus.setVisibility(View.GONE);

        tvNoActivePlanTitle.setText(getString(R.string.fragment_home_status_travellingsoon_msg_nostarterpack));

        if(userAccount.hasOrdered()) {
            cvStatus.setOnClickListener(view -> {
                if (session.isEnableAutoScan()) {
                    XChip.initializeAutoScan(getActivity(), (success, openDataPlan, pack_linked, iccid, msg) -> {
                        if (!success) {
                            // redirect to scanner manually
                            Intent mIntent;
                            if (openDataPlan) {
                                mIntent = new Intent(getActivity(), GetDataPlanActivity.class);
                                mIntent.putExtra("iccid", iccid);
                            } else {
                                if(!pack_linked)
                                    // if failed with an error
                                    Toast.makeText(getContext(), (msg == null) ? getString(R.string.error_linking_pack) : msg, Toast.LENGTH_LONG).show();
                                mIntent = new Intent(v.getContext(), ScannerActivity.class);
                            }
                            startActivity(mIntent);
                        } else {
                            refreshDashboard();
                        }
                    });
                } else {
                    startActivity(new Intent(v.getContext(), ScannerActivity.class));
                }
            });
            tvNoActivePlanValidity.setText(getString(R.string.fragment_home_status_validity_linkstarterpack));
        } else {
            cvStatus.setOnClickListener(v -> startActivity(new Intent(v.getContext(), GetDataPlanActivity.class)));
            tvNoActivePlanValidity.setText(getString(R.string.fragment_home_status_validity_getpacktoroam));
        }
    }

    /**
     * Runs the deep link stored in the session and reports through the callback whether views
     * should refresh. No stored redirect, or a detached fragment, reports false at once. With no
     * prompt, or a prompt whose title and message are both empty, the link runs immediately.
     * Otherwise a Yes/No popup decides: No reports false, and Yes runs the link.
     */
    private void handleDeepLinking(GenericCompletionCallback<Boolean, Object> completionCallback) {
        if (!isAttached() || session.getDeepLinkRedirect().isEmpty()) {
            if (completionCallback != null)
                completionCallback.completed(false, null);
            return;
        }

        if( !session.getRedirectPromptStatus() || (session.getRedirectPromptTitle().isEmpty() && session.getRedirectPromptMessage().isEmpty()) ) {
            boolean refreshViews = XAppRedirection.handleDeepLinking(getActivity(), session.getDeepLinkRedirect(), session.getDeepLinkParams());

            if (completionCallback != null)
                completionCallback.completed(refreshViews, null);
        } else {
            final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
            icon.setStatus(false);
            final GenericButtonModel secondaryButton = new GenericButtonModel();
            secondaryButton.setRedirect("0");
            secondaryButton.setTitle(getString(R.string.tv_no));
            GenericButtonModel primaryButton = new GenericButtonModel();
            primaryButton.setRedirect("");
            primaryButton.setTitle(getActivity().getString(R.string.tv_yes));
            AppUtils.DialogOnclickListener negativeButtonClick = v -> {
                v.dismiss();

                if (completionCallback != null)
                    completionCallback.completed(false, null);
            };

            // Applied only when the session marks the redirect as overridable. For a redirect that
            // followed login, a STARTER_PACK target becomes ORDER_SUMMARY when the user already
            // has a starter pack; every other target passes through unchanged.
            XAppRedirection.RedirectOverride overrideRedirection = redirection -> {
                if( session.getRedirectFromLoginStatus() ) {
                    if (redirection == XAppRedirection.Pages.STARTER_PACK && userAccount.hasStarterPack())
                        redirection = XAppRedirection.Pages.ORDER_SUMMARY;
                }
                return redirection;
            };

            AppUtils.DialogOnclickListener mPositiveButtonClick = v -> {
                v.dismiss();
                boolean refreshViews;
                if( session.getRedirectOverridableStatus() )
                    refreshViews = XAppRedirection.handleDeepLinking(getActivity(), session.getDeepLinkRedirect(), session.getDeepLinkParams(), overrideRedirection);
                else
                    refreshViews = XAppRedirection.handleDeepLinking(getActivity(), session.getDeepLinkRedirect(), session.getDeepLinkParams());

                if (completionCallback != null)
                    completionCallback.completed(refreshViews, null);
            };

            final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(true,
                    false,
                    null,
                    icon,
                    session.getRedirectPromptTitle(),
                    session.getRedirectPromptMessage(),
                    secondaryButton,
                    primaryButton);
            AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, negativeButtonClick, mPositiveButtonClick);
        }
    }

    /**
     * Shows the balance with two decimals, e.g. 1.5 as "1.50". From API 25 (N_MR1) the text is set
     * directly; earlier releases count up from 0 over 800 ms with a linear evaluator. The unit
     * comes from the session in both cases.
     */
    private void loadDataBalance( double dataBalance)
    {
        DecimalFormat df = new DecimalFormat("0.00");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            tvActivePlanBalance.setText(String.valueOf(df.format(dataBalance)));
        } else {
            try {

                ValueAnimator ValueAnimator = new ValueAnimator();
                ValueAnimator.setObjectValues(0d, dataBalance);
                ValueAnimator.addUpdateListener(animator -> tvActivePlanBalance.setText(String.valueOf(df.format(animator.getAnimatedValue()))));
                ValueAnimator.setEvaluator((fraction, startValue, endValue) -> {
                    try {
                        return (Double)startValue + ((Double)endValue - (Double)startValue) * fraction;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return endValue;
                    }
                });
                ValueAnimator.setDuration(800);
                ValueAnimator.start();
            } catch (NumberFormatException e) {
                // On a number format failure while the animation is set up, the session's stored
                // amount is parsed and shown without animation.
                tvActivePlanBalance.setText(String.valueOf(df.format(Double.parseDouble(session.getDataBalanceAmount()))));
            }
        }

        tvActivePlanBalanceUnit.setText(session.getDataBalanceUnit());
    }

    /**
     * Fills the trial progress bar with the balance divided by the session's trial total, times
     * 100; 0.3 of 1 gives 30. A non-numeric trial total counts as 100 percent. Below 30 uses the
     * first color, 30 up to 70 the second, and 70 and above the third; a negative value matches no
     * band and keeps the earlier color. Older releases animate over 500 ms, with fallbacks that
     * set the final value.
     */
    private void loadPercentBalance()
    {
        double dataBalance = userAccount.getAccountBalance();

        float percentage;
        try {
            double totalAmount = Double.parseDouble(session.getTrialValue());
            percentage = 100F * ((float)(dataBalance / totalAmount));
        } catch (NumberFormatException e) {
            percentage = 100F;
            e.printStackTrace();
        }

        if(percentage >= 0 && percentage < 30f) {
            trialPlanPercentBar.setProgressColor(Color.parseColor("#FF2E27"));
        }  else if(percentage >= 30f && percentage < 70f) {
            trialPlanPercentBar.setProgressColor(Color.parseColor("#FEBD00"));
        } else if(percentage >= 70f) {
            trialPlanPercentBar.setProgressColor(Color.parseColor("#00C99B"));
        }

        txtPercent.setShadowLayer(10, 0, 0, Color.WHITE);
        DecimalFormat df = new DecimalFormat("0");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The value is rounded to a whole percent for both bar and label, e.g. 72.4 becomes
            // progress 72 and label "72%", and 29.6 becomes "30%".
            trialPlanPercentBar.setProgress(Float.valueOf(df.format(percentage)));
            txtPercent.setText(String.format("%s%%", String.valueOf(df.format(percentage))));
        }
        else {
            try {
                ValueAnimator ValueAnimator = new ValueAnimator();
                ValueAnimator.setObjectValues(0f, percentage);
                ValueAnimator.setEvaluator((fraction, startValue, endValue) -> {
                    try {
                        return (Double)startValue + ((Double)endValue - (Double)startValue) * fraction;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return endValue;
                    }
                });
                ValueAnimator.setDuration(500);
                final float finalPercentage = percentage;
                ValueAnimator.addUpdateListener(animation -> {
                    try {
                        trialPlanPercentBar.setProgress(Float.valueOf(df.format(animation.getAnimatedValue())));
                        txtPercent.setText(String.format("%s%%", String.valueOf(df.format(animation.getAnimatedValue()))));
                    } catch (NumberFormatException e) {
                        trialPlanPercentBar.setProgress(finalPercentage);
                        txtPercent.setText(String.format("%s%%", String.valueOf(finalPercentage)));
                    }
                });
                ValueAnimator.start();
            } catch(Exception e) {
                trialPlanPercentBar.setProgress(Float.valueOf(df.format(percentage)));
                txtPercent.setText(String.format("%s%%", String.valueOf(df.format(percentage))));
            }
        }
        tvActivePlanBalanceUnit.setText(session.getDataBalanceUnit());
    }

    /**
     * type 1 opens the trial dialog; any other type opens the starter dialog for that type.
     */
    private void showDataUsageDialog(int type) {

        if( type == 1 )
            showTrailDialog();
        else
            showStarterDialog( type );
    }

    /**
     * Uses the usage layout as inflated, without changing its texts. The button closes the dialog
     * and opens data plans once per visit, through mIsClicked.
     */
    private void showTrailDialog()
    {
        if(!isAttached())
            return;

        Dialog dataUsageDialog = new Dialog(getActivity());
        dataUsageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataUsageDialog.setContentView(R.layout.dialog_data_usage);

        Button dataUsageButton = dataUsageDialog.findViewById(R.id.dataUsageButton);
        dataUsageButton.setOnClickListener(v -> {
            dataUsageDialog.dismiss();

            if(!mIsClicked) {
                mIsClicked = true;
                startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
            }
        });

        ImageView ivBtnClose = dataUsageDialog.findViewById(R.id.ivBtnClose);
        ivBtnClose.setOnClickListener(v -> dataUsageDialog.dismiss());

        if( !getActivity().isFinishing() )
            dataUsageDialog.show();
    }

    /**
     * Fills the usage dialog with the per-item texts, then varies by type. Types 2 and 3 set
     * different messages but both open data plans once per visit; type 4 hides both message and
     * button; any other type keeps the layout defaults, and its button gets no click action here.
     */
    private void showStarterDialog( int type )
    {
        if(!isAttached())
            return;

        Dialog dataUsageDialog = new Dialog(getActivity());
        dataUsageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataUsageDialog.setContentView(R.layout.dialog_data_usage);

        TextView DataUsageTitle= dataUsageDialog.findViewById(R.id.dataUsageTitle);
        DataUsageTitle.setText(getString(R.string.data_usage_oneGb_title));

        TextView tvInstMess= dataUsageDialog.findViewById(R.id.tvInstMess);
        tvInstMess.setText(getString(R.string.data_usage_ins_mess_oneGb_val));

        TextView tvEmails= dataUsageDialog.findViewById(R.id.tvEmails);
        tvEmails.setText(getString(R.string.data_usage_email_oneGb_val));

        TextView tvPhoto= dataUsageDialog.findViewById(R.id.tvPhoto);
        tvPhoto.setText(getString(R.string.data_usage_photo_oneGb_val));

        TextView tvVoice= dataUsageDialog.findViewById(R.id.tvVoice);
        tvVoice.setText(getString(R.string.data_usage_voice_call_oneGb_val));

        TextView tvWeb= dataUsageDialog.findViewById(R.id.tvWeb);
        tvWeb.setText(getString(R.string.data_usage_web_oneGb_val));

        TextView tvMap= dataUsageDialog.findViewById(R.id.tvMap);
        tvMap.setText(getString(R.string.data_usage_map_oneGb_val));

        TextView dataUsageMessage = dataUsageDialog.findViewById(R.id.dataUsageMessage);
        Button dataUsageButton = dataUsageDialog.findViewById(R.id.dataUsageButton);

        ImageView ivBtnClose= dataUsageDialog.findViewById(R.id.ivBtnClose);
        ivBtnClose.setOnClickListener(v -> dataUsageDialog.dismiss());

        switch (type)
        {
            case 2:
                dataUsageMessage.setText(getString(R.string.data_usage_oneGb_getPack_msg));
                dataUsageButton.setText(getString(R.string.txt_get_data_plan));
                dataUsageButton.setOnClickListener(v -> {
                    dataUsageDialog.dismiss();
                    if(!mIsClicked) {
                        mIsClicked = true;
                        startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
                    }
                });
                break;
            case 3:
                dataUsageMessage.setText(getString(R.string.data_usage_oneGb_xtra_msg));
                dataUsageButton.setText(getString(R.string.txt_get_data_plan));
                dataUsageButton.setOnClickListener(v -> {
                    dataUsageDialog.dismiss();
                    if(!mIsClicked) {
                        mIsClicked = true;
                        startActivity(new Intent(v.getContext(), GetDataPlanActivity.class));
                    }
                });
                break;
            case 4:
                dataUsageMessage.setVisibility(View.GONE);
                dataUsageButton.setVisibility(View.GONE);
                break;
        }

        if(!getActivity().isFinishing())
            dataUsageDialog.show();
    }

    /**
     * One-shot connectivity check. Connected leads to showConnectedToServer(true), which fetches
     * the dashboard; not connected shows the offline state and also notifies dashboard listeners.
     * If the check itself throws, the dashboard is fetched directly. With no network monitor,
     * nothing happens.
     */
    private void refreshDashboard()
    {
        try
        {
            if(networkStatus != null)
            {
                networkStatus.oneTimeInternetConnectionCheck(new NetworkStatus.OneTimeNetworkStatusCallback()
                {
                    @Override
                    public void connected(NetworkStatus.NetworkType networkType)
                    {
                        HomeFragment.this.networkType = networkType;
                        showConnectedToServer(true);
                    }

                    @Override
                    public void notConnected(NetworkStatus.NetworkType networkType)
                    {
                        HomeFragment.this.networkType = networkType;
                        showNotConnectedToServer(true);
                    }
                });
            }
        } catch (Exception e) {
            if(isAttached())
                getDashboardData();
        }
    }

    /**
     * Starts two monitors. The repeating check calls showConnectedToServer(false), which only
     * notifies network listeners once the dashboard is live and fetches otherwise. The stream
     * polls data usage on each connected event while the dashboard is live and StatusFragment
     * reports a connection, and it redraws the balance when the balance changed.
     */
    private void registerConnectionCheck()
    {
        if(networkStatus != null)
        {
            networkStatus.startInternetConnectionCheck(new NetworkStatus.NetworkStatusCallback()
            {
                @Override
                public void connected(NetworkStatus.NetworkType networkType)
                {
                    HomeFragment.this.networkType = networkType;
                    showConnectedToServer(false);
                }

                @Override
                public void notConnected(NetworkStatus.NetworkType networkType)
                {
                    HomeFragment.this.networkType = networkType;
                    showNotConnectedToServer(false);
                }
            });

            networkStatus.startInternetConnectionStream(new NetworkStatus.NetworkStreamCallback() {
                @Override
                public void connected(NetworkStatus.NetworkType networkType) {

                    if (dashboardLoaded) {
                        if ( StatusFragment.isConnected ) {
                            // query data usage and compare
                            XApi.getDataUsage(getActivity(), userAccount.getUserId(), new XApi.XApiCallback<DataUsageObject>() {
                                @Override
                                public void onCompleted(@Nullable DataUsageObject dataUsageObject, XApi api) {
                                    if (dataUsageObject != null) {
                                        // An empty balance string is parsed as "0", so "" shows
                                        // 0.00. The new string is stored as previousBalance
                                        // whether or not it changed.
                                        if (!dataUsageObject.getUserplan().getBalance().getData().equals(previousBalance)) {
                                            // refresh balances
                                            loadDataBalance(Double.parseDouble(dataUsageObject.getUserplan().getBalance().getData().equals("") ? "0" : dataUsageObject.getUserplan().getBalance().getData()));
                                        }
                                        previousBalance = dataUsageObject.getUserplan().getBalance().getData();
                                    }
                                }

                                @Override
                                public void onError(Exception exp, XApi api) {
                                }
                            });
                        }
                    }
                }

                @Override
                public void notConnected(NetworkStatus.NetworkType networkType) {

                }
            });
        }
    }

    /**
     * Called on pause, on destroy and before logout; does nothing without a monitor.
     */
    private void unregisterConnectionCheck()
    {
        if(networkStatus != null)
            networkStatus.stopInternetConnectionCheck();
    }

    /**
     * The list is created even for a null callback, which is then ignored. A callback added twice
     * is kept twice and called twice per event.
     */
    public static void addDashboardLoadedCallback(DashBoardLoadedCallback callback)
    {
        if(dashboardLoadedCallbacks == null)
            dashboardLoadedCallbacks = new ArrayList<>();

        if(callback == null)
            return;

        dashboardLoadedCallbacks.add(callback);
    }

    /**
     * ArrayList.remove takes out only the first matching entry, so a callback added twice needs
     * two removals.
     */
    public static void removeDashboardLoadedCallback(DashBoardLoadedCallback callback)
    {
        if(dashboardLoadedCallbacks == null)
            return;

        if(callback == null)
            return;

        dashboardLoadedCallbacks.remove(callback);
    }

    /**
     * Same rules as addDashboardLoadedCallback: the list is created lazily, a null callback is
     * ignored and duplicates are kept.
     */
    public static void addDashboardNetworkChangeCallback(DashBoardNetworkChangeCallback callback)
    {
        if(dashBoardNetworkChangeCallbacks == null)
            dashBoardNetworkChangeCallbacks = new ArrayList<>();

        if (callback == null)
            return;

        dashBoardNetworkChangeCallbacks.add(callback);
    }

    public static void removeDashboardNetworkChangeCallback(DashBoardNetworkChangeCallback callback)
    {
        if(dashBoardNetworkChangeCallbacks == null)
            return;

        if(callback == null)
            return;

        dashBoardNetworkChangeCallbacks.remove(callback);
    }

    /**
     * Runs every registered callback on the calling thread and skips null entries. The loop walks
     * the ArrayList directly, so a callback must not add or remove callbacks from inside loaded(),
     * which would throw ConcurrentModificationException.
     */
    private void triggerDashboardListeners(boolean success, DashboardObject dashboardObject)
    {
        if(dashboardLoadedCallbacks != null)
        {
            for (DashBoardLoadedCallback dh : dashboardLoadedCallbacks)
                if (dh != null)
                    dh.loaded(success, dashboardObject);
        }
    }

    /**
     * Passes the server state, the static dashboardLoaded flag and the last network type to each
     * listener.
     */
    private void triggerNetworkListeners(boolean serverConnection)
    {
        if(dashBoardNetworkChangeCallbacks != null)
        {
            for (DashBoardNetworkChangeCallback dh : dashBoardNetworkChangeCallbacks)
                if (dh != null)
                    dh.changed(serverConnection, dashboardLoaded, networkType);
        }
    }

    /**
     * Works on the UI thread. With a live dashboard, a background check (fetchDashboard false)
     * only notifies network listeners, while a forced check fetches again; without a live
     * dashboard it always fetches. Either way the offline snackbar is dismissed.
     */
    private void showConnectedToServer(final boolean fetchDashboard)
    {
        if(isAttached())
        {
            getActivity().runOnUiThread(() -> {
                if(dashboardLoaded) {
                    if(!fetchDashboard)
                        triggerNetworkListeners(true);
                    else if(isAttached())
                        getDashboardData();
                }
                else {
                    if(isAttached())
                        getDashboardData();
                }

                snackbar.dismiss();
            });
        }
    }

    /**
     * Clears the loaded flag before posting, then shows the offline text and the snackbar, stops
     * the spinner and tells network listeners. Dashboard listeners are told, with success false
     * since the flag was just cleared, only on a forced check or before the first successful load.
     */
    private void showNotConnectedToServer(final boolean shouldUpdate)
    {
        if(isAttached())
        {
            dashboardLoaded = false;
            getActivity().runOnUiThread(() -> {
                if(isAttached())
                    tvNoActivePlanValidity.setText(getString(R.string.fragment_home_status_validity_youareoffline));

                if(!snackbar.isShown())
                    snackbar.show();

                if(swipeView.isRefreshing())
                    swipeView.setRefreshing(false);

                triggerNetworkListeners(false);

                if(shouldUpdate || !dashboardLoadedFirstTime)
                    triggerDashboardListeners(dashboardLoaded, null);
            });
        }
    }

    /**
     * Sends a start-or-cancel request for the plan with the given action, using the uid stored
     * under "settingsuid" in the logged-in info. OK shows the server message, if any, and
     * refreshes; another status shows its message; a null result shows a generic error. The
     * loading dialog is hidden in both callbacks.
     */
    private void handleUserPlanBtnClick( int planId, String action )
    {
        if( getActivity() != null && !getActivity().isFinishing() ) {
            AppUtils.showLoading(loadingDialog);
            String uId = (String) session.getLoggedInInfo().get("settingsuid");
            XApi.startOrCancelPlan(getActivity(), uId, String.valueOf(planId), action, "", new XApi.XApiCallback<PlanListObject>() {
                @Override
                public void onCompleted(PlanListObject obj, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    if (obj != null) {
                        if (obj.getStatus().equals("OK")) {
                            if (obj.getMsg() != null)
                                Toast.makeText(getActivity(), obj.getMsg(), Toast.LENGTH_LONG).show();
                            refreshDashboard();
                        } else if (obj.getMsg() != null) {
                            Toast.makeText(getActivity(), obj.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception exp, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    Toast.makeText(getActivity(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows the rating sheet when the rating status is 1 and no sheet is showing. A leftover
     * fragment with the same tag is removed first, so only one exists. newInstance2 stores the
     * rating in a static field that the sheet reads. Any exception during this is printed and
     * swallowed.
     */
    private void showRatingDialogFragment(RatingObject ratingObject) {
        try {
            if (isAttached() && ratingObject != null && ratingObject.getStatus() == 1 && !ratingDialogShowing) {
                FragmentManager fragmentManager = getChildFragmentManager();
                // The tag lookup uses the child fragment manager, the same one the sheet is shown
                // with.
                Fragment previousDialog = fragmentManager.findFragmentByTag("rating_dialog_fragment");
                if (previousDialog != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(previousDialog);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                DialogFragment ratingDialog = RatingBottomDialogFragment.newInstance2(ratingObject);
                if (!getActivity().isFinishing()) {
                    ratingDialog.show(fragmentManager, "rating_dialog_fragment");
                    // Set only when the sheet was actually shown; a finishing activity leaves it
                    // false so a later load can try again.
                    ratingDialogShowing = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the GDPR choice unless the previous prompt is still showing. Each button dismisses
     * the prompt and sends a settings option of type 2 to the server, one listener with status 0
     * and the other with status 1. Success is ignored, and a failure shows a network error if the
     * fragment is still attached.
     */
    private void showGdprRequest(@NonNull String gdpr_info) {
        if(!isAttached())
            return;

        final SettingsOption settingsOption = new SettingsOption();
        if (gdprDialog == null || !gdprDialog.isShowing()) {

            final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
            icon.setStatus(false);
            GenericButtonModel secondaryButton = new GenericButtonModel();
            secondaryButton.setRedirect("");
            secondaryButton.setTitle(getString(R.string.tv_no));
            GenericButtonModel primaryButton = new GenericButtonModel();
            primaryButton.setRedirect("");
            primaryButton.setTitle(getString(R.string.tv_yes));

            AppUtils.DialogOnclickListener mPositiveButtonClick = v -> {
                v.dismiss();
                settingsOption.setType(2);
                settingsOption.setStatus(0);
                SettingsActivity.requestSettingsOption(getActivity(), userAccount.getUserId(), settingsOption, new SettingsActivity.SettingsRequestCallback()
                {
                    @Override
                    public void complete(ArrayList<SettingsOption> thisList)
                    {
                    }
                    @Override
                    public void error()
                    {
                        if (!isAttached())
                            return;
                        Toast.makeText(getActivity(), getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            };

            AppUtils.DialogOnclickListener mNegativeButtonClick = v -> {
                v.dismiss();
                settingsOption.setType(2);
                settingsOption.setStatus(1);
                SettingsActivity.requestSettingsOption(getActivity(), userAccount.getUserId(), settingsOption, new SettingsActivity.SettingsRequestCallback()
                {
                    @Override
                    public void complete(ArrayList<SettingsOption> thisList)
                    {

                    }
                    @Override
                    public void error()
                    {
                        if (!isAttached())
                            return;
                        Toast.makeText(getActivity(), getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            };

            final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(true,
                    false,
                    null,
                    icon,
                    "",
                    gdpr_info,
                    secondaryButton,
                    primaryButton);
            gdprDialog = AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, mPositiveButtonClick, mNegativeButtonClick);
        }
    }

    /**
     * Confirms before WeChat linking; Proceed starts the sign-in and then dismisses the popup.
     */
    private void showLinkWeChatConfirmation() {
        final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
        icon.setStatus(false);
        GenericButtonModel secondaryButton = new GenericButtonModel();
        secondaryButton.setRedirect("0");
        secondaryButton.setTitle(getString(R.string.tv_no));
        GenericButtonModel primaryButton = new GenericButtonModel();
        primaryButton.setRedirect("");
        primaryButton.setTitle(getString(R.string.txt_proceed));

        AppUtils.DialogOnclickListener mPositiveButtonClick = v -> {
            initializeLinkingWeChat();
            v.dismiss();
        };

        final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(false,
                false,
                null,
                icon,
                getString(R.string.card_link_wechat_title),
                getString(R.string.tv_dialog_link_wechat_msg),
                secondaryButton,
                primaryButton);
        AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, mPositiveButtonClick);
    }

    /**
     * Offers the pack replacement in a full-page popup with three buttons, each of which first
     * clears the stored replacement so loadDashboardView does not offer it again. Replace now
     * keeps the popup open and asks for confirmation inside it through usePack; Do it later closes
     * it and opens the X manager; Share sends the pack's share text and closes it. Empty messages
     * are passed as null.
     */
    private void showEsimReplacement(Replacement replacement) {
        if (!isAttached())
            return;

        GenericButtonModel replaceNowButton = new GenericButtonModel(getString(R.string.txt_replace_now), AppUtils.getHexColor(getActivity(), R.color.scheme4),
                "", AppUtils.getHexColor(getActivity(), R.color.white), "");
        GenericButtonModel doItLaterButton = new GenericButtonModel(getString(R.string.txt_do_it_later), AppUtils.getHexColor(getActivity(), R.color.scheme3),
                "", AppUtils.getHexColor(getActivity(), R.color.white), "");
        GenericButtonModel shareButton = new GenericButtonModel(getString(R.string.txt_share_to_friend), AppUtils.getHexColor(getActivity(), R.color.scheme2),
                "", AppUtils.getHexColor(getActivity(), R.color.white), "");

        GenericPopUpModel.ImageModel emoji = new GenericPopUpModel.ImageModel();
        emoji.setStatus(true);
        emoji.setIs_gif(false);
        emoji.setUrl(String.valueOf(R.drawable.icon_order_success));
        String msg = !TextUtils.isEmpty(replacement.getMsg()) ? replacement.getMsg() : null;
        String msg2 = !TextUtils.isEmpty(replacement.getMsg2()) ? replacement.getMsg2() : null;
        GenericPopUpModel.ImageModel image = null;

        if (replacement.getImg() != null) {
            image = new GenericPopUpModel.ImageModel();
            image.setStatus(replacement.getImg().getStatus());
            image.setIs_gif(replacement.getImg().is_gif());
            image.setUrl(replacement.getImg().getUrl());
        }

        FullpagePopupObject popupModel = new FullpagePopupObject(emoji,
                getString(R.string.about_slide1_title),
                msg,
                image,
                msg2,
                null,
                replaceNowButton,
                doItLaterButton,
                shareButton,
                false,
                "");

        PopupInfoActivity.PopupCallback popupInfoCallback = new PopupInfoActivity.PopupCallback() {
            @Override
            public void onPrimaryButtonClicked(GenericButtonModel button, Activity activity) {
                if (isAttached()) {
                    session.setReplacementPack(null);
                    usePack(replacement.getPack(), activity);
                }
            }

            @Override
            public void onSecondaryButtonClicked(GenericButtonModel button, Activity activity) {
                activity.finish();

                if (isAttached()) {
                    session.setReplacementPack(null);
                    new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER)
                            .addExtra("forceUser", true)
                            .redirect();
                }
            }

            @Override
            public void onTertiaryButtonClicked(GenericButtonModel button, Activity activity) {
                if (isAttached()) {
                    session.setReplacementPack(null);
                    performShareAction(replacement.getPack());
                    activity.finish();
                }
            }
        };
        AppUtils.showFullScreenInfo(getActivity(), popupModel, popupInfoCallback);
    }

    /**
     * Confirms, then links the replacement pack by its paste ICCID. The popup activity passed in
     * hosts both the confirmation and any error popup, which is why the caller leaves it open.
     * Success restarts HomeActivity with a cleared task. Failure shows the server message or the
     * default linking error, and its OK closes the popup activity.
     */
    private void usePack(XPack pack, Activity activity) {
        if (activity.isFinishing())
            return;

        final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
        icon.setStatus(true);
        icon.setIs_gif(false);
        icon.setUrl(String.valueOf(R.drawable.ic_warning_yellow));
        GenericButtonModel secondaryButton = new GenericButtonModel();
        secondaryButton.setRedirect("0");
        secondaryButton.setTitle(getString(R.string.tv_no));
        GenericButtonModel primaryButton = new GenericButtonModel();
        primaryButton.setRedirect("");
        primaryButton.setTitle(getString(R.string.tv_yes));

        AppUtils.DialogOnclickListener mPositiveButtonClick = confirmDialog -> {
            confirmDialog.dismiss();
            AppUtils.showLoading(loadingDialog);
            XChip.initializeLinkRequest(activity, pack.getPaste_iccid(), true, (success, openDataPlan, pack_linked, iccid, msg) -> {
                AppUtils.hideLoading(loadingDialog);
                if (success) {
                    Intent homeIntent = new Intent(activity, HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                } else {
                    GenericButtonModel okButton = new GenericButtonModel();
                    okButton.setRedirect("0");
                    okButton.setTitle(getString(R.string.txt_ok));
                    AppUtils.DialogOnclickListener errorButtonClick = errorDialog -> {
                        errorDialog.dismiss();
                        activity.finish();
                    };
                    final GenericPopUpModel errorPopupDataModel = new GenericPopUpModel(false,
                            false,
                            null,
                            icon,
                            "",
                            msg != null ? msg : getString(R.string.error_linking_pack),
                            okButton,
                            null);
                    AppUtils.showGenericInfoDialog(activity, errorPopupDataModel, errorButtonClick, null);
                }
            });
        };

        final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(true,
                false,
                null,
                icon,
                getString(R.string.txt_replace_confirmation_title),
                getString(R.string.txt_replace_confirmation_msg),
                secondaryButton,
                primaryButton);
        AppUtils.showGenericInfoDialog(activity, mGenericPopupDataModel, null, mPositiveButtonClick);
    }

    /**
     * Shows the link-success popup. The popup treats the link as eSIM when either the linked pack
     * or the account chip type is ESIM. A plan can be started when flexi_start_status is "1" and
     * plan_id_to_start is non-empty, which swaps the primary button to Start plan. Primary starts
     * that plan, then opens the eSIM install flow or the physical SIM guide; secondary opens the X
     * manager or the guide. Both clear the stored just-linked pack; the third button only closes.
     */
    private void showLinkedSuccess(LinkPackObject linkPackObject) {
        if( !isAttached() )
            return;

        boolean isESim = (linkPackObject.getPack() != null && linkPackObject.getPack().getChip_type() == XChipType.ESIM ) || userAccount.getAccountChipType() == XChipType.ESIM;
        boolean canComplete = linkPackObject.getFlexi_start_status() != null && linkPackObject.getFlexi_start_status().equals("1") && linkPackObject.getPlan_id_to_start() != null && !linkPackObject.getPlan_id_to_start().isEmpty();
        GenericButtonModel installNowPrimaryButton = new GenericButtonModel(getString(R.string.txt_install_esim_now), AppUtils.getHexColor(getActivity(), R.color.scheme4),
                "", AppUtils.getHexColor(getActivity(), R.color.white), "");
        GenericButtonModel startPlanButton = new GenericButtonModel(getString(R.string.txt_start_plan), AppUtils.getHexColor(getActivity(), R.color.scheme4),
                "", AppUtils.getHexColor(getActivity(), R.color.white), "");

        FullpagePopupObject popupModel;
        if (isESim) {
            GenericButtonModel secondaryActionBtn = new GenericButtonModel(getString(R.string.txt_do_it_later), AppUtils.getHexColor(getActivity(), R.color.scheme3), "", AppUtils.getHexColor(getActivity(), R.color.white), "");
            GenericPopUpModel.ImageModel emoji = new GenericPopUpModel.ImageModel();
            emoji.setStatus(true);
            emoji.setIs_gif(false);
            emoji.setUrl(String.valueOf(R.drawable.icon_order_success));
            String msg2 = !TextUtils.isEmpty(linkPackObject.getMsg2()) ? linkPackObject.getMsg2() : null;
            GenericPopUpModel.ImageModel image = null;

            if (linkPackObject.getImg() != null) {
                image = new GenericPopUpModel.ImageModel();
                image.setStatus(linkPackObject.getImg().getStatus());
                image.setIs_gif(linkPackObject.getImg().is_gif());
                image.setUrl(linkPackObject.getImg().getUrl());
            }

            popupModel = new FullpagePopupObject(emoji,
                    getString(R.string.about_slide1_title),
                    (linkPackObject.getMsg() == null || linkPackObject.getMsg().isEmpty() ? getString(R.string.msg_linked_microchip) : linkPackObject.getMsg()),
                    image,
                    msg2,
                    null,
                    canComplete? startPlanButton : installNowPrimaryButton,
                    secondaryActionBtn,
                    null,
                    false,
                    "");
        } else {
            GenericButtonModel primaryButton = new GenericButtonModel(getString(R.string.txt_first_time_setup), AppUtils.getHexColor(getActivity(), R.color.scheme4), "", AppUtils.getHexColor(getActivity(), R.color.white), "");
            GenericButtonModel startPlanSecondary = new GenericButtonModel(getString(R.string.txt_not_now), AppUtils.getHexColor(getActivity(), R.color.scheme3),
                    "", AppUtils.getHexColor(getActivity(), R.color.white), "");
            GenericPopUpModel.ImageModel emoji = new GenericPopUpModel.ImageModel();
            emoji.setStatus(true);
            emoji.setIs_gif(false);
            emoji.setUrl(String.valueOf(R.drawable.icon_order_success));

            popupModel = new FullpagePopupObject(
                    emoji,
                    getString(R.string.about_slide1_title),
                    (linkPackObject.getMsg() == null || linkPackObject.getMsg().isEmpty() ? getString(R.string.msg_linked_microchip) : linkPackObject.getMsg()),
                    null,
                    null,
                    null,
                    canComplete? startPlanButton : primaryButton,
                    canComplete? startPlanSecondary : null,
                    null,
                    false,
                    "");
        }

        boolean finalCanComplete = canComplete;
        boolean finalIsESim = isESim;
        PopupInfoActivity.PopupCallback popupInfoCallback = new PopupInfoActivity.PopupCallback() {
            @Override
            public void onPrimaryButtonClicked(GenericButtonModel button, Activity activity) {
                activity.finish();

                if (finalCanComplete) {
                    if (isAttached()) {
                        // Sent with action "1" and no callback, so the popup neither waits for the
                        // result nor reports errors.
                        XApi.startOrCancelPlan(getActivity(), userAccount.getUserId(), linkPackObject.getPlan_id_to_start(),"1","", null);
                    }
                }

                XAppRedirection finalEsimRedirection;
                if (finalIsESim) {
                    if(isAttached()) {
                        // On the non-automatic path, each matching pack also gets its description
                        // replaced with the install-now text before the details page opens, and no
                        // match opens nothing. The automatic path uses userPack from
                        // toggleLinkEsimFAB, with the same four-part test as the floating button
                        // plus a null check.
                        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !XESim.getInstance(getActivity()).isEnabled() || !session.getEnableAutoEsim() || userPack == null || userPack.getEnable_auto_installation() != 1 ) {
                            // Redirect for each stored pack matching the current SIM SKU
                            ArrayList<XPack> xPackslist = session.getXPacksContent();
                            if (xPackslist != null && xPackslist.size() > 0) {
                                for (XPack loop_pack : xPackslist) {
                                    if (loop_pack.getSku().equals(session.getXSimSKU())) {
                                        linkPackObject.setPack(loop_pack);

                                        if (linkPackObject.getPack() != null) {
                                            linkPackObject.getPack().setDescription(getString(R.string.txt_install_esim_now));
                                            finalEsimRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER_DETAILS)
                                                    .addExtra("pack", linkPackObject.getPack());
                                        } else {
                                            finalEsimRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER);
                                        }
                                        finalEsimRedirection.addExtra("forceUser", true).redirect();
                                    }
                                }
                            }
                        } else {
                            finalEsimRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.ESIM_MANAGER)
                                    .addExtra("from", "Link Success Popup")
                                    .addExtra("forceDownload", true)
                                    .addExtra("forceUser", false)
                                    .addExtra("pack", userPack);
                            finalEsimRedirection.redirect();
                        }
                    }
                } else {
                    if (isAttached()) {
                        finalEsimRedirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.GUIDE_DETAIL);
                        finalEsimRedirection.addExtra("forceUser", true).redirect();
                    }
                }

                session.setJustLinkedPack(null);
            }

            @Override
            public void onSecondaryButtonClicked(GenericButtonModel button, Activity activity) {
                activity.finish();

                if (isAttached()) {
                    XAppRedirection finalEsimRedirection = isESim ? new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER) : new XAppRedirection(getActivity(), XAppRedirection.Pages.GUIDE_DETAIL);
                    finalEsimRedirection.addExtra("forceUser", true).redirect();
                }
                session.setJustLinkedPack(null);
            }

            @Override
            public void onTertiaryButtonClicked(GenericButtonModel button, Activity activity) {
                activity.finish();
            }
        };
        AppUtils.showFullScreenInfo(getActivity(), popupModel, popupInfoCallback);
    }

    /**
     * No flexi share, or no history list, does nothing. An existing history opens the history
     * dialog. With an empty history, a share value of "0" shows the server message when there is
     * one, and any other value goes straight to the share page.
     */
    private void handleFlexishareClick(FlexiShare flexiShare) {

        if (flexiShare == null || flexiShare.getHistory() == null) {
            return;
        } else if (!flexiShare.getHistory().isEmpty()) {
            showShareDialog(flexiShare);
        } else {
            if (flexiShare.getShare_value().equals("0")) {
                if (flexiShare.getMsg() != null) {
                    final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                    icon.setStatus(false);
                    final GenericButtonModel secondaryButton = new GenericButtonModel();
                    secondaryButton.setRedirect("0");
                    secondaryButton.setTitle(getString(R.string.txt_ok));
                    final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(false,
                            false,
                            null,
                            icon,
                            "",
                            flexiShare.getMsg(),
                            secondaryButton,
                            null);
                    AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, null);
                }
            } else
                toSharePage(flexiShare);
        }
    }

    /**
     * Lists the share history, whose rows have no click action. The share button is hidden when
     * the share value is "0"; otherwise it closes the dialog and opens the share page. Showing is
     * posted to the UI thread.
     */
    private void showShareDialog(FlexiShare flexiShare) {
        if (!isAttached())
            return;

        final Dialog dialog = new Dialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_share_history);

        ShareHistoryAdapter adapter = new ShareHistoryAdapter(getActivity(), flexiShare.getHistory(), (view, card, share) -> {
        });
        ListView listView = dialog.findViewById(R.id.lvShareHistory);
        listView.setAdapter(adapter);

        int shareBtnVisibility = View.VISIBLE;
        Button btnShare = dialog.findViewById(R.id.btnOK);

        if (flexiShare.getShare_value().equals("0")) // user not allowed to share
            shareBtnVisibility = View.GONE;
        else
            btnShare.setOnClickListener(v -> {
                dialog.dismiss();
                toSharePage(flexiShare);
            });

        btnShare.setVisibility(shareBtnVisibility);

        ImageView ivBtnClose = dialog.findViewById(R.id.ivBtnClose);
        ivBtnClose.setOnClickListener(v -> {
            dialog.dismiss();
        });


        getActivity().runOnUiThread(dialog::show);
    }

    /**
     * Passes the whole FlexiShare as the "shareInfo" extra, which putExtra accepts only as a
     * Serializable or Parcelable type.
     */
    private void toSharePage(FlexiShare flexiShare) {
        if (!isAttached())
            return;
        Intent myIntent = new Intent(getActivity(), MyPlansShareActivity.class);
        myIntent.putExtra("shareInfo", flexiShare);
        startActivity(myIntent);
    }

    /**
     * Request body that getDashboardData fills and hands to XApi.getDashboardData. Every field
     * except esim_supported is a string, including seen_intro, which is "1" or "0".
     */
    public static class DashboardRequest
    {
        public String uid;
        public String app_version;
        public String device_udid;
        public String device_platform;
        public boolean esim_supported;
        public String xid;
        public String mcc;
        public String seen_intro;
        public String device_name;
    }

    /**
     * Bottom sheet that collects a star rating, optionally with per-star options and feedback
     * text, and posts it through submitRatingFeedback. It reads the rating from the static
     * ratingObj set by newInstance2, so a sheet re-created without that call skips its setup.
     * Touch outside and back do not dismiss it; the close button and hiding do, and any dismissal
     * posts a silent feedback unless a rating was already accepted.
     */
    public static class RatingBottomDialogFragment extends BottomSheetDialogFragment {
        private BottomSheetBehavior mBottomSheetBehavior;
        private TextView title,subtitle,option_title;
        private Button submit;
        private EditText etFeedBack;
        private AppCompatRatingBar xRatingBar;
        private WrappingGridView gridView;
        /**
         * Set after the server accepts a submission; later calls, including the one from
         * onDismiss, then send nothing.
         */
        private boolean ratingCompleted = false;
        private RatingGridAdapter gridAdapter;
        private AlertDialog loadingDialog;

        /**
         * Static because newInstance2 hands the rating over without fragment arguments; the next
         * newInstance2 call replaces it for every sheet.
         */
        private static RatingObject ratingObj;

        /**
         * Hiding the sheet dismisses the fragment. Once a slide reaches full expansion (offset
         * cast to int equals 1), the peek height is pinned to the sheet's measured height and
         * hiding is turned off, so the sheet stays fully open.
         */
        private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    RatingBottomDialogFragment.this.dismiss();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if((int) slideOffset == 1)
                {
                    mBottomSheetBehavior.setPeekHeight(bottomSheet.getMeasuredHeight());
                    mBottomSheetBehavior.setHideable(false);
                }
            }
        };

        static RatingBottomDialogFragment newInstance2(@NonNull RatingObject ratingObject)
        {
            ratingObj = ratingObject;
            return new RatingBottomDialogFragment();
        }

        /**
         * Unless a rating was already accepted, a dismissal sends a request with empty id, star,
         * options and feedback, and with no loading dialog or messages. The shared showing flag is
         * then cleared so the dashboard can show a sheet again.
         */
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if ( getContext() != null )
                submitRatingFeedback(false, false);
            super.onDismiss(dialogInterface);
            ratingDialogShowing = false;
        }

        /**
         * Touch outside and back do not dismiss the dialog. The inflated layout's parent is the
         * sheet container created by the dialog, and views and behavior are set up only when that
         * parent exists.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            View contentView = View.inflate(getActivity(), R.layout.fragment_rating, null);
            dialog.setContentView(contentView);

            View contentView2 = (View) contentView.getParent();

            if( contentView2 != null )
                setUpView(dialog, contentView, contentView2);

            return dialog;
        }

        /**
         * Sets the collapsed height to 150 dp (300 px at density 2.0), keeps the sheet
         * non-hideable through both the behavior and the layout params, and anchors it to the top
         * center. It then binds the views and picks one of two modes from withoption.
         */
        private void setUpView(Dialog dialog, View contentView, View contentView2) {
            mBottomSheetBehavior = BottomSheetBehavior.from(contentView2);

            final float peekHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150F, getResources().getDisplayMetrics());

            if (mBottomSheetBehavior != null && ratingObj != null) {

                mBottomSheetBehavior.setPeekHeight((int) peekHeight);
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                mBottomSheetBehavior.setHideable(false);

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) contentView2.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
                    ((BottomSheetBehavior) behavior).setHideable(false);
                }
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                contentView2.setLayoutParams(params);

                Button btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dismiss());

                LinearLayout rl_options_container = dialog.findViewById(R.id.rl_options_container);
                xRatingBar = dialog.findViewById(R.id.xRatingBar);
                title = dialog.findViewById(R.id.tv_rating_title);
                subtitle = dialog.findViewById(R.id.tv_subtitle);
                option_title = dialog.findViewById(R.id.tv_option_title);
                gridView = dialog.findViewById(R.id.gv_options);
                etFeedBack = dialog.findViewById(R.id.et_feedback);
                submit = dialog.findViewById(R.id.submit);
                AppUtils.hideSoftKeyboard(getContext(), getActivity().getWindow(), getActivity().getCurrentFocus() );

                title.setText(ratingObj.getTitle() != null ? ratingObj.getTitle() : "");
                if(ratingObj.getDesc() != null && !ratingObj.getDesc().isEmpty()){
                    subtitle.setText(ratingObj.getDesc());
                    subtitle.setVisibility(View.VISIBLE);
                }else{
                    subtitle.setVisibility(View.GONE);
                }

                // Option mode. The grid starts with an empty option list that is filled when a
                // star is chosen. Submit is shown only while the rating is at least one star and
                // at least one option is selected.
                if(ratingObj.getWithoption() == 1){
                    ArrayList<RatingStar.RatingOption> options = new ArrayList<>();
                    // On each option tap the tile flips, and the submit button fades in or out
                    // according to the new count of selected options; a rating of 0 always hides
                    // it.
                    gridAdapter = new RatingGridAdapter(getContext(), options, (view, options1, option) -> {
                        YoYo.with(Techniques.FlipInY)
                                .duration(500)
                                .repeat(0).playOn(view);

                        int starStep = (int) xRatingBar.getRating();
                        if(starStep == 0){
                            if (submit.getVisibility() == View.VISIBLE) {
                                YoYo.with(Techniques.FadeOut)
                                        .duration(200)
                                        .repeat(0)
                                        .onEnd(animator -> submit.setVisibility(View.INVISIBLE))
                                        .playOn(submit);
                            } else {
                                // it's invisible
                            }
                        }else if(starStep > 0 && starStep <= ratingObj.getStar().size()){
                            int selectedItem = 0;
                            for(RatingStar.RatingOption opt : options1){
                                if(opt.isSelected()){
                                    selectedItem += 1;
                                }
                            }

                            if(selectedItem > 0){ // show button
                                if (submit.getVisibility() == View.INVISIBLE) {
                                    YoYo.with(Techniques.FadeIn)
                                            .duration(200)
                                            .repeat(0)
                                            .onStart(animator -> submit.setVisibility(View.VISIBLE))
                                            .playOn(submit);
                                } else {
                                    // it's visible
                                }
                            }else{
                                if (submit.getVisibility() == View.VISIBLE) {
                                    YoYo.with(Techniques.FadeOut)
                                            .duration(200)
                                            .repeat(0)
                                            .onEnd(animator -> submit.setVisibility(View.INVISIBLE))
                                            .playOn(submit);
                                } else {
                                    // it's invisible
                                }
                            }
                        }

                    });
                    gridView.setAdapter(gridAdapter);
                    gridView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    // One star per star-list entry, with whole-star steps, so getRating() cast to
                    // int is the list index plus one; choosing 4 stars reads the entry at index 3.
                    xRatingBar.setNumStars(ratingObj.getStar().size());
                    xRatingBar.setStepSize(1f);
                    xRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {

                        // Only user changes are handled. The replay animation below sets the
                        // rating in code, which reports fromUser false and so does not re-enter
                        // this block.
                        if(fromUser) {

                            getActivity().runOnUiThread(() -> {
                                // First expansion only: while the peek height is still at most the
                                // 150 dp default, the content is measured, the sheet slides up
                                // with its peek set to the full content height, and the chosen
                                // rating replays from 0 over one second.
                                if (mBottomSheetBehavior.getPeekHeight() <= peekHeight) { // if bottom sheet peek height is not expanded
                                    contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                                    YoYo.with(Techniques.SlideInUp)
                                            .duration(300)
                                            .repeat(0)
                                            .onStart(animator -> mBottomSheetBehavior.setPeekHeight(contentView.getMeasuredHeight()))
                                            .onEnd(animator -> mBottomSheetBehavior.setHideable(false))
                                            .playOn(contentView2);

                                    ObjectAnimator s1 = ObjectAnimator.ofFloat(ratingBar, "rating", 0f, rating);
                                    s1.setDuration(1000);
                                    s1.start();
                                }

                                int starStep = (int) rating;

                                // Zero stars fades out the options and, after the fade, resets the
                                // grid to the empty list; submit is hidden as well.
                                if (starStep == 0) {
                                    if (rl_options_container.getVisibility() == View.VISIBLE) {
                                        YoYo.with(Techniques.FadeOut)
                                                .duration(200)
                                                .repeat(0)
                                                .onEnd(animator -> {
                                                    rl_options_container.setVisibility(View.GONE);
                                                    gridAdapter.setOptions(options);
                                                })
                                                .playOn(rl_options_container);
                                    } else {
                                        // it's invisible
                                    }

                                    if (submit.getVisibility() == View.VISIBLE) {
                                        YoYo.with(Techniques.FadeOut)
                                                .duration(200)
                                                .repeat(0)
                                                .onEnd(animator -> submit.setVisibility(View.INVISIBLE))
                                                .playOn(submit);
                                    } else {
                                        // it's invisible
                                    }
                                } else if (starStep > 0 && starStep <= ratingObj.getStar().size()) {
                                    // The chosen star's title and options replace the grid
                                    // contents, and submit visibility is recomputed from options
                                    // already marked selected in that list.
                                    RatingStar starObj = ratingObj.getStar().get(starStep - 1);
                                    option_title.setText(starObj.getTopTitle());

                                    gridAdapter.setOptions(starObj.getOption());
                                    if (rl_options_container.getVisibility() == View.GONE) {
                                        YoYo.with(Techniques.FadeIn)
                                                .duration(200)
                                                .repeat(0)
                                                .onStart(animator -> rl_options_container.setVisibility(View.VISIBLE))
                                                .playOn(rl_options_container);
                                    } else {
                                        // it's visible
                                    }

                                    int selectedItem = 0;
                                    for(RatingStar.RatingOption opt : gridAdapter.getOptions()){
                                        if(opt.isSelected()){
                                            selectedItem += 1;
                                        }
                                    }

                                    if (selectedItem > 0) { // show button
                                        if (submit.getVisibility() == View.INVISIBLE) {
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(200)
                                                    .repeat(0)
                                                    .onStart(animator -> submit.setVisibility(View.VISIBLE))
                                                    .playOn(submit);
                                        } else {
                                            // it's visible
                                        }
                                    } else {
                                        if (submit.getVisibility() == View.VISIBLE) {
                                            YoYo.with(Techniques.FadeOut)
                                                    .duration(200)
                                                    .repeat(0)
                                                    .onEnd(animator -> submit.setVisibility(View.INVISIBLE))
                                                    .playOn(submit);
                                        } else {
                                            // it's invisible
                                        }
                                    }

                                }
                            });

                        }
                    });

                    // Submit posts with the loading dialog and includes the selected options.
                    submit.setOnClickListener(view -> submitRatingFeedback(true, true));

                }else{
                    // Plain mode: num_stars stars, and any star the user picks is submitted at
                    // once, without options.
                    xRatingBar.setNumStars(ratingObj.getNum_stars());
                    xRatingBar.setStepSize(1f);
                    xRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                        if(fromUser){
                            submitRatingFeedback(true, false);
                        }
                    });
                }
            }

            // Runs even when setup was skipped, hiding the keyboard for the dialog's own window.
            AppUtils.hideSoftKeyboard(dialog.getContext(), dialog.getWindow(), dialog.getCurrentFocus() );
        }

        /**
         * Sends the rating once; after the server accepts one, ratingCompleted blocks further
         * calls. With show_loading, the star must be within range, otherwise the loading dialog is
         * hidden and nothing is sent. Option mode sends the chosen star's star_selected value, the
         * selected option ids and the feedback text, while plain mode sends the star count as a
         * string. Without show_loading every value stays empty. The success popup and the error
         * toasts appear only with show_loading.
         */
        private void submitRatingFeedback(boolean show_loading, boolean withOptions) {
            if(ratingCompleted)
                return;

            String ratingId = "";
            String ratingStar = "";
            StringBuilder ratingOption = new StringBuilder();
            String ratingFeedBack = "";

            // A new loading dialog is created when a context exists; without one, the previous
            // dialog reference is used.
            if( show_loading && ratingObj != null ) {
                if ( getContext() != null )
                    loadingDialog = AppUtils.createLoading(getContext());
                AppUtils.showLoading(loadingDialog);

                ratingId = ratingObj.getId();
                int starStep = (int) xRatingBar.getRating();
                if(withOptions){
                    // A star count outside 1..number of stars hides the loading dialog shown just
                    // above and aborts without calling the server.
                    if(starStep > 0 && starStep <= ratingObj.getStar().size()) {
                        RatingStar mStarResponse = ratingObj.getStar().get(starStep - 1);
                        ratingStar = mStarResponse.getStarSelected();

                        for(RatingStar.RatingOption mOpt : gridAdapter.getOptions()){
                            if(mOpt.isSelected()){
                                ratingOption.append(",").append(mOpt.getOptionId());
                            }
                        }
                        // Each selected id is prefixed with a comma and the first comma is then
                        // removed, so ids 5 and 9 build ",5,9" and send "5,9"; no selection sends
                        // "".
                        if(ratingOption.length() > 0)
                            ratingOption.deleteCharAt(0);

                        ratingFeedBack = etFeedBack.getText().toString();
                    } else {
                        AppUtils.hideLoading(loadingDialog);
                        return;
                    }

                }else{
                    ratingId = ratingObj.getId();
                    if(starStep > 0 && starStep <= ratingObj.getNum_stars()) {
                        ratingStar = String.valueOf(starStep);
                    } else {
                        AppUtils.hideLoading(loadingDialog);
                        return;
                    }
                }
            }

            // The user id comes from the logged-in info map under "settingsuid", as in the plan
            // button request.
            SessionManager sessionManager = SessionManager.getInstance(getContext());
            String uId = (String) sessionManager.getLoggedInInfo().get("settingsuid");
            XApi.submitRatingFeedback(getContext(), uId, ratingId, ratingStar, ratingOption.toString(), ratingFeedBack, new XApi.XApiCallback<SimpleApiObject>() {
                @Override
                public void onCompleted(@Nullable SimpleApiObject simpleApiObject, XApi api)
                {
                    AppUtils.hideLoading(loadingDialog);
                    if( simpleApiObject != null ) {
                        if(simpleApiObject.getStatus().equals("OK")){
                            ratingCompleted = true;
                            if(show_loading) {
                                final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                                icon.setStatus(true);
                                icon.setIs_gif(false);
                                icon.setUrl(String.valueOf(R.drawable.icon_order_success));
                                final GenericButtonModel secondaryButton = new GenericButtonModel();
                                secondaryButton.setRedirect("0");
                                secondaryButton.setTitle(getString(R.string.txt_ok));
                                final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(true,
                                        false,
                                        null,
                                        icon,
                                        getString(R.string.dialog_order_success_thank_you),
                                        simpleApiObject.getMsg(),
                                        secondaryButton,
                                        null);
                                AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, null);
                            }
                        }else{ //error
                            if(show_loading)
                                Toast.makeText(getContext(), simpleApiObject.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(show_loading)
                        Toast.makeText(getContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Exception exp, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    exp.printStackTrace();
                    if(show_loading)
                        Toast.makeText(getContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * When the activated eSIM SKU differs from the current SIM SKU, userPack is reset and then set
     * to the first pack with the current SKU, ESIM chip type and status_code 2; with equal SKUs,
     * the previous userPack is kept. The method ends by fading the floating button out over 500
     * ms.
     */
    private void toggleLinkEsimFAB(ArrayList<XPack> xPacks)
    {
        if( !session.getActivateEsimSKU().equals(session.getXSimSKU()) ) {
            userPack = null;

            for(XPack pack : xPacks)
                if(pack.getSku().equals(session.getXSimSKU()) && pack.getChip_type() == XChipType.ESIM && (pack.getStatus_code() == 2)) {
                    userPack = pack;
                    break;
                }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && XESim.getInstance(getActivity()).isEnabled()
                    && (userAccount != null) && (userAccount.getAccountChipType() != null)
                    && ( userAccount.getAccountChipType() == XChipType.ESIM ) && userPack != null)
            {
                if(session.getEnableAutoEsim()) {
                }
            }
        }

        AppUtils.toggleVisibilityWithAnimation(llHomeFloating, View.GONE, Techniques.FadeOut, 500);

    }

    /**
     * Steps through the hidden multi-touch pattern; completing it switches the API.
     */
    private void checkPattern() {
        if (pattern[patternIndex] == pointers.size()) {
            patternIndex++;
            if (patternIndex == pattern.length) {
                patternIndex = 0;

                showDebugScreen();
            }
        } else {
            patternIndex = 0;
        }
    }

    /**
     * The toast text is chosen from the state before the switch. The API endpoint is then flipped
     * through AppConfig and the dashboard is fetched again from it.
     */
    private void showDebugScreen(){
        Toast.makeText(getContext(), (!AppConfig.isTestApi() ? "API Switched to Live" : "API Switched to Test"), Toast.LENGTH_LONG).show();
        AppConfig.switchApi();
        getDashboardData();
    }

    /**
     * ACTION_DOWN has no break: the first finger clears the set and the index and then falls
     * through, so it is added like any further finger. Pointer up removes that pointer. Moves and
     * the final ACTION_UP return without a pattern check, so the last finger stays in the set
     * until the next ACTION_DOWN clears it. Every event is consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean handlePatternTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                pointers.clear();
                patternIndex = 0;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointers.add(event.getPointerId(event.getActionIndex()));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointers.remove(event.getPointerId(event.getActionIndex()));
                break;
            default:
                return true;
        }

        checkPattern();
        return true;
    }

    /**
     * Shares the pack's share message as plain text through ACTION_SEND; nothing happens without a
     * message. A share link is appended after a space, followed by a platform line separator, so
     * message M and link L give "M L" plus a line break.
     */
    private void performShareAction(XPack pack) {
        if (pack == null)
            return;

        if (!TextUtils.isEmpty(pack.getShare_msg())) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            String msg = pack.getShare_msg();
            if (!TextUtils.isEmpty(pack.getShare_link()))
                msg = String.format("%s %s%n", pack.getShare_msg(), pack.getShare_link());

            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    /**
     * Links WeChat using the openid from sign-in. A null openid shows the unverified message, an
     * empty one does nothing, and otherwise the server call runs with the loading dialog. OK shows
     * the message in a toast and refreshes; any other status shows it in a warning popup; a null
     * result or an error shows a generic message.
     */
    private void processLinkingWeChat(@NonNull UserInfo userInfo) {
        if( userInfo.getOpenid() == null ) {
            Toast.makeText(getActivity(), getString(R.string.unableToLogin_unverified_wechat), Toast.LENGTH_LONG).show();
        } else if( !userInfo.getOpenid().isEmpty() ) {
            if( !getActivity().isFinishing() )
                AppUtils.showLoading(loadingDialog);
            XApi.processLinkingWeChat(getActivity(), userAccount.getUserId(), userInfo.getOpenid(), new XApi.XApiCallback<SimpleApiObject>() {
                @Override
                public void onCompleted(@Nullable SimpleApiObject obj, XApi api)
                {
                    AppUtils.hideLoading(loadingDialog);
                    if (obj != null) {
                        if (obj.getStatus().equals("OK")) {
                            Toast.makeText(getActivity(), obj.getMsg(), Toast.LENGTH_LONG).show();
                            refreshDashboard();
                        } else {
                            final GenericPopUpModel.ImageModel icon = new GenericPopUpModel.ImageModel();
                            icon.setStatus(true);
                            icon.setIs_gif(false);
                            icon.setUrl(String.valueOf(R.drawable.ic_warning_yellow));
                            final GenericButtonModel secondaryButton = new GenericButtonModel();
                            secondaryButton.setRedirect("0");
                            secondaryButton.setTitle(getString(R.string.txt_ok));
                            final GenericPopUpModel mGenericPopupDataModel = new GenericPopUpModel(false,
                                    false,
                                    null,
                                    icon,
                                    "",
                                    obj.getMsg(),
                                    secondaryButton,
                                    null);
                            AppUtils.showGenericInfoDialog(getActivity(), mGenericPopupDataModel, null, null);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception exp, XApi api) {
                    AppUtils.hideLoading(loadingDialog);
                    exp.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Receives each load outcome: true with the response after a successful dashboard load, true
     * with null after a pack download, and false with null on failures and offline reports.
     */
    public interface DashBoardLoadedCallback
    {
        void loaded(boolean success, @Nullable DashboardObject dashboardObject);
    }

    /**
     * Receives whether the server is reachable, whether the dashboard is live, and the last
     * network type.
     */
    public interface DashBoardNetworkChangeCallback
    {
        void changed(boolean serverConnected, boolean dashboardLoaded, NetworkStatus.NetworkType networkType);
    }
}
