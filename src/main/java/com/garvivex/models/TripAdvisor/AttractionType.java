/*
 * Pairs an internal name with a localized name. Datum keeps a list of these, and the shape matches
 * Category and Category2.
 */
package com.garvivex.models.TripAdvisor;

public class AttractionType {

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
