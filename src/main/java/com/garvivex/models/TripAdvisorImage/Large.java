package com.garvivex.models.TripAdvisorImage;

/**
 * The large size of a TripAdvisor photo. Nothing reads it.
 */
public class Large {
}
