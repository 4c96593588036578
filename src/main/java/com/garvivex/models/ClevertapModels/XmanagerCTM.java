/*
 * Holds event names and builds the value map for the automatic eSIM activation attempt event,
 * recording where the attempt started and its outcome.
 */
package com.garvivex.models.ClevertapModels;

import java.util.HashMap;
import java.util.Map;

public class XmanagerCTM {

    public static final String viewName = "Xmanager ";
    public static final String pageViewed = "Page Viewed";
    public static final String esimAutoActivationAttemptEventName = "Auto eSIM Activation Attempted";

    // Data Keys
    private static final String comeFromKey = "Come From";
    private static final String statusKey = "Status";

    // Data Values
    public static final String succeedStatus = "Succeed";
    public static final String failedStatus = "Failed";

    /**
     * Status is passed through unchecked; succeedStatus and failedStatus are the values defined
     * here for it.
     */
    public static Map<String, Object> esimAutoActivateAttemptedData(String comeFrom, String status) {
        Map<String, Object> data = new HashMap<>();

        data.put(comeFromKey, comeFrom);
        data.put(statusKey, status);

        return data;
    }

}
