package com.garvivex.models.TripAdvisor;

/**
 * Address of a TripAdvisor place. Nothing reads it.
 */
public class AddressObj {
}
