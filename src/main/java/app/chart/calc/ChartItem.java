package app.chart.calc;

import java.io.Serializable;

/**
 * Serializable record; offset is the only field with a non-default start value, 0.
 */
public class ChartItem implements Serializable {
    public String title;
    public String note;
    public int index;
    public String summary;
    public int midValue;
    public String subtitle;
    public String upperBound;//委托价格（文本）
    public int lowerBound;
    public String detail;
    public int offset = 0;
    public int rowHeight;//买卖方向：1 买入开仓，2 卖出开仓
}
