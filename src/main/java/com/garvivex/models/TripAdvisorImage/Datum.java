/*
 * Holds one image entry of a TripAdvisorImage response: album, caption, id, a set of size variants
 * in Images, a list of Location values, a publish Date, a Source and the posting User. It is a
 * plain mutable bean with no logic. Getters return the stored references as they are, so changing
 * the list from getLocations changes this object's list too.
 */
package com.garvivex.models.TripAdvisorImage;

import java.util.ArrayList;
import java.util.Date;

public class Datum {
    private String album;
    private String caption;
    private String id;
    private Images images;
    /**
     * Stored under the snake_case name is_blessed but reached through getIsBlessed and
     * setIsBlessed; being a primitive, it reads false until set.
     */
    private boolean is_blessed;
    private ArrayList<Location> locations;
    private Date published_date;
    private Source source;
    private User user;

    public String getAlbum() {
        return album;
    }

    public String getCaption() {
        return caption;
    }

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public boolean getIsBlessed() {
        return is_blessed;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public Date getPublishedDate() {
        return published_date;
    }

    public Source getSource() {
        return source;
    }

    public User getUser() {
        return user;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setIsBlessed(boolean is_blessed) {
        this.is_blessed = is_blessed;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public void setPublishedDate(Date published_date) {
        this.published_date = published_date;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
