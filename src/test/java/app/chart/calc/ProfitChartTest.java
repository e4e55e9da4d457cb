package app.chart.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pay-off of a bull call spread (牛市认购价差) as ProfitChart works it out from the two legs. */
@RunWith(RobolectricTestRunner.class)
public class ProfitChartTest {

    /** Paying more for the spread than its strikes are apart: it can only lose, and has no break-even. */
    @Test
    public void spreadDearerThanItsWidthOnlyLoses() {
        // buy the 2.70 call at 0.0600, sell the 2.75 call at 0.0050, 2 lots of 10000
        PairChartData chart = chart(leg(27000), leg(27500), 600, 50, 2);
        assertEquals("0.00", chart.upperLimitText);
        assertEquals("-1100.00", chart.lowerLimitText);
        assertNull(chart.centerLabel);
        // the price axis spans the two strikes, centred between them
        assertEquals("[2.7000, 2.7250, 2.7500, 股价]", chart.priceLabels.toString());
    }

    private static PairChartData chart(StockData left, StockData right, int leftPrice, int rightPrice, int lots) {
        PairChartData[] shown = new PairChartData[1];
        PolicyDisplay view = new PolicyDisplay() {
            public int getType() { return 0; }
            public void setData(PairChartData data) { shown[0] = data; }
            public int getHandNum() { return lots; }
            public int getLeftPrice() { return leftPrice; }
            public int getRightPrice() { return rightPrice; }
            public StockData getLeftStock() { return left; }
            public StockData getRightStock() { return right; }
        };
        new ProfitChart(view).refresh();
        return shown[0];
    }

    /** An option as the quote parser fills it: 4 decimals, 10000 a contract (field 19). */
    private static StockData leg(int strike) {
        StockData s = new StockData();
        s.decimals = 4;
        s.volumeUnit = Short.valueOf((short) 10000);
        s.strikePrice = strike;
        return s;
    }
}
