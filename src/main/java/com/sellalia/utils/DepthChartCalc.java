/*
 * Models a price as a normal distribution around a base price and measures how much probability
 * lies beyond one or two break-even prices. configure must run first: it records the mode, base
 * price and spread factor, derives the axis range and the sorted price lines, and fixes the pixel
 * bounds. buildCurve then samples densities across the axis into curve points and inserts the base
 * price and the price lines. It also sets the selected point at the base price, converts
 * everything to pixels and gives each price line a mark point whose cumulative share comes from
 * cumulativeRatio. getResultValue finally reads those shares according to the mode.
 */
package com.sellalia.utils;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class DepthChartCalc {
    /**
     * Sampled points in ascending price order, with the base price and in-range price lines
     * inserted in place; cumulativeRatio walks them.
     */
    private ArrayList<ChartPoint> curvePoints;
    /**
     * Break-even prices from configure: one for modes 1 and 2, two in ascending order for mode 3.
     */
    private ArrayList<ChartValue> priceLines;
    /**
     * One point per price line, in the same order, carrying the cumulative share that
     * getResultValue reads.
     */
    private ArrayList<ChartPoint> markPoints;
    /**
     * Pixel area of the chart; configure fixes it at left 50, top 100, right 200, bottom 200, i.e.
     * 150 wide and 100 high.
     */
    private Rect bounds ;
    private double axisMin;
    private double axisMax;
    private double unitPerPixel;
    private double stepX;
    /**
     * Spread factor passed as para; buildCurve multiplies it by a price tier to get the standard
     * deviation.
     */
    private double baseValue;
    private double basePrice;
    private int mode;
    /**
     * Point at the base price; its density is the curve's peak, used as the Y-axis top and as the
     * 0.5 anchor of cumulativeRatio.
     */
    private ChartPoint selectedPoint;
    private double endValue;
    private double startValue;
    /**
     * Density per vertical pixel, set in buildCurve from the peak density.
     */
    private double unitPerPixelY;
    /**
     * Standard deviation from the last buildCurve, reused by cumulativeRatio.
     */
    private double curveDeviation;

    public DepthChartCalc() {
        bounds =new Rect(0, 0, 0, 0);
        curvePoints = new ArrayList<>();
        priceLines = new ArrayList<>();
        markPoints = new ArrayList<>();
    }

    // 像素与价格转换
    private int toPixelX(double price) {
        // The axis end snaps to bounds.right so rounding cannot leave it short. Other prices round
        // to the nearest pixel: an axis of 0 to 3 over width 150 gives 0.02 per pixel, so price
        // 1.5 maps to 50 + 75 = 125. Prices off the axis map outside the bounds.
        if (isNearZero(price - axisMax)) {
            return bounds.right;
        } else {
            return bounds.left + (int) ((price - axisMin) / unitPerPixel + 0.5);
        }
    }

    private int toPixelY(double value) {
        // The peak density maps to bounds.top and density 0 to top + height - 1, which is 199 for
        // the configured bounds, because unitPerPixelY is peak / (height - 1); needs selectedPoint
        // from buildCurve.
        return bounds.top + (int) ((selectedPoint.density - value) / unitPerPixelY + 0.5);
    }

    // 更新每像素对应的分子份额（值）
    private void updateUnitPerPixel() {
        // A zero width, as in the default bounds, keeps the previous value rather than dividing by
        // zero.
        if (bounds.width() == 0) return;
        unitPerPixel = (axisMax - axisMin) / bounds.width();
    }

    // 基准价格
    private double getBasePrice() {
        return basePrice;
    }

    // 基准份数
    private double getBaseValue() {
        return baseValue;
    }

    // 获得坐标轴某点的累计值
    public double cumulativeRatio (double dPrice) {
        // Estimates the probability below dPrice by trapezoid sums of density, starting from 0.5
        // at the base price, which is the distribution's mean. Needs selectedPoint and curvePoints
        // from buildCurve.
        double deviation = curveDeviation;
        double basePrice = getBasePrice();
        //如果所要转化的价格本身就是当前价格，分成比例为0.5
        if (dPrice == selectedPoint.price) {
            return 0.5;
        }
        int selectedPos = -1;
        //如果current price不在坐标轴上
        if (basePrice < axisMin) {
            double positiveDensity = gaussianDensity(dPrice, deviation, basePrice);
            // One trapezoid spans the selected point to dPrice, using the densities at both ends;
            // a sum above 1 is clamped to 0.9999.
            double result = 0.5 + 0.5 * (dPrice - selectedPoint.price) * (positiveDensity + selectedPoint.density);
            if (result > 1) {
                return 0.9999;
            } else {
                return result;
            }
        } else if (basePrice > axisMax) {
            double positiveDensity = gaussianDensity(dPrice, deviation, basePrice);
            // Mirror case for a base price above the axis, clamped to 0.0001 when the sum goes
            // negative.
            double result = 0.5 - 0.5 * (selectedPoint.price - dPrice) * (positiveDensity + selectedPoint.density);
            if (result < 0) {
                return 0.0001;
            } else {
                return result;
            }
        } else {
            double result = 0.0d;
            // Finds the index of the selected point among the curve points; a later match
            // overrides an earlier one.
            for (int i = 0; i < curvePoints.size(); i++) {
                if (isNearZero(curvePoints.get(i).price - selectedPoint.price)) {
                    selectedPos = i;
                }
            }
            // The 0 is returned when selectedPoint is not among the curve points.
            if (selectedPos < 0) {
                return 0;
            }
            // Density at dPrice itself, used for the partial trapezoid when dPrice falls between
            // two curve points.
            double positiveDensity = gaussianDensity(dPrice, deviation, basePrice);
            if (dPrice < selectedPoint.price) {
                //要求价格比当前价格小
                for (int i = selectedPos; i > 0; i--) {
                    if (isNearZero(curvePoints.get(i - 1).price - dPrice)) {
                        result = result + 0.5 * (curvePoints.get(i).density + curvePoints.get(i - 1).density) * (curvePoints.get(i).price - curvePoints.get(i - 1).price);
                        break;
                    } else if (curvePoints.get(i - 1).price < dPrice) {
                        result = result + 0.5 * (curvePoints.get(i).density + positiveDensity) * (curvePoints.get(i).price - dPrice);
                        break;
                    } else {
                        result = result + 0.5 * (curvePoints.get(i).density + curvePoints.get(i - 1).density) * (curvePoints.get(i).price - curvePoints.get(i - 1).price);
                    }
                }
                // Area between dPrice and the mean is taken from 0.5, and a negative result is
                // clamped to 0.
                result = 0.5 - result;
                if (result < 0) {
                    result = 0;
                }
                return result;
            } else {
                // Mirror walk upward, adding area to 0.5 and clamping at 1; if dPrice lies beyond
                // the last point, every remaining trapezoid is added.
                for (int i = selectedPos; i < curvePoints.size() - 1; i++) {
                    if (isNearZero(curvePoints.get(i + 1).price - dPrice)) {
                        result = result + 0.5 * (curvePoints.get(i + 1).density + curvePoints.get(i).density) * (curvePoints.get(i + 1).price - curvePoints.get(i).price);
                        break;
                    } else if (curvePoints.get(i + 1).price > dPrice) {
                        result = result + 0.5 * (positiveDensity + curvePoints.get(i).density) * (dPrice - curvePoints.get(i).price);
                        break;
                    } else {
                        result = result + 0.5 * (curvePoints.get(i + 1).density + curvePoints.get(i).density) * (curvePoints.get(i + 1).price - curvePoints.get(i).price);
                    }
                }
                result = 0.5 + result;
                if (result > 1) {
                    return 1.0;
                }
                return result;
            }
        }
    }

    /**
     * Normal density with mean dExpectation and standard deviation dDelta; 6.2831853 approximates
     * 2π in the coefficient 1/(σ√(2π)). A near-zero deviation returns 0 instead of dividing by
     * zero.
     */
    private double gaussianDensity(double value, double dDelta, double dExpectation) {
        if (isNearZero(dDelta)) return 0.0;
        double coefficient = 1.0 / Math.sqrt(6.2831853) / dDelta;
        double exponent = Math.pow(value - dExpectation, 2) / 2.0 / Math.pow(dDelta, 2);
        // 指数过大时密度按0处理
        return coefficient * (exponent > 700.0 ? 0.0 : Math.exp(-exponent));
    }

    // 生成曲线点
    public void buildCurve() {
        // Must follow configure, which sets the axis, base price and bounds; each call rebuilds
        // curvePoints and markPoints from scratch.
        ChartPoint point = null;
        curvePoints.clear();
        markPoints.clear();
        // The configured width of 150 is capped to 100 steps, giving 101 points once axisMax is
        // appended.
        int maxWidth = 100; // 默认最大绘制宽度
        int width = bounds.width();
        if (width > maxWidth) {
            width = maxWidth;
        }
        stepX = (axisMax - axisMin) / width;

        // 计算每点的密度（高斯）
        double expectation = getBaseValue();
        double basePrice = getBasePrice();
        // A base price near zero stops here with both lists empty and selectedPoint left from any
        // earlier call.
        if (isNearZero(basePrice)) {
            return;
        }
        // Picks a power of ten by base-price tier: below 10 gives 1, [10,100) gives 10, and so on
        // up to 10000 for [10000,100000), while 100000 or more falls back to 1. E.g. base 250 with
        // para 0.02 gives deviation 2.
        int scale = 100;
        if (basePrice < 10 ){
            scale = 1;
        } else if ((basePrice > 10 || isNearZero(basePrice - 10.0d)) && basePrice < 100) {
            scale = 10;
        } else if ((basePrice > 100 || isNearZero(basePrice - 100.0d)) &&
                basePrice < 1000) {
            scale = 100;
        } else if ((basePrice > 1000 || isNearZero(basePrice - 1000.0d)) &&
                basePrice < 10000) {
            scale = 1000;
        } else if ((basePrice > 10000 || isNearZero(basePrice - 10000.0d)) &&
                basePrice < 100000) {
            scale = 10000;
        } else {
            scale = 1;
        }
        double deviation = expectation * scale;
        curveDeviation = deviation;

        // Points sit at axisMin + stepX × i for i below width; axisMax is appended separately so
        // the last point lands exactly on the axis end and on bounds.right.
        for (int i = 0; i < width; i++) {
            point = new ChartPoint();
            point.price = axisMin + stepX * i;
            point.pixel.x = toPixelX(point.price);
            curvePoints.add(point);
        }

        point = new ChartPoint();
        point.price = axisMax;
        point.pixel.x = toPixelX(point.price);
        curvePoints.add(point);


        //如果price line是在坐标轴上
        if (basePrice > axisMin && basePrice < axisMax) {
            for (int i = 0; i < curvePoints.size(); i++) {
                if (i == curvePoints.size() - 1) {
                    break;
                }
                if ((basePrice > curvePoints.get(i).price) && ((basePrice < curvePoints.get(i + 1).price) || isNearZero(basePrice - curvePoints.get(i + 1).price))) {
                    if (!isNearZero(basePrice - curvePoints.get(i + 1).price)) {
                        // 在下一个点前增加一个点
                        point = new ChartPoint();
                        point.price = basePrice;
                        point.pixel.x = toPixelX(point.price);
                        curvePoints.add(i + 1, point);
                    }
                    break;
                }
            }
        }

        //curvepoint需要将price line加入进去
        for (int i = 0; i < priceLines.size(); i++) {
            if (priceLines.get(i).price > axisMin && priceLines.get(i).price < axisMax) {
                for (int j = 0; j < curvePoints.size(); j++) {
                    if (j == curvePoints.size() - 1) {
                        break;
                    }
                    if ((priceLines.get(i).price > curvePoints.get(j).price) && ((priceLines.get(i).price < curvePoints.get(j + 1).price) || isNearZero(priceLines.get(i).price - curvePoints.get(j + 1).price))) {
                        if (!isNearZero(priceLines.get(i).price - curvePoints.get(j + 1).price)) {
                            // 在下一个点前增加一个点
                            point = new ChartPoint();
                            point.price = priceLines.get(i).price;
                            point.pixel.x = toPixelX(point.price);
                            curvePoints.add(j + 1, point);
                        }
                        break;
                    }
                }
            }
        }

        //算出curvePoint的density
        for (int i = 0; i < curvePoints.size(); i++) {
            point = curvePoints.get(i);
            point.density = gaussianDensity(point.price, deviation, basePrice);
            // The point matching the base price becomes the selected point; with the base on the
            // axis, the insertion above puts such a point in the list.
            if (isNearZero(point.price - basePrice)) {
                selectedPoint = new ChartPoint();
                selectedPoint.price = basePrice;
                selectedPoint.density = point.density;
                selectedPoint.pixel.x = toPixelX(basePrice);
            }
        }

        //如果基准线不在坐标轴上
        if (basePrice < axisMin || basePrice > axisMax) {
            int i = basePrice < axisMin ? -1 : (basePrice == axisMin ? 0 : 1);
            int k = basePrice > axisMax ? 1 : (basePrice == axisMax ? 0 : -1);
            // Off the axis the selected point is built directly; its density at its own mean is
            // the peak, and its pixel x lands outside the bounds.
            selectedPoint = new ChartPoint();
            selectedPoint.price = basePrice;
            selectedPoint.density = gaussianDensity(selectedPoint.price, deviation, basePrice);
            selectedPoint.pixel.x = toPixelX(basePrice);
        }

        //Y轴的计算
        unitPerPixelY = (selectedPoint.density - 0.0) / (bounds.height() - 1);
        for (int i = 0; i < curvePoints.size(); i++) {
            point = curvePoints.get(i);
            point.pixel.y = toPixelY(point.density);
        }
        selectedPoint.pixel.y = toPixelY(selectedPoint.density);

        // Every price line gets a mark point, including lines off the axis that were not inserted
        // into the curve.
        for (int i = 0; i < priceLines.size(); i++) {
            point = new ChartPoint();
            point.price = priceLines.get(i).price;
            point.density = gaussianDensity(point.price, deviation, basePrice);
            point.pixel.x = toPixelX(point.price);
            point.pixel.y = toPixelY(point.density);
            markPoints.add(point);
        }

        //最后统计每个mark点的cumulative动态数据
        selectedPoint.cumulative = 0.5;
        for (int i = 0; i < markPoints.size(); i++) {
            point = markPoints.get(i);
            point.cumulative = cumulativeRatio(point.price);
        }
    }

    /**
     * 设置模式与价格参数，计算坐标轴范围和价格线
     * @return mode不是1、2、3时返回false
     */
    public boolean configure(int mode, double currentPrice, double leftBuyPrice, double leftSellPrice,
                             double leftSellSize, double para, double rightSellPrice,
                             double rightSellSize, double multiple){
        //看涨价格
        double bullPrice;
        //看跌价格
        double bearPrice;
        // mode picks the layout: 1 uses a single upper break-even, 2 a single lower one, and 3
        // both. Modes 1 and 2 centre an axis four ranges wide on their break-even.
        baseValue = para;
        basePrice = currentPrice;
        ArrayList<ChartValue> vec = new ArrayList<>();
        ChartValue pv;
        this.mode = mode;
        switch(mode){
            case 1:{
                // Mode 1 example: leftBuyPrice 10 and leftSellPrice 1 give break-even 11 and range
                // 1, so the axis runs from 9 to 13. The range becomes half the break-even when
                // leftSellPrice exceeds leftBuyPrice, and 0.002 when leftSellPrice is below 0.002.
                bullPrice = leftBuyPrice + leftSellPrice;
                double range = bullPrice - leftBuyPrice;
                if(leftSellPrice > leftBuyPrice) {
                    range = bullPrice/2;
                }
                if (leftSellPrice < 0.002){
                    range = 0.002;
                }
                axisMin =  bullPrice - range * 2;
                axisMax = axisMin + range * 4;
                pv = new ChartValue();
                pv.price = bullPrice;
                vec.add(pv);
                break;
            }
            case 2:{
                // Mode 2 example: rightSellPrice 12 and rightSellSize 1 give break-even 11 and
                // range 1, so the axis runs from 9 to 13; the range is floored at 0.002.
                bearPrice = rightSellPrice - rightSellSize;
                double range = rightSellPrice - bearPrice;
                if(rightSellSize < 0.002) {
                    range = 0.002;
                }
                axisMin =  bearPrice - range * 2;
                axisMax = axisMin + range * 4;
                pv = new ChartValue();
                pv.price = bearPrice;
                vec.add(pv);
                break;
            }
            case 3:{
                // Mode 3 derives both break-evens; when one is negative it is set to 0 and the
                // axis runs from 0 to twice the other.
                bullPrice = (rightSellSize * multiple + (leftSellPrice + leftBuyPrice) * leftSellSize) / leftSellSize;
                bearPrice = (rightSellPrice * multiple - rightSellSize * multiple - leftSellPrice * leftSellSize) / multiple;
                if(!(bullPrice >= 0 && bearPrice >= 0)) {
                    if (bearPrice < 0) {
                        double halfRange = bullPrice / 2;
                        axisMin = 0;
                        axisMax = axisMin + 4 * halfRange;
                        bearPrice = 0;
                    } else {
                        double halfRange = bearPrice / 2;
                        axisMin = 0;
                        axisMax = axisMin + 4 * halfRange;
                        bullPrice = 0;
                    }
                    
                } else {
                    
                    // Otherwise the axis centres on the midpoint of the two break-evens with a
                    // half-range of half their gap. When both break-evens lie strictly inside the
                    // span of leftBuyPrice and rightSellPrice, that span is used instead. E.g.
                    // break-evens 9 and 11 give centre 10, half-range 1 and an axis from 8 to 12.
                    double halfRange = (Math.max(bullPrice, bearPrice) - Math.min(bullPrice, bearPrice))/2;
                    double centerPrice = (bullPrice + bearPrice) / 2;
                    if(Math.max(bullPrice, bearPrice) < Math.max(leftBuyPrice, rightSellPrice) && Math.min(bullPrice, bearPrice) > Math.min(leftBuyPrice, rightSellPrice)) {
                        halfRange = (Math.max(leftBuyPrice, rightSellPrice) - Math.min(leftBuyPrice, rightSellPrice)) /2;
                        centerPrice = (Math.max(leftBuyPrice, rightSellPrice) + Math.min(leftBuyPrice, rightSellPrice)) /2;
                    }
                    
                    axisMin =  centerPrice - halfRange * 2;
                    axisMax = axisMin + halfRange * 4;
                }
                startValue = bearPrice;
                endValue = bullPrice;
                pv = new ChartValue();
                pv.price = bearPrice;
                ChartValue pv1 = new ChartValue();
                pv1.price = bullPrice;
                // Price lines go in ascending order, which getResultValue relies on when it
                // subtracts the first mark's share from the second's.
                if (!(bullPrice > bearPrice)) {
                    vec.add(pv1);
                    vec.add(pv);
                } else {
                    vec.add(pv);
                    vec.add(pv1);
                }
                break;
            }
            default:{
                return false;
            }
        }
        priceLines.clear();
        for(int i = 0; i < vec.size(); i++){
            priceLines.add(vec.get(i));
        }
        // Bounds are fixed here and unitPerPixel recomputed, so the zero-width guard only matters
        // before configure has run.
        bounds = new Rect(50, 100, 200, 200);
        updateUnitPerPixel();
        return true;
    }

    /**
     * True for values strictly within 1e-6 of zero; used to match prices despite floating-point
     * error.
     */
    private static boolean isNearZero(double value) {
        double accuracy = 0.000001;
        return value > -accuracy && value < accuracy;
    }

    /**
     * Turns the mark shares into one figure: mode 1 gives the share above its line, mode 2 the
     * share below, and mode 3 the share outside the band between the two lines. E.g. shares 0.2
     * and 0.7 give 1 - 0.5 = 0.5. With no marks, mode 1 returns 1 and mode 2 returns 0.
     */
    public double getResultValue() {
        double ret[] = new double[8];
        switch (mode) {
            case 1: {
                if(markPoints.size() > 0) {
                    ret[0] = markPoints.get(0).cumulative;
                }
                return 1.0-ret[0];
            }
            case 2: {
                if(markPoints.size() > 0) {
                    ret[0] = markPoints.get(0).cumulative;
                }
                return ret[0];
            }
            case 3: {
                for (int i = 0; i < markPoints.size(); i++) {
                    ret[i] = markPoints.get(i).cumulative;
                }
                return (1 - (ret[1] - ret[0]));
            }
            default:{
                return 0;
            }
        }
    }

    /**
     * Curve sample holding its price, Gaussian density, cumulative share and pixel position.
     */
    class ChartPoint {
        private double price;
        private double cumulative;
        private double density;
        private Point pixel = new Point(0, 0);
    }
    class ChartValue {
        public double price;
    }
}
