/*
 * Holds one renewal choice as plain text fields plus a nested CurrentPlan, read and written only
 * through getters and setters with no validation or conversion, so every field stays null until
 * its setter is called.
 */
package com.garvivex.models.PlansRenewalOptions;

public class RenewalOption {

    private String subscription;
    private String title;
    private String type;
    private String popuptitle;
    private String popupdesc;
    /**
     * Reached only through getCurrentPlans and setCurrentPlans, whose names are plural although
     * the field holds a single CurrentPlan, not a list.
     */
    private CurrentPlan current_plan;
    private String renewalmsg;


    public CurrentPlan getCurrentPlans() {
        return current_plan;
    }

    public String getPopupdesc() {
        return popupdesc;
    }

    public String getPopuptitle() {
        return popuptitle;
    }

    public String getRenewalmsg() {
        return renewalmsg;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Replaces the reference outright; passing null clears it.
     */
    public void setCurrentPlans(CurrentPlan currentPlans) {
        this.current_plan = currentPlans;
    }

    public void setPopupdesc(String popupdesc) {
        this.popupdesc = popupdesc;
    }

    public void setPopuptitle(String popuptitle) {
        this.popuptitle = popuptitle;
    }

    public void setRenewalmsg(String renewalmsg) {
        this.renewalmsg = renewalmsg;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
