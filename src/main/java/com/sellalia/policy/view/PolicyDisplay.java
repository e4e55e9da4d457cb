/*
 * Contract for a two-leg chart view that accepts PairChartData and reports its type, hand count,
 * and each leg's price and stock.
 */
package com.sellalia.policy.view;

import app.chart.calc.PairChartData;

import com.sellalia.common.bean.StockData;

/**
 * 盈亏平衡图展示接口
 */
public interface PolicyDisplay {

    int getType();

    void setData(PairChartData data);

    int getHandNum();

    int getLeftPrice();

    int getRightPrice();

    StockData getLeftStock();

    StockData getRightStock();
}
