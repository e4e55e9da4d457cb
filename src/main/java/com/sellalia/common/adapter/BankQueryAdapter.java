/*
 * Adapts a list of StockDetail rows to a ListView in which each row has a name cell plus a
 * horizontally scrolling strip of TextViews. Rows are inflated once and their views kept in a
 * BankRowHolder stored as the row's tag. The scroll view of each new row is handed to the fragment
 * through addScrollView. Binding writes the detail's name, and up to four values picked by column
 * index in getCellText, into the row's cells.
 */
package com.sellalia.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockDetail;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.fragment.BankQueryFragment;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应资金查询列表的Adapter
 */
public class BankQueryAdapter extends BaseAdapter {
    private int columnWidth = 0; // 单元格宽度
    private List<StockDetail> rows = new ArrayList<>();
    private Context context;
    private List<Integer> columnIds; // 数据id
    private BankQueryFragment fragment;
    private int textColor;

    /**
     * 单元格点击事件监听器，当前不做处理
     */
    private class CellClickListener implements OnClickListener {

        public void onClick(View view) {}

        private CellClickListener(int position) {}
    }

    public BankQueryAdapter(Context context, int columnWidth, List<Integer> columnIds, BankQueryFragment f) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnIds = columnIds;
        this.fragment = f;
        // The colour is read from SkinManager once and kept in a field, so rows bound later keep
        // using this value.
        this.textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    /**
     * 设置数据并刷新
     */
    public void setData(List<StockDetail> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setData accepts null, and the list then reports zero rows.
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankRowHolder groupRowHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_bankquery, parent, false);
            groupRowHolder = new BankRowHolder();
            groupRowHolder.divider = convertView.findViewById(R.id.view_bank_list_item);
            groupRowHolder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            groupRowHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Registration happens only when a row is inflated, so each row view is passed to the
            // fragment once, however often it is recycled.
            if (fragment != null) {
                fragment.addScrollView(groupRowHolder.scrollView);
            }
            groupRowHolder.group = (LinearLayout) convertView
                    .findViewById(R.id.ll_group);
            groupRowHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            groupRowHolder.nameView.setTextColor(textColor);

            // The number of cells is fixed by columnIds when the row is inflated, and recycled
            // rows keep that count.
            int columns = columnIds.size();
            for (int i = 0; i < columns; i++) {
                TextView tv = new TextView(context);
                // Each cell is a fifth of columnWidth wide and 40dp tall, e.g. a columnWidth of
                // 1000 px gives cells 200 px wide.
                LayoutParams lp = new LayoutParams(this.columnWidth / 5, (int) DensityUtils.dp2px(context, 40f));
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                groupRowHolder.group.addView(tv);
            }
            convertView.setTag(groupRowHolder);
        }
        else {
            groupRowHolder = (BankRowHolder) convertView.getTag();
        }

        StockDetail detail = rows.get(position);
        // The divider is hidden on every bind, including on recycled rows.
        groupRowHolder.divider.setVisibility(View.GONE);
        groupRowHolder.nameView.setText(detail.name);


        // Cells are filled by their index in the strip, not by the ids in columnIds. Each bind
        // sets a new listener carrying this row's position, replacing the one set when the view
        // showed another row.
        for (int i = 0; i < groupRowHolder.group.getChildCount(); i++) {
            View child = groupRowHolder.group.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView tv = (TextView) child;
            tv.setTextColor(textColor);
            tv.setText(getCellText(i, detail));
            tv.setOnClickListener(new CellClickListener(position));
        }
        return convertView;
    }


    public final class BankRowHolder {
        public LinkageHScrollView scrollView;
        public TextView nameView;
        public LinearLayout group;
        public View divider;
    }

    /**
     * Only columns 0 to 3 carry values, and any later column index yields an empty string. So with
     * more than four column ids, every cell after the fourth is blank.
     */
    public String getCellText(int column, StockDetail detail){
        switch (column){
            case 0:
                return detail.firstValue;
            case 1:
                return detail.secondValue;
            case 2:
                return detail.thirdValue;
            case 3:
                return detail.fourthValue;
            default:
                return "";
        }
    }
}
