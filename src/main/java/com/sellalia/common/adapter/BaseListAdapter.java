/*
 * Generic row adapter on BaseHolderAdapter that gives each row an AdapterHelper and passes it with
 * the item to the subclass's convert. When an ItemTypeSelector was given, it picks the row layout;
 * otherwise the fixed layoutId is used. Every data-replacing method ends in setData.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with one AdapterHelper per row: subclasses fill a row in convert. The layout is
 * layoutId, or the one the ItemTypeSelector picks for the item.
 */
public abstract class BaseListAdapter<T> extends BaseHolderAdapter<T, AdapterHelper> {

    public BaseListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }

    public BaseListAdapter(Context context, ItemTypeSelector<T> typeSelector) {
        // Passes null items, so every row layout in this adapter has to come from the selector.
        super(context, null, typeSelector);
    }

    public BaseListAdapter(Context context, ArrayList<T> items, ItemTypeSelector<T> typeSelector) {
        super(context, items, typeSelector);
    }

    @Override
    protected AdapterHelper createViewHolder(int index, View convertView, ViewGroup parent) {
        // The layout is chosen per position, so one list can mix layouts, and layoutId is read
        // only when there is no selector.
        int layout = typeSelector != null ? typeSelector.getLayoutId(index, getItem(index)) : layoutId;
        return AdapterHelper.get(context, convertView, parent, layout, index);
    }

    @Override
    protected void bindViewHolder(AdapterHelper helper, T item) {
        convert(helper, item);
    }

    /**
     * 填充一行
     */
    protected abstract void convert(AdapterHelper helper, T item);

    /**
     * 替换全部数据并刷新；null 表示清空
     */
    public void setData(List<T> data) {
        // Clears and refills the same inherited list object rather than assigning a new one, so
        // getData keeps pointing at the list being shown.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * refreshData, setItems and updateData behave exactly like setData, including clearing on
     * null.
     */
    public void refreshData(List<T> data) {
        setData(data);
    }

    public void setItems(List<T> data) {
        setData(data);
    }

    public void updateData(List<T> data) {
        setData(data);
    }

    public void addItem(T item) {
        add(item);
    }

    /**
     * Returns the adapter's own backing list; changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<T> getData() {
        return items;
    }
}
