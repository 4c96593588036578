/*
 * Read-only record of one past plan. Both dates are kept as raw strings, so any parsing or
 * formatting happens in the code that reads them, and every field stays null when the reply omits
 * it.
 */
package com.garvivex.models.PlanList;

/**
 * One expired plan in the plan list. info is empty when the plan has no info popup.
 */
public class History {
    private String description;
    private String end_date;
    private String info;
    private String start_date;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getInfo() {
        return info;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getTitle() {
        return title;
    }
}
