/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. Every put goes through
 * putString, so ints, booleans and lists (as JSON arrays via Gson) are all stored as text. Each
 * typed getter parses the text back from getString and returns its default when the key is
 * missing. Both field-id lists live under fixed private keys, and each has several alias methods.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地偏好设置（SharedPreferences）的读写。
 * 所有值都按文本保存，所以同一个键用 put(int) 写入、用 getString 读出（或反过来）也能读到；
 * 列表保存为JSON数组。
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "qlmobile_prefs";
    /** T型报价显示的字段id */
    private static final String KEY_TXBJ_FIELDS = "txbj_fields";
    /** 合约报价（列表）显示的字段id */
    private static final String KEY_HYBJ_FIELDS = "hybj_fields";

    private static PrefsHelper instance;

    private final Context context;
    private SharedPreferences prefs;
    private final Gson gson = new Gson();

    private PrefsHelper(Context context) {
        // The application context is kept so the singleton never holds on to an activity. The
        // given context is used only if getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        load();
    }

    /**
     * synchronized so two threads arriving first at the same time cannot build two instances.
     * Later calls ignore their context argument.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public static PrefsHelper getPrefs(Context context) {
        return getInstance(context);
    }

    /**
     * 打开（或重新打开）偏好设置文件
     */
    public void load() {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        // apply updates memory at once and writes the file in the background; every put in this
        // class goes through the same apply path.
        prefs.edit().remove(key).apply();
    }

    // ---------- 字符串 ----------

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /**
     * 没有该键时为默认值
     */
    public String getString(String key, String defValue) {
        // Reading through getAll rather than SharedPreferences.getString means a value stored by
        // other code as an int, long or boolean still comes back as text: a stored int 5 reads as
        // "5" instead of throwing ClassCastException.
        Object value = prefs.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    /**
     * 没有该键时为空串
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getStringValue(String key) {
        return getString(key);
    }

    // ---------- 整数 ----------

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    /**
     * 没有该键或不是整数时为默认值
     */
    public int getInt(String key, int defValue) {
        // A missing key returns defValue before any parsing. Surrounding spaces are trimmed, so "
        // 42 " reads as 42, while "4.2" or "abc" give defValue.
        String value = getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getIntValue(String key) {
        return getInt(key, 0);
    }

    public int getInteger(String key) {
        return getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defValue) {
        return getInt(key, defValue);
    }

    // ---------- 布尔 ----------

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Only "true", ignoring case, reads as true. Any other stored text, such as "1" or "yes",
        // gives false rather than defValue, which applies only to a missing key.
        return value == null ? defValue : Boolean.parseBoolean(value.trim());
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean isFlagSet(String key) {
        return getBoolean(key, false);
    }

    // ---------- 字符串列表 ----------

    public void putStringList(List<String> list, String key) {
        // Gson writes the list as a JSON array such as ["a","b"]. A null list is stored as the
        // text null, which getStringList turns back into an empty list.
        putString(key, gson.toJson(list));
    }

    public void putList(List<String> list, String key) {
        putStringList(list, key);
    }

    public void saveList(List<String> list, String key) {
        putStringList(list, key);
    }

    public void saveStringList(List<String> list, String key) {
        putStringList(list, key);
    }

    /**
     * 返回可修改的新列表；没有该键或内容不是JSON数组时为空列表
     */
    public List<String> getStringList(String key) {
        List<String> list = null;
        try {
            // A missing key passes null to fromJson, which yields null and so an empty list. Text
            // that is not a JSON array throws, is logged, and also ends as an empty list.
            list = gson.fromJson(getString(key, null), new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public List<String> getList(String key) {
        return getStringList(key);
    }

    /**
     * 服务器地址列表
     */
    public List<String> getAddress(String key) {
        return getStringList(key);
    }

    // ---------- 字段id列表 ----------

    private void writeIds(String key, List<Integer> list) {
        putString(key, gson.toJson(list));
    }

    private List<Integer> readIds(String key) {
        List<Integer> list = null;
        try {
            // Same decoding as getStringList but into Integer, so one non-numeric element such as
            // ["x"] fails the whole list and yields an empty one.
            list = gson.fromJson(getString(key, null), new TypeToken<List<Integer>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<Integer>() : new ArrayList<Integer>(list);
    }

    /** 保存T型报价字段 */
    public void putIntList(List<Integer> list) {
        // putIntList and saveTxbjFieldOrder both write the T-quote key; getTxbjFields,
        // getTxbjFieldOrder, getFieldIds and getIndexList all read it back.
        writeIds(KEY_TXBJ_FIELDS, list);
    }

    public void saveTxbjFieldOrder(List<Integer> list) {
        writeIds(KEY_TXBJ_FIELDS, list);
    }

    /** T型报价字段 */
    public List<Integer> getTxbjFields() {
        return readIds(KEY_TXBJ_FIELDS);
    }

    public List<Integer> getTxbjFieldOrder() {
        return readIds(KEY_TXBJ_FIELDS);
    }

    public List<Integer> getFieldIds() {
        return readIds(KEY_TXBJ_FIELDS);
    }

    public List<Integer> getIndexList() {
        return readIds(KEY_TXBJ_FIELDS);
    }

    /** 保存合约报价字段 */
    public void saveIntList(List<Integer> list) {
        // saveIntList and saveFieldList both write the contract-quote key, which getFieldList,
        // getIntList and getMarketList read back.
        writeIds(KEY_HYBJ_FIELDS, list);
    }

    public void saveFieldList(List<Integer> list) {
        writeIds(KEY_HYBJ_FIELDS, list);
    }

    /** 合约报价字段 */
    public List<Integer> getFieldList() {
        return readIds(KEY_HYBJ_FIELDS);
    }

    public List<Integer> getIntList() {
        return readIds(KEY_HYBJ_FIELDS);
    }

    public List<Integer> getMarketList() {
        return readIds(KEY_HYBJ_FIELDS);
    }
}
