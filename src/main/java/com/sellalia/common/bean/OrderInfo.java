/*
 * Plain holder of one order row, with public mutable fields and no behaviour. Typed fields such as
 * market, direction and the leg sides start at 0 and Strings at null until a caller sets them. The
 * raw column texts go in a map instead.
 */
package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * An order row for combination, split and notice screens; columnValues holds raw column texts
 * by field id.
 */
public class OrderInfo {
    public String strategyCode;
    public int expireDate;
    public String name;
    public String availableNum;
    public String rightCode;
    public String obligationCode;
    public int index;
    public String billNo;
    public int market;
    public String serialNo;
    public int direction;
    public String rightName;
    public String rightPrice;
    public String quantity;
    public String obligationName;
    public String obligationPrice;
    public String exerciseDate;
    public String unfilledCount;
    public String leg1Code;
    public int leg1Side;
    public String leg2Code;
    public int leg2Side;
    public String combType;
    public String leg1Name;
    public String coveredFlag;
    public String execOrderNo;
    public String price;
    public String value;
    public int legCount;
    public int quotePrice;
    /**
     * Created empty with the object, so it is never null unless reassigned. Putting the same field
     * id again replaces the earlier text.
     */
    public Map<Integer,String> columnValues = new HashMap<>();
    public String code;
    public String amount;
    public String comboId;
    public String strategyName;
    public String marketCode;
}
