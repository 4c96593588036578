/*
 * Drives the connection status screen. It picks the panel to show (get a pack, link a pack, or
 * linked) from the account type, then runs a check chain that ends in the connected or the
 * not-connected view. The chain is checkSim, then prepareForStatusCheck, then proceedToStartCheck
 * (a one-time internet check), then startStatusCheck and loadConnectionStatusData (an API call),
 * and finally loadData, which reports to the ConnectionStatusCheckCallback built in
 * prepareForStatusCheck. HomeFragment dashboard and network callbacks, swipe-to-refresh and SIM
 * subscription changes start the chain. Static fields keep the last connection state across
 * instances and pass it to one registered XConnectionStatusCallback. A nested bottom sheet lists
 * SIMs and handles eSIM download, switching and activation confirmation.
 */
package com.garvivex.home.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.R;
import com.garvivex.ScannerActivity;
import com.garvivex.SetupGuideActivity;
import com.garvivex.TroubleshootingActivity;
import com.garvivex.XManagerActivity;
import com.garvivex.adapters.SimOptionsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.NetworkStatus;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XLog;
import com.garvivex.core.XUserAccount;
import com.garvivex.core.xChip.SimInfo;
import com.garvivex.core.xChip.XChip;
import com.garvivex.core.xChip.XChipType;
import com.garvivex.core.xChip.XESim;
import com.garvivex.core.xChip.XSimStatus;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.dataPlan.GetStarterPackActivity;
import com.garvivex.models.ConnectionStatus.ConnectionStatusObj;
import com.garvivex.models.ConnectionStatus.ConnectionSurge;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.XPacks.XPack;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.tajchert.nammu.Nammu;

public class StatusFragment extends Fragment {

    /**
     * At most one status dialog is tracked: showStatusMsg opens a new one only when none is
     * showing, and hideStatusMsg dismisses it. The field is static, so every StatusFragment
     * instance shares it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Dialog statusDialog;
    /**
     * Passed as the "toPage" extra when the guide is opened for a SIM that is not in a switched
     * state. Switched states use page 6 instead, as in processSwitchSimRequest.
     */
    public static final int pageNum = 2;
    /**
     * The three previous* values hold the last state that was reported. showConnected rewrites
     * them when the status, country or operator changes. showNotConnected rewrites them only when
     * the status flips from connected.
     */
    private static boolean previousConnectedStatus = false;
    private static String previousConnectedOperator = "";
    private static String previousConnectedCountry = "";
    /**
     * The operator and country of the current connection, taken from connectionStatusData in
     * showConnected. Both are reset to "" whenever not-connected is shown, or when the data has no
     * connection object.
     */
    private static String connectedOperator = "";
    private static String connectedCountry = "";
    /**
     * Written only by showConnected (true) and showNotConnected (false). Read by the
     * network-change callback, loadCurrentStatus, stopStatusCheck and isDataRoamingEnabled, so a
     * new instance starts from the last state any instance saw.
     */
    public static boolean isConnected = false;
    /**
     * Set in setUserVisibleHint from Fragment.isVisible(), not from the hint argument.
     * showStatusMsg reads it so that dialogs only open while the page is visible.
     */
    public static boolean isVisible = false;
    /**
     * Counts calls to isDataRoamingEnabled made while the data-roaming setting is off and the
     * status is not connected. The first two such calls return false. The third resets the counter
     * to 0 and returns the real roaming state.
     */
    private static int dataRoamingCheckCount = 0;
    /**
     * Only one listener is held. registerConnectionStatusCallback replaces it, and showConnected /
     * showNotConnected notify it.
     */
    private static XConnectionStatusCallback xConnectionStatusCallback;
    /**
     * The last non-null API result, stored by loadConnectionStatusData. loadData reads it to
     * decide connected or not. showConnected reads its connection object for operator, country,
     * SIM name, last-updated time and surge.
     */
    private static ConnectionStatusObj connectionStatusData;

    /**
     * Stops showSimOptionDialogFragment from stacking bottom sheets. It is set after a successful
     * show and cleared by the sheet's onDismiss and onDestroy.
     */
    private static boolean simOptionDialogShowing = false;

    private SessionManager session;
    private XUserAccount userAccount;
    private NetworkStatus networkStatus = null;

    private String callSwitchX = "555";
    private String callSwitchHome = "777";

    /**
     * While true, every action button shows a wait toast instead of acting. stopStatusCheck sets
     * it back to false.
     */
    private boolean countDownStarted;

    private LinearLayout llGetPack;
    private LinearLayout llLinked;
    private LinearLayout llLinkPack;
    private LinearLayout llNotConnected;
    private LinearLayout llConnected;
    private LinearLayout llRefreshBar;
    private LinearLayout llHowDoesItWork;
    /**
     * Cancelled by stopStatusCheck when it is not null.
     */
    private CountDownTimer countDown;
    private long countTime;
    private Button btnGetPack;
    private Button btnLinkSP;
    private Button btnLinkStarterPack;
    private ImageView imgStatus;
    private TextView tvConnectionStatus;
    private TextView tvCountry;
    private TextView tvCarrier;
    private TextView tvLastUpdated;
    private TextView tvCountTime;
    private TextView tvSimname;
    private Button btnTroubleshooting;
    private Button btnUsageTips;
    private Button btnSwitchSim1;
    private Button btnSwitchSim2;
    private Button btnStop;
    private Button btnContactSupport1;
    private Button btnConfigureAPN;
    private SwipeRefreshLayout swipeView;
    /**
     * Both callbacks are kept in fields so that onDestroy can remove the same lambda instances the
     * constructor added to HomeFragment.
     */
    private HomeFragment.DashBoardLoadedCallback dashboardLoadedCallback;
    private HomeFragment.DashBoardNetworkChangeCallback dashboardNetworkChangeCallback;

