/*
 * Draws the background grid of an intraday chart and computes layout sizes that subclasses read
 * through protected fields. onSizeChanged splits the height into eight equal rows, six for price
 * and two for volume, with a gap for time labels between them, and splits the width into four hour
 * columns. onDraw then strokes the two area borders, the row and hour lines, and five time labels.
 * The sizes stay zero until the first size change, and drawing waits for them.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.central.zyqqb.R;

/**
 * 分时图的背景网格和布局尺寸：上面价格区 6 格（priceHeight），中间时间刻度，下面成交量区 2 格
 * （volumeHeight）。横向 4 个小时，每小时宽 hourWidth。
 */
public class TrendGridChart extends View {

    /**
     * Five labels mark the five column boundaries; the middle one spans the midday break.
     */
    private static final String[] TIME_LABELS = {"09:30", "10:30", "11:30/13:00", "14:00", "15:00"};

    protected float textSize;
    protected float chartLeft = 2.0f;
    protected float rightPadding = 2.0f;
    protected float priceTop = 2.0f;
    protected float priceHeight;
    /** 每格高度 */
    protected float rowHeight;
    protected float volumeTop;
    protected float volumeHeight;
    protected float volumeBottom;
    protected float chartBottom;
    protected float hourWidth;
    /** 价格区顶到成交量区底的高度 */
    protected float gridHeight;
    /**
     * Covers the plotting area from chartLeft and priceTop to the right padding and chartBottom,
     * and is refreshed on every size change.
     */
    protected Rect touchRect = new Rect();

    private Paint gridPaint;
    private Paint labelPaint;
    private float timeGap;

    public TrendGridChart(Context context) {
        super(context);
        init(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textSize = context.getResources().getDimension(R.dimen.text_coordinate);
        gridPaint = new Paint();
        gridPaint.setColor(context.getResources().getColor(R.color.ql_divider));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.0f);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(context.getResources().getColor(R.color.ql_trend_line_cc));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The label gap is 1.6 times the text height.
        timeGap = getTextHeight(labelPaint) * 1.6f;
        // Example: h = 400 with a text height of 20 gives a gap of 32 and rows of (400-2-32-2)/8 =
        // 45.5, so price height is 273, volumeTop is 307 and volumeBottom is 398. Math.max keeps
        // very small views at 0.
        rowHeight = Math.max(0, (h - priceTop - timeGap - 2) / 8.0f);
        priceHeight = rowHeight * 6;
        volumeTop = priceTop + priceHeight + timeGap;
        volumeHeight = rowHeight * 2;
        volumeBottom = volumeTop + volumeHeight;
        chartBottom = volumeBottom;
        gridHeight = chartBottom - priceTop;
        // Four equal columns inside the side paddings; width 400 gives (400-4)/4 = 99.
        hourWidth = (w - chartLeft - rightPadding) / 4.0f;
        touchRect.set((int) chartLeft, (int) priceTop, (int) (w - rightPadding), (int) chartBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onSizeChanged has produced a positive row height.
        if (rowHeight <= 0) {
            return;
        }
        float right = getWidth() - rightPadding;
        canvas.drawRect(chartLeft, priceTop, right, priceTop + priceHeight, gridPaint);
        canvas.drawRect(chartLeft, volumeTop, right, volumeBottom, gridPaint);
        // Five inner lines split the price area into six rows; the single line below splits volume
        // into two.
        for (int i = 1; i < 6; i++) {
            float y = priceTop + rowHeight * i;
            canvas.drawLine(chartLeft, y, right, y, gridPaint);
        }
        canvas.drawLine(chartLeft, volumeTop + rowHeight, right, volumeTop + rowHeight, gridPaint);
        // Places the label baseline inside the gap; a gap of 32 and text of 20 put it 24 px below
        // the price area.
        float labelY = priceTop + priceHeight + (timeGap + getTextHeight(labelPaint)) / 2 - 2;
        for (int i = 0; i <= 4; i++) {
            float x = chartLeft + hourWidth * i;
            // Only the three inner hour lines are drawn, because the rectangles already form the
            // outer edges.
            if (i > 0 && i < 4) {
                canvas.drawLine(x, priceTop, x, priceTop + priceHeight, gridPaint);
                canvas.drawLine(x, volumeTop, x, volumeBottom, gridPaint);
            }
            // 首尾标签不超出边框
            float width = getTextWidth(labelPaint, TIME_LABELS[i]);
            // The first label starts at its line, the last one ends at its line, and the others
            // are centered on theirs.
            float labelX = i == 0 ? x : (i == 4 ? x - width : x - width / 2);
            canvas.drawText(TIME_LABELS[i], labelX, labelY, labelPaint);
        }
    }

    /** 文字高度 */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, rounded up.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    public float getTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }
}
