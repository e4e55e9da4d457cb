/*
 * Holds four display strings, each defaulting to empty.
 */
package app.chart.calc;

public class ChartTexts {

    public String breakEvenText = "";
    public String secondBreakEvenText = "";
    public String maxProfitText = "";
    public String maxLossText = "";
}
