/*
 * Describes one order's status: an invoice number, a title and message, the order status and
 * total, and nested Shipping and Tracking objects. All scalar fields are Strings, so the total is
 * not a number here and any arithmetic on it needs parsing elsewhere. The nested objects are kept
 * by reference and read as null until set.
 */
package com.garvivex.models.OrderStatus;

public class OrderStatusObject {

    private String invoice_no;
    private String msg;
    /**
     * order_status and status are separate fields with no link between them, so setting one leaves
     * the other unchanged.
     */
    private String order_status;
    private String order_total;
    private Shipping shipping;
    private String status;
    private String title;
    private Tracking tracking;

    public String getInvoice_no ( ) {
        return invoice_no;
    }
    public String getMsg ( ) {
        return msg;
    }
    public String getOrder_status ( ) {
        return order_status;
    }
    public String getOrder_total ( ) {
        return order_total;
    }
    public Shipping getShipping ( ) {
        return shipping;
    }
    public String getStatus ( ) {
        return status;
    }
    public String getTitle ( ) {
        return title;
    }
    public Tracking getTracking ( ) {
        return tracking;
    }

    public void setInvoice_no ( String invoice_no ) {
        this.invoice_no = invoice_no;
    }
    public void setMsg ( String msg ) {
        this.msg = msg;
    }
    public void setOrder_status ( String order_status ) {
        this.order_status = order_status;
    }
    public void setOrder_total ( String order_total ) {
        this.order_total = order_total;
    }
    public void setShipping ( Shipping shipping ) {
        this.shipping = shipping;
    }
    public void setStatus ( String status ) {
        this.status = status;
    }
    public void setTitle ( String title ) {
        this.title = title;
    }
    public void setTracking ( Tracking tracking ) {
        this.tracking = tracking;
    }
}
