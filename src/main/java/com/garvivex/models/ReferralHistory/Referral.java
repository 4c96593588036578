/*
 * Read-only referral row, Serializable so lists of them can be passed between screens; the date
 * and data amounts are not parsed here.
 */
package com.garvivex.models.ReferralHistory;

import java.io.Serializable;

/**
 * One referred friend: name, date joined and the data earned, all text.
 */
public class Referral implements Serializable {
    private String data;
    private String date;
    private String name;

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
