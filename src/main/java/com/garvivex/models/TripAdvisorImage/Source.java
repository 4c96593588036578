/*
 * Holds a source name and its localized form for a Datum; the field localized_name is reached
 * through getLocalizedName and setLocalizedName.
 */
package com.garvivex.models.TripAdvisorImage;

public class Source {
    private String localized_name;
    private String name;

    public String getLocalizedName() {
        return localized_name;
    }

    public String getName() {
        return name;
    }

    public void setLocalizedName(String localized_name) {
        this.localized_name = localized_name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
