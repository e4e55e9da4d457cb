/*
 * Shows a list of ChedanItem entries as rows built in code, each a title TextView above a content
 * TextView. The list is held by reference and only read. getView builds a row once, keeps its two
 * TextViews in the row's tag, and on later calls with a recycled row only rebinds the text.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要消息提醒列表：每条一个标题（名称）和内容。
 */
public class RemindListAdapter extends BaseAdapter {
    private Context context;
    private List<ChedanItem> items;
    private int type;

    public RemindListAdapter(Context context, List<ChedanItem> items, int type) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept by reference, so the caller's later changes show after
        // notifyDataSetChanged.
        this.items = items == null ? new ArrayList<ChedanItem>() : items;
        this.type = type;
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        TextView contentView;
        if (convertView == null) {
            // 12dp is converted to pixels once per new row and used as padding on all four sides.
            int padding = (int) DensityUtils.dp2px(context, 12f);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            titleView = new TextView(context);
            titleView.setTextSize(16);
            titleView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            contentView = new TextView(context);
            contentView.setTextColor(context.getResources().getColor(R.color.ql_txbj_lable));
            row.addView(titleView);
            row.addView(contentView);
            // The tag holds the title at index 0 and the content at index 1; the recycle branch
            // below reads them back by those indexes.
            row.setTag(new TextView[]{titleView, contentView});
            convertView = row;
        } else {
            TextView[] views = (TextView[]) convertView.getTag();
            titleView = views[0];
            contentView = views[1];
        }
        ChedanItem item = items.get(position);
        titleView.setText(item.name);
        contentView.setText(item.detail);
        return convertView;
    }
}
