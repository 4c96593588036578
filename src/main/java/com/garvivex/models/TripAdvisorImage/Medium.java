package com.garvivex.models.TripAdvisorImage;

/**
 * The medium size of a TripAdvisor photo. Nothing reads it.
 */
public class Medium {
}
