/*
 * Wraps a status, two message strings and a list of RenewalOption entries, so one response carries
 * every renewal choice together.
 */
package com.garvivex.models.PlansRenewalOptions;

import java.util.ArrayList;

public class RenewalOptionsObject {

    private String msg;
    private String msg2;
    private String status;
    /**
     * The setter stores the caller's list and the getter returns that same list without copying,
     * so changes made through either reference show up here; it stays null if never set.
     */
    private ArrayList<RenewalOption> subscription_list;

    public String getMsg() {
        return msg;
    }

    public String getMsg2() {
        return msg2;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<RenewalOption> getSubscription_list() {
        return subscription_list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscription_list(ArrayList<RenewalOption> subscription_list) {
        this.subscription_list = subscription_list;
    }
}
