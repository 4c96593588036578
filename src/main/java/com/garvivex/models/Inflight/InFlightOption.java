/*
 * Read-only display data for one option card: title, info text and image, plus an optional button.
 */
package com.garvivex.models.Inflight;

/**
 * One in-flight airline option. btntitle and url are empty when the option has no button.
 */
public class InFlightOption {
    private String btntitle;
    private String imgUrl;
    private String info;
    private String title;
    /**
     * Target of the button labelled by btntitle; the two fields go together.
     */
    private String url;

    public String getBtntitle() {
        return btntitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
