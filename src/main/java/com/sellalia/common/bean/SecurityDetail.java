/*
 * All-string holder for a security's market, code, name and pinyin, plus account, session, cookie,
 * token and sign fields, each null until set.
 */
package com.sellalia.common.bean;

public class SecurityDetail {
    public String market;
    public String code;
    public String name;
    public String pinyin;
    public String industry;
    public String account;
    public String securityType;
    public String session;
    public String cookie;
    public String businessNo;
    public String accountType;
    public String exteriorNo;
    public String password;
    public String protocolIndex;
    public String type;
    public String answer;
    public String accountId;
    public String accountToken;
    public String signType;
}
