/*
 * Turns a page request into an Android screen launch, a tab switch or a dialog. The request can be
 * an enum constant name, a text route or numeric code, a "code:argument" pair or an http(s) URL.
 * It is parsed once into redirectPage, a Bundle of extras and a few web and package fields, and
 * the chainable setters and addExtra calls adjust that state before redirect() runs. redirect()
 * builds an Intent for the page and starts it with the bundle attached. If the page needs a
 * session and none exists, it first saves the whole request in SessionManager and opens login
 * instead. When a launch fails, some pages step to a fallback page and redirect() calls itself
 * again, and the optional callback hears the final outcome; handleDeepLinking wraps the whole
 * sequence for incoming deep links.
 */
package com.garvivex.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.garvivex.GuideActivity;
import com.garvivex.InFlightActivity;
import com.garvivex.LoginActivity;
import com.garvivex.NotificationsActivity;
import com.garvivex.PaymentMethodActivity;
import com.garvivex.R;
import com.garvivex.ReferFriendsNormalActivity;
import com.garvivex.ScannerActivity;
import com.garvivex.SetPlanRenewalOptionActivity;
import com.garvivex.SetupGuideActivity;
import com.garvivex.TrackOrderActivity;
import com.garvivex.TransactionsActivity;
import com.garvivex.TroubleshootingActivity;
import com.garvivex.WalletActivity;
import com.garvivex.WalletTopUpActivity;
import com.garvivex.WebViewActivity;
import com.garvivex.XLocaleHelper;
import com.garvivex.XManagerActivity;
import com.garvivex.XManagerDetailsActivity;
import com.garvivex.appBoxoMiniApps.AppBoxoMiniAppsActivity;
import com.garvivex.applyPromocode.ApplyPromoCodeActivity;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xCheckout.XCheckoutShippingInfoActivity;
import com.garvivex.core.xCheckout.XCheckoutSummaryActivity;
import com.garvivex.core.xChip.XChipType;
import com.garvivex.core.xChip.XESim;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.dataPlan.GetLocalDataActivity;
import com.garvivex.dataPlan.GetStarterPackActivity;
import com.garvivex.dataPlan.ProductInDetailsActivity;
import com.garvivex.extendPlanValidity.ExtendPlanValidityActivity;
import com.garvivex.faq.FaqActivity;
import com.garvivex.home.Fragments.CoverageFragment;
import com.garvivex.home.Fragments.StatusFragment;
import com.garvivex.home.HomeActivity;
import com.garvivex.mastercard.CheckEligibilityActivity;
import com.garvivex.mastercard.MastercardRedemptionStatusActivity;
import com.garvivex.mastercard.PhoneUnlockInstructionActivity;
import com.garvivex.myPlans.MyPlansActivity;
import com.garvivex.planRecommender.PlanRecommenderActivity;
import com.garvivex.support.EmailSupportActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the state for one redirection. The state is mutable, and redirect() rewrites redirectPage
 * as it detours or falls back, so calling redirect() again on the same instance starts from
 * whatever page the last attempt ended on.
 */
public class XAppRedirection {
    /**
     * Read by setUpPage for the "plans" route, so it must be assigned before setUpPage runs.
     */
    private final XUserAccount userAccount;
    /**
     * Serves both as the Context for building Intents and as the Activity that starts them;
     * redirect() also checks its concrete class to switch HomeActivity tabs in place.
     */
    private final Activity context;
    /**
     * NONE has no case in redirect(), so a request that resolves to nothing makes redirect()
     * report false through the callback and the return value.
     */
    private Pages redirectPage = Pages.NONE;
    /**
     * Extras copied onto the launched Intent, and also the source of the params saved before a
     * login detour. The same bundle is reused across fallback retries, so extras added by one
     * attempt travel with the later ones.
     */
    private Bundle bundle = new Bundle();
    /**
     * Optional; while null, results are only returned, never reported.
     */
    private RedirectionCallback callback;

    /**
     * Phone number placed in the WHATSAPP URL; it is only set through setSupportNumber.
     */
    private String supportNumber;
    /**
     * Target package for EXTERNAL_APP and the two store fallbacks; set by setAppPackageName or by
     * a "21:package" route.
     */
    private String appPackageName;
    /**
     * Title for the in-app browser; redirect() uses the app name when this is null.
     */
    private String webPageName;
    private String webUrl;
    /**
     * For WEB, true opens WebViewActivity and false fires a plain ACTION_VIEW intent at the URL.
     */
    private boolean useInAppBrowser;
    /**
     * Forwarded to WebViewActivity as the EXCLUDE_VERSION extra.
     */
    private boolean excludeAppVersion;
    /**
     * Forwarded as the DISABLE_REFRESH extra; the live-chat route turns it on.
     */
    private boolean disableRefreshInAppBrowser;

    /**
     * Takes the page as given without parsing. No extras or web fields are set, so WEB needs
     * setWebUrl before redirect().
     */
    public XAppRedirection(@NonNull Activity context, @NonNull Pages redirectPage) {
        this.context = context;
        this.redirectPage = redirectPage;
        this.userAccount = XUserAccount.getInstance(context);
    }

