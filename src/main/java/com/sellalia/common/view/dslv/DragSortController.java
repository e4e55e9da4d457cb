/*
 * Touch listener that decides when a DragSortListView row drag begins, then feeds moves and the
 * release to the list. On down it records which row's handle was hit. In ON_DOWN mode the drag
 * starts at once; otherwise it starts on the first move more than 10 px from the down point. While
 * the list reports dragging, moves call dragTo and up or cancel calls stopDrag.
 */
package com.sellalia.common.view.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * DragSortListView 的触摸监听：在行内 dragHandleId 指定的把手上按下（ON_DOWN）或按下后移动
 * （ON_DRAG）时开始拖动。
 */
public class DragSortController implements View.OnTouchListener {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    private DragSortListView listView;
    private int dragHandleId;
    private int dragInitMode = ON_DOWN;
    /**
     * Only stored and returned here.
     */
    private boolean removeEnabled;
    /**
     * The row whose handle received the last down, or INVALID_POSITION when none did or the
     * gesture has ended.
     */
    private int pendingPosition = AdapterView.INVALID_POSITION;
    private float downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    public void setRemoveEnabled(boolean enabled) {
        this.removeEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return removeEnabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listView.isDragEnabled()) {
            // With dragging off, the event is left for the list's normal handling.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pendingPosition = handlePosition((int) x, (int) y);
                downY = y;
                if (pendingPosition != AdapterView.INVALID_POSITION && dragInitMode == ON_DOWN) {
                    // Returns the list's answer, so a start that is refused leaves the event
                    // unconsumed.
                    return listView.startDrag(pendingPosition, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Also runs in ON_DOWN mode when the drag did not begin on down; with downY 200, y
                // 211 starts a drag and y 209 does not.
                if (!listView.isDragging() && pendingPosition != AdapterView.INVALID_POSITION
                        && Math.abs(y - downY) > 10) {
                    // Starts from the down point, not the current y.
                    listView.startDrag(pendingPosition, downY);
                }
                if (listView.isDragging()) {
                    listView.dragTo(y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture starts fresh.
                pendingPosition = AdapterView.INVALID_POSITION;
                if (listView.isDragging()) {
                    listView.stopDrag(x, y);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 按在某行的把手上时返回该行，否则 INVALID_POSITION
     */
    private int handlePosition(int x, int y) {
        // Returns an adapter position, while getChildAt takes an index among visible children, so
        // the first visible position is subtracted.
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // An id of 0 makes the whole row the handle.
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect();
        // getHitRect gives the bounds in the handle's parent's coordinates.
        handle.getHitRect(rect);
        // 把手的位置相对于它的父 View，换算成列表坐标
        if (handle != row) {
            View parent = (View) handle.getParent();
            // Adds each ancestor's offset up to the row and then the row's own offset; a handle at
            // (10,5) inside a container at (200,0) in a row at top 300 ends at (210,305).
            while (parent != null && parent != row) {
                rect.offset(parent.getLeft(), parent.getTop());
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
            rect.offset(row.getLeft(), row.getTop());
        }
        return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }
}
