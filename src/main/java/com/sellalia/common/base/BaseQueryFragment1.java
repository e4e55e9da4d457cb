/*
 * Abstract base for query screens whose value columns scroll sideways together with the header.
 * initViews registers the header's LinkageHScrollView, and every bound row registers its own
 * through addScrollView. Whenever one of them scrolls, onScrollChanged moves all the others to the
 * same offset. Rows show contractName and an optional icon, take their colours from the sign of
 * exerciseProfit and the selected flag, and build one cell per entry in columnIndexes. Clicks on a
 * row's main area or its cells call onRowClick with the row position. listView must be found by
 * initViews before initData sets the adapter.
 */
package com.sellalia.common.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RecordSet;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.RiskTipHelper;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueryFragment1 extends BaseFragment implements
		LinkageHScrollView.OnScrollChangedListener {

	private static final String TAG = BaseQueryFragment1.class.getSimpleName();
	
	protected TextView titleView;
	protected LinearLayout groupLayout;
	protected ListView listView;

	protected BaseListAdapter<ChedanItem> adapter;

	protected List<ChedanItem> dataList = new ArrayList<>();
	protected List<Integer> columnIndexes = new ArrayList<>();

	private LinkageHScrollView headerScroll;
	/**
	 * Holds the header and every row scroll view that has been registered. Each one is kept at the
	 * same horizontal offset as whichever view the user scrolls.
	 */
	protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
	
	private int dividerColor;

	protected int nameFieldKey;
	protected int profitFieldKey;

	/**
	 * Makes this fragment the view's scroll listener before recording it, so the view both reports
	 * its own scrolling and follows the others.
	 */
	public void addScrollView(LinkageHScrollView hScrollView) {
		hScrollView.setOnScrollViewListener(this);
		scrollViews.add(hScrollView);
	}

	@Override
	public void initData() {
		adapter = new BaseListAdapter<ChedanItem>(getActivity(),
				R.layout.ql_item_listview_basequery1, dataList) {

			@Override
			public void convert(AdapterHelper holder, ChedanItem item) {
				LinearLayout main = (LinearLayout) holder.getView(R.id.ll_main);
				TextView tv = (TextView) holder.getView(R.id.tv_name);
				tv.setText(item.contractName);
				
				// iconType 1 or 18 gets the hu icon, and 2 or 19 gets the sheng icon. Any other
				// value clears the icon and padding, so a reused view loses the previous item's
				// icon.
				switch (item.iconType) {
				case 1:
				case 18:
					Drawable drawableLeft = getResources().getDrawable(R.mipmap.hu);
					// The left bound of 5 trims the icon to 5 px less than its minimum width. The
					// bounds must be set before setCompoundDrawables, which uses them as they are.
					drawableLeft.setBounds(5, 0, drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
					tv.setCompoundDrawables(drawableLeft, null, null, null);
					tv.setCompoundDrawablePadding(5);
					break;
				case 2:
				case 19:
					Drawable drawableLeft1 = getResources().getDrawable(R.mipmap.sheng);
					drawableLeft1.setBounds(5, 0, drawableLeft1.getMinimumWidth(),drawableLeft1.getMinimumHeight());
					tv.setCompoundDrawables(drawableLeft1, null, null, null);
					tv.setCompoundDrawablePadding(5);
					break;
				default:
					tv.setCompoundDrawables(null, null, null, null);
					tv.setCompoundDrawablePadding(0);
					break;
				}

				int color;
				// Any "-" anywhere in exerciseProfit counts as a loss and gives blue text.
				// Selected rows use white text over the bg_red background set further down.
				if (item.exerciseProfit.contains("-")) {
					// 亏损，蓝色
					color = item.selected ? Color.WHITE : Color.parseColor("#1467ba");
				} else {
					// 盈利，红色
					color = item.selected ? Color.WHITE : Color.parseColor("#a52424");
				}
				tv.setTextColor(color);

				LinkageHScrollView lhsv = (LinkageHScrollView) holder.getView(R.id.lhsv);
				// Turns off the over-scroll glow and bounce, so a row never runs past the edges
				// the header stops at.
				lhsv.setOverScrollMode(View.OVER_SCROLL_NEVER);
				// Registering on each bind lets a newly shown row follow the header's current
				// scrolling.
				addScrollView(lhsv);

				LinearLayout group = (LinearLayout) holder.getView(R.id.ll_group);
				// Cells are cleared before rebuilding so that rebinding a view does not add to the
				// cells left by its previous item.
				group.removeAllViews();

				for (int i : columnIndexes) {
					TextView textView = new TextView(BaseQueryFragment1.this.context);
					// Each cell is a quarter of screenWidth wide, so more than four columns
					// overflow and are reached by horizontal scrolling.
					textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
							LinearLayout.LayoutParams.MATCH_PARENT));
					textView.setGravity(Gravity.CENTER);
					color = BaseQueryFragment1.this.context.getResources().getColor(R.color.ql_text_main);
					if (item.exerciseProfit.contains("-")) {
						// 亏损，蓝色
						color = item.selected ? Color.WHITE : Color
								.parseColor("#1467ba");
					} else {
						// 盈利，红色
						color = item.selected ? Color.WHITE : Color
								.parseColor("#a52424");
					}
					textView.setTextColor(color);
					textView.setText(item.columnValues.get(i));

					group.addView(textView);
				}

				// The detail panel is shown only for expanded items and is GONE otherwise.
				holder.getView(R.id.rl_show).setVisibility(
						item.expanded ? View.VISIBLE : View.GONE);

				// Unselected rows get a transparent background, which resets a view that last
				// showed a selected item.
				color = item.selected ? getActivity().getResources()
						.getColor(R.color.bg_red) : 0x00000000;
				tv.setBackgroundColor(color);
				color = item.selected ? getActivity().getResources()
						.getColor(R.color.bg_red) : 0x00000000;
				group.setBackgroundColor(color);

				// A new listener is made on every bind with holder.getPosition() as it is now, so
				// a reused view reports the row it currently shows.
				main.setOnClickListener(new RowClickListener(holder.getPosition()));
				group.setOnClickListener(new RowClickListener(holder.getPosition()));

				bindItem(holder, item);
			}

		};
		listView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
		headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
		addScrollView(headerScroll);
		titleView = (TextView) rootView.findViewById(R.id.tv_name);
		titleView.setBackgroundColor(dividerColor);
		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
		groupLayout.setBackgroundColor(dividerColor);
		listView = (ListView) rootView.findViewById(R.id.lv_query);
	}

	public abstract void bindItem(AdapterHelper holder, ChedanItem item);

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_base_query1;
	}

	/**
	 * Copies the moved view's offset to every other registered view. The view that fired the event
	 * is skipped because it is already at l, t.
	 */
	@Override
	public void onScrollChanged(LinkageHScrollView scrollView, int l, int t,
			int oldl, int oldt) {
		for (LinkageHScrollView mScrollView : scrollViews) {
			if (scrollView != mScrollView) {
				mScrollView.scrollTo(l, t);
			}
		}
	}
	
	@Override
	public void handleMessage2(Message msg) {
		// Acts only on arg1 243 with a RecordSet in obj, which it hands to RiskTipHelper; anything
		// else is ignored.
		switch (msg.arg1) {
		case 243:
			if (msg.obj == null || !(msg.obj instanceof RecordSet))
				break;
			RecordSet recordSet = (RecordSet) msg.obj;
			RiskTipHelper.getInstance().showRiskTip(getActivity(), recordSet);
			break;
		}
	}
	
	/**
	 * 计算盈亏金额
	 * 
	 * @param strikePrice
	 *            行权价
	 * @param currentPrice
	 *            最新价
	 * @param contractUnit
	 *            合约单位
	 */
	protected String calcProfitLoss(ChedanItem item, float strikePrice,
			float currentPrice, int contractUnit) {

		// Same rule as in BaseQueryFragment: intrinsic value minus premium for direction 0, and
		// premium minus intrinsic value for direction 1. Example for a put with strike 3.0,
		// current 2.8 and avgPrice 0.15: a buyer gets 0.2 − 0.15 = 0.05 per unit, so quantity "1"
		// and unit 10000 give "500.00"; a seller gets "-500.00". An unknown type or direction
		// gives "0.00".
		float money = 0f;
		LogUtil.logVerboseWithTag(TAG, "标的现价：" + currentPrice + "  成交均价:" + item.avgPrice
				+ " 行权价：" + strikePrice + " 张数:" + item.quantity + " 合约单位:"
				+ contractUnit);
		if (TextUtils.equals(item.optionType, "C")) { // 认购
			if (item.direction == 0) { // 买认购期权
				float intrinsicValue = Math.max(currentPrice - strikePrice, 0);
				float premium = Math.abs(item.avgPrice);
				money = intrinsicValue - premium;
			} else if (item.direction == 1) { // 认购期权卖
				money = Math.abs(item.avgPrice)
						+ (0f - Math.max(currentPrice - strikePrice, 0));

			}
		} else if (TextUtils.equals(item.optionType, "P")) { // 认沽
			if (item.direction == 0) { // 买认沽期权

				float intrinsicValue = Math.max(strikePrice - currentPrice, 0);
				float premium = Math.abs(item.avgPrice);
				money = intrinsicValue - premium;
			} else if (item.direction == 1) { // 认沽期权卖
				money = (0f - Math.max(strikePrice - currentPrice, 0))
						+ Math.abs(item.avgPrice);
			}
		}
		// 总金额 = 每份金额*张数*合约单位
		money = money * Float.parseFloat(item.quantity) * contractUnit;
		// new BigDecimal(float) keeps the float's exact binary value, so HALF_UP rounding to two
		// places can end a cent away from the decimal figure.
		BigDecimal bg = new BigDecimal(money);
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
	
	/**
	 * Captures the row position when it is created and passes it to onRowClick.
	 */
	private class RowClickListener implements View.OnClickListener {

		private int position;

		private RowClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			onRowClick(position);
		}
	}
	
	/**
	 * Does nothing by default; subclasses override it to react to row taps.
	 */
	protected void onRowClick(int position) {
		
	}

}
