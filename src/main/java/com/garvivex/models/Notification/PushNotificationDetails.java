/*
 * Holds the details of a push notification: identifiers, codes, message texts, a bg_color string,
 * an image as either a model or a URL string, an int type and up to two buttons. Values pass
 * through unchanged. imgurl and msg have getters but no setters, so they are filled only by code
 * that writes the fields directly.
 */
package com.garvivex.models.Notification;

import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;

public class PushNotificationDetails {
    private String notification_id;
    private String promo_code;
    private String bg_color;
    private String newmsg;
    private String giftcard_code;
    /**
     * img and imgurl are separate fields, so setting one does not fill or clear the other.
     */
    private GenericPopUpModel.ImageModel img;
    private String imgurl;
    private String msg;
    private String title;
    private String discount_code;
    /**
     * An unset type reads as 0.
     */
    private int type;
    /**
     * button1 and button2 are independent, and each may be null.
     */
    private GenericButtonModel button1;
    private GenericButtonModel button2;
    /**
     * The initializer sets this to true, so a details object built through a constructor reports a
     * banner unless setBanner(false) is called.
     */
    private boolean banner = true;

    public String getBg_color() {
        return bg_color;
    }

    public GenericButtonModel getButton1() {
        return button1;
    }

    public GenericButtonModel getButton2() {
        return button2;
    }

    public String getDiscount_code() {
        return discount_code;
    }

    public String getGiftcard_code() {
        return giftcard_code;
    }

    public GenericPopUpModel.ImageModel getImg() {
        return img;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getMsg() {
        return msg;
    }

    public String getNewmsg() {
        return newmsg;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
    public boolean isBanner() {
        return banner;
    }
    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setButton1(GenericButtonModel button1) {
        this.button1 = button1;
    }

    public void setButton2(GenericButtonModel button2) {
        this.button2 = button2;
    }

    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }

    public void setGiftcard_code(String giftcard_code) {
        this.giftcard_code = giftcard_code;
    }

    public void setImg(GenericPopUpModel.ImageModel img) {
        this.img = img;
    }

    public void setNewmsg(String newmsg) {
        this.newmsg = newmsg;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
