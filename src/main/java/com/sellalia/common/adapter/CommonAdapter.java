/*
 * Adapter on BaseHolderAdapter where every row comes from layoutId through ViewHolder.get and the
 * subclass's convert fills it.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一布局的列表适配器，子类在 convert 中填充一行。
 */
public abstract class CommonAdapter<T> extends BaseHolderAdapter<T, ViewHolder> {

    public CommonAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected ViewHolder createViewHolder(int index, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, index);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, T item) {
        convert(holder, item);
    }

    protected abstract void convert(ViewHolder viewHolder, T item);

    /** 替换全部数据并刷新；null 表示清空 */
    public void setData(List<T> data) {
        // Refills the inherited list object in place rather than assigning a new one.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }
}
