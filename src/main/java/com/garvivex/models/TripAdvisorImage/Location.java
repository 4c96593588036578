package com.garvivex.models.TripAdvisorImage;

/**
 * A place a TripAdvisor photo belongs to. Nothing reads it.
 */
public class Location {
}
