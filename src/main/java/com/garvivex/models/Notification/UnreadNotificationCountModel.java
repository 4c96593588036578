package com.garvivex.models.Notification;

/**
 * Answer to the unread notification count call. Nothing reads it.
 */
public class UnreadNotificationCountModel {
}
