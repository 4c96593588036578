/*
 * Typed reply body extending SimpleApiObject; data holds one ProductObject and is null when the
 * reply lacks it.
 */
package com.garvivex.models.Products;

import com.garvivex.models.SimpleApiObject;

/**
 * Answer to the product list calls: status, message and the products.
 */
public class ProductResponseObject extends SimpleApiObject {
    private ProductObject data;

    public ProductObject getData() {
        return data;
    }
}
