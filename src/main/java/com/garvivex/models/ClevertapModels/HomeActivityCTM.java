/*
 * Collects the property keys and fixed values used for home screen tracking. These cover profile
 * fields, plan details, wallet and plan balances, chip type, location and connection state. The
 * class also builds the property map for a change in connection status. Only the three connection
 * keys are private, so outside code reaches them only through updateConnectionStatusData.
 */
package com.garvivex.models.ClevertapModels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class HomeActivityCTM {

    private static final String TAG = "CleverTap";

    public static final String viewName = "Home ";
    public static final String pageViewed = "Page Viewed";
    public static final String appLanguageKey = "App Language";
    public static final String dashboardName = "Dashboard";
    public static final String identityKey = "Identity";
    public static final String nameKey = "Name";
    public static final String emailKey = "Email";
    public static final String phoneNoKey = "Phone";
    public static final String planCtStatusKey = "Plan Status";
    public static final String accountIdKey = "Account ID";
    public static final String phoneNumberKey = "Phone Number";
    public static final String location = "Location";
    public static final String chipType = "Chip Type";
    public static final String groupKey = "Group";
    public static final String planTitleKey = "Plan Title";
    public static final String walletBalanceKey = "Wallet Balance";
    public static final String planBalanceKey = "Plan Balance";
    public static final String planStartDateKey = "Plan Start Date";
    public static final String planEndDateKey = "Plan End Date";
    public static final String planTypeKey = "Plan Type";
    private static final String connectionStatusKey = "Connection Status";
    private static final String connectionCountryKey = "Connected Country";
    private static final String connectionOperatorKey = "Connected Operator";
    /**
     * Yes and No are the two fixed strings given here for the connection status property.
     */
    public static final String positiveConnectionStatus = "Yes";
    public static final String negativeConnectionStatus = "No";
    public static final String userLoggedOut = "User Logged Out";

    /**
     * Country and operator are marked nullable and are swapped for an empty string when null, so
     * the map always holds all three keys with non-null country and operator values.
     * connectionStatus is stored as passed. For example, No with a null country and a null
     * operator gives No plus two empty strings.
     */
    public static Map<String, Object> updateConnectionStatusData(@NonNull String connectionStatus, @Nullable String country, @Nullable String operator){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(connectionStatusKey,connectionStatus);
        eventData.put(connectionCountryKey, country == null ? "" : country);
        eventData.put(connectionOperatorKey, operator == null ? "" : operator);

        return eventData;
    }
}
