/*
 * Adapter that reports zero rows, so a list given it draws nothing; the context argument is not
 * stored.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 没有行的列表，用来清空列表显示。
 */
public class EmptyAdapter extends BaseAdapter {

    public EmptyAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A list does not request views while getCount is 0; this returns whatever view it is
        // given.
        return convertView;
    }
}
