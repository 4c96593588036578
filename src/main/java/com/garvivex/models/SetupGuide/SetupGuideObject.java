/*
 * Read-only reply body; version is a string, so comparing it with the stored value is a text
 * match, not a numeric order.
 */
package com.garvivex.models.SetupGuide;

import java.util.ArrayList;

/**
 * Answer to the setup guides call. version is compared with the stored one; data holds the
 * guide pages.
 */
public class SetupGuideObject {
    private ArrayList<SetupGuidePagerModel> data;
    private String status;
    private String version;

    public ArrayList<SetupGuidePagerModel> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
