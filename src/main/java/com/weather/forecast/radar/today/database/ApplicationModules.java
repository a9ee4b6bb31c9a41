/*
 * Persists the app's location and weather data as JSON text in shared preferences and answers
 * lookups and offline searches over it. Saved addresses come from Preference, and the current
 * location is read through PreferenceHelper; both are merged into one list that id and name
 * lookups walk. Searches combine three sources: earlier online results recorded by
 * saveAddressSearched, the famous-city list and the local-city list. Weather is cached per address
 * id, and hourly weather per time-and-id key, which clearOldDataOfHourlyWeather later prunes. Work
 * that touches whole JSON maps runs on the RxJava io scheduler, and results are delivered on the
 * Android main thread.
 */
package com.weather.forecast.radar.today.database;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.FamousCity;
import com.weather.forecast.radar.today.models.LocalCity;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.models.location.Location;
import com.weather.forecast.radar.today.models.search.SearchAddress;
import com.weather.forecast.radar.today.models.search.SearchAddressEntity;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {

    /**
     * Lazily created shared instance; getInstants has no locking, so two first calls on different
     * threads could each build one.
     */
    private static ApplicationModules applicationModules;
    /**
     * Preference keys for each stored JSON blob. ADDRESS_SEARCHED maps coordinate keys to saved
     * results, while the two *_SEARCH maps point normalized names and queries at those coordinate
     * keys.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    private static final String WEATHER_DATA = "com.weather.forecast.radar.today.live.forecastWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.weather.forecast.radar.today.live.forecastHOURLY_WEATHER_DATA_BY_TIME";

    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Builds the id used to key cached weather: the fixed text CURRENT_ADDRESS for the current
     * location, otherwise the trimmed formatted address. Any exception, such as a null address, is
     * logged and yields an empty string.
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder sb = new StringBuilder();

            if (address.isCurrentAddress) {
                sb.append("CURRENT_ADDRESS");
            } else {
                sb.append(address.getFormatted_address());
            }

            return sb.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    /**
     * Returns the current location first, but only while KEY_CURRENT_LOCATION is set, followed by
     * every address saved through Preference. Any failure gives an empty list rather than null.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> result = new ArrayList<>();

            //If current Address available then add to List
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address currentAddress = getCurrentAddress(context);
                // A stored current address without geometry cannot be used for a forecast, so a
                // placeholder with the localized label and the current flag is listed instead.
                // This keeps the slot visible in the list.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentAddress.isCurrentAddress = true;
                }

                result.add(currentAddress);
            }

            //Get List address
            List<Address> mListAddress = Preference.getAddressList(context);
            result.addAll(mListAddress);
            DebugLog.logd("mListAddress: " + result.size());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first listed address whose formatted text equals name exactly, or the
     * current-location entry when name is CURRENT_ADDRESS. An entry that throws, for example one
     * with a null formatted address, is skipped rather than ending the search.
     */
    public static Address getAddressByName(Context context, String name) {
        if (context == null || name == null) return null;

        List<Address> addressList = getAddressList(context);
        if (addressList == null || addressList.isEmpty()) return null;

        for (Address address : addressList) {
            try {
                if (address == null) continue;

                if (address.getFormatted_address().equals(name)) {
                    return address;
                }

                if (address.isCurrentAddress && name.equals("CURRENT_ADDRESS")) {
                    return address;
                }

            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Resolves an id produced by getAddressId. CURRENT_ADDRESS, in any letter case, returns the
     * stored current address directly, which can be null even where getAddressList would show a
     * placeholder. Other ids are matched against the formatted addresses.
     */
    public static Address getAddressById(Context context, String name) {
        if (context == null || name == null) return null;
        List<Address> addressList = getAddressList(context);

        if (name.equalsIgnoreCase("CURRENT_ADDRESS")) {
            return getCurrentAddress(context);
        }

        if (addressList == null || addressList.isEmpty()) return null;

        for (Address address : addressList) {
            if (address.getFormatted_address().equals(name)) {
                return address;
            }
        }
        return null;
    }

    /**
     * Reads the current location saved under KEY_OBJECT_ADDRESS. It marks the address as current
     * so that getAddressId and getAddressByName treat it as the current entry. Read or parse
     * failures return null.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            //If current Address available then set isCurrentAddress = true
            Address currentAddress = (Address) PreferenceHelper
                    .getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                    }.getType(), context);
            if (currentAddress != null) {
                currentAddress.isCurrentAddress = true;
            }
            return currentAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the whole stored local-city list with the JSON of cities; a null list is ignored
     * rather than clearing the store.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null) {
            return;
        }

        String dataSrc = new Gson().toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, dataSrc);
    }

    /**
     * Replaces the whole stored famous-city list in the same way as insertLocalCities.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) {
            return;
        }

        String dataSrc = new Gson().toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, dataSrc);
    }

    /**
     * Returns an empty list when nothing is stored, the context is null or the JSON is malformed.
     * Only JsonSyntaxException is caught here, whereas getFamousCities catches every exception.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> cities = new ArrayList<>();
        if (context == null) {
            return cities;
        }

        try {
            String dataJson = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (!dataJson.isEmpty()) {
                Type type = new TypeToken<List<LocalCity>>() {
                }.getType();
                cities = new Gson().fromJson(dataJson, type);
            }
        } catch (JsonSyntaxException syntaxException) {
            // json syntax
        }
        return cities;
    }

    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> cities = new ArrayList<>();
        if (context == null) {
            return cities;
        }

        try {
            String dataJson = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (!dataJson.isEmpty()) {
                Type type = new TypeToken<List<FamousCity>>() {
                }.getType();
                cities = new Gson().fromJson(dataJson, type);
            }
        } catch (Exception ignore) {
            DebugLog.loge(ignore);
            // json syntax
        }
        return cities;
    }

    /**
     * Runs the offline search on the io scheduler and hands the combined list to listener on the
     * main thread. Results come in this order: previously searched addresses, then famous cities,
     * then local cities. Duplicates across these sources are kept. An error is reported through
     * onSuccess with an empty list, so callers never see a failure callback.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context,  String queryName, SearchLocalListener listener) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<Address> addressList = new ArrayList<>();
                // Check address have been searched
                searchAddressHaveBeenSearchedInLocal(context,queryName, addressList);

                // Local address and famous city
                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // isMatch expects a normalized query, and search_name is compared as stored.
                    // Both are lowercased inside isMatch.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalize(queryName))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        Geometry geometry = new Geometry(location);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(geometry);
                        addressList.add(address);
                    }
                }
                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherUtils.normalize(queryName))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        Geometry geometry = new Geometry(location);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(geometry);
                        addressList.add(address);
                    }
                }

                // The whole list is emitted in one onNext, so the subscriber casts it back to
                // List<Address>.
                emitter.onNext(addressList);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(addresses -> {
            if (listener != null) {
                listener.onSuccess(queryName, (List<Address>) addresses);
            }
        }, throwable -> {
            if (listener != null) {
                listener.onSuccess(queryName, new ArrayList<>());
            }
        });
    }

    /**
     * Adds to addressList one Address for every saved result whose normalized name or original
     * query matches queryName. Both maps yield coordinate keys, and the HashSet ensures a result
     * matched through both is added only once. Each key is then looked up in the ADDRESS_SEARCHED
     * map.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context context, String queryName, List<Address> addressList) {
        try {
            JSONObject rootAddress = getAddressSearched(context);
            Set<String> hashSet = new HashSet<>();

            String mapAddressSearchData = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String keyDataSrc = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(mapAddressSearchData);
            JSONObject mapKeySearch = new JSONObject(keyDataSrc);

             Iterator<String> iterator = mapAddressName.keys();
             while (iterator.hasNext()) {
                 String key = iterator.next();

                 // Check address name exist
                 if (isMatch(key, WeatherUtils.normalize(queryName))) {
                     hashSet.add(mapAddressName.getString(key));
                 }
             }

             Iterator<String> iterator1 = mapKeySearch.keys();

             while (iterator1.hasNext()) {
                 String key = iterator1.next();

                 if (isMatch(key, WeatherUtils.normalize(queryName))) {
                     hashSet.add(mapKeySearch.getString(key));
                 }
             }
             DebugLog.loge("hashSet: " + hashSet);
             for (String key : hashSet) {
                 try {
                     Type type = new TypeToken<SearchAddressEntity>() {
                     }.getType();
                     // getJSONObject throws JSONException when a coordinate key has no saved
                     // entry. That exception is caught per key, so one missing entry only skips
                     // that result.
                     SearchAddressEntity address = new Gson().fromJson(String.valueOf(rootAddress.getJSONObject(key)), type);
                     Address addressResult = new Address();
                     Location location = new Location(address.latitude, address.longitude);
                     Geometry geometry = new Geometry(location);
                     addressResult.setFormatted_address(address.address_name);
                     addressResult.setGeometry(geometry);
                     addressList.add(addressResult);
                 } catch (JSONException ee) {
                     ee.printStackTrace();
                 }
             }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches when the search text begins any space-separated word of the source, ignoring case.
     * For example, source "Ha Noi" with query "noi" checks whether " ha noi" contains " noi",
     * which is true. The query "oi" fails because " oi" does not occur.
     */
    private boolean isMatch(String sourcesData, String conditionSearch) {
        return (" " + sourcesData.toLowerCase()).contains(" " + conditionSearch.toLowerCase().trim());
    }

    /**
     * Returns a cold Observable, so nothing is written until a caller subscribes, and the method
     * returns null when context or address is null. Every result is stored under a key formed from
     * latitude, "ll" and longitude, such as 21.03ll105.85. A later result at the same coordinates
     * overwrites the earlier one.
     */
    public Observable saveAddressSearched(Context context, SearchAddress address) {
        if (context == null || address == null) {
            return null;
        }

        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                if (address.results != null) {
                    String dataSrc = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressSearchData = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String keyDataSrc = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject rootData = new JSONObject(dataSrc);
                    JSONObject mapAddressName = new JSONObject(mapAddressSearchData);
                    JSONObject mapKeySearch = new JSONObject(keyDataSrc);

                    // Each result is also indexed by its normalized name and by the normalized
                    // query. Because all results share one query, the query entry ends up pointing
                    // at the last result's key.
                    for (int i = 0; i < address.results.size(); i++) {
                        String dataSaved = new Gson().toJson(address.results.get(i));
                        StringBuilder keyBuilder = new StringBuilder();
                        keyBuilder.append(address.results.get(i).latitude);
                        keyBuilder.append("ll");
                        keyBuilder.append(address.results.get(i).longitude);

                        //Save data by key in lat and long
                        rootData.put(keyBuilder.toString().trim(), new JSONObject(dataSaved));
                        //Mapping name of address
                        mapAddressName.put(WeatherUtils.normalize(address.results.get(i).address_name), keyBuilder.toString().trim());
                        //Mapping key search (Example: ha nội -> Hanoi)
                        mapKeySearch.put(WeatherUtils.normalize(address.key), keyBuilder.toString().trim());
                    }
                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + mapAddressName);
                    DebugLog.logd("mapKeySearch: " + mapKeySearch);
                    // The three maps are written back separately, so a failure partway through can
                    // leave them out of step. Lookups tolerate this through the per-key catch in
                    // searchAddressHaveBeenSearchedInLocal.
                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Returns the saved-results map, or an empty JSONObject when the context is null or the stored
     * text is not valid JSON.
     */
    private JSONObject getAddressSearched(Context context) {
        JSONObject data = new JSONObject();
        if (context == null) {
            return data;
        }

        try {
            String dataSrc = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            data = new JSONObject(dataSrc);
        } catch (Exception ignore) {

        }

        return data;
    }

    /**
     * Stamps data with the current time, then stores its JSON text under id, which is normally a
     * getAddressId value. Each save re-reads and rewrites the whole map, which is why
     * OutOfMemoryError is also caught here.
     */
    public void saveWeatherData(Context context, String id, WeatherEntity data) {
        if (context == null || data == null) {
            return;
        }

        try {
            String dataJson = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootObject = new JSONObject(dataJson);
            DebugLog.loge("saveWeatherData: " + id);
            data.setUpdatedTime(System.currentTimeMillis());
            // The value is stored as a JSON string, not a nested object, and getWeatherData reads
            // it back through String.valueOf.
            rootObject.put(id, new Gson().toJson(data));
            SharedPreference.setString(context, WEATHER_DATA, rootObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
    }

    /**
     * Returns null when the context is null, nothing is cached for id, or the stored text cannot
     * be parsed.
     */
    public WeatherEntity getWeatherData(Context context, String id) {
        if (context != null)
            try {
                String dataJson = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootObject = new JSONObject(dataJson);
                if (rootObject.has(id)) {
                    DebugLog.logd("Exist data for: " + id);
                    return DataUtils.parserObject(String.valueOf(rootObject.get(id)), WeatherEntity.class);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }
        return null;
    }

    /**
     * Caches data under the key "timeMillis_id"; for example, 3600 with id X gives "3600_X". The
     * time is appended through its string form, so a Long 3600 and a String "3600" produce the
     * same key. clearOldDataOfHourlyWeather parses the part before the first underscore as
     * seconds.
     */
    public void saveHourlyWeatherData(Context context,Object timeMillis, String id, WeatherEntity data) {
        if (context == null || data == null) {
            return;
        }

        try {
            String dataJson = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject rootObject = new JSONObject(dataJson);
            StringBuilder keyId = new StringBuilder();
            keyId.append(timeMillis).append("_").append(id);
            DebugLog.logd("saveWeatherData: " + keyId);
            rootObject.put(keyId.toString(), new JSONObject(new Gson().toJson(data)));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Must be called with the same timeMillis text and id that were used when saving. Any error is
     * swallowed and returns null.
     */
    public WeatherEntity getHourlyWeatherData(Context context,Object timeMillis, String id) {
        if (context != null) {
            try {
                String dataJson = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootObject = new JSONObject(dataJson);
                StringBuilder keyId = new StringBuilder();
                keyId.append(timeMillis).append("_").append(id);
                if (rootObject.has(keyId.toString())) {
                    DebugLog.logd("Exist data for: " + keyId);
                    Type type = new TypeToken<WeatherEntity>(){}.getType();
                    return new Gson().fromJson(String.valueOf(rootObject.get(keyId.toString())), type);
                }
            } catch (Exception ignore) {

            }
        }
        return null;
    }

    /**
     * Copies only entries that are still current into a new map and saves that map, so expired
     * entries are dropped. The prefix before the first underscore is read as seconds and
     * multiplied by 1000 to compare against current milliseconds. For example, key "3600_X" is
     * kept only while the clock is at or before 3600000 ms. Keys whose prefix is not a number
     * throw, are skipped, and are therefore dropped as well.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                String dataJson = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootObject = new JSONObject(dataJson);
                JSONObject dataObjectNew = new JSONObject();
                Iterator<?> itData = rootObject.keys();
                long nowTime = WeatherUtils.getCurrentMillis();
                while(itData.hasNext()) {
                    try {
                        String keyId = itData.next().toString();
                        if ((Long.parseLong(keyId.split("\\_")[0]) * 1000) >= nowTime) {
                            dataObjectNew.put(keyId, rootObject.getJSONObject(keyId));
                        } else DebugLog.loge("Remove old data: " + keyId);
                    } catch (Exception e) {e.printStackTrace();}
                }
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, dataObjectNew.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            DebugLog.loge("success: " + o);
        }, throwable -> {
            DebugLog.loge(throwable.getMessage());
            // failure
        });

    }

    /**
     * Receives search results on the main thread, together with the query they answer, so a caller
     * can ignore results for a stale query.
     */
    public interface SearchLocalListener {
        void onSuccess(String query, List<Address> addressList);
    }
}
