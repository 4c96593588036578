/*
 * Holds one wallet top-up choice with an id, titles, a description, current and original price, an
 * extra text and a selected flag, all set and read without checks.
 */
package com.garvivex.models.Products;

public class WalletTopUpCredit {

    /**
     * id is a String here, unlike Product, whose id is an int.
     */
    private String id;
    private String title;
    private String subTitle;
    private String desc;
    /**
     * price and orig_price are both strings and nothing here compares them, so no rule makes
     * orig_price at least price.
     */
    private String price;
    private String orig_price;
    private String extra_str;
    /**
     * Defaults to false; changing it on one credit does not clear it on any other.
     */
    private boolean selected;

    public String getDesc() {
        return desc;
    }

    public String getExtra_str() {
        return extra_str;
    }

    public String getId() {
        return id;
    }

    public String getOrig_price() {
        return orig_price;
    }

    public String getPrice() {
        return price;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExtra_str(String extra_str) {
        this.extra_str = extra_str;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrig_price(String orig_price) {
        this.orig_price = orig_price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
