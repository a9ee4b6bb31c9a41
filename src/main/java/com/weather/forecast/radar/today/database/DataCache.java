/*
 * Holds objects in memory for hand-off between parts of the app through one process-wide instance.
 * There are three independent maps: one keyed by an object's runtime class, one by an int position
 * and one by a String key. get reads a value and leaves it in place, while pop reads it and
 * removes it. Values are cast to whatever type the caller expects, so a mismatch shows up as a
 * ClassCastException at the caller.
 */
package com.weather.forecast.radar.today.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;
    private Map<Class<?>, Object> dataMap = new HashMap<>();

    private Map<Integer, Object> dataListMap = new HashMap<>();
    private Map<String, Object> dataListMap2 = new HashMap<>();

    /**
     * Singleton Initializing Pattern
     */
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * This is the live map, not a copy. It is empty until the first String push.
     */
    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    /**
     * Keys the value by its runtime class, so a subclass instance is stored under the subclass and
     * a later push of the same class replaces it. data must be non-null, because getClass is
     * called on it.
     */
    public <T> void push(T data) {
        if (dataMap == null) dataMap = new HashMap<>();
        dataMap.put(data.getClass(), data);
    }

    /**
     * The key must be the exact runtime class that was pushed. If nothing is stored under it, this
     * returns null.
     */
    public <T> T pop(Class key) {
        Object data = dataMap.get(key);
        dataMap.remove(key);
        return (T) data;
    }

    public <T> T get(Class key) {
        return (T) dataMap.get(key);
    }

    /**
     * Stores one value per position; pushing to an occupied position replaces the earlier value.
     */
    public <T> void push(int position, T data) {
        if (dataListMap == null) dataListMap = new HashMap<>();
        dataListMap.put(position, data);

    }

    public <T> T pop(int position) {
        Object data = dataListMap.get(position);
        dataListMap.remove(position);
        return (T) data;
    }

    public <T> T get(int position) {
        return (T) dataListMap.get(position);
    }

    /**
     * String-keyed values live in the map that getDataListMap2 exposes, so values pushed here are
     * visible through that map.
     */
    public <T> void push(String position, T data) {
        if (dataListMap2 == null) dataListMap2 = new HashMap<>();
        dataListMap2.put(position, data);

    }

    public <T> T pop(String position) {
        Object data = dataListMap2.get(position);
        dataListMap2.remove(position);
        return (T) data;
    }

    public <T> T get(String position) {
        return (T) dataListMap2.get(position);
    }

}
