/*
 * Draws the empty frame shared by the strategy charts. On every onDraw it recomputes the plot
 * geometry from the current view size, fills the plot area white, draws black axes along the left
 * and bottom, and overlays a dashed grey grid. Subclasses that call super.onDraw first therefore
 * find paddingLeft, plotWidth, plotHeight and the steps refreshed for the current size before they
 * place their own data.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 策略交易图基类
 */

public class PolicyChartView extends View{

    public int viewWidth;
    public int viewHeight;
    protected float stepX;
    protected float stepY;
    protected float paddingLeft;
    protected float bottom;
    protected float plotHeight;
    protected float plotWidth;

    // 全局参数
    public float textSize = 22;
    protected float paddingTop = 20;
    protected float paddingBottom = 60;
    protected float paddingRight = 20;

    public PolicyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Worked example for an 800x600 view: paddingLeft 100, bottom 540, plotHeight 600-20-60 = 520,
     * plotWidth 800-100-20 = 680, stepY 52 and stepX 85.
     */
    private void computeLayout(){
        //画布高宽
        viewHeight = getHeight();
        viewWidth = getWidth();

        //坐标系原点坐标
        paddingLeft = viewWidth / 8f;
        bottom = viewHeight - paddingBottom;

        //坐标系绘制区域大小
        plotHeight = viewHeight - paddingTop - paddingBottom;
        plotWidth = viewWidth - paddingLeft - paddingRight;

        //x,y轴上格距
        stepY = plotHeight / 10f;
        stepX = plotWidth / 8f;
    }

    /**
     * One static effect is shared by all instances; dashes and gaps alternate 8 and 6 px, starting
     * 1 px into the pattern.
     */
    private static final PathEffect dashEffect =
            new DashPathEffect(new float[]{8, 6, 8, 6}, 1); // 虚线效果 8px绘制 6px间隔

    /**
     * 绘制网格
     */
    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(dashEffect);
        // 绘制垂直线（纵向）
        for (int i = 1; i <= 7; i++) {
            float x = paddingLeft + 2 + i * stepX;
            canvas.drawLine(x, paddingTop, x, bottom, paint);
        }
        // 绘制水平线（横向）
        for (int i = 1; i <= 9; i++) {
            float y = paddingTop  +  i * stepY;
            canvas.drawLine(paddingLeft + 2, y, viewWidth - paddingRight, y, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is reset to transparent on each draw, so only the white rectangle paints
        // the plot area.
        setBackgroundResource(android.R.color.transparent);
        computeLayout();
        // 绘制图表框架
        drawAxes(canvas);
    }

    private void drawAxes(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // 绘制图表区域背景
        canvas.drawRect(paddingLeft,
                paddingTop,
                viewWidth - paddingRight,
                bottom,
                paint);

        // 绘制坐标轴
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        // y轴
        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, bottom, paint);
        // x轴
        canvas.drawLine(paddingLeft, bottom, viewWidth - paddingRight, bottom, paint);

        // The grid is drawn last so its dashes lie over the white background.
        drawGrid(canvas);
    }
}
