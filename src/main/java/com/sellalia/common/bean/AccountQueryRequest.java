/*
 * Plain holder of public fields for a trade query request: account and password values, session
 * and cookie, a date range, paging through startIndex, pageSize and endIndex, and market and code
 * filters. It has no methods, so an unset field stays null for strings and 0 for ints.
 */
package com.sellalia.common.bean;

/**
 * Account, password and session fields of a trade query; BaseInfo and QueryParams extend it.
 */
public class AccountQueryRequest {
    public String account;
    public String token;
    public String startDate;
    public String endDate;
    public String bankCode;
    public String bankPassword;
    public String session;
    public String cookie;
    public String blockId;
    public String beginDate;
    public String functionName;
    public String stockholder;
    public String optionCode;
    public int market;
    public String bsFlag;
    public String accountId;
    public String accountCode;
    public String accountNo;
    public String userCode;
    public int startIndex;
    public int pageSize;
    public String queryType;
    public int endIndex;
    public String password;
    public String branchId;
    public String fundAccount;
    public String loginPassword;
    public String stockAccount;
    public String accountKey;
    public String credential;
    public String accountToken;
}
