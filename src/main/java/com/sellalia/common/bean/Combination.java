package com.sellalia.common.bean;

/**
 * One combination (组合) built from two option legs. Lists sort by strategy type code.
 */
public class Combination implements Comparable<Combination> {
    public PositionInfo secondLeg;
    public PositionInfo firstLeg;
    public String typeCode;
    public int orderType;
    public String createNumber;
    public String entranceQuantity;
    public String upPrice;
    public String upMargin;
    public String marketPrice;
    public boolean enableUpMargin;
    public boolean enableUpMortgageAmount;
    public String remark;
    public String name;
    public String typeName;

    @Override
    public int compareTo(Combination o) {
        return this.typeCode.compareTo(o.typeCode);
    }
}
