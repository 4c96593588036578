/*
 * Wraps a call history response, made of a status string and a list of HistoryList entries. The
 * list is stored and returned as the same reference, so a caller's changes to it show up here.
 */
package com.garvivex.models.CallHistory;

import java.util.ArrayList;

public class CallHistoryObject {
    private ArrayList<HistoryList> history_list;
    private String status;

    public ArrayList<HistoryList> getHistoryList() {
        return history_list;
    }

    public String getStatus() {
        return status;
    }

    public void setHistoryList(ArrayList<HistoryList> history_list) {
        this.history_list = history_list;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
