/*
 * Serializable holder for a mutable list of ChartItem records.
 */
package app.chart.calc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartItemList implements Serializable {
    public List<ChartItem> items = new ArrayList<>();

}
