/*
 * Builds property maps for a product chosen on the starter pack page and for the page a user
 * arrived from. The product keys are private, so outside code reaches them only through
 * gspProductSelectedAndProceedData.
 */
package com.garvivex.models.ClevertapModels;

import java.util.HashMap;
import java.util.Map;

public class GetStartetPackActivityCTM {

    public static final String viewName = "Get Starter Pack ";
    public static final String pageViewed = "Page Viewed";
    public static final String comeFromKey = "Come From";
    private static final String productNameKey = "Product Name";
    private static final String productQuantityKey = "Product Quantity";
    private static final String productPriceKey = "Product Price";
    public static final String productSelectedAndProceed = "Product Selected and Proceed";

    /**
     * Quantity is boxed to an Integer and price to a Double. For example, a quantity of 2 at a
     * price of 9.99 yields Product Quantity 2 and Product Price 9.99 as numbers, not text.
     */
    public static Map<String, Object> gspProductSelectedAndProceedData(String productName, double productPrice, int productQuantity){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(productNameKey,productName);
        eventData.put(productQuantityKey,productQuantity);
        eventData.put(productPriceKey,productPrice);

        return eventData;
    }

    public static Map<String, Object> gspComeFromData (String comeFrom){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(comeFromKey,comeFrom);

        return eventData;
    }
}
