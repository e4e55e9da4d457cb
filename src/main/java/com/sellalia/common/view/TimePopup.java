/*
 * Bottom-anchored popup listing minute choices and a cancel row. The constructor reads the current
 * value from the app singleton field that matches type and colors that row red. Minute rows carry
 * the bare minute string as their tag. onClick closes the popup for every row but calls the
 * listener only for tagged rows, so cancel just closes. Three setters install the same listener.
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

import com.sellalia.common.app.QlMobileApp;

/**
 * 登录保持时间（分钟）选择。type 0 为期权、1 为股票，当前值（QlMobileApp.ProgressTimeQQ /
 * ProgressTimeGP）高亮。选中后先关闭再回调分钟数。
 */
public class TimePopup extends PopupWindow implements View.OnClickListener {

    private static final String[] MINUTES = {"5", "10", "15", "30", "60", "120"};

    private MinutePickerListener listener;

    public TimePopup(Context context, int type) {
        super(context);
        QlMobileApp app = QlMobileApp.getInstance();
        // type 0 reads ProgressTimeQQ and any other value reads ProgressTimeGP; with no app
        // instance, no row is highlighted.
        String current = app == null ? null : (type == 0 ? app.ProgressTimeQQ : app.ProgressTimeGP);
        float density = context.getResources().getDisplayMetrics().density;
        int rowHeight = (int) (44 * density);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        for (String minute : MINUTES) {
            // The label adds a unit suffix, while the tag keeps the plain number, for example
            // "30", which is what the listener receives.
            TextView row = createRow(context, minute + "分钟", rowHeight);
            row.setTag(minute);
            // Plain string comparison, so "30" matches only "30"; the highlight is fixed here and
            // does not follow later changes.
            row.setTextColor(minute.equals(current) ? Color.RED : Color.DKGRAY);
            row.setOnClickListener(this);
            contentView.addView(row);
        }
        // The cancel row has no tag and keeps the default text color.
        TextView cancelRow = createRow(context, "取消", rowHeight);
        cancelRow.setOnClickListener(this);
        contentView.addView(cancelRow);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private TextView createRow(Context context, String text, int height) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // 取消行没有 tag
        if (v.getTag() != null && listener != null) {
            listener.onMinuteSelected((String) v.getTag());
        }
    }

    public void setMinutePickerListener(MinutePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Alias of setMinutePickerListener.
     */
    public void setOnMinuteSelectedListener(MinutePickerListener listener) {
        setMinutePickerListener(listener);
    }

    /**
     * Alias of setMinutePickerListener.
     */
    public void setListener(MinutePickerListener listener) {
        setMinutePickerListener(listener);
    }

    public interface MinutePickerListener {
        void onMinuteSelected(String minute);
    }
}
