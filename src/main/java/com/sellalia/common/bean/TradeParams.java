/*
 * Connection and client settings: host, port, path, timeout, product, device and broker fields.
 */
package com.sellalia.common.bean;

public class TradeParams {
    public String name;
    public String path;
    public int flag;
    public String host;
    public int port;
    public int level;
    public int capacity;
    public String remark;
    public String remarkEx;
    public int timeout;
    public String sortOrder;
    public String filter;
    public String osType;
    public String product;
    public String yybdm;
    public String passport;
    public String pmdType;
    public String pmdVersion;
    public String ext;
    public String phone;
    public String deviceToken;
    public int brokerCode;

    /**
     * Defaults are level 5, capacity 256, timeout 60 and sortOrder "0", with remark, remarkEx,
     * host, path and filter empty. port stays 0 and the other strings stay null.
     */
    public TradeParams() {
        this.level = 5;
        this.capacity = 256;
        this.remark = "";
        this.remarkEx = "";
        this.timeout = 60;
        this.host = "";
        this.path = "";
        this.sortOrder = "0";
        this.filter = "";
    }
}
