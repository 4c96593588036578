/*
 * Room type converters that store partner lists, shipping-type lists and Byte arrays as JSON
 * through Gson, with one method in each direction per type. The JSON-to-partner-list method shares
 * the name fromPartnerArrayList with its inverse, and Room tells them apart by parameter and
 * return types.
 */
package com.garvivex.core;

import androidx.room.TypeConverter;

import com.garvivex.models.Partners.Partner;
import com.garvivex.models.ShippingType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RoomConverters {

    @TypeConverter
    public static String fromPartnerArrayList(ArrayList<Partner> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public static String fromShippingTypeArrayList(ArrayList<ShippingType> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public static ArrayList<ShippingType> toShippingTypeArraylist(String json) {
        Gson gson = new Gson();
        // The TypeToken keeps the list's element type, which erasure would otherwise lose, so Gson
        // builds ShippingType objects rather than generic maps.
        Type type = new TypeToken<ArrayList<ShippingType>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @TypeConverter
    public static ArrayList<Partner> fromPartnerArrayList(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Partner>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @TypeConverter
    public static String fromByteArray(Byte[] bytes) {
        Gson gson = new Gson();
        return gson.toJson(bytes);
    }

    @TypeConverter
    public static Byte[] toByteArray(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<Byte[]>() {}.getType();
        return gson.fromJson(json, type);
    }
}
