/*
 * Serializable holder for a list of Referral entries plus a status and a total, both kept as
 * strings. Because the list is a field, Java serialization of this object also needs each Referral
 * in it to be serializable.
 */
package com.garvivex.models.ReferralHistory;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferralHistoryObject implements Serializable {
    private ArrayList<Referral> referrals;
    private String status, total;

    public ArrayList<Referral> getReferrals() {
        return referrals;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public void setReferrals(ArrayList<Referral> referrals) {
        this.referrals = referrals;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
