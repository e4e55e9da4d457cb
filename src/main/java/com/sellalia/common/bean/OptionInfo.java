/*
 * Holds a name, code, sectorCode, market, type and a boxed strikePrice that may be null.
 */
package com.sellalia.common.bean;

public class OptionInfo {
    public String name;
    public String code;
    public String sectorCode;
    public int market;
    public Double strikePrice;
    public int type;

    /**
     * Labels code as zqdm, name as zqmc, sectorCode as hydm and strikePrice as xqj, so a null
     * strikePrice prints as "null".
     */
    public String toString() {
        return "OptionInfo{" +
                "zqdm='" + this.code + '\'' +
                ", zqmc='" + this.name + '\'' +
                ", hydm='" + this.sectorCode + '\'' +
                ", market=" + this.market +
                ", xqj=" + this.strikePrice +
                ", type='" + this.type + '\'' +
                '}';
    }
}
