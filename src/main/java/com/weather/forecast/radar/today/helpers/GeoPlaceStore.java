package com.weather.forecast.radar.today.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.models.FamousCity;
import com.weather.forecast.radar.today.models.GeoPlace;

import java.util.List;

/**
 * Cache of reverse-geocoded places, one preference entry per coordinate pair. The coordinates are
 * the text the writers format with DecimalFormat("#.####"), e.g. "21.0285" and "105.8542".
 */
public final class GeoPlaceStore {
    private static final String KEY_GEO_PLACE = "GEO_PLACE_";
    private static final String KEY_COUNTRY = "KEY_COUNTRY_BY_IP";

    private GeoPlaceStore() {
    }

    private static String getKey(String lat, String lng) {
        return KEY_GEO_PLACE + lat + "_" + lng;
    }

    public static void save(Context context, GeoPlace geoPlace) {
        SharedPreference.setString(context, getKey(geoPlace.latitude, geoPlace.longitude), new Gson().toJson(geoPlace));
    }

    /**
     * Returns the place stored for these coordinates, or null.
     */
    public static GeoPlace findGeoPlace(Context context, String lat, String lng) {
        String json = SharedPreference.getString(context, getKey(lat, lng), "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GeoPlace.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveCountry(Context context, String country) {
        SharedPreference.setString(context, KEY_COUNTRY, country);
    }

    /**
     * Stores the bundled famous cities (a JSON array of address_name, search_name, latitude,
     * longitude) where ApplicationModules.getFamousCities reads them.
     */
    public static void saveFamousCities(Context context, String json) {
        if (json == null || json.isEmpty()) {
            return;
        }
        List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        ApplicationModules.getInstants().insertFamousCity(context, cities);
    }
}
