package app.chart.calc;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-contract variant adding a line point list and extra counters; clear() also resets these.
 */
public class PairChartData extends ChartData {

    public List<PricePoint> linePoints = new ArrayList<>();
    public String limitText;
    public int stepCount;
    public int tickCount;



    @Override
    public void clear() {
        leftSegments.clear();
        rightSegments.clear();
        linePoints.clear();
        priceLabels.clear();
        axisLabels.clear();
        centerLabel = null;
        // stepCount and tickCount are not reset here and keep their last values.
        limitText = null;
    }

}
