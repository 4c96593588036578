/*
 * Bundles a list of ActivityList entries with a bookable flag, a list link and two count fields; a
 * Datum keeps one in its attraction_booking field. All values pass through the getters and setters
 * unchanged.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class AttractionBooking {

   private ArrayList<ActivityList> activity_list;
   private String activity_list_url;
   /**
    * False by default when never set.
    */
   private boolean bookable;
   /**
    * Both counts are strings, so comparing or adding them needs parsing first; neither is computed
    * from the size of activity_list here.
    */
   private String results;
   private String total_results;

    public ArrayList<ActivityList> getActivityList() {
        return this.activity_list;
    }

    public String getActivityListUrl() {
        return this.activity_list_url;
    }

    public boolean getBookable() {
        return this.bookable;
    }

    public String getResults() {
        return this.results;
    }

    public String getTotalResults() {
        return this.total_results;
    }

    public void setActivityList(ArrayList<ActivityList> activity_list) {
        this.activity_list = activity_list;
    }

    public void setActivityListUrl(String activity_list_url) {
        this.activity_list_url = activity_list_url;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public void setTotalResults(String total_results) {
        this.total_results = total_results;
    }

}
