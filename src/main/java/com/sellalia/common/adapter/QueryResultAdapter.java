/*
 * Shows query results as rows: a fixed name cell, then a horizontal scroll view with one cell per
 * column key, every cell one fifth of the screen wide. Each new scroll view goes to
 * OrderQueryFragment.addScrollView, and a RowHolder in the tag lets recycled rows skip rebuilding.
 * Cell text is read from each ChedanItem's fieldMap by column key. The name cell gets a leading
 * icon chosen from the item's market code.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.fragment.OrderQueryFragment;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托查询结果列表：左侧名称（沪深图标），右侧按表头字段横向滚动（与表头联动），每格屏宽五分之一。
 */
public class QueryResultAdapter extends BaseAdapter {
    private Context context;
    private int screenWidth;
    private List<Integer> columnKeys;
    private OrderQueryFragment fragment;
    private List<ChedanItem> rows = new ArrayList<>();

    public QueryResultAdapter(Context context, int screenWidth, List<Integer> columnKeys, OrderQueryFragment fragment) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.columnKeys = columnKeys;
        this.fragment = fragment;
    }

    public void setData(List<ChedanItem> list) {
        // Keeps a copy of the caller's list; null gives an empty list and no rows.
        rows = list == null ? new ArrayList<ChedanItem>() : new ArrayList<>(list);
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
        RowHolder holder;
        // A 1080 px screen gives cells 1080 / 5 = 216 px wide.
        int cellWidth = screenWidth / 5;
        int height = (int) DensityUtils.dp2px(context, 40f);
        int textColor = context.getResources().getColor(R.color.ql_text_main);
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            holder = new RowHolder();
            holder.nameView = new TextView(context);
            holder.nameView.setGravity(Gravity.CENTER);
            holder.nameView.setTextColor(textColor);
            row.addView(holder.nameView, new LinearLayout.LayoutParams(cellWidth, height));
            LinkageHScrollView scrollView = new LinkageHScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.groupLayout = new LinearLayout(context);
            for (int i = 0; i < columnKeys.size(); i++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(textColor);
                holder.groupLayout.addView(tv, new LinearLayout.LayoutParams(cellWidth, height));
            }
            scrollView.addView(holder.groupLayout);
            row.addView(scrollView, new LinearLayout.LayoutParams(0, height, 1));
            // 新建的行与表头联动
            fragment.addScrollView(scrollView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        ChedanItem item = rows.get(position);
        holder.nameView.setText(item.name);
        // Market 1 or 18 picks R.mipmap.hu, 2 or 19 picks R.mipmap.sheng, and any other value
        // gives 0, meaning no icon.
        int icon = (item.market == 1 || item.market == 18) ? R.mipmap.hu
                : (item.market == 2 || item.market == 19) ? R.mipmap.sheng : 0;
        if (icon != 0) {
            Drawable drawable = context.getResources().getDrawable(icon);
            // setCompoundDrawables uses the drawable's own bounds, so they are set first; with a
            // left bound of 5 the drawn image is 5 px narrower than its minimum width.
            drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(drawable, null, null, null);
        } else {
            // A recycled row must drop its old icon when the new item's market has none.
            holder.nameView.setCompoundDrawables(null, null, null, null);
        }
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            // A null from fieldMap shows as an empty cell; the loop covers the cells built from
            // columnKeys.
            String value = item.fieldMap.get(columnKeys.get(i));
            ((TextView) holder.groupLayout.getChildAt(i)).setText(value == null ? "" : value);
        }
        return convertView;
    }

    private static class RowHolder {
        TextView nameView;
        LinearLayout groupLayout;
    }
}
