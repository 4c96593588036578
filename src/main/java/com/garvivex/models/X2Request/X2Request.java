/*
 * Read-only holder. status is an int while the seven lines and qrcode are strings, so every text
 * arrives unparsed and is null when absent.
 */
package com.garvivex.models.X2Request;

/**
 * The X2 request content: a status, seven text lines and the QR code data, all kept in the
 * session as they are.
 */
public class X2Request {
    private String qrcode;
    /**
     * A primitive int, so a reply without status reads as 0.
     */
    private int status;
    private String txt1;
    private String txt2;
    private String txt3;
    private String txt4;
    private String txt5;
    private String txt6;
    private String txt7;

    public String getQrcode() {
        return qrcode;
    }

    public int getStatus() {
        return status;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public String getTxt3() {
        return txt3;
    }

    public String getTxt4() {
        return txt4;
    }

    public String getTxt5() {
        return txt5;
    }

    public String getTxt6() {
        return txt6;
    }

    public String getTxt7() {
        return txt7;
    }
}
