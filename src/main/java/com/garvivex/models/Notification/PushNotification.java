/*
 * Groups a push message's alert with its PushNotificationDetails. The two parts are independent,
 * and each may be null until it is set.
 */
package com.garvivex.models.Notification;

public class PushNotification {

    private PushNotificationDetails noti_details;
    private PushNotificationAlert alert;

    public PushNotificationAlert getAlert ( ) {
        return alert;
    }
    public PushNotificationDetails getNoti_details ( ) {
        return noti_details;
    }

    public void setAlert ( PushNotificationAlert alert ) {
        this.alert = alert;
    }
    public void setNoti_details ( PushNotificationDetails noti_details ) {
        this.noti_details = noti_details;
    }

    /**
     * Static, so an alert can be built on its own without an enclosing PushNotification and then
     * attached through setAlert. It holds img, body and title as plain strings with no checks.
     */
    public static class PushNotificationAlert {
        private String img;
        private String body;
        private String title;

        public String getBody ( ) {
            return body;
        }
        public String getImg ( ) {
            return img;
        }
        public String getTitle ( ) {
            return title;
        }

        public void setBody ( String body ) {
            this.body = body;
        }
        public void setImg ( String img ) {
            this.img = img;
        }
        public void setTitle ( String title ) {
            this.title = title;
        }
    }

}
