/*
 * Keeps the app's session, account, device and feature-flag state in one private SharedPreferences
 * file, with a typed getter that has a fixed default and a setter that writes the value at once.
 * Model objects such as the user plan, device info and checkout model pass through setObject and
 * getObject, which turn them into Gson JSON text and back. Writing a null object removes its key,
 * so the getter's default JSON decides what an absent value reads as. getInstance builds a new
 * manager on each call, but all of them open the same named file, so a value written through one
 * is seen by the others. logout reads the login method and privacy flag, wipes the whole file,
 * signs the user out of the sign-in, analytics and messaging libraries, writes the privacy flag
 * back and restarts the app at SplashActivity.
 */
package com.garvivex.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.core.xChip.XChipType;
import com.garvivex.core.xChip.XSimStatus;
import com.garvivex.core.xServices.XNotificationService;
import com.garvivex.models.Dashboard.FeaturedCardObject;
import com.garvivex.models.Dashboard.UserPlan;
import com.garvivex.models.LinkPackObject;
import com.garvivex.models.LoggedInInfoObject;
import com.garvivex.models.MasterCardPreferredObject;
import com.garvivex.models.PaymentPay.Replacement;
import com.garvivex.models.XPacks.XPack;
import com.garvivex.models.Xcheckout.CheckoutModel;
import com.garvivex.models.lastLogin.LastLoginModel;
import com.garvivex.SplashActivity;
import com.garvivex.StartApplication;
import com.garvivex.TwilioCallActivity;
import com.garvivex.welcome.WelcomePageContentModel;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import siftscience.android.Sift;

/**
 * Thin wrapper over the "GarviVex" SharedPreferences file. Each setter commits immediately and
 * synchronously, so it blocks the calling thread on disk I/O, and values are visible to every
 * instance as soon as it returns. Getters fall back to the default shown in each call when a key
 * is missing.
 */
public class SessionManager {

    // Shared Preferences reference
    private SharedPreferences pref;

    // Editor reference for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // ##### Flexiroam Preferences
    public static final String KEY_SIFT_SCIENCE_BEACON_KEY = "siftsciencebeaconkey";
    /**
     * Sift SDK settings. The account id is stored as text and the status as an int; a missing
     * status reads as 0 and a missing id as "".
     */
    public static final String KEY_SIFT_SCIENCE_ACCOUNT_ID = "siftscienceaccountid";
    public static final String KEY_SIFT_SCIENCE_STATUS = "siftsciencestatus";
    public static final String KEY_KOUNT_MERCHANT_ID = "kountmerchantid";

    public static final String KEY_IMEI = "imei";
    public static final String KEY_ICCID = "iccid";
    public static final String KEY_ANDROID_ID = "androidid";
    public static final String KEY_DEVICE_NAME = "devicename";
    public static final String KEY_DEVICE_VERSION = "deviceversion";
    public static final String KEY_APP_VERSION = "appversion";
    public static final String KEY_DEVICE_LANG = "devicelang";
    public static final String VAL_DEVICE_PLATFORM = "android";

    // Pref other
    public static final String KEY_IS_LOGGED_IN = "isloggedin";

    /**
     * Values that KEY_LOGIN_METHOD can hold. logout compares the stored method with
     * VAL_LOGIN_METHOD_GOOGLE to decide whether it must also sign out of Google.
     */
    public static final String VAL_LOGIN_METHOD_EMAIL = "loginmethodemail";
    public static final String VAL_LOGIN_METHOD_GOOGLE = "loginmethodgoogle";
    public static final String VAL_LOGIN_METHOD_FB = "loginmethodfacebook";

    // Login
    public static final String KEY_LOGIN_METHOD = "loginmethod";

    /**
     * setLoggedInInfo writes the user id both here and under KEY_SETTINGS_UID. setSupportId can
     * later change this copy alone, and getLoggedInInfo does not return it.
     */
    public static final String KEY_SUPPORT_ID = "supportid";
    public static final String KEY_SUPPORT_NUMBER = "supportnumber";
    /**
     * isLoggedIn tests only this key. A stored uid means logged in and a missing one means logged
     * out, whatever KEY_IS_LOGGED_IN holds.
     */
    public static final String KEY_SETTINGS_UID = "settingsuid";
    public static final String KEY_SETTINGS_FNAME = "settingsfname";
    public static final String KEY_SETTINGS_LNAME = "settingslname";
    public static final String KEY_SETTINGS_EMAIL = "settingsemail";
    public static final String KEY_SETTINGS_MOBILE_VERIFICATION = "settingsmobileverification";
    /**
     * The three parts of the app Locale that setLocale writes and getLocale reads.
     * KEY_SETTINGS_LANGUAGE below is a separate text, written by setLoggedInInfo and
     * setLanguageAPI and not used to build the Locale.
     */
    public static final String KEY_SETTINGS_LANGUAGE_VARIANT = "settingslanguageVariant";
    public static final String KEY_SETTINGS_LANGUAGE_COUNTRY = "settingslanguageCountry";
    public static final String KEY_SETTINGS_LANGUAGE_LOCALE = "settingslanguagelocale";
    public static final String KEY_SETTINGS_LANGUAGE = "settingslanguage";
    /**
     * Filled from the login response's promo code field by setLoggedInUser; setMyReferralCode can
     * replace it later.
     */
    public static final String KEY_SETTINGS_MY_REFERRAL_CODE = "settingsmyreferralcode";
    public static final String KEY_SETTINGS_CARD_STATUS = "settingscardstatus";
    public static final String KEY_SETTINGS_ORDER_STATUS = "settingsorderstatus";
    public static final String KEY_SETTINGS_ACTIVE_STATUS = "settingsactivestatus";
    /**
     * Stored as an int, unlike most keys in this group. SharedPreferences throws
     * ClassCastException when a key is read with a different type from the one it was written
     * with, so the generic getString must not be used on it.
     */
    public static final String KEY_SETTINGS_ACTIVE_PLAN_COUNT = "settingsactiveplancount";
    /**
     * Written only by setMembershipValidity, not by setLoggedInInfo, yet getLoggedInInfo returns
     * it, as null when absent.
     */
    public static final String KEY_SETTINGS_VALIDITY = "settingsmembershipvalidity";
    public static final String KEY_SETTINGS_RATED_APP = "settingsratedapp";
    public static final String KEY_SETTINGS_PAY_TO_UNLOCK_STATUS = "settingspaytounlockstatus";
    /**
     * The country name has its own setter only, while the country id is also filled by
     * setLoggedInInfo and setCountryId.
     */
    public static final String KEY_SETTINGS_COUNTRY_NAME = "settingscountryname";
    public static final String KEY_SETTINGS_COUNTRY_ID = "settingscountryid";
    public static final String KEY_SETTINGS_NEW_USER = "settingsnewuser";
    public static final String KEY_SETTINGS_CC_LAST4 = "settingscclast4";
    public static final String KEY_SETTINGS_PHONENUMBER = "phonenumber";
    public static final String KEY_SETTINGS_ABOUTX = "aboutx";
    public static final String KEY_SETTINGS_CHALLENGE_IN = "challengein";
    /**
     * The one key logout writes back after clearing the file, so the policy acceptance outlives a
     * logout.
     */
    public static final String KEY_POLICY_ACCEPTED = "policyacepted";
    /**
     * setLocale sets this to true on every call. It goes back to false only through
     * setLanguageChanged.
     */
    public static final String KEY_LANGUAGE_CHANGED = "languagechanged";
    /**
     * The data balance keys are private, so they are reached only through the amount and unit
     * pairs below, each pair written in one commit.
     */
    private static final String KEY_DATA_BALANCE_AMOUNT = "databalanceamount";
    private static final String KEY_DATA_BALANCE_UNIT = "databalanceunit";
    private static final String KEY_GLOBAL_DATA_BALANCE_AMOUNT = "globaldatabalanceamount";
    private static final String KEY_GLOBAL_DATA_BALANCE_UNIT = "globaldatabalanceunit";

    public static final String KEY_CURRENTPLAN_TITLE = "currentplantitle";
    public static final String KEY_CURRENT_MCC_MNC = "currentmccmnc";
    public static final String KEY_CURRENT_XSIM_ICCID = "currentxsimiccid";
    public static final String KEY_XSIM_ICCID = "xsimiccid";
    /**
     * Subscription ids are stored as ints and read as -1 when nothing is stored.
     */
    public static final String KEY_ESIM_SUBSCRIPTION_ID = "esimsubscriptionid";
    public static final String KEY_NON_ESIM_SUBSCRIPTION_ID = "nonesimsubscriptionid";
    public static final String KEY_DAYS_LEFT = "daysleft";
    /**
     * Private, so only the challenge methods below touch them. The end time is a long and the
     * started marker an int, and each must be read with the getter of the same type.
     */
    private static final String KEY_CHALLENGE_STARTED = "challengestarted";
    private static final String KEY_CHALLENGE_END_TIME = "challengeendtime";
    public static final String KEY_STARTERPACK_STATUS = "starterpackstatus";
    public static final String KEY_TRIAL_STATUS = "trialstatus";
    public static final String KEY_TRIAL_VALUE = "trialvalue";
    public static final String KEY_TRIAL_PACK_STATUS = "trialpackstatus";
    public static final String KEY_TRIAL_SKU = "trialsku";

    public static final String KEY_SETTINGS_REQUEST_TYPE = "settingsrequest_type";

    /**
     * Private, so it is reached only through setReferralCodeUsed and getReferralCodeUsed.
     */
    private static final String KEY_REFERRAL_CODE_USED = "referralcodeused";
    public static final String KEY_REFERRAL_COUNT = "referralcount";
    /**
     * The received referral code and the deep-link redirect are plain text and read as "" when
     * absent.
     */
    public static final String KEY_RECEIVED_REFCODE = "receivedrefcode";
    public static final String KEY_DEEP_LINK_REDIRECT = "deeplinkredirect";

    public static final String KEY_GUIDES_LOG = "setupguideslog";
    /**
     * Guides content and its version are plain text, stored and returned as given.
     */
    public static final String KEY_GUIDES_CONTENT = "guidescontent";
    public static final String KEY_GUIDES_VERSION = "guidesversion";
    /**
     * Holds JSON text for a list of XPack. setXPacksContent stores it as given and
     * getXPacksContent parses it.
     */
    public static final String KEY_XPACKS_CONTENT = "xpackscontent";
    public static final String KEY_XESIM_ACTIVATION_CODE = "xesimactivationcode";

    public static final String KEY_REFERRAL_VALUE = "referralvalue";
    public static final String KEY_REFERRAL_MSG = "referralmessage";
    public static final String KEY_REFERRAL_PROMO_STATUS = "referralpromostatus";

