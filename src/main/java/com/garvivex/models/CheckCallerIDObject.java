/*
 * Adds only the phone field to what SimpleApiObject holds; it has no setter, so it reads as null
 * until filled.
 */
package com.garvivex.models;

/**
 * Answer to the caller ID check: status, message and the verified phone number, all plain strings.
 */
public class CheckCallerIDObject extends SimpleApiObject {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
