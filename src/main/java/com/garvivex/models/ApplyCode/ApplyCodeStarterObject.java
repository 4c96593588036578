/*
 * Holds the result of applying a code to a starter order. It carries discount and gift card
 * details, an order id, a status and message, a no-payment value with its own message, and prices
 * in three string fields. Every member is a plain getter or setter that stores or returns its
 * field unchanged, with no validation, so unset fields read back as null.
 */
package com.garvivex.models.ApplyCode;

class ApplyCodeStarterObject{

    private Discount discount;
    private GiftCard giftcard;
    private String msg;
    /**
     * This is a string rather than a boolean, and nothing here reads it, so what its values mean
     * is left to whoever reads it alongside nopaymsg.
     */
    private String nopayment;
    private String nopaymsg;
    private String order_id;
    private String status;
    private String sub_price;
    private String total_price;
    /**
     * This is stored apart from total_price, and nothing here derives one from the other or keeps
     * the two consistent.
     */
    private String total_price_cent;

    public Discount getDiscount() {
        return discount;
    }

    public GiftCard getGiftcard() {
        return giftcard;
    }

    public String getMsg() {
        return msg;
    }

    public String getNopayment() {
        return nopayment;
    }

    public String getNopaymsg() {
        return nopaymsg;
    }

    public String getOrder_id() {
        return order_id;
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

    public String getTotal_price_cent() {
        return total_price_cent;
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
    public void setNopayment(String nopayment) {
        this.nopayment = nopayment;
    }

    @SuppressWarnings("unused")
    public void setNopaymsg(String nopaymsg) {
        this.nopaymsg = nopaymsg;
    }

    @SuppressWarnings("unused")
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    @SuppressWarnings("unused")
    public void setTotal_price_cent(String total_price_cent) {
        this.total_price_cent = total_price_cent;
    }
}
