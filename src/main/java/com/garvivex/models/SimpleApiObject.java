/*
 * Holds a small response with a base URL, a ping URL, a status and a message. All four are strings
 * that setters store and getters return unchanged.
 */
package com.garvivex.models;

public class SimpleApiObject {
    /**
     * Both URLs are kept as raw text. Nothing here checks their form or joins them together.
     */
    private String base_url;
    private String msg;
    private String ping_url;
    private String status;

    public String getBase_url() {
        return base_url;
    }

    public String getMsg() {
        return msg;
    }

    public String getPing_url() {
        return ping_url;
    }

    public String getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    @SuppressWarnings("unused")
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @SuppressWarnings("unused")
    public void setPing_url(String ping_url) {
        this.ping_url = ping_url;
    }

    @SuppressWarnings("unused")
    public void setStatus(String status) {
        this.status = status;
    }
}
