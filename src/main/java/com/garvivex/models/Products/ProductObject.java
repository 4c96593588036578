/*
 * Top-level catalogue payload holding lists of Product for regular, promotional and starter-pack
 * plans, lists of Country for regions and countries, four AnnouncementObject banners, a
 * MicroChipInfo prompt and a few strings. Gson maps JSON keys onto these fields by name, as the
 * SerializedName annotation shows, and any list or object whose key is absent stays null. Being
 * Serializable, it writes its products, countries and announcements along with it under Java
 * serialization.
 */
package com.garvivex.models.Products;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductObject implements Serializable {

    /**
     * The four announcements share one type, AnnouncementObject, and are told apart only by which
     * field holds them.
     */
    private AnnouncementObject regional_data_announcement;
    private AnnouncementObject country_data_announcement;
    private AnnouncementObject promo_data_announcement;
    private AnnouncementObject xtra_data_announcement;
    private String year_duration;
    /**
     * Gson fills this list from the key "products" or from "validityplan", so either payload shape
     * ends up in getProducts; when writing JSON Gson uses "products", and if a payload carries
     * both keys the value read last is kept.
     */
    @SerializedName(value = "products", alternate = "validityplan")
    private ArrayList<Product> products;
    private String promo_img;
    /**
     * promoplan and starterpack reuse Product, so one type covers all three plan groups.
     */
    private ArrayList<Product> promoplan;
    /**
     * regions and countries both hold Country, and each Country carries its own nested plans list.
     */
    private ArrayList<Country> regions;
    private ArrayList<Country> countries;
    private MicroChipInfo microchip_info;
    private ArrayList<Product> starterpack;


    public ArrayList<Country> getCountries() {
        return countries;
    }

    public AnnouncementObject getCountry_data_announcement() {
        return country_data_announcement;
    }

    public MicroChipInfo getMicrochip_info() {
        return microchip_info;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public AnnouncementObject getPromo_data_announcement() {
        return promo_data_announcement;
    }

    public String getPromo_img() {
        return promo_img;
    }

    public ArrayList<Product> getPromoplan() {
        return promoplan;
    }

    public AnnouncementObject getRegional_data_announcement() {
        return regional_data_announcement;
    }

    public ArrayList<Country> getRegions() {
        return regions;
    }

    public ArrayList<Product> getStarterpack() {
        return starterpack;
    }

    public AnnouncementObject getXtra_data_announcement() {
        return xtra_data_announcement;
    }

    public String getYear_duration() {
        return year_duration;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public void setCountry_data_announcement(AnnouncementObject country_data_announcement) {
        this.country_data_announcement = country_data_announcement;
    }

    public void setMicrochip_info(MicroChipInfo microchip_info) {
        this.microchip_info = microchip_info;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public void setPromo_data_announcement(AnnouncementObject promo_data_announcement) {
        this.promo_data_announcement = promo_data_announcement;
    }

    public void setPromo_img(String promo_img) {
        this.promo_img = promo_img;
    }

    public void setPromoplan(ArrayList<Product> promoplan) {
        this.promoplan = promoplan;
    }

    public void setRegional_data_announcement(AnnouncementObject regional_data_announcement) {
        this.regional_data_announcement = regional_data_announcement;
    }

    public void setRegions(ArrayList<Country> regions) {
        this.regions = regions;
    }

    public void setStarterpack(ArrayList<Product> starterpack) {
        this.starterpack = starterpack;
    }

    public void setXtra_data_announcement(AnnouncementObject xtra_data_announcement) {
        this.xtra_data_announcement = xtra_data_announcement;
    }

    public void setYear_duration(String year_duration) {
        this.year_duration = year_duration;
    }
}
