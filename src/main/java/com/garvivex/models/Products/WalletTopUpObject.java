/*
 * Carries a message, a status string and a list of WalletTopUpCredit entries.
 */
package com.garvivex.models.Products;

import java.util.ArrayList;

public class WalletTopUpObject {
    private String msg;
    private ArrayList<WalletTopUpCredit> products;
    private String status;

    public String getMsg() {
        return this.msg;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * The accessors are named for top-up credits while the field is products, so mapping by field
     * name sees products and mapping by accessor sees topUpCredits.
     */
    public ArrayList<WalletTopUpCredit> getTopUpCredits() {
        return this.products;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopUpCredits(ArrayList<WalletTopUpCredit> products) {
        this.products = products;
    }
}
