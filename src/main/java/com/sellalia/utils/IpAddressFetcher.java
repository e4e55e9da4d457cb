/*
 * Reads a URL from the app's ini file, fetches it over HTTP and extracts a "cip" field from the
 * reply into the static ip field, then reports to an optional callback. Failure clears ip to an
 * empty string, and each response overwrites it.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import lib.net.http.HttpClient;
import lib.net.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class IpAddressFetcher {
    public static String ip;
    public interface IpCallback {
        public void onSuccess(String ip);
        public void onFailure();
    }

    /**
     * Takes the text between the first and second '=', parses it as JSON and returns its "cip"
     * string; empty input, no '=', bad JSON or a missing key give "".
     */
    private static String parseIp(String response) {
        if (!TextUtils.isEmpty(response)) {
            String[] parts = response.split("=");
            if (parts != null && parts.length > 1) {
                try {
                    JSONObject json = new JSONObject(parts[1]);
                    return json.getString("cip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public static void fetchIp(final IpCallback callback) {
        // 地址来自 qlmobile.cfg [IpAddress] url
        String url = QlMobileApp.getInstance().getMIniFile().getString("IpAddress", "url", "");
        HttpClient.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // ip is set before the callback runs, so callers can read it from either place.
                IpAddressFetcher.ip=parseIp(response);
                if (callback != null) {
                    callback.onSuccess(IpAddressFetcher.ip);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                IpAddressFetcher.ip="";
                if (callback != null) {
                    callback.onFailure();
                }

            }
        });
    }
}
