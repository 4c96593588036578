/*
 * Supplies the name and key constants for tracking the coverage page, and builds the property map
 * for a country selection.
 */
package com.garvivex.models.ClevertapModels;

import java.util.HashMap;
import java.util.Map;

public class CoverageCountriesCTM {

    private static final String TAG = "CleverTap";

    public static final String viewName = "Coverage ";
    public static final String countrySelectedKey = "Country Selected";
    public static final String pageViewed = "Page Viewed";
    public static final String countryKey = "Country";

    /**
     * Returns a new HashMap with a single entry, Country mapped to the given name. A null name is
     * stored as it is.
     */
    public static Map<String, Object> coverageCountrySelected(String selectedCountry){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(countryKey,selectedCountry);

        return eventData;
    }
}
