package app.chart.calc;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-contract variant adding a line point list, a second break-even price with its label, and
 * tickCount; clear() also resets the list and the label.
 */
public class PairChartData extends ChartData {

    public List<PricePoint> linePoints = new ArrayList<>();
    public String secondBreakEvenText;
    public int secondBreakEven;
    public int tickCount;



    @Override
    public void clear() {
        leftSegments.clear();
        rightSegments.clear();
        linePoints.clear();
        priceLabels.clear();
        axisLabels.clear();
        centerLabel = null;
        // secondBreakEven and tickCount are not reset here and keep their last values.
        secondBreakEvenText = null;
    }

}
