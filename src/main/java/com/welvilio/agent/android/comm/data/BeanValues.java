package com.welvilio.agent.android.comm.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Column form of the upload beans: KEYS lists a bean's JSON keys, and values() reads one bean's
 * JSON object in that order (missing keys become JSON null).
 */
final class BeanValues {
    private BeanValues() {
    }

    static JSONArray keys(String... keys) {
        return new JSONArray(Arrays.asList(keys));
    }

    static JSONArray values(JSONArray keys, JSONObject bean) {
        JSONArray values = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            Object value = bean.opt(keys.optString(i));
            values.put(value == null ? JSONObject.NULL : value);
        }
        return values;
    }
}
