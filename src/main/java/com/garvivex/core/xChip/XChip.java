/*
 * Detects whether a SIM on the device has switched to the xSIM network, and drives the flow that
 * links that SIM's ICCID to the user's account. Detection reads SIM data through
 * SubscriptionManager (every listed subscription on API 22+) or TelephonyManager (one
 * subscription) and classifies each SimInfo by its MCC/MNC and ICCID prefixes in
 * checkSwitchStatus. For an active switched SIM, processSimStatus stores its details in the shared
 * SessionManager. Linking runs verifyPack, then an optional trial-pack dialog, then linkPack
 * against XApi, and reports through LinkPackCallback to the caller's XAutoScanCheckCallback. The
 * static autoScanDialog keeps a second auto-scan prompt from opening while one is still showing.
 */
package com.garvivex.core.xChip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XApi;
import com.garvivex.core.XUserAccount;
import com.garvivex.models.CheckPackObject;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.LinkPackObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pl.tajchert.nammu.Nammu;

public class XChip {

    /**
     * Last auto-scan prompt shown; initializeAutoScan returns early while this dialog is still
     * showing, so it opens one prompt at a time.
     */
    private static Dialog autoScanDialog;

    /**
     * Re-detects the status against the stored linked ICCID and saves it to the session. Returns
     * true only for the five listed switched statuses. SWITCHED_BUT_NOT_LINKED, every non-switched
     * status and a null session all return false.
     */
    private static boolean checkSimStatus(Activity activity, final SessionManager sessionManager) {
        boolean requiresLinking = false;
        if (sessionManager != null) {
            XSimStatus status = checkXSimStatus(activity, sessionManager.getXSimIccid());
            sessionManager.setXSimStatus(status);

            switch (sessionManager.getXSimStatus()) {
                case SWITCHED_WITH_ICCCID:
                case SWITCHED_WITHOUT_ICCCID:
                case SWITCHED_WITH_INVALID_ACCOUNT:
                case SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM:
                case SWITCHED_WITH_INVALID_ICCCID:
                    requiresLinking = true;
                    break;
            }
        }
        return requiresLinking;
    }

    /**
     * The checks run in order and each assumes the earlier ones passed. Example: linked
     * "894450123" and current "8944501234567" with MCC/MNC "23450..." give SWITCHED_WITH_ICCCID,
     * while current "8944509999" gives SWITCHED_WITH_INVALID_ACCOUNT.
     */
    private static XSimStatus checkSwitchStatus(String xSimIccid, String currentIccid, String currentMccMnc) {
        // once switched, the mccMnc should start with 23450
        if ((TextUtils.isEmpty(currentMccMnc)) || (!currentMccMnc.matches("^(23450).*"))) {
            return XSimStatus.NOT_SWITCHED;
        }

        // the xSIM has switched but its iccid was never synced
        if (TextUtils.isEmpty(currentIccid) || currentIccid.trim().isEmpty()) {
            return XSimStatus.SWITCHED_WITHOUT_ICCCID;
        }

        // the xSIM iccid will always start with 894450
        if (!currentIccid.matches("^(894450).*")) {
            return XSimStatus.SWITCHED_WITH_INVALID_ICCCID;
        }

        // check if an iccid is linked to the account
        if (TextUtils.isEmpty(xSimIccid)) {
            return XSimStatus.SWITCHED_BUT_NOT_LINKED;
        }

        // the current iccid should start with the linked iccid
        if (!currentIccid.matches("^(" + xSimIccid + ").*")) {
            return XSimStatus.SWITCHED_WITH_INVALID_ACCOUNT;
        }

        // the xSIM has switched and was synced along with its iccid
        return XSimStatus.SWITCHED_WITH_ICCCID;
    }

    /**
     * A subscription id of -1 means none was given: getSimState then uses the default data
     * subscription, and the single-SIM read uses the default subscription on API 24+.
     */
    public static XSimStatus checkXSimStatus(@NonNull Context context, @Nullable String xSimIccid) {
        return checkXSimStatus(context, -1, xSimIccid);
    }

