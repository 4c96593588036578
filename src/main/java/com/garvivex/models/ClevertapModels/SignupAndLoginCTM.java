/*
 * Event names and property keys for sign-up and login tracking, including recent-login prompts and
 * clearing a session, with builders for their property maps. Only recentLoginInfoAvailableData
 * converts a value: it parses the login time with one shared static formatter. The other builders
 * store their arguments as given.
 */
package com.garvivex.models.ClevertapModels;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignupAndLoginCTM {

    public static final String signUpAttemptEventName = "User Registration Attempted";
    private static final String signUpTypeKey = "Registration Type";
    public static final String loginAttemptEventName = "User Logged In";
    private static final String loginTypeKey = "Login Type";
    private static final String loginValueKey = "Login Value";
    public static final String recentLoginInfoAvailableEventName = "Recent Login Info Available";
    private static final String hasRefreshTokenKey = "Has Refresh Token";
    private static final String fromKey = "From";
    private static final String loginTimeKey = "Login Time";
    public static final String recentLoginBtnClickedEventName = "Recent Login Button Clicked";
    public static final String recentLoginSkippedEventName = "Recent Login Skipped";
    public static final String clearLastLoginTokenEventName = "Clear Last Login Session";
    /**
     * Failed and Succeed are status values kept beside the clear-session event name. No builder in
     * this class uses them.
     */
    public static final String invalidateFailedStatus = "Failed";
    public static final String invalidateSucceedStatus = "Succeed";

    /**
     * Expects a year-month-day date, then a space, then 24-hour time with seconds. Locale.US keeps
     * the parsing of digits the same whatever the device locale is.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);

    /**
     * Puts a single entry under Registration Type. Login attempts use the separate Login Type key
     * instead.
     */
    public static Map<String, Object> userSignUpAttemptedData(String signUpType){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(signUpTypeKey, signUpType);

        return eventData;
    }

    public static Map<String, Object> userLoginAttemptedData(String loginType){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(loginTypeKey, loginType);

        return eventData;
    }

    /**
     * The login time is stored as a Date when it matches the formatter. Any exception from parsing
     * is caught and the raw string is stored instead, so the method still returns all five
     * entries.
     */
    public static Map<String, Object> recentLoginInfoAvailableData(String from, boolean hasRefreshToken,
                                                                   String loginType, String loginTime, String loginValue){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(fromKey, from);
        eventData.put(hasRefreshTokenKey, hasRefreshToken);
        eventData.put(loginTypeKey, loginType);
        try {
            eventData.put(loginTimeKey, formatter.parse(loginTime));
        } catch (Exception e) {
            e.printStackTrace();
            eventData.put(loginTimeKey, loginTime);
        }
        eventData.put(loginValueKey, loginValue);

        return eventData;
    }

    /**
     * The button-click and skip builders each carry only the refresh-token flag, boxed to a
     * Boolean. They use the same key but are separate events.
     */
    public static Map<String, Object> recentLoginButtonClickedData(boolean hasRefreshToken){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(hasRefreshTokenKey, hasRefreshToken);

        return eventData;
    }

    public static Map<String, Object> recentLoginSkippedData(boolean hasRefreshToken){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(hasRefreshTokenKey, hasRefreshToken);

        return eventData;
    }
}
