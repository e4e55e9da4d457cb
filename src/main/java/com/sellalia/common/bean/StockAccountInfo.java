/*
 * BaseInfo plus account, market, type and setting fields. code starts empty, while gdzh, hydm and
 * the extraName fields stay null.
 */
package com.sellalia.common.bean;

public class StockAccountInfo extends BaseInfo {
    public String gdzh;
    public String hydm;
    public int market;
    public int zqType;
    public int controlSwitch;
    public int clType;
    public String code;
    public String hyType;
    public int settingWay;
    public String extraName1;
    public String extraName2;
    public String extraName3;
    public String extraName4;

    public StockAccountInfo() {
        this.code = "";
    }

    /**
     * Prints zjzh from BaseInfo and most fields as key:value pairs, using zqdm as the key for
     * code; the extraName fields are not included.
     */
    public String toString() {
        return "zjzh:" + this.zjzh + ",gdzh:" + this.gdzh + ",zqdm:" + this.code + ",zqType:" + this.zqType + ",hydm:" + this.hydm + ",hyType:" + this.hyType + ",clType:" + this.clType + ",market:" + this.market + ",controlSwitch:" + this.controlSwitch + ",settingWay:" + this.settingWay;
    }
}