    public static final String KEY_PUSH_NOTI_TOKEN = "pushnotificationtoken";
    public static final String PUSH_NOTIFICATION = "pushnotification";
    /**
     * Holds the name text of an XChipType constant, which getXChipType turns back with valueOf.
     */
    public static final String KEY_X_CHIP_TYPE = "xchiptype";

    public static final String KEY_FB_EVENTS_ENABLED = "fbeventsenabled";
    public static final String KEY_FB_PROMO_VALUE = "fbpromovalue";
    public static final String KEY_SHOW_BILLING = "showbillinginfo";
    public static final String KEY_CAMPAIGN_ID = "campaignid";

    /**
     * Holds a comma-joined list of texts, built by setSeenCountryPlan and split again by
     * getSeenCountryPlan.
     */
    public static final String KEY_SEEN_COUNTRY_PLAN = "seencountryplan";
    public static final String KEY_SEEN_COUNTRY_PLAN_INTRO = "seencountryplanintro";

    /**
     * Payment option flags kept as "1" or "0" text. Their getters default the first three to "1"
     * and the fourth to "0".
     */
    public static final String KEY_ALLOW_3D = "allow3d";
    public static final String KEY_ALLOW_STRIPE = "allowstripe";
    public static final String KEY_ALLOW_ALIPAY = "allowalipay";
    public static final String KEY_ALLOW_ADYEN = "allowadyen";

    public static final String KEY_SHOW_TRIPADVISOR = "showtripadvisor";
    public static final String PLAN_MAX_YEAR_DURATION = "planmaxduration";

    /**
     * Holds the Gson JSON of a LinkPackObject, written through setObject.
     */
    public static final String KEY_JUST_LINKED = "justlinkedchip";
    public static final String KEY_LAST_UPDATED_COUNTRIES = "lastupdatedcountries";

    /**
     * Holds an XSimStatus name. getXSimStatus falls back to UNKNOWN for text it cannot read.
     */
    public static final String KEY_X_SIM_STATUS = "xsimstatus";

    public static final String KEY_X_KIT_SHORTCUT = "xkitshortcut";

    public static final String KEY_NO_PAYMENT_MSG = "nopaymentmsg";
    public static final String KEY_NO_PAYMENT = "nopayment";

    /**
     * The loaded marker is a boolean kept apart from the request fields; setX2RequestData does not
     * change it.
     */
    public static final String KEY_X2_REQUEST_DATA_LOADED = "x2requestLoaded";
    /**
     * The status is an int and the other X2 request fields are texts. setX2RequestData writes them
     * all in one commit and getX2RequestData reads them back as one map.
     */
    public static final String KEY_X2_REQUEST_STATUS = "x2requeststatus";
    public static final String KEY_X2_REQUEST_TITLE = "x2requesttitle";
    public static final String KEY_X2_REQUEST_LAUNCH_MSG = "x2requestlaunchmsg";
    public static final String KEY_X2_REQUEST_DETAILS = "x2requestdetails";
    public static final String KEY_X2_REQUEST_CODE_DATA = "x2requestqrcodedata";
    public static final String KEY_X2_REQUEST_CODE_MSG = "x2requestqrcodemsg";
    public static final String KEY_X2_REQUEST_SCAN_STATUS_TITLE = "x2requestscanstatustitle";
    public static final String KEY_X2_REQUEST_SCAN_STATUS_MSG = "x2requestscanstatusmsg";
    public static final String KEY_X2_REQUEST_SCAN_STATUS_BT = "x2requestscanstatusbt";

    public static final String KEY_X2_STATUS = "x2status";

    /**
     * Both auto-scan flags default to true. The first backs isEnableAutoScan and the second
     * getCanRequestAutoScan.
     */
    public static final String KEY_XAUTO_SCAN_ENABLED = "xautoscanenabled";
    public static final String KEY_XAUTO_SCAN_STATUS = "xautoscanstatus";
    /**
     * The API base and ping URLs read as null when absent. logout clears them along with every
     * other key.
     */
    public static final String KEY_API_BASE_URL = "xapibaseurl";
    public static final String KEY_API_PING_URL = "xapipingurl";

    public static final String HAS_PUSH_NOTIFICATION = "haspushnotification";

    public static final String KEY_BOOK_AHEAD_DIALOG_STATUS = "bookaheaddialogstatus";
    /**
     * Private int, reached only through getCoverageDownloaded and setCoverageDownloaded.
     */
    private static final String KEY_COVERAGE_DOWNLOADED = "coveragedownloaded";

    public static final String KEY_USER_PLAN_STATUS = "userplanstatus";
    public static final String KEY_USER_PLAN_STATUS_VALUE = "userplanstatusvalue";
    public static final String KEY_USER_PLAN_BALANCE_TITLE = "userplanbalancetitle";
    public static final String KEY_USER_PLAN_PLAN_TITLE = "userplanplantitle";
    public static final String KEY_USER_PLAN_PLAN_DESC = "userplanplandesc";
    public static final String KEY_USER_PLAN_IMG_URL = "userplanimgurl";
    public static final String KEY_USER_PLAN_BT_TITLE = "userplanbuttontitle";
    public static final String KEY_USER_PLAN_INFO = "userplaninfo";
    public static final String KEY_USER_PLAN_REDIRECT = "userplanredirect";

    /**
     * Stored as a boolean, although setWalletEnabled takes text and keeps true only for "1".
     */
    public static final String KEY_WALLET_ENABLED = "walletenabled";
    public static final String KEY_WALLET_BALANCE = "walletbalance";
    public static final String KEY_WALLET_BALANCE_UNIT = "walletbalanceunit";
    public static final String KEY_WALLET_BALANCE_VALUE = "walletbalancevalue";
    /**
     * Backs setWalletOpened and getWalletOpened and reads false until it is set.
     */
    public static final String KEY_WALLET_FIRSTTIME = "walletfirsttime";
    public static final String KEY_MEMBERSHIP_SUBSCRIPTION = "membershipsubscription";
    /**
     * The membership subscription and its list are kept as plain text and read as "" when absent.
     */
    public static final String KEY_MEMBERSHIP_SUBSCRIPTION_LIST = "membershipsubscriptionlist";

    public static final String KEY_LINKED_PLAN_ID = "linkedplanid";
    /**
     * The linked-pack flag is a boolean, while the plan id and message are text.
     */
    public static final String KEY_LINKED_FLEXI_PACK = "linkedflexiplan";
    public static final String KEY_LINKED_MSG = "linkedmsg";

    public static final String KEY_SETTINGS_FREEDATAGIVEN = "settingsfreedatagiven";

    /**
     * The in-flight status defaults to true and its option list to "".
     */
    public static final String KEY_INFLIGHT_OPTION_STATUS = "inflightoptionstatus";
    public static final String KEY_INFLIGHT_OPTION_LIST = "inflightoptionlist";

    public static final String KEY_SWITCHED_SIM = "switchedsim";

    /**
     * A second locale, kept apart from the app locale keys. setSysLocale writes these without
     * touching KEY_LANGUAGE_CHANGED.
     */
    public static final String KEY_SYS_SETTINGS_LANGUAGE_VARIANT = "syssettingslanguageVariant";
    public static final String KEY_SYS_SETTINGS_LANGUAGE_COUNTRY = "syssettingslanguageCountry";
    public static final String KEY_SYS_SETTINGS_LANGUAGE_LOCALE = "syssettingslanguagelocale";

    // Device info, user plan, last login and other objects, kept as Gson JSON text
    public static final String KEY_DEVICE_INFO = "deviceinfo";
    /**
     * Writing a null object to any of these removes the key. Its getter then returns its own
     * default, which is an empty object for some keys and null for others.
     */
    public static final String KEY_USER_PLAN = "userplan";
    public static final String KEY_LAST_LOGIN = "lastlogin";
    public static final String KEY_FEATURED_CARD = "featuredcard";
    public static final String KEY_MASTERCARD_PREF = "mastercardpref";
    public static final String KEY_CHECKOUT_MODEL = "checkoutmodel";
    public static final String KEY_REPLACEMENT_PACK = "replacementpack";
    public static final String KEY_DEEP_LINK_PARAMS = "deeplinkparams";
    public static final String KEY_PR_INTRO_CONTENT = "printrocontent";

    // Last login details from the login response
    public static final String KEY_LAST_LOGIN_EMAIL = "lastloginemail";
    /**
     * These plain-text fields are separate from the KEY_LAST_LOGIN JSON object. setLastLogin and
     * setLastLoginObject each update only their own keys.
     */
    public static final String KEY_LAST_LOGIN_NOLOGIN = "lastloginnologin";
    public static final String KEY_LAST_LOGIN_LNAME = "lastloginlname";
    public static final String KEY_LAST_LOGIN_METHOD = "lastloginmethod";
    public static final String KEY_LAST_LOGIN_MCC_ID = "lastloginmccid";
    /**
     * Like every other key here, it is removed when logout clears the file.
     */
    public static final String KEY_LAST_LOGIN_REFRESH_TOKEN = "lastloginrefreshtoken";
    public static final String KEY_LAST_LOGIN_SAPFLAG = "lastloginsapflag";
    public static final String KEY_LAST_LOGIN_CODE = "lastlogincode";
    public static final String KEY_LAST_LOGIN_FNAME = "lastloginfname";
    public static final String KEY_LAST_LOGIN_PHOTO = "lastloginphoto";

    // Dashboard links, texts and flags
    public static final String KEY_PRIVACY_URL = "privacyurl";
    public static final String KEY_TERMS_URL = "termsurl";
    public static final String KEY_REFERRAL_TERMS_URL = "referraltermsurl";
    public static final String KEY_FAQ_URL = "faqurl";
    public static final String KEY_WALLET_FAQ_URL = "walletfaqurl";
    public static final String KEY_REPLACEMENT_URL = "replacementurl";
    public static final String KEY_SELF_SUPPORT_URL = "selfsupporturl";
    public static final String KEY_HELP_CENTER_URL = "helpcenterurl";
    /**
     * Support and program flags are booleans and read as false until stored.
     */
    public static final String KEY_ENABLE_SELF_SUPPORT = "enableselfsupport";
    public static final String KEY_ENABLE_WA_SUPPORT = "enablewasupport";
    public static final String KEY_ENABLE_LN_SUPPORT = "enablelnsupport";
    public static final String KEY_ENABLE_REPLACEMENT_SUPPORT = "enablereplacementsupport";
    public static final String KEY_ENABLE_LOYALTY_PROGRAM = "enableloyaltyprogram";
    public static final String KEY_USER_HOME_COUNTRY = "userhomecountry";
    public static final String KEY_GDP_DESC = "gdpdesc";
    public static final String KEY_BTN_DESC = "btndesc";
    public static final String KEY_SHOW_SWITCH_TO_X_BUTTON = "showswitchtoxbutton";
    public static final String KEY_USER_FLOW = "userflow";
    public static final String KEY_USER_GROUP = "usergroup";
    public static final String KEY_MOBILE_LOGIN_NOTE = "mobileloginnote";
    /**
     * Stored as a boolean that setPlanRecommenderEnabled derives from an int.
     */
    public static final String KEY_PLAN_RECOMMENDER_ENABLED = "planrecommenderenabled";
    public static final String KEY_PLAN_RECOMMENDER_INTRO_OPENED = "planrecommenderintroopened";
    public static final String KEY_WELCOME_SCREEN_OPENED = "welcomescreenopened";
    public static final String KEY_ENABLE_AUTO_ESIM = "enableautoesim";
    public static final String KEY_ACTIVATE_ESIM_SKU = "activateesimsku";
    public static final String KEY_XSIM_SKU = "xsimsku";

