/*
 * Builds the value map for the order-summary page-view event from prices, codes and product
 * details. Extra products are first collected through addAdditionalProduct into a static list that
 * every caller shares. pageViewedData then reads that list when the order is a basket, so products
 * must be added before the map is built.
 */
package com.garvivex.models.ClevertapModels;

import com.garvivex.models.Products.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XCheckoutSummaryActivityCTM {

    public static final String viewName = "Order Summary ";
    public static final String pageViewed = "Page Viewed";
    public static final String pageConfirmedandProceed = "Page Confirmed and Proceed";

    private static final String productTypeKey = "Product Type";
    private static final String productNameKey = "Product Name";
    private static final String productQuantityKey = "Product Quantity";
    private static final String shippingPriceKey = "Shipping Price";
    public static final String totalPriceKey = "Total Price";
    public static final String discountCodeKey = "Discount Code";
    public static final String giftCardCodeKey = "Gift Card Code";

    private static final String additionalProductTypekey = "Additional Product Type";
    private static final String additionalProductNameKey = "Additional Product Name";
    private static final String additionalProductQuantityKey = "Additional Product Quantity";

    /**
     * Static and only appended to in this class, so products stay across calls and across
     * checkouts in the same process.
     */
    private static final ArrayList<Product> additionalProductList = new ArrayList<>();

    public static void addAdditionalProduct(Product addProduct) {
        additionalProductList.add(addProduct);
    }

    public static Map<String, Object> pageViewedData(boolean isBasket, String productType, String productName, int productQuantity, String shippingPrice, String totalPrice, String discountCode, String giftCardCode) {
        Map<String, Object> data = new HashMap<>();

        data.put(productTypeKey, productType);
        data.put(productNameKey, productName);
        data.put(productQuantityKey, productQuantity);

        // Both prices are parsed in one block. If either is not a number, both keys are reset to
        // 0.0, so shipping "5" with total "abc" ends as 0.0 and 0.0. Empty text parses as 0.0,
        // while null throws outside this catch.
        try {
            data.put(shippingPriceKey, Double.parseDouble(shippingPrice.isEmpty() ? "0.0" : shippingPrice));
            data.put(totalPriceKey, Double.parseDouble(totalPrice.isEmpty() ? "0.0" : totalPrice));
        }
        catch (NumberFormatException e) {
            data.put(shippingPriceKey, 0.0);
            data.put(totalPriceKey, 0.0);
        }

        data.put(discountCodeKey, discountCode);
        data.put(giftCardCodeKey, giftCardCode);

        // The additional-product keys appear only for baskets; otherwise the map holds just the
        // seven fixed keys.
        if (isBasket) {
            for (Product product : additionalProductList) {
                data.put(additionalProductNameKey, product.getTitle());
                data.put(additionalProductTypekey, product.getType());
                data.put(additionalProductQuantityKey, product.getSelected_qty());
            }
        }

        return data;
    }

}
