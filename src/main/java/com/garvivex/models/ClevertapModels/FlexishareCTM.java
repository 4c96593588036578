/*
 * Defines the names and property keys for tracking data sharing, with Succeed and Failed as values
 * for the status property. It builds the property map for a share attempt.
 */
package com.garvivex.models.ClevertapModels;

import java.util.HashMap;
import java.util.Map;

public class FlexishareCTM {

    private static final String TAG = "CleverTap";

    public static final String viewName = "Flexishare ";
    public static final String pageViewed = "Page Viewed";
    public static final String messageKey = "Message";
    public static final String statusKey = "Status";
    public static final String dataSharedKey = "Data Shared";
    public static final String planNameKey = "Plan Name";
    public static final String planTypeKey = "Plan Type";
    public static final String flexishareAttemptedKey = "Flexishare Attempted";
    public static final String shareSucceed = "Succeed";
    public static final String shareFailed = "Failed";

    /**
     * Each call builds a fresh five-entry HashMap. dataShared is autoboxed to a Double, so the map
     * holds a number rather than text, while the string arguments go in as given, nulls included.
     */
    public static Map<String, Object> flexiShareAttempted(String status, String message, double dataShared, String planName, String planType){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(statusKey, status);
        eventData.put(messageKey, message);
        eventData.put(dataSharedKey, dataShared);
        eventData.put(planNameKey, planName);
        eventData.put(planTypeKey, planType);

        return eventData;
    }
}
