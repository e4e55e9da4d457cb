package app.chart.calc;

import java.util.ArrayList;
import java.util.List;

/**
 * Prices are integers scaled by 10^D of the stock; profit and loss values are whole money units.
 */
public class ChartData {
	public int labelStep; //文字标签间隔
    public int gridStep; //网格间隔
    /**
     * Only set by the two-contract presenter.
     */
    public int range;// 仅两合约
    public int centerPrice;//中心价格
    public int upperPrice; //最大值(最大行权价)
    public int lowerPrice;  //最小值 (最小行权价)
    public String centerLabel;//中心价格标签
    public List<String> axisLabels = new ArrayList<>(); //左轴标签数据
    public List<String> priceLabels = new ArrayList<>();//底部价格标签数据
    public String upperLimitText = "";//上限
    public String lowerLimitText = "";//下限
    public List<PricePoint> leftSegments = new ArrayList<>();//点集 (最大损益--亏损体)
    public List<PricePoint> rightSegments = new ArrayList<>();//点集 (最大收益--收益体)

    /**
     * 清空图表数据
     */
    public void clear() {
        leftSegments.clear();
        rightSegments.clear();
        priceLabels.clear();
        axisLabels.clear();
        centerLabel = null;
    }
}
