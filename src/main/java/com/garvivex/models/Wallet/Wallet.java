/*
 * Holds the state of a wallet: an AnnouncementBar reused from the Dashboard models, plus balance,
 * balance_unit, balance_value, enable and show_intro. Every one of those five values is a String,
 * so callers compare or parse text rather than read booleans or numbers. The accessors keep the
 * underscore field names, as in getBalance_unit.
 */
package com.garvivex.models.Wallet;

import com.garvivex.models.Dashboard.AnnouncementBar;

public class Wallet {
    private AnnouncementBar announcement;
    private String balance;
    private String balance_unit;
    private String balance_value;
    private String enable;
    private String show_intro;

    public AnnouncementBar getAnnouncement() {
        return announcement;
    }

    public String getBalance() {
        return balance;
    }

    public String getBalance_unit() {
        return balance_unit;
    }

    public String getBalance_value() {
        return balance_value;
    }

    public String getEnable() {
        return enable;
    }

    public String getShow_intro() {
        return show_intro;
    }

    public void setAnnouncement(AnnouncementBar announcement) {
        this.announcement = announcement;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBalance_unit(String balance_unit) {
        this.balance_unit = balance_unit;
    }

    public void setBalance_value(String balance_value) {
        this.balance_value = balance_value;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setShow_intro(String show_intro) {
        this.show_intro = show_intro;
    }
}
