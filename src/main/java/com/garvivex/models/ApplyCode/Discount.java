/*
 * Describes a discount code result with the code, its value, a price and a status, all held as
 * strings. Setters only assign and getters only return, so no field is checked or converted on the
 * way in or out.
 */
package com.garvivex.models.ApplyCode;

public class Discount {

    private String discount_code;
    /**
     * The value is kept as text, so any numeric use needs the caller to parse it.
     */
    private String discount_value;
    private String price;
    private String status;

    public String getDiscount_code() {
        return discount_code;
    }

    public String getDiscount_value() {
        return discount_value;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }

    @SuppressWarnings("unused")
    public void setDiscount_value(String discount_value) {
        this.discount_value = discount_value;
    }

    @SuppressWarnings("unused")
    public void setPrice(String price) {
        this.price = price;
    }

    @SuppressWarnings("unused")
    public void setStatus(String status) {
        this.status = status;
    }
}
