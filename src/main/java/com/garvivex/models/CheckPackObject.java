/*
 * Adds trailpack to SimpleApiObject's fields, held as text rather than as a boolean.
 */
package com.garvivex.models;

/**
 * Answer to the starter pack check. trailpack is "YES" or "NO"; msg is shown in the warning popup.
 */
public class CheckPackObject extends SimpleApiObject {
    private String trailpack;

    public String getTrailpack() {
        return trailpack;
    }
}
