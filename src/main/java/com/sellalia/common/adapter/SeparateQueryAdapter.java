/*
 * Lists OrderInfo rows, each with a fixed name cell and a horizontally scrolling group of value
 * cells, one cell per column key. Each newly built row hands its scroll view to the
 * SeparateFragment; recycled rows were registered when they were created. setData copies the list
 * and clears the selection. A tap on a row's name or values stores its position, redraws so only
 * that row is highlighted, and passes its OrderInfo to the listener set through
 * setOnItemSelectedListener.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.OrderInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.fragment.SeparateFragment;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合拆分查询列表：左侧名称，右侧按表头字段横向滚动（与表头联动）。点击一行选中它（高亮）并回调。
 */
public class SeparateQueryAdapter extends BaseAdapter {
    private Context context;
    private int screenWidth;
    private List<Integer> columnKeys;
    private SeparateFragment fragment;
    private List<OrderInfo> rows = new ArrayList<>();
    /**
     * -1 means no selection; it matches no position, so every row draws transparent.
     */
    private int selectedPosition = -1;
    private OnItemSelectedListener listener;

    public SeparateQueryAdapter(Context context, int screenWidth, List<Integer> columnKeys, SeparateFragment fragment) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.columnKeys = columnKeys;
        this.fragment = fragment;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<OrderInfo> list) {
        // Copying means later changes to the caller's list do not reach the adapter. The selection
        // is cleared because the old position may now point to a different row.
        rows = list == null ? new ArrayList<OrderInfo>() : new ArrayList<>(list);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** 取消选中 */
    public void reset() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // The name cell and each column cell are a fifth of screenWidth wide; for example, 1080 px
        // gives 216 px cells.
        int cellWidth = screenWidth / 5;
        int height = (int) DensityUtils.dp2px(context, 40f);
        int textColor = context.getResources().getColor(R.color.ql_text_main);
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            holder = new RowHolder();
            holder.row = row;
            holder.nameView = new TextView(context);
            holder.nameView.setGravity(Gravity.CENTER);
            holder.nameView.setTextColor(textColor);
            row.addView(holder.nameView, new LinearLayout.LayoutParams(cellWidth, height));
            LinkageHScrollView scrollView = new LinkageHScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            holder.groupLayout = new LinearLayout(context);
            // One TextView per column key is made when the row is built, so the binding loop below
            // relies on the child count matching columnKeys.size().
            for (int i = 0; i < columnKeys.size(); i++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(textColor);
                holder.groupLayout.addView(tv, new LinearLayout.LayoutParams(cellWidth, height));
            }
            scrollView.addView(holder.groupLayout);
            // Width 0 with weight 1 lets the scroll area take all the row width left after the
            // name cell.
            row.addView(scrollView, new LinearLayout.LayoutParams(0, height, 1));
            // 新建的行与表头联动
            fragment.addScrollView(scrollView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final OrderInfo info = rows.get(position);
        holder.nameView.setText(info.name);
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            // Each cell's value is looked up in columnValues by its column key; a missing key
            // shows as an empty string.
            String value = info.columnValues.get(columnKeys.get(i));
            ((TextView) holder.groupLayout.getChildAt(i)).setText(value == null ? "" : value);
        }
        // The background is set on every bind, not only when a row is created, so a recycled row
        // that was highlighted is cleared when it shows another position.
        holder.row.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.ql_hybj_filed_selected_bg) : Color.TRANSPARENT);
        // A new listener is made on each bind so it captures this position and OrderInfo.
        // notifyDataSetChanged redraws all rows, which moves the highlight off the previously
        // selected row.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(info);
                }
            }
        };
        holder.nameView.setOnClickListener(clickListener);
        holder.groupLayout.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Receives the OrderInfo of the tapped row; it is called after the highlight is updated.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(OrderInfo info);
    }

    /**
     * Stored in the row's tag so a recycled row skips building its views again.
     */
    private static class RowHolder {
        LinearLayout row;
        TextView nameView;
        LinearLayout groupLayout;
    }
}
