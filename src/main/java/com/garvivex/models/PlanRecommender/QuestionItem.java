/*
 * Question data read from the questions reply. Only autoNext has a setter, so auto-advance can be
 * switched after loading while every other field stays as received.
 */
package com.garvivex.models.PlanRecommender;

import java.util.ArrayList;

/**
 * One plan recommender question with its options. ui_type picks the page that shows it
 * ("generic", "date" or "country"); type names what the question asks.
 */
public class QuestionItem {
    private boolean autoNext;
    private String desc;
    private int id;
    /**
     * Primitive booleans: multiple, required and search read as false when the reply omits them.
     */
    private boolean multiple;
    /**
     * getOptions returns this list itself, so selections made on its options persist on the
     * question.
     */
    private ArrayList<OptionItem> options;
    private boolean required;
    private boolean search;
    private String short_title;
    private String title;
    private String type;
    private String ui_type;

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public ArrayList<OptionItem> getOptions() {
        return options;
    }

    public String getShort_title() {
        return short_title;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUi_type() {
        return ui_type;
    }

    public boolean isAutoNext() {
        return autoNext;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSearch() {
        return search;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }
}
