/*
 * Plain data holder for an announcement bar: its title, description, image, colors, two buttons
 * and the campaign and code values tied to it. Each field has a getter and setter pair that keeps
 * the field's spelling. Nothing here checks or converts the values.
 */
package com.garvivex.models.Dashboard;

public class AnnouncementBar {

    /**
     * Colors such as this one and title_color are held as strings; turning them into a color value
     * is left to the code that reads them.
     */
    private String bar_color;
    /**
     * The two buttons are stored as separate numbered title and redirect fields rather than a
     * list, so a third button would need new fields.
     */
    private String button_redirect1;
    private String button_redirect2;
    private String button_title1;
    private String button_title2;
    private String campaign_code;
    private String campaign_id;
    private String campaign_title;
    private String desc;
    /**
     * Discount, gift card and promo codes are three separate fields, and any of them stays null
     * when not set.
     */
    private String discount_code;
    private String giftcard_code;
    private String img_url;
    private String promo_code;
    /**
     * The only numeric field; it defaults to 0 when never set, while every string field defaults
     * to null.
     */
    private int status;
    private String title;
    private String title_color;

    public String getBar_color() {
        return bar_color;
    }

    public String getButton_redirect1() {
        return button_redirect1;
    }

    public String getButton_redirect2() {
        return button_redirect2;
    }

    public String getButton_title1() {
        return button_title1;
    }

    public String getButton_title2() {
        return button_title2;
    }

    public String getCampaign_code() {
        return campaign_code;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public String getCampaign_title() {
        return campaign_title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDiscount_code() {
        return discount_code;
    }

    public String getGiftcard_code() {
        return giftcard_code;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getPromo_code() {
        return promo_code;
    }

    /**
     * Returns the raw int; no meaning is attached to particular values here.
     */
    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_color() {
        return title_color;
    }

    public void setBar_color(String bar_color) {
        this.bar_color = bar_color;
    }

    public void setButton_redirect1(String button_redirect1) {
        this.button_redirect1 = button_redirect1;
    }

    public void setButton_redirect2(String button_redirect2) {
        this.button_redirect2 = button_redirect2;
    }

    public void setButton_title1(String button_title1) {
        this.button_title1 = button_title1;
    }

    public void setButton_title2(String button_title2) {
        this.button_title2 = button_title2;
    }

    public void setCampaign_code(String campaign_code) {
        this.campaign_code = campaign_code;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public void setCampaign_title(String campaign_title) {
        this.campaign_title = campaign_title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }

    public void setGiftcard_code(String giftcard_code) {
        this.giftcard_code = giftcard_code;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

}
