package com.garvivex.models.TripAdvisor;

/**
 * Images of a TripAdvisor award. Nothing reads it.
 */
public class Images {
}
