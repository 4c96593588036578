/*
 * Read-only single URL string, null when the photo reply lacks it.
 */
package com.garvivex.models.TripAdvisorImage;

/**
 * The small size of a TripAdvisor photo: its URL.
 */
public class Small {
    private String url;

    public String getUrl() {
        return url;
    }
}
