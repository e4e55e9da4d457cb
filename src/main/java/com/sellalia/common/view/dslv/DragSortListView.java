/*
 * Lets a ListView row be dragged and dropped by code in the same package, which calls startDrag
 * with the pressed row and y, then dragTo with each new y, then stopDrag on release. While a drag
 * runs, the row's on-screen child is dimmed and shifted by translationY. stopDrag restores that
 * child, works out the drop row from the release point and passes from and to to the DropListener,
 * which moves the data. dragFrom doubles as the dragging flag, with -1 meaning idle.
 */
package com.sellalia.common.view.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView。拖动由 DragSortController（触摸监听）发起：被拖的行半透明并跟随手指，
 * 松手时回调 DropListener.drop(from, to)，由调用方移动数据。
 */
public class DragSortListView extends ListView {

    private boolean dragEnabled = true;
    private DropListener dropListener;
    private DragSortController floatViewManager;
    /**
     * -1 means no drag is in progress; isDragging and stopDrag both test for it.
     */
    private int dragFrom = -1;
    private View dragView;
    private float dragStartY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        this.floatViewManager = manager;
    }

    public boolean isDragging() {
        return dragFrom != -1;
    }

    /**
     * 从第 position 行开始拖动，y 为按下时的纵坐标
     */
    boolean startDrag(int position, float y) {
        if (!dragEnabled || position == INVALID_POSITION) {
            return false;
        }
        dragFrom = position;
        dragStartY = y;
        // Children are indexed from the first visible position, so adapter row 12 with first
        // visible row 10 is child 2. A row that is off screen gives null, and the drag then
        // proceeds with no visual change.
        dragView = getChildAt(position - getFirstVisiblePosition());
        if (dragView != null) {
            dragView.setAlpha(0.6f);
        }
        return true;
    }

    void dragTo(float y) {
        if (dragView != null) {
            // The offset is measured from the press point, so the row moves exactly as far as the
            // finger.
            dragView.setTranslationY(y - dragStartY);
        }
    }

    /**
     * 在 y 处松手：落在哪一行就移到哪一行（超出列表时取首行或末行）
     */
    void stopDrag(float x, float y) {
        if (dragFrom == -1) {
            return;
        }
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView.setTranslationY(0);
        }
        // x is clamped inside the padded content area so that a release beside the list still hits
        // a row; e.g. with width 480 and no right padding, an x of 600 becomes 479.
        int to = pointToPosition(Math.max(getPaddingLeft(), Math.min((int) x, getWidth() - getPaddingRight() - 1)), (int) y);
        if (to == INVALID_POSITION) {
            // A release above the top (negative y) drops on row 0, and any other miss drops on the
            // last row. With an empty adapter getCount()-1 is -1, so the to >= 0 check below skips
            // the listener.
            to = y < 0 ? 0 : getCount() - 1;
        }
        int from = dragFrom;
        // State is cleared before the callback, so the listener already sees isDragging() as
        // false.
        dragFrom = -1;
        dragView = null;
        if (dropListener != null && to >= 0) {
            dropListener.drop(from, to);
        }
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
