/*
 * Shows a list of contracts as rows: a fixed name cell one fifth of the screen wide, then a
 * horizontal scroll view with one equally wide cell per field id. setData builds, through
 * QuoteCellFactory, a SparseArray of PriceCell per stock keyed by field id, and getView only
 * copies label and colour from it. Each new scroll view is registered with HybjActivity so it can
 * scroll with the others. A tap on the name or the fields writes the contract to preferences as
 * JSON under hyinfo, then starts SubMainActivity with sub_index 2.
 */
package com.sellalia.common.adapter;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约筛选列表：左侧合约名称，右侧横向滚动的字段（每格屏宽五分之一，与表头同步滚动）。
 * 点击一行打开该合约的分时页。
 */
public class HybjAdapter extends BaseAdapter {
    private HybjActivity activity;
    private int screenWidth;
    private List<Integer> fieldIds;
    private List<StockData> stocks = new ArrayList<>();
    /**
     * Kept parallel to stocks: cells.get(i) holds the prepared cells of stocks.get(i), and
     * getCount reads this list's size.
     */
    private List<SparseArray<PriceCell>> cells = new ArrayList<>();
    /** 请求的市场，打开合约时使用 */
    private byte market;

    public HybjAdapter(HybjActivity activity, int screenWidth, List<Integer> fieldIds) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.fieldIds = fieldIds;
    }

    /**
     * 设置数据并刷新；null 时保留原来的行
     */
    public void setData(List<StockData> list, byte market) {
        // A null list returns at once, leaving the rows and the remembered market as they were.
        if (list == null) {
            return;
        }
        this.market = market;
        // The caller's list object itself is kept, and cells is rebuilt right after so the two
        // lists line up one to one.
        stocks = list;
        cells.clear();
        for (StockData stock : list) {
            cells.add(QuoteCellFactory.createQuoteCells(activity, stock, fieldIds));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // On a 1080 px screen every cell, the name cell included, is 1080 / 5 = 216 px wide.
        int cellWidth = screenWidth / 5;
        int height = (int) DensityUtils.dp2px(activity, 40f);
        if (convertView == null) {
            LinearLayout row = new LinearLayout(activity);
            holder = new RowHolder();
            holder.nameView = new TextView(activity);
            holder.nameView.setGravity(Gravity.CENTER);
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.ql_zx_list_text));
            row.addView(holder.nameView, new LinearLayout.LayoutParams(cellWidth, height));
            HScrollViewContract scrollView = new HScrollViewContract(activity);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.groupLayout = new LinearLayout(activity);
            // The number of field cells is fixed by fieldIds when the row is built; the bind loop
            // below walks these children by index.
            for (int i = 0; i < fieldIds.size(); i++) {
                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(tv, new LinearLayout.LayoutParams(cellWidth, height));
            }
            scrollView.addView(holder.groupLayout);
            row.addView(scrollView, new LinearLayout.LayoutParams(0, height, 1));
            // 新建的行加入同步滚动
            activity.addScrollView(scrollView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        holder.nameView.setText(stocks.get(position).name);
        // Built on each bind so the captured position matches the data a recycled row now shows.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract(stocks.get(position));
            }
        };
        holder.nameView.setOnClickListener(clickListener);
        // The listener sits on the name view and on the group of field cells inside the scroll
        // view.
        holder.groupLayout.setOnClickListener(clickListener);
        SparseArray<PriceCell> row = cells.get(position);
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            TextView tv = (TextView) holder.groupLayout.getChildAt(i);
            // Each child is matched to the field id at the same index; a field with no prepared
            // cell shows blank text.
            PriceCell cell = row.get(fieldIds.get(i));
            tv.setText(cell == null ? "" : cell.label);
            if (cell != null) {
                // The PriceCell's value is used as the text colour.
                tv.setTextColor(cell.value);
            }
        }
        return convertView;
    }

    private void openContract(StockData stock) {
        OrderRecord info = new OrderRecord();
        info.name = stock.name;
        // The stock's own market is used unless it is 0, in which case the market last passed to
        // setData is used.
        info.market = stock.market != 0 ? stock.market : market;
        info.code = stock.code;
        // optionKind 0 becomes "C"; any other value becomes "P".
        info.optionType = stock.optionKind == 0 ? "C" : "P";
        // The contract goes to the next screen through preferences; the intent carries only
        // sub_index 2.
        PrefsHelper.getInstance(activity).putString("hyinfo", new Gson().toJson(info));
        Intent intent = new Intent(activity, SubMainActivity.class);
        intent.putExtra("sub_index", 2);
        activity.startActivity(intent);
    }

    private static class RowHolder {
        TextView nameView;
        LinearLayout groupLayout;
    }
}
