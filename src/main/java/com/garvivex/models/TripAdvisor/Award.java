/*
 * Describes one award attached to a Datum: a type, a display name, a year, a list of category
 * strings and an Images object, all stored and returned by reference without checks.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class Award {
    private String award_type;
    private ArrayList<String> categories;
    private String display_name;
    private Images images;
    /**
     * Text, so sorting awards by it is lexical: values of equal length order as numbers would, but
     * "9" sorts after "10".
     */
    private String year;

    public String getAwardType() {
        return this.award_type;
    }

    public ArrayList<String> getCategories() {
        return this.categories;
    }

    public String getDisplayName() {
        return this.display_name;
    }

    public Images getImages() {
        return this.images;
    }

    public String getYear() {
        return this.year;
    }

    public void setAwardType(String award_type) {
        this.award_type = award_type;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
