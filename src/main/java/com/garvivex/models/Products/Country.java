/*
 * Groups one country or region with its display strings and the Product plans offered there;
 * because it implements Serializable, Java serialization of a Country also writes the plans list,
 * which requires each Product reached to serialize too.
 */
package com.garvivex.models.Products;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable {

    private String country_id;
    private String country_title;
    private String country_search;
    private String country_variant;
    private String img;
    /**
     * Price and count are kept as text exactly as set and nothing here parses them, so a
     * plan_count of "3" stays the string "3" and callers must parse before comparing or summing.
     */
    private String from_price;
    private String plan_count;
    private String info_popup;
    /**
     * plan_count is independent of this list: setPlans does not update it, so the count and the
     * list size can differ.
     */
    private ArrayList<Product> plans;

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_search() {
        return country_search;
    }

    public String getCountry_title() {
        return country_title;
    }

    public String getCountry_variant() {
        return country_variant;
    }

    public String getFrom_price() {
        return from_price;
    }

    public String getImg() {
        return img;
    }

    public String getInfo_popup() {
        return info_popup;
    }

    public String getPlan_count() {
        return plan_count;
    }

    public ArrayList<Product> getPlans() {
        return plans;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCountry_search(String country_search) {
        this.country_search = country_search;
    }

    public void setCountry_title(String country_title) {
        this.country_title = country_title;
    }

    public void setCountry_variant(String country_variant) {
        this.country_variant = country_variant;
    }

    public void setFrom_price(String from_price) {
        this.from_price = from_price;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfo_popup(String info_popup) {
        this.info_popup = info_popup;
    }

    public void setPlan_count(String plan_count) {
        this.plan_count = plan_count;
    }

    public void setPlans(ArrayList<Product> plans) {
        this.plans = plans;
    }
}