    /**
     * Parses a text request. context and userAccount are assigned first because setUpPage reads
     * both; a null request leaves the page at NONE.
     */
    public XAppRedirection(@NonNull Activity context, @Nullable String redirectTo) {
        this.context = context;
        this.userAccount = XUserAccount.getInstance(context);
        setUpPage(redirectTo);
    }

    /**
     * Same as the four-argument form with no override.
     */
    public static boolean handleDeepLinking(Activity context, String page, HashMap<String, String> params) {
        return handleDeepLinking(context, page, params, null);
    }

    /**
     * A null or blank page returns false at once, before anything is parsed or launched.
     */
    public static boolean handleDeepLinking(Activity context, String page, HashMap<String, String> params, RedirectOverride override) {
        if (page == null || page.trim().isEmpty()) return false;

        XAppRedirection redirectApp = new XAppRedirection(context, page);
        if (override != null) {
            // The override receives the parsed page and its result replaces it. This can send the
            // user elsewhere while keeping the extras already gathered from the page text.
            redirectApp.setRedirectPage(override.checkOverride(redirectApp.getRedirectPage()));
        }

        // Deep-linked web pages always open in the in-app browser, replacing the false that
        // setUpPage sets for bare URLs. params are not applied on this branch.
        if (redirectApp.getRedirectPage() == Pages.WEB) {
            redirectApp.setUseInAppBrowser(true);
        } else if (params != null && !params.isEmpty()) {
            // A discount or gift card code in the params is also handed to the XCheckout singleton
            // before the screen opens. Only values that AppUtils.isEmpty rejects as empty are
            // passed on.
            if (!AppUtils.isEmpty(params.get("discount_code")))
                XCheckout.getInstance().setAppliedDiscount(params.get("discount_code"), true);

            if (!AppUtils.isEmpty(params.get("giftcard_code")))
                XCheckout.getInstance().setAppliedGiftCard(params.get("giftcard_code"), true);

            // The params are converted by AppUtils.mapToBundle and merged into the extras.
            // Matching keys replace values set by setUpPage; for example, "3:abc" plus a
            // localPlanID param of "xyz" ends with "xyz".
            redirectApp.bundle.putAll(AppUtils.mapToBundle(params));
        }
        // The result is redirect()'s: true only when a screen was started or a tab was switched
        // somewhere along the chain.
        return redirectApp.redirect();
    }

    /**
     * Each addExtra writes into the shared bundle and returns this for chaining. A later call with
     * the same name replaces the earlier value, and a later setBundleExtra discards all of them.
     */
    public XAppRedirection addExtra(String name, int value) {
        if (bundle != null) bundle.putInt(name, value);
        return this;
    }

    public XAppRedirection addExtra(String name, boolean value) {
        if (bundle != null) bundle.putBoolean(name, value);
        return this;
    }

    public XAppRedirection addExtra(String name, String value) {
        if (bundle != null) bundle.putString(name, value);
        return this;
    }

    public XAppRedirection addExtra(String name, Parcelable value) {
        if (bundle != null) bundle.putParcelable(name, value);
        return this;
    }

    public XAppRedirection addExtra(String name, Serializable value) {
        if (bundle != null) bundle.putSerializable(name, value);
        return this;
    }

    public XAppRedirection addExtra(String name, ArrayList<String> value) {
        if (bundle != null) bundle.putStringArrayList(name, value);
        return this;
    }

    /**
     * Reflects the page after parsing and any override. redirect() rewrites it during login
     * detours and fallbacks, so after a call it names the last page tried.
     */
    public Pages getRedirectPage() {
        return redirectPage;
    }

