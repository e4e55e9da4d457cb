/*
 * Shows order records as rows: a fixed name cell, then a horizontal scroll view with one cell per
 * column id, every cell one fifth of the screen wide. Rows are built in code and reused through a
 * RowHolder in the tag, and each new scroll view goes to StockWithdrawFragment.bindScrollView.
 * Cell text comes from valueOf, which maps a column id to one ChedanItem field. A tap on the name
 * or the cell group hands the item to the fragment's showCancelDialog.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.stock.fragment.StockWithdrawFragment;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票撤单列表：左侧证券名称，右侧按表头字段横向滚动（与表头联动）。点击一行弹出撤单确认。
 */
public class OrderAdapter extends BaseAdapter {
    private Context context;
    private int screenWidth;
    private List<Integer> columnIds;
    private StockWithdrawFragment fragment;
    private List<ChedanItem> items = new ArrayList<>();

    public OrderAdapter(Context context, int screenWidth, List<Integer> columnIds, StockWithdrawFragment fragment) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.columnIds = columnIds;
        this.fragment = fragment;
    }

    public void setItems(List<ChedanItem> list) {
        // Copies the list, so the rows change only through setItems; null gives an empty list.
        items = list == null ? new ArrayList<ChedanItem>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // screenWidth 1080 gives 1080 / 5 = 216 px for the name cell and for every column cell.
        int cellWidth = screenWidth / 5;
        int height = (int) DensityUtils.dp2px(context, 40f);
        // The colour is looked up on every bind but is applied only to cells built in this call.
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
            holder.groupLayout = new LinearLayout(context);
            // The number of cells is fixed by columnIds when the row is built; the bind loop then
            // reads columnIds by child index.
            for (int i = 0; i < columnIds.size(); i++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(textColor);
                holder.groupLayout.addView(tv, new LinearLayout.LayoutParams(cellWidth, height));
            }
            scrollView.addView(holder.groupLayout);
            row.addView(scrollView, new LinearLayout.LayoutParams(0, height, 1));
            // 新建的行与表头联动
            fragment.bindScrollView(scrollView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final ChedanItem item = items.get(position);
        holder.nameView.setText(item.stockName);
        // Child i shows the field for columnIds.get(i), so the cells keep the same order as the
        // column ids.
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            ((TextView) holder.groupLayout.getChildAt(i)).setText(valueOf(item, columnIds.get(i)));
        }
        // Built on each bind so the captured item is the one this recycled row now shows.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showCancelDialog(item);
            }
        };
        holder.nameView.setOnClickListener(clickListener);
        // Taps on the inner group of cells, as well as on the name, open the dialog.
        holder.groupLayout.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * 表头字段（见 QuoteFieldUtils.getColumnName）对应的委托内容
     */
    private String valueOf(ChedanItem item, int columnId) {
        // An id not listed here falls to default and shows an empty cell.
        switch (columnId) {
            case 5:
                return item.holderAccount;   // 股东账号
            case 7:
                return item.marketCode;      // 交易市场
            case 10:
                return item.orderNo;         // 委托编号
            case 20:
                return item.orderType;       // 买卖类别
            case 22:
                return item.dealQty;         // 成交数量
            case 35:
                return item.opDate;          // 委托日期
            case 36:
                return item.opTime;          // 委托时间
            case 38:
                return item.orderQty;        // 委托数量
            case 39:
                return item.orderPrice;      // 委托价格
            case 40:
                return item.orderStatus;     // 委托状态
            case 42:
                return item.cancelQty;       // 撤单数量
            default:
                return "";
        }
    }

    private static class RowHolder {
        TextView nameView;
        LinearLayout groupLayout;
    }
}
