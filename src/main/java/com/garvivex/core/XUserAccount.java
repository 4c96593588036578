/*
 * Builds a read-only snapshot of the signed-in user and their account from values held in
 * SessionManager, and sorts the account into one AccountType. Each getInstance call creates a new
 * object that copies the session values once in its constructor, so later session changes are not
 * seen until initWithSession runs again. initWithDashboardData is the write path: it stores a
 * dashboard response into the session first, then rereads every field through initWithSession, so
 * the getters reflect the response only after that call. Balance parsing may write back to the
 * session while reading it.
 */
package com.garvivex.core;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.garvivex.core.xChip.XChipType;
import com.garvivex.models.Dashboard.DashboardObject;

import java.util.HashMap;

public class XUserAccount {

    /**
     * Replaced by the Activity-derived instance when initWithDashboardData runs, and left null
     * when the object is built from a null SessionManager.
     */
    private SessionManager session;
    public enum AccountType {
        NO_PACK,
        NO_PACK_WITH_ACTIVE_PLAN,
        ORDERED_STARTER_PACK,
        TRIAL_PACK_WITH_ACTIVE_PLAN,
        TRIAL_PACK_WITH_NO_ACTIVE_PLAN,
        STARTER_PACK_WITH_ACTIVE_PLAN,
        STARTER_PACK_WITH_NO_ACTIVE_PLAN,
    }

    private String userId = "";
    private String userFirstName = "";
    private String userLastName = "";

    private String userCountryName = "";
    private String userCountry = "";
    private String userEmail = "";
    private String userPhone = "";
    private String userReferralCode = "";
    private String userGroup = "";

    private String accountSupportId;
    private String accountIccid;
    private XChipType accountChipType;

    /**
     * isTrial and hasActiveMembership are read only when the user has a starter pack, and
     * hasOrdered only when they do not. The branch not taken leaves its fields at their previous
     * value, which is false on a fresh object.
     */
    private boolean hasOrdered, hasStarterPack, hasActiveMembership, isTrial;
    private boolean hasActivePlan;
    private boolean accountSubscriptionActivated;
    private double accountBalance = 0;
    private String accountBalanceUnit = "";

    private AccountType accountType;

    private XUserAccount(Context context) {
        session = SessionManager.getInstance(context);
        this.initWithSession(session);
    }

    /**
     * A null session leaves every field at its default: empty strings for the user fields, null
     * for the support id, ICCID, chip type and account type, and false or 0 for the flags and
     * balance.
     */
    private XUserAccount(SessionManager session) {
        if (session != null) {
            this.session = session;
            this.initWithSession(this.session);
        }
    }

    /**
     * Builds a new instance on every call rather than returning a shared one, and reads the
     * session immediately.
     */
    public static XUserAccount getInstance(Context activity) {
        return new XUserAccount(activity);
    }

    public static XUserAccount getInstance(SessionManager session) {
        return new XUserAccount(session);
    }

    private void initWithSession(@NonNull SessionManager session) {

        // Each user field comes straight from this map, so a missing key yields null and replaces
        // the empty-string default. The has* checks below therefore test for null as well as
        // blank.
        HashMap<String, String> userDetails = session.getLoggedInInfo();

        this.userId = userDetails.get("settingsuid");

        this.userFirstName = userDetails.get("settingsfname");
        this.userLastName = userDetails.get("settingslname");
        this.userEmail = userDetails.get("settingsemail");
        this.userPhone = userDetails.get("phonenumber");
        this.userCountryName = userDetails.get("settingscountryname");
        this.userCountry = userDetails.get("settingscountryid");
        this.userReferralCode = userDetails.get("settingsmyreferralcode");
        this.userGroup = session.getUserGroup();

        this.accountSupportId = session.getSupportId();
        this.accountIccid = session.getXSimIccid();
        this.accountChipType = session.getXChipType();
        // Only a value equal to ON, ignoring case, marks the subscription active; null or any
        // other text leaves it false.
        this.accountSubscriptionActivated = (session.getKeyMembershipSubscription() != null &&
                session.getKeyMembershipSubscription().toUpperCase().equals("ON"));

        // Status values are compared to the exact uppercase text YES, so yes or Yes count as
        // false.
        this.hasStarterPack = session.getStarterpackStatus().equals("YES");

        if (this.hasStarterPack) {
            this.isTrial = session.getTrialStatus().equals("YES");
            this.hasActiveMembership = session.getMembershipStatus().equals("YES");
        } else {
            this.hasOrdered = session.getOrderStatus().equals("YES");
        }

        // A zero or unparsable amount is written back to the session as "0.00" with the existing
        // unit, and accountBalance is set to 0. For example, "" throws and becomes "0.00".
        this.accountBalance = 0;
        try {
            double accountBalanceDouble = Double.parseDouble(session.getDataBalanceAmount());
            if (accountBalanceDouble == 0) {
                session.setDataBalanceInfo("0.00", session.getDataBalanceUnit());
            } else {
                this.accountBalance = accountBalanceDouble;
            }
        } catch (Exception ex) {
            session.setDataBalanceInfo("0.00", session.getDataBalanceUnit());
        }

        // Read after the possible write-back, so the unit reflects what the session now holds.
        this.accountBalanceUnit = session.getDataBalanceUnit();

        // Any nonzero plan status counts as an active plan.
        this.hasActivePlan = session.getUserPlan().getStatus() != 0;

        // Starter-pack accounts are split first by trial, then by whether a membership or a plan
        // is active; accounts without a pack check the plan before the order. For example, a
        // starter pack with no trial, no membership and plan status 2 gives
        // STARTER_PACK_WITH_ACTIVE_PLAN. No pack with both an active plan and an order gives
        // NO_PACK_WITH_ACTIVE_PLAN.
        this.accountType = (hasStarterPack ?
                            (isTrial ?
                                ((hasActiveMembership || hasActivePlan) ?
                                    AccountType.TRIAL_PACK_WITH_ACTIVE_PLAN :
                                    AccountType.TRIAL_PACK_WITH_NO_ACTIVE_PLAN) :
                                ((hasActiveMembership || hasActivePlan) ?
                                    AccountType.STARTER_PACK_WITH_ACTIVE_PLAN :
                                    AccountType.STARTER_PACK_WITH_NO_ACTIVE_PLAN)) :
                            (hasActivePlan ?
                                AccountType.NO_PACK_WITH_ACTIVE_PLAN :
                                (hasOrdered ?
                                    AccountType.ORDERED_STARTER_PACK :
                                    AccountType.NO_PACK)));
    }

