/*
 * Turns each endpoint name into a full string on one base URL. api() adds the live or test API
 * segment, web() adds the web pages segment, and outside services are attached directly to the
 * base. Nothing is cached, so a changed property or a switchApi call shows up in the very next
 * lookup. The class only holds static methods, and its private constructor stops it from being
 * instantiated. Grouped comments mark the feature areas, and each getter is a one-line call to one
 * of the three builders.
 */
package com.garvivex.core;

/**
 * The app's settings: where its backend lives, the API credentials, and its web links.
 *
 * Every address is built on one base URL, the system property "garvivex.api" (default
 * http://127.0.0.1:8765/, the replacement server in stubs/server on this machine). The app's own
 * API sits under "api/" on it, or under "api-test/" after switchApi(); outside services (WeChat
 * sign-in, the Twilio token server, TripAdvisor) and web pages sit at their own paths on the same
 * base.
 *
 * Getters whose text holds "%s" are String.format templates; the callers pass exactly that many
 * arguments. getApiConnectionStatus() and getApiChangeLanguage() are prefixes that the callers
 * extend with "<id>/xid/<id>" and "<uid>/lang/<lang>". The user name, password and WeChat values
 * are placeholders.
 */
public final class AppConfig {

    /**
     * Starts false, so the live "api/" segment is used until switchApi is called. A change affects
     * only addresses built afterwards; strings a caller already holds keep the old segment.
     */
    private static boolean testApi = false;

    private AppConfig() {
    }

    /** The base URL, read on every call so that a test can point it at its own server. */
    private static String base() {
        String url = System.getProperty("garvivex.api", "http://127.0.0.1:8765/");
        // A value without a trailing slash gets one added and a value that ends in "/" is kept as
        // it is, so a joined path never has a missing separator or a doubled one at this point.
        return url.endsWith("/") ? url : url + "/";
    }

    private static String api(String path) {
        // For the path "plans" this returns base + "api/plans", or base + "api-test/plans" after
        // one switchApi call; a second call goes back to "api/".
        return base() + (testApi ? "api-test/" : "api/") + path;
    }

    private static String web(String path) {
        // Web pages never use the test segment, so switchApi has no effect on any link built here.
        return base() + "web/" + path;
    }

    public static boolean isTestApi() {
        return testApi;
    }

    public static void switchApi() {
        // This is a toggle, not a setter: calling it twice restores the original segment, so a
        // caller that wants a definite state should check isTestApi first.
        testApi = !testApi;
    }

    // Credentials and ids

    public static String getApiUsername() {
        return "garvivex-app";
    }

    public static String getApiPassword() {
        return "placeholder-password";
    }

    public static String getWechatAppId() {
        return "wx0000000000000000";
    }

    public static String getWechatAppSecret() {
        return "placeholder-wechat-secret";
    }

    public static String getWechatAuthorizationCodeGrantType() {
        // A fixed OAuth value that callers pass as the last argument of the WeChat token template
        // below.
        return "authorization_code";
    }

    public static String getDefaultSupportNumber() {
        return "+10000000000";
    }

    // Start, sign-in and account

    public static String getApiGetWelcomePageContent() {
        return api("welcome/content");
    }

    public static String getApiGetLastLoginInfo() {
        return api("login/last");
    }

    public static String getApiInvalidateUserLastLoginToken() {
        return api("login/last/invalidate");
    }

    public static String getApiGoogleLogin() {
        return api("login/google");
    }

    public static String getApiFacebookLogin() {
        return api("login/facebook");
    }

    public static String getApiMobileLogin() {
        return api("login/mobile");
    }

    public static String getApiLoginWeChat() {
        return api("login/wechat");
    }

    public static String getApiVerifyToken() {
        return api("login/token");
    }

    public static String getApiLoginRefreshToken() {
        return api("login/refresh");
    }

    public static String getApiMobileSignup() {
        return api("signup/mobile");
    }

