/*
 * Read-only holder for the shipping block of an order status reply; all three strings stay null
 * until a JSON mapper fills them.
 */
package com.garvivex.models.OrderStatus;

/**
 * Shipping part of an order status answer: status, name and address.
 */
public class Shipping {
    private String address;
    private String name;
    private String status;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
