/*
 * Contract for a single-contract panel that takes ChartData and reports its type, hand count,
 * price and stock.
 */
package com.sellalia.policy.view;

import app.chart.calc.ChartData;

import com.sellalia.common.bean.StockData;

public interface PriceStockPanel {

    void setData(ChartData data);

    int getType();

    int getHandNum();

    int getPrice();

    StockData getStock();
}
