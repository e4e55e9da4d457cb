/*
 * Single wheel popup for choosing among three market labels. getInstance builds it once and then
 * keeps it in a static field. The wheel starts on 全部 and shows three rows. Pressing the select
 * button sends the current label to the listener; any click handled here closes the popup. Moving
 * the wheel updates which row the adapter marks as selected.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.central.zyqqb.R;
import com.sellalia.common.view.picker.adapters.WheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;

/**
 * Process-wide wheel picker of the markets 全部 / 上海 / 深圳, shown as one shared instance like
 * MarketPickerPopup (which picks the stocks).
 */
public class MarketPickerDialog extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private static final String[] MARKETS = {"全部", "上海", "深圳"};

    /**
     * Keeps the first caller's context for as long as it stays set.
     */
    private static MarketPickerDialog instance;
    /** Same rule as MarketPickerPopup: reset() discards the instance once per setFirstShow(true). */
    private static boolean firstShow = true;

    private WheelView wheelView;
    private LabelAdapter wheelAdapter;
    private OnMarketPickedListener listener;

    private MarketPickerDialog(Context context) {
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_view_market_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        setAnimationStyle(android.R.style.Animation_Dialog);

        contentView.findViewById(R.id.btn_select).setOnClickListener(this);
        wheelView = (WheelView) contentView.findViewById(R.id.wheel);
        wheelAdapter = new LabelAdapter(context);
        wheelView.setViewAdapter(wheelAdapter);
        wheelView.setVisibleItems(3);
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(this);
    }

    public static MarketPickerDialog getInstance(Context context) {
        // Later calls reuse the first popup and ignore their own context.
        if (instance == null) instance = new MarketPickerDialog(context);
        return instance;
    }

    public static void reset() {
        // The first call after setFirstShow(true) drops the instance, so the next getInstance
        // builds a new one. Later calls do nothing until the flag is set again.
        if (firstShow) {
            instance = null;
            firstShow = false;
        }
    }

    public static void setFirstShow(boolean isFirst) {
        firstShow = isFirst;
    }

    /**
     * An unknown label leaves the wheel where it is.
     */
    public void selectLabel(String label) {
        for (int i = 0; i < MARKETS.length; i++) {
            // TextUtils.equals is null-safe. A null label matches no entry and leaves the wheel
            // unchanged.
            if (TextUtils.equals(MARKETS[i], label)) {
                wheelView.setCurrentItem(i);
                return;
            }
        }
    }

    public void setListener(OnMarketPickedListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void showAtBottom(View anchor) {
        // Works as a toggle: the same call hides the popup if it is already showing.
        if (!isShowing()) {
            showAtLocation(anchor, android.view.Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The selected index is read only when the button is pressed, so the listener gets the
        // final wheel position.
        if (v.getId() == R.id.btn_select && listener != null) {
            listener.onMarketPicked(MARKETS[wheelView.getCurrentItem()]);
        }
        // Runs for every click, including one without a listener.
        dismiss();
    }

    @Override
    public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item and not newValue.
        wheelAdapter.setSelectedIndex(wheel.getCurrentItem());
    }

    private class LabelAdapter extends WheelTextAdapter {
        LabelAdapter(Context context) {
            super(context, R.layout.ql_item_textview, R.id.tvContent, 0, 20, 16);
        }

        @Override
        public int getItemsCount() {
            return MARKETS.length;
        }

        /**
         * The index comes from the wheel, which getItemsCount limits to 0–2.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return MARKETS[index];
        }
    }

    public interface OnMarketPickedListener {
        void onMarketPicked(String market);
    }
}
