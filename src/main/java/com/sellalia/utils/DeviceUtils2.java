/*
 * Reads device identifiers and network state through Android system services, turning missing
 * services, values and refused permissions into an empty string or false rather than null. The MAC
 * lookup walks the network interfaces first and falls back to WifiManager. getIpAddress tries
 * WifiManager first and falls back to the interface scan. The remaining short methods are aliases
 * that forward to these.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（IMEI、IMSI、MAC、IP）与网络状态
 */
public class DeviceUtils2 {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active. A network that exists but is
        // still connecting also counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * IMEI。没有读取电话状态的权限（或系统不再提供）时为空串。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Only SecurityException is caught: without the phone-state permission the call throws
        // instead of returning. The empty string therefore covers both a refused IMEI and an
        // absent one.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * IMSI（SIM卡的用户识别码），取不到时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        // Same handling as getImei: a refused permission and a missing subscriber id both give the
        // empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 设备标识：系统的 ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID comes from the secure settings and needs no runtime permission; a null lookup
        // result is replaced by the empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceCode(Context context) {
        return getDeviceId(context);
    }

    /**
     * 设备描述，如 "Xiaomi MI 8 Android 9"
     */
    public static String getDeviceInfo(Context context) {
        return getHardwareInfo() + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * 厂商与型号，如 "Xiaomi MI 8"
     */
    public static String getHardwareInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * MAC地址，先取WLAN网卡的硬件地址，取不到时用WifiManager给出的值
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 (in any case) is used. Any exception while listing
            // interfaces is caught below, and control moves on to the WifiManager fallback.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A wlan0 with no readable hardware address ends the scan straight away, since
                    // no other interface qualifies.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints each byte as two upper-case hex digits and treats negative bytes
                    // as unsigned, so bytes 0x02 and 0xAB become "02:AB".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 address was found; the application context is used for the
        // WifiManager lookup.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getMac(Context context) {
        return getMacAddress(context);
    }

    /**
     * 本机第一个非回环的IPv4地址，没有时为空串
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces and addresses are taken in the order the system lists them, so
                // "first" means first in that order. IPv6 addresses are skipped.
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLocalIpAddress() {
        return getLocalIp();
    }

    /**
     * 连着WLAN时取WLAN分配的地址，否则取本机网卡地址
     */
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // 0 means there is no WifiManager, no connection info or no WLAN address, so the interface
        // scan is used instead. Otherwise each byte becomes one segment: 0x0101A8C0 gives
        // 192.168.1.1.
        if (ip == 0) {
            return getLocalIp();
        }
        // WifiInfo 给出的是小端序的整数，低字节是第一段
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
