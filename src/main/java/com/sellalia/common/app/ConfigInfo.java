/*
 * Reads build-specific settings when constructed and exposes them through getters. The qsid comes
 * from the mini ini file and picks which trade-config login keys are read.
 */
package com.sellalia.common.app;

import android.os.Build;

import com.sellalia.utils.ConfigParser;

public class ConfigInfo {
    private int qsid;
    private QlMobileApp app;
    private String appKey;
    private int level;

    public ConfigInfo(QlMobileApp app) {
        this.app = app;
        loadConfig();
    }

    private void loadConfig() {
        ConfigParser tradeConfigure = app.getTradeConfigure();
        qsid = app.getQSIDFromMIniFile();

        // Only qsid 31 loads an app key. Any other value leaves appKey null, which getAppKey turns
        // into an empty string.
        switch (qsid) {
            case 31:
                appKey = tradeConfigure.getString("login", "平安-博睿SDK正式AppKey", "");
                String appId = tradeConfigure.getString("login", "平安-天眼sdk正式TD_APP_ID", "");//天眼appId
                String channelId = tradeConfigure.getString("login", "平安-天眼sdk正式TD_CHANNEL_ID", "");//天眼channelId
                break;
        }


    }

    public int getLevel() {
        return level;
    }

    public int getQsid() {
        return qsid;
    }

    /**
     * 手机系统, sent in the stock trade login
     */
    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getAppKey() {
        return appKey == null ? "" : appKey;
    }
}
