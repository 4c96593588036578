/*
 * Holds one plan's details: titles, country id and title, status strings, start and expiry dates
 * as text, a day count, an image, an info text and a nested balance. Values are only stored and
 * returned. Nothing here parses the dates or checks that the day count matches them.
 */
package com.garvivex.models.Dashboard;

/**
 * Package-private, so only classes in com.garvivex.models.Dashboard can refer to it.
 */
class Plan {

    private String running_status;
    private String expiry_date;
    /**
     * Uses the Balance2 type, not the Balance class with locked and unlocked parts in this
     * package.
     */
    private Balance2 balance;
    private String country_id;
    /**
     * Defaults to 0 when unset, which cannot be told apart from zero days left.
     */
    private int daysleft;
    /**
     * Kept as text like expiry_date, so comparing the two needs parsing by the reader.
     */
    private String start_date;
    private String info;
    private String img;
    private String status;
    private String country_title;
    private String plan_title;
    private String expiry_msg;

    /**
     * Most accessors drop the field's underscores, as getRunningStatus does here, while
     * getExpiry_msg and setExpiry_msg keep them.
     */
    public String getRunningStatus() {
        return running_status;
    }

    public String getExpiryDate() {
        return expiry_date;
    }

    public Balance2 getBalance() {
        return balance;
    }

    public String getCountryId() {
        return country_id;
    }

    public int getDaysleft() {
        return daysleft;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getInfo() {
        return info;
    }

    public String getImg() {
        return img;
    }

    public String getStatus() {
        return status;
    }

    public String getCountryTitle() {
        return country_title;
    }

    public String getPlanTitle() {
        return plan_title;
    }

    public String getExpiry_msg() {
        return expiry_msg;
    }

    public void setRunningStatus(String running_status) {
        this.running_status = running_status;
    }

    public void setExpiryDate(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setBalance(Balance2 balance) {
        this.balance = balance;
    }

    public void setCountryId(String country_id) {
        this.country_id = country_id;
    }

    public void setDaysleft(int daysleft) {
        this.daysleft = daysleft;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCountryTitle(String country_title) {
        this.country_title = country_title;
    }

    public void setPlanTitle(String plan_title) {
        this.plan_title = plan_title;
    }

    public void setExpiry_msg(String expiry_msg) {
        this.expiry_msg = expiry_msg;
    }

}
