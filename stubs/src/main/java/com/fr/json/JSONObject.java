// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.json;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** A JSON object; toString() gives its JSON text. */
public class JSONObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public static JSONObject create() {
        return new JSONObject();
    }

    public JSONObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(values);
    }
}
