/*
 * Setting row whose status and type can be changed in place after loading, while title and info
 * stay read-only.
 */
package com.garvivex.models.Settings;

/**
 * One setting row. status 1 means on; type says which setting it is, and info is the text of the
 * confirmation shown before switching it off.
 */
public class SettingsOption {
    private String info;
    /**
     * A plain int, so a reply without status reads as 0, which is not on.
     */
    private int status;
    private String title;
    private int type;

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
