/*
 * Holds a flat set of private values, read through getters and, for a subset of fields, written
 * through setters that assign the argument as given. Nothing here computes, validates or converts,
 * so each getter returns exactly what was last stored, and a field never assigned reads as null, 0
 * or false according to its Java type. Several fields are reached through two accessor pairs, one
 * camelCase and one with underscores, that share a single field, so a write through either is seen
 * by both getters. Lists and arrays are kept by reference, so edits through a returned or
 * passed-in object change this object's state.
 */
package com.garvivex.models.Dashboard;

import com.garvivex.models.ConnectionStatus.Connection;
import com.garvivex.models.Inflight.InFlightOptionsObject;
import com.garvivex.models.MasterCardPreferredObject;
import com.garvivex.models.PlansRenewalOptions.RenewalOption;
import com.garvivex.models.Rating.RatingObject;
import com.garvivex.models.Wallet.Wallet;

import java.util.ArrayList;

public class DashboardObject {
    /**
     * The allow_ values do not share a type: allow_billing is an int that reads 0 when unset,
     * while the other four are strings that read null, so a check written for one form does not
     * carry over to the others.
     */
    private String allow_3d;
    private String allow_adyen_android;
    private String allow_alipay_android;
    private int allow_billing;
    private String allow_stripe_android;
    private AnnouncementBar announcement;
    private Balance balance;
    /**
     * No setter in this class assigns this field, so an instance filled only through these setters
     * returns null from getBookTravelNeed_desc; fields such as emailVerificationObj, faq_url, msg
     * and welcome_screen are in the same position.
     */
    private String bookTravelNeed_desc;
    private Campaign campaign;
    private String cc_status;
    private Connection connection;
    private String connection_status;
    private EmailVerificationObj emailVerificationObj;
    /**
     * The enable_ values mix types: enable_auto_esim, enable_auto_scan and enable_pr are ints that
     * read 0 when unset, the rest are booleans that read false, and of the whole group only
     * enable_auto_scan has a setter.
     */
    private int enable_auto_esim;
    private int enable_auto_scan;
    private boolean enable_LN_support;
    private boolean enable_lp;
    private int enable_pr;
    private boolean enable_replacement_support;
    private boolean enable_self_support;
    private boolean enable_WA_support;
    private String faq_url;
    /**
     * Reached through both getFbPromo/setFbPromo and getFb_promo/setFb_promo; all four methods
     * touch this one field.
     */
    private FbPromo fb_promo;
    private int fb_event_call;
    private String fbid;
    private FeaturedCardObject featured_card;
    /**
     * Shared by getForceUpdate, getForce_update and both matching setters; it is kept as a string
     * and never interpreted here.
     */
    private String force_update;
    private String force_update_url;
    private String GDP_desc;
    private String gdpr_info;
    private String googleid;
    private String help_center_url;
    private String home_country;
    private InFlightOptionsObject inflight;
    private String kount_merchant_id;
    private int linkwechat;
    private MasterCardPreferredObject mastercard_preferred;
    private Membership membership;
    private String msg;
    /**
     * A plain int with no range check, so a negative value is stored and returned unchanged; it
     * reads 0 before any set.
     */
    private int notificationCount;
    private String order_status;
    private PaymentSource payment_source;
    private String paytounlocklink_status;
    /**
     * Held as the caller's own array; neither the setter nor the getter copies it, and it is null
     * rather than empty until set.
     */
    private int[] plan_tab_seq;
    /**
     * Null until setPlans is called, not an empty list, so callers iterating getPlans() need a
     * null check first.
     */
    private ArrayList<Plan> plans;
    private String privacy_url;
    private RatingObject rating;
    private String referral_code_used;
    private ReferralPromotion referral_promotion;
    /**
     * A count stored as a String, so arithmetic on it needs parsing by the caller, and a value
     * such as "3" comes back as the same text, not the number 3.
     */
    private String referralcount;
    private String referralTerms_url;
    private String replacement_url;
    private String selfSupport_url;
    /**
     * The show_ values are ints except show_local_data_card, which is a String; only
     * show_local_data_card and show_starter_pack_card have setters here, so the other show_
     * getters return 0 on an instance built through setters alone.
     */
    private int show_appboxo_card;
    private int show_enter_code_card;
    private int show_link_starter_pack;
    private String show_local_data_card;
    private int show_my_plan_card;
    private int show_starter_pack_card;
    private int show_switch_to_x_button;
    private int show_wallet_card;
    private int show_x_manager_card;
    private SiftScience siftscience;
    private Sponsor sponsor;
    /**
     * Written by setStarterpackStatus and setStarterpack_status and read by both matching getters;
     * starterpack_type below has the same two-pair layout.
     */
    private String starterpack_status;
    private StarterpackType starterpack_type;
    private String status;
    /**
     * Kept by reference like plans, and null until setSubscription_list runs.
     */
    private ArrayList<RenewalOption> subscription_list;
    private String support_id;
    private String support_number;
    private String terms_url;
    private String tripadvisor_status;
    private User user;
    /**
     * Only readable here; on an instance built through the setters alone, getUser_Flow returns
     * false.
     */
    private boolean user_Flow;
    private UserPlan userplan;
    private Wallet wallet;
    private String walletFaq_url;
    private WelcomeScreenObj welcome_screen;
    private X2Status x2_sts;

