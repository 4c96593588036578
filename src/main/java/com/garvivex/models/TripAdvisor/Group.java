/*
 * Names a grouping of Category entries by internal and localized name. ActivityList holds a list
 * of these, so categories nest in three levels: activity, group, then category.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class Group {
    private ArrayList<Category> categories;
    private String localized_name;
    private String name;

    public ArrayList<Category> getCategories() {
        return this.categories;
    }

    public String getLocalizedName() {
        return this.localized_name;
    }

    public String getName() {
        return this.name;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setLocalizedName(String localized_name) {
        this.localized_name = localized_name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
