/*
 * Shows a quote list in which each row pairs a name cell, marked with an icon chosen by market,
 * with a horizontal strip of price cells. setData rebuilds three parallel lists from the StockData
 * list: the labels, the per-row cell styles from QuoteCellFactory keyed by column id, and the
 * stock list itself. getView reads all three at the same position. Tapping a row stores an
 * OrderRecord for that stock as JSON in PrefsHelper and opens SubMainActivity on sub-page 2. The
 * scroll view of each new row is registered with the fragment only when that fragment is a
 * BDZSFragment.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.view.HScrollViewBDZS;
import com.sellalia.hq.fragment.BDZSFragment;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 标的行情列表ListView的Adapter
 */
public class BdzsQuoteAdapter extends BaseAdapter {
    private int columnWidth = 0; // 单元格宽度
    /**
     * Runs in step with stockList: entry n holds the styled cells for stock n, keyed by column id.
     */
    private List<SparseArray<PriceCell>> cellStyles = new ArrayList<SparseArray<PriceCell>>();
    private List<String> labels = new ArrayList<String>();
    private List<Integer> columnIds; // 数据列
    private List<StockData> stockList;
    Context context;
    private BaseFragment fragment;
    private boolean isGpMode = false;

    private class BdzsRowClickListener implements OnClickListener {
        private int position;

        @Override
        public void onClick(View v) {
            // Each tap opens sub-page 2 for the position this listener was created with.
            openSubMain(position, 2);
        }

        private BdzsRowClickListener(int position) {
            this.position = position;
        }

    }

    public BdzsQuoteAdapter(Context context, int columnWidth, List<Integer> columnIds, BaseFragment f) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnIds = columnIds;
        this.fragment = f;
    }

    @Override
    public int getCount() {
        // The count comes from labels, which setData fills in step with stockList. Before the
        // first setData it is empty, so the still-null stockList is not indexed.
        if (labels == null) {
            return 0;
        }
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BdzsRowHolder holder = null;
        final StockData stockData = stockList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ql_item_listview_bdzs, parent, false);
            holder = new BdzsRowHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewBDZS) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Only a BDZSFragment takes the scroll view; any other BaseFragment leaves this row's
            // strip unregistered.
            if ((fragment != null) && (fragment instanceof BDZSFragment)) {
                ((BDZSFragment) fragment).addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            // The number of cells is fixed by columnIds when the row is inflated, and recycled
            // rows keep that count.
            int columns = columnIds.size();
            for (int i = 0; i < columns; i++) {
                TextView tv = new TextView(context);
                // Each cell is a fifth of columnWidth wide and 40dp tall, e.g. a columnWidth of
                // 1000 px gives cells 200 px wide.
                LayoutParams lp = new LayoutParams(this.columnWidth / 5, (int) DensityUtils.dp2px(context,
                        40f));
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (BdzsRowHolder) convertView.getTag();
        }
        holder.nameView.setText(labels.get(position));
        holder.nameView.setTextColor(context.getResources().getColor(
                R.color.text_keyboard));
        // Markets 1 and 18 get the hu icon, and 2 and 19 get the sheng icon. Any other market
        // clears the icon and its padding, so a recycled row does not keep the previous stock's
        // icon.
        if ((stockData.market == 1) || (stockData.market == 18)) {
            Drawable drawable = context.getResources().getDrawable(
                    R.mipmap.hu);
            // setCompoundDrawables draws the drawable within the bounds given here, so they are
            // set before the call.
            drawable.setBounds(5, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(drawable, null, null,
                    null); // 设置左图标
            holder.nameView.setCompoundDrawablePadding(5);
        } else if ((stockData.market == 2) || (stockData.market == 19)) {
            Drawable drawable = context.getResources().getDrawable(
                    R.mipmap.sheng);
            drawable.setBounds(5, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(drawable, null, null,
                    null); // 设置左图标
            holder.nameView.setCompoundDrawablePadding(5);
        } else {
            holder.nameView.setCompoundDrawables(null, null, null,
                    null); // 清除左图标
            holder.nameView.setCompoundDrawablePadding(0);
        }
        // Listeners are replaced on every bind, so a recycled row opens the stock it now shows.
        holder.mainLayout.setOnClickListener(new BdzsRowClickListener(position));
        holder.groupLayout.setOnClickListener(new BdzsRowClickListener(position));
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            View child = holder.groupLayout.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView tv = (TextView) child;
            // The cell at strip index i shows the column whose id is columnIds.get(i). Its style
            // is looked up by that id, so the map from QuoteCellFactory needs a PriceCell for
            // every id, or reading cell.label throws.
            int columnId = columnIds.get(i);
            if (cellStyles.get(position) != null) {
                PriceCell cell = cellStyles.get(position)
                        .get(columnId);
                tv.setText(cell.label);
                tv.setTextColor(cell.textColor);
                // A backColor of -1 keeps the current background; a recycled cell may then still
                // show the previous row's background.
                if (cell.backColor != -1) {
                    tv.setBackgroundColor(cellStyles.get(position)
                            .get(columnId).backColor);
                }
            }
        }
        return convertView;
    }

    /**
     * 打开个股主页面
     * @param location 列表位置
     * @param page 子页面索引
     */
    private void openSubMain(int location, int page) {
        StockData stock = new StockData();
        stock = stockList.get(location);
        // Returns without navigating when isGpMode is set, page 4 is asked for, and the market is
        // below 18.
        if ((stock.market < 18) && (page == 4) && isGpMode) {
            return;
        }
        OrderRecord info = new OrderRecord();
        info.name = stock.name;
        info.market = stock.market;
        info.code = stock.code;
        byte flag = stock.flag;
        // Markets 18 and 19 are options: an optionKind of 0 becomes "C", anything else becomes
        // "P".
        if ((stock.market == 18) || (stock.market == 19)) { // 期权
            info.optionType = stock.optionKind == 0 ? "C" : "P";
        }
        // The chosen stock is passed through preferences under the key hyinfo as Gson JSON,
        // written before the activity starts. The intent itself carries only the is_gp marker and
        // the sub-page index.
        PrefsHelper.getInstance(context).putString("hyinfo",
                new Gson().toJson(info));
        Intent intent = new Intent(context, SubMainActivity.class);
        intent.putExtra("is_gp", "is_gp");
        intent.putExtra("sub_index", page);
        context.startActivity(intent);
    }

    /**
     * 设置数据并刷新
     */
    public void setData(List<StockData> list) {
        // A null list is ignored, and the rows already shown stay.
        if (list == null) {
            return;
        }
        // All three lists are rebuilt together, so one position refers to the same stock in each.
        // The caller's list is kept by reference, not copied.
        labels.clear();
        cellStyles.clear();
        this.stockList = list;
        for (StockData stock : list) {
            labels.add(stock.name);
            cellStyles.add(QuoteCellFactory.createQuoteCells(context, stock,
                    columnIds));
        }
        notifyDataSetChanged();
    }

    public final class BdzsRowHolder {
        public TextView nameView;
        public LinearLayout groupLayout;
        public HScrollViewBDZS scrollView;
        public LinearLayout mainLayout;
    }

}
