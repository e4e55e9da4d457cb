/*
 * Draws an intraday chart on the grid laid out by TrendGridChart: a price line and an
 * average-price line in the upper area with seven price and percentage labels, and volume bars
 * with an open-interest line in the lower area. setTrendData stores the history and rebuilds both
 * axes, and setRealStock rebuilds the price axis from each quote, then appends or replaces the
 * latest minute point and rebuilds the volume axis. The price axis needs both a quote and a
 * history list, so its labels and the trend lines appear only once both are set. onDraw reparses
 * the label strings to scale each frame. A long press inside touchRect starts a crosshair, moves
 * update the selected point and notify OnMoveListener, and lifting the finger hides it.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TaskList;
import com.sellalia.common.bean.TrendItem;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import app.skin.res.manager.SkinManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TrendView extends TrendGridChart {
    /**
     * Seven strings from top to bottom, with index 3 the base price; every reader skips its work
     * unless the size is exactly 7.
     */
    private List<String> priceLabels; //价格标签
    private List<String> rateLabels; //涨跌幅标签
    /**
     * Three strings: the highest volume, half of it, and an empty bottom row.
     */
    private List<String> volumeLabels; //成交量刻度标签
    /**
     * Three strings: highest, middle and lowest open interest, each divided by volumeScale.
     */
    private List<String> openInterestLabels; //成交量区折线刻度标签
    private Resources resources;

    private TaskList trendData; // 走势历史数据
    private StockData realStock; // 实时行情
    private int priceDecimals; //价格精度
    /**
     * Stays 1 until a quote supplies volumeUnit, so the open-interest values are unscaled until
     * then.
     */
    private int volumeScale = 1; //折线数值缩小精度

    private float touchX = 0;
    private float touchY = 0;

    private OnMoveListener moveListener;
    private boolean showCrosshair = false;

    public TrendItem selectedPoint = null;
    private int selectedIndex = 0;

    /**
     * Set in drawTrendLines to the x of the last drawn point and used to keep the crosshair from
     * going past the line.
     */
    public float lineEndX;
    /**
     * Set by the long press and cleared on ACTION_UP; moves redraw the crosshair only while it is
     * set.
     */
    private boolean dragging;

    public TrendView(Context context) {
        super(context);
        initListeners(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(context);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners(context);
    }

    /**
     * The long press uses touchX and touchY, which onTouchEvent records on ACTION_DOWN before
     * super.onTouchEvent starts long-press detection.
     */
    private void initListeners(Context context) {
        resources = context.getResources();
        setOnLongClickListener(new OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                // 只有在touch的范围之内显示十字线
                if (touchRect.contains((int) touchX, (int) touchY)) {
                    dragging = true;
                    // Clamps the start position to the last point so the crosshair never sits to
                    // the right of the line.
                    touchX = touchX > lineEndX ? lineEndX : touchX;
                    showCrosshair = true;
                    updateSelectedPoint();
                    moveListener.onMove(showCrosshair, selectedPoint, touchX, gridHeight, priceTop);
                    invalidate();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid comes first, then labels, lines and bars, and the crosshair last so it stays on
        // top.
        super.onDraw(canvas);
        drawPriceLabels(canvas);
        drawVolumeLabels(canvas);
        drawTrendLines(canvas);
        drawVolumeBars(canvas);
        if (showCrosshair) {
            drawCrosshair(canvas);
        }
    }


    /**
     * With open interest ranging from 300 to 500 and volumeScale 1, the labels become 500, then
     * 500 less half of the 200 range, then 300. An empty list leaves the previous labels in place.
     */
    private void updateVolumeAxis(TaskList data) {
        if (data == null || data.items.size() == 0) {
            return;
        }

        TrendItem first = data.items.get(0);
        // Both maxima start from the first item, so the minimum starts from a real value rather
        // than zero.
        long maxVolume = first.volume;
        long maxOpenInterest = first.openInterest;

        for (TrendItem point : data.items) {
            maxVolume = Math.max(maxVolume, point.volume);
        }

        long minOpenInterest = maxOpenInterest;
        for (TrendItem point : data.items) {
            maxOpenInterest = Math.max(maxOpenInterest, point.openInterest);
            minOpenInterest = Math.min(minOpenInterest, point.openInterest);
        }

        volumeLabels = new ArrayList<>();
        volumeLabels.add(String.valueOf(maxVolume));
        volumeLabels.add(String.valueOf(DecimalUtils.divideLongToInt(maxVolume, 2)));
        volumeLabels.add("");

        openInterestLabels = new ArrayList<>();
        openInterestLabels.add(String.valueOf(maxOpenInterest / volumeScale));
        openInterestLabels.add(String.valueOf((maxOpenInterest - DecimalUtils.divideLongToInt(maxOpenInterest - minOpenInterest, 2)) / volumeScale));
        openInterestLabels.add(String.valueOf(minOpenInterest / volumeScale));
    }

    /**
     * 画成交量刻度标签
     */

    private void drawVolumeLabels(Canvas canvas) {
        if (this.volumeLabels == null) {
            return;
        }
        if (this.volumeLabels.size() != 3) {
            return;
        }

        Paint mpaint = new Paint();
        mpaint.setColor(resources.getColor(R.color.ql_trend_line_cc));
        mpaint.setTextSize(textSize);
        mpaint.setAntiAlias(true);
        for (int i = 0; i < 3; i++) {
            String lab = this.volumeLabels.get(i);
            float tx = chartLeft + 6;
            // Rows start at volumeTop, rowHeight apart, and each baseline sits one text height
            // plus 6 below its row line so the text stays inside the row.
            float ty = volumeTop + this.rowHeight * i + getTextHeight(mpaint) + 6;
            canvas.drawText(lab.toString(), tx, ty, mpaint);
        }
        if (this.openInterestLabels == null) {
            return;
        }
        if (this.openInterestLabels.size() != 3) {
            return;
        }
        // This only changes the paint color. openInterestLabels are never drawn here.
        if (!TextUtils.equals(this.openInterestLabels.get(0), "0")) {
            mpaint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        }

    }

    /**
     * 画价格标签
     */
    private void drawPriceLabels(Canvas canvas) {
        if (this.priceLabels == null) {
            return;
        }
        if (this.priceLabels.size() != 7) {
            return;
        }
        Paint mpaint = new Paint();
        mpaint.setTextSize(textSize);
        mpaint.setAntiAlias(true);

        for (int i = 0; i < 7; i++) {
            float x = chartLeft + 6;
            // Rate labels are right-aligned 6 pixels inside the right padding; rateLabels is built
            // alongside priceLabels, so it has the same seven rows.
            float x_rate = getWidth() - rightPadding - getTextWidth(mpaint, rateLabels.get(i)) - 6;
            // By default the text is centred on its row line; row 0 is pushed below the top edge
            // and row 6 raised above the bottom so neither is clipped.
            float y = priceTop + this.rowHeight * i + getTextHeight(mpaint) / 2f - textSize / 4f;
            // Rows above the base price use the up color, the base row uses the main text color,
            // and rows below use the down color.
            if (i >= 0 && i < 3) {
                if (i == 0) {
                    y = priceTop + this.rowHeight * i + getTextHeight(mpaint);
                }
                mpaint.setColor(resources.getColor(R.color.ql_price_up));
            } else if (i == 3) {
                mpaint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            } else {
                if (i == 6) {
                    y = priceTop + this.rowHeight * i - getTextHeight(mpaint) / 2f;
                }
                mpaint.setColor(resources.getColor(R.color.ql_price_down));
            }
            canvas.drawText(this.priceLabels.get(i), x, y, mpaint);
            canvas.drawText(rateLabels.get(i), x_rate, y, mpaint);
        }
    }

    /**
     * 画走势图线
     */
    private void drawTrendLines(Canvas canvas) {
        if (trendData == null || trendData.items == null || trendData.items.size() == 0) {
            return;
        }
        if (this.priceLabels == null) {
            return;
        }
        if (this.priceLabels.size() != 7) {
            return;
        }

        // The labels are decimal strings, so they are scaled back to the integer units of
        // point.price; with 2 decimals, a label of 12.34 becomes 1234.
        float max_price = (float) (Float.parseFloat(this.priceLabels.get(0)) * Math.pow(10, priceDecimals));
        float min_price = (float) (Float.parseFloat(this.priceLabels.get(6)) * Math.pow(10, priceDecimals));

        Path path = new Path();
        Path path2 = new Path();
        Path path3 = new Path();

        int item = 0;
        for (TrendItem point : this.trendData.items) {
            // Each point steps hourWidth/60, one minute, so point i is drawn i minutes right of
            // chartLeft.
            float x = chartLeft + hourWidth / 60f * item;
            // Maps the top label to priceTop and the bottom label to the bottom of the price area;
            // with max 1100, min 900 and priceHeight 200, a price of 1000 lands 100 below
            // priceTop.
            float y = max_price == min_price ? priceTop + priceHeight / 2f : priceTop + priceHeight / (max_price - min_price) * (max_price - point.price);
            // averagePrice is treated as carrying 4 decimals and is divided down to priceDecimals.
            // With 2 decimals, an average of 123400 becomes 1234. If the top and bottom labels are
            // equal, both lines are drawn at the middle of the price area.
            float y2 = (float) (max_price == min_price ? priceTop + priceHeight / 2f : priceTop + priceHeight / (max_price - min_price) * (max_price - point.averagePrice / Math.pow(10, 4 - priceDecimals)));


            if (item == 0) {
                path.moveTo(x, y);
                path2.moveTo(x, y);
                path3.moveTo(x, y2);
            } else {
                path.lineTo(x, y);
                path2.lineTo(x, y);
                path3.lineTo(x, y2);
            }
            item++;
        }
        // The loop leaves item one past the last point, so it is stepped back to that point's
        // index before computing lineEndX.
        item--;
        lineEndX = chartLeft + hourWidth / 60f * item;
        Paint paint3 = new Paint();
        PathEffect effect3 = new CornerPathEffect(2);
        paint3.setPathEffect(effect3);
        paint3.setAntiAlias(true);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(2);
        paint3.setColor(resources.getColor(R.color.ql_yellow));
        // The average line is drawn first so the price line is painted over it where they cross.
        canvas.drawPath(path3, paint3);


        Paint paint = new Paint();
        PathEffect effect = new CornerPathEffect(2);
        paint.setPathEffect(effect);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(resources.getColor(R.color.ql_price_up));
        canvas.drawPath(path, paint);
    }



    /**
     * 画成交量
     */
    private void drawVolumeBars(Canvas canvas) {
        if (trendData == null || trendData.items == null || trendData.items.size() == 0) {
            return;
        }

        if (this.volumeLabels == null) {
            return;
        }
        if (this.volumeLabels.size() != 3) {
            return;
        }
        // The scale comes back from the label string, so it matches the value shown on the axis.
        float maxVolume = Float.parseFloat(this.volumeLabels.get(0));
        if (this.openInterestLabels == null) {
            return;
        }
        if (this.openInterestLabels.size() != 3) {
            return;
        }
        float maxOpenInterest = Float.parseFloat(this.openInterestLabels.get(0));
        float minOpenInterest = Float.parseFloat(this.openInterestLabels.get(2));

        Paint paint = new Paint();
        PathEffect effect = new CornerPathEffect(2);
        paint.setPathEffect(effect);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        int item = 0;
        Path path = new Path();
        for (TrendItem point : trendData.items) {
            // The 2-pixel offset moves each bar off the chart's left edge; the open-interest line
            // uses the same x.
            float x = chartLeft + hourWidth / 60f * item + 2;
            // Bar height is proportional to volume, with maxVolume, the top label, at the full
            // volumeHeight. A maxVolume of 0 makes the division infinite.
            float y = volumeTop + volumeHeight / (maxVolume - 0) * (maxVolume - point.volume);
            // The first bar keeps the paint's default color. From the second bar on, a bar is
            // up-colored when its volume exceeds the previous bar's, and down-colored otherwise.
            if (item > 0) {
                TrendItem previous = trendData.items.get(item - 1);
                if (previous.volume < point.volume) {
                    paint.setColor(resources.getColor(R.color.ql_price_up));
                } else {
                    paint.setColor(resources.getColor(R.color.ql_price_down));
                }
            }
            // Each bar is a vertical stroke from its height down to volumeBottom.
            canvas.drawLine(x, y, x, volumeBottom, paint);


            // The open-interest line spans maxOpenInterest to minOpenInterest. These bounds are
            // read back from labels already divided by volumeScale, and openInterest/volumeScale
            // is integer division. When every point has the same open interest, maxOpenInterest
            // equals minOpenInterest and the division is by zero.
            float y2 = volumeTop + volumeHeight / (maxOpenInterest - minOpenInterest) * (maxOpenInterest - point.openInterest / volumeScale);

            if (item == 0) {
                path.moveTo(x, y2);
            } else {
                path.lineTo(x, y2);
            }
            item++;
        }
        // The open-interest path is stroked once, after all bars, in the main text color.
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawPath(path, paint);
    }


    public interface OnMoveListener {
        /**
         * Receives the crosshair state, the selected point, the crosshair x and the grid metrics
         * the listener needs to place its own overlay.
         */
        void onMove(boolean showCrosshair, TrendItem selectedPoint, float touchX, float gridHeight, float top);
    }

    public void updateSelectedPoint() {
        if (trendData.items.size() <= 0) {
            return;
        }
        // 按触摸位置换算成一个交易日241个分钟点中的序号
        selectedIndex = (int) ((touchX - chartLeft) * 241f / (getWidth() - rightPadding - chartLeft));
        if (selectedIndex <= 0) {
            selectedIndex = 0;
        }

        // Also caps the index at the last loaded point, so on a partial day the selection stops at
        // the newest minute.
        if (selectedIndex >= trendData.items.size() - 1) {
            selectedIndex = trendData.items.size() - 1;
        }
        LogUtil.logWarnWithTag("TrendView", "当前按下241分钟的 第几分钟" + selectedIndex);
        selectedPoint = trendData.items.get(selectedIndex);
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no data ignores the gesture, and Android then sends no further
        // events of that gesture to this view.
        if (trendData == null || trendData.items.size() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 只有在touch的范围之内显示十字线
                if (touchRect.contains((int) event.getX(), (int) event.getY()) && dragging) {
                    touchX = event.getX();
                    touchX = touchX > lineEndX ? lineEndX : touchX;
                    showCrosshair = true;
                    updateSelectedPoint();
                    moveListener.onMove(showCrosshair, selectedPoint, touchX, gridHeight, priceTop);
                    invalidate();
                    // Keeps a scrolling parent from taking over the move while the crosshair is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN only records the position that the long press later checks against
                // touchRect.
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Ending the gesture reports a hidden crosshair to the listener along with the
                // last selected point.
                dragging = false;
                showCrosshair = false;
                moveListener.onMove(showCrosshair, selectedPoint, touchX, gridHeight, priceTop);
                invalidate();
                break;
            default:
                break;
        }

        // super.onTouchEvent handles long-press detection, which is what triggers the long-click
        // listener.
        return super.onTouchEvent(event);
    }

    /**
     * 画十字交点
     */
    private void drawCrosshair(Canvas canvas) {

        // 十字线
        if (selectedPoint == null) {
            return;
        }
        Paint mpaint = new Paint();
        mpaint.setStrokeWidth(2);
        mpaint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        // The vertical line follows the raw touchX and spans both the price and volume areas.
        canvas.drawLine(touchX, priceTop, touchX, chartBottom, mpaint);

        mpaint.setAntiAlias(true);
        mpaint.setStyle(Paint.Style.FILL);
        mpaint.setStrokeWidth(1);
        mpaint.setColor(resources.getColor(R.color.ql_price_up));

        float max_price = (float) (Float.parseFloat(this.priceLabels.get(0)) * Math.pow(10, priceDecimals));
        float min_price = (float) (Float.parseFloat(this.priceLabels.get(6)) * Math.pow(10, priceDecimals));

        // The dot is placed from selectedIndex, so it sits on a drawn point even when touchX lies
        // between two points.
        float x = chartLeft + hourWidth / 60f * selectedIndex;
        float y = max_price == min_price ? priceTop + priceHeight / 2f : priceTop + priceHeight / (max_price - min_price) * (max_price - selectedPoint.price);
        // 走势线上的中心点（实际走势上的点）
        canvas.drawCircle(x, y, 5f, mpaint);
        //半径为10的圆环
        mpaint.setStyle(Paint.Style.STROKE);
        mpaint.setStrokeWidth(2);
        canvas.drawCircle(x, y, 10f, mpaint);
    }


    /**
     * The price axis uses the latest stored quote and is skipped if none has arrived yet;
     * postInvalidate lets this be called off the UI thread.
     */
    public void setTrendData(TaskList data, int requestState) {
        this.trendData = data;
        updatePriceAxis(realStock);
        updateVolumeAxis(data);
        postInvalidate();
    }


    public void setRealStock(StockData data) {
        if (data == null) {
            return;
        }
        // The axis is rebuilt from every non-null quote, including those after 15:00 that add no
        // point.
        updatePriceAxis(data);
        this.realStock = data;
        // quoteTime is an HHMMSS integer, as the comparisons against 93000, 113000, 130000 and
        // 150000 show.
        if (data.quoteTime >= 150000) { // 15:00:00 之后不再追加走势点
            return;
        }
        TrendItem trendItem = new TrendItem();
        trendItem.price = data.lastPrice;
        trendItem.averagePrice = data.averagePrice;
        long volume = data.volume;
        // The point takes the quote's currentVolume as its volume and its open interest from the
        // quote.
        trendItem.volume = data.currentVolume;
        trendItem.amount = 0;
        trendItem.openInterest = data.openInterest;

        LogUtil.logVerboseWithTag("TrendView", "走势推送 行情时间:" + data.quoteTime);

        if (trendData == null || trendData.items == null) {
            return;
        }

        int size = trendData.items.size();
        // An empty history gets its first point, stamped 09:30, once the quote time reaches
        // 09:30:00.
        if (size == 0 && data.quoteTime >= 93000) {
            trendItem.time = "09:30";
            trendData.items.add(trendItem);
        } else if (size > 0) {
            // Points are only added or replaced between 09:30 and 11:30 and from 13:00 to 15:00;
            // outside these windows the volume axis is still rebuilt and the view redrawn.
            if ((data.quoteTime > 93000 && data.quoteTime < 113000) || (data.quoteTime >= 130000 && data.quoteTime <= 150000)) {
                String lastTime = trendData.items.get(size - 1).time;
                LogUtil.logVerboseWithTag("TrendView", "size：" + size + "历史走势最后一点的时间:" + lastTime);
                if (TextUtils.isEmpty(lastTime) || !lastTime.contains(":")) {
                    return;
                }
                try {
                    // Converts the last point's HH:mm into HHMMSS: 10:31 becomes 1031 and then
                    // 103100, and 09:35 becomes 935 and then 93500.
                    lastTime = lastTime.replace(":", "");
                    if (lastTime.startsWith("0")) {
                        lastTime = lastTime.substring(1);
                    }
                    LogUtil.logVerboseWithTag("TrendView", "行情时间:" + lastTime);
                    int currDate = Integer.parseInt(lastTime) * 100;
                    LogUtil.logVerboseWithTag("TrendView", "行情时间:" + currDate);
                    // A quote older than the last point is dropped without redrawing.
                    if ((data.quoteTime - currDate) < 0) {
                        return;
                    }
                    // A gap under 60 in HHMMSS terms falls within the same minute: 103145 minus
                    // 103100 is 45, which replaces the last point, while 103205 gives 105 and adds
                    // one.
                    if ((data.quoteTime - currDate) < 60) {
                        LogUtil.logVerboseWithTag("TrendView", "替换最后一点走势");
                        String time = DateUtils.formatTimeString(data.quoteTime);
                        // Keeps the first five characters of the formatted time, the same length
                        // as a stamp like 10:31.
                        trendItem.time = time.substring(0, 5);
                        trendData.items.remove(size - 1);
                        trendData.items.add(trendItem);
                    } else {
                        LogUtil.logVerboseWithTag("TrendView", "新增一点走势");
                        String time = DateUtils.formatTimeString(data.quoteTime);
                        trendItem.time = time.substring(0, 5);
                        trendData.items.add(trendItem);
                    }
                } catch (Exception e) {
                    // Any parse failure returns before the axes are rebuilt, leaving the list and
                    // the labels unchanged.
                    return;
                }
            }
        }
        LogUtil.logVerboseWithTag("TrendView", "更新走势");
        updateVolumeAxis(trendData);
        postInvalidate();
    }

    /**
     * 走势图显示十字线
     *
     * @param showLine 十字线显示与否
     * @param x        x轴坐标
     */
    public void setShowLine(boolean showLine, float x) {
        // Lets another view drive the crosshair; selectedPoint and selectedIndex are not
        // recomputed, so the dot stays where the last touch put it.
        showCrosshair = showLine;
        touchX = x;
        invalidate();
    }

    /**
     * 更新Y轴数据
     */
    private void updatePriceAxis(StockData realStock) {
        if (realStock == null || trendData == null) {
            return;
        }
        priceLabels = new ArrayList<>();

        priceDecimals = realStock.decimals;
        volumeScale = realStock.volumeUnit;
        // The range starts at the quote's high and low and widens to cover every average price;
        // averagePrice carries 4 decimals, so with 2 decimals, 123400 becomes 1234.
        int max_price = Math.max(0, realStock.highPrice);
        int min_price = realStock.lowPrice;
        for (TrendItem point : trendData.items) {
            max_price = (int) Math.max(max_price, (point.averagePrice * Math.pow(10, realStock.decimals) / 10000));
            min_price = (int) Math.min(min_price, (point.averagePrice * Math.pow(10, realStock.decimals) / 10000));
        }
        // Market codes 1 and 2, or 18 with stockType 3, take preClose as the base price; every
        // other quote uses prevSettle.
        boolean fund = (realStock.market == 1 || realStock.market == 2
                || (realStock.market == 18 && realStock.stockType == 3));
        int initPrice = fund ? realStock.preClose : realStock.prevSettle;

        int top = max_price - initPrice;
        int bottom = initPrice - min_price;

        // The axis is made symmetric around the base using the larger side. With base 1000, max
        // 1090 and min 950, top is 90, and a space of 30 gives 1090, 1060, 1030, 1000, 970, 940
        // and 910, extending below the actual low.
        if (top >= bottom) {
            int space = DecimalUtils.divideToInt(top, 3);

            priceLabels.add(DecimalUtils.divideByTenPowToString(max_price, realStock.decimals, realStock.decimals));//0
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.subtractToInt(max_price, space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.addToInt(initPrice, space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(initPrice, realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.subtractToInt(initPrice, space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.addToInt(DecimalUtils.subtractToInt(initPrice, top), space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.subtractToInt(initPrice, top), realStock.decimals, realStock.decimals));

        } else {

            int space = DecimalUtils.divideToInt(bottom, 3);

            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.addToInt(initPrice, bottom), realStock.decimals, realStock.decimals));//0
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.subtractToInt(DecimalUtils.addToInt(initPrice, bottom), space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.addToInt(initPrice, space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(initPrice, realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.subtractToInt(initPrice, space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(DecimalUtils.addToInt(min_price, space), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.divideByTenPowToString(min_price, realStock.decimals, realStock.decimals));
        }


        // Each rate is a row's percentage change from the base row 3, whose own label is fixed at
        // 0.00%.
        rateLabels = new ArrayList<>();
        rateLabels.add(formatRate(0));
        rateLabels.add(formatRate(1));
        rateLabels.add(formatRate(2));
        rateLabels.add("0.00%");
        rateLabels.add(formatRate(4));
        rateLabels.add(formatRate(5));
        rateLabels.add(formatRate(6));
    }

    private String formatRate(int i) {
        if (priceLabels == null) {
            return "";
        }

        if (priceLabels.size() != 7) {
            return "";
        }
        String string;

        // The values pass through float before BigDecimal, so the difference may carry binary
        // error until it is rounded to 2 places HALF_UP; a label of 10.90 over a base of 10.00
        // gives 9.00%.
        BigDecimal number1 = new BigDecimal(Float.valueOf(priceLabels.get(i)).doubleValue() - Float.valueOf(priceLabels.get(3)).doubleValue());
        BigDecimal number2 = new BigDecimal(Float.valueOf(priceLabels.get(3)).doubleValue());

        try {
            string = number1.multiply(new BigDecimal(100)).divide(number2, 2, BigDecimal.ROUND_HALF_UP).toString() + "%";
        } catch (Exception e) {
            string = "0.0%";
        }

        return string;
    }

}
