/*
 * Public-field holder for one fund account holding row and the query that fetches it. Alongside
 * the row's values, such as name, code, quantities, cost, price and profit, it carries request
 * fields: session, cookie, paging, a date range, and account and password. The quantities holdQty,
 * availableQty, usable, usableDetail and count are ints, while prices and amounts are strings.
 */
package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * One stock holding row of a fund account; Serializable so it can be put in a Bundle.
 */
public class FundAccountInfo implements Serializable {
    public String session;
    public String cookie;
    public String pageIndex;
    public String pageSize;
    public String contractNoBegin;
    public String contractNoEnd;
    /**
     * startRow and rowCount are ints, while pageIndex and pageSize above are strings, so the two
     * paging styles differ in type.
     */
    public int startRow;
    public int rowCount;
    public String startDate;
    public String endDate;
    public String nameDetail;
    public String name;
    public String typeText;
    public String typeDetail;
    public int usable;
    public int usableDetail;
    public String profitLossDetail;
    public String profitLoss;
    public String code;
    public int market;
    public String totalAssets;
    public String floatProfit;
    public String profit;
    public String marketValue;
    public String withdrawable;
    public String available;
    public String stockName;
    public String stockCode;
    public String securityType;
    public String holderCode;
    public int holdQty;
    public int availableQty;
    public String profitRatio;
    public String securityCode;
    public String marketName;
    public int count;
    public String time;
    public String costPrice;
    public String direction;
    public String marketCode;
    public String holderAccount;
    public String shiZhi;
    public String contractCode;
    public String lastPrice;
    public String avgPrice;
    public String contractName;
    public String totalProfitLoss;
    public String totalMarketValue;
    public String fundAccount;
    public String password;
    public String accountId;
    public String accountCode;
    public String clientId;
}
