/*
 * Holds a start and end date as plain strings with no parsing or ordering check; the accessors are
 * camelCase over underscore fields.
 */
package com.garvivex.models.Dashboard;

public class Dates {

    private String end_date;
    private String start_date;

    public String getEndDate() {
        return end_date;
    }

    public String getStartDate() {
        return start_date;
    }

    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

}
