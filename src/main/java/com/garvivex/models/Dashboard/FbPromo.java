/*
 * Wraps one int, which is 0 if never set.
 */
package com.garvivex.models.Dashboard;

/**
 * The Facebook promotion value from the dashboard.
 */
public class FbPromo {
    private int value;

    public int getValue() {
        return value;
    }
}
