/*
 * Mutable order summary: status and message strings, price totals as strings, links, an order id,
 * a product list, allowed card strings, optional Discount, GiftCard and Shipping objects, an int
 * redemption id, and a loyalty block. It reuses the Discount and GiftCard types that
 * ApplyCodeObject holds and repeats many of its field names. Every getter returns its field
 * unchanged and every setter assigns it, so no value is derived or kept in sync. LoyaltyProgramObj
 * is an inner class, so each instance belongs to an enclosing SummaryObject.
 */
package com.garvivex.models.Summary;

import com.garvivex.models.Products.Product;

import java.util.ArrayList;

public class SummaryObject {
    /**
     * Prices and the order id are plain strings. Callers must parse them before doing numeric
     * work, and the class does not relate total_price to sub_price.
     */
    private String msg, status, total_price, sub_price, privacy_url, tnc_url, order_id, payment_link;
    private String allowed_card_error_msg, total_price_cent, nopayment, nopaymsg, payment_msg;
    /**
     * Holds Product objects from the Products package. The same list is shared with the caller,
     * not copied, and it is null until setProduct is called.
     */
    private ArrayList<Product> product;
    private ArrayList<String> allowed_cards;
    private Discount discount;
    private GiftCard giftcard;
    /**
     * A primitive int, so it reads 0 until set and cannot be null, unlike the string order_id.
     */
    private int redemption_id;
    private Shipping shipping;
    /**
     * Null until setLp is called, so callers need a null check before reading the loyalty fields.
     */
    private LoyaltyProgramObj lp;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Shipping getShipping() {
        return shipping;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }

    public ArrayList<Product> getProduct() {
        return product;
    }

    public void setProduct(ArrayList<Product> product) {
        this.product = product;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getSub_price() {
        return sub_price;
    }

    public void setSub_price(String sub_price) {
        this.sub_price = sub_price;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public void setPrivacy_url(String privacy_url) {
        this.privacy_url = privacy_url;
    }

    public String getTnc_url() {
        return tnc_url;
    }

    public void setTnc_url(String tnc_url) {
        this.tnc_url = tnc_url;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public ArrayList<String> getAllowed_cards() {
        return allowed_cards;
    }

    public void setAllowed_cards(ArrayList<String> allowed_cards) {
        this.allowed_cards = allowed_cards;
    }

    public String getAllowed_card_error_msg() {
        return allowed_card_error_msg;
    }

    public void setAllowed_card_error_msg(String allowed_card_error_msg) {
        this.allowed_card_error_msg = allowed_card_error_msg;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public String getTotal_price_cent() {
        return total_price_cent;
    }

    public void setTotal_price_cent(String total_price_cent) {
        this.total_price_cent = total_price_cent;
    }

    public int getRedemption_id() {
        return redemption_id;
    }

    public void setRedemption_id(int redemption_id) {
        this.redemption_id = redemption_id;
    }

    public GiftCard getGiftcard() {
        return giftcard;
    }

    public void setGiftcard(GiftCard giftcard) {
        this.giftcard = giftcard;
    }

    public String getNopayment() {
        return nopayment;
    }

    public void setNopayment(String nopayment) {
        this.nopayment = nopayment;
    }

    public String getNopaymsg() {
        return nopaymsg;
    }

    public void setNopaymsg(String nopaymsg) {
        this.nopaymsg = nopaymsg;
    }

    public String getPayment_msg() {
        return payment_msg;
    }

    public void setPayment_msg(String payment_msg) {
        this.payment_msg = payment_msg;
    }

    public String getPayment_link() {
        return payment_link;
    }

    public void setPayment_link(String payment_link) {
        this.payment_link = payment_link;
    }

    public LoyaltyProgramObj getLp() {
        return lp;
    }

    public void setLp(LoyaltyProgramObj lp) {
        this.lp = lp;
    }

    /**
     * Non-static inner class, so building one in code needs an existing summary, as in summary.new
     * LoyaltyProgramObj().
     */
    public class LoyaltyProgramObj {
        /**
         * A boolean defaulting to false, unlike the outer class's String status.
         */
        private boolean status;
        private String icon_url, desc;

        /**
         * Uses the name getStatus rather than isStatus, so code that expects the is-prefix form of
         * a boolean getter will not find it here.
         */
        public boolean getStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