    /**
     * Copies a dashboard response into the session, then rereads it through initWithSession. The
     * trial value, and the membership validity with days left, are stored only when their status
     * is YES. Without a user plan, the plan and balance are cleared to null and empty strings,
     * which initWithSession then turns into 0.00 and a zero balance. The unlocked global balance
     * is saved to the session but is not read back into this object.
     */
    public void initWithDashboardData(@NonNull Activity activity, @NonNull DashboardObject data) {

        session = SessionManager.getInstance(activity);

        session.setSupportId(data.getSupport_id());

        session.setXSimIccid(data.getStarterpack_type().getIccid());
        session.setXSimSKU(data.getStarterpack_type().getSku());
        session.setXChipType(data.getStarterpack_type().getChip_type());
        session.setEsimActivationCode(data.getStarterpack_type().getActivation_code());

        session.setFirstName(data.getUser().getFname());
        session.setLastName(data.getUser().getLname());
        session.setEmail(data.getUser().getEmail());
        session.setPhoneNumber(data.getUser().getMobile());
        session.setCountryName(data.getUser().getCountry());
        session.setMyReferralCode(data.getUser().getReferral_code());
        session.setUserGroup(data.getUser().getGroup());

        session.setKeyMembershipSubscription(data.getMembership().getSubscription());

        session.setOrderStatus(data.getOrder_status());

        session.setTrialPackInfo(data.getStarterpack_type().getTrialPackStatus(), data.getStarterpack_type().getTrialStatus(), data.getStarterpack_type().getSku());

        if (data.getStarterpack_type().getTrialStatus().equals("YES")) {
            session.setTrialValue(data.getStarterpack_type().getValue());
        }

        session.setMembershipStatus(data.getMembership().getStatus());

        if (data.getMembership().getStatus().equals("YES")) {
            session.setMembershipValidity(data.getMembership().getDates().getEndDate());
            session.setDaysLeft(data.getMembership().getDaysleft());
        }

        session.setStarterpackStatus(data.getStarterpack_status());

        if (data.getUserplan() != null) {
            session.setUserPlan(data.getUserplan());
            if (data.getUserplan().getBalance() != null) {
                session.setDataBalanceInfo(data.getUserplan().getBalance().getData(), data.getUserplan().getBalance().getUnit());
            }
        } else {
            session.setUserPlan(null);
            session.setDataBalanceInfo("", "");
        }

        if (data.getBalance().getUnlockedbalance() != null) {
            session.setGlobalDataBalanceInfo(data.getBalance().getUnlockedbalance().getData(), data.getBalance().getUnlockedbalance().getUnit());
        }

        // Must run last so the fields are derived from the values just written.
        this.initWithSession(session);

    }

    public double getAccountBalance() {
        return accountBalance;
    }

    public String getAccountBalanceUnit() {
        return accountBalanceUnit;
    }

    public XChipType getAccountChipType() {
        return accountChipType;
    }

    public String getAccountIccid() {
        return accountIccid;
    }

    public String getAccountSupportId() {
        return accountSupportId;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    // Country is saved as number
    public String getUserCountryId() {
        return userCountry;
    }

    // Country name as readable
    public String getUserCountryName() {
        return userCountryName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserReferralCode() {
        return userReferralCode;
    }

    public boolean hasActiveMembership() {
        return hasActiveMembership;
    }

    public boolean hasActivePlan() {
        return hasActivePlan;
    }

    public boolean hasCountry() {
        // A country id of 0, including one with surrounding spaces, counts as no country.
        return !(this.userCountry == null || this.userCountry.trim().isEmpty() || this.userCountry.trim().equals("0"));
    }

    public boolean hasCountryName() {
        return !(this.userCountryName == null || this.userCountryName.trim().isEmpty());
    }

    public boolean hasEmail() {
        return !(this.userEmail == null || this.userEmail.trim().isEmpty());
    }

    public boolean hasNames() {
        // True only when both the first and the last name are non-blank.
        return !(this.userFirstName == null || this.userFirstName.trim().isEmpty() || this.userLastName == null || this.userLastName.trim().isEmpty());
    }

    public boolean hasOrdered() {
        return hasOrdered;
    }

    public boolean hasPhoneNumber() {
        return !(this.userPhone == null || this.userPhone.trim().isEmpty());
    }

    public boolean hasStarterPack() {
        return hasStarterPack;
    }

    public boolean isAccountSubscriptionActivated() {
        return accountSubscriptionActivated;
    }

    public boolean isTrailUser() {
        return isTrial;
    }
}
