/*
 * Bottom-anchored popup listing order price types as tappable rows, with three rows when shanghai
 * is true and six otherwise. Each row's tag holds its own text. setCurrentValue compares tags to
 * choose the highlighted row, and onClick hands the tapped tag to the listener after dismissing.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 股票委托价格类型选择（底部弹出）。沪市（shanghai 为 true）：限价、五档即成剩撤、五档即成剩转限价；
 * 深市：限价及四种市价。选中后先关闭再回调所选文字。
 */
public class PricePopup extends PopupWindow implements View.OnClickListener {

    private static final String[] SH_ITEMS = {"限价委托", "五档即成剩撤", "五档即成剩转限价"};
    private static final String[] SZ_ITEMS = {"限价委托", "对方最优价格", "本方最优价格", "即时成交剩余撤销",
            "五档即成剩撤", "全额成交或撤销"};

    private LinearLayout contentView;
    private OnPriceSelectListener listener;

    public PricePopup(Context context, boolean shanghai) {
        super(context);
        int rowHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        // The list is chosen once here, so a different market needs a new popup.
        for (String item : shanghai ? SH_ITEMS : SZ_ITEMS) {
            TextView row = new TextView(context);
            row.setText(item);
            // Highlighting and the callback both read this tag rather than the displayed text.
            row.setTag(item);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(Color.DKGRAY);
            row.setOnClickListener(this);
            contentView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** 与当前值相同的一项高亮 */
    public void setCurrentValue(String value) {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            TextView row = (TextView) contentView.getChildAt(i);
            // TextUtils.equals accepts null, so a null value matches no row and every row turns
            // dark gray.
            row.setTextColor(TextUtils.equals(value, (String) row.getTag()) ? Color.RED : Color.DKGRAY);
        }
    }

    public void setOnSelectListener(OnPriceSelectListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Closes first; without a listener, a tap only closes the popup.
        dismiss();
        if (listener != null) {
            listener.onPriceSelected((String) v.getTag());
        }
    }

    public interface OnPriceSelectListener {
        void onPriceSelected(String item);
    }
}
