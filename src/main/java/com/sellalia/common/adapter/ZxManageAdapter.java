/*
 * Backs an editable list of OrderRecord entries. Each row is built in code and shows a delete
 * button, the name, the code and a sort icon with id iv_handle. The list passed to setItems is
 * used directly, so deleting a row removes it from the caller's list too. The handle gets only an
 * id and an icon here, with no listener.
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
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股编辑列表：名称、代码、删除按钮和拖动把手（iv_handle）。列表按引用保存，删除直接改动
 * 传入的列表（自选股列表在页面关闭时保存）。
 */
public class ZxManageAdapter extends BaseAdapter {
    private Context context;
    private List<OrderRecord> items = new ArrayList<>();

    public ZxManageAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<OrderRecord> items) {
        // A null argument becomes a fresh empty list that no caller holds, so deletions then reach
        // no outside list.
        this.items = items == null ? new ArrayList<OrderRecord>() : items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            // 48dp, converted once per new row, is the row height and also the side of the square
            // delete and handle icons.
            int height = (int) DensityUtils.dp2px(context, 48f);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            holder = new RowHolder();
            holder.deleteView = new ImageView(context);
            holder.deleteView.setImageResource(R.mipmap.btn_del_zx);
            row.addView(holder.deleteView, new LinearLayout.LayoutParams(height, height));
            holder.nameView = new TextView(context);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            // Name and code each have weight 1, so they split the width between the two icons
            // equally.
            row.addView(holder.nameView, new LinearLayout.LayoutParams(0, height, 1));
            holder.codeView = new TextView(context);
            holder.codeView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            row.addView(holder.codeView, new LinearLayout.LayoutParams(0, height, 1));
            ImageView handle = new ImageView(context);
            handle.setId(R.id.iv_handle);
            handle.setImageResource(android.R.drawable.ic_menu_sort_by_size);
            row.addView(handle, new LinearLayout.LayoutParams(height, height));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        OrderRecord item = items.get(position);
        holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
        holder.codeView.setGravity(Gravity.CENTER_VERTICAL);
        holder.nameView.setText(item.name);
        holder.codeView.setText(item.code);
        // The listener is replaced on every bind so it captures the position this row shows now.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index from the shared list; for example, tapping row 2 of 5 leaves 4
                // items, and the old row 3 then shows at position 2.
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class RowHolder {
        TextView nameView;
        TextView codeView;
        ImageView deleteView;
    }
}