    public static String getApiMobileMagic() {
        return api("login/mobile/link");
    }

    public static String getApiEmailToken() {
        return api("login/email/link");
    }

    public static String getApiWhatsappDetails() {
        return api("login/whatsapp");
    }

    public static String getApiValidateEmail() {
        return api("email/validate");
    }

    public static String getApiAddEmailGenerateToken() {
        return api("email/add");
    }

    public static String getApiNameLogin() {
        return api("user/name");
    }

    public static String getApiCountryLogin() {
        return api("user/country");
    }

    public static String getApiResetPassword() {
        return api("user/password");
    }

    public static String getUserDetail() {
        return api("user/detail");
    }

    /** Prefix: the caller appends "<uid>/lang/<language>". */
    public static String getApiChangeLanguage() {
        // The trailing "/" belongs to the prefix, so the text the caller appends must not start
        // with one.
        return api("language/");
    }

    public static String getApiSwitchSettings() {
        return api("settings");
    }

    // Home

    public static String getApiPredashboard() {
        return api("dashboard");
    }

    public static String getApiDataUsage() {
        return api("dashboard/usage");
    }

    public static String getApiGuides() {
        return api("guides");
    }

    /** Prefix: the caller appends "<sim id>/xid/<uid>". */
    public static String getApiConnectionStatus() {
        // With "12/xid/34" appended, the result is base + "api/connection/12/xid/34".
        return api("connection/");
    }

    public static String getApiAppRating() {
        return api("rating");
    }

    public static String getApiLinkWeChat() {
        return api("wechat/link");
    }

    /** Template (2): uid, Facebook id. */
    public static String getApiUnlockFb() {
        // String.format throws MissingFormatArgumentException when it gets fewer arguments than
        // there are %s markers, and silently ignores extra arguments.
        return api("facebook/unlock/%s/%s");
    }

    // Countries and plans

    /** Template (2): last-updated date, uid. */
    public static String getApiCountryList() {
        // String.format inserts each value as given, with no URL encoding, so a value that
        // contains "/" or "?" changes the path or adds a query.
        return api("countries/%s/%s");
    }

    public static String getApiDataPlansUrl() {
        return api("plans");
    }

    public static String getApiLocalRegionalPlans() {
        return api("plans/country");
    }

    public static String getApiStarterPacksUrl() {
        return api("starterpacks");
    }

    public static String getApiProductDetail() {
        return api("products/detail");
    }

    public static String getApiExtendPlanValidityOptions() {
        return api("plans/extend-options");
    }

    public static String getApiCountryplanRequest() {
        return api("plans/request");
    }

    // Starter packs, SIMs and orders

    public static String getApiCheckSp() {
        return api("starterpack/check");
    }

    public static String getApiLinkSp() {
        return api("starterpack/link");
    }

    public static String getApiMyPacks() {
        return api("starterpack/mine");
    }

    /** Template (1): shipment code. */
    public static String getApiApplyShipmentCodeStarterPack() {
        // The single %s becomes the last path segment: the code "ABC" gives base +
        // "api/starterpack/shipment-code/ABC".
        return api("starterpack/shipment-code/%s");
    }

    public static String getApiSendEsimProfile() {
        return api("esim/send");
    }

    public static String getApiUpdateEsimStatus() {
        return api("esim/status");
    }

    /** Template (1): SIM id. */
    public static String getApiOrderStatus() {
        return api("orders/status/%s");
    }

    /** Template (1): tracking number. */
    public static String getApiTrackingAramex() {
        // The tracking number goes into an API path here, while getLinkTrackingDhl puts a tracking
        // number into a web path.
        return api("orders/aramex/%s");
    }

    public static String getApiX2RequestInfo() {
        return api("x2/request");
    }

    // Checkout and payment

    public static String getApiCheckout() {
        return api("checkout");
    }

    public static String getApiApplyDiscountCode() {
        return api("checkout/discount");
    }

