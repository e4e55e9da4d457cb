/*
 * Extends BaseStrings, so title and content start empty, and adds device, account and report
 * settings.
 */
package com.sellalia.common.bean;

public class ReportParams  extends BaseStrings {
    public String name;
    public int type;
    public int format;
    public int mode;
    public int interval;
    public String header;
    public String footer;
    public String platform;
    public String product;
    public String version;
    public String deviceId;
    public String phone;
    public String yybdm;
    public String password;
    public String deviceToken;
    public int brokerCode;

    /**
     * name, header and footer start empty and interval starts at 60; the remaining strings stay
     * null.
     */
    public ReportParams() {
        this.name = "";
        this.interval = 60;
        this.header = "";
        this.footer = "";
    }
}
