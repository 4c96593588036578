/*
 * Mutable holder for one star entry of a rating: two strings plus a list of RatingOption choices,
 * each of which carries its own selected flag. Getters and setters read and assign fields directly
 * with no validation. RatingOption is declared as an inner class here, so every option is tied to
 * an enclosing RatingStar instance.
 */
package com.garvivex.models.Rating;

import java.util.ArrayList;

public class RatingStar {
    private String topTitle, starSelected;
    private ArrayList<RatingOption> option;

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public ArrayList<RatingOption> getOption() {
        return option;
    }

    public void setOption(ArrayList<RatingOption> option) {
        this.option = option;
    }

    public String getStarSelected() {
        return starSelected;
    }

    public void setStarSelected(String starSelected) {
        this.starSelected = starSelected;
    }

    /**
     * Non-static inner class, so creating one in code needs an existing RatingStar, as in star.new
     * RatingOption().
     */
    public class RatingOption {

        private String optionId, optionName;
        /**
         * Starts false, so an option reads as unselected until setSelected(true) is called.
         */
        private boolean selected = false;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getOptionId() {
            return optionId;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }
    }
}