    public String getAllow_3d() {
        return allow_3d;
    }

    public String getAllow_adyen_android() {
        return allow_adyen_android;
    }

    public String getAllow_alipay_android() {
        return allow_alipay_android;
    }

    public int getAllow_billing() {
        return allow_billing;
    }

    public String getAllow_stripe_android() {
        return allow_stripe_android;
    }

    public AnnouncementBar getAnnouncement() {
        return announcement;
    }

    public Balance getBalance() {
        return balance;
    }

    public String getBookTravelNeed_desc() {
        return bookTravelNeed_desc;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public String getCc_status() {
        return cc_status;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Same field as getConnection_status; either getter returns the value from whichever of
     * setConnectionStatus or setConnection_status ran last.
     */
    public String getConnectionStatus() {
        return connection_status;
    }

    public String getConnection_status() {
        return connection_status;
    }

    public EmailVerificationObj getEmailVerificationObj() {
        return emailVerificationObj;
    }

    public int getEnable_auto_esim() {
        return enable_auto_esim;
    }

    public int getEnable_auto_scan() {
        return enable_auto_scan;
    }

    public boolean getEnable_LN_support() {
        return enable_LN_support;
    }

    public boolean getEnable_lp() {
        return enable_lp;
    }

    public int getEnable_pr() {
        return enable_pr;
    }

    public boolean getEnable_replacement_support() {
        return enable_replacement_support;
    }

    public boolean getEnable_self_support() {
        return enable_self_support;
    }

    public boolean getEnable_WA_support() {
        return enable_WA_support;
    }

    public String getFaq_url() {
        return faq_url;
    }

    public FbPromo getFbPromo() {
        return fb_promo;
    }

    public int getFb_event_call() {
        return fb_event_call;
    }

    public FbPromo getFb_promo() {
        return fb_promo;
    }

    public String getFbid() {
        return fbid;
    }

    public FeaturedCardObject getFeatured_card() {
        return featured_card;
    }

    public String getForceUpdate() {
        return force_update;
    }

    public String getForce_update() {
        return force_update;
    }

    public String getForce_update_url() {
        return force_update_url;
    }

    public String getGDP_desc() {
        return GDP_desc;
    }

    public String getGdpr_info() {
        return gdpr_info;
    }

    public String getGoogleid() {
        return googleid;
    }

    public String getHelp_center_url() {
        return help_center_url;
    }

    public String getHome_country() {
        return home_country;
    }

    public InFlightOptionsObject getInflight() {
        return inflight;
    }

    public String getKount_merchant_id() {
        return kount_merchant_id;
    }

    public int getLinkwechat() {
        return linkwechat;
    }

    public MasterCardPreferredObject getMastercard_preferred() {
        return mastercard_preferred;
    }

    public Membership getMembership() {
        return membership;
    }

    public String getMsg() {
        return msg;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    /**
     * Alias of getOrder_status, reading the one order_status field.
     */
    public String getOrderStatus() {
        return order_status;
    }

    public String getOrder_status() {
        return order_status;
    }

    /**
     * Alias of getPayment_source; both return the stored PaymentSource reference, or null if
     * neither setter has run.
     */
    public PaymentSource getPaymentSource() {
        return payment_source;
    }

    public PaymentSource getPayment_source() {
        return payment_source;
    }

    /**
     * Alias of getPaytounlocklink_status over the same field.
     */
    public String getPaytounlocklinkStatus() {
        return paytounlocklink_status;
    }

    public String getPaytounlocklink_status() {
        return paytounlocklink_status;
    }

    /**
     * Returns the stored array itself, so writing plan_tab_seq[0] = 5 through the result changes
     * what later calls see.
     */
    public int[] getPlan_tab_seq() {
        return plan_tab_seq;
    }

    /**
     * Returns the stored list itself; adding a Plan to the result adds it to this object's plans
     * too.
     */
    public ArrayList<Plan> getPlans() {
        return plans;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public RatingObject getRating() {
        return rating;
    }

    /**
     * Alias of getReferral_promotion; one field backs both.
     */
    public ReferralPromotion getReferralPromotion() {
        return referral_promotion;
    }

    public String getReferral_code_used() {
        return referral_code_used;
    }

    public ReferralPromotion getReferral_promotion() {
        return referral_promotion;
    }

    public String getReferralcount() {
        return referralcount;
    }

    public String getReferralTerms_url() {
        return referralTerms_url;
    }

    public String getReplacement_url() {
        return replacement_url;
    }

    public String getSelfSupport_url() {
        return selfSupport_url;
    }

    public int getShow_appboxo_card() {
        return show_appboxo_card;
    }

    public int getShow_enter_code_card() {
        return show_enter_code_card;
    }

    public int getShow_link_starter_pack() {
        return show_link_starter_pack;
    }

    /**
     * Unlike the other show_ getters this returns a String, null when unset.
     */
    public String getShow_local_data_card() {
        return show_local_data_card;
    }

    public int getShow_my_plan_card() {
        return show_my_plan_card;
    }

    public int getShow_starter_pack_card() {
        return show_starter_pack_card;
    }

    public int getShow_switch_to_x_button() {
        return show_switch_to_x_button;
    }

    public int getShow_wallet_card() {
        return show_wallet_card;
    }

    public int getShow_x_manager_card() {
        return show_x_manager_card;
    }

    public SiftScience getSiftscience() {
        return siftscience;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public String getStarterpackStatus() {
        return starterpack_status;
    }

    /**
     * Alias of getStarterpack_type over the same field.
     */
    public StarterpackType getStarterpackType() {
        return starterpack_type;
    }

    public String getStarterpack_status() {
        return starterpack_status;
    }

    public StarterpackType getStarterpack_type() {
        return starterpack_type;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<RenewalOption> getSubscription_list() {
        return subscription_list;
    }

    public String getSupport_id() {
        return support_id;
    }

    public String getSupport_number() {
        return support_number;
    }

    public String getTerms_url() {
        return terms_url;
    }

    public String getTripadvisor_status() {
        return tripadvisor_status;
    }

    public User getUser() {
        return user;
    }

    public boolean getUser_Flow() {
        return user_Flow;
    }

    public UserPlan getUserplan() {
        return userplan;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public String getWalletFaq_url() {
        return walletFaq_url;
    }

    public WelcomeScreenObj getWelcome_screen() {
        return welcome_screen;
    }

    public X2Status getX2_sts() {
        return x2_sts;
    }

    public void setAllow_3d(String allow_3d) {
        this.allow_3d = allow_3d;
    }

    public void setAllow_adyen_android(String allow_adyen_android) {
        this.allow_adyen_android = allow_adyen_android;
    }

    public void setAllow_alipay_android(String allow_alipay_android) {
        this.allow_alipay_android = allow_alipay_android;
    }

    public void setAllow_billing(int allow_billing) {
        this.allow_billing = allow_billing;
    }

    public void setAllow_stripe_android(String allow_stripe_android) {
        this.allow_stripe_android = allow_stripe_android;
    }

    public void setAnnouncement(AnnouncementBar announcement) {
        this.announcement = announcement;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public void setCc_status(String cc_status) {
        this.cc_status = cc_status;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Writes the same field as setConnection_status, so setConnectionStatus("a") followed by
     * setConnection_status("b") leaves both getters returning "b".
     */
    public void setConnectionStatus(String connection_status) {
        this.connection_status = connection_status;
    }

    public void setConnection_status(String connection_status) {
        this.connection_status = connection_status;
    }

    public void setEnable_auto_scan(int enable_auto_scan) {
        this.enable_auto_scan = enable_auto_scan;
    }

    /**
     * Same target as setFb_promo; the later of the two calls wins.
     */
    public void setFbPromo(FbPromo fb_promo) {
        this.fb_promo = fb_promo;
    }

    public void setFb_event_call(int fb_event_call) {
        this.fb_event_call = fb_event_call;
    }

    public void setFb_promo(FbPromo fb_promo) {
        this.fb_promo = fb_promo;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    /**
     * Same target as setForce_update; the later call overwrites the earlier.
     */
    public void setForceUpdate(String force_update) {
        this.force_update = force_update;
    }

    public void setForce_update(String force_update) {
        this.force_update = force_update;
    }

    public void setForce_update_url(String force_update_url) {
        this.force_update_url = force_update_url;
    }

    public void setGdpr_info(String gdpr_info) {
        this.gdpr_info = gdpr_info;
    }

    public void setGoogleid(String googleid) {
        this.googleid = googleid;
    }

    public void setInflight(InFlightOptionsObject inflight) {
        this.inflight = inflight;
    }

    public void setKount_merchant_id(String kount_merchant_id) {
        this.kount_merchant_id = kount_merchant_id;
    }

    public void setLinkwechat(int linkwechat) {
        this.linkwechat = linkwechat;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    /**
     * Same target as setOrder_status, so a value set here is returned by getOrder_status too.
     */
    public void setOrderStatus(String order_status) {
        this.order_status = order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    /**
     * Same target as setPayment_source; passing null clears the value for both getters.
     */
    public void setPaymentSource(PaymentSource payment_source) {
        this.payment_source = payment_source;
    }

    public void setPayment_source(PaymentSource payment_source) {
        this.payment_source = payment_source;
    }

    /**
     * Same target as setPaytounlocklink_status.
     */
    public void setPaytounlocklinkStatus(String paytounlocklink_status) {
        this.paytounlocklink_status = paytounlocklink_status;
    }

    public void setPaytounlocklink_status(String paytounlocklink_status) {
        this.paytounlocklink_status = paytounlocklink_status;
    }

    /**
     * Stores the caller's array without copying, so later edits the caller makes to it show up
     * through getPlan_tab_seq.
     */
    public void setPlan_tab_seq(int[] plan_tab_seq) {
        this.plan_tab_seq = plan_tab_seq;
    }

    /**
     * Stores the given list reference; passing null makes getPlans return null again.
     */
    public void setPlans(ArrayList<Plan> plans) {
        this.plans = plans;
    }

    public void setRating(RatingObject rating) {
        this.rating = rating;
    }

    /**
     * Same target as setReferral_promotion; the later call wins.
     */
    public void setReferralPromotion(ReferralPromotion referral_promotion) {
        this.referral_promotion = referral_promotion;
    }

    public void setReferral_code_used(String referral_code_used) {
        this.referral_code_used = referral_code_used;
    }

    public void setReferral_promotion(ReferralPromotion referral_promotion) {
        this.referral_promotion = referral_promotion;
    }

    public void setReferralcount(String referralcount) {
        this.referralcount = referralcount;
    }

    public void setShow_local_data_card(String show_local_data_card) {
        this.show_local_data_card = show_local_data_card;
    }

    public void setShow_starter_pack_card(int show_starter_pack_card) {
        this.show_starter_pack_card = show_starter_pack_card;
    }

    public void setSiftscience(SiftScience siftscience) {
        this.siftscience = siftscience;
    }

    public void setSponsor(Sponsor sponsor) {
        this.sponsor = sponsor;
    }

    /**
     * Same target as setStarterpack_status.
     */
    public void setStarterpackStatus(String starterpack_status) {
        this.starterpack_status = starterpack_status;
    }

    /**
     * Same target as setStarterpack_type, so either call replaces the value both getters return.
     */
    public void setStarterpackType(StarterpackType starterpack_type) {
        this.starterpack_type = starterpack_type;
    }

    public void setStarterpack_status(String starterpack_status) {
        this.starterpack_status = starterpack_status;
    }

    public void setStarterpack_type(StarterpackType starterpack_type) {
        this.starterpack_type = starterpack_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Keeps the list by reference, like setPlans, so the caller's later changes to it are visible
     * here.
     */
    public void setSubscription_list(ArrayList<RenewalOption> subscription_list) {
        this.subscription_list = subscription_list;
    }

    public void setSupport_id(String support_id) {
        this.support_id = support_id;
    }

    public void setSupport_number(String support_number) {
        this.support_number = support_number;
    }

    public void setTripadvisor_status(String tripadvisor_status) {
        this.tripadvisor_status = tripadvisor_status;
    }

    /**
     * A null argument is stored as is, so getUser returns null afterwards.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setUserplan(UserPlan userplan) {
        this.userplan = userplan;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    /**
     * Replaces the stored X2Status reference; as with the other object setters here, null is
     * accepted and stored.
     */
    public void setX2_sts(X2Status x2_sts) {
        this.x2_sts = x2_sts;
    }

}
