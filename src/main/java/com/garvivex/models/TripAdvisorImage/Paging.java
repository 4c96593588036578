/*
 * Carries the paging block that sits beside the data list in RootObject. All five values,
 * including results, skipped and total_results, are kept and returned as Strings, so any
 * arithmetic on them needs parsing first. Unset fields read null.
 */
package com.garvivex.models.TripAdvisorImage;

public class Paging {
    private String next;
    private String previous;
    private String results;
    private String skipped;
    private String total_results;

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public String getResults() {
        return results;
    }

    public String getSkipped() {
        return skipped;
    }

    public String getTotalResults() {
        return total_results;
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
