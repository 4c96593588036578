/*
 * Wraps a single UserPlan, which is null if never set.
 */
package com.garvivex.models.Dashboard;

/**
 * Answer to the data usage poll: the user's plan with its balance.
 */
public class DataUsageObject {
    private UserPlan userplan;

    public UserPlan getUserplan() {
        return userplan;
    }
}
