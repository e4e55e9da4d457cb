/*
 * Expands a ListView to the summed height of its rows by replacing the parent's height limit when
 * measuring.
 */
package com.sellalia.zhdc.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的列表：高度展开到全部行，由外层ScrollView滚动，所有行都有子View。
 */
public class ZhdcListView extends ListView {

    public ZhdcListView(Context context) {
        super(context);
    }

    public ZhdcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhdcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right two bits because a MeasureSpec packs its mode into the top two
        // bits, leaving 30 bits for the size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
