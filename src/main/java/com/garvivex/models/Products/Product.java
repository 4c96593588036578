/*
 * Describes one purchasable plan: scalar details such as price, quantity and dates, lists of
 * CountryModel entries, and nested section objects for info, coverage, offers, benefits,
 * promotions, highlight, FAQ button and alerts. Five of the seven section types share a shape of
 * label, status flag and data list, and all are static nested classes, so they can be built
 * without a Product instance. Every type here implements Serializable, and Java serialization of a
 * Product walks into each non-null reference, so CountryModel, FaqObject and
 * GenericPopUpModel.ImageModel objects held here must serialize too or writing fails with
 * NotSerializableException.
 */
package com.garvivex.models.Products;

import com.garvivex.faq.FaqObject;
import com.garvivex.models.CountryModel;
import com.garvivex.models.GenericPopUpModel;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {

    /**
     * id is an int and defaults to 0 until set, unlike the String fields, which default to null.
     */
    private int id;
    private String title;
    private String img;
    private String desc;
    private String plan_variant;
    /**
     * price, price_unit and price_info are separate strings; nothing here combines or parses them,
     * so display and arithmetic are left to callers.
     */
    private String price;
    private String price_unit;
    private String price_info;
    private String type;
    /**
     * selected_qty and max_qty are independent ints with no check between them: setSelected_qty
     * accepts any value, including one above max_qty or below zero.
     */
    private int selected_qty;
    private int max_qty;
    /**
     * Dates are kept as raw strings in whatever format they were set; with no parsing or ordering
     * check, end_date may come before start_date.
     */
    private String start_date;
    private String end_date;
    private String share_link;
    private String share_message;
    private String banner_img;
    /**
     * Two separate country lists; coverage also holds a list of the same element type, and none of
     * the three is kept in step with the others.
     */
    private ArrayList<CountryModel> allowed_countries;
    private ArrayList<CountryModel> updated_countries;
    /**
     * Each section object is null until set, so a caller must check for null before reading its
     * status or data.
     */
    private ProductInfoObject info;
    private ProductCoverageObject coverage;
    private ProductOffersObject offers;
    private BenefitObject benefits;
    /**
     * The field is promotional_info while its type is PromotionalObject; the accessors follow the
     * field name.
     */
    private PromotionalObject promotional_info;
    private ProductHighlightObject highlight;
    private FaqObject faq_button;
    private ProductAlertsObject alerts;

    /**
     * All four flags default to false. Three are read through methods named like the field
     * (is_active(), require_shipping(), show_starterpack_info()) rather than isX, so bean-style
     * tools looking for is or get prefixes do not treat them as properties.
     */
    private boolean require_shipping;
    private boolean selected;
    private boolean is_active;
    private boolean show_starterpack_info;


    public ProductAlertsObject getAlerts() {
        return alerts;
    }

    public ArrayList<CountryModel> getAllowed_countries() {
        return allowed_countries;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public BenefitObject getBenefits() {
        return benefits;
    }

    public ProductCoverageObject getCoverage() {
        return coverage;
    }

    public String getDesc() {
        return desc;
    }

    public String getEnd_date() {
        return end_date;
    }

    public FaqObject getFaq_button() {
        return faq_button;
    }

    public ProductHighlightObject getHighlight() {
        return highlight;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public ProductInfoObject getInfo() {
        return info;
    }

    public int getMax_qty() {
        return max_qty;
    }

    public ProductOffersObject getOffers() {
        return offers;
    }

    /**
     * The accessor pair uses getPlanVariant and setPlanVariant while the field is plan_variant, so
     * code that binds by field name and code that binds by accessor name see different names.
     */
    public String getPlanVariant() {
        return plan_variant;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_info() {
        return price_info;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public PromotionalObject getPromotional_info() {
        return promotional_info;
    }

    public int getSelected_qty() {
        return selected_qty;
    }

    public String getShare_link() {
        return share_link;
    }

    public String getShare_message() {
        return share_message;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public ArrayList<CountryModel> getUpdated_countries() {
        return updated_countries;
    }

    /**
     * selected has no link to selected_qty; setting one leaves the other unchanged.
     */
    public boolean isSelected() {
        return selected;
    }

    public boolean is_active() {
        return is_active;
    }

    public boolean require_shipping() {
        return require_shipping;
    }

    public void setAlerts(ProductAlertsObject alerts) {
        this.alerts = alerts;
    }

    /**
     * Assigns the caller's list directly, so later changes made through the caller's reference
     * show up here.
     */
    public void setAllowed_countries(ArrayList<CountryModel> allowed_countries) {
        this.allowed_countries = allowed_countries;
    }

    public void setBanner_img(String banner_img) {
        this.banner_img = banner_img;
    }

    public void setBenefits(BenefitObject benefits) {
        this.benefits = benefits;
    }

    public void setCoverage(ProductCoverageObject coverage) {
        this.coverage = coverage;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setFaq_button(FaqObject faq_button) {
        this.faq_button = faq_button;
    }

    public void setHighlight(ProductHighlightObject highlight) {
        this.highlight = highlight;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfo(ProductInfoObject info) {
        this.info = info;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setMax_qty(int max_qty) {
        this.max_qty = max_qty;
    }

    public void setOffers(ProductOffersObject offers) {
        this.offers = offers;
    }

    public void setPlanVariant(String planVariant) {
        this.plan_variant = planVariant;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_info(String price_info) {
        this.price_info = price_info;
    }

    public void setPrice_unit(String price_unit) {
        this.price_unit = price_unit;
    }

    public void setPromotional_info(PromotionalObject promotional_info) {
        this.promotional_info = promotional_info;
    }

    public void setRequire_shipping(boolean require_shipping) {
        this.require_shipping = require_shipping;
    }

    /**
     * Changes only this Product's flag; other Products in the same list keep their own value, so
     * allowing just one selection at a time is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelected_qty(int selected_qty) {
        this.selected_qty = selected_qty;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public void setShare_message(String share_message) {
        this.share_message = share_message;
    }

    /**
     * Sits among the setters but reads show_starterpack_info, which is false unless
     * setShow_starterpack_info(true) was called.
     */
    public boolean show_starterpack_info() {
        return show_starterpack_info;
    }

    public void setShow_starterpack_info(boolean show_starterpack_info) {
        this.show_starterpack_info = show_starterpack_info;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated_countries(ArrayList<CountryModel> updated_countries) {
        this.updated_countries = updated_countries;
    }

    /**
     * Benefit section: label heads the section, status is a flag, and data holds ProductBenefit
     * entries, stored and returned by reference without copying.
     */
    public static class BenefitObject implements Serializable {

        private String label;
        private ArrayList<ProductBenefit> data;
        private boolean status;

        public ArrayList<ProductBenefit> getData() {
            return data;
        }

        public String getLabel() {
            return label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setData(ArrayList<ProductBenefit> data) {
            this.data = data;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * One benefit line with a title, description and image string, and no references to other
     * objects.
     */
    public static class ProductBenefit implements Serializable {
        private String desc;
        private String img;
        private String title;

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Coverage section whose data uses CountryModel, the same element type as allowed_countries
     * and updated_countries; nothing here copies entries between those lists.
     */
    public static class ProductCoverageObject implements Serializable {

        private String label;
        private ArrayList<CountryModel> data;
        private boolean status;

        public ArrayList<CountryModel> getData() {
            return data;
        }

        public String getLabel() {
            return label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setData(ArrayList<CountryModel> data) {
            this.data = data;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * Unlike the other sections it has no label or data list, only a status flag, a title and two
     * colour strings kept as text with no format check.
     */
    public static class ProductHighlightObject implements Serializable {

        private boolean status;
        private String bg_color;
        private String title_color;
        private String title;

        public String getBg_color() {
            return bg_color;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_color() {
            return title_color;
        }

        public boolean isStatus() {
            return status;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle_color(String title_color) {
            this.title_color = title_color;
        }
    }

    /**
     * Holds one text section as a label plus desc rather than a list, with the same status flag as
     * the other sections.
     */
    public static class ProductInfoObject implements Serializable {

        private String label;
        private String desc;
        private boolean status;

        public String getDesc() {
            return desc;
        }

        public String getLabel() {
            return label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * Offer section; data holds ProductOffer entries, each with its own selected flag, and nothing
     * here limits how many are selected at once.
     */
    public static class ProductOffersObject implements Serializable {

        private String label;
        private ArrayList<ProductOffer> data;
        private boolean status;

        public ArrayList<ProductOffer> getData() {
            return data;
        }

        public String getLabel() {
            return label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setData(ArrayList<ProductOffer> data) {
            this.data = data;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * Promotional section whose entries are GenericPopUpModel.ImageModel objects from another
     * package; apart from that element type it has the same label, data and status shape.
     */
    public static class PromotionalObject implements Serializable {
        private String label;
        private ArrayList<GenericPopUpModel.ImageModel> data;
        private boolean status;

        public ArrayList<GenericPopUpModel.ImageModel> getData() {
            return data;
        }

        public String getLabel() {
            return label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setData(ArrayList<GenericPopUpModel.ImageModel> data) {
            this.data = data;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * One offer; auto_apply and selected are separate flags, both false by default, and setting
     * either one leaves the other unchanged.
     */
    public static class ProductOffer implements Serializable {

        /**
         * code, desc and title are free text; nothing here makes code unique across an offers
         * list.
         */
        private String code;
        private String desc;
        private String title;
        private boolean auto_apply;
        private boolean selected;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public boolean isAuto_apply() {
            return auto_apply;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setAuto_apply(boolean auto_apply) {
            this.auto_apply = auto_apply;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Alert section holding ProductAlert entries, with the same label, status and data shape as
     * the benefit, coverage, offer and promotional sections.
     */
    public static class ProductAlertsObject implements Serializable {

        private String label;
        private boolean status;
        private ArrayList<ProductAlert> data;

        public ArrayList<ProductAlert> getData() {
            return data;
        }

        public String getLabel() {
            return label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setData(ArrayList<ProductAlert> data) {
            this.data = data;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * One alert line with colour strings like the highlight section plus an is_warning flag
     * defaulting to false; its getter is isIs_warning because the is prefix is added to a field
     * name that already starts with is.
     */
    public static class ProductAlert implements Serializable {

        private String title;
        private String title_color;
        private String bg_color;
        private boolean is_warning;

        public String getBg_color() {
            return bg_color;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_color() {
            return title_color;
        }

        public boolean isIs_warning() {
            return is_warning;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }

        public void setIs_warning(boolean is_warning) {
            this.is_warning = is_warning;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle_color(String title_color) {
            this.title_color = title_color;
        }
    }
}
