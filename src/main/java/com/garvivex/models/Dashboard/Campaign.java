/*
 * Holds five string values behind plain getters and setters; each setter stores the given
 * reference unchanged, so a field that was never set reads as null.
 */
package com.garvivex.models.Dashboard;

public class Campaign {

    /**
     * No field is parsed or checked here; callers convert the string values themselves.
     */
    private String available;

    private String img;

    private String showdialog;

    private String started;

    private String unclaimed;

    public String getAvailable() {
        return available;
    }

    public String getImg() {
        return img;
    }

    public String getShowdialog() {
        return showdialog;
    }

    public String getStarted() {
        return started;
    }

    public String getUnclaimed() {
        return unclaimed;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setShowdialog(String showdialog) {
        this.showdialog = showdialog;
    }

    public void setStarted(String started) {
        this.started = started;
    }

    public void setUnclaimed(String unclaimed) {
        this.unclaimed = unclaimed;
    }

}
