/*
 * Keeps the user's saved addresses as one JSON array under WEATHER_LIST in a private preferences
 * file. Every change reads the whole list, edits it in memory and writes it all back through
 * saveDataBase, which also refreshes the home-screen widgets. ApplicationModules reads this list
 * to build the address list it shows.
 */
package com.weather.forecast.radar.today.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    private static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    private static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * Serializes the full list and overwrites the stored array. apply writes asynchronously, and
     * widgets are refreshed after every save.
     */
    private static void saveDataBase(Context context, List<Address> addressList) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonData = gson.toJson(addressList);
        editor.putString(WEATHER_LIST, jsonData);
        editor.apply();
        WeatherUtils.refreshWidgets(context);
    }

    /**
     * Appends the address without checking for an existing copy, so saving the same place twice
     * lists it twice.
     */
    public static void saveAddress(Context context, Address address) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null) addressList = new ArrayList<>();
        addressList.add(address);
        saveDataBase(context, addressList);
    }

    /**
     * position must be within the saved list; otherwise ArrayList.remove throws
     * IndexOutOfBoundsException and nothing is saved.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> addressList = getAddressList(context);
        if (addressList != null) {
            addressList.remove(position);
            saveDataBase(context, addressList);
        }
    }
    
    /**
     * Removes only the first address whose formatted text equals addressName. The list is saved,
     * and widgets refreshed, even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> addressList = getAddressList(context);
        int index = -1;
        if (addressList != null) {
           for(int i = 0; i < addressList.size(); i++) {
               if (addressList.get(i).getFormatted_address().equals(addressName)) {
                   index = i;
                   break;
               }
           }
           
           if (index != -1) {
               addressList.remove(index);
           }
           
           saveDataBase(context, addressList);
        }
    }

    /**
     * Returns a new mutable list, which is empty when nothing has been saved yet. Callers may
     * change it freely, but changes are kept only when written back through saveDataBase.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(WEATHER_LIST)) {
            String jsonAddresses = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] addresses = gson.fromJson(jsonAddresses, Address[].class);
            return new ArrayList<>(Arrays.asList(addresses));

        } else return new ArrayList<>();
    }
}
