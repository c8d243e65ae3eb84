package com.fr.plugin.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtils {

    /**
     * The JSON object as a map in its key order.
     */
    public static Map<String, Object> toMap(String json) {
        return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }
}
