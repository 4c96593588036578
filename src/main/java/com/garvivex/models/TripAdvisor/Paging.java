/*
 * Holds paging values, namely next and previous references plus results, skipped and total_results
 * counts, all as strings behind plain getters and setters.
 */
package com.garvivex.models.TripAdvisor;

public class Paging {

   private String next;
   private String previous;
   /**
    * The counts are text: skipped "20" plus results "10" must be parsed before adding, because
    * string concatenation would give "2010".
    */
   private String results;
   private String skipped;
   private String total_results;

    public String getNext() {
        return this.next;
    }

    public String getPrevious() {
        return this.previous;
    }

    public String getResults() {
        return this.results;
    }

    public String getSkipped() {
        return this.skipped;
    }

    public String getTotalResults() {
        return this.total_results;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public void setSkipped(String skipped) {
        this.skipped = skipped;
    }

    public void setTotalResults(String total_results) {
        this.total_results = total_results;
    }

}
