/*
 * Holds a status text, a message and a list of Transaction items as mutable fields; the getters
 * hand back, and the setters store, the list reference itself rather than a copy.
 */
package com.garvivex.models.Transactions;

import java.util.ArrayList;

public class TransactionsObject {
   private String msg;
   private String status;
   private ArrayList<Transaction> transactions;

    /**
     * msg has a getter but no setter in this class.
     */
    public String getMsg() {
        return this.msg;
    }

    public String getStatus() {
        return this.status;
    }

    public ArrayList<Transaction> getTransactions() {
        return this.transactions;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactions(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

}
