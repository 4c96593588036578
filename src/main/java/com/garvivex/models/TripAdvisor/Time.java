/*
 * Holds an opening and a closing time as unparsed strings, so nothing here checks their format or
 * that opening comes before closing.
 */
package com.garvivex.models.TripAdvisor;

public class Time
{
    private String close_time;

    private String open_time;

    public String getCloseTime ()
    {
        return close_time;
    }

    public String getOpenTime ()
    {
        return open_time;
    }

    public void setCloseTime (String close_time)
    {
        this.close_time = close_time;
    }

    public void setOpenTime (String open_time)
    {
        this.open_time = open_time;
    }
}
