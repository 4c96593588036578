package com.garvivex.models.Dashboard;

/**
 * Balance of a dashboard plan. Nothing reads it.
 */
public class Balance2 {
}
