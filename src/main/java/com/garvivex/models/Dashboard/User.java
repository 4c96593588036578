/*
 * Holds a dashboard user's profile as text fields, with one read-only getter for each field.
 */
package com.garvivex.models.Dashboard;

/**
 * The user's profile from the dashboard, all text.
 */
public class User {
    /**
     * No constructor or setter here assigns these fields, so each getter returns null until code
     * outside this class fills them.
     */
    private String country;
    private String email;
    private String fname;
    private String group;
    private String lname;
    private String mobile;
    private String referral_code;

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public String getGroup() {
        return group;
    }

    public String getLname() {
        return lname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReferral_code() {
        return referral_code;
    }
}
