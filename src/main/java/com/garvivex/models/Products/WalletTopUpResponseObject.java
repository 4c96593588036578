/*
 * Wraps a status, a message and a list of Product entries for a top-up response.
 */
package com.garvivex.models.Products;

import java.util.ArrayList;

public class WalletTopUpResponseObject {

    private String status;
    private String msg;
    /**
     * Stored as products but read and written through getTopUpCredits and setTopUpCredits; the
     * elements are Product, not WalletTopUpCredit.
     */
    private ArrayList<Product> products;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<Product> getTopUpCredits() {
        return products;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopUpCredits(ArrayList<Product> products) {
        this.products = products;
    }
}
