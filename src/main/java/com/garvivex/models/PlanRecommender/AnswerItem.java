/*
 * Mutable record of one answered question, filled through setters while the user answers and then
 * written out whole with Gson. q_options holds the chosen OptionItem objects themselves, so their
 * selected, value and attention state travels with the answer.
 */
package com.garvivex.models.PlanRecommender;

import java.util.ArrayList;

/**
 * A saved answer: the question's id, type and short title, and the options chosen. The answers
 * travel between the recommender screens as Gson text.
 */
public class AnswerItem {
    private int q_id;
    private ArrayList<OptionItem> q_options;
    private String q_short_title;
    private String q_type;

    public int getQ_id() {
        return q_id;
    }

    /**
     * Returns the held list, not a copy, so edits made through it change this answer.
     */
    public ArrayList<OptionItem> getQ_options() {
        return q_options;
    }

    public String getQ_short_title() {
        return q_short_title;
    }

    public String getQ_type() {
        return q_type;
    }

    public void setQ_id(int q_id) {
        this.q_id = q_id;
    }

    public void setQ_options(ArrayList<OptionItem> q_options) {
        this.q_options = q_options;
    }

    public void setQ_short_title(String q_short_title) {
        this.q_short_title = q_short_title;
    }

    public void setQ_type(String q_type) {
        this.q_type = q_type;
    }
}
