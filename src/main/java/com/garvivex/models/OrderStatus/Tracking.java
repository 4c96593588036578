/*
 * Holds a shipment's courier_title, tracking_no, tracking_no_link and status, all as Strings
 * passed through unchanged. tracking_no and tracking_no_link are set separately, so nothing keeps
 * the two consistent with each other.
 */
package com.garvivex.models.OrderStatus;

public class Tracking {

    private String courier_title;
    private String tracking_no_link;
    private String tracking_no;
    private String status;

    public String getCourier_title ( ) {
        return courier_title;
    }
    public String getStatus ( ) {
        return status;
    }
    public String getTracking_no ( ) {
        return tracking_no;
    }
    public String getTracking_no_link ( ) {
        return tracking_no_link;
    }

    public void setCourier_title ( String courier_title ) {
        this.courier_title = courier_title;
    }
    public void setStatus ( String status ) {
        this.status = status;
    }
    public void setTracking_no ( String tracking_no ) {
        this.tracking_no = tracking_no;
    }
    public void setTracking_no_link ( String tracking_no_link ) {
        this.tracking_no_link = tracking_no_link;
    }
}
