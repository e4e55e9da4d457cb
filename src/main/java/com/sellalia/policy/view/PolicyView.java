/*
 * Base chart view shared by the two-leg profit views. It draws the X and Y axis labels on top of
 * the parent's drawing and offers helpers for filling a profit series and measuring text.
 * Subclasses fill xLabels and yLabels and set the scale fields maxX, minX, maxY and rangeY, then
 * invalidate. Both onDraw here and drawSeries read that shared state, so the fields must be set
 * before any draw that uses them. resultData is a single object reused for every listener
 * callback.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.ChartTexts;
import app.chart.calc.PricePoint;

import com.central.zyqqb.R;
import com.sellalia.utils.LogUtil;
import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * PolicyView基本数据类，包含一些共有的属性以及方法
 */
public class PolicyView extends PolicyChartView {

    private static final String logTag = PolicyView.class.getSimpleName();
    protected OnResultListener resultListener;
    /**
     * Reused across updates, so a listener that keeps this reference sees its fields overwritten
     * by the next update.
     */
    protected ChartTexts resultData = new ChartTexts();

    public List<String> xLabels;
    public List<String> yLabels;

    /**
     * Price range mapped onto the plot width: drawSeries puts minX at paddingLeft + 2 and maxX at
     * paddingLeft + 2 + plotWidth.
     */
    protected int maxX;
    protected int minX;
    /**
     * maxY is the profit value at the top edge and rangeY the profit span over plotHeight, so a
     * profit of zero lands plotHeight / rangeY * maxY below paddingTop.
     */
    protected int maxY;
    protected int rangeY;

    protected Resources resources;

    public PolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        xLabels = new ArrayList<String>();
        yLabels = new ArrayList<String>();
    }

    /**
     * 绘制坐标x轴
     */
    private void drawXLabels(Canvas canvas) {
        if (xLabels == null || xLabels.size() == 0) {
            return;
        }
        LogUtil.logWarnWithTag(logTag,"----绘制X轴坐标----");
        Paint paint = new Paint();//设置画笔
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        paint.setTextSize(textSize);//设置文本大小
        paint.setAntiAlias(true);//抗锯齿
        // Baseline that roughly centres the text vertically in the bottom padding below the plot.
        float baseY = bottom + (paddingBottom - getTextHeight(paint)) / 2 + textSize;
        int i = 0;
        int count = xLabels.size();
        // The counter is bumped before use, so label i sits at paddingLeft + 2 * stepX * i. For
        // example, with paddingLeft 40 and stepX 50, three labels go to 140, 240 and 340. The last
        // one is right-aligned so that it ends at 340; the others are centred on their x.
        for (String label : xLabels) {
            i++;
            if (i == count) {
                canvas.drawText(label, paddingLeft + stepX * 2.0F * i - measureTextWidth(paint, label), baseY, paint);
            } else {
                float labelWidth = measureTextWidth(paint, label);//标记的宽度
                canvas.drawText(label, paddingLeft + stepX * 2.0F * i - labelWidth / 2, baseY, paint);
            }
        }
    }

    /**
     * 绘制坐标Y轴
     */
    private void drawYLabels(Canvas canvas) {
        if (yLabels == null || yLabels.size() == 0) {
            return;
        }
        LogUtil.logWarnWithTag(logTag,"----绘制Y轴坐标----");
        Paint paint = new Paint();
        paint.setTextSize(textSize);//设置文本大小
        paint.setAntiAlias(true);//抗锯齿
        int i = 0;
        for (String label : yLabels) {
            // Each label is right-aligned 6 px left of paddingLeft, and row i sits i * stepY below
            // paddingTop, moved down half a text height and up 6 px.
            float labelX = paddingLeft - measureTextWidth(paint, label) - 6;//平移X
            float labelY = paddingTop + i * stepY + getTextHeight(paint) / 2 - 6;// 平移Y
            // Colour follows the text: anything containing a minus uses the down colour, "0" and
            // the literal 损益值 use the main text colour, and everything else uses the up colour.
            if (label.contains("-")) {
                paint.setColor(resources.getColor(R.color.ql_price_down));
            } else if (TextUtils.equals(label, "0") || TextUtils.equals(label, "损益值")) {
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            } else {
                paint.setColor(resources.getColor(R.color.ql_price_up));
            }
            canvas.drawText(label, labelX, labelY, paint);
            i++;
        }
    }


    /**
     * A fresh Paint is built on each call, so callers can change its colour and text size without
     * affecting other callers. FILL with a small corner effect draws each closed series as a
     * filled shape with rounded corners.
     */
    protected Paint getFillPaint() {
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Labels are drawn after the parent's drawing so they sit on top of it; subclasses call
        // this first and then draw their curves over it.
        super.onDraw(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas);
    }

    /**
     * 图形数据更新后的回调
     */
    public interface OnResultListener {
        void onResult(ChartTexts result);
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one; subclasses skip the
     * callback while it is null.
     */
    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }


    /**
     * Maps each point's price to x and its syz to y using the scale fields, joins the points in
     * order and closes the path, so the shape is filled back to the first point. For example, with
     * minX 100, maxX 200 and plotWidth 400, a price of 150 maps to paddingLeft + 2 + 200. A null
     * or empty list draws nothing.
     */
    protected void drawSeries(Canvas canvas, Paint paint, List<PricePoint> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Path path = new Path();
        int i = 0;
        for (PricePoint fillPoint : list) {
            float x = paddingLeft + 2 + plotWidth / (maxX - minX) * (fillPoint.price - minX);
            float y = paddingTop + plotHeight / rangeY * (maxY - fillPoint.syz);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            i++;
        }
        try {
            path.close();
        } catch (Exception e) {
        }

        canvas.drawPath(path, paint);
    }

    /**
     * 计算画布文本占据的宽度
     */
    protected float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * 计算画布中文本的高度
     *
     * @param paint 画笔
     */
    protected float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Full line height from ascent to descent, which depends only on the paint and not on any
        // particular string.
        return metrics.descent - metrics.ascent;
    }


}
