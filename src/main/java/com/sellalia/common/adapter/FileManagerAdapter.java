/*
 * Shows a list of quote field ids, one per row: the field's label text, then a square image
 * carrying the id iv_handle. Rows are built in code, and the label's TextView is kept in the tag
 * so a recycled row can be refilled. Each bind maps the id to its label through QuoteFieldUtils.
 * setItems copies the given ids into the adapter's own list.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteFieldUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价字段管理列表：每行一个字段名，右侧 iv_handle 为拖动排序的把手。
 */
public class FileManagerAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> fieldIds = new ArrayList<>();

    public FileManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置字段并刷新
     */
    public void setItems(List<Integer> items) {
        // Clears and refills the same list in place; null leaves it empty.
        fieldIds.clear();
        if (items != null) {
            fieldIds.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fieldIds.size();
    }

    @Override
    public Object getItem(int position) {
        return fieldIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            int height = (int) DensityUtils.dp2px(context, 48f);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) DensityUtils.dp2px(context, 15f), 0, 0, 0);
            nameView = new TextView(context);
            nameView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            // Width 0 with weight 1 makes the label take all the row width left after the handle.
            row.addView(nameView, new LinearLayout.LayoutParams(0, height, 1));
            ImageView handle = new ImageView(context);
            // The fixed id lets other code find the handle inside any row view.
            handle.setId(R.id.iv_handle);
            handle.setImageResource(android.R.drawable.ic_menu_sort_by_size);
            // The handle is as wide as the row is tall, a 48 dp square.
            row.addView(handle, new LinearLayout.LayoutParams(height, height));
            row.setTag(nameView);
            convertView = row;
        } else {
            nameView = (TextView) convertView.getTag();
        }
        // Gravity is applied on every bind, to new and recycled rows alike.
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setText(QuoteFieldUtils.getFieldLabel(fieldIds.get(position)));
        return convertView;
    }
}
