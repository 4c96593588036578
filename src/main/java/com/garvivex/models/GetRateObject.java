/*
 * Carries a rate reply: status, msg and callrate as Strings, and callminute and callsecond as
 * ints. The int fields read 0 when never set, so a real 0 cannot be told apart from a missing
 * value.
 */
package com.garvivex.models;

public class GetRateObject {

    private String status, msg, callrate;
    private int callminute, callsecond;

    public int getCallminute() {
        return callminute;
    }

    public String getCallrate() {
        return callrate;
    }

    public int getCallsecond() {
        return callsecond;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setCallminute(int callminute) {
        this.callminute = callminute;
    }

    public void setCallrate(String callrate) {
        this.callrate = callrate;
    }

    public void setCallsecond(int callsecond) {
        this.callsecond = callsecond;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
