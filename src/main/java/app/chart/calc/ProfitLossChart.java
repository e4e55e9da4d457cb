/*
 * Builds a two-leg profit-and-loss chart from the left and right stocks supplied by a
 * PolicyDisplay, then hands the result back to that display. buildChart reads each leg's strike
 * price, quoted price and volume unit, and solves for up to two break-even prices. From those it
 * picks a horizontal price range and evaluates profit or loss at the right strike, the left strike
 * and the upper edge. The sign pattern of those three values selects a branch that fills in axis
 * labels, grid step and the polygons of the profit and loss areas. Everything is written into one
 * reused PairChartData, which ends with view.setData.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class ProfitLossChart {
	private static final String TAG = "n";
	private PolicyDisplay view;
	/**
	 * Created once in the constructor and refilled by every buildChart call, so the view receives
	 * the same object each time.
	 */
	private PairChartData data;

	public ProfitLossChart(PolicyDisplay view) {
		this.view = view;
		data = new PairChartData();
	}

	/**
	 * Returns without changes when either stock is missing; otherwise recomputes the chart from
	 * the view's current prices and hand count.
	 */
	public void buildChart() {
		StockData leftStock = view.getLeftStock();
		StockData rightStock = view.getRightStock();
		if (leftStock == null || rightStock == null)
			return;
		
		// The same PairChartData is reused across calls, so it is cleared before new values are
		// written.
		data.clear();

		int handNum = view.getHandNum();
		int leftBase = leftStock.strikePrice;//左基价
		int leftPrice = view.getLeftPrice();//左报价
		short leftUnit = leftStock.volumeUnit;//左面值
		int rightBase = rightStock.strikePrice;//右基价
		int rightPrice = view.getRightPrice();//右报价
		short rightUnit = rightStock.volumeUnit;//右面值
		
		// Each leg's multiplier is its volume unit scaled down by 10^decimals and kept to that
		// many places, e.g. unit 1000 with 3 decimals gives 1.0.
		float y1 = DecimalUtils.divideByDoubleToFloat(leftUnit, Math.pow(10.0D, leftStock.decimals), leftStock.decimals);
		float y2 = DecimalUtils.divideByDoubleToFloat(rightUnit, Math.pow(10.0D, rightStock.decimals), rightStock.decimals);

		LogUtil.logWarnWithTag(TAG, " UNIT1:" + leftStock.volumeUnit + " UNIT2:" + rightStock.volumeUnit);
		LogUtil.logWarnWithTag(TAG, "C1:" + leftPrice + " C2:" + rightPrice + " y1:" + y1 + " y2:" + y2);
		
		// All price labels below are formatted with the left stock's decimals, including those
		// derived from right-leg prices.
		byte decimals = leftStock.decimals;

		//盈亏平衡点1
		data.centerPrice = Math.round(rightBase + rightPrice - leftPrice * y1 / y2);
		// The break-even point solves (rightBase + rightPrice - S) * y2 - leftPrice * y1 = 0, the
		// zero of the segment between the strikes. For example, rightBase 1000, rightPrice 50,
		// leftPrice 30 and y1 = y2 = 1 give 1020, which is kept when leftBase is 1100. A result
		// outside [rightBase, leftBase] is reset to 0, and 0 means "no point" in all later checks.
		if (data.centerPrice < rightBase || data.centerPrice > leftBase) {
			LogUtil.logWarnWithTag(TAG, "盈亏平衡点1不成立--->" + data.centerPrice);
			data.centerPrice = 0;
		}
		
		//盈亏平衡点2
		if (leftUnit != rightUnit) {
			// Solves the zero of the segment above leftBase, whose slope is (y1 - y2). That is why
			// this point is only computed when the units differ.
			data.secondBreakEven = Math.round(((leftBase + leftPrice) * y1 - (rightBase + rightPrice) * y2) / (y1 - y2));
			// A crossing below leftBase is not on that segment, so it is discarded as 0.
			if (data.secondBreakEven < leftBase) {
				LogUtil.logWarnWithTag(TAG, "盈亏平衡点2不成立--->" + data.secondBreakEven);
				data.secondBreakEven = 0;
			}
		}
		
		LogUtil.logWarnWithTag(TAG, "ykph:" + data.centerPrice + "  ykph2:" + data.secondBreakEven);

		//横轴的中点与两端
		int midPrice, highPrice, lowPrice;
		// Picks low, mid and high prices for the x axis. Then upperPrice and lowerPrice extend
		// past high and low by the same distance mid has to them. With no break-even, rightBase
		// 1000 and leftBase 1100 give mid 1050, so the axis runs from 950 to 1150.
		if (data.centerPrice != 0 && data.secondBreakEven != 0) {
			highPrice = data.secondBreakEven;
			// Integer division truncates before Math.round, so (1000 + 1105) / 2 gives 1052.
			midPrice = Math.round((rightBase + highPrice) / 2);
			lowPrice = rightBase;
		} else if (data.centerPrice != 0) {
			midPrice = data.centerPrice;
			// The strike farther from mid is mirrored across mid to form the other end. Mid 1020
			// with strikes 1000 and 1100 gives low 940 and high 1100, and then lowerPrice 860 and
			// upperPrice 1180.
			if (Math.abs(midPrice - leftBase) > Math.abs(midPrice - rightBase)) {
				lowPrice = midPrice * 2 - leftBase;
				highPrice = leftBase;
			} else {
				highPrice = midPrice * 2 - rightBase;
				lowPrice = rightBase;
			}
		} else if (data.secondBreakEven != 0) {
			midPrice = data.secondBreakEven;
			data.lowerPrice = rightBase * 2 - midPrice;
			highPrice = midPrice * 2 - rightBase;
			lowPrice = rightBase;
		} else {
			midPrice = Math.round((rightBase + leftBase) / 2);
			highPrice = leftBase;
			lowPrice = rightBase;
		}
		
		data.upperPrice = highPrice * 2 - midPrice;
		data.lowerPrice = lowPrice * 2 - midPrice;
		
		// The P&L is piecewise linear in the price S with kinks at both strikes. It is flat at
		// valueAtRight up to rightBase. Between the strikes the right leg contributes (rightBase +
		// rightPrice - S) * y2 and the left leg -leftPrice * y1. Above leftBase the left leg adds
		// (S - leftBase - leftPrice) * y1. Each value is scaled by handNum.
		LogUtil.logWarnWithTag(TAG, "maxX:"+data.upperPrice+" minX:"+data.lowerPrice);
			
		//左基价、右基价与最大横坐标处的损益值
		float valueAtLeft = ((rightBase - leftBase + rightPrice) * y2 - leftPrice * y1) * handNum;
		
		float valueAtRight = (rightPrice * y2 - leftPrice * y1) * handNum;
		
		// Evaluated at the final upperPrice, so it depends on the axis choice above.
		float valueAtUpper = ((data.upperPrice - leftBase - leftPrice) * y1 + (rightBase + rightPrice - data.upperPrice) * y2) * handNum;

		// The rounded values drive the sign tests and polygon heights; the float values only feed
		// the limit texts.
		int upperValue = Math.round(valueAtUpper);
		int leftValue = Math.round(valueAtLeft);
		int rightValue = Math.round(valueAtRight);
		
		LogUtil.logWarnWithTag(TAG, "SyzMax:" + data.range + " syzMin:" + data.tickCount+" MaxX--Syz:"+upperValue);
		
		float maxValue = Math.max(Math.max(valueAtLeft, valueAtRight), valueAtUpper);
		// When no value is positive, the upper limit shows zero instead of a negative number.
		if (maxValue <= 0.0F) {
			data.upperLimitText = "0.00";
		} else {
			// Rounded half up, so 12.345 is shown as 12.35.
			data.upperLimitText = new BigDecimal(maxValue) .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		}

		float minValue = Math.min(Math.min(valueAtLeft, valueAtRight), valueAtUpper);
		// Likewise, the lower limit shows zero when no value is negative.
		if (minValue >= 0.0F) {
			data.lowerLimitText = "0.00";
		} else {
			data.lowerLimitText = new BigDecimal(minValue) .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		}
		
		// Equal values at leftBase and upperPrice mean the line is flat beyond leftBase, so the
		// second break-even is dropped. The range is then redone as in the no-break-even case.
		// This runs after the limit texts, which keep values from the old range.
		if(leftValue == upperValue&&data.secondBreakEven!=0&&data.centerPrice==0){
			midPrice=Math.round((rightBase+leftBase)/2);
			data.upperPrice=leftBase*2-midPrice;
			data.lowerPrice=rightBase*2-midPrice;
			data.secondBreakEven=0;
			LogUtil.logWarnWithTag(TAG, "不显示盈亏平衡点2" );
			highPrice=leftBase;
			lowPrice=rightBase;
		}
		
		// Same flat-line check when the first break-even also exists; the range is redone around
		// centerPrice as in the single-break-even case. The block at 122 zeroes secondBreakEven
		// first, so at most one of the two blocks runs.
		if(leftValue == upperValue&&data.secondBreakEven!=0&&data.centerPrice!=0){
			int center=data.centerPrice;
			if(Math.abs(center-leftBase)>Math.abs(center-rightBase)){
				highPrice=leftBase;
	            lowPrice=center*2-leftBase;
			}else{
				highPrice=center*2-rightBase;
			    lowPrice=rightBase;
			}
			data.upperPrice=highPrice*2-center;
			data.lowerPrice=lowPrice*2-center;
			data.secondBreakEven=0;
			LogUtil.logWarnWithTag(TAG, "不显示盈亏平衡点2" );
			midPrice=center;
		}
		
		// The first entry is the axis title; numeric labels follow from top to bottom.
		data.axisLabels.clear();
		data.axisLabels.add("损益值");
		float spacing1,spacing2,spacing;
		// Branches on the signs of the three rounded values. Profit areas go into rightSegments
		// and loss areas into leftSegments, each as a closed outline whose last point repeats its
		// first.
		if (upperValue > 0 && leftValue > 0 && rightValue > 0) {
			LogUtil.logWarnWithTag(TAG, "---全红---");
			int highest = Math.max(Math.max(upperValue, leftValue), rightValue);
			data.axisLabels.add(String.valueOf(highest));
			// The division keeps the fraction, e.g. 100 / 8 gives 12.5.
			spacing = (float) highest / 8;
			LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);
			
			// With a highest value of 100, the step is 12.5 and the labels read 100, 88, 75, 63,
			// 50, 38, 25, 13, 0, since half steps round up.
			for (int tick = 7; tick >= 0; tick--) {
				data.axisLabels.add(new BigDecimal(tick * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
			}
			// With a step of 12.5 this gives 113.
			data.gridStep = new BigDecimal(9 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			data.rightSegments.add(new PricePoint(data.lowerPrice, 0));
			data.rightSegments.add(new PricePoint(data.lowerPrice, rightValue));
			data.rightSegments.add(new PricePoint(rightBase, rightValue));
			data.rightSegments.add(new PricePoint(leftBase, leftValue));
			data.rightSegments.add(new PricePoint(data.upperPrice, upperValue));
			data.rightSegments.add(new PricePoint(data.upperPrice, 0));
			data.rightSegments.add(new PricePoint(data.lowerPrice, 0));
			// The per-side spacings exist only for the mixed-sign branches; here they are zero
			// just for the log at 410.
			spacing1 = 0.0F;
			spacing2 = 0.0F;
		} else {
			if (upperValue < 0 && leftValue < 0 && rightValue < 0) {
				LogUtil.logWarnWithTag(TAG, "---全为绿---");
				int lowest = Math.min(Math.min(upperValue, leftValue), rightValue);
				spacing = Math.abs((float) lowest / 8);
				LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);
				// Labels run from 0 down to -7 steps, and the exact lowest value closes the list.
				for (int tick = 0; tick >= -7; tick--) {
					data.axisLabels.add(new BigDecimal(tick * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
				data.axisLabels.add(String.valueOf(lowest));
				// Unlike the all-positive branch, the grid step here is a single spacing.
				data.gridStep = new BigDecimal(spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.leftSegments.add(new PricePoint(data.lowerPrice, 0));
				data.leftSegments.add(new PricePoint(data.lowerPrice, rightValue));
				data.leftSegments.add(new PricePoint(rightBase, rightValue));
				data.leftSegments.add(new PricePoint(leftBase, leftValue));
				data.leftSegments.add(new PricePoint(data.upperPrice, upperValue));
				data.leftSegments.add(new PricePoint(data.upperPrice, 0));
				data.leftSegments.add(new PricePoint(data.lowerPrice, 0));
				spacing1 = 0.0F;
				spacing2 = 0.0F;
			} else {
				if (rightValue > 0 && leftValue < 0 && upperValue < 0) {

					LogUtil.logWarnWithTag(TAG, "---左红右绿---");

					int lowest = Math.min(leftValue, upperValue);

					// The total span is split into 8 steps to see how many fall below zero. For
					// example, rightValue 300 and lowest -100 give 50.0, so 2 steps fall below and
					// 6 above.
					float baseSpacing = DecimalUtils.divideToFloat(Math.abs(lowest) + Math.abs(rightValue), 8, 1);

					LogUtil.logWarnWithTag(TAG, "spacing:" + baseSpacing);

					int lowerSteps = Math.round(Math.abs(lowest) / baseSpacing);

					// Clamping to 1..7 keeps at least one step on each side of zero.
					if (lowerSteps == 8)
						lowerSteps--;

					if (lowerSteps == 0) {
						lowerSteps = 1;
					}

					int upperSteps = 8 - lowerSteps;

					spacing1 = DecimalUtils.divideToFloat(rightValue, upperSteps, 1);

					spacing2 = DecimalUtils.divideToFloat(Math.abs(lowest), lowerSteps, 1);

					// Taking the larger spacing makes both extremes fit. In the example both
					// spacings are 50, giving labels 300 down to -100.
					if (spacing2 >= spacing1) {
						spacing = spacing2;
					} else {
						spacing = spacing1;
					}

					for (int tick = upperSteps; tick >= -lowerSteps; tick--) {

						data.axisLabels.add(new BigDecimal(tick * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
					}

					// For the example this is 7 * 50 = 350.
					data.gridStep = new BigDecimal((9 - lowerSteps) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

					// The profit and loss polygons meet at midPrice on the zero line.
					data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

					data.rightSegments.add(new PricePoint(data.lowerPrice, rightValue));

					data.rightSegments.add(new PricePoint(rightBase, rightValue));

					data.rightSegments.add(new PricePoint(midPrice, 0));

					data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

					data.leftSegments.add(new PricePoint(midPrice, 0));

					data.leftSegments.add(new PricePoint(leftBase, leftValue));

					data.leftSegments.add(new PricePoint(data.upperPrice, upperValue));

					data.leftSegments.add(new PricePoint(data.upperPrice, 0));

					data.leftSegments.add(new PricePoint(midPrice, 0));

				} else {
					
					if (rightValue > 0 && leftValue < 0 && upperValue > 0) {

						LogUtil.logWarnWithTag(TAG, "---红- 绿 -红---");

						// The larger of the two profit values sets the top of the axis.
						float baseSpacing = DecimalUtils.divideToFloat(Math.abs(Math.max(rightValue, upperValue)) + Math.abs(leftValue), 8, 1);
						LogUtil.logWarnWithTag(TAG, "spacing:" + baseSpacing);

						int lowerSteps = Math.round(Math.abs(leftValue) / baseSpacing);

						if (lowerSteps == 8)
							lowerSteps--;

						if (lowerSteps == 0) {
							lowerSteps = 1;
						}

						int upperSteps = 8 - lowerSteps;

						spacing1 = DecimalUtils.divideToFloat(Math.max(rightValue, upperValue), upperSteps, 1);
						spacing2 = DecimalUtils.divideToFloat(Math.abs(leftValue), lowerSteps, 1);
						if (spacing2 >= spacing1) {
							spacing = spacing2;
						} else {
							spacing = spacing1;
						}
						for (int tick = upperSteps; tick >= -lowerSteps; tick--) {
							data.axisLabels.add(new BigDecimal(tick * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
						}

						data.gridStep = new BigDecimal((9 - lowerSteps) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

						// The profit outline runs along the zero line from centerPrice to
						// secondBreakEven, so both profit flanks form one polygon. The loss
						// triangle lies between those two points.
						data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

						data.rightSegments.add(new PricePoint(data.lowerPrice, rightValue));

						data.rightSegments.add(new PricePoint(rightBase, rightValue));

						data.rightSegments.add(new PricePoint(data.centerPrice, 0));

						data.rightSegments.add(new PricePoint(data.secondBreakEven, 0));

						data.rightSegments.add(new PricePoint(data.upperPrice, upperValue));

						data.rightSegments.add(new PricePoint(data.upperPrice, 0));

						data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

						data.leftSegments.add(new PricePoint(data.centerPrice, 0));

						data.leftSegments.add(new PricePoint(leftBase, leftValue));

						data.leftSegments.add(new PricePoint(data.secondBreakEven, 0));

						data.leftSegments.add(new PricePoint(data.centerPrice, 0));

					} else {

						if (leftValue > 0 && rightValue > 0 && upperValue < 0) {

							LogUtil.logWarnWithTag(TAG, "---红--红--绿---");
							// Here only the upper edge is a loss, so it alone sets the below-zero
							// span.
							int highest = Math.max(leftValue, rightValue);
							float baseSpacing = DecimalUtils.divideToFloat(Math.abs(highest) + Math.abs(upperValue), 8, 1);
							LogUtil.logWarnWithTag(TAG, "spacing:" + baseSpacing);
							int lowerSteps = Math.round(Math.abs(upperValue) / baseSpacing);
							if (lowerSteps == 8)
								lowerSteps--;
							if (lowerSteps == 0) {
								lowerSteps = 1;
							}
							int upperSteps = 8 - lowerSteps;
							spacing1 = DecimalUtils.divideToFloat(highest, upperSteps,1);
							spacing2 = DecimalUtils.divideToFloat(Math.abs(upperValue), lowerSteps,1);
							if (spacing2 >= spacing1) {
								spacing = spacing2;
							} else {
								spacing = spacing1;
							}
							for (int tick = upperSteps; tick >= -lowerSteps; tick--) {
								data.axisLabels.add(new BigDecimal(tick * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
							}

							data.gridStep = new BigDecimal((9 - lowerSteps) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

							data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

							data.rightSegments.add(new PricePoint(data.lowerPrice, rightValue));

							data.rightSegments.add(new PricePoint(rightBase, rightValue));

							data.rightSegments.add(new PricePoint(leftBase, leftValue));

							data.rightSegments.add(new PricePoint(midPrice, 0));

							data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

							data.leftSegments.add(new PricePoint(midPrice, 0));

							data.leftSegments.add(new PricePoint(data.upperPrice, 0));

							data.leftSegments.add(new PricePoint(data.upperPrice, upperValue));

							data.leftSegments.add(new PricePoint(midPrice, 0));

						} else {

							// Any sign pattern not matched above ends here, including ones where a
							// rounded value is exactly zero.
							LogUtil.logWarnWithTag(TAG, "---绿--绿--红---");
							int lowest = Math.min(leftValue, rightValue);
							float baseSpacing = DecimalUtils.divideToFloat(Math.abs(lowest) + Math.abs(upperValue), 8, 1);
							LogUtil.logWarnWithTag(TAG, "spacing:" + baseSpacing);
							int lowerSteps = Math.round(Math.abs(lowest) / baseSpacing);
							if (lowerSteps == 8)
								lowerSteps--;
							if (lowerSteps == 0) {
								lowerSteps = 1;
							}

							int upperSteps = 8 - lowerSteps;
							spacing1 = DecimalUtils.divideToFloat(upperValue, upperSteps,1);
							spacing2 = DecimalUtils.divideToFloat(Math.abs(lowest), lowerSteps,1);
							if (spacing2 >= spacing1) {
								spacing = spacing2;
							} else {
								spacing = spacing1;
							}
							for (int tick = upperSteps; tick >= -lowerSteps; tick--) {
								data.axisLabels.add(new BigDecimal(tick* spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
							}

							data.gridStep = new BigDecimal((9 - lowerSteps) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

							data.leftSegments.add(new PricePoint(data.lowerPrice, 0));

							data.leftSegments.add(new PricePoint(data.lowerPrice, rightValue));

							data.leftSegments.add(new PricePoint(rightBase, rightValue));

							data.leftSegments.add(new PricePoint(leftBase, leftValue));

							data.leftSegments.add(new PricePoint(midPrice, 0));

							data.leftSegments.add(new PricePoint(data.lowerPrice, 0));

							data.rightSegments.add(new PricePoint(midPrice, 0));

							data.rightSegments.add(new PricePoint(data.upperPrice, 0));

							data.rightSegments.add(new PricePoint(data.upperPrice, upperValue));

							data.rightSegments.add(new PricePoint(midPrice, 0));

						}
					}
				}
			}
		}

		
		LogUtil.logWarnWithTag(TAG, " spacing1:" + spacing1 + " spacing2:"+ spacing2);

		// With a spacing of 12.5 this is 125.
		data.labelStep = new BigDecimal(spacing * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		data.priceLabels.clear();

		// Uses lowPrice, midPrice and highPrice as possibly reset by the flat-line blocks. The
		// axis title comes last.
		data.priceLabels.add(DecimalUtils.divideByTenPowToString(lowPrice, decimals,decimals));
		data.priceLabels.add(DecimalUtils.divideByTenPowToString(midPrice, decimals,decimals));
		data.priceLabels.add(DecimalUtils.divideByTenPowToString(highPrice, decimals,decimals));
		data.priceLabels.add("股价");
		
		// Each break-even label is written only when its point survived the checks.
		if (data.centerPrice != 0)
			data.centerLabel = DecimalUtils.divideByTenPowToString(data.centerPrice, decimals,decimals);

		if (data.secondBreakEven != 0)
			data.secondBreakEvenText = DecimalUtils.divideByTenPowToString(data.secondBreakEven, decimals,decimals);

		// Passes the same reused data object back to the view.
		view.setData(data);
	}
}
