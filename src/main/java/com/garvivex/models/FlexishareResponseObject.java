/*
 * Carries four String values, status, msg, plan_title and plan_type, through plain getters and
 * setters with no logic; each is null until its setter is called.
 */
package com.garvivex.models;

public class FlexishareResponseObject {

    private String status, msg, plan_title, plan_type;

    public String getMsg() {
        return msg;
    }

    public String getPlan_title() {
        return plan_title;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlan_title(String plan_title) {
        this.plan_title = plan_title;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
