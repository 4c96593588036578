/*
 * Holds membership status and subscription text, a day count and a nested Dates object with start
 * and end strings.
 */
package com.garvivex.models.Dashboard;

public class Membership {

    private Dates dates;
    /**
     * An int, so it reads 0 both when never set and when zero days remain.
     */
    private int daysleft;
    private String status;
    private String subscription;

    public Dates getDates() {
        return dates;
    }

    public int getDaysleft() {
        return daysleft;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setDates(Dates dates) {
        this.dates = dates;
    }

    public void setDaysleft(int daysleft) {
        this.daysleft = daysleft;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

}
