// Stand-in for com.utility.DataUtils (the maker's unpublished utility library): JSON to object with Gson.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {
    /**
     * Returns null when the text is not JSON of that shape.
     */
    public static <T> T parserObject(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
