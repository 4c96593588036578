/*
 * Read-only purchase row of five strings. invoice and url are kept separately, nothing here checks
 * that either is present, and each stays null when the reply omits it.
 */
package com.garvivex.models.Transactions;

/**
 * One purchase in the transaction list. The date is text that the list parses; the price is
 * text too.
 */
public class Transaction {
    private String date;
    private String invoice;
    private String price;
    private String title;
    private String url;

    public String getDate() {
        return date;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