    /**
     * Resolves the request in three tiers: an exact enum constant name, then a fixed route or
     * numeric code, then a URL or a "code:argument" pattern. Anything unmatched leaves
     * redirectPage unchanged.
     */
    private void setUpPage(@Nullable String redirectTo) {
        if (redirectTo == null) return;

        try {
            // valueOf is case-sensitive: "HOME" matches here, while "home" throws and is handled
            // by the route switch below.
            redirectPage = Pages.valueOf(redirectTo);
        } catch (Exception e) {
            // Each route has a path-like alias and a numeric code that map to the same page; for
            // example, "wallet" and "30" both give WALLET.
            switch (redirectTo) {
                case "plans":
                case "1":
                    // Only users with neither a starter pack nor an order get GET_DATA_PLAN. For
                    // everyone else the page stays as it was, which is NONE from the string
                    // constructor, so redirect() returns false.
                    if (!userAccount.hasStarterPack() && !userAccount.hasOrdered()) {
                        redirectPage = Pages.GET_DATA_PLAN;
                    }
                    break;

                case "plans/global-data-plan":
                case "2":
                    redirectPage = Pages.GET_GLOBAL_DATA;
                    break;

                case "plans/local-data-plan":
                case "3":
                    redirectPage = Pages.GET_LOCAL_DATA;
                    break;

                case "plans/promo-data-plan":
                case "16":
                    redirectPage = Pages.GET_PROMO_DATA;
                    break;

                case "plans/regional-data-plan":
                case "49":
                    redirectPage = Pages.GET_REGIONAL_PLAN;
                    break;

                case "plans/partners":
                case "50":
                    redirectPage = Pages.APP_BOXO_PARTNERS;
                    break;

                // Codes 51 and 52 have no path alias, only the numeric form.
                case "51":
                    redirectPage = Pages.PRODUCT_DETAIL;
                    break;

                case "52":
                    redirectPage = Pages.LOCAL_PRODUCT_LIST;
                    break;

                case "refer-friend":
                case "4":
                    redirectPage = Pages.REFER_FRIEND;
                    break;

                case "account":
                case "5":
                    redirectPage = Pages.ACCOUNT;
                    break;

                case "faq":
                case "47":
                    redirectPage = Pages.FAQ;
                    break;

                case "coverage":
                case "6":
                    redirectPage = Pages.COVERAGE;
                    break;

                case "status":
                case "7":
                    redirectPage = Pages.STATUS;
                    break;

                case "troubleshooting":
                case "8":
                    redirectPage = Pages.TROUBLESHOOTING;
                    break;

                case "guide":
                case "9":
                    redirectPage = Pages.GUIDE;
                    break;

                case "contact-support":
                case "10":
                    redirectPage = Pages.CONTACT_SUPPORT;
                    break;

                case "apply-promo":
                case "11":
                    redirectPage = Pages.APPLY_PROMO;
                    break;

                case "payment-method":
                case "12":
                    redirectPage = Pages.PAYMENT_METHOD;
                    break;

                case "transactions":
                case "13":
                    redirectPage = Pages.TRANSACTIONS;
                    break;

                case "plan-renewal-options":
                case "14":
                    redirectPage = Pages.PLAN_RENEWAL_OPTIONS;
                    break;

                case "notification":
                case "15":
                    redirectPage = Pages.NOTIFICATION;
                    break;

                case "whatsapp":
                case "18":
                    redirectPage = Pages.WHATSAPP;
                    break;

                case "user-plans":
                case "19":
                    redirectPage = Pages.PLANS_ACTIVE_UPCOMING;
                    break;

                case "user-plans-history":
                case "20":
                    redirectPage = Pages.PLANS_ACTIVE_HISTORY;
                    break;

                case "external-app":
                case "21":
                    redirectPage = Pages.EXTERNAL_APP;
                    break;

                case "wifi-settings":
                case "23":
                    redirectPage = Pages.WIFI_SETTINGS;
                    break;

                case "data-roaming-settings":
                case "24":
                    redirectPage = Pages.DATA_ROAMING_SETTINGS;
                    break;

                case "mobile-data-settings":
                case "22":
                    redirectPage = Pages.MOBILE_DATA_SETTINGS;
                    break;

                case "apn-settings":
                case "25":
                    redirectPage = Pages.APN_SETTINGS;
                    break;

                case "sim-manager":
                case "26":
                    redirectPage = Pages.SIM_MANAGER;
                    break;
                case "sim-took-kit":
                case "27":
                    redirectPage = Pages.SIM_TOOK_KIT;
                    break;

                case "guide-detail":
                case "28":
                    redirectPage = Pages.GUIDE_DETAIL;
                    break;

                case "order-tracking":
                case "29":
                    redirectPage = Pages.ORDER_TRACKING;
                    break;

                case "wallet":
                case "30":
                    redirectPage = Pages.WALLET;
                    break;

                case "wallet-topup":
                case "31":
                    redirectPage = Pages.WALLET_TOPUP;
                    break;

                case "home":
                case "32":
                    redirectPage = Pages.HOME;
                    break;

                case "inflight":
                case "33":
                    redirectPage = Pages.IN_FLIGHT;
                    break;

                case "link-pack":
                case "17":
                    redirectPage = Pages.LINK_PACK;
                    break;

                case "replace-pack":
                case "39":
                    redirectPage = Pages.REPLACE_PACK;
                    break;

                case "plans#starter-packs":
                case "34":
                    redirectPage = Pages.STARTER_PACK;
                    break;

                case "esim-manager":
                case "35":
                    redirectPage = Pages.ESIM_MANAGER;
                    break;

                case "x-manager":
                case "36":
                    redirectPage = Pages.X_MANAGER;
                    break;

                case "plan-recommender":
                case "37":
                    redirectPage = Pages.PLAN_RECOMMENDER;
                    break;

                case "request-replacement":
                case "38":
                    redirectPage = Pages.REQUEST_REPLACEMENT;
                    break;

                case "redemption-status":
                case "41":
                    redirectPage = Pages.REDEMPTION_STATUS;
                    break;

                case "check-mc-eligibility":
                case "40":
                    redirectPage = Pages.CHECK_MC_ELIGIBILITY;
                    break;

                case "phone-unlock-instruction":
                case "42":
                    redirectPage = Pages.PHONE_UNLOCK_INSTRUCTION;
                    break;

                // Live chat resolves straight to WEB with the in-app browser, a configured URL, a
                // localized title and refresh disabled, so it needs no setWebUrl from the caller.
                case "live-chat":
                case "43":
                    redirectPage = Pages.WEB;
                    setWebUrl(
                            AppConfig.getLinkLiveChat(),
                            context.getString(R.string.txt_self_support_chat_title),
                            true
                    );
                    disableRefreshInAppBrowser = true;
                    return;

                case "login":
                case "44":
                    redirectPage = Pages.LOGIN;
                    break;

                case "shipping-page":
                case "45":
                    redirectPage = Pages.SHIPPING_PAGE;
                    break;

                case "order-summary":
                case "46":
                    redirectPage = Pages.ORDER_SUMMARY;
                    break;
                case "extend-plan-validity":
                case "48":
                    redirectPage = Pages.EXTEND_PLAN_VALIDITY;
                    break;

                default:
                    if (redirectTo.matches("(http|https)://.*")) {
                        redirectPage = Pages.WEB;
                        webUrl = redirectTo;
                        useInAppBrowser = false;
                    } else if (redirectTo.matches("(.*):(.*)")) {
                        // "page:argument" form, the argument is passed on to the page
                        String[] args = redirectTo.split(":");
                        // split(":") drops trailing empty parts, so "15:" yields one element and
                        // sets nothing, leaving the page unchanged. With extra colons only the
                        // second part is used; for example, "3:a:b" stores "a". A first part not
                        // listed below, such as a non-http scheme, also sets nothing.
                        if (args.length > 1) {
                            // The argument is stored first, then setUpPage recurses with the bare
                            // code, which fails valueOf and lands on its route case. For example,
                            // "15:abc" puts notificationID "abc" and resolves to NOTIFICATION.
                            switch (args[0]) {
                                case "3":
                                    bundle.putString("localPlanID", args[1]);
                                    setUpPage("3");
                                    break;
                                case "15":
                                    bundle.putString("notificationID", args[1]);
                                    setUpPage("15");
                                    break;
                                case "21":
                                    // The package goes into appPackageName rather than the bundle
                                    // because EXTERNAL_APP and its store fallbacks read that
                                    // field.
                                    appPackageName = args[1];
                                    setUpPage("21");
                                    break;
                                case "28":
                                    // The argument is converted by AppUtils.parseInt and stored as
                                    // an int under toPage.
                                    bundle.putInt("toPage", AppUtils.parseInt(args[1]));
                                    setUpPage("28");
                                    break;
                                // Code 49 with an argument stores localPlanID like code 3 and
                                // resolves through "3". This gives GET_LOCAL_DATA, whereas bare
                                // "49" gives GET_REGIONAL_PLAN.
                                case "49":
                                    bundle.putString("localPlanID", args[1]);
                                    setUpPage("3");
                                    break;
                            }
                        }
                    }
            }
        }
    }

