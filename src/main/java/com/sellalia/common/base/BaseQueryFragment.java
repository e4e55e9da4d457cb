/*
 * Abstract base for query screens that show a name column beside a row of value columns. initViews
 * finds the header title, header column group and list view. initData then builds the row adapter,
 * so listView must already be set when it runs. For each ChedanItem the adapter sets the name and
 * an optional icon, adds one cell per entry in columnIndexes, colours text by the sign of
 * changeText, fills highlighted rows with bg_red, shows the detail panel when the item is
 * expanded, and finally calls the subclass's bindItem. calcProfitLoss turns an option position
 * into a two-decimal profit or loss string.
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
import com.sellalia.common.view.RiskTipHelper;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueryFragment extends BaseFragment {

	private static final String TAG = BaseQueryFragment.class.getSimpleName();
	
	protected TextView titleView;
	protected LinearLayout groupLayout;
	protected ListView listView;

	/**
	 * Built in initData over dataList; subclasses supply the rows through dataList and the per-row
	 * extras through bindItem.
	 */
	protected BaseListAdapter<ChedanItem> adapter;

	protected List<ChedanItem> dataList = new ArrayList<>();
	/**
	 * Each entry is passed to item.values.get to fill one cell, in list order. Listing an index
	 * twice shows that column twice.
	 */
	protected List<Integer> columnIndexes = new ArrayList<>();
	protected int availableFieldKey;
	protected int columnIndex;
	
	private int dividerColor;
	 
	protected int nameFieldKey;
	protected int profitFieldKey;

	@Override
	public void initData() {
		adapter = new BaseListAdapter<ChedanItem>(getActivity(),
				R.layout.ql_item_listview_basequery, dataList) {

			@Override
			public void convert(AdapterHelper holder, ChedanItem item) {
				TextView tv = (TextView) holder.getView(R.id.tv_name);
				tv.setText(item.name);
				
				// iconType 1 or 18 gets the hu icon, and 2 or 19 gets the sheng icon. Any other
				// value clears the icon and padding, so a reused row view does not keep the
				// previous item's icon.
				switch (item.iconType) {
				case 1:
				case 18:
					Drawable drawableLeft = getResources().getDrawable(R.mipmap.hu);
					// setCompoundDrawables draws with the drawable's own bounds, so these must be
					// set first. A left of 5 and a right of getMinimumWidth make the icon 5 px
					// narrower than its minimum width.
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
				// Any "-" in changeText counts as a loss; highlighted rows always get white text
				// over the red background set below.
				if (item.changeText.contains("-")) {
					// 亏损，蓝色
					color = item.highlighted ? Color.WHITE : Color.parseColor("#1467ba");
				} else {
					// 盈利，红色
					color = item.highlighted ? Color.WHITE : Color.parseColor("#a52424");
				}
				tv.setTextColor(color);

				LinearLayout group = (LinearLayout) holder.getView(R.id.ll_group);
				// Cells are rebuilt on every bind, so the old ones are removed first; otherwise a
				// rebound view would pile up cells from earlier items.
				group.removeAllViews();

				for (int i : columnIndexes) {
					TextView textView = new TextView(BaseQueryFragment.this.context);
					textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
							LinearLayout.LayoutParams.MATCH_PARENT));
					textView.setGravity(Gravity.CENTER);
					color = BaseQueryFragment.this.context.getResources().getColor(R.color.ql_text_main);
					if (item.changeText.contains("-")) {
						// 亏损，蓝色
						color = item.highlighted ? Color.WHITE : Color
								.parseColor("#1467ba");
					} else {
						// 盈利，红色
						color = item.highlighted ? Color.WHITE : Color
								.parseColor("#a52424");
					}
					textView.setTextColor(color);
					textView.setText(item.values.get(i));

					group.addView(textView);
				}

				// The rl_show panel takes up space only while the item is expanded.
				holder.getView(R.id.rl_show).setVisibility(
						item.expanded ? View.VISIBLE : View.GONE);

				// Rows that are not highlighted get a transparent background, which clears the red
				// left behind by a highlighted item that used this view before.
				color = item.highlighted ? getActivity().getResources()
						.getColor(R.color.bg_red) : 0x00000000;
				tv.setBackgroundColor(color);
				color = item.highlighted ? getActivity().getResources()
						.getColor(R.color.bg_red) : 0x00000000;
				group.setBackgroundColor(color);

				// Called last, so a subclass can override anything set above for the same row.
				bindItem(holder, item);
			}

		};
		listView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
		titleView = (TextView) rootView.findViewById(R.id.tv_name);
		titleView.setBackgroundColor(dividerColor);
		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
		groupLayout.setBackgroundColor(dividerColor);
		listView = (ListView) rootView.findViewById(R.id.lv_query);
	}

	public abstract void bindItem(AdapterHelper holder, ChedanItem item);

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_base_query;
	}

	@Override
	public void handleMessage2(Message msg) {
		// Only arg1 243 is handled. It shows the risk tip only when obj is a RecordSet; a null or
		// other obj and any other arg1 are ignored.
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

		// The per-unit result is intrinsic value minus premium for a buyer (direction 0), and
		// premium minus intrinsic value for a seller (direction 1). Example: a bought call with
		// strike 2.5, current 2.6, avgPrice 0.05, quantity "2" and unit 10000 gives 0.1 − 0.05 =
		// 0.05 per unit, times 20000, which is about 999.998 in float and returns "1000.00".
		float money = 0f;
		LogUtil.logVerboseWithTag(TAG, "标的现价：" + currentPrice + "  成交均价:" + item.avgPrice
				+ " 行权价：" + strikePrice + " 张数:" + item.quantity + " 合约单位:"
				+ contractUnit);

		// TextUtils.equals treats a null optionType as unequal. An optionType other than "C" or
		// "P", or a direction other than 0 or 1, leaves money at 0 and yields "0.00".
		if (TextUtils.equals(item.optionType, "C")) { // 认购
			if (item.direction == 0) { // 买认购期权
				float intrinsicValue = Math.max(currentPrice - strikePrice, 0);
				// The absolute value makes the premium a cost whether avgPrice is stored positive
				// or negative.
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
		// Rounding happens on the float's exact binary value, so e.g. a product of 1500.0 with
		// quantity 10 and contractUnit 10000 from 0.015 may round to a cent away from the decimal
		// expectation.
		BigDecimal bg = new BigDecimal(money);
		// HALF_UP to two places always prints two decimals, for example "-12.50".
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

}
