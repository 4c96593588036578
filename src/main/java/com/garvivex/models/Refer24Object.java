/*
 * Holds a campaign reply with every value as a String: status, message, data earned, referral
 * count, seconds left, start and end dates, campaign status and a ucid. Several getters and
 * setters use camelCase names over snake_case fields, for example getReferralCount reads
 * referral_count, while getSecondleft and getUcid keep the field spelling.
 */
package com.garvivex.models;

public class Refer24Object {

    /**
     * Counts and times are text here, so referral_count or secondleft must be parsed before
     * arithmetic, and every field is null until its setter runs.
     */
    private String status,
            msg,
            data_earned,
            referral_count,
            secondleft,
            start_date,
            end_date,
            campaign_status,
            ucid;

    public String getCampaignStatus() {
        return campaign_status;
    }

    public String getDataEarned() {
        return data_earned;
    }

    public String getEndDate() {
        return end_date;
    }

    public String getMsg() {
        return msg;
    }

    public String getReferralCount() {
        return referral_count;
    }

    public String getSecondleft() {
        return secondleft;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getStatus() {
        return status;
    }

    public String getUcid() {
        return ucid;
    }

    public void setCampaignStatus(String campaign_status) {
        this.campaign_status = campaign_status;
    }

    public void setDataEarned(String data_earned) {
        this.data_earned = data_earned;
    }

    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReferralCount(String referral_count) {
        this.referral_count = referral_count;
    }

    public void setSecondleft(String secondleft) {
        this.secondleft = secondleft;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }
}
