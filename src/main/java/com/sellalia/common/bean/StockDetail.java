/*
 * All-string holder for a security's name, market, code and pinyin, numbered value fields, and
 * bankName, fundAccount, direction, time and amount, each null until set.
 */
package com.sellalia.common.bean;

public class StockDetail {
    public String name;
    public String market;
    public String code;
    public String pinyin;
    public String remark;
    public String firstValue;
    public String secondValue;
    public String thirdValue;
    public String fourthValue;
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;
    public String bankName;
    public String fundAccount;
    public String direction;
    public String time;
    public String amount;
}
