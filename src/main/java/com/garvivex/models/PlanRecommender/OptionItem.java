/*
 * Option data from the questions reply; only selected, value and attention have setters, so
 * everything else stays as deserialized.
 */
package com.garvivex.models.PlanRecommender;

/**
 * One option of a plan recommender question. selected, value and attention change as the user
 * answers; show false hides the option.
 */
public class OptionItem {
    private boolean attention;
    private int id;
    private String img;
    private String keyword;
    private boolean required;
    /**
     * Defaults to false, and nothing here clears the other options when one is selected, so
     * single-choice rules live outside this class.
     */
    private boolean selected;
    private String short_title;
    /**
     * A primitive boolean, so an option whose reply lacks the show key reads as false and is
     * hidden.
     */
    private boolean show;
    private String title;
    private String type;
    private String value;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getKeyword() {
        return keyword;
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

    public String getValue() {
        return value;
    }

    public boolean isAttention() {
        return attention;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShow() {
        return show;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
