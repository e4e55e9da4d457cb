package app.chart.calc;

/**
 * Plain text holder; every field starts as an empty string, never null.
 */
public class ChartTexts {

    public String titleText = "";
    public String subtitleText = "";
    public String footerText = "";
    public String noteText = "";
}
