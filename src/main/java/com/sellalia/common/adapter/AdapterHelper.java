/*
 * Wraps one inflated list-row view together with a cache of its child views by id, so adapters can
 * bind rows by view id without searching the row each time. The static get either builds a new
 * helper, which inflates the layout and stores itself as the view's tag, or takes the helper back
 * from a recycled view's tag and updates its position. The setters look views up through findView
 * and return the helper, so calls can be chained.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterHelper {

    private int position;
    public int layoutId;

    private final SparseArray<View> views;
    private View convertView;


    /**
     * A recycled view is reused only when its tagged helper was built for the same layoutId; a
     * null view or a different layout inflates a fresh row. A recycled view whose tag is of any
     * other type makes the cast throw ClassCastException.
     */
    static AdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterHelper(context, parent, layoutId, position);
        }
        AdapterHelper existingHelper = (AdapterHelper) convertView.getTag();
        if (existingHelper.layoutId != layoutId) {
            return new AdapterHelper(context, parent, layoutId, position);
        }
        existingHelper.position = position;
        return existingHelper;
    }

    protected AdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * A stored position of -1 counts as no position; get and the constructor keep whatever
     * position the caller passes.
     */
    public int getPosition() {
        if (position == -1) {
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor " +
                            "with position if you need to retrieve the position."
            );
        }

        return position;
    }


    /**
     * The first lookup of an id searches the row and caches the result, and later lookups come
     * from the SparseArray. The cast to T is unchecked, so asking for the wrong view type fails
     * with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }

        return (T) view;
    }

    public void setTag(Object tag) {
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    public View getConvertView() {
        return convertView;
    }

    public AdapterHelper setText2(int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    public AdapterHelper setTextColor2(int viewId, int color) {
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }

    public AdapterHelper setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // GONE takes the view out of layout so its neighbours close the gap, unlike INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public AdapterHelper setImageResource2(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }
}
