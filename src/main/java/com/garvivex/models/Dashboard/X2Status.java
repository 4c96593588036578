package com.garvivex.models.Dashboard;

/**
 * X2 status part of the dashboard. Nothing reads it.
 */
public class X2Status {
}
