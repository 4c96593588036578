package com.garvivex.models.TripAdvisor;

/**
 * Wikipedia details of a TripAdvisor place. Nothing reads it.
 */
public class WikipediaInfo {
}
