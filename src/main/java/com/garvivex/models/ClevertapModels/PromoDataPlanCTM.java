/*
 * Holds the names used when a promo data plan is chosen, and builds that event's property map from
 * the plan's name, price and description.
 */
package com.garvivex.models.ClevertapModels;

import java.util.HashMap;
import java.util.Map;

public class PromoDataPlanCTM {

    public static final String viewName = "Promo Data Plan ";
    public static final String pageSelected = "Page Selected";
    private static final String productNameKey = "Product Name";
    private static final String productPriceKey = "Product Price";
    private static final String productDescriptionKey = "Product Description";
    public static final String selectedAndProceed = "Selected and Proceed";

    /**
     * Each call returns a new three-entry HashMap. The price is autoboxed to a Double, and the
     * strings are stored as passed, nulls included.
     */
    public static Map<String, Object> pdpPlanSelectedAndProceedData(String productName, double productPrice, String productDescription){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(productNameKey, productName);
        eventData.put(productPriceKey, productPrice);
        eventData.put(productDescriptionKey, productDescription);

        return eventData;
    }

}
