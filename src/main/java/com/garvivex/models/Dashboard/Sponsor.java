/*
 * Plain data holder for a sponsor entry: title, icon, info text and image, a button label with its
 * redirect target, and an int status.
 */
package com.garvivex.models.Dashboard;

public class Sponsor {

    private String button_title;
    private String icon;
    private String info;
    private String info_img;
    /**
     * Stored as given; nothing here checks that it is a valid target before readers use it.
     */
    private String redirect_to;
    /**
     * Defaults to 0 when never set; no meaning is given to particular values here.
     */
    private int status;
    private String title;

    public String getButton_title() {
        return button_title;
    }

    public String getIcon() {
        return icon;
    }

    public String getInfo() {
        return info;
    }

    public String getInfo_img() {
        return info_img;
    }

    public String getRedirect_to() {
        return redirect_to;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfo_img(String info_img) {
        this.info_img = info_img;
    }

    public void setRedirect_to(String redirect_to) {
        this.redirect_to = redirect_to;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
