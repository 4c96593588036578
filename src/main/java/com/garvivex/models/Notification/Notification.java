/*
 * Read-only list row of three strings: id, title and read state.
 */
package com.garvivex.models.Notification;

/**
 * One row of the notification list. read is "0" while unread.
 */
public class Notification {
    private String msg_id;
    private String msg_title;
    /**
     * Kept as text, so callers compare it with the string "0" rather than a boolean.
     */
    private String read;

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getRead() {
        return read;
    }
}
