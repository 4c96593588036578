/*
 * Holds the username and UserLocation of the User attached to a Datum; the field user_location is
 * reached through getUserLocation and setUserLocation.
 */
package com.garvivex.models.TripAdvisorImage;

public class User {
    private UserLocation user_location;
    private String username;

    public UserLocation getUserLocation() {
        return user_location;
    }

    public String getUsername() {
        return username;
    }

    public void setUserLocation(UserLocation user_location) {
        this.user_location = user_location;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
