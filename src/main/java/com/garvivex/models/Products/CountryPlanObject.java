/*
 * Typed reply body: SimpleApiObject supplies status and message, and data carries the Country.
 */
package com.garvivex.models.Products;

import com.garvivex.models.SimpleApiObject;

/**
 * Answer to the country plans call: status, message and the country with its plans.
 */
public class CountryPlanObject extends SimpleApiObject {
    private Country data;

    public Country getData() {
        return data;
    }
}
