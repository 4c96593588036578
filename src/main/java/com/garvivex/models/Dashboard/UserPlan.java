/*
 * Holds one plan entry as a mutable bean. Every field is set and read through plain accessors with
 * no checks, conversion or defaults beyond Java's own, so unset objects read as null and unset
 * ints as 0. Nested values such as the balance, buttons, flexi share and setup guide are kept by
 * reference, so later changes to them show through this object. Being Serializable, it can be
 * written whole with Java serialization, which succeeds only if every non-null nested value is
 * itself serializable.
 */
package com.garvivex.models.Dashboard;

import com.garvivex.models.PlanList.ActiveUpcoming.FlexiShare;

import java.io.Serializable;

public class UserPlan implements Serializable {
    private Unlockedbalance balance;
    private String balance_title;
    private String button_title;
    private ExtendValidityButton extend_validity;
    /**
     * Dates are kept as raw strings and nothing here parses or compares them, so start_date and
     * end_date are checked for neither format nor order.
     */
    private String end_date;
    /**
     * Unlike its neighbours, this field name is camelCase, and its accessors match it, so it maps
     * under the key showButton whether names come from fields or from accessors.
     */
    private UserPlanButton showButton;
    private String info;
    private String plan_title;
    private String start_date;
    private String plan_description;
    private int plan_id;
    private String cstatus_value;
    private String img;
    /**
     * Kept as an int rather than a boolean, so any value, not just 0 or 1, is accepted and stored
     * as given.
     */
    private int unlimited;
    private String redirect_to;
    private String status_value;
    private String plan_type;
    /**
     * The type comes from the PlanList package, so changes to FlexiShare also change what this
     * class can hold and serialize.
     */
    private FlexiShare flexi_share;
    private int status;
    /**
     * The accessors are named getSetupGuide and setSetupGuide, so mapping by accessor name yields
     * setupGuide while mapping by field name yields setup_guide.
     */
    private DashSetupGuide setup_guide;

    public Unlockedbalance getBalance() {
        return this.balance;
    }

    public String getBalance_title() {
        return this.balance_title;
    }

    public String getButton_title() {
        return this.button_title;
    }

    public ExtendValidityButton getExtend_validity() {
        return this.extend_validity;
    }

    public String getEnd_date() {
        return this.end_date;
    }

    public UserPlanButton getShowButton() {
        return this.showButton;
    }
    public String getInfo() {
        return this.info;
    }
    public String getPlan_title() {
        return this.plan_title;
    }
    public String getStart_date() {
        return this.start_date;
    }
    public String getPlan_description() {
        return this.plan_description;
    }
    public int getPlan_id() {
        return this.plan_id;
    }
    public String getCstatus_value() {
        return this.cstatus_value;
    }
    public String getImg() {
        return this.img;
    }
    public int getUnlimited() {
        return this.unlimited;
    }
    public String getRedirect_to() {
        return this.redirect_to;
    }
    public String getStatus_value() {
        return this.status_value;
    }
    public String getPlan_type() {
        return this.plan_type;
    }
    public FlexiShare getFlexi_share() {
        return this.flexi_share;
    }
    public int getStatus() {
        return this.status;
    }
    public DashSetupGuide getSetupGuide() {
        return setup_guide;
    }

    public void setBalance(Unlockedbalance balance) {
        this.balance = balance;
    }

    public void setBalance_title(String balance_title) {
        this.balance_title = balance_title;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }

    public void setExtend_validity(ExtendValidityButton extend_validity) {
        this.extend_validity = extend_validity;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setShowButton(UserPlanButton showButton) {
        this.showButton = showButton;
    }
    public void setInfo ( String info ) {
        this.info = info;
    }
    public void setPlan_title ( String plan_title ) {
        this.plan_title = plan_title;
    }
    public void setStart_date ( String start_date ) {
        this.start_date = start_date;
    }
    public void setPlan_description ( String plan_description ) {
        this.plan_description = plan_description;
    }
    public void setPlan_id ( int plan_id ) {
        this.plan_id = plan_id;
    }
    public void setCstatus_value ( String cstatus_value ) {
        this.cstatus_value = cstatus_value;
    }
    public void setImg ( String img ) {
        this.img = img;
    }
    public void setUnlimited ( int unlimited ) {
        this.unlimited = unlimited;
    }
    public void setRedirect_to( String redirect_to ) {
        this.redirect_to = redirect_to;
    }
    public void setStatus_value( String status_value ) {
        this.status_value = status_value;
    }
    public void setPlan_type( String plan_type ) {
        this.plan_type = plan_type;
    }
    public void setFlexi_share( FlexiShare flexi_share ) {
        this.flexi_share = flexi_share;
    }
    public void setStatus( int status ) {
        this.status = status;
    }
    public void setSetupGuide( DashSetupGuide setup_guide ) {
        this.setup_guide = setup_guide;
    }
}