    public static String getApiStripeCheckoutData() {
        return api("payment/stripe/checkout");
    }

    public static String getApiStripeKeyUrl() {
        return api("payment/stripe/key");
    }

    public static String getApiNewPaymentPay() {
        return api("payment/pay");
    }

    public static String getApiNewPaymentRedirectCharge() {
        return api("payment/redirect/charge");
    }

    public static String getApiNewPaymentRedirectResponse() {
        return api("payment/redirect/result");
    }

    /**
     * The card endpoints share the "payment/cards" path; add, remove and default are sibling paths
     * under it and follow the test flag in the same way.
     */
    public static String getApiNewPaymentSavedCard() {
        return api("payment/cards");
    }

    public static String getApiNewPaymentAddCard() {
        return api("payment/cards/add");
    }

    public static String getApiNewPaymentRemoveCard() {
        return api("payment/cards/remove");
    }

    public static String getApiNewPaymentDefaultCard() {
        return api("payment/cards/default");
    }

    // My plans, subscriptions and transactions

    public static String getApiPlansListUrl() {
        return api("myplans");
    }

    public static String getApiStartPlanUrl() {
        return api("myplans/start");
    }

    public static String getApiCancelPlanUrl() {
        return api("myplans/cancel");
    }

    public static String getApiUnsubscribePlanUrl() {
        return api("myplans/unsubscribe");
    }

    public static String getApiSharePlan() {
        return api("myplans/share");
    }

    public static String getApiSwitchSubscription() {
        return api("subscription/switch");
    }

    public static String getApiTransactions() {
        return api("transactions");
    }

    // Wallet

    public static String getApiWalletBalance() {
        return api("wallet");
    }

    public static String getApiWalletHistoryUrl() {
        return api("wallet/history");
    }

    public static String getApiWalletPlansUrl() {
        return api("wallet/plans");
    }

    // Notifications

    public static String getApiNotifications() {
        return api("notifications");
    }

    public static String getApiNotificationDetails() {
        return api("notifications/detail");
    }

    /** Template (1): uid. */
    public static String getApiUnreadNotificationCount() {
        // Filled with the uid "u1", this gives base + "api/notifications/unread/u1".
        return api("notifications/unread/%s");
    }

    // Support, content and analytics

    public static String getApiSupport() {
        return api("support");
    }

    public static String getApiFaqList() {
        return api("faq");
    }

    public static String getApiPageGenericContent() {
        return api("content/page");
    }

    public static String getApiPartnersMiniApps() {
        return api("miniapps");
    }

    /** Template (7): referral code, platform, device id, source, serial, installation id, ad id. */
    public static String getApiLogLanding() {
        // Seven markers. Leaving out the referral code would make format throw, so the case
        // without a referral code uses getApiLogLandingNoRefcode, whose path differs in its
        // segment name as well as in its number of values.
        return api("log/referral-landing/%s/%s/%s/%s/%s/%s/%s");
    }

    /** Template (6): platform, device id, source, serial, installation id, ad id. */
    public static String getApiLogLandingNoRefcode() {
        return api("log/landing/%s/%s/%s/%s/%s/%s");
    }

    // Referrals and codes

    public static String getApiReferralHistory() {
        return api("referral/history");
    }

    /** Template (2): referral code, code. */
    public static String getApiApplyReferralCode() {
        // An empty second value still formats: it leaves the URL ending in
        // "referral/apply/<code>/" with an empty last segment.
        return api("referral/apply/%s/%s");
    }

    /** Template (2): uid, campaign id. */
    public static String getApiCampaignStats() {
        // The campaign stats and claim templates both take the uid first, followed by the id of
        // the campaign.
        return api("referral/campaign/%s/%s");
    }

    /** Template (2): uid, user campaign id. */
    public static String getApiClaimData() {
        return api("referral/claim/%s/%s");
    }

    public static String getApiApplyPromoCode() {
        return api("promo/apply");
    }

