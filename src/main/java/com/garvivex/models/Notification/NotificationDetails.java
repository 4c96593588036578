/*
 * Carries the data for one notification message: a title and text, an image URL, a creation date,
 * a button title and redirect, and optional promo, discount and gift card codes. Every field is a
 * String that is set and read unchanged, so status and creation_date are neither parsed nor
 * validated. Any field left unset reads as null.
 */
package com.garvivex.models.Notification;

public class NotificationDetails {

    private String button_title;
    private String img_url;
    /**
     * The promo, discount and gift card codes are independent fields. Nothing here requires
     * exactly one of them or stops several from being set at once.
     */
    private String promo_code;
    /**
     * Status is held as text, so any comparison against it must be a string comparison, not a
     * numeric one.
     */
    private String status;
    private String discount_code;
    private String giftcard_code;
    private String msg_id;
    private String creation_date;
    private String msg_text;
    private String button_redirect;
    private String msg_title;

    public String getButton_redirect ( ) {
        return button_redirect;
    }
    public String getButton_title ( ) {
        return button_title;
    }
    public String getCreation_date ( ) {
        return creation_date;
    }
    public String getDiscount_code ( ) {
        return discount_code;
    }
    public String getGiftcard_code ( ) {
        return giftcard_code;
    }
    public String getImg_url ( ) {
        return img_url;
    }
    public String getMsg_id ( ) {
        return msg_id;
    }
    public String getMsg_text ( ) {
        return msg_text;
    }
    public String getMsg_title ( ) {
        return msg_title;
    }
    public String getPromo_code ( ) {
        return promo_code;
    }
    public String getStatus ( ) {
        return status;
    }

    public void setButton_redirect ( String button_redirect ) {
        this.button_redirect = button_redirect;
    }
    public void setButton_title ( String button_title ) {
        this.button_title = button_title;
    }
    public void setCreation_date ( String creation_date ) {
        this.creation_date = creation_date;
    }
    public void setDiscount_code ( String discount_code ) {
        this.discount_code = discount_code;
    }
    public void setGiftcard_code ( String giftcard_code ) {
        this.giftcard_code = giftcard_code;
    }
    public void setImg_url ( String img_url ) {
        this.img_url = img_url;
    }
    public void setMsg_id ( String msg_id ) {
        this.msg_id = msg_id;
    }
    public void setMsg_text ( String msg_text ) {
        this.msg_text = msg_text;
    }
    public void setMsg_title ( String msg_title ) {
        this.msg_title = msg_title;
    }
    public void setPromo_code ( String promo_code ) {
        this.promo_code = promo_code;
    }
    public void setStatus ( String status ) {
        this.status = status;
    }
}
