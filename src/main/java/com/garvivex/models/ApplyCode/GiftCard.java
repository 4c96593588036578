/*
 * Mirrors Discount for a gift card: a code, value, price and status, all as strings. Each field
 * has a getter and setter that store or return it unchanged, with no parsing or validation, so an
 * unset field reads back as null.
 */
package com.garvivex.models.ApplyCode;

public class GiftCard{

    private String giftcard_code;
    private String giftcard_value;
    private String price;
    private String status;

    public String getGiftcard_code() {
        return giftcard_code;
    }

    public String getGiftcard_value() {
        return giftcard_value;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public void setGiftcard_code(String giftcard_code) {
        this.giftcard_code = giftcard_code;
    }

    public void setGiftcard_value(String giftcard_value) {
        this.giftcard_value = giftcard_value;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
