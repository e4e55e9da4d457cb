package com.sellalia.common.bean;

/**
 * Server addresses for the connections, as handed out at certification.
 */
public class ConnectAddress {
    public String address;
    public String hqAddress;
    public String qqAddress;
    public String gpAddress;
    public String gpServerInfo;
    public String qqServerInfo;
    public String tradeAddress;
}
