/*
 * Holder for discount details: status, price, value and code, all as strings. Getters return the
 * fields as stored and setters assign them with no parsing or validation.
 */
package com.garvivex.models.Summary;

public class Discount {
    private String status, price, discount_value, discount_code;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount_value() {
        return discount_value;
    }

    public void setDiscount_value(String discount_value) {
        this.discount_value = discount_value;
    }

    public String getDiscount_code() {
        return discount_code;
    }

    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }
}
