/*
 * Lists StockData rows, each with a name and market icon plus a horizontally scrolling set of
 * PriceCell values, one per column id. setItems stores the list and builds every row's PriceCell
 * map up front through QuoteCellFactory, so getView only binds. Each newly inflated row registers
 * its HScrollViewZx with the ZxFragment when one is given. Tapping a row saves an OrderRecord for
 * that stock as JSON under "hyinfo" in PrefsHelper and starts SubMainActivity on page 2.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股列表：左侧名称，右侧横向滚动的行情字段（与表头同步滚动）。点击一行打开该股的分时页。
 */
public class ZxAdapter extends BaseAdapter {
    private Context context;
    private int width;
    private List<Integer> columnIds;
    private ZxFragment fragment;
    private List<StockData> stockList = new ArrayList<>();
    /**
     * Runs in parallel with stockList: entry i holds the cells for stock i, keyed by column id.
     */
    private List<SparseArray<PriceCell>> cellStyles = new ArrayList<>();
    /** 受限时股票（市场 18 以下）不打开交易页 */
    private boolean restricted = false;

    public ZxAdapter(Context context, int width, List<Integer> columnIds, ZxFragment f) {
        this.context = context;
        this.width = width;
        this.columnIds = columnIds;
        this.fragment = f;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * 设置数据并刷新；null 时保留原来的行
     */
    public void setItems(List<StockData> list) {
        if (list == null) {
            return;
        }
        // The list is kept by reference, but the cells are computed now, so later changes to the
        // list are not reflected in cellStyles until setItems runs again.
        stockList = list;
        cellStyles.clear();
        for (StockData stock : list) {
            cellStyles.add(QuoteCellFactory.createQuoteCells(context, stock, columnIds));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setItems adds one entry per stock, so this equals stockList.size() after each setItems
        // call.
        return cellStyles.size();
    }

    @Override
    public Object getItem(int position) {
        return stockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_zx, parent, false);
            holder = new RowHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 新建的行加入同步滚动
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            for (int i = 0; i < columnIds.size(); i++) {
                TextView tv = new TextView(context);
                // Each value cell is a fifth of width wide and 40dp high; for example, width 1080
                // gives 216 px cells.
                tv.setLayoutParams(new LinearLayout.LayoutParams(width / 5, (int) DensityUtils.dp2px(context, 40f)));
                tv.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        StockData stock = stockList.get(position);
        holder.nameView.setText(stock.name);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.ql_zx_list_text));
        // Markets 1 and 18 get the hu icon, markets 2 and 19 the sheng icon, and any other market
        // gets none (0).
        int icon = (stock.market == 1 || stock.market == 18) ? R.mipmap.hu
                : (stock.market == 2 || stock.market == 19) ? R.mipmap.sheng : 0;
        if (icon != 0) {
            Drawable drawable = context.getResources().getDrawable(icon);
            // setCompoundDrawables uses the bounds already set on the drawable, so they must be
            // set first. The left bound of 5 shifts the image right within its minimum width.
            drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(drawable, null, null, null);
            holder.nameView.setCompoundDrawablePadding(5);
        } else {
            // Cleared on every bind so a recycled row that had an icon does not keep it for a
            // stock without one.
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setCompoundDrawablePadding(0);
        }
        // Taps on the name area and on the value group both open page 2 for this position.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubMain(position, 2);
            }
        };
        holder.mainLayout.setOnClickListener(clickListener);
        holder.groupLayout.setOnClickListener(clickListener);
        SparseArray<PriceCell> cells = cellStyles.get(position);
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            TextView tv = (TextView) holder.groupLayout.getChildAt(i);
            PriceCell cell = cells.get(columnIds.get(i));
            tv.setText(cell == null ? "" : cell.label);
            // cell.value is the text color. With no cell, the text is emptied and the previous
            // color is left as it was.
            if (cell != null) {
                tv.setTextColor(cell.value);
            }
        }
        return convertView;
    }

    /**
     * 打开个股主页面（分时 2、K线 3、交易 4）
     */
    private void openSubMain(int position, int page) {
        StockData stock = stockList.get(position);
        // Only page 4 with restricted set is blocked, and only for markets below 18. For example,
        // market 1 on page 4 while restricted returns without opening anything, while market 18
        // still opens.
        if (stock.market < 18 && page == 4 && restricted) {
            return;
        }
        OrderRecord info = new OrderRecord();
        info.name = stock.name;
        info.market = stock.market;
        info.code = stock.code;
        // For markets 18 and 19, optionKind 0 gives "C" and any other value gives "P"; other
        // markets leave optionType unset.
        if (stock.market == 18 || stock.market == 19) { // 期权
            info.optionType = stock.optionKind == 0 ? "C" : "P";
        }
        // The stock reaches the next screen through preferences; the Intent carries only the page
        // index, under "sub_index".
        PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        Intent intent = new Intent(context, SubMainActivity.class);
        intent.putExtra("sub_index", page);
        context.startActivity(intent);
    }

    private static class RowHolder {
        LinearLayout mainLayout;
        HScrollViewZx scrollView;
        LinearLayout groupLayout;
        TextView nameView;
    }
}
