/*
 * Computes break-even prices, price-axis bounds, profit-or-loss values, axis labels and filled
 * chart outlines for two legs, each with a strike and an entered price, and hands them to the
 * display. refresh() reads both stocks, the hand count and both prices from the PolicyDisplay,
 * then evaluates one weighted profit-or-loss expression at a few prices. The signs of those values
 * choose a layout for the axis ticks and the polygons. Every result is written into a single
 * PairChartData that the calculator owns, clears at the start of each refresh that has both
 * stocks, and passes to the view at the end.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class ProfitBalanceCalculator {  //盈亏平衡点
    private static final String TAG = "p";

    /**
     * Supplies the two stocks, hand count and entered prices, and receives the finished chart
     * data.
     */
    private PolicyDisplay view;
    /**
     * Created once and reused, so the view gets this same instance from setData on every refresh,
     * and a later refresh clears and refills what the view already holds.
     */
    private PairChartData data;

    public ProfitBalanceCalculator(PolicyDisplay view) {
        this.view = view;
        data = new PairChartData();
    }

    /**
     * Strikes, prices and break-even points are integers in the stock's smallest price unit, and
     * only stock1.decimals is used to format them.
     */
    public void refresh() {
        StockData stock1 = view.getLeftStock();
        StockData stock2 = view.getRightStock();
        // Returns before data.clear(), so data keeps the previous results and setData is not
        // called.
        if (stock1 == null || stock2 == null)
            return;

        data.clear();

        // Multiplies every profit-or-loss value below once it is widened to the float f.
        int hand = view.getHandNum();
        int k1 = stock1.strikePrice;
        int p1 = view.getLeftPrice();
        short unit1 = stock1.volumeUnit; //组合单位1
        int k2 = stock2.strikePrice;
        int p2 = view.getRightPrice();
        short unit2 = stock2.volumeUnit;

        byte digits = stock1.decimals; //股票小数位数

        // y1 and y2 are each leg's volume unit scaled down by 10 to the power of that stock's
        // decimals, and they weight every profit-or-loss term below.
        float y1 = DecimalUtils.divideByDoubleToFloat(unit1, Math.pow(10, stock1.decimals), stock1.decimals);
        float y2 = DecimalUtils.divideByDoubleToFloat(unit2, Math.pow(10, stock2.decimals), stock2.decimals);
        LogUtil.logWarnWithTag(TAG, " UNIT1:" + stock1.volumeUnit + " UNIT2:" + stock2.volumeUnit);
        LogUtil.logWarnWithTag(TAG, "P1:" + p1 + " P2:" + p2 + " y1:" + y1 + " y2:" + y2);

        // 盈亏平衡点1
        data.centerPrice = Math.round(((k2 - p2) + (p1 * y1) / y2));

        // The first break-even is (k2 - p2) + p1*y1/y2. With k1=2500, k2=3000, p1=100, p2=200 and
        // y1=y2=1 it is 2800 + 100 = 2900, which lies inside [k1, k2] and is kept. Any result
        // outside that range becomes 0, and later code reads 0 as no first break-even.
        if (data.centerPrice < k1 || data.centerPrice > k2) {
            LogUtil.logWarnWithTag(TAG, "盈亏平衡点1不成立--->" + data.centerPrice);
            data.centerPrice = 0;
        }

        //有一个投资份数不同时才有盈平衡点2
        if (unit1 != unit2) {
            // 盈亏平衡点2
            data.secondBreakEven = Math.round(((k1 - p1) * y1 - (k2 - p2) * y2) / (y1 - y2));
            // Outside [0, k1] the second point is discarded and 0 again means "none".
            if (data.secondBreakEven > k1 || data.secondBreakEven < 0) {
                LogUtil.logWarnWithTag(TAG, "盈亏平衡点2不成立--->" + data.secondBreakEven);
                data.secondBreakEven = 0;
            }
        }
        LogUtil.logWarnWithTag(TAG, "ykph:" + data.centerPrice + "  ykph2:" + data.secondBreakEven);

        // mid_k is the price the axis centres on, and minX and maxX are the labelled prices around
        // it. Each case sets all three, and the shared step after the branches places the axis
        // ends twice as far from mid_k as minX and maxX.
        int mid_k;
        int maxX;
        int minX;
        // 存在2个盈亏平衡点
        if (data.centerPrice != 0 && data.secondBreakEven != 0) {
            // 保证 X轴 两端数量相等
            mid_k = Math.round((data.secondBreakEven + k2) / 2);
            // 缩放到对称
            minX = data.secondBreakEven;
            // With both break-evens the axis centres between the second point and k2.
            // secondBreakEven=1000 and k2=3000 give mid_k=2000 and a trial left end of 0. The /2
            // is integer division, so an odd sum loses its half before Math.round.
            data.lowerPrice = minX * 2 - mid_k;
            maxX = k2;
            // A negative left end is replaced by minX = mid_k/2 and maxX = 1.5*mid_k. The shared
            // formulas then give lowerPrice 0 and upperPrice 2*mid_k, so mid_k=2000 yields labels
            // 1000, 2000 and 3000 on an axis from 0 to 4000.
            if (data.lowerPrice < 0) { //出现负数
                // X轴从0开始, 中间点减半
                data.lowerPrice = 0;
                minX = Math.round(mid_k / 2);
                maxX = Math.round(mid_k / 2 + mid_k);
            }
        } else if (data.centerPrice != 0) {
            // 保证 X轴 两端数量相等
            mid_k = data.centerPrice;
            // 缩放到对称
            if (Math.abs(data.centerPrice - k1) > Math.abs(data.centerPrice - k2)) {
                // iv 象限
                minX = k1;
                // The strike farther from the break-even is kept and mirrored through centerPrice,
                // so the break-even stays centred. With k1=2500, k2=3000 and centerPrice=2900, k1
                // is farther (400 > 100), so minX=2500 and maxX=3300, and the axis later spans
                // 2100 to 3700.
                maxX = data.centerPrice * 2 - minX;
            } else {
                // i 象限
                maxX = k2;
                // Ties and the case where k2 is farther both keep k2 and mirror it instead.
                minX = data.centerPrice * 2 - maxX;
            }
        } else {
            if (data.secondBreakEven != 0) {
                maxX = k2;
                // Only the second break-even: k2 is mirrored through it, so minX is negative when
                // that point is below half of k2. The lowerPrice set here is recomputed by the
                // same formula after the branches.
                minX = data.secondBreakEven * 2 - maxX;
                mid_k = data.secondBreakEven;
                data.lowerPrice = minX * 2 - mid_k; //过 Y 轴
            } else {
                // 不存在盈亏平衡
                minX = k1;
                maxX = k2;
                // Neither break-even: the axis is labelled at the two strikes and their truncated
                // midpoint.
                mid_k = Math.round((k1 + k2) / 2);
            }
        }

        // Shared by every case. These lines overwrite any lowerPrice set inside the branches, so
        // only the values of minX, maxX and mid_k carry over.
        data.upperPrice = maxX * 2 - mid_k;
        data.lowerPrice = minX * 2 - mid_k;
        LogUtil.logWarnWithTag(TAG, "maxX:" + data.upperPrice + " minX:" + data.lowerPrice);

        float f = hand;
        // Each value evaluates (k1 - S - p1)*y1 + (S + p2 - k2)*y2 times hand at one price: minSyz
        // at S=k1, maxSyz at S=lowerPrice and tempSyz at S=0. maxXSyz drops both strike terms and
        // serves as the right-end level. With the example numbers, hand=1 and lowerPrice=2100,
        // these are -400, -400, -400 and 100.
        float minSyz = (((k1 - k2 + p2) * y2) - (p1 * y1)) * f;
        float maxSyz = (((k1 - data.lowerPrice - p1) * y1 + (data.lowerPrice + p2 - k2) * y2)) * f;
        float tempSyz = (((k1 - p1) * y1) + ((p2 - k2) * y2)) * f;
        float maxXSyz = ((p2 * y2) - (p1 * y1)) * f;

        // syzMax (at lowerPrice), syzMin (at k1) and syzTemp (right end) select the layout below,
        // while tempSyz only feeds the limit texts.
        int syzMax = Math.round(maxSyz);
        int syzMin = Math.round(minSyz);
        int syzTemp = Math.round(maxXSyz);
        LogUtil.logWarnWithTag(TAG, "SyzMax:" + data.range + " syzMin:" + data.tickCount + " MaxX--Syz:" + syzMax);

        // The upper text is the largest of the four unrounded values, shown with two decimals
        // rounded half up, and is floored at "0.00" when none is positive. The lower text mirrors
        // this with the smallest value and a ceiling of "0.00", so the example gives "100.00" and
        // "-400.00".
        float mMaxSyz = Math.max(Math.max(Math.max(minSyz, maxSyz), maxXSyz), tempSyz);
        if (mMaxSyz <= 0) {
            data.upperLimitText = "0.00";
        } else {
            // 保留2位小数
            BigDecimal mMaxSyzDecimal = new BigDecimal(mMaxSyz);
            data.upperLimitText = mMaxSyzDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        float mMinSyz = Math.min(Math.min(Math.min(minSyz, maxSyz), maxXSyz), tempSyz);
        if (mMinSyz >= 0) {
            data.lowerLimitText = "0.00";
        } else {
            // 保留2位小数
            BigDecimal mMinSyzDecimal = new BigDecimal(mMinSyz);
            data.lowerLimitText = mMinSyzDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        // 23 象限
        if (syzMin == syzMax && data.secondBreakEven != 0 && data.centerPrice == 0) {
            // When the values at k1 and lowerPrice are equal and only the second break-even
            // survived, the axis falls back to k1..k2 around their midpoint and the second point
            // is dropped.
            mid_k = Math.round((k1 + k2) / 2);
            data.upperPrice = k2 * 2 - mid_k;
            data.lowerPrice = k1 * 2 - mid_k;
            data.secondBreakEven = 0;
            maxX = k2;
            minX = k1;
            LogUtil.logWarnWithTag(TAG, "不显示盈亏平衡点2");
        }

        // The same equality with both break-evens drops the second point and rebuilds the axis
        // around centerPrice, using the farther-strike mirroring of the single-break-even case.
        if (syzMin == syzMax && data.secondBreakEven != 0 && data.centerPrice != 0) {
            // 3 象限
            if (Math.abs(data.centerPrice - k1) > Math.abs(data.centerPrice - k2)) {
                minX = k1;
                maxX = data.centerPrice * 2 - minX;
            } else {
                maxX = k2;
                minX = data.centerPrice * 2 - maxX;
            }
            mid_k = data.centerPrice;
            data.upperPrice = maxX * 2 - mid_k;
            data.lowerPrice = minX * 2 - mid_k;
            data.secondBreakEven = 0;
            LogUtil.logWarnWithTag(TAG, "有2个盈亏平衡点 坐标调整 不显示盈亏平衡点2");
        }


        // Every branch leaves ten entries: this header plus nine values. Those values are a top
        // value and eight steps, pop+neg+1 steps with pop+neg=8, or eight steps and a bottom
        // value.
        data.axisLabels.clear();
        data.axisLabels.add("损益值");

        float spacing1 = 0;
        float spacing2 = 0;
        float spacing = 0;
        // Layouts follow the signs of syzMax, syzMin and syzTemp: all positive, at least one
        // non-negative, or else all negative. The example values -400, -400 and 100 take the
        // second branch and its first case.
        if (syzMax > 0 && syzMin > 0 && syzTemp > 0) {
            // ---全红---
            LogUtil.logWarnWithTag(TAG, "---全红---");

            // The top label is the largest value, and the eight labels below it step from 7/8 of
            // it down to 0. syzTop=800 gives 800, then 700, 600, ..., 0.
            int syzTop = Math.max(Math.max(syzMax, syzMin), syzTemp);
            data.axisLabels.add(String.valueOf(syzTop));

            // 步骤2
            spacing = (float) syzTop / 8;
            LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);

            for (int i = 7; i >= 0; i--) {
                BigDecimal syzDecimal = new BigDecimal(spacing * i);
                data.axisLabels.add(syzDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            BigDecimal syzHeightDecimal = new BigDecimal(spacing * 9);
            // gridStep holds the value one spacing above the highest tick: 9*spacing here,
            // spacing*(pop+1) in the mixed cases, and one spacing above 0 when all values are
            // negative.
            data.gridStep = syzHeightDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            //===============
            //画图
            //==============
            data.rightSegments.add(new PricePoint(data.lowerPrice, 0));
            // The polygon starts and ends at (lowerPrice, 0), rises to the lowerPrice value,
            // passes through the values at k1, k2 and upperPrice, and returns along zero.
            // rightSegments takes the areas above zero and leftSegments the areas below, except in
            // the last mixed case.
            data.rightSegments.add(new PricePoint(data.lowerPrice, syzMax));
            data.rightSegments.add(new PricePoint(k1, syzMin));
            data.rightSegments.add(new PricePoint(k2, syzTemp));
            data.rightSegments.add(new PricePoint(data.upperPrice, syzTemp));
            data.rightSegments.add(new PricePoint(data.upperPrice, 0));
            data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

        } else if (syzMax >= 0 || syzMin >= 0 || syzTemp >= 0) {
            // Negative at lowerPrice and k1 and positive on the right, the eight steps are shared
            // out by size. min=-400 and syzTemp=100 give tem=500 and a first spacing of about
            // 62.5, so neg=round(6.4)=6 negative steps and pop=2 positive ones.
            if (syzTemp > 0 && syzMin < 0 && syzMax < 0) {
                //---左下红右上绿---
                LogUtil.logWarnWithTag(TAG, "---左下红右上绿---");
                // 步骤1
                int min = Math.min(syzMin, syzMax);
                int tem = Math.abs(min) + Math.abs(syzTemp);
                spacing = DecimalUtils.divideToFloat(tem, 8, 1);
                LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);

                int neg = Math.round(Math.abs(min) / spacing);
                // neg is kept within 1..7, so pop is also at least 1 and neither division below
                // has a zero divisor.
                if (neg == 8) {
                    neg = 7;
                }
                if (neg == 0) {
                    neg = 1;
                }

                int pop = 8 - neg;

                // 重新计算
                spacing1 = DecimalUtils.divideToFloat(syzTemp, pop, 1);      //正
                // Each side gets its own step, and the larger one is kept so that the extreme on
                // either side still fits. 100/2 = 50 and 400/6 ≈ 66.7, so the step is about 66.7.
                spacing2 = DecimalUtils.divideToFloat(Math.abs(min), neg, 1); //负
                //正负数的比例调整,取大的那个,保证纵轴上最大的值能够显示到图上
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }

                // Gives nine whole-number labels from pop*spacing down to -neg*spacing, here 133,
                // 67, 0, -67, ... down to -400.
                for (int i = pop; i >= -neg; i--) {
                    BigDecimal syzDecimal = new BigDecimal(spacing * i);
                    data.axisLabels.add(syzDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                // With neg=6 this is about 66.7*3, giving 200.
                BigDecimal syzHeightDecimal = new BigDecimal(spacing * (9 - neg));
                data.gridStep = syzHeightDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                //===============
                //画图
                //==============
                data.leftSegments.add(new PricePoint(data.lowerPrice, 0));
                // The loss area runs from lowerPrice through k1 back to zero at mid_k, and the
                // profit area runs from mid_k through k2 to upperPrice. In both, mid_k stands for
                // the zero crossing.
                data.leftSegments.add(new PricePoint(data.lowerPrice, syzMax));
                data.leftSegments.add(new PricePoint(k1, syzMin));
                data.leftSegments.add(new PricePoint(mid_k, 0));
                data.leftSegments.add(new PricePoint(data.lowerPrice, 0));

                data.rightSegments.add(new PricePoint(mid_k, 0));
                data.rightSegments.add(new PricePoint(k2, syzTemp));
                data.rightSegments.add(new PricePoint(data.upperPrice, syzTemp));
                data.rightSegments.add(new PricePoint(data.upperPrice, 0));
                data.rightSegments.add(new PricePoint(mid_k, 0));

            } else if (syzTemp > 0 && syzMin < 0 && syzMax > 0) {
                //---红- 绿 -红---
                LogUtil.logWarnWithTag(TAG, "---红- 绿 -红---");
                // 步骤1
                int tem = Math.abs(Math.max(syzTemp, syzMax)) + Math.abs(syzMin);
                // Positive at both ends and negative at k1, the larger positive end sets the
                // positive span and the dip at k1 sets the negative span. The step and label rules
                // match the previous case.
                spacing = DecimalUtils.divideToFloat(tem, 8, 1);
                LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);

                int neg = Math.round(Math.abs(syzMin) / spacing);
                if (neg == 8) {
                    neg = 7;
                }
                if (neg == 0) {
                    neg = 1;
                }

                int pop = 8 - neg;

                // 重新计算
                spacing1 = DecimalUtils.divideToFloat(Math.max(syzTemp, syzMax), pop, 1);      //正
                spacing2 = DecimalUtils.divideToFloat(Math.abs(syzMin), neg, 1); //负
                //正负数的比例调整,取大的那个,保证纵轴上最大的值能够显示到图上
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }

                for (int i = pop; i >= -neg; i--) {
                    BigDecimal syzDecimal = new BigDecimal(spacing * i);
                    data.axisLabels.add(syzDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                BigDecimal syzHeightDecimal = new BigDecimal(spacing * (9 - neg));
                data.gridStep = syzHeightDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                //===============
                //画图
                //==============
                data.rightSegments.add(new PricePoint(data.lowerPrice, 0));
                // rightSegments joins both positive regions into one outline that runs along zero
                // from secondBreakEven to centerPrice. leftSegments is the triangle below zero
                // between those two points, with its tip at k1.
                data.rightSegments.add(new PricePoint(data.lowerPrice, syzMax));
                data.rightSegments.add(new PricePoint(data.secondBreakEven, 0));
                data.rightSegments.add(new PricePoint(data.centerPrice, 0));
                data.rightSegments.add(new PricePoint(k2, syzTemp));
                data.rightSegments.add(new PricePoint(data.upperPrice, syzTemp));
                data.rightSegments.add(new PricePoint(data.upperPrice, 0));
                data.rightSegments.add(new PricePoint(data.lowerPrice, 0));

                data.leftSegments.add(new PricePoint(data.secondBreakEven, 0));
                data.leftSegments.add(new PricePoint(k1, syzMin));
                data.leftSegments.add(new PricePoint(data.centerPrice, 0));
                data.leftSegments.add(new PricePoint(data.secondBreakEven, 0));

            } else if (syzMin > 0 && syzTemp > 0 && syzMax < 0) {
                //---绿--红--红---
                LogUtil.logWarnWithTag(TAG, "---绿--红--红---");
                // 步骤1
                int max = Math.max(syzMin, syzTemp);
                // Negative only at lowerPrice, the larger of the k1 and right-end values sets the
                // positive span. spacing1 here is the negative step and spacing2 the positive one,
                // but the larger is still chosen.
                int tem = Math.abs(max) + Math.abs(syzMax);
                spacing = DecimalUtils.divideToFloat(tem, 8, 1);
                LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);

                int neg = Math.round(Math.abs(syzMax) / spacing);
                if (neg == 8) {
                    neg = 7;
                }
                if (neg == 0) {
                    neg = 1;
                }

                int pop = 8 - neg;

                // 重新计算
                spacing1 = DecimalUtils.divideToFloat(Math.abs(syzMax), neg, 1);      //负
                spacing2 = DecimalUtils.divideToFloat(Math.abs(max), pop, 1); //正
                //正负数的比例调整,取大的那个,保证纵轴上最大的值能够显示到图上
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }

                for (int i = pop; i >= -neg; i--) {
                    BigDecimal syzDecimal = new BigDecimal(spacing * i);
                    data.axisLabels.add(syzDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                BigDecimal syzHeightDecimal = new BigDecimal(spacing * (9 - neg));
                data.gridStep = syzHeightDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                //===============
                //画图
                //==============
                data.rightSegments.add(new PricePoint(mid_k, 0));
                // The profit area runs from mid_k through k1 and k2 to upperPrice, and the loss
                // area is the triangle from mid_k to the lowerPrice edge.
                data.rightSegments.add(new PricePoint(k1, syzMin));
                data.rightSegments.add(new PricePoint(k2, syzTemp));
                data.rightSegments.add(new PricePoint(data.upperPrice, syzTemp));
                data.rightSegments.add(new PricePoint(data.upperPrice, 0));
                data.rightSegments.add(new PricePoint(mid_k, 0));

                data.leftSegments.add(new PricePoint(mid_k, 0));
                data.leftSegments.add(new PricePoint(data.lowerPrice, 0));
                data.leftSegments.add(new PricePoint(data.lowerPrice, syzMax));
                data.leftSegments.add(new PricePoint(mid_k, 0));

            } else {
                //---绿--绿--红---
                LogUtil.logWarnWithTag(TAG, "---绿--绿--红---");
                // 步骤1
                int min = Math.min(syzMin, syzTemp);
                // All remaining mixed patterns land here, including ones with zero values. min is
                // the smaller of the k1 and right-end values, and syzMax is taken as the positive
                // side.
                int tem = Math.abs(min) + Math.abs(syzMax);
                spacing = DecimalUtils.divideToFloat(tem, 8, 1);
                LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);

                // When all three values are 0, tem is 0 and 0 / 0.0f is NaN. Math.round(NaN) is 0,
                // and the floor below raises neg to 1.
                int neg = Math.round(Math.abs(min) / spacing);
                if (neg == 8) {
                    neg = 7;
                }
                if (neg == 0) {
                    neg = 1;
                }

                int pop = 8 - neg;

                // 重新计算
                spacing1 = DecimalUtils.divideToFloat(syzMax, pop, 1);//正
                spacing2 = DecimalUtils.divideToFloat(Math.abs(min), neg, 1); //负
                //正负数的比例调整,取大的那个,保证纵轴上最大的值能够显示到图上
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }

                for (int i = pop; i >= -neg; i--) {
                    BigDecimal syzDecimal = new BigDecimal(spacing * i);
                    data.axisLabels.add(syzDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                BigDecimal syzHeightDecimal = new BigDecimal(spacing * (9 - neg));
                data.gridStep = syzHeightDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                //===============
                //画图
                //==============
                data.leftSegments.add(new PricePoint(mid_k, 0));
                // Here the region spanning k1, k2 and upperPrice goes to leftSegments and the
                // lowerPrice region to rightSegments.
                data.leftSegments.add(new PricePoint(k1, syzMin));
                data.leftSegments.add(new PricePoint(k2, syzTemp));
                data.leftSegments.add(new PricePoint(data.upperPrice, syzTemp));
                data.leftSegments.add(new PricePoint(data.upperPrice, 0));
                data.leftSegments.add(new PricePoint(mid_k, 0));

                data.rightSegments.add(new PricePoint(mid_k, 0));
                data.rightSegments.add(new PricePoint(data.lowerPrice, 0));
                data.rightSegments.add(new PricePoint(data.lowerPrice, syzMax));
                data.rightSegments.add(new PricePoint(mid_k, 0));
            }

        } else {
            // ---全绿---
            LogUtil.logWarnWithTag(TAG, "---全为绿---");
            // Ticks run down from 0 in eighths of the most negative value, which becomes the
            // bottom label. min=-800 gives spacing 100, labels 0, -100, ..., -700 and then -800,
            // and gridStep 100.
            int min = Math.min(Math.min(syzMax, syzMin), syzTemp);
            // 步骤2
            spacing = Math.abs((float) min / 8);
            LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);

            for (int i = 0; i >= -7; i--) {
                BigDecimal syzDecimal = new BigDecimal(spacing * i);
                data.axisLabels.add(syzDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            data.axisLabels.add(String.valueOf(min));

            BigDecimal syzHeightDecimal = new BigDecimal(spacing);
            data.gridStep = syzHeightDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            //===============
            //画图
            //==============
            data.leftSegments.add(new PricePoint(data.lowerPrice, 0));
            // The single loss outline drops its left edge to min rather than syzMax.
            data.leftSegments.add(new PricePoint(data.lowerPrice, min));
            data.leftSegments.add(new PricePoint(k1, syzMin));
            data.leftSegments.add(new PricePoint(k2, syzTemp));
            data.leftSegments.add(new PricePoint(data.upperPrice, syzTemp));
            data.leftSegments.add(new PricePoint(data.upperPrice, 0));
            data.leftSegments.add(new PricePoint(data.lowerPrice, 0));
        }

        LogUtil.logWarnWithTag(TAG, " spacing1:" + spacing1 + " spacing2:" + spacing2);

        BigDecimal syzsDecimal = new BigDecimal(spacing * 10);
        // labelStep is ten spacings, rounded, so the 66.7 example gives 667.
        data.labelStep = syzsDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        data.priceLabels.clear();
        // Price labels follow axis order (minX, mid_k, maxX), all scaled by stock1's decimals, and
        // the header text comes last.
        data.priceLabels.add(DecimalUtils.divideByTenPowToString(minX, digits, digits));//数字+.00格式
        data.priceLabels.add(DecimalUtils.divideByTenPowToString(mid_k, digits, digits));
        data.priceLabels.add(DecimalUtils.divideByTenPowToString(maxX, digits, digits));
        data.priceLabels.add("股价");
        // Each break-even text is assigned only when that point is nonzero.
        if (data.centerPrice != 0) {
            data.centerLabel = DecimalUtils.divideByTenPowToString(data.centerPrice, digits, digits); //数字+.00格式
        }
        if (data.secondBreakEven != 0) {
            data.secondBreakEvenText = DecimalUtils.divideByTenPowToString(data.secondBreakEven, digits, digits); //数字+.00格式
        }

        view.setData(data);
    }

}
