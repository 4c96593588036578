/*
 * Read-only pair; product_id is text, so compare it as a string with other product ids.
 */
package com.garvivex.models.PlansRenewalOptions;

/**
 * The plan a renewal option currently points at.
 */
public class CurrentPlan {
    private String product_id;
    private String title;

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }
}
