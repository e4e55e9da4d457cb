/*
 * Supplies item views to a WheelView. Subclasses give the item count and the text for each index.
 * getItemView builds or reuses a view, finds its TextView, and sets the text, centring and size.
 * Observers that the wheel registers are told when notifyDataChanged runs, which setSelectedIndex
 * does so that the large text moves to the new item.
 */
package com.sellalia.common.view.picker.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text items for a WheelView. Each item is the layout itemResource (a plain TextView when 0);
 * its text goes into itemTextResource (the layout itself when 0). The selected index is drawn at
 * maxTextSize, the others at minTextSize (sp).
 */
public abstract class WheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Compared with each index in getItemView; an index outside the items simply leaves every item
	 * small.
	 */
	private int selectedIndex;
	private int maxTextSize;
	private int minTextSize;
	/**
	 * A plain list: an observer added twice is notified twice.
	 */
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected WheelTextAdapter(Context context, int itemResource, int itemTextResource, int selectedIndex, int maxTextSize, int minTextSize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.selectedIndex = selectedIndex;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** 选中项（大字显示） */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		notifyDataChanged();
	}

	/**
	 * Returns null for an index outside 0..getItemsCount()-1.
	 */
	public View getItemView(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			// A non-zero itemResource is inflated without being attached, so the caller decides
			// where the view goes.
			view = itemResourceId == 0 ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = getTextView(view);
		// When no TextView is found, the view is returned without text.
		if (textView != null) {
			textView.setText(getItemText(index));
			textView.setGravity(Gravity.CENTER);
			// setTextSize(float) takes sp units.
			textView.setTextSize(index == selectedIndex ? maxTextSize : minTextSize);
		}
		return view;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		// With a text id set, the id is looked up inside the item; a missing id or a view that is
		// not a TextView gives null.
		View textView = view.findViewById(itemTextResourceId);
		return textView instanceof TextView ? (TextView) textView : null;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** 数据变化后通知 WheelView 重绘 */
	public void notifyDataChanged() {
		// Iterates over a copy, so an observer may unregister during its callback without breaking
		// the loop.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}
}
