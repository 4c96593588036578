/*
 * Carries one activity's text details, price, currency, inclusion and exclusion lists, and grouped
 * categories as mutable fields, read and written through getters and setters with no checks or
 * copying. Fields keep snake_case names while accessors use camelCase, so departure_point is
 * reached through getDeparturePoint. Lists and nested Group objects are shared by reference: a
 * list passed to a setter, or taken from a getter, is the same instance this object holds, so
 * edits on either side show in both.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class ActivityList {
    private String currency;
    private String departure_point;
    private String description;
    private ArrayList<String> exclusions;
    private ArrayList<Group> groups;
    /**
     * A primitive boolean, so it reads false until set, and an unset value cannot be told apart
     * from an explicit false.
     */
    private boolean hotel_pickup;
    private ArrayList<String> inclusions;
    /**
     * Kept as text next to a separate currency field. Callers needing a number must parse it, and
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on
     * non-numeric text.
     */
    private String price;
    private String return_details;
    private String title;
    private String url;

    public String getCurrency() {
        return this.currency;
    }

    public String getDeparturePoint() {
        return this.departure_point;
    }

    public String getDescription() {
        return this.description;
    }

    public ArrayList<String> getExclusions() {
        return this.exclusions;
    }

    public ArrayList<Group> getGroups() {
        return this.groups;
    }

    public boolean getHotelPickup() {
        return this.hotel_pickup;
    }

    public ArrayList<String> getInclusions() {
        return this.inclusions;
    }

    public String getPrice() {
        return this.price;
    }

    public String getReturnDetails() {
        return this.return_details;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeparturePoint(String departure_point) {
        this.departure_point = departure_point;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExclusions(ArrayList<String> exclusions) {
        this.exclusions = exclusions;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public void setHotelPickup(boolean hotel_pickup) {
        this.hotel_pickup = hotel_pickup;
    }

    public void setInclusions(ArrayList<String> inclusions) {
        this.inclusions = inclusions;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReturnDetails(String return_details) {
        this.return_details = return_details;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
