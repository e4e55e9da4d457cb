/*
 * Carries the fields of an order cancel request as public members: the order's identifiers, its
 * account and holder codes, and its price, quantity and side. Only market is an int; every other
 * field is a String, so prices and quantities are kept as text. With no constructor logic, unset
 * strings stay null and market stays 0.
 */
package com.sellalia.common.bean;

/**
 * An order cancel request.
 */
public class CancelOrderRequest {
    public String subAccount;
    public String orderNo;
    public String shareholderAccount;
    public String contractCode;
    public String underlyingCode;
    public String tradeMarket;
    public String price;
    public String entrustWay;
    public String entrustProp;
    public String serialNo;
    public String entrustTime;
    public String name;
    public String quantity;
    public String entrustPrice;
    public String bsFlag;
    public String entrustType;
    public String requestNo;
    public String sessionNo;
    public String orderStatus;
    public int market;
    public String entrustNo;
    public String exchange;
    public String instrumentId;
    public String openCloseFlag;
    public String stockholderAccount;
    public String orderId;
    public String shareholderCode;
    public String seatCode;
    public String branchCode;
    public String holderAccount;
    public String holderNo;
    public String fundAccount;
    public String password;
    public String stockAccount;
    public String credential;
    public String accountNo;
    public String entrustDate;
}
