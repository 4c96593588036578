/*
 * Holds the result of applying a code to a data pack: an optional discount and gift card, the
 * product, a status and message, and the sub and total prices. Each field has a getter and setter
 * pair that only stores or returns it, with no checks, so any field never set reads back as null.
 */
package com.garvivex.models.ApplyCode;

import com.garvivex.models.Products.Product;

class ApplyCodeDataPackObject{

    private Discount discount;
    private GiftCard giftcard;
    private String msg;
    private Product product;
    private String status;
    /**
     * Both prices are kept as text exactly as set, so a caller that needs to do arithmetic must
     * parse them and handle a null or non-numeric value itself.
     */
    private String sub_price;
    private String total_price;

    public Discount getDiscount() {
        return discount;
    }

    public GiftCard getGiftcard() {
        return giftcard;
    }

    public String getMsg() {
        return msg;
    }

    public Product getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }

    public String getSub_price() {
        return sub_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    @SuppressWarnings("unused")
    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    @SuppressWarnings("unused")
    public void setGiftcard(GiftCard giftcard) {
        this.giftcard = giftcard;
    }

    @SuppressWarnings("unused")
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @SuppressWarnings("unused")
    public void setProduct(Product product) {
        this.product = product;
    }

    @SuppressWarnings("unused")
    public void setStatus(String status) {
        this.status = status;
    }

    @SuppressWarnings("unused")
    public void setSub_price(String sub_price) {
        this.sub_price = sub_price;
    }

    @SuppressWarnings("unused")
    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }
}
