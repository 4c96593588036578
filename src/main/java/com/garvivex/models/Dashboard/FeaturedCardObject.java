/*
 * Models a featured card: an enable flag and a details object describing the card, its button, a
 * follow-up banner, an FAQ link and a redemption with country lists. All four nested types are
 * inner rather than static classes, so each instance is tied to an enclosing FeaturedCardObject.
 * Data moves only through getters and setters. Nothing here validates values or links the enable
 * flag to the details.
 */
package com.garvivex.models.Dashboard;

import com.garvivex.models.CountryModel;

import java.util.ArrayList;

public class FeaturedCardObject {

    /**
     * Set independently of enable, so it can be null while enable is true.
     */
    private CardDetailsObject data;
    /**
     * Defaults to false when never set.
     */
    private boolean enable;

    public CardDetailsObject getData() {
        return data;
    }

    public void setData(CardDetailsObject data) {
        this.data = data;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * As a non-static inner class, code outside needs an existing outer instance to create one, as
     * in card.new CardDetailsObject().
     */
    public class CardDetailsObject {

        private FeatureNextPageBanner banner;
        /**
         * Colors are stored as strings and passed through without parsing.
         */
        private String bg_color;
        /**
         * Uses the shared GenericButtonModel, whose no-argument constructor leaves its string
         * fields as empty text rather than null.
         */
        private GenericButtonModel button;
        /**
         * Exposed through isCheck_mc and setCheck_mc; defaults to false.
         */
        private boolean check_mc;
        private String desc;
        private FaqModel faq;
        private String icon;
        private String progress_bar_icon;
        private FeatureRedemption redemption;
        private String text_color;
        private String title;
        /**
         * Held as one string; no structure is imposed on this text here.
         */
        private String tnc;

        public FeatureNextPageBanner getBanner() {
            return banner;
        }

        public String getBg_color() {
            return bg_color;
        }

        public GenericButtonModel getButton() {
            return button;
        }

        public String getDesc() {
            return desc;
        }

        public FaqModel getFaq() {
            return faq;
        }

        public String getIcon() {
            return icon;
        }

        public String getProgress_bar_icon() {
            return progress_bar_icon;
        }

        public FeatureRedemption getRedemption() {
            return redemption;
        }

        public String getText_color() {
            return text_color;
        }

        public String getTitle() {
            return title;
        }

        public String getTnc() {
            return tnc;
        }

        public boolean isCheck_mc() {
            return check_mc;
        }

        public void setBanner(FeatureNextPageBanner banner) {
            this.banner = banner;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }

        public void setButton(GenericButtonModel button) {
            this.button = button;
        }

        public void setCheck_mc(boolean check_mc) {
            this.check_mc = check_mc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setFaq(FaqModel faq) {
            this.faq = faq;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setProgress_bar_icon(String progress_bar_icon) {
            this.progress_bar_icon = progress_bar_icon;
        }

        public void setRedemption(FeatureRedemption redemption) {
            this.redemption = redemption;
        }

        public void setText_color(String text_color) {
            this.text_color = text_color;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTnc(String tnc) {
            this.tnc = tnc;
        }

    }

    /**
     * Pairs a redemption id with two country lists. The lists are returned and stored by
     * reference, so changes made through a getter's result show up in this object.
     */
    public class FeatureRedemption {

        /**
         * Defaults to 0 when never set.
         */
        private int redemption_id;
        /**
         * Both lists stay null until set; an empty list and a null list are distinct states for
         * readers.
         */
        private ArrayList<CountryModel> allowed_countries;
        private ArrayList<CountryModel> updated_countries;

        public ArrayList<CountryModel> getAllowed_countries() {
            return allowed_countries;
        }

        public int getRedemption_id() {
            return redemption_id;
        }

        public ArrayList<CountryModel> getUpdated_countries() {
            return updated_countries;
        }

        /**
         * Replaces the list reference; the previous list is not copied or merged.
         */
        public void setAllowed_countries(ArrayList<CountryModel> allowed_countries) {
            this.allowed_countries = allowed_countries;
        }

        public void setRedemption_id(int redemption_id) {
            this.redemption_id = redemption_id;
        }

        public void setUpdated_countries(ArrayList<CountryModel> updated_countries) {
            this.updated_countries = updated_countries;
        }

    }

    /**
     * Banner for the next page, with its own colors, texts, icon and image, kept apart from the
     * card's own bg_color and text_color.
     */
    public class FeatureNextPageBanner {

        private String bg_color;
        private String desc;
        private String icon;
        private String img;
        private String sub_desc;
        private String title;
        private String text_color;

        public String getBg_color() {
            return bg_color;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getImg() {
            return img;
        }

        public String getSub_desc() {
            return sub_desc;
        }

        public String getText_color() {
            return text_color;
        }

        public String getTitle() {
            return title;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setSub_desc(String sub_desc) {
            this.sub_desc = sub_desc;
        }

        public void setText_color(String text_color) {
            this.text_color = text_color;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * FAQ link data. getStatus returns a boolean through a get prefix rather than is, unlike
     * isCheck_mc in the card details.
     */
    public class FaqModel {

        /**
         * Defaults to false when never set.
         */
        private boolean status;
        private String title;
        private String url;

        public boolean getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
