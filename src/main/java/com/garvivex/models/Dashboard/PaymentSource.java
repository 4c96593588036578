package com.garvivex.models.Dashboard;

/**
 * Payment source part of the dashboard. Nothing reads it.
 */
public class PaymentSource {
}
