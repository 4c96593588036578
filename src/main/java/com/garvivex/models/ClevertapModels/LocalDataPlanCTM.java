/*
 * Names and keys for tracking local data plans. There is one builder for the chosen country and
 * one for the chosen plan with its start date.
 */
package com.garvivex.models.ClevertapModels;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LocalDataPlanCTM {

    public static final String viewName = "Local Data Plan ";
    public static final String pageSelected = "Page Selected";
    public static final String countrySelected = "Country Selected";
    private static final String countryKey = "Country";
    private static final String productNameKey = "Product Name";
    private static final String productPriceKey = "Product Price";
    private static final String productDescriptionKey = "Product Description";
    private static final String startDateKey = "Start Date";
    public static final String selectedAndProceed = "Selected and Proceed";

    /**
     * Builds a single-entry map under the private Country key, holding the given value even when
     * it is null.
     */
    public static Map<String, Object> ldpCountrySelectedAndProceedData(String country){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(countryKey, country);

        return eventData;
    }

    /**
     * Returns a new four-entry HashMap. The price is boxed to a Double, and the Date is stored as
     * is, not formatted, so the map holds the same Date reference the caller passed.
     */
    public static Map<String, Object> ldpPlanSelectedAndProceedData(String productName, double productPrice,
                                                                    String productDescription, Date selectedDate){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(productNameKey, productName);
        eventData.put(productPriceKey, productPrice);
        eventData.put(productDescriptionKey, productDescription);
        eventData.put(startDateKey, selectedDate);

        return eventData;
    }
}