    // Plan recommender

    public static String getApiPlanRecommenderQuestions() {
        return api("recommender/questions");
    }

    public static String getApiPlanRecommenderRecommendations() {
        return api("recommender/recommendations");
    }

    // Loyalty programs

    public static String getApiLoyaltyProgramList() {
        return api("loyalty");
    }

    public static String getApiLoyaltyLink() {
        return api("loyalty/link");
    }

    public static String getApiLoyaltyUnlink() {
        return api("loyalty/unlink");
    }

    // Card-holder redemption

    public static String getApiMcCheckEligibility() {
        return api("mastercard/eligibility");
    }

    public static String getApiRedeemTheDataPlan() {
        return api("mastercard/redeem");
    }

    public static String getApiPhoneUnlockInstruction() {
        return api("mastercard/unlock-instructions");
    }

    public static String getApiConfirmPhoneUnlocked() {
        return api("mastercard/unlocked");
    }

    public static String getApiRedemptionSteps() {
        return api("mastercard/steps");
    }

    public static String getApiConfirmStarterPackOrder() {
        return api("mastercard/starterpack-order");
    }

    public static String getApiConfirmRedeem() {
        return api("mastercard/confirm");
    }

    // Calls

    /** Template (2): the two ids the caller passes, in its order. */
    public static String getApiCallRate() {
        // The template does not fix which id comes first; swapping the two arguments still gives a
        // well-formed URL, just a different one.
        return api("calls/rate/%s/%s");
    }

    public static String getApiCheckCanCall() {
        return api("calls/can-call");
    }

    public static String getApiCallHistory() {
        return api("calls/history");
    }

    /** Template (2): uid, phone. */
    public static String getApiVerifyNumber() {
        // Takes the same two values, in the same order, as getApiCheckCalleridMobile, but under
        // "verify" instead of "check".
        return api("callerid/verify/%s/%s");
    }

    /** Template (2): uid, phone. */
    public static String getApiCheckCalleridMobile() {
        return api("callerid/check/%s/%s");
    }

    /** Template (1): uid. */
    public static String getApiCheckCalleridNoMobile() {
        // Shares the "callerid/check/" path with the mobile variant and differs from it only by
        // the missing phone segment.
        return api("callerid/check/%s");
    }

    // Outside services, served on the same machine

    /** Template (4): app id, secret, code, grant type. */
    public static String getWECHAT_TOKEN_URL_API() {
        // Built on the base, not through api(), so switchApi never changes it. The four values
        // fill the query string in the order appid, secret, code, grant_type.
        return base() + "wechat/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=%s";
    }

    /** Template (2): access token, open id. */
    public static String getWECHAT_USER_INFO_URL() {
        return base() + "wechat/sns/userinfo?access_token=%s&openid=%s";
    }

    public static String getTwilioAccessTokenServerUrl() {
        // There are no markers and no API segment here: the path is fixed on the base.
        return base() + "twilio/token";
    }

    /** Prefix: the caller appends "<location id>/attractions?.." or "<location id>/photos?..". */
    public static String getTripAdvisorLocationUrl() {
        return base() + "tripadvisor/api/partner/2.0/location/";
    }

    // Web pages

    public static String getLinkSupport() {
        return web("support");
    }

    public static String getLinkReplacement() {
        return web("replacement");
    }

    public static String getLinkLiveChat() {
        return web("live-chat");
    }

    public static String getLineSupportUrl() {
        return web("line-support");
    }

    /** Prefix: the caller appends the referral code. */
    public static String getLinkReferralBaseUrl() {
        // Because the prefix ends with "/", appending the code "ABC" gives base + "web/r/ABC".
        return web("r/");
    }

    /** Template (1): tracking number. */
    public static String getLinkTrackingDhl() {
        // Formatted with the tracking number "123", this gives base + "web/tracking/dhl/123".
        return web("tracking/dhl/%s");
    }
}
