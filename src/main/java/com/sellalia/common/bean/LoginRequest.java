/*
 * Plain holder of login request fields, with public mutable fields and no behaviour. Every String
 * field starts as null and every int field as 0 until a caller sets it. Some values appear under
 * more than one name (ip and ipAddress, mac and macAddress, deviceNo, deviceId and deviceCode), so
 * whoever reads the object has to know which of these a caller fills.
 */
package com.sellalia.common.bean;

/**
 * Fields of a trade login request: filled by the login screens, written by the packet builders.
 */
public class LoginRequest {
    public String phone;
    public String version;
    public String branchCode;
    public String password;
    public String qsdm;
    public String channelName;
    public String localeType;
    public String cookie;
    public String location;
    public String deviceNo;
    public String signature;
    public String product;
    public String position;
    public String jobId;
    public String commodityId;
    public int accountType;
    public String account;
    public int authType;
    public String authCode;
    public int reserved;
    public int spare;
    public String ip;
    public String imei;
    public String imsi;
    public String yybCode;
    public String fileVersion;
    public int loginMode;
    public int loginFlag;
    public String clientVersion;
    public String authPassword;
    public int loginType;
    public int reserved1;
    public int reserved2;
    public int authCodeType;
    public int entrustWay;
    public String configVersion;
    public int clientType;
    public String ipAddress;
    public int mode;
    public int flag;
    public String deviceId;
    public String deviceInfo;
    public String mac;
    public String deviceCode;
    public String macAddress;
}
