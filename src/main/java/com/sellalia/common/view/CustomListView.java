/*
 * A ListView that, when inflated with attributes inside TxbjActivity or QLPolicyTradeActivity,
 * takes that activity's txbjFragment and reports itself through setScrollListView. It does so when
 * a touch starts, or when a gesture is cancelled with no batched history. Views built with the
 * other constructors keep txbjFragment null and behave as a plain ListView.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.policy.activity.QLPolicyTradeActivity;

public class CustomListView extends ListView {

    private QLMTxbjFragment txbjFragment = null;

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fragment is read once, here. If the activity's txbjFragment is still null at
        // inflation, this list never reports.
        if (context instanceof TxbjActivity) {
            txbjFragment = ((TxbjActivity) context).txbjFragment;
        } else if (context instanceof QLPolicyTradeActivity) {
            txbjFragment = ((QLPolicyTradeActivity) context).txbjFragment;
        }
    }

    public CustomListView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(txbjFragment == null){
            return super.onTouchEvent(ev);
        }
        // ACTION_DOWN marks this list as the one the user is now touching.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            txbjFragment.setScrollListView(this);
        }
        // 表示执行了滑动之后
        if(ev.getAction() == MotionEvent.ACTION_CANCEL && ev.getHistorySize() == 0){
            txbjFragment.setScrollListView(this);
        }
        return super.onTouchEvent(ev);
    }
}
