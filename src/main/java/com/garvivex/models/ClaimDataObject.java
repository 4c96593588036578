package com.garvivex.models;

/**
 * Answer to a referral data claim: status and the message to show.
 */
public class ClaimDataObject extends SimpleApiObject {
}
