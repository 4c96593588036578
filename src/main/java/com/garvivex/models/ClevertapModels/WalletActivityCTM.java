/*
 * Builds the maps of values sent with two wallet events: a page view with the available balance,
 * and a top-up choice with product name and price.
 */
package com.garvivex.models.ClevertapModels;

import java.util.HashMap;
import java.util.Map;

public class WalletActivityCTM {
    public static final String viewName = "Wallet ";
    public static final String pageViewed = "Page Viewed";
    public static final String topupSelectedAndProceed = "Top Up Selected and Proceed";

    private static final String productNameKey = "Product Name";
    private static final String productPriceKey = "Product Price";
    private static final String availableBalanceKey = "Available Balance";

    public static Map<String, Object> walletPageViewedData(String availableBalance) {
        Map<String, Object> data = new HashMap<>();

        // Empty text becomes 0.0 and "12.50" becomes 12.5; null or non-numeric text throws to the
        // caller.
        data.put(availableBalanceKey, Double.parseDouble(availableBalance.isEmpty() ? "0.0" : availableBalance));

        return data;
    }

    public static Map<String, Object> walletTopUpSelectedAndProceedData(String productName, String productPrice) {
        Map<String, Object> data = new HashMap<>();

        // A name of "100" is stored as "100 Credits".
        data.put(productNameKey, productName + " Credits");
        data.put(productPriceKey, Double.parseDouble(productPrice.isEmpty() ? "0.0" : productPrice));

        return data;
    }

}
