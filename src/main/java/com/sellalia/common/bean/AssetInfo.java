/*
 * Public-field holder with no methods. Every field is a String except initDate, an int, so unset
 * values are null, or 0 for initDate.
 */
package com.sellalia.common.bean;

/**
 * Fund and asset totals of an account.
 */
public class AssetInfo {
    public String session;
    public String cookie;
    public String deviceNo;
    public String accountType;
    public String exteriorNo;
    public String otherAccountNo;
    public String otherAccountType;
    public String stockholder;
    public String market;
    public String accountNo;
    public String tradeAccount;
    public String occurDate;
    public String productId;
    public String openCloseFlag;
    public String coveredContractNo;
    public String totalNum;
    public int initDate;
}
