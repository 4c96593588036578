/*
 * Four text fields with getters only. status and value are strings too, so "1" and the amount are
 * handled as text, and any field never set reads as null.
 */
package com.garvivex.models.Dashboard;

/**
 * Referral promotion from the dashboard. status "1" shows the card; value and unit are shown
 * together, as in 1 and GB.
 */
public class ReferralPromotion {
    private String referralmsg;
    private String status;
    private String unit;
    private String value;

    public String getReferralmsg() {
        return referralmsg;
    }

    public String getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }
}
