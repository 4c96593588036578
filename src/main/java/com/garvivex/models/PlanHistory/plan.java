package com.garvivex.models.PlanHistory;

/**
 * A plan in the country plan history. Nothing reads it.
 */
public class plan {
}
