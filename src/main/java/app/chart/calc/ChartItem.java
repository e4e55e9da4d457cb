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
    public int upperBound;
    public int lowerBound;
    public String detail;
    public int offset = 0;
}
