/*
 * Holds a name and its localized form. Group keeps a list of these, while Datum uses the
 * identically shaped Category2, so the two types cannot be assigned to each other.
 */
package com.garvivex.models.TripAdvisor;

public class Category {
    private String localized_name;
    private String name;

    public String getLocalizedName() {
        return this.localized_name;
    }

    public String getName() {
        return this.name;
    }

    public void setLocalizedName(String localized_name) {
        this.localized_name = localized_name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
