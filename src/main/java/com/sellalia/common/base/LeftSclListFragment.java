/*
 * Abstract base for a table with a fixed left column and a header and content area that scroll
 * sideways together. initViews links the two scroll views in both directions and finds the header
 * group, which initData needs, so initViews must run first. initData calls the subclass's initBase
 * to fill headerTitles and columnKeys, adds one header cell per title, and then runs initAdapters.
 * initAdapters defines a left-column adapter that draws one PriceCell per row and a right-hand
 * adapter that draws one cell per column key from a SparseArray of PriceCell.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.view.SyncHorizontalScrollView;
import com.sellalia.utils.DensityUtils;

import java.util.List;

public abstract class LeftSclListFragment extends BaseFragment {

	private LinearLayout headerGroup;

	/**
	 * Has no default value, so initBase must assign it before any right-hand row is bound.
	 */
	protected List<Integer> columnKeys;
	/**
	 * valueAt walks the keys in ascending order, so header cells follow the key order, not the
	 * order of insertion.
	 */
	protected SparseArray<String> headerTitles = new SparseArray<>();

	private SyncHorizontalScrollView headerScroll;
	private SyncHorizontalScrollView contentScroll;

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_leftscl_list;
	}

	protected abstract void initBase();

	@Override
	public void initData() {
		initBase();

		int size = headerTitles.size();
		TextView textView;
		for (int i = 0; i < size; i++) {
			textView = new TextView(context);
			// Header and content cells are both a fifth of screenWidth wide, which keeps the
			// columns lined up.
			textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5,
					LinearLayout.LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER);
			textView.setText(headerTitles.valueAt(i));
			headerGroup.addView(textView);
		}

		initAdapters();
	}

	private void initAdapters() {
		new BaseListAdapter<PriceCell>(context,
				R.layout.ql_item_listview_txbj_mid) {

			@Override
			protected void convert(AdapterHelper helper, PriceCell cell) {
				TextView tv = (TextView) helper.getView(R.id.tv_content);
				tv.setText(cell.label);
				// The PriceCell's value field is used directly as the text colour.
				tv.setTextColor(cell.value);
				tv.setBackgroundColor(cell.backColor);
			}
		};

		new BaseListAdapter<SparseArray<PriceCell>>(context,
				R.layout.ql_item_listview_txbj_right) {
			@Override
			protected void convert(AdapterHelper helper,
					SparseArray<PriceCell> item) {
				LinearLayout group = (LinearLayout) helper.getView(R.id.ll_group);
				group.removeAllViews();

				int size = columnKeys.size();
				TextView cellView;
				PriceCell cell;
				for (int i = 0; i < size; i++) {
					cellView = new TextView(LeftSclListFragment.this.context);
					cellView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5,
							(int) DensityUtils.dipToPx(LeftSclListFragment.this.context, 40.0F)));
					cellView.setGravity(Gravity.CENTER);

					// SparseArray.get returns null for a missing key, and the next line then
					// throws NullPointerException. Every row must therefore hold a cell for each
					// key in columnKeys.
					cell = item.get(columnKeys.get(i));
					cellView.setText(cell.label);
					cellView.setTextColor(cell.value);

					group.addView(cellView);
				}
			}
		};

	}

	@Override
	public void initViews() {
		headerScroll = (SyncHorizontalScrollView) rootView
				.findViewById(R.id.hscl_header);
		contentScroll = (SyncHorizontalScrollView) rootView
				.findViewById(R.id.hscl_content);
		// Each view is handed the other, so scrolling either the header or the content moves both.
		headerScroll.setScrollView(contentScroll);
		contentScroll.setScrollView(headerScroll);

		LinearLayout leftGroup = (LinearLayout) rootView.findViewById(R.id.ll_left_group);
		headerGroup = (LinearLayout) rootView.findViewById(R.id.ll_header_group);
		LinearLayout contentGroup = (LinearLayout) rootView.findViewById(R.id.ll_content_group);

		ListView lv_left = (ListView) rootView.findViewById(R.id.lv_left);
		ListView lv_right = (ListView) rootView.findViewById(R.id.lv_right);
	}

	@Override
	public void handleMessage2(Message msg) {

	}

}
