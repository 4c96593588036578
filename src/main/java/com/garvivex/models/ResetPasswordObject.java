package com.garvivex.models;

/**
 * Answer to a password reset: status and the message to show.
 */
public class ResetPasswordObject extends SimpleApiObject {
}
