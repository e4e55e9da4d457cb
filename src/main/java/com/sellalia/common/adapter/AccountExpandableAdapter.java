/*
 * Feeds an expandable list of saved accounts: each group shows the account of a StockGroup, and
 * its children are the strings of the matching children list. When loggedIn is set, group 0 is
 * marked as the current account. Group and child views are plain TextViews built by createText,
 * with children drawn in a smaller text size and indented. Children cannot be selected.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.utils.DensityUtils;

import java.util.List;

/**
 * 历史账号列表：每组一个资金账号，子项为该账号下的股东账号等。已登录时第一组是当前账号。
 */
public class AccountExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<StockGroup> groups;
    private List<List<String>> children;
    /**
     * When true, the first group is labelled as the account now logged in.
     */
    private boolean loggedIn;
    /** 0 期权，1 股票 */
    private int type;

    public AccountExpandableAdapter(Context context, List<StockGroup> groups, List<List<String>> children,
                                    boolean loggedIn, int type) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.loggedIn = loggedIn;
        this.type = type;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no matching list in children shows no children.
        return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when the lists change; hasStableIds says so.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A convertView is reused only when it is a TextView; group text is 16sp.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createText(16);
        String name = groups.get(groupPosition).account;
        // Only group 0 is tagged, and only while logged in.
        view.setText(loggedIn && groupPosition == 0 ? name + "（当前登录）" : name);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use 14sp text, smaller than the groups.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createText(14);
        view.setText((String) getChild(groupPosition, childPosition));
        // The 30dp left padding indents children under their group; top and bottom padding from
        // createText are kept, and the right padding is set to 0.
        view.setPadding((int) DensityUtils.dp2px(context, 30f), view.getPaddingTop(), 0, view.getPaddingBottom());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private TextView createText(int textSize) {
        TextView view = new TextView(context);
        // 12dp padding on every side; getChildView changes the left and right values afterwards.
        int padding = (int) DensityUtils.dp2px(context, 12f);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // setTextSize with a float takes scaled pixels, so the sizes follow the user's font scale.
        view.setTextSize(textSize);
        view.setTextColor(context.getResources().getColor(R.color.ql_text_main));
        return view;
    }
}
