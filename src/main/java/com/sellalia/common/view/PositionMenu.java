/*
 * Bottom-anchored popup with a gray title row, one row per ITEMS entry and a cancel row, stacked
 * in a white vertical column. Tapping an action row closes the popup and then reports that row's
 * index in ITEMS to the listener, while cancel only closes it. Callers set the title with
 * setPosition or show(PositionInfo) and then display the popup with showAt or show(View).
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

import com.sellalia.common.bean.PositionInfo;

/**
 * 持仓操作菜单（底部弹出）：标题为持仓合约名称，选项 0 平仓、1 平仓后开仓，另有取消。
 */
public class PositionMenu extends PopupWindow {

    /**
     * The array index is the value passed to onMenuItemSelected: 0 for the first entry and 1 for
     * the second.
     */
    private static final String[] ITEMS = {"平仓", "平仓后开仓"};

    private TextView titleView;
    private PositionMenuListener listener;

    public PositionMenu(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Row height is 48 dp, for example 96 px at density 2.
        int rowHeight = (int) (48 * density);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        // The title starts empty and is filled in later by setPosition.
        titleView = createRow(context, "", rowHeight);
        titleView.setTextColor(Color.GRAY);
        contentView.addView(titleView);
        for (int i = 0; i < ITEMS.length; i++) {
            // A final copy, so each row's listener reports its own index.
            final int index = i;
            TextView row = createRow(context, ITEMS[i], rowHeight);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling back, so the listener already sees the popup
                    // closed.
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemSelected(index);
                    }
                }
            });
            contentView.addView(row);
        }
        TextView cancelRow = createRow(context, "取消", rowHeight);
        cancelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.addView(cancelRow);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key events such as back.
        setFocusable(true);
        // A transparent background drawable; the white color comes from the content view.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private TextView createRow(Context context, String text, int height) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.DKGRAY);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    public void setMenuListener(PositionMenuListener listener) {
        this.listener = listener;
    }

    /** 菜单对应的持仓 */
    public void setPosition(PositionInfo position) {
        // A null position clears the title.
        titleView.setText(position == null ? "" : position.name);
    }

    /**
     * Only sets the title; displaying the popup still takes showAt or show(View).
     */
    public void show(PositionInfo position) {
        setPosition(position);
    }

    /** 在 anchor 所在窗口底部弹出 */
    public void showAt(View anchor) {
        // The anchor only identifies the window; Gravity.BOTTOM with zero offsets puts the popup
        // at that window's bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void show(View anchor) {
        showAt(anchor);
    }

    public interface PositionMenuListener {
        void onMenuItemSelected(int which);
    }
}
