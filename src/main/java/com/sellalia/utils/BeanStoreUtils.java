/*
 * Stores a StockGroup in PrefsHelper as Base64-wrapped Gson JSON under a key, and reads or removes
 * it; saveBean and loadBean must share the same key and Gson setup.
 */
package com.sellalia.utils;

import com.google.gson.Gson;
import com.sellalia.common.bean.StockGroup;

/**
 * 以Base64编码的JSON形式保存、读取和删除对象
 */
public class BeanStoreUtils {

    public static void saveBean(StockGroup bean, Gson gson, PrefsHelper prefsHelper, String key){
        prefsHelper.putString(key, Base64Utils.encode(gson.toJson(bean)));
    }

    public static StockGroup loadBean(Gson gson, PrefsHelper prefsHelper, String key){
        StockGroup stockGroup = null;
        try{
            // Any decode or parse exception is printed and leaves null as the result.
            stockGroup = gson.fromJson(Base64Utils.decode(prefsHelper.getString(key, "")),StockGroup.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stockGroup;
    }

    public static void removeBean(PrefsHelper prefsHelper, String key){
        prefsHelper.remove(key);
    }
}
