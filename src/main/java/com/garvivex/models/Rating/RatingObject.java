/*
 * Mutable holder for a rating definition: three string fields, three int fields and a list of
 * RatingStar entries. Each getter returns its field as stored, and each setter assigns it with no
 * checks. The int fields start at 0 and the others start at null until set.
 */
package com.garvivex.models.Rating;

import java.util.ArrayList;

public class RatingObject {
    private String id, title, desc;
    private int num_stars, status, withoption;
    private ArrayList<RatingStar> star;

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public int getNum_stars() {
        return num_stars;
    }

    /**
     * Returns the same list object the setter stored, not a copy. Changes made through either
     * reference show in the other, and the result is null until setStar is called.
     */
    public ArrayList<RatingStar> getStar() {
        return star;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getWithoption() {
        return withoption;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNum_stars(int num_stars) {
        this.num_stars = num_stars;
    }

    public void setStar(ArrayList<RatingStar> star) {
        this.star = star;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWithoption(int withoption) {
        this.withoption = withoption;
    }
}
