package app.chart.calc;

import java.io.Serializable;

/**
 * Serializable record; coveredFlag is the only field with a non-default start value, 0.
 */
public class ChartItem implements Serializable {
    public String name;
    public String unitMargin;
    public int market;
    public String optionType;
    public int decimals;
    public String code;
    public String priceText;//委托价格（文本）
    public int priceValue;
    public String detail;
    public int coveredFlag = 0;
    public int bsFlag;//买卖方向：1 买入开仓，2 卖出开仓
}
