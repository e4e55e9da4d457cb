/*
 * Shows a two-sided quote list where each row pairs two consecutive stocks. The even-indexed stock
 * sits on the left with its fields in reverse order, its strike price is in the middle, and the
 * next stock is on the right in field order. setData copies the list and builds, through
 * QuoteCellFactory, one SparseArray of PriceCell per stock keyed by field id; getView only copies
 * labels and colours out of it. Both scroll views of a new row are registered with MTxbjActivity,
 * the left one flagged true and the right one false.
 */
package com.sellalia.common.adapter;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.view.MCHScrollView;
import com.sellalia.hq.activity.MTxbjActivity;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价列表：合约按认购、认沽两两一行，左侧认购字段倒序、中间行权价、右侧认沽字段。两侧各是一个
 * 横向滚动（MCHScrollView），新建时注册到 MTxbjActivity 以同步滚动。
 */
public class MtxbjAdapter extends BaseAdapter {
    private MTxbjActivity activity;
    private int colWidth;
    private int visibleScreenCount;
    private List<Integer> fieldIds;
    private List<StockData> stocks = new ArrayList<>();
    /**
     * Same length and order as stocks; index i holds the prepared cells of stocks.get(i).
     */
    private List<SparseArray<PriceCell>> cells = new ArrayList<>();

    /**
     * @param colWidth           两侧字段列的总宽度，每格 colWidth / visibleScreenCount
     * @param visibleScreenCount 一屏显示的字段格数（两侧合计）
     */
    public MtxbjAdapter(MTxbjActivity activity, int colWidth, int visibleScreenCount, List<Integer> fieldIds) {
        this.activity = activity;
        this.colWidth = colWidth;
        this.visibleScreenCount = visibleScreenCount;
        this.fieldIds = fieldIds;
    }

    /**
     * 设置合约并刷新；列表中认购在前、认沽在后两两成对。null 时保留原来的行
     */
    public void setData(List<StockData> list) {
        if (list == null) {
            return;
        }
        // Copied, so edits to the caller's list cannot shift the pairing until setData runs again.
        stocks = new ArrayList<>(list);
        cells.clear();
        for (StockData stock : stocks) {
            cells.add(QuoteCellFactory.createQuoteCells(activity, stock, fieldIds));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up: 5 stocks give 3 rows, the last with nothing on the right; 0 stocks give 0
        // rows.
        return (stocks.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the left stock of that row's pair.
        return stocks.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            int height = (int) DensityUtils.dp2px(activity, 40f);
            // colWidth 800 with visibleScreenCount 4 gives 800 / 4 = 200 px per cell.
            int cellWidth = colWidth / visibleScreenCount;
            LinearLayout row = new LinearLayout(activity);
            holder = new RowHolder();
            holder.leftScroll = new MCHScrollView(activity);
            holder.leftGroup = createGroup(cellWidth, height);
            holder.leftScroll.addView(holder.leftGroup);
            // Both sides have weight 4, so they split equally the width left after the strike
            // cell.
            row.addView(holder.leftScroll, new LinearLayout.LayoutParams(0, height, 4f));
            holder.strikeView = new TextView(activity);
            holder.strikeView.setGravity(Gravity.CENTER);
            holder.strikeView.setTextColor(activity.getResources().getColor(R.color.ql_text_main));
            // The strike cell takes the screen width beyond colWidth, e.g. 1080 - 800 = 280 px.
            int strikeWidth = activity.getResources().getDisplayMetrics().widthPixels - colWidth;
            row.addView(holder.strikeView, new LinearLayout.LayoutParams(strikeWidth, height));
            holder.rightScroll = new MCHScrollView(activity);
            holder.rightGroup = createGroup(cellWidth, height);
            holder.rightScroll.addView(holder.rightGroup);
            row.addView(holder.rightScroll, new LinearLayout.LayoutParams(0, height, 4f));
            holder.leftScroll.setHorizontalScrollBarEnabled(false);
            holder.rightScroll.setHorizontalScrollBarEnabled(false);
            // The flag passed is true for the left scroll view and false for the right one.
            activity.registerScroll(holder.leftScroll, true);
            activity.registerScroll(holder.rightScroll, false);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        int callIndex = position * 2;
        int putIndex = callIndex + 1;
        StockData call = stocks.get(callIndex);
        // Only the left stock's strike price and decimals are read for the middle cell.
        holder.strikeView.setText(DecimalUtils.divideByTenPowToString(call.strikePrice, call.decimals, call.decimals));
        int count = fieldIds.size();
        for (int i = 0; i < count; i++) {
            // 左侧倒序，离行权价最近的是第一个字段
            bindCell((TextView) holder.leftGroup.getChildAt(i), cells.get(callIndex), fieldIds.get(count - 1 - i));
            // An odd-length list leaves the last row without a right stock; passing null makes
            // bindCell blank those cells.
            bindCell((TextView) holder.rightGroup.getChildAt(i),
                    putIndex < cells.size() ? cells.get(putIndex) : null, fieldIds.get(i));
        }
        return convertView;
    }

    private LinearLayout createGroup(int cellWidth, int height) {
        LinearLayout group = new LinearLayout(activity);
        for (int i = 0; i < fieldIds.size(); i++) {
            TextView tv = new TextView(activity);
            tv.setGravity(Gravity.CENTER);
            group.addView(tv, new LinearLayout.LayoutParams(cellWidth, height));
        }
        return group;
    }

    private void bindCell(TextView tv, SparseArray<PriceCell> row, int fieldId) {
        // A null row or a missing field id both give blank text and leave the colour unchanged.
        PriceCell cell = row == null ? null : row.get(fieldId);
        tv.setText(cell == null ? "" : cell.label);
        if (cell != null) {
            tv.setTextColor(cell.value);
        }
    }

    private static class RowHolder {
        MCHScrollView leftScroll;
        MCHScrollView rightScroll;
        LinearLayout leftGroup;
        LinearLayout rightGroup;
        TextView strikeView;
    }
}
