/*
 * Adds one string to SimpleApiObject; the code is text, so leading zeros survive.
 */
package com.garvivex.models;

/**
 * Answer to a caller ID verification request. verificationCode holds the six digits shown to
 * the user.
 */
public class VerifyNumberObject extends SimpleApiObject {
    private String verificationCode;

    public String getVerificationCode() {
        return verificationCode;
    }
}
