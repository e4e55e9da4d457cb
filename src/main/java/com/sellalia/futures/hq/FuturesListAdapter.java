/*
 * Binds futures quote rows to a ListView. setData fills three parallel lists, names, codes and
 * per-row SparseArrays of PriceCell keyed by column id and built by QuoteCellFactory, so a
 * position indexes all three consistently. getView inflates each row once, adds one value TextView
 * per column from index 2 on, and registers the row's horizontal scroller with the activity so it
 * joins the shared header scroll list. Binding then looks up each value cell by columns.get(i) in
 * that row's SparseArray.
 */
package com.sellalia.futures.hq;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

public class FuturesListAdapter extends BaseAdapter{
	private Context context;
	/** Cell数据 */
	private List<SparseArray<PriceCell>> cellData = new ArrayList<>();
	/** 股票名集合 */
	private List<String> names = new ArrayList<>();
	/** code集合 */
	private List<String> codes = new ArrayList<>();
	/** 列 */
	private List<Integer> columns;
	/** 屏幕宽度, 每列占五分之一 */
	private int screenWidth = 0;
	private QLFuturesMainActivity activity;

	public FuturesListAdapter(Context context, int screenWidth, QLFuturesMainActivity activity) {
		this.context = context;
		this.screenWidth = screenWidth;
		this.activity=activity;
	}

	public void setData(List<StockData> stockList,List<Integer> columns) {
		// A null list leaves the previous rows and columns in place and skips the refresh.
		if (stockList == null)
			return;
		this.columns = columns;
		names.clear();
		codes.clear();
		cellData.clear();
		//填充UI数据,可做一些数据转换
		for (StockData stockData : stockList) {
			names.add(stockData.name);
			codes.add(stockData.code);
			cellData.add(QuoteCellFactory.createDetailCells(context, stockData,columns));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The lists are created at construction and only cleared, so this is names.size().
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item; rows are read from the internal lists
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_qlfuture, parent, false);
			holder = new ViewHolder();
			holder.hScrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
			holder.hScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			if (activity != null) {
				// The activity adds this scroller to its shared list, the same one the header
				// belongs to.
				activity.addHeaderScroll(holder.hScrollView);
			}
			holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.codeView= (TextView) convertView.findViewById(R.id.tv_code);
			//第0,1列不包含,从2开始
			int count = columns.size() - 2;
			for (int i = 0; i < count; i++) {
				TextView textView = new TextView(context);
				// Each value cell is a fifth of the screen wide, e.g. 216 px on a 1080 px screen,
				// and 40 dp tall.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, (int) DensityUtils.dip2px(context, 40f));
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(10f);
				holder.valueLayout.addView(textView);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(names.get(position));
		holder.nameView.setTextColor(context.getResources().getColor(R.color.notice_black));
		holder.codeView.setText(codes.get(position));
		holder.codeView.setTextColor(context.getResources().getColor(R.color.notice_black));
		//第0,1列不包含,从2开始
		for (int i = 2; i < columns.size(); i++) {
			// Value cell i - 2 holds column i, the same offset the activity's header uses.
			View view = holder.valueLayout.getChildAt(i - 2);
			if ((view instanceof TextView)) {
				if(columns.size() > 0) {
					TextView textView = (TextView) view;
					int column = columns.get(i);
					if (cellData.get(position) != null) {
						PriceCell priceCell = cellData.get(position).get(column);
						// The cell's label is the text and its value field is used as the text
						// color.
						textView.setText(priceCell.label);
						textView.setTextColor(priceCell.value);
						// A backColor of -1 means no background is set.
						if (priceCell.backColor != -1) {
							//背景
							textView.setBackgroundColor(cellData.get(position).get(column).backColor);
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public HScrollViewZx hScrollView;
		public LinearLayout valueLayout;
		public TextView nameView;
		public TextView codeView;
	}

}
