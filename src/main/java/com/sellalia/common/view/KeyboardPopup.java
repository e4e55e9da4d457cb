/*
 * Bottom popup keypad for entering a code, built in code as a value line above a 4×4 grid. Tapping
 * a key sends its string to the listener: a digit, "##" for 删除 or "**" for 清空. 隐藏 only closes the
 * popup. Keeping the entered text and updating it through setValue is left to the caller.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dataset.TradeClient;

/**
 * 证券代码数字键盘（底部弹出，不抢焦点）：数字键回调该数字，删除回调 "##"，清空回调 "**"，
 * 隐藏只关闭键盘。顶部显示当前输入。
 */
public class KeyboardPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Empty strings are blank cells. They get no tag or click handler, so onClick never sees a
     * null key.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3", "##"},
            {"4", "5", "6", "**"},
            {"7", "8", "9", ""},
            {"", "0", "", "隐藏"}};

    private TextView valueView;
    private OnKeyPressListener listener;

    public KeyboardPopup(Context context, TradeClient tradeClient) {
        super(context);
        int rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(18);
        valueView.setTextColor(Color.BLACK);
        contentView.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            for (String key : keys) {
                TextView keyView = new TextView(context);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(20);
                keyView.setTextColor(Color.BLACK);
                // Only the labels change. The tag keeps "##" and "**", so the listener receives
                // those codes and not the Chinese text.
                keyView.setText("##".equals(key) ? "删除" : "**".equals(key) ? "清空" : key);
                if (key.length() > 0) {
                    keyView.setTag(key);
                    keyView.setOnClickListener(this);
                }
                row.addView(keyView, new LinearLayout.LayoutParams(0, rowHeight, 1));
            }
            contentView.addView(row);
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the view that had focus keeps it while the popup is open.
        setFocusable(false);
        setOutsideTouchable(true);
        // A transparent background drawable lets PopupWindow handle touches outside the popup and
        // close it.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** 顶部显示的当前输入 */
    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setKeyListener(OnKeyPressListener listener) {
        this.listener = listener;
    }

    /**
     * Full width and anchored to the bottom of the anchor's window, with no offset.
     */
    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        if ("隐藏".equals(key)) {
            dismiss();
        } else if (listener != null) {
            listener.onKeyPressed(key);
        }
    }

    /**
     * Receives the key's tag string: one digit, "##" or "**".
     */
    public interface OnKeyPressListener {
        void onKeyPressed(String key);
    }
}
