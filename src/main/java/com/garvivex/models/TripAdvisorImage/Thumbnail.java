package com.garvivex.models.TripAdvisorImage;

/**
 * The thumbnail size of a TripAdvisor photo. Nothing reads it.
 */
public class Thumbnail {
}
