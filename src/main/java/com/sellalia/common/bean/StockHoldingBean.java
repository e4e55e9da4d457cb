package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A holding row used for lock/unlock and quick orders; fieldValues holds raw column texts by
 * field id.
 */
public class StockHoldingBean {
    public int market;
    public String deal;
    public String name;
    public String transactionPrice;
    public String transactionCount;
    public String stockName;
    public String shareholderAccount;
    public String code;
    public String lockableQty;
    public String unlockableQty;
    public String lockableQuantity;
    public String lockedQuantity;
    public String stockCode;
    public Map<Integer,String> fieldValues = new HashMap<>();
}
