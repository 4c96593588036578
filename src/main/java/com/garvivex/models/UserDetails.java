/*
 * Adds three contact strings to SimpleApiObject's status and message; each stays null when absent
 * from the reply.
 */
package com.garvivex.models;

/**
 * Another user's details, looked up by support id before a plan share. Any of name, email and
 * phone may be empty.
 */
public class UserDetails extends SimpleApiObject {
    private String email;
    private String name;
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
