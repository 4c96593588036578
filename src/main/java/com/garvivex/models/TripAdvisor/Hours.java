/*
 * Holds a timezone string and a list of WeekRange entries, both stored and returned as given; a
 * Datum keeps one in its hours field.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class Hours {
    private String timezone;
    private ArrayList<WeekRange> week_ranges;

    public String getTimezone() {
        return this.timezone;
    }

    public ArrayList<WeekRange> getWeekRanges() {
        return this.week_ranges;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setWeekRanges(ArrayList<WeekRange> week_ranges) {
        this.week_ranges = week_ranges;
    }

}
