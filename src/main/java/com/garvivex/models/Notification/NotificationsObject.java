/*
 * Wraps a list of Notification entries with a text status. The list is stored and returned by
 * reference, and it reads as null, not empty, when unset.
 */
package com.garvivex.models.Notification;

import java.util.ArrayList;

public class NotificationsObject {
    private ArrayList <Notification> notification_list;
    private String status;

    public ArrayList <Notification> getNotification_list() {
        return this.notification_list;
    }
    public String getStatus() {
        return this.status;
    }

    public void setNotification_list(ArrayList <Notification> notification_list) {
        this.notification_list = notification_list;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}
