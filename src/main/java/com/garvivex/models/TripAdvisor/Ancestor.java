/*
 * Describes one entry of the ancestors list that a Datum holds, as four strings set and read
 * through plain accessors.
 */
package com.garvivex.models.TripAdvisor;

public class Ancestor {
    private String abbrv;
    private String level;
    /**
     * The id is text, not a number, so two ids must be compared with equals rather than ==, and a
     * null means it was never set.
     */
    private String location_id;
    private String name;

    public String getAbbrv() {
        return this.abbrv;
    }

    public String getLevel() {
        return this.level;
    }

    public String getLocationId() {
        return this.location_id;
    }

    public String getName() {
        return this.name;
    }

    public void setAbbrv(String abbrv) {
        this.abbrv = abbrv;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocationId(String location_id) {
        this.location_id = location_id;
    }

    public void setName(String name) {
        this.name = name;
    }


}
