/*
 * Response envelope around one X2Request, with a status string and a msg text beside it; all three
 * fields stay null until their setters run.
 */
package com.garvivex.models.X2Request;

public class X2RequestObject {
    private String msg;
    private X2Request request;
    private String status;

    public String getMsg() {
        return msg;
    }

    public X2Request getRequest() {
        return request;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest(X2Request request) {
        this.request = request;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