    // Redirect held while the user logs in
    public static final String KEY_REDIRECT_PROMPT_STATUS = "redirectpromptstatus";
    /**
     * The pending redirect's prompt flag, title and message, plus whether it may be overridden and
     * whether it came from login. All read as false or "" until set.
     */
    public static final String KEY_REDIRECT_PROMPT_TITLE = "redirectprompttitle";
    public static final String KEY_REDIRECT_PROMPT_MSG = "redirectpromptmsg";
    public static final String KEY_REDIRECT_OVERRIDABLE = "redirectoverridable";
    public static final String KEY_REDIRECT_FROM_LOGIN = "redirectfromlogin";

    /**
     * Log tag for the constructor's debug line and for the editor error in setPushNotiToken.
     */
    private static final String TAG = "------SessionManager";

    // Sharedpref file name
    private static final String PREF_NAME = "GarviVex";

    // Constructor
    private SessionManager(Context context) {
        // Kept for logout, which uses it for the AppsFlyer event, the Google client, the service
        // stop, the country table clear and the cache clearing.
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        pref = _context.getSharedPreferences(PREF_NAME, 0);
        // One editor serves the instance for its whole life. Each setter puts its values and then
        // commits through it, so no edits stay pending between calls.
        editor = pref.edit();
        Log.d(TAG, "SessionManager initialized");
    }

    // Creates a new manager bound to the given context
    public static SessionManager getInstance(Context context) {
        // Nothing is cached, so every call builds a new manager and editor. Android returns the
        // same SharedPreferences object for the same file name within a process, so all managers
        // share one view of the data.
        SessionManager session = new SessionManager(context);
        return session;
    }

