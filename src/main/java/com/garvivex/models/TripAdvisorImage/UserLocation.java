package com.garvivex.models.TripAdvisorImage;

/**
 * Location of the user who posted a TripAdvisor photo. Nothing reads it.
 */
public class UserLocation {
}
