/*
 * One call record in a history list: who was called, when the call started, its status, duration
 * and time, and a date for display, all as strings. Getters and setters use camel-case names over
 * snake_case fields, and each setter only assigns, so nothing is parsed or validated.
 */
package com.garvivex.models.CallHistory;

public class HistoryList {
    private String call_duration;
    private String call_start;
    private String call_status;
    /**
     * call_time and original_call_time are separate strings, and setting one never changes the
     * other. Nothing here derives either one from call_start.
     */
    private String call_time;
    private String call_to;
    private String original_call_time;
    private String show_date;

    public String getCallDuration() {
        return call_duration;
    }

    public String getCallStart() {
        return call_start;
    }

    public String getCallStatus() {
        return call_status;
    }

    public String getCallTime() {
        return call_time;
    }

    public String getCallTo() {
        return call_to;
    }

    @SuppressWarnings("unused")
    public String getOriginalCallTime() {
        return original_call_time;
    }

    public String getShowDate() {
        return show_date;
    }

    public void setCallDuration(String call_duration) {
        this.call_duration = call_duration;
    }

    public void setCallStart(String call_start) {
        this.call_start = call_start;
    }

    @SuppressWarnings("unused")
    public void setCallStatus(String call_status) {
        this.call_status = call_status;
    }

    @SuppressWarnings("unused")
    public void setCallTime(String call_time) {
        this.call_time = call_time;
    }

    public void setCallTo(String call_to) {
        this.call_to = call_to;
    }

    @SuppressWarnings("unused")
    public void setOriginalCallTime(String original_call_time) {
        this.original_call_time = original_call_time;
    }

    public void setShowDate(String show_date) {
        this.show_date = show_date;
    }
}
