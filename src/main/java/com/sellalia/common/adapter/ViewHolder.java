/*
 * get returns the holder stored on convertView only when it is a ViewHolder for the same layoutId.
 * Otherwise it builds a new one, so a row inflated from another layout is never rebound.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 的行：与 AdapterHelper 相同（按 id 缓存子 View）。
 */
public class ViewHolder extends AdapterHelper {

    ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // 只复用同一布局的 ViewHolder
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
            return (ViewHolder) AdapterHelper.get(context, convertView, parent, layoutId, position);
        }
        return new ViewHolder(context, parent, layoutId, position);
    }
}
