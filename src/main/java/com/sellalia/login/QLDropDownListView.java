/*
 * Dropdown selector: tapping the main row toggles a popup list anchored below this view, and
 * choosing an entry writes its text into the label and closes the popup. The adapter is created
 * once during construction and reused by every popup. The PopupWindow is built anew on each
 * opening and set to null on close, which the toggle uses to decide whether to open.
 */
package com.sellalia.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;

import java.util.List;

public class QLDropDownListView extends LinearLayout {

    private TextView loginWayView;

    private PopupWindow popupWindow = null;

    private BaseListAdapter<String> itemAdapter;

    public QLDropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Replaces all entries. The adapter exists from construction on, so the list can be set before
     * the first popup opens.
     */
    public void setDataList(List<String> list) {
        if (itemAdapter != null) {
            itemAdapter.replaceAll(list);
        }
    }

    /**
     * Clearing the field makes the next tap on the main row open a fresh popup.
     */
    private void dismissPopup() {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void initAdapter() {
        itemAdapter = new BaseListAdapter<String>(getContext(), R.layout.ql_item_listview_textview) {

            @Override
            protected void convert(AdapterHelper helper, String item) {
                helper.setText2(R.id.tv_label, item);
            }
        };
    }

    private void showPopup() {
        View popupView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_view_dropdownlist_popupwindow, null, false);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(itemClickListener);
        // 设置点击外部隐藏popupView
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside touches enabled, a tap outside closes the window but leaves the field set.
        // The toggle in initView handles that case through isShowing.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        popupWindow.setOutsideTouchable(true);
        // 以dropDownListView为参考点显示popupWindow
        popupWindow.showAsDropDown(this);
    }

    public void initView() {
        View rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_view_dropdownlistview, this, true);
        loginWayView = (TextView) rootView.findViewById(R.id.tv_loginWay);
        initAdapter();

        rootView.findViewById(R.id.rl_main).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens when no popup exists or the last one was closed by an outside touch;
                // otherwise closes it.
                if (popupWindow == null || !popupWindow.isShowing()) showPopup();
                else dismissPopup();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the chosen text is kept, not its position.
            loginWayView.setText(itemAdapter.getItem(position));
            dismissPopup();
        }
    };
}
