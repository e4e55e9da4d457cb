/*
 * Toggle drawn as a rounded track with a white knob, green when opened and light gray when closed.
 * On finger release it flips its own state when no listener is set. Otherwise it asks the listener
 * to open or close it, and opened stays unchanged until someone calls setOpened.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关。点击时告诉监听者要打开或关闭，由监听者调用 setOpened 改变状态；没有监听者时自己切换。
 */
public class SwitchView extends View {

    private boolean opened;
    private OnStateChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * The only way the drawn state changes; invalidate schedules the redraw.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50×30 dp, and resolveSize lets an exact or smaller parent constraint win.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        // A radius of half the height makes the track ends semicircles that the knob fits into.
        float radius = height / 2;
        paint.setColor(opened ? Color.parseColor("#4CD864") : Color.parseColor("#E5E5E5"));
        rect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob center sits one radius in from the right end when opened and from the left end
        // when closed.
        float cx = opened ? getWidth() - radius : radius;
        // Two pixels less than the radius leaves a rim of track color around the knob.
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch leaves the touch unconsumed, so the parent can handle it.
            return false;
        }
        // Acts only on release, and only once per gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener == null) {
                setOpened(!opened);
            } else if (opened) {
                listener.onSwitchClosed(this);
            } else {
                listener.onSwitchOpened(this);
            }
        }
        // Consuming ACTION_DOWN is what makes the later ACTION_UP arrive here.
        return true;
    }

    public interface OnStateChangedListener {
        void onSwitchOpened(View view);

        void onSwitchClosed(View view);
    }
}
