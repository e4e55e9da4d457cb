/*
 * Base for both sides of the T quote. Each row is a SparseArray of PriceCell keyed by field id,
 * and getView shows one TextView per entry of fieldIds. Subclasses only decide, through
 * columnIndex, which field each cell position shows, so one side can lay out the same fields in a
 * different order. setData copies the given list and redraws.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.PriceCell;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价左右两侧列表的共同部分：每行一组字段，每格宽 columnWidth。
 */
abstract class TQuoteRowAdapter extends BaseAdapter {
    protected Context context;
    protected List<Integer> fieldIds;
    protected int columnWidth;
    /**
     * One map per row; a field id missing from a row's map shows as an empty cell.
     */
    protected List<SparseArray<PriceCell>> rows = new ArrayList<>();

    TQuoteRowAdapter(Context context, List<Integer> fieldIds, int columnWidth) {
        this.context = context;
        this.fieldIds = fieldIds;
        this.columnWidth = columnWidth;
    }

    public void setData(List<SparseArray<PriceCell>> data) {
        // data must not be null. Copying it means later changes to the caller's list are not seen
        // here.
        rows = new ArrayList<>(data);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is a LinearLayout this method built earlier, so the cast holds, and its
        // children were made for fieldIds.size() fields.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            int height = (int) DensityUtils.dp2px(context, 40f);
            for (int i = 0; i < fieldIds.size(); i++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                row.addView(tv, new LinearLayout.LayoutParams(columnWidth, height));
            }
        }
        SparseArray<PriceCell> cells = rows.get(position);
        int count = fieldIds.size();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) row.getChildAt(i);
            // columnIndex maps cell i to an index into fieldIds; for example, with 5 fields and
            // the identity mapping, cell 2 shows fieldIds.get(2).
            PriceCell cell = cells.get(fieldIds.get(columnIndex(i, count)));
            tv.setText(cell == null ? "" : cell.label);
            // cell.value is used as the text color. With no cell, the text is emptied but the
            // color from a recycled row stays.
            if (cell != null) {
                tv.setTextColor(cell.value);
            }
        }
        return row;
    }

    /** 第 i 格显示的字段序号 */
    protected abstract int columnIndex(int i, int count);
}