    /**
     * Branches on the SIM state of the requested or default data subscription, and only a READY
     * SIM is inspected further. On API 22+ the multi-SIM scan runs first, and its result is kept
     * unless it is UNKNOWN or NOT_SWITCHED. Any exception during inspection yields UNKNOWN.
     */
    private static XSimStatus checkXSimStatus(@NonNull Context context, int subscriptionId, @Nullable String xSimIccid) {
        XSimStatus xSimStatus = XSimStatus.UNKNOWN;
        switch (getSimState(context, subscriptionId)) {
            case TelephonyManager.SIM_STATE_READY:
                try {
                    if (Build.VERSION.SDK_INT >= 22) {
                        xSimStatus = getXStatusMultiSim(context, xSimIccid);
                        // try single sim, if multi sim wasn't able to detect the sim's status
                        if (xSimStatus != XSimStatus.UNKNOWN && xSimStatus != XSimStatus.NOT_SWITCHED) {
                            break;
                        }
                    }
                    xSimStatus = getXStatusSingleSim(context, subscriptionId, xSimIccid);
                } catch (Exception e) {
                    // Callers never see telephony or reflection failures from this path, only an
                    // UNKNOWN status.
                    e.printStackTrace();
                    xSimStatus = XSimStatus.UNKNOWN;
                }
                break;

            case TelephonyManager.SIM_STATE_ABSENT:
                // check if xSIM was not available
                xSimStatus = XSimStatus.UNAVAILABLE;
                break;

            case TelephonyManager.SIM_STATE_UNKNOWN:
                // if the telephony manager wasn't initialized then the status is unknown
                xSimStatus = XSimStatus.UNKNOWN;
                break;

            default:
                // any other state renders the sim not ready
                xSimStatus = XSimStatus.NOT_READY;
                break;
        }
        return xSimStatus;
    }

