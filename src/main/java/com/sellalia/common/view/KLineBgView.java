/*
 * Works out the vertical layout of a K-line chart from the view size and draws its background
 * grid. onSizeChanged turns the height into nine equal rows: six for the main chart and three for
 * the lower chart, with text-height bands above and between them. It stores the band edges in
 * protected fields for subclasses to draw against. onDraw only reads those fields and skips
 * drawing until a positive row height exists.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.central.zyqqb.R;

/**
 * K线图的背景网格和布局尺寸。自上而下：均线图例区（topMargin）、主图 6 格（midSpacing，每格
 * rowStep）、日期和副图图例区（bottomMargin）、副图 3 格（rsiHeight）。子类在这些尺寸上绘图。
 */
public class KLineBgView extends View {

    /** 显示类型，由外层设置 */
    public int type;

    /**
     * Coordinate text size read from resources in init; onSizeChanged uses it to size the legend
     * and date bands.
     */
    protected float textSize;
    protected int viewWidth;
    protected float leftMargin = 2.0f;
    protected float rightMargin = 2.0f;
    protected float topMargin;
    protected float bottomMargin;
    protected float legendPadding = 4.0f;
    /** 主图高度 */
    protected float midSpacing;
    /** 每格高度 */
    protected float rowStep;
    /**
     * Bottom edge of the main chart, equal to topMargin plus midSpacing.
     */
    protected float mainBottom;
    /**
     * Top edge of the lower chart, one bottomMargin band below mainBottom.
     */
    protected float lowerTop;
    protected float lowerBottom;
    /** 副图高度 */
    protected float rsiHeight;
    protected float contentWidth;
    protected float centerX;
    protected float topEdge;
    /**
     * Outer box covering both charts, from the left and top margins to the right margin and
     * lowerBottom, truncated to ints.
     */
    protected Rect contentRect = new Rect();
    protected PathEffect dashEffect = new DashPathEffect(new float[]{8, 4}, 1);

    private Paint gridPaint;

    public KLineBgView(Context context) {
        super(context);
        init(context);
    }

    public KLineBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // init runs from every constructor, so textSize and gridPaint are set before the first
        // onSizeChanged or onDraw.
        textSize = context.getResources().getDimension(R.dimen.text_coordinate);
        gridPaint = new Paint();
        gridPaint.setColor(context.getResources().getColor(R.color.ql_divider));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.0f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // The text height comes from a fresh Paint with only the text size set, so the bands
        // depend on the font size alone.
        float textHeight = getTextHeight(paint);

        viewWidth = w;
        // 均线图例最多两行
        topMargin = textHeight * 2 + 10;
        bottomMargin = textHeight * 3;
        // The height left after both text bands, minus 2 px, is split into nine rows. With h 500
        // and text height 20, topMargin is 50 and bottomMargin 60, so rowStep is 388 / 9 ≈ 43.1
        // and lowerBottom ends at 498. A view too short for the bands gives 0 instead of a
        // negative row.
        rowStep = Math.max(0, (h - topMargin - bottomMargin - 2) / 9.0f);
        midSpacing = rowStep * 6;
        mainBottom = topMargin + midSpacing;
        lowerTop = mainBottom + bottomMargin;
        rsiHeight = rowStep * 3;
        lowerBottom = lowerTop + rsiHeight;
        contentWidth = w - leftMargin - rightMargin;
        centerX = w / 2.0f;
        topEdge = topMargin;
        contentRect.set((int) leftMargin, (int) topMargin, (int) (w - rightMargin), (int) lowerBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A height of zero or a view too small for the bands leaves nothing to draw.
        if (rowStep <= 0) {
            return;
        }
        float right = viewWidth - rightMargin;
        canvas.drawRect(leftMargin, topMargin, right, mainBottom, gridPaint);
        canvas.drawRect(leftMargin, lowerTop, right, lowerBottom, gridPaint);
        // Five inner lines split the main chart into its six rows; the next loop splits the lower
        // chart into three.
        for (int i = 1; i < 6; i++) {
            float y = topMargin + rowStep * i;
            canvas.drawLine(leftMargin, y, right, y, gridPaint);
        }
        for (int i = 1; i < 3; i++) {
            float y = lowerTop + rowStep * i;
            canvas.drawLine(leftMargin, y, right, y, gridPaint);
        }
        // Three vertical lines at quarters of contentWidth, drawn through both charts so their
        // columns line up.
        for (int i = 1; i < 4; i++) {
            float x = leftMargin + contentWidth * i / 4.0f;
            canvas.drawLine(x, topMargin, x, mainBottom, gridPaint);
            canvas.drawLine(x, lowerTop, x, lowerBottom, gridPaint);
        }
    }

    /** 文字高度 */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height, rounded up to whole
        // pixels.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    public float getTextWidthOf(Paint paint, String text) {
        // A null text measures as 0 wide.
        return text == null ? 0 : paint.measureText(text);
    }
}
