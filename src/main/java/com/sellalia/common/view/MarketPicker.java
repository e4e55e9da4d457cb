/*
 * A bottom popup with one wheel over a list of strings; it reports the chosen string and its
 * index. getInstance keeps a single static popup, and its arguments matter only when no popup
 * exists. Every dismiss clears the static field, so the next getInstance builds a new popup. The
 * wheel's change callback tracks selectedIndex, and the select button reads it.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.central.zyqqb.R;
import com.sellalia.common.view.picker.adapters.WheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MarketPicker extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
	private View contentView;
	private Context context;
	
	private WheelView wheelView;
	private ListWheelAdapter adapter;
	
	/**
	 * Cleared whenever the popup is dismissed, so getInstance then builds a new one.
	 */
	private static MarketPicker instance;
	
	/**
	 * The wheel position chosen last. It indexes items when the select button is pressed, so it
	 * must stay within the size of items.
	 */
	private int selectedIndex = 0;
	/**
	 * The caller's list is kept by reference and replaces this empty default.
	 */
	private List<String> items = new ArrayList<String>();
	private OnMarketSelectedListener listener;
	
	private MarketPicker(Context context, List<String> items, OnMarketSelectedListener listener, int index) {
		this.context = context;
		this.items = items;
        this.listener = listener;
		
		contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.ql_view_market_picker, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF888888));
		setAnimationStyle(android.R.style.Animation_Dialog);
		update();
		
		contentView.findViewById(R.id.btn_select).setOnClickListener(this);
		
		wheelView = (WheelView)contentView.findViewById(R.id.wheel);
		// setupWheel needs wheelView assigned, so it comes after the lookup.
		setupWheel();
		wheelView.setVisibleItems(3);
		selectedIndex = index;
		wheelView.setCurrentItem(selectedIndex);
		// The change listener is added after the initial setCurrentItem, so the highlight for the
		// first index is set directly below.
		wheelView.addChangingListener(this);
		adapter.setSelectedIndex(selectedIndex);
	}

	public static MarketPicker getInstance(Context context, List<String> items, OnMarketSelectedListener listener, int index) {
		// An existing popup is returned unchanged, ignoring the new context, items, listener and
		// index.
		if (instance == null) {
			instance = new MarketPicker(context, items, listener, index);
		} 
		
		return instance;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_select) {
			if (listener != null) {
				listener.onMarketSelected(items.get(selectedIndex), selectedIndex);
			}
			
			dismiss();
			instance = null;
		}
	}
	
	@Override
	public void dismiss() {
		// Covers outside touches, the back key and the showAtBottom toggle, not only the select
		// button.
		super.dismiss();
		instance = null;
	}

	private void setupWheel() {
        adapter = new ListWheelAdapter(context, items, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
    }

	@Override
	public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
		selectedIndex = wheel.getCurrentItem();
		
		// Uses the wheel's current item rather than newValue; the log shows both.
		LogUtil.logVerbose("cur:" + selectedIndex + "new:" + newValue);
		adapter.setSelectedIndex(selectedIndex);
	}
	
	/**
	 * 自定义wheel数据适配器
	 *
	 */
	private class ListWheelAdapter extends WheelTextAdapter {
		private List<String> items;
		
        /**
         * Constructor
         */
        protected ListWheelAdapter(Context context, List<String> items, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.ql_item_textview, 0, currentItem, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // A null list gives an empty wheel; string concatenation turns a null element into the
            // text null.
            return items == null ? 0 : items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + items.get(index);
        }
    }

	public void showAtBottom(View v) {
        if (!isShowing()) {
            // Only API level 21 lifts the popup, by the navigation bar height from DensityUtils. A
            // call while the popup is showing dismisses it and clears the instance.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(v, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }
	
	public interface OnMarketSelectedListener {
		void onMarketSelected(String item, int index);

	}

}
