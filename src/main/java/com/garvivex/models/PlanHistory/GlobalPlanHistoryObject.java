package com.garvivex.models.PlanHistory;

/**
 * Global plan history. Nothing reads it.
 */
public class GlobalPlanHistoryObject {
}
