/*
 * Pairs a name with its localized form as plain strings, with no checks, and each getter returns
 * null until its setter has run.
 */
package com.garvivex.models.TripAdvisor;

public class Subcategory
{
    private String localized_name;

    private String name;

    public String getLocalizedName ()
    {
        return localized_name;
    }

    public String getName ()
    {
        return name;
    }

    public void setLocalizedName (String localized_name)
    {
        this.localized_name = localized_name;
    }

    public void setName (String name)
    {
        this.name = name;
    }
}
