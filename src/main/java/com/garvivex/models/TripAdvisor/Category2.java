/*
 * Same two text fields as Category, plus an explicit empty constructor; Datum's category field is
 * of this type.
 */
package com.garvivex.models.TripAdvisor;

public class Category2 {
    private String localized_name;
    private String name;

    /**
     * Leaves both fields null; values arrive only through the setters.
     */
    public Category2() {
    }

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
