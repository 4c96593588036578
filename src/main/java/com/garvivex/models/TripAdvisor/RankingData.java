/*
 * Stores a geographic location's id and name with a ranking, the total it is ranked out of and a
 * ranking text, all as plain strings. Each getter returns its field as set, or null before any
 * setter runs.
 */
package com.garvivex.models.TripAdvisor;

public class RankingData {
    private String geo_location_id;
    private String geo_location_name;
    /**
     * Like ranking_out_of, this is text, so callers must parse it to compare or count; nothing
     * checks it is numeric or within the total.
     */
    private String ranking;
    private String ranking_out_of;
    private String ranking_string;

    public String getGeoLocationId() {
        return geo_location_id;
    }

    public String getGeoLocationName() {
        return geo_location_name;
    }

    public String getRanking() {
        return ranking;
    }

    public String getRankingOutOf() {
        return ranking_out_of;
    }

    public String getRankingString() {
        return ranking_string;
    }

    public void setGeoLocationId(String geo_location_id) {
        this.geo_location_id = geo_location_id;
    }

    public void setGeoLocationName(String geo_location_name) {
        this.geo_location_name = geo_location_name;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setRankingOutOf(String ranking_out_of) {
        this.ranking_out_of = ranking_out_of;
    }

    public void setRankingString(String ranking_string) {
        this.ranking_string = ranking_string;
    }
}
