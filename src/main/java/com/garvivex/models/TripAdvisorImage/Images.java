/*
 * Groups the size variants of one image, each in its own type: large, medium, original, small and
 * thumbnail. Every field starts null and stays null until its setter is called, so callers must
 * check each variant before using it.
 */
package com.garvivex.models.TripAdvisorImage;

public class Images {
    private Large large;
    private Medium medium;
    private Original original;
    private Small small;
    private Thumbnail thumbnail;

    public Large getLarge() {
        return large;
    }

    public Medium getMedium() {
        return medium;
    }

    public Original getOriginal() {
        return original;
    }

    public Small getSmall() {
        return small;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setLarge(Large large) {
        this.large = large;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public void setOriginal(Original original) {
        this.original = original;
    }

    public void setSmall(Small small) {
        this.small = small;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
}
