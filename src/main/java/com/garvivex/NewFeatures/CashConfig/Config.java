/*
 * Holds a single DashboardObject reference, read and replaced through a plain getter and setter.
 */
package com.garvivex.NewFeatures.CashConfig;

import com.garvivex.models.Dashboard.DashboardObject;

public class Config {
    /**
     * Stays null until setDashboardObject is called, and the setter stores the given reference
     * without any check.
     */
    private DashboardObject dashboardObject;

    public DashboardObject getDashboardObject() {
        return dashboardObject;
    }

    public void setDashboardObject(DashboardObject dashboardObject) {
        this.dashboardObject = dashboardObject;
    }
}
