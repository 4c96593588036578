/*
 * Holder for gift card details: status, code, value and price, all kept as strings. Each accessor
 * reads or assigns its field directly, with no numeric parsing or checks.
 */
package com.garvivex.models.Summary;

public class GiftCard {

    private String status, giftcard_code, giftcard_value, price;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGiftcard_code() {
        return giftcard_code;
    }

    public void setGiftcard_code(String giftcard_code) {
        this.giftcard_code = giftcard_code;
    }

    public String getGiftcard_value() {
        return giftcard_value;
    }

    public void setGiftcard_value(String giftcard_value) {
        this.giftcard_value = giftcard_value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
