/*
 * Mutable day entry with setters for all three fields. The accessors are named getDayName and
 * getLocalizedDayName, not after the snake_case fields, which matters only to mappers that go
 * through accessors.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

/**
 * One day's entry. getTimes() returns the held list itself, so changes through it affect this
 * object; it is null until set.
 */
public class WeekRange
{
    private String day_name;

    private String localized_day_name;

    /**
     * Holds Time entries; setTimes stores the caller's list without copying it.
     */
    private ArrayList<Time> times;

    public String getDayName ()
    {
        return day_name;
    }

    public String getLocalizedDayName ()
    {
        return localized_day_name;
    }

    public ArrayList<Time> getTimes ()
    {
        return times;
    }

    public void setDayName (String day_name)
    {
        this.day_name = day_name;
    }

    public void setLocalizedDayName (String localized_day_name)
    {
        this.localized_day_name = localized_day_name;
    }

    public void setTimes (ArrayList<Time> times)
    {
        this.times = times;
    }


}
