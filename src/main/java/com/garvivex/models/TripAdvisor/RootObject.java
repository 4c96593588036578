/*
 * Holds a list of Datum entries next to one Paging object, both null until their setters run.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class RootObject {
        /**
         * The getter and setter hand over this same list reference, so changes a caller makes to
         * it show up here.
         */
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
