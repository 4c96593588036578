package com.garvivex.models.TripAdvisorImage;

/**
 * The original size of a TripAdvisor photo. Nothing reads it.
 */
public class Original {
}
