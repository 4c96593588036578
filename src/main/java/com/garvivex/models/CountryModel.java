/*
 * Describes one country as a Room row in countryTable, keyed by id, with display, tax, shipping,
 * calling and partner settings plus a UI selection flag. Most settings are kept as Strings, so
 * callers compare text rather than booleans or numbers; only selected and allow_unicode are
 * primitives. The two lists, partners and shippings, are stored and returned by reference, so
 * editing a list taken from a getter changes this model's own state. The class is Serializable, so
 * a whole country can pass through Java serialization together with its lists.
 */
package com.garvivex.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.garvivex.models.Partners.Partner;

import java.io.Serializable;
import java.util.ArrayList;

@Entity(tableName = "countryTable")
public class CountryModel implements Serializable {
    /**
     * Room needs a String primary key to be non-null; id starts null, so setId must run before
     * this object is inserted.
     */
    @PrimaryKey
    @NonNull
    private String id;
    /**
     * Primitive, so a fresh object reads false here rather than null.
     */
    private boolean selected;
    private String keyword;
    private String country_allowed;
    private String show_country;
    private String voice_call_allowed;
    private String last_updated_date;
    private String flag_url;
    private String whatsApp;
    private String threeG;
    private String fourG;
    private String show_tax_type;
    private String show_tax_id;
    private String show_tax_type_str;
    private String shipping_price;
    private String tripadvisor_id;
    private String prefix;
    private String country_supported;
    private String ip_code;
    private String name;
    private String countrySurge;
    private String countryExtra;
    /**
     * Primitive, so getAllow_unicode returns false when no value was ever set, while the String
     * settings return null in that case.
     */
    private boolean allow_unicode;

    /**
     * Java serialization of this model requires every non-null element here and in shippings to be
     * serializable too; a null list is written as null.
     */
    private ArrayList<Partner> partners;

    private ArrayList<ShippingType> shippings;


    public boolean getAllow_unicode() {
        return allow_unicode;
    }

    public String getCountryExtra() {
        return countryExtra;
    }

    public String getCountrySurge() {
        return countrySurge;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries alters this
     * country.
     */
    public ArrayList<ShippingType> getShippings() {
        return shippings;
    }

    public String getCountry_allowed() {
        return country_allowed;
    }

    public String getCountry_supported() {
        return country_supported;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getIp_code() {
        return ip_code;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLast_updated_date() {
        return last_updated_date;
    }

    public String getFlag_url() {
        return flag_url;
    }

    public String getName() {
        return name;
    }

    /**
     * Like getShippings, hands out the live list rather than a copy.
     */
    public ArrayList<Partner> getPartners() {
        return partners;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getShipping_price() {
        return shipping_price;
    }

    public String getShow_country() {
        return show_country;
    }

    public String getShow_tax_id() {
        return show_tax_id;
    }

    public String getShow_tax_type() {
        return show_tax_type;
    }

    public String getShow_tax_type_str() {
        return show_tax_type_str;
    }

    public String getThreeG() {
        return threeG;
    }

    public String getFourG() {
        return fourG;
    }

    public String getTripadvisor_id() {
        return tripadvisor_id;
    }

    public String getVoice_call_allowed() {
        return voice_call_allowed;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAllow_unicode(boolean allow_unicode) {
        this.allow_unicode = allow_unicode;
    }

    public void setCountryExtra(String countryExtra) {
        this.countryExtra = countryExtra;
    }

    public void setCountrySurge(String countrySurge) {
        this.countrySurge = countrySurge;
    }

    public void setFourG(String fourG) {
        this.fourG = fourG;
    }

    /**
     * Keeps the caller's list instance, so later edits by the caller show up through getShippings.
     */
    public void setShippings(ArrayList<ShippingType> shippings) {
        this.shippings = shippings;
    }

    public void setShow_tax_id(String show_tax_id) {
        this.show_tax_id = show_tax_id;
    }

    public void setCountry_allowed(String country_allowed) {
        this.country_allowed = country_allowed;
    }

    public void setCountry_supported(String country_supported) {
        this.country_supported = country_supported;
    }

    /**
     * The annotation mirrors the key rule: Room cannot store a row whose id is null.
     */
    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setIp_code(String ip_code) {
        this.ip_code = ip_code;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLast_updated_date(String last_updated_date) {
        this.last_updated_date = last_updated_date;
    }

    public void setFlag_url(String flag_url) {
        this.flag_url = flag_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given list by reference, as setShippings does.
     */
    public void setPartners(ArrayList<Partner> partners) {
        this.partners = partners;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Only changes this in-memory flag; Room does not write field changes back to the table by
     * itself.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShipping_price(String shipping_price) {
        this.shipping_price = shipping_price;
    }

    public void setShow_country(String show_country) {
        this.show_country = show_country;
    }

    public void setShow_tax_type(String show_tax_type) {
        this.show_tax_type = show_tax_type;
    }

    public void setShow_tax_type_str(String show_tax_type_str) {
        this.show_tax_type_str = show_tax_type_str;
    }

    public void setThreeG(String threeG) {
        this.threeG = threeG;
    }

    public void setTripadvisor_id(String tripadvisor_id) {
        this.tripadvisor_id = tripadvisor_id;
    }

    public void setVoice_call_allowed(String voice_call_allowed) {
        this.voice_call_allowed = voice_call_allowed;
    }

    public void setWhatsApp(String whatsApp) {
        this.whatsApp = whatsApp;
    }

}
