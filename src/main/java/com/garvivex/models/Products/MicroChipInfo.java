/*
 * Carries the texts, image reference and status for one informational prompt with two button
 * labels; all values are set and read through plain accessors with no checks.
 */
package com.garvivex.models.Products;

import java.io.Serializable;

public class MicroChipInfo implements Serializable {

    /**
     * The two labels are kept as separate fields, so either may be null while the other is set.
     */
    private String button_title1;
    private String button_title2;
    private String info;
    private String info_img;
    private String promo_title;
    /**
     * The only numeric field; as an int it defaults to 0 rather than null when never set, so a
     * caller cannot tell an explicit 0 from an absent value.
     */
    private int status;
    private String title;

    public String getButton_title1() {
        return button_title1;
    }

    public String getButton_title2() {
        return button_title2;
    }

    public String getInfo() {
        return info;
    }

    public String getInfo_img() {
        return info_img;
    }

    public String getPromo_title() {
        return promo_title;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }


    public void setButton_title1(String button_title1) {
        this.button_title1 = button_title1;
    }

    public void setButton_title2(String button_title2) {
        this.button_title2 = button_title2;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfo_img(String info_img) {
        this.info_img = info_img;
    }

    public void setPromo_title(String promo_title) {
        this.promo_title = promo_title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
