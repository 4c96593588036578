/*
 * Mutable result of applying a code during checkout: a status and message, price and payment
 * strings, a list of allowed card strings, and optional Discount and GiftCard objects. Every price
 * is held as a String, so any arithmetic or comparison needs the caller to parse it first. All
 * accessors read or assign fields directly, with no derived values and no checks. The Discount and
 * GiftCard types and many of the field names are the same ones SummaryObject uses.
 */
package com.garvivex.models.Summary;

import java.util.ArrayList;

public class ApplyCodeObject {

    /**
     * Stored and returned by reference, not copied, and null until set.
     */
    private ArrayList<String> allowed_cards;
    /**
     * Totals such as total_price and total_price_cent are plain strings. Nothing here keeps them
     * consistent with each other or with sub_price.
     */
    private String status, msg, total_price, allowed_card_error_msg, total_price_cent,
            nopayment, nopaymsg, payment_msg, sub_price;
    /**
     * Both nested objects stay null until set, so a caller must check for null before reading
     * their fields.
     */
    private Discount discount;
    private GiftCard giftcard;

    public ArrayList<String> getAllowed_cards() {
        return allowed_cards;
    }

    public void setAllowed_cards(ArrayList<String> allowed_cards) {
        this.allowed_cards = allowed_cards;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getAllowed_card_error_msg() {
        return allowed_card_error_msg;
    }

    public void setAllowed_card_error_msg(String allowed_card_error_msg) {
        this.allowed_card_error_msg = allowed_card_error_msg;
    }

    public String getTotal_price_cent() {
        return total_price_cent;
    }

    public void setTotal_price_cent(String total_price_cent) {
        this.total_price_cent = total_price_cent;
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

    public String getSub_price() {
        return sub_price;
    }

    public void setSub_price(String sub_price) {
        this.sub_price = sub_price;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public GiftCard getGiftcard() {
        return giftcard;
    }

    public void setGiftcard(GiftCard giftcard) {
        this.giftcard = giftcard;
    }
}
