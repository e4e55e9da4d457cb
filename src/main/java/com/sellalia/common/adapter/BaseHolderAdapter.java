/*
 * Generic list adapter that keeps its own copy of the items and can add one extra loading row that
 * shows a progress bar. View type 0 is kept for that loading row. getView sends type 0 to
 * createLoadingView and every other position to the subclass's createViewHolder and
 * bindViewHolder, then returns the holder's convert view. An optional ItemTypeSelector supplies
 * per-item view types. Each mutator changes the list and then calls notifyDataSetChanged so the
 * ListView rebinds.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHolderAdapter<T, H extends AdapterHelper> extends BaseAdapter {

    protected final List<T> items;
    protected final Context context;
    protected int layoutId;
    protected boolean showLoading = false;
    protected ItemTypeSelector<T> typeSelector;

    public BaseHolderAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseHolderAdapter(Context context, int layoutId, List<T> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter; null
        // becomes an empty list.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseHolderAdapter(Context context, ArrayList<T> items,
                                    ItemTypeSelector<T> typeSelector) {
        // This constructor leaves layoutId at 0 and takes view types from the selector.
        this.typeSelector = typeSelector;
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
    }

    public List<T> getItems() {
        return null == items ? new ArrayList<T>() : items;
    }

    public void setItem(int index, T item) {
        items.set(index, item);
        notifyDataSetChanged();
    }

    public void add(T item){
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        int count = items.size();
        // With showLoading set, the count includes the loading row; e.g. 3 items give a count of
        // 4, and position 3 is the loading row.
        return (showLoading) ? count + 1 : count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int i) {
        return (i < items.size()) ? items.get(i) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions past the items, which means the loading row, are reported as not enabled, so
        // they cannot be clicked.
        return position < items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the loading row. With a selector, item rows take its type, and without one
        // they are type 1. An item for which the selector returns 0 is drawn as a loading view.
        // When showLoading is false the selector is called for every position, and each of those
        // is an item because the count then equals the item count.
        if (showLoading) {
            if (typeSelector != null) {
                return position < items.size() ? typeSelector
                        .getItemViewType(position, items.get(position))
                        : 0;
            }
        } else if (typeSelector != null) {
            return typeSelector.getItemViewType(position, items.get(position));
        }
        return position < items.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        if (typeSelector != null) {
            // One slot is added to the selector's count for the loading row. Without a selector
            // there are two types: loading (0) and item (1).
            return typeSelector.getViewTypeCount() + 1;
        }
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            return createLoadingView(convertView, parent);
        }
        final H holder = createViewHolder(position, convertView, parent);
        T item = getItem(position);
        (holder).setTag(item);

        bindViewHolder(holder, item);
        return holder.getConvertView();
    }

    private View createLoadingView(View convertView, ViewGroup parent) {
        // ListView recycles views per view type, so a non-null convertView here is a loading view
        // built earlier and is returned unchanged.
        if (null == convertView) {
            FrameLayout fl = new FrameLayout(context);
            fl.setForegroundGravity(Gravity.CENTER);
            ProgressBar pb = new ProgressBar(context);
            fl.addView(pb);
            return fl;
        }
        return convertView;
    }

    /**
     * Create a view holder for this adapter.
     * @param index
     * @param convertView
     * @param parent
     * @return view holder
     */
    protected abstract H createViewHolder(int index, View convertView, ViewGroup parent);

    /**
     * Bind view holder based on the current item data.
     *
     * @param holder
     * @param item
     */
    protected abstract void bindViewHolder(H holder, T item);

    public void replaceAll(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
