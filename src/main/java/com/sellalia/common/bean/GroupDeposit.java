/*
 * Plain holder for a combination with two legs, each given by a legCode and legDirect pair, plus
 * comboCode, comboId, zjzh, passWord, market, wtNum and a start and end date range.
 */
package com.sellalia.common.bean;

public class GroupDeposit {
    public String zjzh;
    public String zjzhCode;
    public String passWord;
    public int market;
    public String comboCode;
    public String comboId;
    public int type;
    public String legCode1;
    public int legDirect1;
    public String legCode2;
    public int legDirect2;
    public int wtNum;
    public String startDate;
    public String endDate;

    public GroupDeposit() {
        // market starts at -1, so an unset market can be told apart from 0.
        this.market = -1;
    }

    /**
     * Prints the fields under the label GroupDepositBean; zjzhCode is not included.
     */
    @Override
    public String toString() {
        return "GroupDepositBean{" +
                "zjzh='" + zjzh + '\'' +
                ", passWord='" + passWord + '\'' +
                ", market=" + market +
                ", comboCode='" + comboCode + '\'' +
                ", comboId='" + comboId + '\'' +
                ", type=" + type +
                ", LegCode1='" + legCode1 + '\'' +
                ", LegDirect1=" + legDirect1 +
                ", LegCode2='" + legCode2 + '\'' +
                ", LegDirect2=" + legDirect2 +
                ", wtNum=" + wtNum +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                '}';
    }
}
