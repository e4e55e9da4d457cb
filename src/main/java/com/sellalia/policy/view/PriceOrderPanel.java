/*
 * Contract for a single-contract panel that takes ChartData and reports its hand count, price,
 * stock and getCbj text.
 */
package com.sellalia.policy.view;

import app.chart.calc.ChartData;

import com.sellalia.common.bean.StockData;

public interface PriceOrderPanel {

    void setData(ChartData data);

    int getHandNum();

    int getPrice();

    StockData getStock();

    String getCbj();

}
