/*
 * Read-only holder of four profile strings. No setter or constructor assigns them, so each stays
 * null unless reflection, as a JSON mapper uses, fills it.
 */
package com.garvivex.models.FacebookLogin;

/**
 * The Facebook profile fields read at login, as the Graph "me" request returns them.
 */
public class FacebookLoginObject {
    private String email;
    private String first_name;
    private String id;
    private String last_name;

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getId() {
        return id;
    }

    public String getLast_name() {
        return last_name;
    }
}
