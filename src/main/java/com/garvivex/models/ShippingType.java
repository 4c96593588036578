/*
 * One shipping option for a country. It holds ids, a title, description and status, a price and a
 * discounted price, and a delivery window given as a minimum and a maximum duration, each with its
 * own unit. All values are strings except the selected flag, and each member only stores or
 * returns a field. Implementing Serializable allows instances to be written with Java object
 * serialization.
 */
package com.garvivex.models;

import java.io.Serializable;

public class ShippingType implements Serializable{

    private String country_id;
    private String country_shipping_price_id;
    private String description;
    /**
     * This is kept beside price as a separate string. Nothing here compares the two or decides
     * which one applies.
     */
    private String discount_price;
    /**
     * The delivery window is stored as two separate value and unit pairs. Nothing here converts
     * the units or checks that the minimum is below the maximum.
     */
    private String duration_max;
    private String duration_max_unit;
    private String duration_min;
    private String duration_min_unit;
    private String price;
    private String status;
    private String title;
    private String type_id;
    /**
     * A local selection flag, false by default. Being a primitive, it can never be null, unlike
     * the string fields.
     */
    private boolean selected;

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_shipping_price_id() {
        return country_shipping_price_id;
    }

    public String getDescription() {
        return description;
    }


    public String getDiscount_price() {
        return discount_price;
    }

    public String getDuration_max() {
        return duration_max;
    }

    public String getDuration_max_unit() {
        return duration_max_unit;
    }

    public String getDuration_min() {
        return duration_min;
    }

    public String getDuration_min_unit() {
        return duration_min_unit;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType_id() {
        return type_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCountry_shipping_price_id(String country_shipping_price_id) {
        this.country_shipping_price_id = country_shipping_price_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setDuration_max(String duration_max) {
        this.duration_max = duration_max;
    }

    public void setDuration_max_unit(String duration_max_unit) {
        this.duration_max_unit = duration_max_unit;
    }

    public void setDuration_min(String duration_min) {
        this.duration_min = duration_min;
    }

    public void setDuration_min_unit(String duration_min_unit) {
        this.duration_min_unit = duration_min_unit;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
