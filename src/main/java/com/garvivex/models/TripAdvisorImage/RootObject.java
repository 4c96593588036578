/*
 * Top-level object of a TripAdvisorImage response, pairing the list of Datum entries with its
 * Paging block; both stay null until set.
 */
package com.garvivex.models.TripAdvisorImage;

import java.util.ArrayList;

public class RootObject {
    private ArrayList<Datum> data;
    private Paging paging;

    public ArrayList<Datum> getData() {
        return data;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
