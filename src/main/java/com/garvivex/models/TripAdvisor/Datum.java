/*
 * Represents one location record, combining text fields with nested objects and with lists of
 * Ancestor, AttractionType, Award and Subcategory entries. Booking details hang off
 * AttractionBooking, hours off Hours, and the category off Category2. Every scalar, including
 * coordinates, counts and rating, is stored as a String. Getters return the stored references, so
 * a change to a returned list or object shows up in this Datum.
 */
package com.garvivex.models.TripAdvisor;

import java.util.ArrayList;

public class Datum {
    private AddressObj address_obj;
    /**
     * Kept in the order of the list given to setAncestors; this class never sorts or deduplicates
     * entries.
     */
    private ArrayList<Ancestor> ancestors;
    private String api_detail_url;
    private AttractionBooking attraction_booking;
    private ArrayList<AttractionType> attraction_types;
    private ArrayList<Award> awards;
    /**
     * Typed as Category2, not Category, so a Category taken from a Group must have its two fields
     * copied before it can go here.
     */
    private Category2 category;
    private String description;
    /**
     * Null unless set; the Hours object carries its own timezone string, and nothing here converts
     * times.
     */
    private Hours hours;
    /**
     * Coordinates are text: Double.parseDouble turns "48.8584" into 48.8584 and throws
     * NullPointerException if the field was never set.
     */
    private String latitude;
    private String location_id;
    private String location_string;
    private String longitude;
    private String name;
    /**
     * A count kept as a string, so sorting on it directly is lexical and puts "99" after "100"
     * unless callers parse to an integer first.
     */
    private String num_reviews;
    /**
     * Also text; the format is not fixed by this class, so callers should parse it defensively.
     */
    private String percent_recommended;
    private RankingData ranking_data;
    /**
     * Text as well: a numeric test such as rating above 4 needs parsing, and null means the field
     * was never set.
     */
    private String rating;
    private String rating_image_url;
    private String see_all_photos;
    /**
     * A list despite the singular name, null until setSubcategory is called, so a null check is
     * needed before iterating.
     */
    private ArrayList<Subcategory> subcategory;
    private String web_url;
    private WikipediaInfo wikipedia_info;
    private String write_review;
    /**
     * Returns the stored AddressObj reference, or null if none was set; edits to it change this
     * Datum's address.
     */
    public AddressObj getAddressObj() {
        return this.address_obj;
    }

    public void setAddressObj(AddressObj address_obj) {
        this.address_obj = address_obj;
    }


    public ArrayList<Ancestor> getAncestors() {
        return this.ancestors;
    }

    public String getApiDetailUrl() {
        return this.api_detail_url;
    }

    public AttractionBooking getAttractionBooking() {
        return this.attraction_booking;
    }

    public ArrayList<AttractionType> getAttractionTypes() {
        return this.attraction_types;
    }

    public ArrayList<Award> getAwards() {
        return this.awards;
    }

    public Category2 getCategory() {
        return this.category;
    }

    public String getDescription() {
        return this.description;
    }

    public Hours getHours() {
        return this.hours;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocationId() {
        return this.location_id;
    }

    public void setLocationId(String location_id) {
        this.location_id = location_id;
    }

    public String getLocationString() {
        return this.location_string;
    }

    public void setLocationString(String location_string) {
        this.location_string = location_string;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumReviews() {
        return this.num_reviews;
    }

    public void setNumReviews(String num_reviews) {
        this.num_reviews = num_reviews;
    }

    public String getPercentRecommended() {
        return this.percent_recommended;
    }

    public void setPercentRecommended(String percent_recommended) {
        this.percent_recommended = percent_recommended;
    }

    public RankingData getRankingData() {
        return this.ranking_data;
    }

    public String getRating() {
        return this.rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRatingImageUrl() {
        return this.rating_image_url;
    }

    public void setRatingImageUrl(String rating_image_url) {
        this.rating_image_url = rating_image_url;
    }

    public String getSeeAllPhotos() {
        return this.see_all_photos;
    }

    public void setSeeAllPhotos(String see_all_photos) {
        this.see_all_photos = see_all_photos;
    }

    public ArrayList<Subcategory> getSubcategory() {
        return this.subcategory;
    }

    public String getWebUrl() {
        return this.web_url;
    }

    public WikipediaInfo getWikipediaInfo() {
        return this.wikipedia_info;
    }

    public String getWriteReview() {
        return this.write_review;
    }

    public void setAncestors(ArrayList<Ancestor> ancestors) {
        this.ancestors = ancestors;
    }

    public void setApiDetailUrl(String api_detail_url) {
        this.api_detail_url = api_detail_url;
    }

    public void setAttractionBooking(AttractionBooking attraction_booking) {
        this.attraction_booking = attraction_booking;
    }

    public void setAttractionTypes(ArrayList<AttractionType> attraction_types) {
        this.attraction_types = attraction_types;
    }

    public void setAwards(ArrayList<Award> awards) {
        this.awards = awards;
    }

    public void setCategory(Category2 category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHours(Hours hours) {
        this.hours = hours;
    }

    public void setRankingData(RankingData ranking_data) {
        this.ranking_data = ranking_data;
    }

    public void setSubcategory(ArrayList<Subcategory> subcategory) {
        this.subcategory = subcategory;
    }

    public void setWebUrl(String web_url) {
        this.web_url = web_url;
    }

    public void setWikipediaInfo(WikipediaInfo wikipedia_info) {
        this.wikipedia_info = wikipedia_info;
    }

    public void setWriteReview(String write_review) {
        this.write_review = write_review;
    }
}