    /**
     * listeners are registered with HomeFragment when the object is built, before onCreate sets
     * session. Both therefore do nothing until the fragment is attached and session exists. Each
     * construction calls both add methods again, and onDestroy removes both.
     */
    public StatusFragment() {
        // On a dashboard load, the panel is rendered again from the cached state. Only when the
        // load succeeded are session and account re-read and the switch buttons reconfigured. A
        // SIM check is then queued whether or not the load succeeded.
        HomeFragment.addDashboardLoadedCallback(dashboardLoadedCallback = (success, dashboardObject) -> {
            if (!isAttached()) return;
            if (session != null) {
                loadCurrentStatus();
                if (success) {
                    session = SessionManager.getInstance(getContext());
                    userAccount = XUserAccount.getInstance(session);

                    if (!session.getUserFlow()) {
                        // Both buttons start visible only for CHIP or ESIM chips. The flag check
                        // below then overrides btnSwitchSim2. It shows with the guide label when
                        // the flag is set and is hidden otherwise, even for CHIP or ESIM.
                        btnSwitchSim1.setVisibility(session.getXChipType() == XChipType.CHIP || session.getXChipType() == XChipType.ESIM ? View.VISIBLE : View.GONE);
                        btnSwitchSim2.setVisibility(session.getXChipType() == XChipType.CHIP || session.getXChipType() == XChipType.ESIM ? View.VISIBLE : View.GONE);
                        if (session.getKeyShowSwitchToXButton()) {
                            btnSwitchSim2.setVisibility(View.VISIBLE);
                            btnSwitchSim2.setText(getString(R.string.activity_guide_switchsim));
                            // A long press opens the guide page and returns true, so no click
                            // event follows.
                            btnSwitchSim2.setOnLongClickListener(v -> {
                                XAppRedirection redirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.GUIDE);
                                redirection.redirect();
                                return true;
                            });
                        } else {
                            btnSwitchSim2.setVisibility(View.GONE);
                        }
                    } else {
                        btnSwitchSim1.setVisibility(View.GONE);
                        btnSwitchSim2.setVisibility(View.GONE);
                    }
                }
                // Posting to the main looper runs checkSim, which touches swipeView, on the UI
                // thread whatever thread delivers the callback. stopTimer is false here.
                new Handler(Looper.getMainLooper()).post(() -> checkSim((ready, switched) -> prepareForStatusCheck(ready, switched), false));
            }
        });
        // Network change rules. When offline, not-connected is shown. When online without
        // internet, nothing happens. On Wi-Fi with internet, not-connected is shown only if the
        // status was connected. On any other type with internet, a SIM check starts when not
        // connected, and nothing happens when already connected.
        HomeFragment.addDashboardNetworkChangeCallback(dashboardNetworkChangeCallback = (isNetworkUp, isInternet, type) -> {
            if (!this.isAttached()) return;
            if (this.session == null || this.userAccount == null) return;
            if (isNetworkUp) {
                if (!isInternet) return;
                switch (type) {
                    case TYPE_WIFI:
                        // on Wi-Fi a previously connected state is no longer valid
                        if (StatusFragment.isConnected) break;
                        return;
                    default:
                        if (!StatusFragment.isConnected) {
                            new Handler(Looper.getMainLooper()).post(() -> checkSim((ready, switched) -> prepareForStatusCheck(ready, switched), false));
                        }
                        return;
                }
            }
            this.showNotConnected();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A pull-to-refresh first cancels any running check, then starts a fresh SIM check with
        // stopTimer set to true.
        this.swipeView.setOnRefreshListener(() -> {
            stopStatusCheck();
            checkSim((ready, switched) -> prepareForStatusCheck(ready, switched), true);
        });

        llHowDoesItWork.setOnClickListener(view -> {
            if (!countDownStarted) {
                if (!isAttached()) return;
                GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                imageModel.setStatus(true);
                imageModel.setIs_gif(false);
                // The image URL holds a drawable resource id written as a string, not a web
                // address.
                imageModel.setUrl(String.valueOf(R.drawable.pack_microchip_new));

                GenericButtonModel positiveButtonModel = new GenericButtonModel();
                positiveButtonModel.setRedirect("0");
                positiveButtonModel.setTitle(getString(R.string.txt_ok));

                GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, false, null, imageModel, "", getString(R.string.dialog_status_whygetpack_access), positiveButtonModel, null);

                AppUtils.showGenericInfoDialog(getActivity(), genericPopUpModel, null, null);

            } else {
                Toast.makeText(getContext(), getString(R.string.msg_wait), Toast.LENGTH_SHORT).show();
            }

        });

        btnGetPack.setOnClickListener(view -> {
            if (!countDownStarted) {
                // The target screen follows the same rule as the label set in showGetStarterPack.
                // With an active plan the user goes to the starter pack screen; otherwise to the
                // data plan screen.
                boolean hasActivePlan = userAccount.hasActivePlan();
                stopStatusCheck();
                if (hasActivePlan) {
                    startActivity(new Intent(getActivity(), GetStarterPackActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), GetDataPlanActivity.class));
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.msg_wait), Toast.LENGTH_SHORT).show();
            }
        });

        btnLinkSP.setOnClickListener(view -> {
            if (!countDownStarted) {
                stopStatusCheck();
                final Context context = view.getContext();
                // With auto-scan on, the scan result decides the next screen. isHome goes to the
                // home page. isDataPlan opens the data plan screen with the ICCID as an extra.
                // Anything else opens the scanner, with a toast only when isError is false, using
                // errorMessage or a default text. getActivity is checked because the result can
                // arrive after the fragment has left.
                if (session.isEnableAutoScan()) {
                    XChip.initializeAutoScan(getActivity(), (isHome, isDataPlan, isError, iccid, errorMessage) -> {
                        if (isHome) {
                            if (getActivity() != null) {
                                XAppRedirection redirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.HOME);
                                redirection.redirect();
                            }
                        } else {
                            if (getActivity() != null) {
                                Intent intent;
                                if (isDataPlan) {
                                    intent = new Intent(getActivity(), GetDataPlanActivity.class);
                                    intent.putExtra("iccid", iccid);
                                } else {
                                    if (!isError)
                                        Toast.makeText(this.getContext(), errorMessage == null ? getString(R.string.error_linking_pack) : errorMessage, Toast.LENGTH_LONG).show();
                                    intent = new Intent(getActivity(), ScannerActivity.class);
                                }
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(context, ScannerActivity.class));
                }
            } else {
                Toast.makeText(view.getContext(), getString(R.string.msg_wait), Toast.LENGTH_SHORT).show();
            }
        });

        // Same flow as btnLinkSP for the second link button, so a change to one handler usually
        // belongs in the other as well.
        btnLinkStarterPack.setOnClickListener(view -> {
            if (!countDownStarted) {
                stopStatusCheck();
                final Context context = view.getContext();
                if (session.isEnableAutoScan()) {
                    XChip.initializeAutoScan(getActivity(), (isHome, isDataPlan, isError, iccid, errorMessage) -> {
                        if (isHome) {
                            if (getActivity() != null) {
                                XAppRedirection redirection = new XAppRedirection(getActivity(), XAppRedirection.Pages.HOME);
                                redirection.redirect();
                            }
                        } else {
                            if (getActivity() != null) {
                                Intent intent;
                                if (isDataPlan) {
                                    intent = new Intent(getActivity(), GetDataPlanActivity.class);
                                    intent.putExtra("iccid", iccid);
                                } else {
                                    if (!isError)
                                        Toast.makeText(this.getContext(), errorMessage == null ? getString(R.string.error_linking_pack) : errorMessage, Toast.LENGTH_LONG).show();
                                    intent = new Intent(getActivity(), ScannerActivity.class);

                                }
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(context, ScannerActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(view.getContext(), getString(R.string.msg_wait), Toast.LENGTH_SHORT).show();
            }
        });

        btnConfigureAPN.setOnClickListener(view -> {
            if (!countDownStarted) {
                stopStatusCheck();
                // Opens the system data-roaming settings with request code 0.
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(view.getContext(), getString(R.string.msg_wait), Toast.LENGTH_SHORT).show();
            }
        });

        btnTroubleshooting.setOnClickListener(view -> {
            if (!countDownStarted) {
                stopStatusCheck();
                Intent intent = new Intent(getActivity(), TroubleshootingActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(view.getContext(), getString(R.string.msg_wait), Toast.LENGTH_SHORT).show();
            }
        });

        btnUsageTips.setOnClickListener(view -> {
        });

        // Same visibility rule as in loadCurrentStatus: the button shows only outside the user
        // flow, and only for CHIP or ESIM chips.
        if (!session.getUserFlow()) {
            btnSwitchSim1.setVisibility(session.getXChipType() == XChipType.CHIP || session.getXChipType() == XChipType.ESIM ? View.VISIBLE : View.GONE);
        } else {
            btnSwitchSim1.setVisibility(View.GONE);
        }

        btnSwitchSim1.setOnClickListener(view -> processSwitchSimRequest());
        // A long press asks AppUtils.addSTKShortcut to add a shortcut, and returns true so the
        // click handler does not also run.
        btnSwitchSim1.setOnLongClickListener(view -> {
            AppUtils.addSTKShortcut(getContext());
            return true;
        });

        if (!session.getUserFlow()) {
            btnSwitchSim2.setVisibility(session.getXChipType() == XChipType.CHIP || session.getXChipType() == XChipType.ESIM ? View.VISIBLE : View.GONE);
        } else {
            btnSwitchSim2.setVisibility(View.GONE);
        }
        btnSwitchSim2.setOnClickListener(view -> processSwitchSimRequest());
        btnSwitchSim2.setOnLongClickListener(view -> {
            AppUtils.addSTKShortcut(getContext());
            return true;
        });

        btnStop.setOnClickListener(view -> {
            stopStatusCheck();
        });

        // The panel is drawn from cached state before any check runs. The attach guard then stops
        // the subscription setup if the fragment is already gone.
        loadCurrentStatus();
        if (!isAttached()) return;
        // Runs only when READ_PHONE_STATE is granted. From API 22, every subscription change
        // reruns the SIM check. Below that, the SIM status is read once and stored in the session.
        if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                XChip.subscribeToSubscriptionChanges(getContext(), new SubscriptionManager.OnSubscriptionsChangedListener() {
                    @Override
                    public void onSubscriptionsChanged() {
                        super.onSubscriptionsChanged();
                        checkSim((ready, switched) -> prepareForStatusCheck(ready, switched), false);
                    }
                });
            } else {
                session.setXSimStatus(XChip.checkXSimStatus(getContext(), session.getXSimIccid()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance(getContext());
        userAccount = XUserAccount.getInstance(session);
        networkStatus = NetworkStatus.getInstance(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            unregisterESimRequest();
        }
        HomeFragment.removeDashboardLoadedCallback(dashboardLoadedCallback);
        HomeFragment.removeDashboardNetworkChangeCallback(dashboardNetworkChangeCallback);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (isAttached()) {
            getActivity().runOnUiThread(() -> stopStatusCheck());
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            unregisterESimRequest();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llGetPack = (LinearLayout) view.findViewById(R.id.llGetPack);
        llLinked = (LinearLayout) view.findViewById(R.id.llLinked);
        llLinkPack = (LinearLayout) view.findViewById(R.id.llLinkPack);
        llNotConnected = (LinearLayout) view.findViewById(R.id.llNotConnected);
        llConnected = (LinearLayout) view.findViewById(R.id.llConnected);
        llRefreshBar = (LinearLayout) view.findViewById(R.id.llRefreshBar);

        imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        tvConnectionStatus = (TextView) view.findViewById(R.id.tvConnectionStatus);
        tvCarrier = (TextView) view.findViewById(R.id.tvCarrier);
        tvCountry = (TextView) view.findViewById(R.id.tvCountry);
        tvCountTime = (TextView) view.findViewById(R.id.tvCountTime);
        tvSimname = (TextView) view.findViewById(R.id.tvSIMName);
        tvLastUpdated = (TextView) view.findViewById(R.id.tvLastUpdated);

        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view_home);
        swipeView.setColorSchemeResources(R.color.scheme1, R.color.scheme2, R.color.scheme3, R.color.scheme4);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);

        llHowDoesItWork = (LinearLayout) view.findViewById(R.id.llHowDoesItWork);
        btnGetPack = (Button) view.findViewById(R.id.btnGetPack);
        btnLinkSP = (Button) view.findViewById(R.id.btnLinkSP);
        btnLinkStarterPack = (Button) view.findViewById(R.id.btnLinkStarterPack);
        btnConfigureAPN = (Button) view.findViewById(R.id.btnConfigureAPN);
        btnTroubleshooting = (Button) view.findViewById(R.id.btnTroubleshooting);
        btnContactSupport1 = (Button) view.findViewById(R.id.btnContactSupport);
        btnUsageTips = (Button) view.findViewById(R.id.btnUsageTips);
        btnSwitchSim1 = (Button) view.findViewById(R.id.btnSwitchSim1);
        btnSwitchSim2 = (Button) view.findViewById(R.id.btnSwitchSim2);
        btnStop = (Button) view.findViewById(R.id.btnStop);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isAttached()) {
            return;
        }
        isVisible = isVisible();
        if (!isVisibleToUser) {
            getActivity().runOnUiThread(() -> stopStatusCheck());
        }
    }

    private boolean checkHardwareRequirements(boolean avoidPermissionCheck) {
        return true;
    }

    /**
     * Shows the refresh spinner, then asks XChip for the SIM state. On the result, the switch
     * labels are updated on the UI thread: ESIM chips get the switch-SIM label, other chips the
     * switch-home label, and user flow hides btnSwitchSim2. callBack runs even when the fragment
     * has detached, so the callback must guard itself.
     */
    private void checkSim(@NonNull final XChip.SimStatusCallBack callBack, final boolean stopTimer) {
        if (!isAttached()) return;
        if (swipeView != null && !swipeView.isRefreshing()) swipeView.setRefreshing(true);
        XChip.startSimStatusCheck(getActivity(), (ready, switched) -> {
            if (isAttached()) {
                getActivity().runOnUiThread(() -> {
                    if (!session.getUserFlow()) {
                        if (session.getXChipType() == XChipType.ESIM) {
                            if (btnSwitchSim1 != null)
                                btnSwitchSim1.setText(getString(R.string.fragment_status_switch_sim));
                            // This return only leaves the posted UI runnable; callBack below still
                            // runs.
                            if (btnSwitchSim2 == null) return;
                            btnSwitchSim2.setText(getString(R.string.fragment_status_switch_sim));
                        } else {
                            if (btnSwitchSim1 != null)
                                btnSwitchSim1.setText(getString(R.string.fragment_status_switch_home));
                            if (btnSwitchSim2 == null) return;
                            btnSwitchSim2.setText(getString(R.string.fragment_status_switch_home));
                        }
                    } else {
                        btnSwitchSim2.setVisibility(View.GONE);
                    }
                });
            }
            // the check is always treated as successful; only the switched state is forwarded
            callBack.complete(true, switched);
        }, stopTimer);
    }

    private void hideStatusMsg() {
        // Dismisses the shared dialog only when it exists and is showing.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
    }

    private boolean isAttached() {
        // Asynchronous callbacks in this class can arrive after the fragment has been removed.
        // Every UI or getActivity access is therefore guarded by all five conditions.
        return isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * On API 21 and above, roaming is true when no network has NOT_ROAMING. An empty network list
     * also gives true. If the data-roaming setting is on, or the status is connected, the result
     * is true. Otherwise the counter delays the answer: calls one and two return false, and call
     * three returns the roaming value or TelephonyManager's flag. Any exception yields false.
     */
    private static boolean isDataRoamingEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean roaming = false;
            if (cm != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    Network[] networks = cm.getAllNetworks();
                    boolean hasConnection = false;
                    for (Network network : networks) {
                        final NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
                            hasConnection = true;
                        }
                    }
                    roaming = !hasConnection;
                } else {
                    //noinspection deprecation
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) roaming = info.isRoaming();
                }
            }
            boolean dataRoaming = false;
            final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT < 17) {
                // Below API 17 the value is read through Settings.Secure, still using the
                // Settings.Global key name.
                dataRoaming = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
            } else {
                dataRoaming = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
            }
            if (!dataRoaming && !isConnected) {
                if (dataRoamingCheckCount >= 2) {
                    dataRoamingCheckCount = 0;
                    return roaming || (telephonyManager != null && telephonyManager.isNetworkRoaming());
                }
                dataRoamingCheckCount++;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * From API 26, a true from TelephonyManager.isDataEnabled ends the method. In every other
     * case, including a false on API 26, the hidden getMobileDataEnabled method is called by
     * reflection. Any exception leaves the result false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && telephonyManager != null && telephonyManager.isDataEnabled()) {
            return true;
        }

        boolean result = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                Class classOfConnectivityManager = Class.forName(connectivityManager.getClass().getName());
                Method method = classOfConnectivityManager.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);

                result = (boolean) method.invoke(connectivityManager);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static boolean isWifiEnabled(Context context) {
        // The WifiManager comes from the application context. A null manager counts as Wi-Fi
        // disabled.
        WifiManager wifi_manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi_manager == null) return false;
        return wifi_manager.isWifiEnabled();
    }

    private void showFlexiroamSwitchLabel() {
        // Sets the first switch button to the same label showNotConnected uses for non-switched
        // SIM states.
        if (btnSwitchSim1 != null)
            btnSwitchSim1.setText(getString(R.string.fragment_status_switch_flexiroam));
    }

    /**
     * Sends the user id and the current SIM ICCID to the status API. A non-null result received
     * while attached is stored statically, then passed to loadData on the UI thread. An API error,
     * a null result, or a result that arrives after detaching goes to error(), which the callback
     * turns into disconnected with apiError set to true.
     */
    private void loadConnectionStatusData(final @NonNull ConnectionStatusCheckCallback connectionStatusCheckCallback) {
        if (!isAttached()) return;
        XLog.d("X_STATUS", "4, Call status api", true);
        XApi.loadConnectionStatusData(getActivity(), userAccount.getUserId(), session.getCurrentXSimIccid(), new XApi.XApiCallback<ConnectionStatusObj>() {
            @Override
            public void onError(Exception e, XApi apiInstance) {
                XLog.e("X_STATUS", "4.3, Call status api - error " + e.getMessage());
                connectionStatusCheckCallback.error();
            }

            @Override
            public void onCompleted(@Nullable ConnectionStatusObj result, XApi apiInstance) {
                if (result != null) {
                    XLog.d("X_STATUS", "4.1, Call status api - success", true);
                    if (isAttached()) {
                        connectionStatusData = result;
                        getActivity().runOnUiThread(() -> loadData(connectionStatusCheckCallback));
                        return;
                    }
                } else {
                    XLog.d("X_STATUS", "4.2, Call status api - error", true);
                }
                connectionStatusCheckCallback.error();
            }
        });
    }

    private void loadData(final @NonNull ConnectionStatusCheckCallback connectionStatusCheckCallback) {
        // Only the exact, case-sensitive string "YES" counts as connected; null or any other value
        // reports disconnected(false, false). When no data is stored, no callback fires.
        if (connectionStatusData != null) {
            if (connectionStatusData.getLiveconnectionStatus() != null && connectionStatusData.getLiveconnectionStatus().equals("YES")) {
                connectionStatusCheckCallback.connected();
            } else {
                connectionStatusCheckCallback.disconnected(false, false);
            }
        }
    }

    /**
     * Uses only cached state, with no network call. Both groups with a pack, with or without an
     * active plan, show the linked panel plus the connected or not-connected view from
     * isConnected. ORDERED_STARTER_PACK shows the link panel, and every other account type shows
     * the get-pack panel.
     */
    private void loadCurrentStatus() {
        if (!isAttached() || session == null) return;
        // User status
        userAccount = XUserAccount.getInstance(session);
        switch (userAccount.getAccountType()) {
            case STARTER_PACK_WITH_ACTIVE_PLAN:
            case TRIAL_PACK_WITH_ACTIVE_PLAN:
                showLinkedStarterPack();
                if (isConnected) showConnected();
                else showNotConnected();
                break;
            case STARTER_PACK_WITH_NO_ACTIVE_PLAN:
            case TRIAL_PACK_WITH_NO_ACTIVE_PLAN:
                showLinkedStarterPack();
                if (isConnected) showConnected();
                else showNotConnected();
                break;
            case ORDERED_STARTER_PACK:
                showLinkStarterPack();
                break;
            default:
                showGetStarterPack();
                break;
        }

        if (!session.getUserFlow()) {
            if (btnSwitchSim1 != null)
                btnSwitchSim1.setVisibility(session.getXChipType() == XChipType.CHIP || session.getXChipType() == XChipType.ESIM ? View.VISIBLE : View.GONE);
            if (btnSwitchSim2 == null) return;
            btnSwitchSim2.setVisibility(session.getXChipType() == XChipType.CHIP || session.getXChipType() == XChipType.ESIM ? View.VISIBLE : View.GONE);
        } else {
            btnSwitchSim1.setVisibility(View.GONE);
            btnSwitchSim2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the callback that turns a status result into a view. Every method in it checks
     * isAttached, then moves to the UI thread before touching views. Any exception while building
     * or starting the check only stops the check and leaves the view as it was.
     */
    private void prepareForStatusCheck(final boolean simSwitchSuccess, final boolean simSwitched) {
        try {
            final ConnectionStatusCheckCallback connectionStatusCheckCallback = new ConnectionStatusCheckCallback() {
                @Override
                public void connected() {
                    XLog.d("X_STATUS", "5.1, Status result - connected", true);
                    if (!isAttached()) return;
                    getActivity().runOnUiThread(() -> {
                        stopStatusCheck();
                        showConnected();
                        // Here the SIM status is only logged; every status leads to the same
                        // connected view.
                        switch (session.getXSimStatus()) {
                            case SWITCHED_WITH_INVALID_ACCOUNT:
                                XLog.d("X_STATUS", "5.1.1, Status result - connected with invalid account", true);
                                break;
                            default:
                                break;
                        }
                    });
                }

                @Override
                public void disconnected(final boolean timedOut, final boolean apiError) {
                    XLog.d("X_STATUS", "5.2, Status result - disconnected", true);
                    if (!isAttached()) return;
                    getActivity().runOnUiThread(() -> {
                        if (userAccount.hasStarterPack()) {
                            XLog.d("X_STATUS", "5.2.1, Status result - disconnected has starter pack", true);
                            if (simSwitched) {
                                switch (session.getXSimStatus()) {
                                    case UNAVAILABLE:
                                        XLog.d("X_STATUS", "5.2.1.1, Status result - disconnected not switched", true);
                                        break;
                                    case NOT_READY:
                                        XLog.d("X_STATUS", "5.2.1.2, Status result - disconnected sim not ready", true);
                                        break;
                                    case SWITCHED_WITH_INVALID_ICCCID:
                                        XLog.d("X_STATUS", "5.2.1.3, Status result - disconnected unavailable sim", true);
                                        break;
                                    default:
                                        // checkHardwareRequirements is called with true; a false
                                        // result leaves the view and the spinner as they are.
                                        if (!checkHardwareRequirements(true)) {
                                            XLog.d("X_STATUS", "5.2.1.4, Status result - disconnected hardware check failed", true);
                                            return;
                                        }
                                        XLog.d("X_STATUS", "5.2.1.4, Status result - disconnected hardware check ok", true);
                                        switch (session.getXSimStatus()) {
                                            // for SWITCHED_WITH_ICCCID the outcome waits for a
                                            // fresh internet check and returns early, skipping the
                                            // final stopStatusCheck and showNotConnected. Not
                                            // connected is then shown over Wi-Fi or when the API
                                            // did not fail. With an API error on cellular, or
                                            // offline, the current view stays as it is.
                                            case SWITCHED_WITH_ICCCID:
                                                XLog.d("X_STATUS", "5.2.1.4.1, Status result - disconnected but switched with no iccid", true);
                                                networkStatus.oneTimeInternetConnectionCheck(new NetworkStatus.OneTimeNetworkStatusCallback() {
                                                    @Override
                                                    public void connected(NetworkStatus.NetworkType networkType) {
                                                        XLog.d("X_STATUS", "5.2.1.4.1.1, Status result - disconnected but switched with no iccid, internet connected", true);
                                                        if (!isAttached()) return;
                                                        getActivity().runOnUiThread(() -> {
                                                            if (networkType.equals(NetworkStatus.NetworkType.TYPE_WIFI) || !apiError) {
                                                                stopStatusCheck();
                                                                showNotConnected();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void notConnected(NetworkStatus.NetworkType networkType) {
                                                        XLog.d("X_STATUS", "5.2.1.4.1.2, Status result - disconnected but switched with no iccid, internet disconnected", true);
                                                        if (!isAttached()) return;
                                                        getActivity().runOnUiThread(() -> {
                                                            if (!apiError) {
                                                                stopStatusCheck();
                                                                showNotConnected();
                                                            }
                                                        });
                                                    }
                                                });
                                                return;
                                            // For this status and for any status not listed, an
                                            // API error returns early and keeps the current view
                                            // and spinner. Without an API error the code falls
                                            // through to not-connected. For example, with
                                            // SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM and error()
                                            // as the caller, nothing on screen changes.
                                            case SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM:
                                                XLog.d("X_STATUS", "5.2.1.4.1, Status result - disconnected but switched not default data sim", true);
                                                if (apiError) return;
                                                break;
                                            default:
                                                XLog.d("X_STATUS", "5.2.1.4.1, Status result - disconnected unknown error, assume it's APN issue", true);
                                                if (apiError) return;
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                        // Reached when there is no pack, when the SIM was not switched, for
                        // UNAVAILABLE, NOT_READY or SWITCHED_WITH_INVALID_ICCCID, and for the
                        // remaining statuses when there was no API error.
                        stopStatusCheck();
                        showNotConnected();
                    });
                }

                @Override
                public void error() {
                    // Maps an API failure to a disconnect with apiError set to true, so
                    // switched-SIM states can keep the current view.
                    disconnected(false, true);
                }

                @Override
                public void timedOut() {
                    // Maps a timeout to a disconnect with the timedOut flag set and apiError
                    // false.
                    disconnected(true, false);
                }

                @Override
                public void noStarterPack() {
                    XLog.d("X_STATUS", "5.3, Status result - no starter pack", true);
                    if (!isAttached()) return;
                    getActivity().runOnUiThread(() -> {
                        stopStatusCheck();
                        showGetStarterPack();
                    });
                }

                @Override
                public void notLinked() {
                    XLog.d("X_STATUS", "5.4, Status result - not linked", true);
                    if (!isAttached()) return;
                    getActivity().runOnUiThread(() -> {
                        stopStatusCheck();
                        showLinkStarterPack();
                    });
                }
            };

            if (simSwitchSuccess) {
                XLog.d("X_STATUS", "1, Prepare status check - ok", true);
                proceedToStartCheck(simSwitched, connectionStatusCheckCallback);
            } else {
                XLog.d("X_STATUS", "1, Prepare status check - failed " + session.getXSimStatus());
                XLog.d("X_STATUS", "1, Prepare status check - failed " + session.getXSimIccid());
                XLog.d("X_STATUS", "1, Prepare status check - failed " + session.getCurrentXSimIccid());
                connectionStatusCheckCallback.disconnected(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopStatusCheck();
        }
    }

    /**
     * A one-time internet check runs first, but both outcomes go on to the API status check, so
     * the check only orders and logs the steps. When networkStatus is null, no check starts and
     * the spinner set by checkSim stays on.
     */
    private void proceedToStartCheck(final boolean simSwitched, final @NonNull ConnectionStatusCheckCallback connectionStatusCheckCallback) {
        if (!isAttached()) return;
        if (networkStatus != null) {
            networkStatus.oneTimeInternetConnectionCheck(new NetworkStatus.OneTimeNetworkStatusCallback() {
                @Override
                public void connected(NetworkStatus.NetworkType networkType) {
                    XLog.d("X_STATUS", "2.1, Internet check - connected", true);
                    if (!isAttached()) return;
                    getActivity().runOnUiThread(() -> startStatusCheck(connectionStatusCheckCallback));
                }

                @Override
                public void notConnected(NetworkStatus.NetworkType networkType) {
                    XLog.d("X_STATUS", "2.1, Internet check - disconnected", true);
                    if (!isAttached()) return;
                    getActivity().runOnUiThread(() -> startStatusCheck(connectionStatusCheckCallback));
                }
            });
        }
    }

    /**
     * For ESIM chips, the method needs API 28 and an enabled XESim; it then opens the SIM options
     * sheet without forcing a download and without a pack. For CHIP and SIM it tries the SIM
     * toolkit, then mobile data settings, then the SIM manager, stopping at the first redirect
     * that returns true. If all three fail, the guide opens at page 6 for any switched status and
     * at pageNum otherwise.
     */
    private void processSwitchSimRequest() {
        if (!isAttached()) return;
        switch (session.getXChipType()) {
            case ESIM:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !XESim.getInstance(getActivity()).isEnabled()) return;
                Bundle bundle = new Bundle();
                bundle.putBoolean("forceDownload", false);
                bundle.putBoolean("forceUser", false);
                bundle.putSerializable("pack", null);
                showSimOptionDialogFragment(getChildFragmentManager(), bundle);
                break;
            case CHIP:
            case SIM:
                if (new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_TOOK_KIT).redirect()) return;
                if (new XAppRedirection(getActivity(), XAppRedirection.Pages.MOBILE_DATA_SETTINGS).redirect()) return;
                if (new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).redirect()) return;
                (
                        (session.getXSimStatus() == XSimStatus.SWITCHED_WITH_ICCCID || session.getXSimStatus() == XSimStatus.SWITCHED_WITH_INVALID_ICCCID || session.getXSimStatus() == XSimStatus.SWITCHED_WITH_INVALID_ACCOUNT || session.getXSimStatus() == XSimStatus.SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM) ?
                                new XAppRedirection(getActivity(), XAppRedirection.Pages.GUIDE_DETAIL).addExtra("toPage", 6)
                                : new XAppRedirection(getActivity(), XAppRedirection.Pages.GUIDE_DETAIL).addExtra("toPage", StatusFragment.pageNum)
                ).redirect();
                break;
        }
    }

    public static void registerConnectionStatusCallback(XConnectionStatusCallback callback) {
        // Replaces any earlier listener; passing null stops the notifications.
        StatusFragment.xConnectionStatusCallback = callback;
    }

    /**
     * Logs an "af_connection_status" event through AppsFlyer. It carries the status text, the user
     * id, the action taken, the guide-completion log and the current date as text.
     */
    private void sendStatusTracking(String statusExpl, String button, String user_id) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("status_msg", statusExpl);
        eventValue.put("userId", user_id);
        eventValue.put("action", button);
        eventValue.put("setupGuidesCompletion", session.getGuidesCompletionLog());
        eventValue.put("status_date", new Date().toString());
        AppsFlyerLib.getInstance().logEvent(getContext(), "af_connection_status", eventValue);
    }

    /**
     * isConnected is set before the attach check, so the shared state changes even when no view is
     * updated. Operator and country come from the stored API data, or are cleared to "" when it
     * has no connection object.
     */
    private void showConnected() {
        isConnected = true;
        if (isAttached()) {
            llConnected.setVisibility(View.VISIBLE);
            llNotConnected.setVisibility(View.GONE);
            tvCountTime.setVisibility(View.GONE);
            imgStatus.setImageResource(R.drawable.connected_logo);
            imgStatus.setOnClickListener(null);
            tvConnectionStatus.setText(getString(R.string.status_connection_connected));
            tvConnectionStatus.setTextColor(getResources().getColor(R.color.scheme4));

            if (!session.getUserFlow()) {
                if (session.getXChipType() == XChipType.ESIM) {
                    if (btnSwitchSim2 != null)
                        btnSwitchSim2.setText(getString(R.string.fragment_status_switch_sim));
                } else {
                    if (btnSwitchSim2 != null)
                        btnSwitchSim2.setText(getString(R.string.fragment_status_switch_home));
                }
            } else {
                btnSwitchSim2.setVisibility(View.GONE);
            }

            if (connectionStatusData != null && connectionStatusData.getConnection() != null) {
                connectedOperator = connectionStatusData.getConnection().getOperator();
                connectedCountry = connectionStatusData.getConnection().getCountry();
                tvCarrier.setText(connectedOperator);
                tvCountry.setText(connectedCountry);
                tvCarrier.setVisibility(View.VISIBLE);
                tvCountry.setVisibility(View.VISIBLE);

                tvSimname.setText(connectionStatusData.getConnection().getSimName());
                tvSimname.setVisibility(View.VISIBLE);

                tvLastUpdated.setText(connectionStatusData.getConnection().getLastUpdated());
                tvLastUpdated.setVisibility(View.VISIBLE);
            } else {
                connectedOperator = "";
                connectedCountry = "";
            }
        }

        // Example: connected in one country, then connected in another. The country differs, so
        // all three previous values are rewritten even though the status did not change.
        if (previousConnectedStatus != StatusFragment.isConnected || !previousConnectedCountry.equals(connectedCountry) || !previousConnectedOperator.equals(connectedOperator)) {
            previousConnectedStatus = StatusFragment.isConnected;
            previousConnectedCountry = connectedCountry;
            previousConnectedOperator = connectedOperator;
        }

        // The listener receives the connection's surge object, or null when there is no stored
        // connection.
        if (StatusFragment.xConnectionStatusCallback != null)
            StatusFragment.xConnectionStatusCallback.xConnected((connectionStatusData != null && connectionStatusData.getConnection() != null) ? connectionStatusData.getConnection().getSurge() : null);
    }

    private void showGetStarterPack() {
        // Shows only the get-pack panel. The button label matches the target chosen by btnGetPack:
        // with an active plan it reads as the starter pack, otherwise as the data plan.
        if (!isAttached()) return;

        llGetPack.setVisibility(View.VISIBLE);
        llLinked.setVisibility(View.GONE);
        llLinkPack.setVisibility(View.GONE);

        if (userAccount.hasActivePlan()) {
            btnGetPack.setText(getString(R.string.card_get_starter_pack));
        } else {
            btnGetPack.setText(getString(R.string.txt_get_data_plan));
        }

    }

    private void showLinkStarterPack() {
        // Shows only the link-pack panel and hides the other two.
        if (!isAttached()) return;
        llLinkPack.setVisibility(View.VISIBLE);
        llGetPack.setVisibility(View.GONE);
        llLinked.setVisibility(View.GONE);
    }

    private void showLinkedStarterPack() {
        // Shows only the linked panel; loadCurrentStatus then picks the connected or not-connected
        // view inside it.
        if (!isAttached()) return;
        llGetPack.setVisibility(View.GONE);
        llLinkPack.setVisibility(View.GONE);
        llLinked.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the shared state before the attach check, so listeners and later instances see
     * not-connected even if no view is updated.
     */
    private void showNotConnected() {
        isConnected = false;
        connectedOperator = "";
        connectedCountry = "";

        if (isAttached()) {

            llConnected.setVisibility(View.GONE);
            llNotConnected.setVisibility(View.VISIBLE);

            imgStatus.setImageResource(R.drawable.not_connected_logo);
            tvConnectionStatus.setText(getString(R.string.status_connection_not_connected));
            tvConnectionStatus.setTextColor(getResources().getColor(R.color.scheme1));

            tvCarrier.setVisibility(View.GONE);
            tvCountry.setVisibility(View.GONE);
            tvSimname.setVisibility(View.GONE);
            tvSimname.setVisibility(View.GONE);
            tvLastUpdated.setVisibility(View.GONE);

            // For any of the four SWITCHED_* statuses, the first button offers to switch back: the
            // SIM label for ESIM chips, the home label for others. Every other status gets the
            // label that showFlexiroamSwitchLabel also sets.
            if (session.getXSimStatus() == XSimStatus.SWITCHED_WITH_ICCCID || session.getXSimStatus() == XSimStatus.SWITCHED_WITH_INVALID_ICCCID || session.getXSimStatus() == XSimStatus.SWITCHED_WITH_INVALID_ACCOUNT || session.getXSimStatus() == XSimStatus.SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM) {
                if (session.getXChipType() == XChipType.ESIM) {
                    if (btnSwitchSim1 != null)
                        btnSwitchSim1.setText(getString(R.string.fragment_status_switch_sim));
                } else {
                    if (btnSwitchSim1 != null)
                        btnSwitchSim1.setText(getString(R.string.fragment_status_switch_home));
                }
            } else {
                if (btnSwitchSim1 != null)
                    btnSwitchSim1.setText(getString(R.string.fragment_status_switch_flexiroam));
            }
        }

        // Unlike showConnected, only a change of status rewrites the previous values here.
        if (previousConnectedStatus != StatusFragment.isConnected) {
            previousConnectedStatus = StatusFragment.isConnected;
            previousConnectedCountry = connectedCountry;
            previousConnectedOperator = connectedOperator;
        }

        if (StatusFragment.xConnectionStatusCallback != null)
            StatusFragment.xConnectionStatusCallback.xNotConnected();
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void showSimOptionDialogFragment(FragmentManager fragmentManager, Bundle bundle) {
        try {
            if (fragmentManager == null || simOptionDialogShowing) return;
            SimOptionsBottomDialogFragment.fromBundle(bundle).show(fragmentManager, "simOption_dialog_fragment");
            simOptionDialogShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show status message to user and propose actions/solutions
     *
     * @param statusTitle
     * @param option
     * @param openDirectSettings - will show Goto Settings and redirect directly to the option in param
     */
    private Dialog showStatusDialog(@NonNull String statusTitle, @Nullable XAppRedirection.Pages option, final boolean openDirectSettings) {
        // With NONE the action button model gets no title or redirect, and no listener is set for
        // it.
        if (option == null) option = XAppRedirection.Pages.NONE;
        final XAppRedirection redirection = new XAppRedirection(getActivity(), option);
        final XAppRedirection.Pages finalOption = option;
        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(true);
        imageModel.setIs_gif(false);
        imageModel.setUrl(String.valueOf(R.drawable.ic_warning_yellow));

        GenericButtonModel positiveButtonModel = new GenericButtonModel();
        positiveButtonModel.setRedirect("0"); // close
        positiveButtonModel.setTitle(getString(R.string.txt_ok));

        GenericButtonModel actionButtonModel = new GenericButtonModel();
        AppUtils.DialogOnclickListener listener = null;
        if (finalOption != XAppRedirection.Pages.NONE) {
            String actionName = openDirectSettings ? getActivity().getString(R.string.txt_to_setting) : getActivity().getString(R.string.fragment_status_troubleshooting);
            actionButtonModel.setRedirect("");
            actionButtonModel.setTitle(actionName);
            // The action button dismisses the dialog. A tracking event is sent only when the
            // redirect returns true, with the option name as the action and settingsuid from the
            // logged-in info as the user id.
            listener = dialog -> {
                dialog.dismiss();
                if (redirection.redirect()) {
                    if (session == null) return;
                    String back = (String) session.getLoggedInInfo().get("settingsuid");
                    sendStatusTracking(statusTitle, finalOption.toString(), back);
                }
            };
        }

        GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, false, null, imageModel, "", statusTitle, positiveButtonModel, actionButtonModel);

        Dialog dialog = AppUtils.showGenericInfoDialog(getActivity(), genericPopUpModel, null, listener);

        if (dialog != null) {
            // Every dismissal sends a tracking event with the action "Close"; it is skipped only
            // when session is null.
            dialog.setOnDismissListener(dialog1 -> {
                if (session == null) return;
                String back = (String) session.getLoggedInInfo().get("settingsuid");
                sendStatusTracking(statusTitle, "Close", back);
            });
        }
        return dialog;
    }

    private void showStatusMsg(String statusMsg, XAppRedirection.Pages option, boolean openDirectSettings) {
        // Opens a dialog only while attached and visible, and never while the shared one is still
        // showing.
        if (isAttached() && StatusFragment.isVisible) {
            if (statusDialog == null || !statusDialog.isShowing()) {
                statusDialog = showStatusDialog(statusMsg, option, openDirectSettings);
            }
        }
    }

    private void startStatusCheck(@NonNull ConnectionStatusCheckCallback connectionStatusCheckCallback) {
        // Starts the API step of the chain for an attached fragment.
        if (!isAttached()) return;
        loadConnectionStatusData(connectionStatusCheckCallback);
    }

    /**
     * Cancels the timer, clears the wait flag and stops the spinner. The countdown text is GONE
     * when connected and INVISIBLE otherwise, so its space is kept. The refresh bar shows again
     * and the stop button hides. tvCountTime, llRefreshBar and btnStop are used without null
     * checks, so views must be bound first; callers reach it on the UI thread.
     */
    private void stopStatusCheck() {
        if (countDown != null) countDown.cancel();
        countDownStarted = false;
        if (swipeView != null) swipeView.setRefreshing(false);
        if (isConnected) tvCountTime.setVisibility(View.GONE);
        else tvCountTime.setVisibility(View.INVISIBLE);
        llRefreshBar.setVisibility(View.VISIBLE);
        btnStop.setVisibility(View.INVISIBLE);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private void unregisterESimRequest() {
        if (getActivity() != null) {
            XESim.unregisterReceivers();
        }
    }

    /**
     * The outcomes of one status check. prepareForStatusCheck maps each outcome to a view.
     */
    private interface ConnectionStatusCheckCallback {
        void connected();

        void disconnected(boolean timedOut, boolean apiTimedOut);

        void error();

        void timedOut();

        void noStarterPack();

        void notLinked();
    }

    /**
     * Public listener told about every connected or not-connected view change, with the surge data
     * when connected.
     */
    public interface XConnectionStatusCallback {
        void xConnected(@Nullable ConnectionSurge surge);

        void xNotConnected();
    }

    /**
     * Each new instance registers its two callbacks with HomeFragment in the constructor.
     * onDestroy removes them again.
     */
    public static StatusFragment newInstance() {
        return new StatusFragment();
    }

    /**
     * Bottom sheet for choosing or installing a SIM. With forceDownload it starts an eSIM download
     * at once and ends on a success or failure panel. Otherwise it lists the device SIMs, acts on
     * taps, and reloads the list when subscriptions change. Loading, list, not-found and status
     * panels are switched by the show* and hide* helpers, which always post to the UI thread.
     */
    @RequiresApi(28)
    public static class SimOptionsBottomDialogFragment extends BottomSheetDialogFragment {

        private String fromPage;
        private boolean forceDownload = false;
        private boolean forceUser = false;

        private XManagerActivity.XPackAdapter.EsimStatusUpdate listener;
        private XPack pack;
        private RecyclerView rv_options;
        private SimOptionsAdapter simOptionsAdapter;
        private LinearLayout llLoader;
        private LinearLayout llNotFound;
        private LinearLayout llStatus;
        private TextView tv_progress_status;
        private TextView tv_title;
        private ImageView ivActivationStatus;
        private TextView tvActivationStatusMsg;
        private Button btnActivationStatus;

        private SessionManager session;
        private BottomSheetBehavior mBottomSheetBehavior;
        /**
         * True while the loader is meant to be visible. showLoading does nothing while it is true,
         * and subscription-change reloads wait until it is false. It starts true because the
         * layout opens in the loading state.
         */
        private boolean isLoading = true;

        private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(@NonNull View bottomSheet, float newState) {
                // The second argument is the slide offset, not a state. Casting to int truncates,
                // so only an offset of exactly 1.0, fully expanded, gives 1. At that point the
                // peek height becomes the sheet's full measured height and the sheet becomes
                // non-hideable.
                if ((int) newState == 1) {
                    mBottomSheetBehavior.setPeekHeight(bottomSheet.getMeasuredHeight());
                    mBottomSheetBehavior.setHideable(false);
                }
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // If the sheet reaches the hidden state anyway, the fragment is dismissed so that
                // it does not stay invisible.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }
        };

        /**
         * Copies the launch options from the bundle, with defaults when keys are missing. fromPage
         * defaults to "" and pack may be null. Only the values read here affect the sheet; the
         * bundle itself is not kept.
         */
        static SimOptionsBottomDialogFragment fromBundle(Bundle bundle) {
            SimOptionsBottomDialogFragment fragment = new SimOptionsBottomDialogFragment();
            fragment.fromPage = bundle.getString("from", "");
            fragment.forceDownload = bundle.getBoolean("forceDownload", false);
            fragment.forceUser = bundle.getBoolean("forceUser", false);
            fragment.pack = (XPack) bundle.getSerializable("pack");
            if (bundle.getString("from", "") == "X Manager") {
                fragment.listener = bundle.getParcelable("listener");
                fragment.listener.successLink();
            }
            return fragment;
        }

        /**
         * Sends the pack's SKU and the device EID to the API under the user's settingsuid, so pack
         * must not be null. A status of "OK" calls successLink on the listener when there is one.
         * Any other status logs the message, and a null result or an error is ignored apart from
         * logging.
         */
        private void confirmEsimActivation(String eid, XManagerActivity.XPackAdapter.EsimStatusUpdate listener) {
            if (!isAttached()) return;

            if (session == null) {
                session = SessionManager.getInstance(getContext());
            }
            String settingsuid = (String) session.getLoggedInInfo().get("settingsuid");

            XApi.confirmEsimInstallation(requireContext(), settingsuid, pack.getSku(), eid, new XApi.XApiCallback<SimpleApiObject>() {
                @Override
                public void onError(Exception e, XApi apiInstance) {
                    e.printStackTrace();
                }

                @Override
                public void onCompleted(@Nullable SimpleApiObject result, XApi apiInstance) {
                    if (result == null) return;
                    if (result.getStatus().equals("OK")) {
                        if (listener != null)
                            listener.successLink();
                    } else {
                        Log.e("EsimActivateUpdate", result.getMsg());
                    }

                }
            });
        }

        /**
         * Deactivates an eSIM subscription. After success the list reloads, or the success panel
         * shows when forceDownload is set. After an error without forceDownload the list reloads
         * and the SIM manager opens for that subscription, falling back to guide page 6. With
         * forceDownload an error shows the failure panel.
         */
        private void deactivateCarrier(final int subscriptionId) {
            if (!isAttached()) return;
            XESim.init(getActivity()).deactivateSubscription(getActivity(), new XESim.SubscriptionCallback() {
                @Override
                public void complete(int code, Intent intent) {
                    if (!forceDownload) {
                        loadSimOptionList();
                    } else {
                        showSuccess();
                    }
                }

                @Override
                public void error(int code, Intent intent) {
                    XLog.e("EUICC R-ERROR", String.valueOf(code), true);
                    if (!forceDownload) {
                        loadSimOptionList();
                        if (!isAttached()) return;
                        if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).addExtra("android.provider.extra.SUB_ID", subscriptionId).redirect()) {
                            Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                            setupGuideIntent.putExtra("toPage", 6);
                            startActivity(setupGuideIntent);
                        }
                    } else {
                        showError();
                    }
                }
            });
        }

        private void downloadCarrier() {
            if (!isAttached()) return;
            showLoading();
            // The activation code is the pack's LPA when it is present and non-empty, otherwise
            // the code stored in the session. It is passed through AppUtils.decode5t2FTS before
            // use.
            String lpa = pack == null || TextUtils.isEmpty(pack.getLpa()) ? session.getEsimActivationCode() : pack.getLpa();
            lpa = AppUtils.decode5t2FTS(lpa);
            XESim.init(getActivity()).downloadSubscription(getContext(), lpa, true, new XESim.SubscriptionCallback() {
                @Override
                public void complete(int code, Intent intent) {
                    if (!isAttached()) return;
                    if (!forceDownload) {
                        loadSimOptionList();
                    } else {
                        // Storing the SKU reads pack, so a forced download expects a pack.
                        session.setActivateEsimSKU(pack.getSku());
                        showSuccess();
                    }
                }

                @Override
                public void error(int code, Intent intent) {
                    XLog.e("EUICC D-ERROR", String.valueOf(code), true);
                    // Error code 0 with a stored subscription id above 0 means a silent switch to
                    // that subscription. If that switch fails, switchCarrier resets the id to 0,
                    // so the next code-0 error takes the path below instead of retrying.
                    if (code == 0 && session.getCurrentEsimSubscriptionId() > 0) {
                        switchCarrier(session.getCurrentEsimSubscriptionId(), true);
                    } else if (!forceDownload) {
                        loadSimOptionList();
                        // Only a stored subscription id of exactly 0 goes on to the internet
                        // check; any other value, negative included, stops here.
                        if (!isAttached() || session.getCurrentEsimSubscriptionId() != 0) return;
                        NetworkStatus.getInstance(getContext()).oneTimeInternetConnectionCheck(new NetworkStatus.OneTimeNetworkStatusCallback() {
                            @Override
                            public void connected(NetworkStatus.NetworkType networkType) {
                                if (!isAttached()) return;
                                // Online with error code 0, nothing more happens. Any other code
                                // opens the X manager, at the details page with the pack when one
                                // is set.
                                if (code != 0) {
                                    XAppRedirection redirect = pack != null
                                            ? new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER_DETAILS).addExtra("fromGuidePage", false).addExtra("forceUser", false).addExtra("pack", pack)
                                            : new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER).addExtra("fromGuidePage", false).addExtra("forceUser", false);
                                    redirect.redirect();
                                }
                            }

                            @Override
                            public void notConnected(NetworkStatus.NetworkType networkType) {
                                if (!isAttached()) return;
                                // Offline, the not-found panel shows, along with a network error
                                // dialog whose action button opens Wi-Fi settings.
                                showNotFound();
                                getActivity().runOnUiThread(() -> {
                                    GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                                    imageModel.setStatus(true);
                                    imageModel.setIs_gif(false);
                                    imageModel.setUrl(String.valueOf(R.drawable.ic_warning_yellow));

                                    GenericButtonModel positiveButtonModel = new GenericButtonModel();
                                    positiveButtonModel.setRedirect("0");
                                    positiveButtonModel.setTitle(getString(R.string.txt_ok));

                                    GenericButtonModel actionButtonModel = new GenericButtonModel();
                                    actionButtonModel.setRedirect("");
                                    actionButtonModel.setTitle(getString(R.string.txt_to_setting));

                                    AppUtils.DialogOnclickListener listener = dialog -> {
                                        dialog.dismiss();
                                        if (!isAttached()) return;
                                        XAppRedirection redirect = new XAppRedirection(getActivity(), XAppRedirection.Pages.WIFI_SETTINGS);
                                        redirect.redirect();
                                    };
                                    GenericPopUpModel genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel, "", getString(R.string.error_network_connection), positiveButtonModel, actionButtonModel);

                                    AppUtils.showGenericInfoDialog(getActivity(), genericPopUpModel, null, listener);
                                });
                            }
                        });
                    } else {
                        showError();
                    }
                }
            });
        }

        private void hideConfirmationStatus() {
            if (isAttached()) {
                getActivity().runOnUiThread(() -> {
                    llStatus.setVisibility(View.GONE);
                });
            }
        }

        private void hideList() {
            if (isAttached()) {
                getActivity().runOnUiThread(() -> {
                    rv_options.setVisibility(View.GONE);
                });
            }
        }

        private void hideLoading() {
            // Posts only while loading; isLoading is cleared inside the posted runnable, not at
            // the time of the call.
            if (isAttached() && isLoading) {
                getActivity().runOnUiThread(() -> {
                    llLoader.setVisibility(View.GONE);
                    isLoading = false;
                });
            }
        }

        private void hideNotFound() {
            if (isAttached()) {
                getActivity().runOnUiThread(() -> {
                    llNotFound.setVisibility(View.GONE);
                });
            }
        }

        private boolean isAttached() {
            // Unlike the outer fragment's check, this one also rejects a destroyed activity.
            return isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
        }

        /**
         * Refreshes the SIM status first, with stopTimer false. It then reads the device's SIMs,
         * creating the adapter the first time and only swapping its data after that. An empty list
         * shows the not-found panel instead.
         */
        private void loadSimOptionList() {
            if (!isAttached()) return;

            XChip.startSimStatusCheck(getActivity(), (ready, switched) -> {
                if (isAttached()) {
                    session = SessionManager.getInstance(getContext());
                    final SimOptionsAdapter.SimOptionClickListener simOptionClickListener = sim -> {
                        // Tapping an eSIM opens the SIM manager for an active one and switches to
                        // an inactive one. For a physical SIM the chip type picks the redirects.
                        if (sim.isEsim()) {
                            if (sim.isActve()) {
                                // REDIRECT
                                XAppRedirection redirect = new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).addExtra("android.provider.extra.SUB_ID", sim.getSubscriptionId());
                                redirect.redirect();
                            } else {
                                // SWITCH
                                switchCarrier(sim.getSubscriptionId(), false);
                            }
                        } else {
                            // The cases fall into each other, so a CHIP type runs the toolkit
                            // block, then the mobile-data block, then the SIM-manager block.
                            // Redirects are tried in order within each block. When both fail for
                            // an active SIM, the guide opens at page 6.
                            switch (session.getXChipType()) {
                                case CHIP:
                                    if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_TOOK_KIT).redirect()
                                            && !new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).addExtra("android.provider.extra.SUB_ID", sim.getSubscriptionId()).redirect()) {
                                        if (sim.isActve()) {
                                            Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                            setupGuideIntent.putExtra("toPage", 6);
                                            startActivity(setupGuideIntent);
                                        } else {
                                            final Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                            setupGuideIntent.putExtra("toPage", StatusFragment.pageNum);
                                        }
                                    }
                                    // falls through
                                case SIM:
                                    if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.MOBILE_DATA_SETTINGS).redirect()
                                            && !new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).addExtra("android.provider.extra.SUB_ID", sim.getSubscriptionId()).redirect()) {
                                        if (sim.isActve()) {
                                            Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                            setupGuideIntent.putExtra("toPage", 6);
                                            startActivity(setupGuideIntent);
                                        } else {
                                            final Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                            setupGuideIntent.putExtra("toPage", StatusFragment.pageNum);
                                        }
                                    }
                                    // falls through
                                case ESIM:
                                    if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).addExtra("android.provider.extra.SUB_ID", sim.getSubscriptionId()).redirect()) {
                                        if (sim.isActve()) {
                                            Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                            setupGuideIntent.putExtra("toPage", 6);
                                            startActivity(setupGuideIntent);
                                        } else {
                                            final Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                            setupGuideIntent.putExtra("toPage", StatusFragment.pageNum);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // Read on the thread that delivers the SIM check result; only the adapter and
                    // view changes are posted to the UI thread.
                    final ArrayList<SimInfo> sims = XChip.getMultiSimInfo(getContext());
                    if (!sims.isEmpty()) {
                        getActivity().runOnUiThread(() -> {
                            if (simOptionsAdapter == null) {
                                simOptionsAdapter = new SimOptionsAdapter(sims, simOptionClickListener);
                                rv_options.setAdapter(simOptionsAdapter);
                            } else {
                                simOptionsAdapter.setSims(sims);
                                simOptionsAdapter.notifyDataSetChanged();
                            }
                            showList();
                        });
                    } else {
                        showNotFound();
                    }
                }
            }, false);
        }

        private void setProgressStatus(@NonNull String text) {
            tv_progress_status.setText(text);
        }

        /**
         * Called once from onCreateDialog after the content has a bottom sheet parent.
         * setPeekHeight(-1) is BottomSheetBehavior.PEEK_HEIGHT_AUTO, and the sheet cannot be
         * swiped away. The same callback and the non-hideable flag are also applied to the
         * behavior found in the layout params.
         */
        private void setUpView(Dialog dialog, View contentView, View bottomSheet) {
            session = SessionManager.getInstance(getContext());

            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            if (mBottomSheetBehavior != null) {
                mBottomSheetBehavior.setPeekHeight(-1);
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                mBottomSheetBehavior.setHideable(false);

                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                if (layoutParams.getBehavior() instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) layoutParams.getBehavior()).setBottomSheetCallback(mBottomSheetBehaviorCallback);
                    ((BottomSheetBehavior) layoutParams.getBehavior()).setHideable(false);
                }
                bottomSheet.setLayoutParams(layoutParams);
            }

            final Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                dismiss();
            });

            llLoader = (LinearLayout) dialog.findViewById(R.id.llLoader);
            tv_progress_status = (TextView) dialog.findViewById(R.id.tv_progress_status);
            tv_title = (TextView) dialog.findViewById(R.id.tv_title);

            ivActivationStatus = (ImageView) dialog.findViewById(R.id.ivActivationStatus);
            tvActivationStatusMsg = (TextView) dialog.findViewById(R.id.tvActivationStatusMsg);
            btnActivationStatus = (Button) dialog.findViewById(R.id.btnActivationStatus);

            llNotFound = (LinearLayout) dialog.findViewById(R.id.llNotFound);
            llStatus = (LinearLayout) dialog.findViewById(R.id.llStatus);
            rv_options = (RecyclerView) dialog.findViewById(R.id.rv_options);
            rv_options.setHasFixedSize(false);
            rv_options.setNestedScrollingEnabled(false);
            // Auto-measure lets the list size itself to its items inside the sheet, with nested
            // scrolling turned off.
            LinearLayoutManager ll = new LinearLayoutManager(getContext()) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            rv_options.setLayoutManager(ll);
            Button btnLoad = (Button) dialog.findViewById(R.id.btnLoad);
            btnLoad.setOnClickListener(view -> {
                // The CHIP case falls into the SIM case, so a CHIP type may try the toolkit, the
                // SIM manager and mobile data settings in turn. Each failed pair opens the guide
                // at pageNum. ESIM either downloads directly when auto-eSIM is on, or opens the X
                // manager, with the pack when one is set.
                switch (session.getXChipType()) {
                    case CHIP:
                        if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_TOOK_KIT).redirect()
                                && !new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).redirect()) {
                            final Intent setupGuideIntentt = new Intent(getContext(), SetupGuideActivity.class);
                            setupGuideIntentt.putExtra("toPage", StatusFragment.pageNum);
                            startActivity(setupGuideIntentt);
                        }
                        // falls through
                    case SIM:
                        if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.MOBILE_DATA_SETTINGS).redirect()
                                && !new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).redirect()) {
                            final Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                            setupGuideIntent.putExtra("toPage", StatusFragment.pageNum);
                            startActivity(setupGuideIntent);
                        }
                        break;
                    case ESIM:
                        if (session.getEnableAutoEsim()) {
                            downloadCarrier();
                        } else {
                            XAppRedirection redirect = pack != null
                                    ? new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER_DETAILS).addExtra("fromGuidePage", false).addExtra("forceUser", false).addExtra("pack", pack)
                                    : new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER).addExtra("fromGuidePage", false).addExtra("forceUser", false);
                            redirect.redirect();
                        }
                        break;
                    default:
                        break;
                }
            });

            // The layout opens in the loading state. A forced download therefore skips the list,
            // and showLoading in downloadCarrier does nothing because isLoading is already true.
            isLoading = true;
            if (!forceDownload) {
                loadSimOptionList();
            } else {
                downloadCarrier();
            }
            AppUtils.hideSoftKeyboard(getContext(), getActivity().getWindow(), getActivity().getCurrentFocus());
            XChip.subscribeToSubscriptionChanges(getContext(), new SubscriptionManager.OnSubscriptionsChangedListener() {

                @Override
                public void onSubscriptionsChanged() {
                    super.onSubscriptionsChanged();
                    // start a check
                    if (!isLoading && isAttached() && !forceDownload) {
                        loadSimOptionList();
                    }
                }

            });
        }

        private void showError() {
            // Replaces every other panel with the failure state. The button dismisses the sheet
            // and, when a pack is set, opens its details with the forceUser flag.
            if (!isAttached()) return;
            getActivity().runOnUiThread(() -> {
                hideLoading();
                hideNotFound();
                hideList();
                llStatus.setVisibility(View.VISIBLE);
                tv_title.setText(null);
                tvActivationStatusMsg.setText(R.string.txt_failed_activation);
                btnActivationStatus.setText(R.string.txt_failed_activation_bt);
                ivActivationStatus.setImageResource(R.drawable.ic_circle_cross_outline);
                btnActivationStatus.setOnClickListener(view -> {
                    dismiss();
                    if (pack != null) {
                        XAppRedirection redirect = new XAppRedirection(getActivity(), XAppRedirection.Pages.X_MANAGER_DETAILS).addExtra("pack", pack).addExtra("forceUser", forceUser);
                        redirect.redirect();
                    }
                });
            });
        }

        private void showList() {
            // Shows the carrier list and hides the loader, the not-found panel and the status
            // panel.
            if (!isAttached()) return;
            getActivity().runOnUiThread(() -> {
                hideLoading();
                hideNotFound();
                hideConfirmationStatus();
                tv_title.setText(R.string.txt_select_carrier);
                rv_options.setVisibility(View.VISIBLE);
            });
        }

        private void showLoading() {
            // Does nothing while already loading; otherwise it hides the list and the not-found
            // panel and shows the loader.
            if (!isAttached() || isLoading) return;
            getActivity().runOnUiThread(() -> {
                tv_title.setText(R.string.dialog_loading);
                rv_options.setVisibility(View.GONE);
                llNotFound.setVisibility(View.GONE);
                llLoader.setVisibility(View.VISIBLE);
                isLoading = true;
            });
        }

        private void showNotFound() {
            // Shows the no-carrier panel and hides the loader, the list and the status panel.
            if (!isAttached()) return;
            getActivity().runOnUiThread(() -> {
                hideLoading();
                hideList();
                hideConfirmationStatus();
                tv_title.setText(R.string.txt_no_carrier_title);
                llNotFound.setVisibility(View.VISIBLE);
            });
        }

        private void showSuccess() {
            // The activation confirmation with the device EID is sent before the success panel is
            // drawn; its result does not change the panel.
            if (!isAttached()) return;
            confirmEsimActivation(XESim.getInstance(getContext()).getEid(), listener);
            getActivity().runOnUiThread(() -> {
                hideLoading();
                hideNotFound();
                hideList();
                llStatus.setVisibility(View.VISIBLE);
                tv_title.setText(null);
                tvActivationStatusMsg.setText(R.string.txt_sucess_activation);
                btnActivationStatus.setText(R.string.txt_finish);
                ivActivationStatus.setImageResource(R.drawable.ic_radio_checked_outline);
                btnActivationStatus.setOnClickListener(view -> dismiss());
            });
        }

        /**
         * showLoading runs before the attach check. Errors outside a forced download clear the
         * stored subscription id when it matches. When not silent, they open the SIM manager,
         * falling back to the guide at pageNum, and the list always reloads. With forceDownload,
         * any error shows the failure panel and the stored id stays as it is.
         */
        private void switchCarrier(final int subscriptionId, boolean silent) {
            showLoading();
            if (!isAttached()) return;
            XESim.init(getActivity()).switchSubscription(getContext(), subscriptionId, new XESim.SubscriptionCallback() {
                @Override
                public void complete(int code, Intent intent) {
                    if (!forceDownload) {
                        loadSimOptionList();
                    } else {
                        showSuccess();
                    }
                }

                @Override
                public void error(int code, Intent intent) {
                    XLog.e("EUICC S-ERROR", String.valueOf(code), true);
                    if (!forceDownload) {
                        if (subscriptionId == session.getCurrentEsimSubscriptionId()) {
                            session.setCurrentEsimSubscriptionId(0);
                        }
                        if (!silent) {
                            if (!new XAppRedirection(getActivity(), XAppRedirection.Pages.SIM_MANAGER).addExtra("android.provider.extra.SUB_ID", subscriptionId).redirect()) {
                                final Intent setupGuideIntent = new Intent(getContext(), SetupGuideActivity.class);
                                setupGuideIntent.putExtra("toPage", StatusFragment.pageNum);
                                startActivity(setupGuideIntent);
                            }
                        }
                        loadSimOptionList();
                    } else {
                        showError();
                    }
                }
            });
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // load the dialog layout
            View contentView = View.inflate(getActivity(), R.layout.fragment_sim_options, null);
            dialog.setContentView(contentView);
            View bottomSheet = (View) contentView.getParent();
            if (bottomSheet != null) {
                setUpView(dialog, contentView, bottomSheet);
            }
            return dialog;
        }

        @Override
        public void onDestroy() {
            // Clears the shared flag so a new sheet can open, then releases the eSIM receivers.
            StatusFragment.simOptionDialogShowing = false;
            unregisterESimRequest();
            super.onDestroy();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing the flag on dismiss as well lets showSimOptionDialogFragment open a new
            // sheet right after this one closes.
            StatusFragment.simOptionDialogShowing = false;
            super.onDismiss(dialog);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void show(@NonNull FragmentManager manager, @Nullable String tag) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                Fragment prev = manager.findFragmentByTag(tag);
                if (prev != null) {
                    ft.remove(prev);
                    ft.addToBackStack(null);
                }

                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @RequiresApi(Build.VERSION_CODES.P)
        void unregisterESimRequest() {
            if (isAttached()) {
                XESim.unregisterReceivers();
            }
        }
    }

}
