/*
 * Both fields are text with getters only, so the amount is never parsed here and reads as null if
 * never set.
 */
package com.garvivex.models.Dashboard;

import java.io.Serializable;

/**
 * A data balance: the amount and its unit, both text. Serializable, as UserPlan is.
 */
public class Unlockedbalance implements Serializable {
    private String data;
    private String unit;

    public String getData() {
        return data;
    }

    public String getUnit() {
        return unit;
    }
}
