/*
 * Shows a bottom-anchored wheel picker that lists markets and reports the chosen StockItem to a
 * listener. One shared instance is kept in a static field. getInstance builds it on the first
 * call, and reset discards it only while firstShow is true. The constructor turns the market list
 * into display labels, feeds them to a private text adapter and registers itself for wheel
 * changes, so onValueChanged keeps selectedIndex current. Pressing the select button hands
 * markets.get(selectedIndex) to the listener, and any click dismisses the popup.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.view.picker.adapters.WheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketPickerPopup extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private Context context;
    private View contentView;
    private WheelView wheelView;
    private LabelWheelAdapter wheelAdapter;
    /**
     * Index into both markets and labels. It starts at 0 and changes only through onValueChanged.
     */
    private int selectedIndex = 0;
    /**
     * Held by reference from the constructor argument. Labels are built from it only in the
     * constructor, so later edits to the caller's list do not reach the wheel.
     */
    private List<StockItem> markets = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private OnMarketSelectedListener listener;

    private static MarketPickerPopup instance;
    /**
     * Gate for reset: while true, reset drops the shared instance and clears the flag.
     * setFirstShow sets it directly.
     */
    private static boolean firstShow = true;

    private MarketPickerPopup(Context context, List<StockItem> markets) {
        this.context = context;
        this.markets = markets;

        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_view_market_picker, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        contentView.findViewById(R.id.btn_select).setOnClickListener(this);

        wheelView = (WheelView) contentView.findViewById(R.id.wheel);
        // Runs after wheelView is found, because refreshLabels installs the adapter on it.
        refreshLabels();
        wheelView.setVisibleItems(3);
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(this);

    }

    /**
     * The arguments are used only when no instance exists. Later calls return the existing popup
     * with its first context and markets, even if a different list is passed.
     */
    public static MarketPickerPopup getInstance(Context context, List<StockItem> markets) {
        if (instance == null) instance = new MarketPickerPopup(context, markets);
        return instance;
    }

    private void refreshLabels() {
        labels.clear();
        // Each market yields one label at the same index, which keeps selectedIndex valid for both
        // lists. A market with name " ABC " and code "01" becomes "ABC(01)". With an empty code it
        // becomes just "ABC".
        for (StockItem market : markets) {
            if(StringUtils.isEmpty(market.code)) labels.add(market.name.trim());
            else labels.add(market.name.trim() + "(" + market.code + ")");
        }
        // Each refresh creates a new adapter, starting at item 0 and using 20 and 16 as its max
        // and min text sizes.
        wheelAdapter = new LabelWheelAdapter(context, labels, 0, 20, 16);
        wheelView.setViewAdapter(wheelAdapter);
    }

    /**
     * Only the first call after firstShow becomes true clears the instance. Later calls do nothing
     * until setFirstShow(true) is called again.
     */
    public static void reset() {
        if (firstShow) {
            instance = null;
            firstShow = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select) {
            // The reported item is the row the wheel last settled on, or index 0 if the wheel
            // never moved.
            if (null != listener) listener.onMarketSelected(markets.get(selectedIndex));
        }
        // Every click dismisses, even when no listener is set.
        dismiss();
    }

    public static void setFirstShow(boolean isfirst) {
        firstShow = isfirst;
    }

    /**
     * Compares against the full label text, code suffix included, so "ABC" does not match
     * "ABC(01)". With no match the wheel position is left as it was.
     */
    public void selectLabel(String value) {
        int i = 0;
        for (String s : labels) {
            if (TextUtils.equals(s, value)) {
                wheelView.setCurrentItem(i);
                return;
            }
            i++;
        }
    }

    public void showAtBottom(View anchor) {
        if (!isShowing()) {
            // Only on API 21 exactly is the popup lifted by the navigation bar height. A call
            // while already showing dismisses instead, so repeated calls toggle.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    public void setListener(OnMarketSelectedListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item rather than newValue, then passes it to the adapter so
        // the selected row can be drawn differently.
        selectedIndex = wheel.getCurrentItem();
        LogUtil.logVerbose("cur:"+selectedIndex + "new:" + newValue);
        wheelAdapter.setSelectedIndex(selectedIndex);
    }

    private class LabelWheelAdapter extends WheelTextAdapter {

        private ArrayList<String> labels;

        protected LabelWheelAdapter(Context context, ArrayList<String> labels, int current, int maxTextSize, int minTextSize) {
            super(context, R.layout.ql_item_textview, 0, current, maxTextSize, minTextSize);
            this.labels = labels;
            setItemTextResource(R.id.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // A null list reports zero items.
            return labels == null ? 0 : labels.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with "" turns a null entry into the text "null" instead of returning
            // null.
            return "" + labels.get(index);
        }
    }

    public interface OnMarketSelectedListener {
        void onMarketSelected(StockItem item);
    }
}
