/*
 * Extends StringPair with paging, account, security and query fields in one flat holder. extra
 * starts empty and flag at 0, while the other numbers default to 0 and the other strings to null
 * until assigned.
 */
package com.sellalia.common.bean;

public class ExtendedPair extends StringPair {
    public String extra;
    public int count;
    public int flag;
    public int index;
    public String secuCode;
    public String market;
    public String session;
    public String cookie;
    public String pageIndex;
    public int pageSize;
    public String fundAccount;
    public String tradePassword;
    public int startIndex;
    public String stockCode;
    public int queryCount;
    public String tradeAccount;
    public int tradeType;
    public String clientId;
    public int queryType;
    public String password;
    public int queryFlag;
    public int requestCount;

    public ExtendedPair() {
        this.extra = "";
        this.flag = 0;
    }
}
