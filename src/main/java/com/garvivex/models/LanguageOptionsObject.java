/*
 * Describes one language choice: its Locale, an array of country strings, a server variant string
 * and whether it is selected.
 */
package com.garvivex.models;

import java.util.Locale;

public class LanguageOptionsObject {

    private String[] countries;
    private Locale locale;
    private boolean selected;
    private String server_variant;

    public String[] getCountries() {
        return countries;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getServer_variant() {
        return server_variant;
    }

    /**
     * Varargs: separate arguments are stored in a new array, an existing array is stored as is,
     * and a call with no arguments stores an empty array rather than null.
     */
    public void setCountries(String... countries) {
        this.countries = countries;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setServer_variant(String server_variant) {
        this.server_variant = server_variant;
    }
}