    /**
     * Called from isLoggedIn only, and it writes the flag with its own commit.
     */
    private void setIsLoggedIn(boolean isloggedin) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isloggedin);
        editor.commit();
    }

    /**
     * Writes the logged-in user's fields and the logged-in flag together. A null argument removes
     * that key instead of storing null, because putString(key, null) acts as a remove. For
     * example, a null uid leaves KEY_SETTINGS_UID absent, so isLoggedIn still returns false even
     * though the flag was set.
     */
    public void setLoggedInInfo(String uid, String fName, String lName,
                                String email, String verification, String lang, String referralCode,
                                String cardStatus, String orderStatus, String availability, String rateus,
                                String unlock, String logInMethod, String isNew, String countryId,
                                String freeDataGiven, String requestType) {

        // The same uid goes under both the support id key and the settings uid key.
        editor.putString(KEY_SUPPORT_ID, uid);
        editor.putString(KEY_SETTINGS_UID, uid);
        editor.putString(KEY_SETTINGS_FNAME, fName);
        editor.putString(KEY_SETTINGS_LNAME, lName);
        editor.putString(KEY_SETTINGS_EMAIL, email);
        editor.putString(KEY_SETTINGS_MOBILE_VERIFICATION, verification);
        editor.putString(KEY_SETTINGS_LANGUAGE, lang);
        editor.putString(KEY_SETTINGS_MY_REFERRAL_CODE, referralCode);
        editor.putString(KEY_SETTINGS_CARD_STATUS, cardStatus);
        editor.putString(KEY_SETTINGS_ORDER_STATUS, orderStatus);
        // availability is stored under KEY_SETTINGS_ACTIVE_STATUS, the key getMembershipStatus
        // reads.
        editor.putString(KEY_SETTINGS_ACTIVE_STATUS, availability);
        editor.putString(KEY_SETTINGS_RATED_APP, rateus);
        editor.putString(KEY_SETTINGS_PAY_TO_UNLOCK_STATUS, unlock);
        // The flag is set in the same commit as the user fields, so no reader sees it without
        // them.
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.putString(KEY_LOGIN_METHOD, logInMethod);
        editor.putString(KEY_SETTINGS_NEW_USER, isNew);
        editor.putString(KEY_SETTINGS_COUNTRY_ID, countryId);
        editor.putString(KEY_SETTINGS_FREEDATAGIVEN, freeDataGiven);
        editor.putString(KEY_SETTINGS_REQUEST_TYPE, requestType);
        editor.commit();
    }

    /**
     * Stores the login response's user through setLoggedInInfo, so the same keys are written.
     */
    public void setLoggedInUser(LoggedInInfoObject user) {
        // The arguments follow setLoggedInInfo's order. For example, getMypromocode fills the
        // referral code, getActive_status the availability, and getLogin_source the login method
        // that logout later checks.
        setLoggedInInfo(user.getUser_id(), user.getFname(), user.getLname(), user.getEmail(),
                user.getMobile_verification(), user.getLanguage(), user.getMypromocode(),
                user.getCardstatus(), user.getOrder_status(), user.getActive_status(),
                user.getRatedapp(), user.getPaytounlocklink_status(), user.getLogin_source(),
                user.getNewuser(), user.getCountry_id(), user.getFreedatagiven(),
                user.getRequest_type());
    }

    /**
     * The last-login details of the login response, written in one commit.
     */
    public void setLastLogin(String email, String noLogin, String lName, String loginMethod,
                             String mccId, String refreshToken, String sapFlag, String code,
                             String fName, String photo) {
        editor.putString(KEY_LAST_LOGIN_EMAIL, email);
        editor.putString(KEY_LAST_LOGIN_NOLOGIN, noLogin);
        editor.putString(KEY_LAST_LOGIN_LNAME, lName);
        editor.putString(KEY_LAST_LOGIN_METHOD, loginMethod);
        editor.putString(KEY_LAST_LOGIN_MCC_ID, mccId);
        editor.putString(KEY_LAST_LOGIN_REFRESH_TOKEN, refreshToken);
        editor.putString(KEY_LAST_LOGIN_SAPFLAG, sapFlag);
        editor.putString(KEY_LAST_LOGIN_CODE, code);
        editor.putString(KEY_LAST_LOGIN_FNAME, fName);
        editor.putString(KEY_LAST_LOGIN_PHOTO, photo);
        editor.commit();
    }

    public void setLastLoginObject(LastLoginModel lastLogin) {
        // setObject serializes it to JSON. Passing null removes the stored record, so
        // getLastLoginObj then returns null.
        setObject(KEY_LAST_LOGIN, lastLogin);
    }

    /**
     * Returns null when no last-login record is stored.
     */
    public LastLoginModel getLastLoginObj() {
        return getObject(KEY_LAST_LOGIN, null, LastLoginModel.class);
    }

    public void setCountryName(String countryName) {
        editor.putString(KEY_SETTINGS_COUNTRY_NAME, countryName);
        editor.commit();
    }

    public String getCountryName() {
        return pref.getString(KEY_SETTINGS_COUNTRY_NAME, "");
    }

    /**
     * Order matters here. Values to keep are read first, the file is cleared, outside sessions are
     * ended, the kept flag is written back, and only then is SplashActivity started. _context
     * serves the library calls and the clean-up, while the context argument only starts the
     * activity.
     */
    public void logout(Context context) {
        // Keep the privacy acceptance across the logout
        boolean privacy = getPrivacyAccepted();
        // Read before the preferences are cleared
        String login = getLoginMethod();

        // Removes every key in the "GarviVex" file, including device info, locale, API URLs and
        // the push token, not only the user fields. Anything that must outlive a logout has to be
        // read before this line and written back after it, as the privacy flag is.
        editor.clear();
        editor.commit();

        // ### AppsFlyer
        AppsFlyerLib.getInstance()
                .logEvent(_context, "frx_logout", null);

        // Uses the value read before the clear. A missing method reads as "", so equals cannot
        // meet a null; the Google branch is then skipped and no client is built.
        if (login.equals(VAL_LOGIN_METHOD_GOOGLE)) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            // A new client is built for this sign-out alone. It is connected and then given its
            // callbacks.
            final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(
                    _context).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            mGoogleApiClient.connect();

            // callback will be called asynchronously
            mGoogleApiClient
                    .registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnectionSuspended(int arg0) {
                        }

                        @Override
                        public void onConnected(@Nullable Bundle arg0) {
                            // Sign-out is tried only when the client reports itself connected. A
                            // suspended connection does nothing.
                            if (mGoogleApiClient.isConnected()) {
                                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                            }
                        }
                    });
        }
        // The Facebook logout runs for every login method, not only for Facebook logins.
        com.facebook.login.LoginManager.getInstance().logOut();

        // Stops messages sent to the "global" topic from reaching this install.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        // ### end of FCM unsubscription code

        TwilioCallActivity.unregisterReceiver(_context);
        // Clears the user id given to the Sift SDK.
        Sift.unsetUserId();
        // Put the privacy acceptance back
        setPrivacyAccepted(privacy);
        // Stop the notification service
        Context appContext = _context;
        // Uses the context held since construction, not the context argument.
        Intent intent = XNotificationService.getServiceIntent(appContext);
        appContext.stopService(intent);

        // The CleverTap calls run only when StartApplication has an instance; without one, logout
        // still goes on.
        if (StartApplication.getCleverTapInstance() != null) {
            // Opt out of CT tracking
            StartApplication.getCleverTapInstance().setOptOut(true);
            // Report the logout event
            StartApplication.getCleverTapInstance().pushEvent("User Logged Out");
            // Disable all push messages for the profile
            Map<String, Object> profileUpdate = new HashMap<>();
            profileUpdate.put("MSG-push-all", false);
            StartApplication.getCleverTapInstance().pushProfile(profileUpdate);
        }

        // Clear the countries database. Room refuses the main thread, so the delete runs in the
        // background. A failure there is only printed, so logout still finishes.
        AsyncTask.execute(() -> {
            // The delete is not awaited, so SplashActivity may start while the table still holds
            // rows.
            try {
                AppLocalDatabase.getInstance(_context).getCountryDao().clearCountrisTable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Clear cached files
        AppUtils.clearCache(_context);

        // Clear cached images
        XImage.clearMemCache();

        // The restart uses the context argument. FLAG_ACTIVITY_NEW_TASK lets it start the activity
        // even when that context is not an Activity.
        Intent i = new Intent(context, SplashActivity.class);
        // Suppresses the transition animation when the splash screen appears.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);


        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Restart from the splash screen
        context.startActivity(i);
    }

    /**
     * Get stored session data
     */
    public String getIsNewUser() {
        // Raw text as stored, "" when absent; isNewUser interprets it.
        return pref.getString(KEY_SETTINGS_NEW_USER, "");
    }

    /**
     * Only "1" counts as a new user. Trace: "1" maps to 2 and returns true; "0" or a missing key
     * (read as "0") maps to 1 and returns false; any other text, such as "" or "yes", leaves -1
     * and returns false.
     */
    public boolean isNewUser() {
        boolean ret = false;
        String newUser = pref.getString(KEY_SETTINGS_NEW_USER, "0");
        int newUserInt = -1;
        // The value cannot be null here, because putString with null removes the key and the "0"
        // default then applies.
        switch (newUser) {
            case "0":
                newUserInt = 1;
                break;
            case "1":
                newUserInt = 2;
                break;
        }
        if (newUserInt == 2 ) {
            ret = true;
        }
        return ret;
    }

    public void setNotNewUserAnymore() {
        // Writes "0", which isNewUser reads as not new.
        editor.putString(KEY_SETTINGS_NEW_USER, "0");
        editor.commit();
    }

    /**
     * Generic readers with zero, null or false defaults. The caller must use the type the key was
     * written with, or SharedPreferences throws ClassCastException.
     */
    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public float getFloat(String key) {
        return pref.getFloat(key, 0);
    }

    /**
     * Returns null, not "", for a missing key; the overload below lets the caller choose the
     * default.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Generic writers. The overload follows the argument's static type, so set(k, 5) stores an int
     * and set(k, 5L) a long, and each must be read back with the matching getter.
     */
    public void set(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void set(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void set(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A null value removes the key, so a later read returns the getter's default.
     */
    public void set(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void set(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * With nothing stored this builds new Locale("en", "US", ""), which is en_US.
     */
    public Locale getSysLocale() {
        String language = pref.getString(KEY_SYS_SETTINGS_LANGUAGE_LOCALE, "en");
        String country = pref.getString(KEY_SYS_SETTINGS_LANGUAGE_COUNTRY, "US");
        String variant = pref.getString(KEY_SYS_SETTINGS_LANGUAGE_VARIANT, "");
        Locale systemLocal = new Locale(language, country, variant);
        return systemLocal;
    }

    /**
     * Unlike setLocale, this does not raise KEY_LANGUAGE_CHANGED.
     */
    public void setSysLocale(String language, String country, String variant) {

        editor.putString(KEY_SYS_SETTINGS_LANGUAGE_LOCALE, language);
        editor.putString(KEY_SYS_SETTINGS_LANGUAGE_COUNTRY, country);
        editor.putString(KEY_SYS_SETTINGS_LANGUAGE_VARIANT, variant);
        editor.commit();
    }

    /**
     * Built from the three app-locale keys, en_US when none is stored, and independent of
     * getSysLocale.
     */
    public Locale getLocale() {
        String language = pref.getString(KEY_SETTINGS_LANGUAGE_LOCALE, "en");
        String country = pref.getString(KEY_SETTINGS_LANGUAGE_COUNTRY, "US");
        String variant = pref.getString(KEY_SETTINGS_LANGUAGE_VARIANT, "");
        Locale appLocale = new Locale(language, country, variant);
        return appLocale;
    }

    /**
     * Also sets KEY_LANGUAGE_CHANGED in the same commit, even when the locale is unchanged. The
     * flag stays true until setLanguageChanged(false).
     */
    public void setLocale(String language, String country, String variant) {

        editor.putString(KEY_SETTINGS_LANGUAGE_LOCALE, language);
        editor.putString(KEY_SETTINGS_LANGUAGE_COUNTRY, country);
        editor.putString(KEY_SETTINGS_LANGUAGE_VARIANT, variant);
        editor.putBoolean(KEY_LANGUAGE_CHANGED, true);
        editor.commit();
    }

    public void setLanguageChanged(boolean isChanged) {
        editor.putBoolean(KEY_LANGUAGE_CHANGED, isChanged);
        editor.commit();
    }

    public boolean getLanguageChanged() {
        return pref.getBoolean(KEY_LANGUAGE_CHANGED, false);
    }

    /**
     * Writes KEY_SETTINGS_LANGUAGE, which setLoggedInInfo also writes. getLocale does not read it.
     */
    public void setLanguageAPI(String language) {
        editor.putString(KEY_SETTINGS_LANGUAGE, language);
        editor.commit();
    }

    public String getLanguageAPI() {
        return pref.getString(KEY_SETTINGS_LANGUAGE, "");
    }

    public void setRequestType(String requestType) {
        editor.putString(KEY_SETTINGS_REQUEST_TYPE, requestType);
        editor.commit();
    }

    public String getRequestType() {
        return pref.getString(KEY_SETTINGS_REQUEST_TYPE, "");
    }

    /**
     * Returns the uid copy written by setLoggedInInfo, or a later setSupportId value.
     */
    public String getSupportId() {
        return pref.getString(KEY_SUPPORT_ID, "");
    }

    public void setSupportId(String value) {
        editor.putString(KEY_SUPPORT_ID, value);
        editor.commit();
    }

    /**
     * Builds a fresh map of 19 entries on each call, one per settings key. Absent keys map to null
     * for most fields, but to "" for email, phone number, country name and request type. The map
     * holds all 19 keys every time, so containsKey cannot tell a stored value from a missing one.
     */
    public HashMap<String, String> getLoggedInInfo() {
        HashMap<String, String> info = new HashMap<String, String>();

        info.put(KEY_SETTINGS_UID, pref.getString(KEY_SETTINGS_UID, null));
        info.put(KEY_SETTINGS_FNAME, pref.getString(KEY_SETTINGS_FNAME, null));
        info.put(KEY_SETTINGS_LNAME, pref.getString(KEY_SETTINGS_LNAME, null));
        info.put(KEY_SETTINGS_EMAIL, pref.getString(KEY_SETTINGS_EMAIL, ""));
        // Phone number, country name and validity are read here although setLoggedInInfo does not
        // write them; they come from their own setters.
        info.put(KEY_SETTINGS_PHONENUMBER,
                pref.getString(KEY_SETTINGS_PHONENUMBER, ""));
        info.put(KEY_SETTINGS_COUNTRY_NAME,
                pref.getString(KEY_SETTINGS_COUNTRY_NAME, ""));
        info.put(KEY_SETTINGS_MOBILE_VERIFICATION,
                pref.getString(KEY_SETTINGS_MOBILE_VERIFICATION, null));
        info.put(KEY_SETTINGS_LANGUAGE,
                pref.getString(KEY_SETTINGS_LANGUAGE, null));
        info.put(KEY_SETTINGS_MY_REFERRAL_CODE,
                pref.getString(KEY_SETTINGS_MY_REFERRAL_CODE, null));
        info.put(KEY_SETTINGS_CARD_STATUS,
                pref.getString(KEY_SETTINGS_CARD_STATUS, null));
        info.put(KEY_SETTINGS_ORDER_STATUS,
                pref.getString(KEY_SETTINGS_ORDER_STATUS, null));
        info.put(KEY_SETTINGS_ACTIVE_STATUS,
                pref.getString(KEY_SETTINGS_ACTIVE_STATUS, null));
        info.put(KEY_SETTINGS_VALIDITY,
                pref.getString(KEY_SETTINGS_VALIDITY, null));
        info.put(KEY_SETTINGS_RATED_APP,
                pref.getString(KEY_SETTINGS_RATED_APP, null));
        info.put(KEY_SETTINGS_PAY_TO_UNLOCK_STATUS,
                pref.getString(KEY_SETTINGS_PAY_TO_UNLOCK_STATUS, null));
        info.put(KEY_SETTINGS_COUNTRY_ID,
                pref.getString(KEY_SETTINGS_COUNTRY_ID, null));
        info.put(KEY_SETTINGS_NEW_USER, pref.getString(KEY_SETTINGS_NEW_USER, null));
        info.put(KEY_SETTINGS_FREEDATAGIVEN, pref.getString(KEY_SETTINGS_FREEDATAGIVEN, null));
        info.put(KEY_SETTINGS_REQUEST_TYPE, pref.getString(KEY_SETTINGS_REQUEST_TYPE, ""));

        return info;
    }

    /**
     * Looks only at the uid entry. When the uid is present it also writes KEY_IS_LOGGED_IN as true
     * and commits, so each positive check costs a disk write.
     */
    public boolean isLoggedIn() {
        if (getLoggedInInfo().get(KEY_SETTINGS_UID) == null) {
            return false;
        }
        setIsLoggedIn(true);
        return true;
    }

    public void setFirstName(String fName) {
        editor.putString(KEY_SETTINGS_FNAME, fName);
        editor.commit();
    }

    public void setLastName(String lName) {
        editor.putString(KEY_SETTINGS_LNAME, lName);
        editor.commit();
    }

    public void setEmail(String email) {
        editor.putString(KEY_SETTINGS_EMAIL, email);
        editor.commit();
    }

    public String getEmail() {
        return pref.getString(KEY_SETTINGS_EMAIL, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        editor.putString(KEY_SETTINGS_PHONENUMBER, phoneNumber);
        editor.commit();
    }

    public String getPhoneNumber() {
        return pref.getString(KEY_SETTINGS_PHONENUMBER, "");
    }

    /**
     * Returns "" when absent, so logout can call equals on the result.
     */
    public String getLoginMethod() {
        return pref.getString(KEY_LOGIN_METHOD, "");
    }

    public void setMyReferralCode(String myReferralCode) {
        editor.putString(KEY_SETTINGS_MY_REFERRAL_CODE, myReferralCode);
        editor.commit();
    }

    public void setReferralCodeUsed(String referralCodeUsed) {
        editor.putString(KEY_REFERRAL_CODE_USED, referralCodeUsed);
        editor.commit();
    }

    public void setReferralCount(String referralCount) {
        editor.putString(KEY_REFERRAL_COUNT, referralCount);
        editor.commit();
    }

    public String getReferralCodeUsed() {
        return pref.getString(KEY_REFERRAL_CODE_USED, "");
    }

    public String getReferralCount() {
        return pref.getString(KEY_REFERRAL_COUNT, "");
    }

    public void setReferralPromoStatus(String promoStatus) {
        editor.putString(KEY_REFERRAL_PROMO_STATUS, promoStatus);
        editor.commit();
    }

    public String getReferralPromoStatus() {
        return pref.getString(KEY_REFERRAL_PROMO_STATUS, "");
    }

    /**
     * The annotation is not enforced at run time. A null argument would remove the key, and
     * getDeepLinkRedirect would then return "".
     */
    public void setDeepLinkRedirect(@NonNull String delayedDeepLinkUrl) {
        editor.putString(KEY_DEEP_LINK_REDIRECT, delayedDeepLinkUrl);
        editor.commit();
    }

    public String getDeepLinkRedirect() {
        return pref.getString(KEY_DEEP_LINK_REDIRECT, "");
    }

    public void setKeyMembershipSubscription(String subscription) {
        editor.putString(KEY_MEMBERSHIP_SUBSCRIPTION, subscription);
        editor.commit();
    }

    public String getKeyMembershipSubscription() {
        return pref.getString(KEY_MEMBERSHIP_SUBSCRIPTION, "");
    }

    public void setKeyMembershipSubscriptionList(String subscriptionList) {
        editor.putString(KEY_MEMBERSHIP_SUBSCRIPTION_LIST, subscriptionList);
        editor.commit();
    }

    public String getKeyMembershipSubscriptionList() {
        return pref.getString(KEY_MEMBERSHIP_SUBSCRIPTION_LIST, "");
    }

    public void setReceivedRefcode(String refcode) {
        editor.putString(KEY_RECEIVED_REFCODE, refcode);
        editor.commit();
    }

    public String getReceivedRefcode() {
        return pref.getString(KEY_RECEIVED_REFCODE, "");
    }

    public void setGuidesContent(String guidesContent) {
        editor.putString(KEY_GUIDES_CONTENT, guidesContent);
        editor.commit();
    }

    public String getGuidesContent() {
        return pref.getString(KEY_GUIDES_CONTENT, "");
    }

    public void setGuidesVersion(String guidesVersion) {
        editor.putString(KEY_GUIDES_VERSION, guidesVersion);
        editor.commit();
    }

    public String getGuidesVersion() {
        return pref.getString(KEY_GUIDES_VERSION, "");
    }

    /**
     * The packs are stored as the JSON text given to setXPacksContent. Empty text, as after
     * setXPacksContent(""), gives null.
     */
    public ArrayList<XPack> getXPacksContent() {
        // Text that is not a JSON array of XPack makes Gson throw JsonSyntaxException to the
        // caller.
        return getObject(KEY_XPACKS_CONTENT, "", new TypeToken<ArrayList<XPack>>() {
        }.getType());
    }

    /**
     * Takes JSON text as given, unlike the setters built on setObject, which serialize an object.
     */
    public void setXPacksContent(String content) {
        editor.putString(KEY_XPACKS_CONTENT, content);
        editor.commit();
    }

    public void setEsimActivationCode(String activationCode) {
        editor.putString(KEY_XESIM_ACTIVATION_CODE, activationCode);
        editor.commit();
    }

    public String getEsimActivationCode() {
        return pref.getString(KEY_XESIM_ACTIVATION_CODE, "");
    }

    public void setGuidesCompletionLog(String guidesLog) {
        editor.putString(KEY_GUIDES_LOG, guidesLog);
        editor.commit();
    }

    public String getGuidesCompletionLog() {
        return pref.getString(KEY_GUIDES_LOG, "");
    }

    public void setKeyReferralValue(String referralValue) {
        editor.putString(KEY_REFERRAL_VALUE, referralValue);
        editor.commit();
    }

    public String getKeyReferralValue() {
        return pref.getString(KEY_REFERRAL_VALUE, "");
    }

    public void setKeyReferralMsg(String referralMsg) {
        editor.putString(KEY_REFERRAL_MSG, referralMsg);
        editor.commit();
    }

    public void setKeyCampaignId(String hasMobileVerification) {
        editor.putString(KEY_CAMPAIGN_ID, hasMobileVerification);
        editor.commit();
    }

    public String getKeyCampaignId() {
        return pref.getString(KEY_CAMPAIGN_ID, "");
    }

    public String getKeyReferralMsg() {
        return pref.getString(KEY_REFERRAL_MSG, "");
    }

    public void setKeyAllow3d(String allow3d) {
        editor.putString(KEY_ALLOW_3D, allow3d);
        editor.commit();
    }

    /**
     * Defaults to "1", so the option counts as allowed until another value is stored.
     */
    public String getKeyAllow3d() {
        return pref.getString(KEY_ALLOW_3D, "1");
    }

    public void setKeyAllowStripe(String allowStripe) {
        editor.putString(KEY_ALLOW_STRIPE, allowStripe);
        editor.commit();
    }

    public String getKeyAllowStripe() {
        return pref.getString(KEY_ALLOW_STRIPE, "1");
    }

    public void setKeyAllowAlipay(String allowAliPay) {
        editor.putString(KEY_ALLOW_ALIPAY, allowAliPay);
        editor.commit();
    }

    public String getKeyAllowAlipay() {
        return pref.getString(KEY_ALLOW_ALIPAY, "1");
    }

    public void setKeyAllowAdyen(String allowAdyen) {
        editor.putString(KEY_ALLOW_ADYEN, allowAdyen);
        editor.commit();
    }

    /**
     * Defaults to "0", unlike the three flags above, so it stays off until "1" is stored.
     */
    public String getKeyAllowAdyen() {
        return pref.getString(KEY_ALLOW_ADYEN, "0");
    }

    public void setKeyShowTripadvisor(String showTA) {
        editor.putString(KEY_SHOW_TRIPADVISOR, showTA);
        editor.commit();
    }

    public String getKeyShowTripadvisor() {
        return pref.getString(KEY_SHOW_TRIPADVISOR, "0");
    }

    public String getKeySupportNumber() {
        // The default expression is evaluated on every call, even when a number is stored.
        return pref.getString(KEY_SUPPORT_NUMBER, AppConfig.getDefaultSupportNumber());
    }

    public void setKeySupportNumber(String value) {
        editor.putString(KEY_SUPPORT_NUMBER, value);
        editor.commit();
    }

    /**
     * Shares its key with the availability argument of setLoggedInInfo, so either writer replaces
     * the other's value.
     */
    public String getMembershipStatus() {
        return pref.getString(KEY_SETTINGS_ACTIVE_STATUS, "");
    }

    public void setMembershipStatus(String value) {
        editor.putString(KEY_SETTINGS_ACTIVE_STATUS, value);
        editor.commit();
    }

    public String getMembershipValidity() {
        return pref.getString(KEY_SETTINGS_VALIDITY, "");
    }

    public void setMembershipValidity(String validity) {
        editor.putString(KEY_SETTINGS_VALIDITY, validity);
        editor.commit();
    }

    public String getOrderStatus() {
        return pref.getString(KEY_SETTINGS_ORDER_STATUS, "");
    }

    public void setOrderStatus(String value) {
        editor.putString(KEY_SETTINGS_ORDER_STATUS, value);
        editor.commit();
    }

    public String getCcLast4() {
        return pref.getString(KEY_SETTINGS_CC_LAST4, "");
    }

    public void setCcLast4(String last4) {
        editor.putString(KEY_SETTINGS_CC_LAST4, last4);
        editor.commit();
    }

    public String getCurrentPlanTitle() {
        return pref.getString(KEY_CURRENTPLAN_TITLE, "");
    }

    public void setCurrentPlanTitle(String value) {
        editor.putString(KEY_CURRENTPLAN_TITLE, value);
        editor.commit();
    }

    public String getCurrentMccMnc() {
        return pref.getString(KEY_CURRENT_MCC_MNC, "");
    }

    public void setCurrentMccMnc(String value) {
        editor.putString(KEY_CURRENT_MCC_MNC, value);
        editor.commit();
    }

    public String getCurrentXSimIccid() {
        return pref.getString(KEY_CURRENT_XSIM_ICCID, "");
    }

    public void setCurrentXSimIccid(String value) {
        editor.putString(KEY_CURRENT_XSIM_ICCID, value);
        editor.commit();
    }

    public String getXSimIccid() {
        return pref.getString(KEY_XSIM_ICCID, "");
    }

    public void setXSimIccid(String value) {
        editor.putString(KEY_XSIM_ICCID, value);
        editor.commit();
    }

    /**
     * Returns -1 when no id has been stored.
     */
    public int getCurrentEsimSubscriptionId() {
        int result = -1;
        int version = Build.VERSION.SDK_INT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = pref.getInt(KEY_ESIM_SUBSCRIPTION_ID, -1);
        } else {
            result = pref.getInt(KEY_ESIM_SUBSCRIPTION_ID, -1);
        }
        return result;
    }

    public void setCurrentEsimSubscriptionId(int value) {
        editor.putInt(KEY_ESIM_SUBSCRIPTION_ID, value);
        editor.commit();
    }

    /**
     * Returns -1 when nothing is stored under the key read for this device's API level.
     */
    public int getCurrentSimCardSubscriptionId() {
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = pref.getInt(KEY_NON_ESIM_SUBSCRIPTION_ID, -1);
        } else {
            result = pref.getInt(KEY_ESIM_SUBSCRIPTION_ID, -1);
        }
        return result;
    }

    public void setCurrentSimCardSubscriptionId(int value) {
        editor.putInt(KEY_NON_ESIM_SUBSCRIPTION_ID, value);
        editor.commit();
    }

    public boolean getX2Status() {
        return pref.getBoolean(KEY_X2_STATUS, false);
    }

    public void setX2Status(boolean status) {
        editor.putBoolean(KEY_X2_STATUS, status);
        editor.commit();
    }

    public boolean isEnableAutoScan() {
        // Defaults to true, so auto scan is on until setEnableAutoScan(false) is stored.
        return pref.getBoolean(KEY_XAUTO_SCAN_ENABLED, true);
    }

    public void setEnableAutoScan(boolean status) {
        editor.putBoolean(KEY_XAUTO_SCAN_ENABLED, status);
        editor.commit();
    }

    public boolean isEnableFBEvents() {
        // Events are on until setEnableFBEvents(false) is stored.
        return pref.getBoolean(KEY_FB_EVENTS_ENABLED, true);
    }

    public void setEnableFBEvents(boolean status) {
        editor.putBoolean(KEY_FB_EVENTS_ENABLED, status);
        editor.commit();
    }

    public void setInFlightOptionStatus(boolean status) {
        editor.putBoolean(KEY_INFLIGHT_OPTION_STATUS, status);
        editor.commit();
    }

    public boolean getInFlightOptionStatus() {
        // Defaults to true when the status was never set.
        return pref.getBoolean(KEY_INFLIGHT_OPTION_STATUS, true);
    }

    public void setInFlightOptionList(String status) {
        editor.putString(KEY_INFLIGHT_OPTION_LIST, status);
        editor.commit();
    }

    public String getInFlightOptionList() {
        return pref.getString(KEY_INFLIGHT_OPTION_LIST, "");
    }

    public void setApiBaseUrl(String url) {
        editor.putString(KEY_API_BASE_URL, url);
        editor.commit();
    }

    public String getApiBaseUrl() {
        // Returns null rather than "" when absent, so callers can tell an unset URL apart. After
        // logout it is null again.
        return pref.getString(KEY_API_BASE_URL, null);
    }

    public void setApiPingUrl(String url) {
        editor.putString(KEY_API_PING_URL, url);
        editor.commit();
    }

    public String getApiPingUrl() {
        return pref.getString(KEY_API_PING_URL, null);
    }

    public int getFbPromoValue() {
        return pref.getInt(KEY_FB_PROMO_VALUE, 0);
    }

    public void setFbPromoValue(int value) {
        editor.putInt(KEY_FB_PROMO_VALUE, value);
        editor.commit();
    }

    public String getDataBalanceAmount() {
        return pref.getString(KEY_DATA_BALANCE_AMOUNT, "");
    }

    public String getDataBalanceUnit() {
        return pref.getString(KEY_DATA_BALANCE_UNIT, "");
    }

    /**
     * Amount and unit go in one commit, so a reader never pairs a new amount with an old unit.
     */
    public void setDataBalanceInfo(String amount, String unit) {
        editor.putString(KEY_DATA_BALANCE_AMOUNT, amount);
        editor.putString(KEY_DATA_BALANCE_UNIT, unit);
        editor.commit();
    }

    public String getGlobalDataBalanceAmount() {
        return pref.getString(KEY_GLOBAL_DATA_BALANCE_AMOUNT, "");
    }

    public String getGlobalDataBalanceUnit() {
        return pref.getString(KEY_GLOBAL_DATA_BALANCE_UNIT, "");
    }

    /**
     * Same pairing as setDataBalanceInfo, under separate keys.
     */
    public void setGlobalDataBalanceInfo(String amount, String unit) {
        editor.putString(KEY_GLOBAL_DATA_BALANCE_AMOUNT, amount);
        editor.putString(KEY_GLOBAL_DATA_BALANCE_UNIT, unit);
        editor.commit();
    }

    public int getDaysLeft() {
        return pref.getInt(KEY_DAYS_LEFT, 0);
    }

    public void setDaysLeft(int value) {
        editor.putInt(KEY_DAYS_LEFT, value);
        editor.commit();
    }

    public String getTrialStatus() {
        return pref.getString(KEY_TRIAL_STATUS, "");
    }

    public void setTrialValue(String value) {
        editor.putString(KEY_TRIAL_VALUE, value);
        editor.commit();
    }

    public String getTrialValue() {
        return pref.getString(KEY_TRIAL_VALUE, "");
    }

    /**
     * status goes to KEY_TRIAL_PACK_STATUS and value to KEY_TRIAL_STATUS, so getTrialStatus
     * returns value. KEY_TRIAL_VALUE is left unchanged and is written only by setTrialValue.
     */
    public void setTrialPackInfo(String status, String value, String sku) {
        editor.putString(KEY_TRIAL_PACK_STATUS, status);
        editor.putString(KEY_TRIAL_STATUS, value);
        editor.putString(KEY_TRIAL_SKU, sku);
        editor.commit();
    }

    public String getStarterpackStatus() {
        return pref.getString(KEY_STARTERPACK_STATUS, "");
    }

    public void setStarterpackStatus(String starterpackStatus) {
        editor.putString(KEY_STARTERPACK_STATUS, starterpackStatus);
        editor.commit();
    }

    public long getChallengeEndTime() {
        // default: 0
        return pref.getLong(KEY_CHALLENGE_END_TIME, 0);
    }

    /**
     * The key is private and long-typed, so this is its only writer, and the value must be read
     * back with getChallengeEndTime.
     */
    public void setChallengeEndTime(long value) {
        editor.putLong(KEY_CHALLENGE_END_TIME, value);
        editor.commit();
    }

    public int getChallengeStarted() {
        // default: 0
        return pref.getInt(KEY_CHALLENGE_STARTED, 0);
    }

    public void setChallengeStarted(int value) {
        editor.putInt(KEY_CHALLENGE_STARTED, value);
        editor.commit();
    }

    public void setChallengeIn(String value) {
        editor.putString(KEY_SETTINGS_CHALLENGE_IN, value);
        editor.commit();
    }

    public String getChallengeIn() {
        return pref.getString(KEY_SETTINGS_CHALLENGE_IN, "");
    }

    /**
     * Also written by setLoggedInInfo. getLoggedInInfo returns it, as null when absent.
     */
    public void setCountryId(String value) {
        editor.putString(KEY_SETTINGS_COUNTRY_ID, value);
        editor.commit();
    }

    public String getAboutX() {
        return pref.getString(KEY_SETTINGS_ABOUTX, "");
    }

    public void setAboutX(String value) {
        editor.putString(KEY_SETTINGS_ABOUTX, value);
        editor.commit();
    }

    public int getActivePlanCount() {
        return pref.getInt(KEY_SETTINGS_ACTIVE_PLAN_COUNT, 0);
    }

    public void setActivePlanCount(int value) {
        editor.putInt(KEY_SETTINGS_ACTIVE_PLAN_COUNT, value);
        editor.commit();
    }

    public boolean getPrivacyAccepted() {
        return pref.getBoolean(KEY_POLICY_ACCEPTED, false);
    }

    public void setPrivacyAccepted(boolean value) {
        editor.putBoolean(KEY_POLICY_ACCEPTED, value);
        editor.commit();
    }

    /**
     * The device details that LaunchInfo gathered, as last stored by setDeviceInfo. Until then
     * every field is empty: null texts and false flags.
     */
    public LaunchInfo.LaunchInfoData getDeviceInfo() {
        return getObject(KEY_DEVICE_INFO, "{}", LaunchInfo.LaunchInfoData.class);
    }

    /**
     * Replaces the whole stored object. A null argument removes it, so getDeviceInfo falls back to
     * "{}".
     */
    public void setDeviceInfo(LaunchInfo.LaunchInfoData deviceInfo) {
        setObject(KEY_DEVICE_INFO, deviceInfo);
    }

    public void setPushNotiToken(String pushToken) {
        if (editor != null) {
            editor.putString(KEY_PUSH_NOTI_TOKEN, pushToken);
            editor.commit();
        } else {
            Log.e(TAG, "---------- Editor requested before initializing session.");
        }
    }

    public String getPushNotiToken() {
        return pref.getString(KEY_PUSH_NOTI_TOKEN, "");
    }

    public String getPushNotificationPayload() {
        // Null when no payload is stored, unlike the push token, which reads as "".
        return pref.getString(PUSH_NOTIFICATION, null);
    }

    public void setPushNotificationPayload(String value) {
        editor.putString(PUSH_NOTIFICATION, value);
        editor.commit();
    }

    public boolean getHasPush() {
        return pref.getBoolean(HAS_PUSH_NOTIFICATION, false);
    }

    public void setHasPush(boolean hasPush) {
        editor.putBoolean(HAS_PUSH_NOTIFICATION, hasPush);
        editor.commit();
    }

    // Siftscience save
    public void setSiftScienceBeaconKey(String key) {
        editor.putString(KEY_SIFT_SCIENCE_BEACON_KEY, key);
        editor.commit();
    }

    public String getSiftScienceBeaconKey() {
        return pref.getString(KEY_SIFT_SCIENCE_BEACON_KEY, "");
    }

    // Siftscience save
    public void setSiftScienceAccountId(String key) {
        editor.putString(KEY_SIFT_SCIENCE_ACCOUNT_ID, key);
        editor.commit();
    }

    // Kount save
    public void setKountMerchantId(String key) {
        editor.putString(KEY_KOUNT_MERCHANT_ID, key);
        editor.commit();
    }

    public String getKountMerchantId() {
        return pref.getString(KEY_KOUNT_MERCHANT_ID, "");
    }

    public String getSiftScienceAccountId() {
        return pref.getString(KEY_SIFT_SCIENCE_ACCOUNT_ID, "");
    }

    // Siftscience save
    public void setSiftScienceStatus(int status) {
        editor.putInt(KEY_SIFT_SCIENCE_STATUS, status);
        editor.commit();
    }

    public int getSiftScienceStatus() {
        // default: 0
        return pref.getInt(KEY_SIFT_SCIENCE_STATUS, 0);
    }

    public int getShowBilling() {
        // default: 0
        return pref.getInt(KEY_SHOW_BILLING, 0);
    }

    public void setShowBilling(int value) {
        editor.putInt(KEY_SHOW_BILLING, value);
        editor.commit();
    }

    /**
     * Joins the list through List.toString and strips the brackets: ["FR", "JP"] gives "[FR, JP]"
     * and then "FR, JP", and an empty list gives "". Elements must not contain commas, and any [
     * or ] inside an element is removed too, because replaceAll acts on the whole text.
     */
    public void setSeenCountryPlan(List<String> value) {
        String listString = value.toString().replaceAll("\\[", "")
                .replaceAll("\\]", "");
        editor.putString(KEY_SEEN_COUNTRY_PLAN, listString);
        editor.commit();
    }

    /**
     * Stores "" rather than removing the key, so getSeenCountryPlan then returns one empty
     * element, not an empty list.
     */
    public void removeSeenCountryPlan() {
        editor.putString(KEY_SEEN_COUNTRY_PLAN, "");
        editor.commit();
    }

    public List<String> getSeenCountryPlan() {
        List<String> ret = new ArrayList<>();
        String listString = pref.getString(KEY_SEEN_COUNTRY_PLAN, "");
        // The pattern also drops the spaces around commas, so "FR, JP" gives ["FR", "JP"].
        // Splitting "" yields one empty string, so a cleared value reads as [""] with size 1.
        ret = new ArrayList<String>(Arrays.asList(listString.split("\\s*,\\s*")));
        return ret;
    }

    public boolean getSeenCountryPlanIntro() {
        return pref.getBoolean(KEY_SEEN_COUNTRY_PLAN_INTRO, false);
    }

    public void setSeenCountryPlanIntro(boolean value) {
        editor.putBoolean(KEY_SEEN_COUNTRY_PLAN_INTRO, value);
        editor.commit();
    }

    public String getPlanMaxYearDuration() {
        return pref.getString(PLAN_MAX_YEAR_DURATION, null);
    }

    public void setPlanMaxYearDuration(String value) {
        editor.putString(PLAN_MAX_YEAR_DURATION, value);
        editor.commit();
    }

    /**
     * An empty object, with a null status, when no pack is stored or after setJustLinkedPack(null).
     */
    public LinkPackObject getJustLinkedPack() {
        return getObject(KEY_JUST_LINKED, "{}", LinkPackObject.class);
    }

    public void setJustLinkedPack(LinkPackObject value) {
        setObject(KEY_JUST_LINKED, value);
    }

    public String getLastUpdatedCountries() {
        return pref.getString(KEY_LAST_UPDATED_COUNTRIES, "");
    }

    public void setLastUpdatedCountries(String value) {
        editor.putString(KEY_LAST_UPDATED_COUNTRIES, value);
        editor.commit();
    }

    public XSimStatus getXSimStatus() {
        // Reads back the name text that setXSimStatus stored. Any failure in valueOf, such as
        // unknown text, is caught below.
        try {
            String statusString = pref.getString(KEY_X_SIM_STATUS,
                    XSimStatus.UNKNOWN.toString());
            return XSimStatus.valueOf(statusString);
        } catch (Exception e) {
            // The unreadable text is replaced with UNKNOWN on disk, so later reads no longer fail.
            setXSimStatus(XSimStatus.UNKNOWN);
            return XSimStatus.UNKNOWN;
        }

    }

    public void setXSimStatus(XSimStatus status) {
        // status must not be null, because toString is called on it.
        editor.putString(KEY_X_SIM_STATUS, status.toString());
        editor.commit();
    }

    public boolean isXKitShortcutAdded() {
        return pref.getBoolean(KEY_X_KIT_SHORTCUT, false);
    }

    public void setXKitShortcutAdded(boolean added) {
        editor.putBoolean(KEY_X_KIT_SHORTCUT, added);
        editor.commit();
    }

    /**
     * Writes all nine fields in one commit and returns the commit result, which is true once they
     * are on disk. The loaded flag is left as it is.
     */
    public boolean setX2RequestData(int status, String title,
                                    String launchMsg, String details, String qrCodeData,
                                    String qrCodeMsg, String scanTitle, String scanMsg,
                                    String scanBt) {
        editor.putInt(KEY_X2_REQUEST_STATUS, status);
        editor.putString(KEY_X2_REQUEST_TITLE, title);
        editor.putString(KEY_X2_REQUEST_LAUNCH_MSG, launchMsg);
        editor.putString(KEY_X2_REQUEST_DETAILS, details);
        editor.putString(KEY_X2_REQUEST_CODE_DATA, qrCodeData);
        editor.putString(KEY_X2_REQUEST_CODE_MSG, qrCodeMsg);
        editor.putString(KEY_X2_REQUEST_SCAN_STATUS_TITLE, scanTitle);
        editor.putString(KEY_X2_REQUEST_SCAN_STATUS_MSG, scanMsg);
        editor.putString(KEY_X2_REQUEST_SCAN_STATUS_BT, scanBt);
        return editor.commit();
    }

    /**
     * The int status is turned into text, "0" when absent, so every value in the map is a String.
     * The text fields default to "".
     */
    public HashMap<String, String> getX2RequestData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(KEY_X2_REQUEST_STATUS,
                String.valueOf(pref.getInt(KEY_X2_REQUEST_STATUS, 0)));
        data.put(KEY_X2_REQUEST_TITLE,
                pref.getString(KEY_X2_REQUEST_TITLE, ""));
        data.put(KEY_X2_REQUEST_LAUNCH_MSG,
                pref.getString(KEY_X2_REQUEST_LAUNCH_MSG, ""));
        data.put(KEY_X2_REQUEST_DETAILS,
                pref.getString(KEY_X2_REQUEST_DETAILS, ""));
        data.put(KEY_X2_REQUEST_CODE_DATA,
                pref.getString(KEY_X2_REQUEST_CODE_DATA, ""));
        data.put(KEY_X2_REQUEST_CODE_MSG,
                pref.getString(KEY_X2_REQUEST_CODE_MSG, ""));
        data.put(KEY_X2_REQUEST_SCAN_STATUS_TITLE,
                pref.getString(KEY_X2_REQUEST_SCAN_STATUS_TITLE, ""));
        data.put(KEY_X2_REQUEST_SCAN_STATUS_MSG,
                pref.getString(KEY_X2_REQUEST_SCAN_STATUS_MSG, ""));
        data.put(KEY_X2_REQUEST_SCAN_STATUS_BT,
                pref.getString(KEY_X2_REQUEST_SCAN_STATUS_BT, ""));
        return data;
    }

    /**
     * Replaces only the code data field and leaves the rest of the set from setX2RequestData.
     */
    public boolean setX2RequestCode(String yieldedCode) {
        editor.putString(KEY_X2_REQUEST_CODE_DATA, yieldedCode);
        return editor.commit();
    }

    public boolean getX2RequestStatusLoaded() {
        return pref.getBoolean(KEY_X2_REQUEST_DATA_LOADED, false);
    }

    public void setX2RequestStatusLoaded(boolean loaded) {
        editor.putBoolean(KEY_X2_REQUEST_DATA_LOADED, loaded);
        editor.commit();
    }

    /**
     * Falls back to CHIP's name when nothing is stored. There is no catch here, unlike
     * getXSimStatus, so stored text that valueOf cannot match throws IllegalArgumentException to
     * the caller.
     */
    public XChipType getXChipType() {
        String xChipTypeString = pref.getString(KEY_X_CHIP_TYPE, XChipType.CHIP.toString());
        return XChipType.valueOf(xChipTypeString);
    }

    public void setXChipType(XChipType xChipType) {
        editor.putString(KEY_X_CHIP_TYPE, xChipType.toString());
        editor.commit();
    }

    public boolean getCanRequestAutoScan() {
        return pref.getBoolean(KEY_XAUTO_SCAN_STATUS, true);
    }

    public void setCanRequestAutoScan(boolean canRequest) {
        editor.putBoolean(KEY_XAUTO_SCAN_STATUS, canRequest);
        editor.commit();
    }

    public int getBookAheaedDialogStatus() {
        int ret = 0;
        ret = pref.getInt(KEY_BOOK_AHEAD_DIALOG_STATUS, ret);
        return ret;
    }

    public void setBookAheadDialogStatus(int status) {
        editor.putInt(KEY_BOOK_AHEAD_DIALOG_STATUS, status);
        editor.commit();
    }

    public int getCoverageDownloaded() {
        return pref.getInt(KEY_COVERAGE_DOWNLOADED, 0);
    }

    public void setCoverageDownloaded(int value) {
        editor.putInt(KEY_COVERAGE_DOWNLOADED, value);
        editor.commit();
    }

    /**
     * An empty plan, with status 0 and "" dates, when none is stored or after setUserPlan(null).
     */
    public UserPlan getUserPlan() {
        return getObject(KEY_USER_PLAN, "{\"start_date\":\"\",\"end_date\":\"\"}", UserPlan.class);
    }

    public void setUserPlan(UserPlan plan) {
        setObject(KEY_USER_PLAN, plan);
    }

    // Wallet
    public void setWalletEnabled(String status) {
        // The text is folded to a boolean: only "1" gives true, and null, "0" or "true" give
        // false. The null test runs before equals, so null yields false without an exception.
        editor.putBoolean(KEY_WALLET_ENABLED, (status != null && status.equals("1")));
        editor.commit();
    }

    public Boolean getWalletEnabled() {
        return pref.getBoolean(KEY_WALLET_ENABLED, false);
    }

    public String getWalletBalance() {
        return pref.getString(KEY_WALLET_BALANCE, "");
    }

    public void setWalletBalance(String balance) {
        editor.putString(KEY_WALLET_BALANCE, balance);
        editor.commit();
    }

    public String getWalletBalanceUnit() {
        return pref.getString(KEY_WALLET_BALANCE_UNIT, "");
    }

    public void setWalletBalanceUnit(String balanceUnit) {
        editor.putString(KEY_WALLET_BALANCE_UNIT, balanceUnit);
        editor.commit();
    }

    public String getWalletBalanceValue() {
        return pref.getString(KEY_WALLET_BALANCE_VALUE, "");
    }

    public void setWalletBalanceValue(String balanceValue) {
        editor.putString(KEY_WALLET_BALANCE_VALUE, balanceValue);
        editor.commit();
    }

    /**
     * Stored under KEY_WALLET_FIRSTTIME and read as false until set.
     */
    public void setWalletOpened(boolean opened) {
        editor.putBoolean(KEY_WALLET_FIRSTTIME, opened);
        editor.commit();
    }

    public Boolean getWalletOpened() {
        return pref.getBoolean(KEY_WALLET_FIRSTTIME, false);
    }

    // XPlans Page
    public void setLinkedFlexiPack(boolean linked) {
        editor.putBoolean(KEY_LINKED_FLEXI_PACK, linked);
        editor.commit();
    }

    public boolean getLinkedFlexiPack() {
        return pref.getBoolean(KEY_LINKED_FLEXI_PACK, false);
    }

    public void setLinkedMsg(String msg) {
        editor.putString(KEY_LINKED_MSG, msg);
        editor.commit();
    }

    public String getLinkedMsg() {
        return pref.getString(KEY_LINKED_MSG, "");
    }

    public void setLinkedPlanId(String planId) {
        editor.putString(KEY_LINKED_PLAN_ID, planId);
        editor.commit();
    }

    public String getLinkedPlanId() {
        return pref.getString(KEY_LINKED_PLAN_ID, "");
    }

    // Dashboard links and texts
    public void setPrivacyUrl(String url) {
        editor.putString(KEY_PRIVACY_URL, url);
        editor.commit();
    }

    public String getPrivacyUrl() {
        return pref.getString(KEY_PRIVACY_URL, "");
    }

    public void setTermsUrl(String url) {
        editor.putString(KEY_TERMS_URL, url);
        editor.commit();
    }

    public String getTermsUrl() {
        return pref.getString(KEY_TERMS_URL, "");
    }

    public void setReferralTermsUrl(String url) {
        editor.putString(KEY_REFERRAL_TERMS_URL, url);
        editor.commit();
    }

    public String getReferralTermsUrl() {
        return pref.getString(KEY_REFERRAL_TERMS_URL, "");
    }

    public void setFAQUrl(String url) {
        editor.putString(KEY_FAQ_URL, url);
        editor.commit();
    }

    public void setWalletFAQUrl(String url) {
        editor.putString(KEY_WALLET_FAQ_URL, url);
        editor.commit();
    }

    public String getWalletFAQUrl() {
        return pref.getString(KEY_WALLET_FAQ_URL, "");
    }

    public void setReplacementUrl(String url) {
        editor.putString(KEY_REPLACEMENT_URL, url);
        editor.commit();
    }

    public String getReplacementUrl() {
        return pref.getString(KEY_REPLACEMENT_URL, "");
    }

    public void setSelfSupportUrl(String url) {
        editor.putString(KEY_SELF_SUPPORT_URL, url);
        editor.commit();
    }

    public String getSelfSupportUrl() {
        return pref.getString(KEY_SELF_SUPPORT_URL, "");
    }

    public void setKeyHelpCenterURL(String url) {
        editor.putString(KEY_HELP_CENTER_URL, url);
        editor.commit();
    }

    // The name, with its extra "l", is the one AccountFragment reads.
    public String getHelpCenterURLl() {
        return pref.getString(KEY_HELP_CENTER_URL, "");
    }

    public void setKeyUserHomeCountry(String country) {
        editor.putString(KEY_USER_HOME_COUNTRY, country);
        editor.commit();
    }

    public String getKeyUserHomeCountry() {
        return pref.getString(KEY_USER_HOME_COUNTRY, "");
    }

    public void setKeyGDPDesc(String desc) {
        editor.putString(KEY_GDP_DESC, desc);
        editor.commit();
    }

    public String getKeyGDPDesc() {
        return pref.getString(KEY_GDP_DESC, "");
    }

    public void setKeyBTNDesc(String desc) {
        editor.putString(KEY_BTN_DESC, desc);
        editor.commit();
    }

    public void setMobileLoginNote(String note) {
        editor.putString(KEY_MOBILE_LOGIN_NOTE, note);
        editor.commit();
    }

    public String getMobileLoginNote() {
        return pref.getString(KEY_MOBILE_LOGIN_NOTE, "");
    }

    public void setUserGroup(String group) {
        editor.putString(KEY_USER_GROUP, group);
        editor.commit();
    }

    public String getUserGroup() {
        return pref.getString(KEY_USER_GROUP, "");
    }

    public void setActivateEsimSKU(String sku) {
        editor.putString(KEY_ACTIVATE_ESIM_SKU, sku);
        editor.commit();
    }

    public String getActivateEsimSKU() {
        return pref.getString(KEY_ACTIVATE_ESIM_SKU, "");
    }

    public void setXSimSKU(String sku) {
        editor.putString(KEY_XSIM_SKU, sku);
        editor.commit();
    }

    public String getXSimSKU() {
        return pref.getString(KEY_XSIM_SKU, "");
    }

    // Dashboard flags
    public void setKeyEnableSelfSupport(boolean enabled) {
        editor.putBoolean(KEY_ENABLE_SELF_SUPPORT, enabled);
        editor.commit();
    }

    public boolean getKeyEnableSelfSupport() {
        return pref.getBoolean(KEY_ENABLE_SELF_SUPPORT, false);
    }

    public void setKeyEnableWASupport(boolean enabled) {
        editor.putBoolean(KEY_ENABLE_WA_SUPPORT, enabled);
        editor.commit();
    }

    public boolean getKeyEnableWASupport() {
        return pref.getBoolean(KEY_ENABLE_WA_SUPPORT, false);
    }

    public void setKeyEnableLNSupport(boolean enabled) {
        editor.putBoolean(KEY_ENABLE_LN_SUPPORT, enabled);
        editor.commit();
    }

    public boolean getKeyEnableLNSupport() {
        return pref.getBoolean(KEY_ENABLE_LN_SUPPORT, false);
    }

    public void setKeyEnableReplacementSupport(boolean enabled) {
        editor.putBoolean(KEY_ENABLE_REPLACEMENT_SUPPORT, enabled);
        editor.commit();
    }

    public boolean getKeyEnableReplacementSupport() {
        return pref.getBoolean(KEY_ENABLE_REPLACEMENT_SUPPORT, false);
    }

    public void setKeyEnableLoyaltyProgram(boolean enabled) {
        editor.putBoolean(KEY_ENABLE_LOYALTY_PROGRAM, enabled);
        editor.commit();
    }

    public boolean getKeyEnableLoyaltyProgram() {
        return pref.getBoolean(KEY_ENABLE_LOYALTY_PROGRAM, false);
    }

    public void setKeyShowSwitchToXButton(boolean show) {
        editor.putBoolean(KEY_SHOW_SWITCH_TO_X_BUTTON, show);
        editor.commit();
    }

    public boolean getKeyShowSwitchToXButton() {
        return pref.getBoolean(KEY_SHOW_SWITCH_TO_X_BUTTON, false);
    }

    public void setUserFlow(boolean userFlow) {
        editor.putBoolean(KEY_USER_FLOW, userFlow);
        editor.commit();
    }

    public boolean getUserFlow() {
        return pref.getBoolean(KEY_USER_FLOW, false);
    }

    public void setEnableAutoEsim(boolean enabled) {
        editor.putBoolean(KEY_ENABLE_AUTO_ESIM, enabled);
        editor.commit();
    }

    public boolean getEnableAutoEsim() {
        return pref.getBoolean(KEY_ENABLE_AUTO_ESIM, false);
    }

    public void setPlanRecommenderEnabled(int enabled) {
        // Only 1 enables the plan recommender.
        editor.putBoolean(KEY_PLAN_RECOMMENDER_ENABLED, enabled == 1);
        editor.commit();
    }

    public boolean getPlanRecommenderEnabled() {
        return pref.getBoolean(KEY_PLAN_RECOMMENDER_ENABLED, false);
    }

    public void setPlanRecommenderIntroOpened(boolean opened) {
        editor.putBoolean(KEY_PLAN_RECOMMENDER_INTRO_OPENED, opened);
        editor.commit();
    }

    public boolean getPlanRecommenderIntroOpened() {
        return pref.getBoolean(KEY_PLAN_RECOMMENDER_INTRO_OPENED, false);
    }

    public void setWelcomeScreenIsOpened(boolean opened) {
        editor.putBoolean(KEY_WELCOME_SCREEN_OPENED, opened);
        editor.commit();
    }

    public boolean getWelcomeScreenIsOpened() {
        return pref.getBoolean(KEY_WELCOME_SCREEN_OPENED, false);
    }

    // Redirect held while the user logs in
    public void setRedirectPromptStatus(boolean status) {
        editor.putBoolean(KEY_REDIRECT_PROMPT_STATUS, status);
        editor.commit();
    }

    public boolean getRedirectPromptStatus() {
        return pref.getBoolean(KEY_REDIRECT_PROMPT_STATUS, false);
    }

    public void setRedirectPromptTitle(String title) {
        editor.putString(KEY_REDIRECT_PROMPT_TITLE, title);
        editor.commit();
    }

    public String getRedirectPromptTitle() {
        return pref.getString(KEY_REDIRECT_PROMPT_TITLE, "");
    }

    public void setRedirectPromptMessage(String message) {
        editor.putString(KEY_REDIRECT_PROMPT_MSG, message);
        editor.commit();
    }

    public String getRedirectPromptMessage() {
        return pref.getString(KEY_REDIRECT_PROMPT_MSG, "");
    }

    public void setRedirectOverridableStatus(boolean overridable) {
        editor.putBoolean(KEY_REDIRECT_OVERRIDABLE, overridable);
        editor.commit();
    }

    public boolean getRedirectOverridableStatus() {
        return pref.getBoolean(KEY_REDIRECT_OVERRIDABLE, false);
    }

    public void setRedirectFromLoginStatus(boolean fromLogin) {
        editor.putBoolean(KEY_REDIRECT_FROM_LOGIN, fromLogin);
        editor.commit();
    }

    public boolean getRedirectFromLoginStatus() {
        return pref.getBoolean(KEY_REDIRECT_FROM_LOGIN, false);
    }

    public void setDeepLinkParams(HashMap<String, String> params) {
        // The map becomes a JSON object of strings, for example {"a":"1"}. Null removes the key,
        // so getDeepLinkParams returns null.
        setObject(KEY_DEEP_LINK_PARAMS, params);
    }

    /**
     * Returns null when no parameters are stored.
     */
    public HashMap<String, String> getDeepLinkParams() {
        return getObject(KEY_DEEP_LINK_PARAMS, null, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    // Objects kept between screens
    public void setFeaturedCard(FeaturedCardObject featuredCard) {
        // Replaces the stored card. Null removes it, and getFeaturedCard then returns an empty
        // card.
        setObject(KEY_FEATURED_CARD, featuredCard);
    }

    /**
     * An empty card, with enable false, when none is stored.
     */
    public FeaturedCardObject getFeaturedCard() {
        return getObject(KEY_FEATURED_CARD, "{}", FeaturedCardObject.class);
    }

    public void saveMastercardPrefModel(MasterCardPreferredObject mastercardPref) {
        setObject(KEY_MASTERCARD_PREF, mastercardPref);
    }

    /**
     * Returns null when no model is stored. The checkout model, replacement pack and plan
     * recommender intro below do the same.
     */
    public MasterCardPreferredObject getMastercardPrefModel() {
        return getObject(KEY_MASTERCARD_PREF, null, MasterCardPreferredObject.class);
    }

    public void saveCheckoutModel(CheckoutModel checkoutModel) {
        // A null model removes the key, after which getCheckoutModel returns null;
        // setReplacementPack and setPrIntroContent behave the same way.
        setObject(KEY_CHECKOUT_MODEL, checkoutModel);
    }

    public CheckoutModel getCheckoutModel() {
        return getObject(KEY_CHECKOUT_MODEL, null, CheckoutModel.class);
    }

    public void setReplacementPack(Replacement replacement) {
        setObject(KEY_REPLACEMENT_PACK, replacement);
    }

    public Replacement getReplacementPack() {
        return getObject(KEY_REPLACEMENT_PACK, null, Replacement.class);
    }

    public void setPrIntroContent(WelcomePageContentModel content) {
        setObject(KEY_PR_INTRO_CONTENT, content);
    }

    public WelcomePageContentModel getPrIntroContent() {
        return getObject(KEY_PR_INTRO_CONTENT, null, WelcomePageContentModel.class);
    }

    /**
     * Objects are kept as Gson JSON text. A null value removes the key, so the getter's default
     * applies again.
     */
    private void setObject(String key, Object value) {
        // Gson.toJson(Object) serializes by the value's runtime class, so the fields of a subclass
        // are written too. A new Gson is built on each call.
        editor.putString(key, value == null ? null : new Gson().toJson(value));
        editor.commit();
    }

    /**
     * Gson gives null for null or empty text, so a null or "" default reads as null.
     */
    private <T> T getObject(String key, String defaultJson, Type type) {
        // T is not checked against type: it is inferred from the caller's return type, so the Type
        // passed in must match it. Text that is not valid JSON for that type makes Gson throw
        // JsonSyntaxException. For example, "{}" with FeaturedCardObject.class gives an object
        // with no field set from the JSON.
        return new Gson().fromJson(pref.getString(key, defaultJson), type);
    }
}
