/*
 * Read-only description of one plan button: six text fields with getters only. It is Serializable
 * so it can travel with its plan. status stays the string "1" rather than a number. A color that
 * Color.parseColor cannot read makes that call throw.
 */
package com.garvivex.models.Dashboard;

import java.io.Serializable;

/**
 * A plan button. status "1" shows it; redirect wins over info when both are set, and action
 * is sent back with the plan id. color is a colour string for Color.parseColor.
 */
public class UserPlanButton implements Serializable {
    private String action;
    private String color;
    private String info;
    private String redirect;
    private String status;
    private String title;

    public String getAction() {
        return action;
    }

    public String getColor() {
        return color;
    }

    public String getInfo() {
        return info;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
