/*
 * Holds an account id, a beacon key and an int status as plain values; the status defaults to 0
 * when unset and nothing here interprets it.
 */
package com.garvivex.models.Dashboard;

public class SiftScience {

    private String accountId;
    private String beaconKey;
    private int status;

    public String getAccountId() {
        return accountId;
    }

    public String getBeaconKey() {
        return beaconKey;
    }

    public int getStatus() {
        return status;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBeaconKey(String beaconKey) {
        this.beaconKey = beaconKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
