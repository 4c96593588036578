/*
 * Serializable button description with a title, three colors, a redirect target and an int action.
 */
package com.garvivex.models.Dashboard;

import java.io.Serializable;

public class GenericButtonModel implements Serializable {
    /**
     * The no-argument constructor leaves these as empty strings, so getters return "" rather than
     * null unless a null is passed in later.
     */
    private String title = "", bg_color = "", border_color = "", text_color = "", redirect = "";
    /**
     * Not set by either constructor, so it stays 0 until setAction is called.
     */
    private int action;

    public GenericButtonModel() {
        super();
    }

    /**
     * Copies the five arguments as given, so a null argument replaces the empty-string default
     * with null.
     */
    public GenericButtonModel(String title, String bg_color, String border_color, String text_color, String redirect) {
        this.title = title;
        this.bg_color = bg_color;
        this.border_color = border_color;
        this.text_color = text_color;
        this.redirect = redirect;
    }

    public int getAction() {
        return action;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getBorder_color() {
        return border_color;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getText_color() {
        return text_color;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
