/*
 * Creates one shared Gson lazily and routes every toJson and fromJson call through it.
 */
package com.welvilio.agent.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * The agent's one Gson instance; beans name their JSON keys with @SerializedName.
 */
public final class JsonUtils {
    private static volatile Gson gson;
    private static final JsonUtils instance = new JsonUtils();

    private JsonUtils() {
    }

    /**
     * Double-checked locking on the volatile field builds the instance once, even when threads
     * race. Later calls return at the first null check.
     */
    public static void init() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
    }

    public static JsonUtils getInstance() {
        init();
        return instance;
    }

    public static String toJson(Object object) {
        init();
        return gson.toJson(object);
    }

    public static Object fromJson(String json, Type type) {
        init();
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        init();
        return gson.fromJson(json, type);
    }
}