    /**
     * Runs with no login prompt text and overridable false. Every internal retry and detour also
     * comes through here, so the four-argument values only reach the first attempt.
     */
    public boolean redirect() {
        return redirect(false, null, null, false);
    }

    /**
     * Builds an Intent for redirectPage, then decides how to launch it. confirmLogin means the
     * page needs a logged-in session, and check means the Intent is verified with resolveActivity
     * before starting. The four arguments are only used when a login detour is taken, where they
     * are saved to SessionManager.
     */
    public boolean redirect(boolean onRedirectHome, String redirectMessage, String redirectDetails, boolean overridable) {
        Intent intent = null;
        boolean confirmLogin = true, redirected = false, check = true;
        switch (redirectPage) {
            // HOME, STATUS and ACCOUNT are tabs of HomeActivity. When already in it, the tab is
            // switched in place and no Intent is built; otherwise HomeActivity is started with TAB
            // 0, 2 or 3.
            case HOME: // home

                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).setCurrentTab(0);
                    redirected = true;
                } else {
                    intent = new Intent(context, HomeActivity.class);
                    bundle.putString("TAB", String.valueOf(0));
                }
                break;
            case GET_DATA_PLAN: // 1 / plans
                intent = new Intent(context, GetDataPlanActivity.class);
                break;
            // The plan list screen takes its tab as a string: 0 for global, 1 for local, 2 for
            // promo and 3 for regional. GET_DATA_PLAN passes no TAB.
            case GET_GLOBAL_DATA: // 2
                intent = new Intent(context, GetDataPlanActivity.class);
                bundle.putString("TAB", String.valueOf(0));
                break;
            case GET_LOCAL_DATA: // 3
                intent = new Intent(context, GetDataPlanActivity.class);
                bundle.putString("TAB", String.valueOf(1));
                break;
            case LOCAL_PRODUCT_LIST: // 52
                intent = new Intent(context, GetLocalDataActivity.class);
                break;
            case PRODUCT_DETAIL: // 51
                intent = new Intent(context, ProductInDetailsActivity.class);
                break;
            case GET_PROMO_DATA: // plans/promo-data-plan
                intent = new Intent(context, GetDataPlanActivity.class);
                bundle.putString("TAB", String.valueOf(2));
                break;
            case GET_REGIONAL_PLAN: // plans/regional-data-plan
                intent = new Intent(context, GetDataPlanActivity.class);
                bundle.putString("TAB", String.valueOf(3));
                break;
            case APP_BOXO_PARTNERS:
                intent = new Intent(context, AppBoxoMiniAppsActivity.class);
                break;
            case REFER_FRIEND: // refer-friend
                intent = new Intent(context, ReferFriendsNormalActivity.class);
                break;
            case ACCOUNT: // account
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).setCurrentTab(3);
                    redirected = true;
                } else {
                    intent = new Intent(context, HomeActivity.class);
                    bundle.putString("TAB", String.valueOf(3));
                }
                break;
            case FAQ: // faq
                intent = new Intent(context, FaqActivity.class);
                break;
            case COVERAGE: // coverage
                // Coverage reuses a generic host activity that receives the fragment class, title
                // and tag as extras, and it needs no login.
                intent = new Intent(context, ShowFragmentInActivity.class);
                bundle.putString("pageTitle", context.getString(R.string.dash_tab_coverage));
                bundle.putSerializable("class", CoverageFragment.class);
                bundle.putString("fragmentTag", "CoverageFragmentTag");
                confirmLogin = false;
                break;
            case STATUS: // status
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).setCurrentTab(2);
                    redirected = true;
                } else {
                    intent = new Intent(context, HomeActivity.class);
                    bundle.putString("TAB", String.valueOf(2));
                }
                break;
            case TROUBLESHOOTING: // troubleshooting
                intent = new Intent(context, TroubleshootingActivity.class);
                confirmLogin = false;
                break;
            case GUIDE: // guide
                intent = new Intent(context, GuideActivity.class);
                confirmLogin = false;
                break;
            case CONTACT_SUPPORT:  // contact-support
                intent = new Intent(context, EmailSupportActivity.class);
                break;
            case APPLY_PROMO:  // apply-promo
                intent = new Intent(context, ApplyPromoCodeActivity.class);
                break;
            case PAYMENT_METHOD: // payment-method
                intent = new Intent(context, PaymentMethodActivity.class);
                break;
            case TRANSACTIONS: // transactions
                intent = new Intent(context, TransactionsActivity.class);
                break;
            case PLAN_RENEWAL_OPTIONS: // plan-renewal-options
                intent = new Intent(context, SetPlanRenewalOptionActivity.class);
                break;
            case NOTIFICATION: // notification
                intent = new Intent(context, NotificationsActivity.class);
                break;
            case WHATSAPP: // whatsapp
                // Chat opens through an explicit package and a web URL carrying supportNumber.
                // check is off, so if no app handles the Intent, startActivity throws, the catch
                // shows a toast and redirected stays false.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.whatsapp");
                intent.setData(Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s", supportNumber)));
                confirmLogin = false;
                check = false;
                break;
            case PLANS_ACTIVE_UPCOMING: // user-plans
                intent = new Intent(context, MyPlansActivity.class);
                bundle.putString("TAB", String.valueOf(0));
                break;
            case PLANS_ACTIVE_HISTORY: // user-plans-history
                intent = new Intent(context, MyPlansActivity.class);
                bundle.putString("TAB", String.valueOf(1));
                break;
            // With no appPackageName the two store pages build no Intent, so the attempt fails and
            // the fallback step decides what comes next.
            case PLAY_STORE: // play-store from external-app
                if (appPackageName != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", appPackageName)));
                }
                confirmLogin = false;
                break;
            case WEB_PLAY_STORE: // play-store from play-store
                if (appPackageName != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", appPackageName)));
                }
                confirmLogin = false;
                break;
            case EXTERNAL_APP: // external-app
                if (appPackageName != null) {
                    // getLaunchIntentForPackage returns null when the package is missing or has no
                    // launcher entry, which sends the request on to the store fallbacks.
                    intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                }
                confirmLogin = false;
                break;
            case WIFI_SETTINGS: // wifi-settings
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                confirmLogin = false;
                break;
            case MOBILE_DATA_SETTINGS: // mobile-data-settings
                // The settings action depends on API level: Android 9 and up opens wireless
                // settings, 6 to 8.1 opens network operator settings, and older versions open data
                // roaming settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            ? new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS)
                            : new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                }
                confirmLogin = false;
                break;
            case DATA_ROAMING_SETTINGS: // data-roaming-settings
                intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                confirmLogin = false;
                break;
            case APN_SETTINGS: // apn-settings
                intent = new Intent(Settings.ACTION_APN_SETTINGS);
                confirmLogin = false;
                break;
            // Unlike the other settings pages, SIM_MANAGER keeps confirmLogin true, so it detours
            // to login when no session exists.
            case SIM_MANAGER:
                intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // getInt returns 0 for an absent key, so 0 counts as unset and the current
                    // eSIM subscription id from SessionManager fills it. A caller-provided
                    // non-zero id is kept, and the extra is only added on Android 9 and up.
                    if (bundle.getInt("android.provider.extra.SUB_ID") == 0) {
                        bundle.putInt("android.provider.extra.SUB_ID",
                                SessionManager.getInstance(context).getCurrentEsimSubscriptionId());
                    }
                }
                break;
            case ESIM_MANAGER:
                // This page never builds an Intent or sets redirected. The dialog is shown only on
                // Android 9 and up when the chip type is ESIM and XESim reports enabled.
                // Afterwards the method reaches the failure path, so redirect() returns false and
                // the callback gets false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (SessionManager.getInstance(context).getXChipType() == XChipType.ESIM
                            && XESim.getInstance(context).isEnabled()) {
                        if (context instanceof AppCompatActivity) {
                            StatusFragment.showSimOptionDialogFragment(
                                    ((AppCompatActivity) context).getSupportFragmentManager(),
                                    bundle
                            );
                        }
                        if (context instanceof FragmentActivity) {
                            StatusFragment.showSimOptionDialogFragment(
                                    ((FragmentActivity) context).getSupportFragmentManager(),
                                    bundle
                            );
                        }
                    }
                }
                break;
            case X_MANAGER:
                intent = new Intent(context, XManagerActivity.class);
                break;
            case X_MANAGER_DETAILS:
                intent = new Intent(context, XManagerDetailsActivity.class);
                break;
            case SIM_TOOK_KIT: // sim-took-kit
                // The first choice launches the package named by AppUtils.getSTKPackage; otherwise
                // an explicit ACTION_MAIN targets the class from getSTKClass inside
                // com.android.stk. If both are null, the Intent stays null and the ALT chain is
                // tried.
                String stkPackage = AppUtils.getSTKPackage(context);
                if (stkPackage != null) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(stkPackage);
                } else {
                    String stkClass = AppUtils.getSTKClass(context);
                    if (stkClass != null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.android.stk", stkClass);
                    }
                }
                confirmLogin = false;
                break;
            // Each ALT page tries one fixed activity class in com.android.stk. A failure advances
            // to the next one at the end of redirect(), up to ALT9.
            case SIM_TOOK_KIT_ALT:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkMain");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT1:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkMenuActivity");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT2:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivity");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT3:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivityI");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT4:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivityII");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT5:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivityIII");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT6:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivityIV");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT7:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivity1");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT8:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivity11");
                confirmLogin = false;
                break;
            case SIM_TOOK_KIT_ALT9:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.stk", "com.android.stk.StkLauncherActivity111");
                confirmLogin = false;
                break;
            case GUIDE_DETAIL: // guide-detail
                intent = new Intent(context, SetupGuideActivity.class);
                confirmLogin = false;
                break;
            case ORDER_TRACKING: // order-tracking
                intent = new Intent(context, TrackOrderActivity.class);
                break;
            case IN_FLIGHT: // inflight
                intent = new Intent(context, InFlightActivity.class);
                break;
            case STARTER_PACK: // plans#starter-packs
                intent = new Intent(context, GetStarterPackActivity.class);
                break;
            case WALLET: // wallet
                intent = new Intent(context, WalletActivity.class);
                break;
            case WALLET_TOPUP: // wallet-topup
                intent = new Intent(context, WalletTopUpActivity.class);
                break;
            case LINK_PACK: // link-pack
                intent = new Intent(context, ScannerActivity.class);
                break;
            case PLAN_RECOMMENDER: // plan-recommender
                intent = new Intent(context, PlanRecommenderActivity.class);
                confirmLogin = false;
                break;
            case REQUEST_REPLACEMENT: // request-replacement
                // Replacement has no screen of its own. It builds a URL carrying the account
                // support id and the server language as query parameters, switches to WEB with the
                // in-app browser and restarts redirect(), so the callback reports WEB.
                setWebPageName(context.getString(R.string.activity_support_request_replacement_title));
                setWebUrl(String.format("%s?account_id=%s&lang=%s",
                        SessionManager.getInstance(context).getReplacementUrl(),
                        XUserAccount.getInstance(context).getAccountSupportId(),
                        XLocaleHelper.serverLangTransform(SessionManager.getInstance(context).getLocale())
                ));
                useInAppBrowser = true;
                redirectPage = Pages.WEB;
                return redirect();
            case REPLACE_PACK: // replace-pack
                intent = new Intent(context, ScannerActivity.class);
                // Opens the same scanner as LINK_PACK, with isReplacement set to true.
                bundle.putBoolean("isReplacement", true);
                break;
            case CHECK_MC_ELIGIBILITY:
                intent = new Intent(context, CheckEligibilityActivity.class);
                break;
            case REDEMPTION_STATUS:
                intent = new Intent(context, MastercardRedemptionStatusActivity.class);
                break;
            case PHONE_UNLOCK_INSTRUCTION:
                intent = new Intent(context, PhoneUnlockInstructionActivity.class);
                break;
            case WEB:
                // A null webUrl leaves the Intent null, and WEB has no fallback, so redirect()
                // returns false.
                if (webUrl != null) {
                    if (useInAppBrowser) {
                        intent = new Intent(context, WebViewActivity.class);
                        // The in-app browser receives its title, URL and two switches as extras;
                        // the title falls back to the app name.
                        bundle.putString(
                                "PAGE_TITLE",
                                webPageName == null ? context.getString(R.string.app_name) : webPageName
                        );
                        bundle.putString("PAGE_URL", webUrl);
                        bundle.putBoolean("EXCLUDE_VERSION", excludeAppVersion);
                        bundle.putBoolean("DISABLE_REFRESH", disableRefreshInAppBrowser);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    }
                }
                confirmLogin = false;
                break;
            // LOGIN needs no session, which is what ends the login detour below after one step.
            case LOGIN: // login
                intent = new Intent(context, LoginActivity.class);
                confirmLogin = false;
                break;
            case SHIPPING_PAGE: // shipping-page
                intent = new Intent(context, XCheckoutShippingInfoActivity.class);
                break;
            case ORDER_SUMMARY: // order-summary
                intent = new Intent(context, XCheckoutSummaryActivity.class);
                break;
            case EXTEND_PLAN_VALIDITY: // extend-plan-validity
                intent = new Intent(context, ExtendPlanValidityActivity.class);
                break;
        }
        if (intent != null) {
            try {
                // When the user is not logged in, the whole request is stored in SessionManager:
                // the prompt arguments, the page name and the bundle converted to a map. The login
                // screen then opens instead. LOGIN does not require login, so this recursion runs
                // once.
                if (confirmLogin && !SessionManager.getInstance(context).isLoggedIn()) {
                    SessionManager.getInstance(context).setRedirectOverridableStatus(overridable);
                    SessionManager.getInstance(context).setRedirectFromLoginStatus(true);
                    SessionManager.getInstance(context).setRedirectPromptStatus(onRedirectHome);
                    SessionManager.getInstance(context).setRedirectPromptTitle(redirectMessage);
                    SessionManager.getInstance(context).setRedirectPromptMessage(redirectDetails);
                    SessionManager.getInstance(context).setDeepLinkRedirect(redirectPage.toString());
                    SessionManager.getInstance(context).setDeepLinkParams(AppUtils.bundleToMap(bundle));
                    redirectPage = Pages.LOGIN;
                    return redirect();
                } else if (check) {
                    // resolveActivity returns null when no activity handles the Intent. Then
                    // nothing starts and redirected stays false, which lets the fallback chain
                    // take over.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.putExtras(bundle);
                        // If the target is already in the task, CLEAR_TOP finishes the activities
                        // above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        redirected = true;
                    }
                } else {
                    // Unchecked launch, used by WHATSAPP; a missing handler surfaces as an
                    // exception caught below.
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    redirected = true;
                }
            } catch (Exception e) {
                // Any failure while launching is logged and shown as a toast. The method then
                // continues to the fallback step with redirected false.
                e.printStackTrace();
                Toast.makeText(context, "App Not installed", Toast.LENGTH_LONG).show();
            }
        }

        // Success covers both a started Intent and an in-place tab switch. The callback gets the
        // page in force, which is LOGIN after a detour.
        if (redirected) {
            if (callback != null) callback.completed(true, redirectPage);
            return true;
        }

        // Try the next alternative for pages that may not be available on the device
        if (redirectPage == Pages.SIM_TOOK_KIT) {
            // Each failing page in the fallback chain is swapped for the next, and redirect() is
            // called again. For example, SIM_TOOK_KIT tries ALT, then ALT1 and onward to ALT9,
            // whose failure reaches the final else. SIM_MANAGER falls to DATA_ROAMING_SETTINGS and
            // then MOBILE_DATA_SETTINGS, and EXTERNAL_APP falls to PLAY_STORE and then
            // WEB_PLAY_STORE.
            redirectPage = Pages.SIM_TOOK_KIT_ALT;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT1;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT1) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT2;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT2) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT3;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT3) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT4;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT4) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT5;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT5) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT6;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT6) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT7;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT7) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT8;
        } else if (redirectPage == Pages.SIM_TOOK_KIT_ALT8) {
            redirectPage = Pages.SIM_TOOK_KIT_ALT9;
        } else if (redirectPage == Pages.SIM_MANAGER) {
            redirectPage = Pages.DATA_ROAMING_SETTINGS;
        } else if (redirectPage == Pages.DATA_ROAMING_SETTINGS) {
            redirectPage = Pages.MOBILE_DATA_SETTINGS;
        } else if (redirectPage == Pages.WHATSAPP) {
            redirectPage = Pages.WHATSAPP;
            return redirect();
        } else if (redirectPage == Pages.EXTERNAL_APP) {
            redirectPage = Pages.PLAY_STORE;
        } else if (redirectPage == Pages.PLAY_STORE) {
            redirectPage = Pages.WEB_PLAY_STORE;
        } else {
            // Pages with no fallback end here, and the callback hears false along with the page
            // that failed last.
            if (callback != null) callback.completed(false, redirectPage);
            return false;
        }

        // Retries with the fallback page and default arguments, reusing the bundle and fields
        // built so far.
        return redirect();
    }

    public XAppRedirection setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
        return this;
    }

    /**
     * Replaces the whole bundle, so extras set earlier by addExtra or by a "code:argument" route
     * are dropped; call it before addExtra. A null argument gives an empty bundle, so redirect()
     * always has one to attach.
     */
    public XAppRedirection setBundleExtra(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
        return this;
    }

    /**
     * Unlike the other setters, this one is not chainable. The callback fires from the last
     * redirect() call in a chain, not from each retry or detour.
     */
    public void setCallback(RedirectionCallback callback) {
        this.callback = callback;
    }

    public XAppRedirection setDisableRefreshInAppBrowser(boolean disableRefreshInAppBrowser) {
        this.disableRefreshInAppBrowser = disableRefreshInAppBrowser;
        return this;
    }

    public XAppRedirection setExcludeAppVersion(boolean excludeAppVersion) {
        this.excludeAppVersion = excludeAppVersion;
        return this;
    }

    /**
     * Changes only the page; extras and web fields already set stay in place and are used by the
     * new page.
     */
    public XAppRedirection setRedirectPage(Pages redirectPage) {
        this.redirectPage = redirectPage;
        return this;
    }

    public XAppRedirection setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
        return this;
    }

    /**
     * Only read for WEB; handleDeepLinking forces it on for web deep links.
     */
    public XAppRedirection setUseInAppBrowser(boolean useInAppBrowser) {
        this.useInAppBrowser = useInAppBrowser;
        return this;
    }

    public XAppRedirection setWebPageName(String webPageName) {
        this.webPageName = webPageName;
        return this;
    }

    /**
     * Required for WEB, which builds no Intent while this is null.
     */
    public XAppRedirection setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    /**
     * Sets the URL, title and browser choice in one call, as the live-chat route does.
     */
    public XAppRedirection setWebUrl(String webUrl, String webPageName, boolean useInAppBrowser) {
        this.webUrl = webUrl;
        this.webPageName = webPageName;
        this.useInAppBrowser = useInAppBrowser;
        return this;
    }

    /**
     * redirectedTo is the page in force when the chain stopped, such as LOGIN after a detour or
     * the last fallback tried.
     */
    public interface RedirectionCallback {
        void completed(boolean redirected, @Nullable Pages redirectedTo);
    }

    /**
     * Lets handleDeepLinking callers swap the parsed page before launch; returning the argument
     * keeps the page unchanged.
     */
    public interface RedirectOverride {
        Pages checkOverride(Pages redirectPage);
    }

    /**
     * Constant names double as accepted request text through valueOf, and the page name is saved
     * for the post-login redirect. Renaming a constant therefore changes which strings resolve;
     * the declaration order plays no part in this class.
     */
    public enum Pages {
        /**
         * Default page; redirect() has no case for it and reports false.
         */
        NONE,
        GET_DATA_PLAN,
        GET_GLOBAL_DATA,
        GET_LOCAL_DATA,
        REFER_FRIEND,
        ACCOUNT,
        COVERAGE,
        STATUS,
        TROUBLESHOOTING,
        GUIDE,
        CONTACT_SUPPORT,
        APPLY_PROMO,
        PAYMENT_METHOD,
        TRANSACTIONS,
        PLAN_RENEWAL_OPTIONS,
        NOTIFICATION,
        GET_PROMO_DATA,
        WEB,
        WHATSAPP,
        EXTERNAL_APP,
        PLAY_STORE,
        WEB_PLAY_STORE,
        PLANS_ACTIVE_UPCOMING,
        PLANS_ACTIVE_HISTORY,
        WIFI_SETTINGS,
        MOBILE_DATA_SETTINGS,
        DATA_ROAMING_SETTINGS,
        APN_SETTINGS,
        SIM_MANAGER,
        SIM_TOOK_KIT,
        SIM_TOOK_KIT_ALT,
        SIM_TOOK_KIT_ALT1,
        SIM_TOOK_KIT_ALT2,
        SIM_TOOK_KIT_ALT3,
        SIM_TOOK_KIT_ALT4,
        SIM_TOOK_KIT_ALT5,
        SIM_TOOK_KIT_ALT6,
        SIM_TOOK_KIT_ALT7,
        SIM_TOOK_KIT_ALT8,
        SIM_TOOK_KIT_ALT9,
        GUIDE_DETAIL,
        ORDER_TRACKING,
        WALLET,
        WALLET_TOPUP,
        HOME,
        IN_FLIGHT,
        STARTER_PACK,
        ESIM_MANAGER,
        X_MANAGER,
        X_MANAGER_DETAILS,
        LINK_PACK,
        PLAN_RECOMMENDER,
        REPLACE_PACK,
        REQUEST_REPLACEMENT,
        REDEMPTION_STATUS,
        CHECK_MC_ELIGIBILITY,
        PHONE_UNLOCK_INSTRUCTION,
        LOGIN,
        SHIPPING_PAGE,
        ORDER_SUMMARY,
        FAQ,
        EXTEND_PLAN_VALIDITY,
        GET_REGIONAL_PLAN,
        APP_BOXO_PARTNERS,
        PRODUCT_DETAIL,
        LOCAL_PRODUCT_LIST
    }
}