    @RequiresApi(value = Build.VERSION_CODES.N)
    private static SimInfo getDefaultDataSimInfo(Context context) {
        SimInfo simInfo = new SimInfo();

        if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subscriptionManager != null) {
                SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                if (subscriptionInfo == null) {
                    return simInfo;
                }
                simInfo.setName((subscriptionInfo.getDisplayName() != null) ? subscriptionInfo.getDisplayName().toString() : null);
                simInfo.setCarrierName((subscriptionInfo.getCarrierName() != null) ? subscriptionInfo.getCarrierName().toString() : null);
                simInfo.setIccid(subscriptionInfo.getIccId());
                simInfo.setOperatorLocation(subscriptionInfo.getCountryIso());
                simInfo.setPhoneNumber(subscriptionInfo.getNumber());
                simInfo.setSlotNumber(subscriptionInfo.getSimSlotIndex());
                // MCC and MNC are joined as decimal ints, so 234 and 50 give "23450", the form
                // checkSwitchStatus matches against.
                simInfo.setMccMnc(String.format("%s%s", String.valueOf(subscriptionInfo.getMcc()), String.valueOf(subscriptionInfo.getMnc())));
                simInfo.setSubscriptionId(subscriptionInfo.getSubscriptionId());
                // The eSIM flag is set only on API 28+ when XESim reports enabled; otherwise
                // SimInfo keeps its own default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && XESim.getInstance(context).isEnabled())
                    simInfo.setEsim(subscriptionInfo.isEmbedded());
            }
        }
        return simInfo;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static ArrayList<SimInfo> getMultiSimInfo(Context context) {
        ArrayList<SimInfo> arrayData = new ArrayList<>();
        try {
            if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionManager != null) {
                    List<SubscriptionInfo> subscriptionInfoList = null;
                    try {
                        // hidden getAvailableSubscriptionInfoList, falling back to the active list
                        Class clazz = Class.forName(subscriptionManager.getClass().getName());
                        Method method = clazz.getDeclaredMethod("getAvailableSubscriptionInfoList");
                        method.setAccessible(true);
                        subscriptionInfoList = (List<SubscriptionInfo>) method.invoke(subscriptionManager);
                        if (subscriptionInfoList == null || subscriptionInfoList.isEmpty())
                            subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    } catch (Exception e) {
                        subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    }

                    if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
                        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                            if (subscriptionInfo != null) {
                                SimInfo simInfo = new SimInfo();
                                simInfo.setName((subscriptionInfo.getDisplayName() != null) ? subscriptionInfo.getDisplayName().toString() : null);
                                simInfo.setCarrierName((subscriptionInfo.getCarrierName() != null) ? subscriptionInfo.getCarrierName().toString() : null);
                                simInfo.setIccid(subscriptionInfo.getIccId());
                                simInfo.setOperatorLocation(subscriptionInfo.getCountryIso());
                                simInfo.setPhoneNumber(subscriptionInfo.getNumber());
                                simInfo.setSlotNumber(subscriptionInfo.getSimSlotIndex());
                                simInfo.setMccMnc(String.format("%s%s", String.valueOf(subscriptionInfo.getMcc()), String.valueOf(subscriptionInfo.getMnc())));
                                simInfo.setSubscriptionId(subscriptionInfo.getSubscriptionId());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The default data SIM is queried again for each entry, so
                                    // every entry is compared with the default as it is at that
                                    // moment.
                                    SimInfo defaultDataSimInfo = XChip.getDefaultDataSimInfo(context);
                                    simInfo.setActve((subscriptionInfo.getIccId().equals(defaultDataSimInfo.getIccid())) || (subscriptionInfo.getSubscriptionId() == defaultDataSimInfo.getSubscriptionId()));
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && XESim.getInstance(context).isEnabled())
                                    simInfo.setEsim(subscriptionInfo.isEmbedded());
                                arrayData.add(simInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayData;
    }

    /**
     * Returns SIM_STATE_UNKNOWN when the permission or the service is missing, which
     * checkXSimStatus maps to UNKNOWN. On API 24+ the manager is scoped to the given subscription,
     * with -1 meaning the default data subscription; below that, the unscoped manager's state is
     * read.
     */
    private static int getSimState(Context context, int subscriptionId) {
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    telephonyManager = telephonyManager.createForSubscriptionId((subscriptionId == -1) ? SubscriptionManager.getDefaultDataSubscriptionId() : subscriptionId);
                }

                if (telephonyManager != null) {
                    simState = telephonyManager.getSimState();
                }
            }
        }
        return simState;
    }

    @SuppressLint("HardwareIds")
    private static SimInfo getSingleSimInfo(Context context, int subscriptionId) {
        SimInfo simInfo = new SimInfo();
        try {
            if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Starts true so that devices below API 22 go straight to the TelephonyManager
                    // reads.
                    boolean useTelephonyService = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        useTelephonyService = false;

                        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        if (subscriptionManager != null) {
                            if (subscriptionId == -1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    //find the default sub id if subscription id wasn't passed in
                                    int defaultSubscriptionId = SubscriptionManager.getDefaultSubscriptionId();
                                    telephonyManager = telephonyManager.createForSubscriptionId(defaultSubscriptionId);
                                }
                                useTelephonyService = true;
                            } else {
                                SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
                                if (subscriptionInfo != null) {
                                    simInfo.setName((subscriptionInfo.getDisplayName() != null) ? subscriptionInfo.getDisplayName().toString() : null);
                                    simInfo.setCarrierName((subscriptionInfo.getCarrierName() != null) ? subscriptionInfo.getCarrierName().toString() : null);
                                    simInfo.setIccid(subscriptionInfo.getIccId());
                                    simInfo.setOperatorLocation(subscriptionInfo.getCountryIso());
                                    simInfo.setPhoneNumber(subscriptionInfo.getNumber());
                                    simInfo.setSlotNumber(subscriptionInfo.getSimSlotIndex());
                                    simInfo.setMccMnc(String.format("%s%s", String.valueOf(subscriptionInfo.getMcc()), String.valueOf(subscriptionInfo.getMnc())));
                                    simInfo.setSubscriptionId(subscriptionInfo.getSubscriptionId());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        SimInfo defaultDataSimInfo = XChip.getDefaultDataSimInfo(context);
                                        simInfo.setActve((subscriptionInfo.getIccId().equals(defaultDataSimInfo.getIccid())) || (subscriptionInfo.getSubscriptionId() == defaultDataSimInfo.getSubscriptionId()));
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && XESim.getInstance(context).isEnabled())
                                        simInfo.setEsim(subscriptionInfo.isEmbedded());
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        simInfo = getDefaultDataSimInfo(context);
                                        // An MCC/MNC means the default data SIM was found, so it
                                        // stands in for the missing subscription and is marked
                                        // active.
                                        if (simInfo.getMccMnc() != null) {
                                            simInfo.setActve(true);
                                        } else {
                                            useTelephonyService = true;
                                        }
                                    } else {
                                        useTelephonyService = true;
                                    }
                                }
                                // Scopes the fallback reads to the requested subscription on API
                                // 24+; below that they come from the unscoped manager.
                                if (useTelephonyService && telephonyManager != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                                    telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
                                }
                            }
                        } else {
                            // With no SubscriptionManager on API 24+, the default data SIM is
                            // tried first. If it has no MCC/MNC, the default subscription is read
                            // through TelephonyManager instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                simInfo = getDefaultDataSimInfo(context);
                                if (simInfo.getMccMnc() != null) {
                                    simInfo.setActve(true);
                                } else {
                                    //find the default sub id if the default data sim has no record
                                    int defaultSubscriptionId = SubscriptionManager.getDefaultSubscriptionId();
                                    telephonyManager = telephonyManager.createForSubscriptionId(defaultSubscriptionId);
                                    useTelephonyService = true;
                                }
                            } else {
                                useTelephonyService = true;
                            }
                        }
                    }

                    // The getter fallback fills the SimInfo in place, always reports slot 0 and
                    // echoes the requested subscriptionId, which is -1 when none was passed. The
                    // carrier name falls back to the network operator name when the SIM operator
                    // name is null.
                    if (useTelephonyService && telephonyManager != null) {
                        try {
                            simInfo.setName(telephonyManager.getNetworkOperatorName());
                            simInfo.setCarrierName((telephonyManager.getSimOperatorName() != null) ? telephonyManager.getSimOperatorName() : telephonyManager.getNetworkOperatorName());
                            simInfo.setIccid(telephonyManager.getSimSerialNumber());
                            simInfo.setOperatorLocation(telephonyManager.getNetworkCountryIso());
                            simInfo.setPhoneNumber(telephonyManager.getLine1Number());
                            simInfo.setMccMnc(telephonyManager.getSimOperator());
                            simInfo.setSlotNumber(0);
                            simInfo.setSubscriptionId(subscriptionId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simInfo;
    }

    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static XSimStatus getXStatusMultiSim(@NonNull Context context, @Nullable String xSimIccid) {
        XSimStatus xSimStatus = XSimStatus.UNKNOWN;
        ArrayList<SimInfo> simInfos = getMultiSimInfo(context);
        for (SimInfo simInfo : simInfos) {
            xSimStatus = processSimStatus(context, simInfo, xSimIccid);
            // Any switched status, including SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM, stops the
            // loop. With no match the result is the last SIM's status,
            // and an empty list gives UNKNOWN.
            if ((xSimStatus == XSimStatus.SWITCHED_WITH_ICCCID) || (xSimStatus == XSimStatus.SWITCHED_WITH_INVALID_ACCOUNT) ||
                    (xSimStatus == XSimStatus.SWITCHED_WITH_INVALID_ICCCID) || (xSimStatus == XSimStatus.SWITCHED_BUT_NOT_LINKED) ||
                    (xSimStatus == XSimStatus.SWITCHED_WITHOUT_ICCCID) || (xSimStatus == XSimStatus.SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM)) {
                break;
            }
        }
        return xSimStatus;
    }

    /**
     * Single-subscription counterpart: one SimInfo from getSingleSimInfo, classified the same way
     * as each SIM in the multi-SIM scan.
     */
    private static XSimStatus getXStatusSingleSim(@NonNull Context context, int subscriptionId, @Nullable String xSimIccid) {
        SimInfo simInfo = getSingleSimInfo(context, subscriptionId);
        return processSimStatus(context, simInfo, xSimIccid);
    }

    /**
     * Re-detects the status and reports a cancellation for statuses that do not allow linking;
     * otherwise it shows a two-button prompt. The positive listener, on the button titled tv_no,
     * reports a cancellation. The negative listener, on the button titled tv_yes, starts
     * initializeLinkRequest with the ICCID this scan stored. A null activity does nothing and does
     * not call the callback.
     */
    public static void initializeAutoScan(final Activity activity, @Nullable final XAutoScanCheckCallback callback) {
        if (activity != null) {
            // only continue if the xSIM has switched
            final SessionManager sessionManager = SessionManager.getInstance(activity);
            XSimStatus status = checkXSimStatus(activity, sessionManager.getXSimIccid());
            sessionManager.setXSimStatus(status);
            // The flow continues only for SWITCHED_BUT_NOT_LINKED, SWITCHED_WITH_INVALID_ACCOUNT,
            // SWITCHED_WITH_ICCCID, or the not-default-data status with a non-empty stored ICCID.
            // Every other status is reported as cancelled with the linking error message.
            if (sessionManager.getXSimStatus() != XSimStatus.SWITCHED_BUT_NOT_LINKED &&
                    sessionManager.getXSimStatus() != XSimStatus.SWITCHED_WITH_INVALID_ACCOUNT &&
                    sessionManager.getXSimStatus() != XSimStatus.SWITCHED_WITH_ICCCID &&
                    !(sessionManager.getXSimStatus() == XSimStatus.SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM &&
                            !sessionManager.getCurrentXSimIccid().isEmpty())) {
                if (callback != null) {
                    callback.complete(false, false, true, sessionManager.getCurrentXSimIccid(), activity.getString(R.string.error_linking_pack));
                }
                return;
            }

            // If a prompt from an earlier call is still on screen, the call returns without
            // invoking the callback.
            if (autoScanDialog != null && autoScanDialog.isShowing())
                return;

            AppUtils.DialogOnclickListener positive = dialog -> {
                dialog.dismiss();
                if (callback != null) {
                    callback.complete(false, false, true, sessionManager.getCurrentXSimIccid(), activity.getString(R.string.error_linking_pack));
                }
            };

            AppUtils.DialogOnclickListener negative = dialog -> {
                dialog.dismiss();
                initializeLinkRequest(activity, sessionManager.getCurrentXSimIccid(), false, callback);
            };

            GenericPopUpModel.ImageModel img = new GenericPopUpModel.ImageModel();
            img.setStatus(false);

            GenericButtonModel positiveButton = new GenericButtonModel();
            positiveButton.setRedirect("");
            positiveButton.setTitle(activity.getString(R.string.tv_no));

            GenericButtonModel negativeButton = new GenericButtonModel();
            negativeButton.setRedirect("");
            negativeButton.setTitle(activity.getString(R.string.tv_yes));

            GenericPopUpModel genericPopUpModel = new GenericPopUpModel(true, false, null, img,
                    activity.getString(R.string.tv_auto_scan_request_title),
                    activity.getString(R.string.tv_auto_scan_request_msg), positiveButton, negativeButton);
            // Kept in the static field so that the isShowing check above finds it on the next
            // call.
            autoScanDialog = AppUtils.showGenericInfoDialog(activity, genericPopUpModel, positive, negative);
        }
    }

    /**
     * Shows a loading dialog, runs verify-then-link for the current user, and maps the three
     * LinkPackCallback outcomes onto XAutoScanCheckCallback flags. Success stores the linked pack
     * and reports the server message. Error reports its message. Upgrade sets the upgrade flag and
     * reports the linking error text. Each of the three outcomes hides the loading dialog.
     */
    public static void initializeLinkRequest(@NonNull final Activity activity, @NonNull final String xSimIccid, final boolean isReplacement, final XAutoScanCheckCallback callback) {
        XUserAccount userAccount = XUserAccount.getInstance(SessionManager.getInstance(activity));
        final String userId = userAccount.getUserId();
        final AlertDialog loadingDialog = AppUtils.createLoading(activity);
        AppUtils.showLoading(loadingDialog);
        processLinkStarterPackRequest(activity, userId, xSimIccid, isReplacement, new LinkPackCallback() {
            @Override
            public void success(LinkPackObject linkPackObject, boolean showDialog) {
                AppUtils.hideLoading(loadingDialog);
                SessionManager sessionManager = SessionManager.getInstance(activity);
                // Stored before the callback runs, so a listener that reads the session already
                // sees the new pack.
                sessionManager.setJustLinkedPack(linkPackObject);
                if (callback != null) {
                    callback.complete(true, false, false, xSimIccid, linkPackObject.getMsg());
                }
            }

            @Override
            public void error(String msg) {
                AppUtils.hideLoading(loadingDialog);
                if (callback != null) {
                    callback.complete(false, false, false, xSimIccid, msg);
                }
            }

            @Override
            public void upgrade() {
                AppUtils.hideLoading(loadingDialog);
                if (callback != null) {
                    callback.complete(false, true, false, xSimIccid, activity.getString(R.string.error_linking_pack));
                }
            }
        });
    }

    /**
     * Calls the link API. An "OK" status calls success, passing verifyPack's trial-pack flag as
     * showDialog; any other status forwards the server message. A null response gives the generic
     * linking error, and a transport error gives the service-unreachable message.
     */
    private static void linkPack(@NonNull final Activity activity, final boolean isTrailPack, @NonNull final String userId, @NonNull final String xSimIccid, final boolean isReplacement, @NonNull final LinkPackCallback callback) {
        XApi.linkStarterPack(activity, userId, xSimIccid, isReplacement, new XApi.XApiCallback<LinkPackObject>() {
            @Override
            public void onCompleted(final LinkPackObject response, XApi source) {
                if (response != null) {
                    if (response.getStatus().equals("OK")) {
                        callback.success(response, isTrailPack);
                    } else {
                        callback.error(response.getMsg());
                    }
                } else {
                    callback.error(activity.getString(R.string.error_linking_pack));
                }
            }

            @Override
            public void onError(Exception ex, XApi source) {
                ex.printStackTrace();
                callback.error(activity.getString(R.string.error_reaching_service));
            }
        });
    }

    /**
     * Chains verifyPack to linkPack. An upgrade decision ends with callback.upgrade() and makes no
     * link call; otherwise linking proceeds with the trial-pack flag. Verify errors pass straight
     * through.
     */
    private static void processLinkStarterPackRequest(@NonNull final Activity activity,
                                                      @NonNull final String userId,
                                                      @NonNull final String xSimIccid, final boolean isReplacement,
                                                      @NonNull final LinkPackCallback callback) {
        verifyPack(activity, userId, xSimIccid, isReplacement, new VerifyPackCallback() {
            @Override
            public void success(boolean upgrade, boolean isTrailPack) {
                if (upgrade) {
                    callback.upgrade();
                } else {
                    linkPack(activity, isTrailPack, userId, xSimIccid, isReplacement, callback);
                }
            }

            @Override
            public void error(String msg) {
                callback.error(msg);
            }
        });
    }

    /**
     * Classifies one SimInfo. Only for a switched status on a SIM flagged active does it record
     * the ICCID, MCC/MNC and subscription id in the session. On API 24+, such a SIM whose slot
     * differs from the default data SIM's slot becomes SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM;
     * for example, an xSIM in slot 1 with data on slot 0.
     */
    private static XSimStatus processSimStatus(@NonNull Context context, SimInfo simInfo, @Nullable String xSimIccid) {
        SessionManager sessionManager = SessionManager.getInstance(context);

        XSimStatus xSimStatus = checkSwitchStatus(xSimIccid, simInfo.getIccid(), simInfo.getMccMnc());
        if ((xSimStatus == XSimStatus.SWITCHED_WITH_ICCCID) || (xSimStatus == XSimStatus.SWITCHED_WITH_INVALID_ACCOUNT) ||
                (xSimStatus == XSimStatus.SWITCHED_WITH_INVALID_ICCCID) || (xSimStatus == XSimStatus.SWITCHED_BUT_NOT_LINKED) ||
                (xSimStatus == XSimStatus.SWITCHED_WITHOUT_ICCCID)) {

            if (simInfo.isActve()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SimInfo defaultSim = getDefaultDataSimInfo(context);
                    if (defaultSim != null && (defaultSim.getSlotNumber() != simInfo.getSlotNumber())) {
                        xSimStatus = XSimStatus.SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM;
                    }
                }

                sessionManager.setCurrentXSimIccid(simInfo.getIccid());
                sessionManager.setCurrentMccMnc(simInfo.getMccMnc());
                sessionManager.setCurrentEsimSubscriptionId(simInfo.getSubscriptionId());

            }

        }
        return xSimStatus;
    }

    /**
     * Polls about once a second for six seconds and stops at the first status other than
     * NOT_READY, reporting whether linking is needed. If every tick sees NOT_READY, onFinish
     * reports false. A null activity reports false at once, with no timer.
     */
    public static void startSimStatusCheck(final Activity context, @NonNull final SimStatusCallBack callBack, final boolean isPullRefresh) {
        if (context != null) {
            new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    SessionManager sessionManager = SessionManager.getInstance(context);
                    boolean show = checkSimStatus(context, sessionManager);
                    if (sessionManager.getXSimStatus() != XSimStatus.NOT_READY) {
                        // cancel() keeps onFinish from also calling the callback, so the callback
                        // fires once per check.
                        this.cancel();
                        callBack.complete(show, isPullRefresh);
                    }
                }

                @Override
                public void onFinish() {
                    callBack.complete(false, isPullRefresh);
                }
            }.start();
        } else {
            callBack.complete(false, isPullRefresh);
        }
    }

    /**
     * Does nothing when the subscription service is unavailable; no method in this class removes
     * the listener.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static void subscribeToSubscriptionChanges(Context context, SubscriptionManager.OnSubscriptionsChangedListener onSubscriptionsChangedListener) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager != null) {
            subscriptionManager.addOnSubscriptionsChangedListener(onSubscriptionsChangedListener);
        }
    }

    /**
     * Asks the API whether the ICCID is a trial pack. "YES" shows a warning dialog whose continue
     * button reports (upgrade false, trial true) and whose upgrade button reports (true, true).
     * "NO" reports (false, false). A non-OK status gives the linking error, a null response the
     * intent-extra error, and a transport error the service-unreachable message.
     */
    private static void verifyPack(@NonNull final Activity activity, @NonNull final String userId, @NonNull final String xSimIccid, final boolean isReplacement, @NonNull final VerifyPackCallback callback) {
        XApi.checkStarterPack(activity, userId, xSimIccid, isReplacement, new XApi.XApiCallback<CheckPackObject>() {
            @Override
            public void onCompleted(final CheckPackObject response, XApi source) {
                if (response != null) {
                    if (response.getStatus().equals("OK")) {
                        if (response.getTrailpack().equals("YES")) {
                            GenericPopUpModel.ImageModel img = new GenericPopUpModel.ImageModel();
                            img.setStatus(false);

                            GenericButtonModel positiveButton = new GenericButtonModel();
                            positiveButton.setRedirect("");
                            positiveButton.setTitle(activity.getString(R.string.dialog_warning_continue));

                            GenericButtonModel negativeButton = new GenericButtonModel();
                            negativeButton.setRedirect("");
                            negativeButton.setTitle(activity.getString(R.string.dialog_warning_btnUpgrade));

                            GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, false, null, img,
                                    String.format("<strong><font color='#ff2e27'>%s</font></strong>", activity.getString(R.string.dialog_warning_title)),
                                    response.getMsg(), positiveButton, negativeButton);
                            AppUtils.showGenericInfoDialog(activity, genericPopUpModel, dialog -> {
                                dialog.dismiss();
                                callback.success(false, true);
                            }, dialog -> {
                                dialog.dismiss();
                                callback.success(true, true);
                            });
                            return;
                        } else if (response.getTrailpack().equals("NO")) {
                            callback.success(false, false);
                        }
                        return;
                    } else {
                        callback.error(activity.getString(R.string.error_linking_pack));
                        return;
                    }
                }
                callback.error(activity.getString(R.string.error_intent_extra));
            }

            @Override
            public void onError(Exception ex, XApi source) {
                callback.error(activity.getString(R.string.error_reaching_service));
            }
        });
    }

    /**
     * linkingRequired is checkSimStatus's result, or false on timeout or a null activity;
     * isPullRefresh is echoed back unchanged.
     */
    public interface SimStatusCallBack {
        void complete(boolean linkingRequired, boolean isPullRefresh);
    }

    /**
     * Carries verifyPack's two decisions, which processLinkStarterPackRequest turns into either an
     * upgrade report or a link call.
     */
    private interface VerifyPackCallback {
        void success(boolean isUpgradeRequired, boolean isTrailPack);

        void error(String msg);
    }

    /**
     * Every method has an empty body, so a subclass may override only some outcomes;
     * initializeLinkRequest overrides all three.
     */
    public abstract static class LinkPackCallback {
        public void success(LinkPackObject response, boolean isTrailPack) {
        }

        public void error(String msg) {
        }

        public void upgrade() {
        }
    }

    /**
     * In this class's calls at most one flag is true: success after a completed link, upgrade
     * after the trial-pack upgrade choice, and cancelled for a non-linkable status or the declined
     * prompt. All three flags are false on link errors.
     */
    public interface XAutoScanCheckCallback {
        void complete(boolean success, boolean upgrade, boolean cancelled, String iccid, String msg);
    }

}
