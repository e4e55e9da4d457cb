/*
 * Builds the display cells for a quote row or a detail panel from one StockData record. Each
 * factory walks the caller's list of column ids and uses a switch to pick the StockData field for
 * each id. It formats that field through StringUtils2, NumberFormatUtils or DecimalUtils and
 * stores the resulting PriceCell in a SparseArray keyed by the id. Both factories first work out
 * one reference price for the stock and pass it to the price columns. Neither keeps any state
 * between calls.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.PriceCell;

import java.util.List;

/**
 * 构建行情信息单元
 */

public class QuoteCellFactory {

    /**
     * Every column in the list gets exactly one entry, because the null-stock branch, the switch
     * default and the catch each store a blank cell in the main text colour. Callers can therefore
     * look up any column they requested. A column listed twice keeps only the last put, since
     * SparseArray.put replaces.
     */
    public static SparseArray<PriceCell> createQuoteCells(Context context, StockData stock, List<Integer> columns) {
        // Keeps the value 1 only when stock is null, and in that case the loop never reaches any
        // use of it.
        int basePrice = 1;
        SparseArray<PriceCell> array = new SparseArray<PriceCell>();
        // Used for the plain numeric columns (volume, turnover rate, open interest) that are built
        // as PriceCell directly instead of through a StringUtils2 formatter.
        int valueColor = context.getResources().getColor(R.color.ql_yellow);
        if (stock != null) {
            // 比较基准价：部分市场使用昨收，其余使用昨结
            if (stock.market == 1 || stock.market == 2 || (stock.market == 18 && stock.stockType == 3))
                basePrice = stock.preClose;
            else
                basePrice = stock.prevSettle;
        }
        // The enhanced for unboxes each Integer, so a null entry in columns throws outside the try
        // and ends the whole call.
        for (int column : columns) {
            if (stock == null) {   //以防某个股票没有数据 显示空
                array.put(column, new PriceCell(context.getResources().getColor(R.color.ql_text_main)));
                continue;
            }
            // The try wraps each column separately, so an exception from a field or a formatter
            // blanks only that cell and the remaining columns are still built.
            try {
                switch (column) {
                    case 1:
                        array.put(column, StringUtils2.formatPriceCell(context, stock.preClose, stock.lowPrice, stock.decimals, stock.decimals));
                        break;
                    case 2:
                        // The open, high, low, last, average and settlement columns all pass
                        // basePrice as the reference and the stock's decimals for both digit
                        // arguments.
                        array.put(column, StringUtils2.formatPriceCell(context, stock.openPrice, basePrice, stock.decimals, stock.decimals));
                        break;
                    case 3:
                        array.put(column, StringUtils2.formatPriceCell(context, stock.highPrice, basePrice, stock.decimals, stock.decimals));
                        break;
                    case 4:
                        array.put(column, StringUtils2.formatPriceCell(context, stock.lowPrice, basePrice, stock.decimals, stock.decimals));
                        break;
                    case 5:
                        array.put(column, StringUtils2.formatPriceCell(context, stock.lastPrice, basePrice, stock.decimals, stock.decimals));
                        break;
                    case 6:
                        // The volume columns use the stock's own volumeUnit, read as a short, and
                        // are shown in valueColor.
                        array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.volume, stock.volumeUnit.shortValue()), valueColor));
                        break;
                    case 17:
                        // For formatValueCell, the last argument is true for change, change rate
                        // and most option measures. It is false for theoretical, intrinsic and
                        // time value, delta and effective leverage. Keep this pairing when adding
                        // columns.
                        array.put(column, StringUtils2.formatValueCell(context, stock.change, stock.decimals, stock.decimals, true));
                        break;
                    case 23:
                        // Change rate always uses 2 and 2 digits, whatever the stock's decimals
                        // are.
                        array.put(column, StringUtils2.formatValueCell(context, stock.changeRate, 2, 2, true));
                        break;
                    case 24:
                        // Turnover rate is narrowed to float before it is formatted with 2 and 2
                        // digits.
                        array.put(column, new PriceCell(DecimalUtils.format((float) stock.turnoverRate, 2, 2), valueColor));
                        break;
                    case 72:
                        array.put(column, StringUtils2.formatPriceCell(context, stock.averagePrice, basePrice, stock.decimals, stock.decimals));
                        break;
                    case 73:
                        array.put(column, StringUtils2.formatPriceCell(context, stock.settlePrice, basePrice, stock.decimals, stock.decimals));
                        break;
                    case 160:
                        // Open interest reuses the volume formatter and the stock's volumeUnit.
                        array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.openInterest, stock.volumeUnit.shortValue()), valueColor));
                        break;
                    case 171:
                        array.put(column, StringUtils2.formatValueCell(context, stock.theoreticalValue, stock.decimals, stock.decimals, false));
                        break;
                    case 172:
                        // The option measures use fixed digit counts, mostly 4 and 4. Delta and
                        // gamma pass 4 and 3.
                        array.put(column, StringUtils2.formatValueCell(context, stock.vega, 4, 4, true));
                        break;
                    case 173:
                        array.put(column, StringUtils2.formatValueCell(context, stock.theta, 4, 4, true));
                        break;
                    case 174:
                        array.put(column, StringUtils2.formatValueCell(context, stock.rho, 4, 4, true));
                        break;
                    case 175:
                        array.put(column, StringUtils2.formatValueCell(context, stock.premiumRate, 4, 4, true));
                        break;
                    case 176:
                        array.put(column, StringUtils2.formatValueCell(context, stock.breakEvenRate, 4, 4, true));
                        break;
                    case 177:
                        array.put(column, StringUtils2.formatValueCell(context, stock.impliedVolatility, 2, 2, true));
                        break;
                    case 178:
                        array.put(column, StringUtils2.formatValueCell(context, stock.intrinsicValue, stock.decimals, stock.decimals, false));
                        break;
                    case 179:
                        array.put(column, StringUtils2.formatValueCell(context, stock.timeValue, stock.decimals, stock.decimals, false));
                        break;
                    case 180:
                        array.put(column, StringUtils2.formatValueCell(context, stock.delta, 4, 3, false));
                        break;
                    case 181:
                        array.put(column, StringUtils2.formatValueCell(context, stock.gamma, 4, 3, true));
                        break;
                    case 182:
                        array.put(column, StringUtils2.formatValueCell(context, stock.leverage, 2, 2, true));
                        break;
                    case 183:
                        array.put(column, StringUtils2.formatValueCell(context, stock.effectiveLeverage, 2, 2, false));
                        break;
                    // Unknown column ids get the same blank cell as a missing stock.
                    default:
                        array.put(column, new PriceCell(context.getResources().getColor(R.color.ql_text_main)));
                        break;
                }
            } catch (Exception e) {
                array.put(column, new PriceCell(context.getResources().getColor(R.color.ql_text_main)));
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Requires a non-null stock, because the stock is read at once with no null check. There is
     * also no try, so any exception in one column ends the whole call. Ids 9, 11, 13, 19, 507 and
     * 508 put nothing, so SparseArray.get returns null for them. Unknown ids get a blank PriceCell
     * with no colour argument.
     */
    public static SparseArray<PriceCell> createDetailCells(Context context, StockData stock, List<Integer> columns) {
        SparseArray<PriceCell> array = new SparseArray<PriceCell>();
        // The initial 1 is always overwritten by one of the two branches below.
        int basePrice = 1;
        // Markets 1 and 2, and category 3 of market 18, use the previous close here, as in
        // createQuoteCells. Every other market compares against the previous settlement.
        if (stock.market == 1 || stock.market == 2 || (stock.market == 18 && stock.stockType == 3)) {
            basePrice = stock.preClose;
        } else {
            basePrice = stock.prevSettle;
        }
        // Almost every plain text and number column here uses this resource colour. Only volume
        // uses the framework's Color.BLUE.
        int qupanColor = context.getResources().getColor(R.color.text_blue);
        for (int i = 0; i < columns.size(); i++) {
            int column = columns.get(i);
            switch (column) {
                case 1:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.preClose, stock.lowPrice, stock.decimals, stock.decimals));
                    break;
                case 2:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.openPrice, basePrice, stock.decimals, stock.decimals));
                    break;
                case 3:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.highPrice, basePrice, stock.decimals, stock.decimals));
                    break;
                case 4:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.lowPrice, basePrice, stock.decimals, stock.decimals));
                    break;
                case 5:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.lastPrice, basePrice, stock.decimals, stock.decimals));
                    break;
                case 6:
                    // Volume and amount pass a fixed unit of 100 instead of the stock's
                    // volumeUnit. Current volume uses currentVolumeUnit, and the three fund-flow
                    // columns pass 1.
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.volume, 100), Color.BLUE));
                    break;
                case 7:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.amount, 100), qupanColor));
                    break;
                case 8:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.currentVolume, stock.currentVolumeUnit), qupanColor));
                    break;
                case 9:
                case 11:
                case 13:
                case 19:
                    break;
                case 10:
                    // Name and code are shown as plain text. Id 30 shows the code again under a
                    // second id.
                    array.put(column, new PriceCell(stock.name, qupanColor));
                    break;
                case 12:
                    array.put(column, new PriceCell(stock.code, qupanColor));
                    break;
                case 14:
                    // Amplitude and peRatio are narrowed to float and formatted with 4 and 2
                    // digits.
                    array.put(column, new PriceCell(DecimalUtils.format((float) stock.amplitude, 4, 2), qupanColor));
                    break;
                case 15:
                    // Change rate appears twice: id 15 goes through formatValueCell, and id 23
                    // goes through formatPriceCell with a reference of 0.
                    array.put(column, StringUtils2.formatValueCell(context, stock.changeRate, 2, 2, true));
                    break;
                case 16:
                    array.put(column, StringUtils2.formatValueCell(context, stock.volatility, 4, 2, true));
                    break;
                case 17:
                    array.put(column, StringUtils2.formatValueCell(context, stock.change, stock.decimals, stock.decimals, true));
                    break;
                case 18:
                    array.put(column, new PriceCell(DecimalUtils.format((float) stock.peRatio, 4, 2), qupanColor));
                    break;
                case 23:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.changeRate, 0, 2, 2));
                    break;
                case 24:
                    array.put(column, new PriceCell(DecimalUtils.format((float) stock.turnoverRate, 2, 2), qupanColor));
                    break;
                case 25:
                    array.put(column, StringUtils2.formatValueCell(context, stock.netRatio, 4, 2, false));
                    break;
                case 26:
                    array.put(column, StringUtils2.formatValueCell(context, stock.orderRatio, 2, 2, true));
                    break;
                case 30:
                    array.put(column, new PriceCell(stock.code, qupanColor));
                    break;
                case 40:
                    // The only column in either factory that goes through formatRatioCell.
                    array.put(column, StringUtils2.formatRatioCell(context, stock.fiveMinuteRatio, 2, 2));
                    break;
                case 42:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.mainInflow, 1), qupanColor));
                    break;
                case 43:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.mainOutflow, 1), qupanColor));
                    break;
                case 44:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.mainNetFlow, 1), qupanColor));
                    break;
                case 46:
                    array.put(column, StringUtils2.formatValueCell(context, stock.elasticity, 4, 2, true));
                    break;
                case 62:
                    // The close, open, buy, sell and net volume columns all use the stock's
                    // volumeUnit.
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.closeVolume, stock.volumeUnit.shortValue()), qupanColor));
                    break;
                case 72:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.averagePrice, basePrice, stock.decimals, stock.decimals));
                    break;
                case 73:
                    array.put(column, StringUtils2.formatPriceCell(context, stock.settlePrice, basePrice, stock.decimals, stock.decimals));
                    break;
                case 75:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.openVolume, stock.volumeUnit.shortValue()), qupanColor));
                    break;
                case 80:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.buyVolume, stock.volumeUnit.shortValue()), qupanColor));
                    break;
                case 84:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.sellVolume, stock.volumeUnit.shortValue()), qupanColor));
                    break;
                case 85:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.netVolume, stock.volumeUnit.shortValue()), qupanColor));
                    break;
                case 160:
                    array.put(column, new PriceCell(NumberFormatUtils.formatVolume(stock.openInterest, stock.volumeUnit.shortValue()), qupanColor));
                    break;
                case 163:
                    // Previous settlement is shown as a plain number, with decimals and
                    // settleDecimals as the two digit arguments.
                    array.put(column, new PriceCell(DecimalUtils.format((float) stock.prevSettle, stock.decimals, stock.settleDecimals), qupanColor));
                    break;
                case 501:
                    // The position counts (501 and 504 to 506) are shown through String.valueOf,
                    // with no unit scaling.
                    array.put(column, new PriceCell(String.valueOf(stock.openInterest), qupanColor));
                    break;
                case 502:
                    // The open-interest change is worked out here, cast to int and formatted
                    // against 0. For example, 1500 now and 1200 before gives 300.
                    array.put(column, StringUtils2.formatPriceCell(context, (int) (stock.openInterest - stock.preOpenInterest), 0, stock.decimals, stock.decimals));
                    break;
                case 503:
                    // Estimated settlement passes lowPrice as the reference and 2 as the last
                    // digit argument.
                    array.put(column, StringUtils2.formatPriceCell(context, stock.estimatedSettle, stock.lowPrice, stock.decimals, 2));
                    break;
                case 504:
                    array.put(column, new PriceCell(String.valueOf(stock.preOpenInterest), qupanColor));
                    break;
                case 505:
                    array.put(column, new PriceCell(String.valueOf(stock.buyPosition), qupanColor));
                    break;
                case 506:
                    array.put(column, new PriceCell(String.valueOf(stock.sellPosition), qupanColor));
                    break;
                // These ids put nothing into the array, the same as 9, 11, 13 and 19.
                case 507:
                case 508:
                    break;
                default:
                    // Unlike in createQuoteCells, the default cell here is built without a colour
                    // argument.
                    array.put(column, new PriceCell());
                    break;
            }

        }
        return array;
    }
}
