/*
 * Shows a margin-combination screen with two tab pages, one for building combinations and one for
 * splitting them, and keeps both pages in step with a chosen exchange market. The selected market
 * lives in marketType. applyMarketType pushes it into both fragments, rebuilds the built-in
 * product list for it and hands that list to the pages through setProducts. A bottom popup lets
 * the user switch between Shanghai and Shenzhen, and it dims the window while open. Product lists
 * can also arrive as a Section over the event bus. A resume rebuilds the built-in list from
 * marketType again, which replaces any list that came from the event bus.
 */
package com.sellalia.options.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.DepositProduct;
import com.sellalia.common.bean.Section;
import com.sellalia.options.fragment.CombinationFragment;
import com.sellalia.options.fragment.SeparateFragment;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDepositActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, PopupWindow.OnDismissListener {

	private static final String TAG = GroupDepositActivity.class.getSimpleName();

	/**
	 * Compared with Section.code in handleHandlerMessage, so only a Section whose code is 105
	 * replaces the product list.
	 */
	public static int groupRequestId = 105;

	private TextView backView;
	private RadioGroup tabGroup;
	private TextView titleView;
	private TextView marketView;
	private List<BaseFragment> fragments;
	private PopupWindow marketPopup;
	/**
	 * -1 means no page has been shown yet, so the first tab switch hides nothing.
	 */
	private int currentPage = -1;
	private int marketType = 18;//18代表上证 19 代表深证
	/**
	 * Holds the list last handed to the fragments. setProducts swaps this reference rather than
	 * copying elements into it.
	 */
	private List<DepositProduct> depositProducts = new ArrayList<>();

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_group_deposit);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the two radio button ids to indexes 0 and 1 in fragments. fragments must already be
		// built by initFragments.
		int pos = -1;
		if (checkedId == R.id.rbtn_1) {
			pos = 0;
		} else if (checkedId == R.id.rbtn_2) {
			pos = 1;
		}
		// Re-checking the current tab does nothing. Otherwise the old page is hidden rather than
		// removed, so each page keeps its state and is added to fl_content only the first time it
		// is shown.
		if (currentPage != pos) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (currentPage != -1) fragmentTransaction.hide(fragments.get(currentPage));
			if (!fragments.get(pos).isAdded())
				fragmentTransaction.add(R.id.fl_content, fragments.get(pos));
			fragmentTransaction.show(fragments.get(pos));
			fragmentTransaction.commit();
			currentPage = pos;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_market:
				showMarketPopup(v);
				break;
			case R.id.tv_market_shanghai:
				// Sets the market before applyMarketType, which reads marketType to retarget both
				// pages and rebuild products.
				marketType = 18;
				marketView.setText("上证");
				applyMarketType();
				if (marketPopup != null) marketPopup.dismiss();
				break;
			case R.id.tv_market_shegnzheng:
				// applyMarketType sets the label again through marketName(19), so both label
				// writes agree.
				marketType = 19;
				marketView.setText("深证");

				applyMarketType();
				if (marketPopup != null) marketPopup.dismiss();
				break;
			case R.id.tv_cancel:
				// Dismissing the popup, by any of these buttons or by an outside touch, runs
				// onDismiss, which restores full window alpha.
				if (marketPopup != null) marketPopup.dismiss();
				break;
		}
	}

	@Override
	public void onDismiss() {
		setWindowAlpha(1);
	}

	/**
	 * alpha runs from 0.0 to 1.0. The dim flag is added on every call, including when restoring to
	 * 1.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha; //0.0-1.0
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void applyMarketType() {
		// Unknown types give an empty label, because marketName knows only 18 and 19. This call
		// needs initEvents to have run first, since marketView is bound there.
		marketView.setText(marketName(marketType));
		if (fragments != null && fragments.size() > 0) {
			for (Fragment f : fragments) {
				if (f instanceof CombinationFragment) ((CombinationFragment) f).setGroupType(marketType);
				if (f instanceof SeparateFragment) ((SeparateFragment) f).setQueryType(marketType);
			}
		}
		// Runs on every call, so switching market or resuming always resets both pages to the
		// built-in list for the current market.
		setProducts(buildProducts(marketType));
	}

	/**
	 * 构建期权商品信息
	 *
	 * @param marketType 1 或 18 为上海市场，2 或 19 为深圳市场
	 * @return
	 */
	private List<DepositProduct> buildProducts(int marketType) {
		// Types other than 1, 2, 18 and 19 return an empty list. All fifteen objects are created
		// up front, but only those of the matching branch are filled and added.
		List<DepositProduct> productList = new ArrayList<DepositProduct>();
		DepositProduct depositProduct1sh = new DepositProduct();
		DepositProduct depositProduct2sh = new DepositProduct();
		DepositProduct depositProduct3sh = new DepositProduct();
		DepositProduct depositProduct4sh = new DepositProduct();
		DepositProduct depositProduct5sh = new DepositProduct();
		DepositProduct depositProduct6sh = new DepositProduct();
		DepositProduct depositProduct7sh = new DepositProduct();
		DepositProduct depositProduct1sz = new DepositProduct();
		DepositProduct depositProduct2sz = new DepositProduct();
		DepositProduct depositProduct3sz = new DepositProduct();
		DepositProduct depositProduct4sz = new DepositProduct();
		DepositProduct depositProduct5sz = new DepositProduct();
		DepositProduct depositProduct6sz = new DepositProduct();
		DepositProduct depositProduct7sz = new DepositProduct();
		DepositProduct depositProduct8sz = new DepositProduct();
		// Shanghai yields seven entries: four spreads, two straddles and one covered-call
		// conversion.
		if (marketType == 1 || marketType == 18) { // 上海市场 || 上证
			// 价差
			depositProduct1sh.marketType = 1;
			depositProduct1sh.code = "CNSJC";
			depositProduct1sh.name = "认购牛市价差";
			depositProduct1sh.flagD = "S";
			depositProduct1sh.flagE = "S";
			depositProduct1sh.flagF = "S";
			depositProduct1sh.kind = 2;
			depositProduct1sh.flagH = "0";
			depositProduct1sh.callPut = "C";
			depositProduct1sh.orderType = 2;
			depositProduct1sh.flagK = "1";
			depositProduct1sh.legSide = "C";
			depositProduct1sh.sequence = 1;
			productList.add(depositProduct1sh);

			depositProduct2sh.marketType = 1;
			depositProduct2sh.code = "CXSJC";
			depositProduct2sh.name = "认购熊市价差";
			depositProduct2sh.flagD = "S";
			depositProduct2sh.flagE = "S";
			depositProduct2sh.flagF = "S";
			depositProduct2sh.kind = 2;
			depositProduct2sh.flagH = "0";
			depositProduct2sh.callPut = "C";
			depositProduct2sh.orderType = 1;
			depositProduct2sh.flagK = "1";
			depositProduct2sh.legSide = "C";
			depositProduct2sh.sequence = 2;
			productList.add(depositProduct2sh);

			depositProduct3sh.marketType = 1;
			depositProduct3sh.code = "PNSJC";
			depositProduct3sh.name = "认沽牛市价差";
			depositProduct3sh.flagD = "S";
			depositProduct3sh.flagE = "S";
			depositProduct3sh.flagF = "S";
			depositProduct3sh.kind = 2;
			depositProduct3sh.flagH = "0";
			depositProduct3sh.callPut = "P";
			depositProduct3sh.orderType = 2;
			depositProduct3sh.flagK = "1";
			depositProduct3sh.legSide = "P";
			depositProduct3sh.sequence = 1;
			productList.add(depositProduct3sh);

			depositProduct4sh.marketType = 1;
			depositProduct4sh.code = "PXSJC";
			depositProduct4sh.name = "认沽熊市价差";
			depositProduct4sh.flagD = "S";
			depositProduct4sh.flagE = "S";
			depositProduct4sh.flagF = "S";
			depositProduct4sh.kind = 2;
			depositProduct4sh.flagH = "0";
			depositProduct4sh.callPut = "P";
			depositProduct4sh.orderType = 1;
			depositProduct4sh.flagK = "1";
			depositProduct4sh.legSide = "P";
			depositProduct4sh.sequence = 2;
			productList.add(depositProduct4sh);
			// 跨式
			depositProduct5sh.marketType = 1;
			depositProduct5sh.code = "KS";
			depositProduct5sh.name = "跨式空头";
			depositProduct5sh.flagD = "S";
			depositProduct5sh.flagE = "S";
			depositProduct5sh.flagF = "S";
			depositProduct5sh.kind = 2;
			depositProduct5sh.flagH = "1";
			depositProduct5sh.callPut = "C";
			depositProduct5sh.orderType = 1;
			depositProduct5sh.flagK = "1";
			depositProduct5sh.legSide = "P";
			depositProduct5sh.sequence = 1;
			productList.add(depositProduct5sh);

			depositProduct6sh.marketType = 1;
			depositProduct6sh.code = "KKS";
			depositProduct6sh.name = "宽跨式空头";
			depositProduct6sh.flagD = "S";
			depositProduct6sh.flagE = "S";
			depositProduct6sh.flagF = "S";
			depositProduct6sh.kind = 2;
			depositProduct6sh.flagH = "1";
			depositProduct6sh.callPut = "C";
			depositProduct6sh.orderType = 1;
			depositProduct6sh.flagK = "1";
			depositProduct6sh.legSide = "P";
			depositProduct6sh.sequence = 2;
			productList.add(depositProduct6sh);
			// 备兑转换
			depositProduct7sh.marketType = 1;
			depositProduct7sh.code = "ZBD";
			depositProduct7sh.name = "普通转备兑";
			depositProduct7sh.flagD = "S";
			depositProduct7sh.flagE = "S";
			depositProduct7sh.flagF = "S";
			// The conversion entries (kind 1) set no flagK, legSide or sequence, so those fields
			// keep DepositProduct's defaults.
			depositProduct7sh.kind = 1;
			depositProduct7sh.flagH = "1";
			depositProduct7sh.callPut = "C";
			depositProduct7sh.orderType = 1;
			productList.add(depositProduct7sh);
		}
		// Shenzhen yields eight entries: the same seven codes, plus ZXJ for converting covered
		// back to ordinary. For example, marketType 19 returns a list of size 8 whose last two
		// entries have kind 1.
		if (marketType == 2 || marketType == 19) {
			depositProduct1sz.marketType = 2;
			depositProduct1sz.code = "CNSJC";
			depositProduct1sz.name = "认购牛市价差";
			depositProduct1sz.flagD = "S";
			depositProduct1sz.flagE = "S";
			depositProduct1sz.flagF = "S";
			depositProduct1sz.kind = 2;
			depositProduct1sz.flagH = "0";
			depositProduct1sz.callPut = "C";
			depositProduct1sz.orderType = 2;
			depositProduct1sz.flagK = "1";
			depositProduct1sz.legSide = "C";
			depositProduct1sz.sequence = 1;
			productList.add(depositProduct1sz);

			depositProduct2sz.marketType = 2;
			depositProduct2sz.code = "CXSJC";
			depositProduct2sz.name = "认购熊市价差";
			depositProduct2sz.flagD = "S";
			depositProduct2sz.flagE = "S";
			depositProduct2sz.flagF = "S";
			depositProduct2sz.kind = 2;
			depositProduct2sz.flagH = "0";
			depositProduct2sz.callPut = "C";
			depositProduct2sz.orderType = 1;
			depositProduct2sz.flagK = "1";
			depositProduct2sz.legSide = "C";
			depositProduct2sz.sequence = 2;
			productList.add(depositProduct2sz);

			depositProduct3sz.marketType = 2;
			depositProduct3sz.code = "PNSJC";
			depositProduct3sz.name = "认沽牛市价差";
			depositProduct3sz.flagD = "S";
			depositProduct3sz.flagE = "S";
			depositProduct3sz.flagF = "S";
			depositProduct3sz.kind = 2;
			depositProduct3sz.flagH = "0";
			depositProduct3sz.callPut = "P";
			depositProduct3sz.orderType = 2;
			depositProduct3sz.flagK = "1";
			depositProduct3sz.legSide = "P";
			depositProduct3sz.sequence = 1;
			productList.add(depositProduct3sz);

			depositProduct4sz.marketType = 2;
			depositProduct4sz.code = "PXSJC";
			depositProduct4sz.name = "认沽熊市价差";
			depositProduct4sz.flagD = "S";
			depositProduct4sz.flagE = "S";
			depositProduct4sz.flagF = "S";
			depositProduct4sz.kind = 2;
			depositProduct4sz.flagH = "0";
			depositProduct4sz.callPut = "P";
			depositProduct4sz.orderType = 1;
			depositProduct4sz.flagK = "1";
			depositProduct4sz.legSide = "P";
			depositProduct4sz.sequence = 2;
			productList.add(depositProduct4sz);
			// 跨式
			depositProduct5sz.marketType = 2;
			depositProduct5sz.code = "KS";
			depositProduct5sz.name = "跨式空头";
			depositProduct5sz.flagD = "S";
			depositProduct5sz.flagE = "S";
			depositProduct5sz.flagF = "S";
			depositProduct5sz.kind = 2;
			depositProduct5sz.flagH = "1";
			depositProduct5sz.callPut = "C";
			depositProduct5sz.orderType = 1;
			depositProduct5sz.flagK = "1";
			depositProduct5sz.legSide = "P";
			depositProduct5sz.sequence = 1;
			productList.add(depositProduct5sz);

			depositProduct6sz.marketType = 2;
			depositProduct6sz.code = "KKS";
			depositProduct6sz.name = "宽跨式空头";
			depositProduct6sz.flagD = "S";
			depositProduct6sz.flagE = "S";
			depositProduct6sz.flagF = "S";
			depositProduct6sz.kind = 2;
			depositProduct6sz.flagH = "1";
			depositProduct6sz.callPut = "C";
			depositProduct6sz.orderType = 1;
			depositProduct6sz.flagK = "1";
			depositProduct6sz.legSide = "P";
			depositProduct6sz.sequence = 2;
			productList.add(depositProduct6sz);
			// 备兑转换
			depositProduct7sz.marketType = 2;
			depositProduct7sz.code = "ZBD";
			depositProduct7sz.name = "普通转备兑";
			depositProduct7sz.flagD = "S";
			depositProduct7sz.flagE = "S";
			depositProduct7sz.flagF = "S";
			depositProduct7sz.kind = 1;
			depositProduct7sz.flagH = "1";
			depositProduct7sz.callPut = "C";
			depositProduct7sz.orderType = 1;
			productList.add(depositProduct7sz);

			depositProduct8sz.marketType = 2;
			depositProduct8sz.code = "ZXJ";
			depositProduct8sz.name = "备兑转普通";
			depositProduct8sz.flagD = "S";
			depositProduct8sz.flagE = "S";
			depositProduct8sz.flagF = "S";
			depositProduct8sz.kind = 1;
			depositProduct8sz.flagH = "1";
			depositProduct8sz.callPut = "C";
			depositProduct8sz.orderType = 1;
			productList.add(depositProduct8sz);
		}
		return productList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the market on every resume, including after the popup or another screen was
		// shown.
		applyMarketType();
	}

	@Override
	protected void initListeners() {
		// Builds the fragments before checking the first tab, because onCheckedChanged indexes
		// into fragments. tabGroup comes from initEvents, so that method must run first.
		initFragments();
		View firstTab = tabGroup.getChildAt(0);
		// This shows page 0 through onCheckedChanged only if the listener from loadData is already
		// attached to tabGroup.
		if (firstTab instanceof RadioButton) ((RadioButton) firstTab).setChecked(true);
		applyMarketType();
	}

	@Override
	protected void initEvents() {
		backView = (TextView) findViewById(R.id.tv_back);
		tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		titleView = (TextView) findViewById(R.id.tv_title);
		marketView = (TextView) findViewById(R.id.tv_market);
		titleView.setText("组合保证金");
	}

	@Override
	protected void loadData() {
		// Registering tv_back at both 406 and 409 only sets the same listener twice.
		backView.setOnClickListener(this);
		marketView.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	/**
	 * 创建组合和拆分两个页面
	 */
	private void initFragments() {
		fragments = new ArrayList<>();
		CombinationFragment combinationFragment = new CombinationFragment();
		SeparateFragment separateFragment = new SeparateFragment();
		fragments.add(combinationFragment);
		fragments.add(separateFragment);
		// This sync happens at creation. initListeners calls applyMarketType again right after the
		// first tab is checked.
		applyMarketType();
	}

	/**
	 * 显示市场切换的下拉框
	 */
	private void showMarketPopup(View v) {
		// Guards against stacking popups. Each new opening inflates a fresh layout and builds a
		// new PopupWindow, so bindPopupViews must run again every time.
		if (marketPopup != null && marketPopup.isShowing()) return;
		View view = LayoutInflater.from(this).inflate(R.layout.view_marketpopupwindow, null);
		// 把布局文件转化为View
		// 新建一个下拉窗，参数1为任意尺寸的View，参数2为宽，参数3为高
		marketPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets PopupWindow close on outside touches and the back key on
		// older platform versions.
		marketPopup.setBackgroundDrawable(new BitmapDrawable());
		// 设置获得焦点
		marketPopup.setFocusable(true);
		// 设置允许在外点击消失
		marketPopup.setOutsideTouchable(true);
		marketPopup.setAnimationStyle(R.style.PopupWindow);
		// 在窗口底部显示
		marketPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// The listener is attached after showing and before dimming, so any later dismissal runs
		// onDismiss and brings alpha back to 1.
		marketPopup.setOnDismissListener(this);
		bindPopupViews(view);
		// Dims the whole activity window to half alpha while the popup is up.
		setWindowAlpha(0.5F);
	}

	/**
	 * 绑定下拉框的控件
	 *
	 * @param view 下拉选择市场的布局
	 */
	private void bindPopupViews(View view) {
		TextView shanghai = (TextView) view.findViewById(R.id.tv_market_shanghai);
		TextView shenzheng = (TextView) view.findViewById(R.id.tv_market_shegnzheng);
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		shanghai.setOnClickListener(this);
		shenzheng.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * 获取市场的名称
	 */
	public String marketName(int marketType) {
		String marketName = "";
		switch (marketType) {
			case 18:
				marketName = "上证";
				break;
			case 19:
				marketName = "深证";
				break;
		}
		return marketName;
	}

	/**
	 * 设置期权商品信息
	 */
	private void setProducts(List<DepositProduct> depositProducts) {
		// A null list leaves the current products and pages untouched, for example a Section whose
		// items are null.
		if (depositProducts == null) return;
		// This empties the previous list object in place before the field points at the new one.
		this.depositProducts.clear();
		this.depositProducts = depositProducts;
		if (fragments != null && fragments.size() > 0) {
			for (Fragment f : fragments) {
				if (f instanceof CombinationFragment) ((CombinationFragment) f).setTypes(depositProducts);
				if (f instanceof SeparateFragment) ((SeparateFragment) f).setTypeList(depositProducts);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageArgs args) {
		args.getArg3();
		// Only events with arg1 115 and arg2 16 are copied into a Message and routed through the
		// same path as handler messages. The what value is forwarded unchanged.
		if (args.getArg2() == 16 && args.getArg1() == 115) {
			Message msg = new Message();
			msg.arg1 = args.getArg1();
			msg.arg2 = args.getArg2();
			msg.obj = args.getObj();
			msg.what = args.getWhat();
			handleHandlerMessage(msg);
		}
	}

	@Override
	public void handleHandlerMessage(Message msg) {
		LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		// Needs what 100 and arg1 115. For example, an event with what 100, arg1 115, arg2 16 and
		// a Section with code 105 replaces the products with section.items, while code 104 is
		// ignored.
		if (msg.what == 100 && msg.arg1 == 115) {
			if (msg.obj instanceof Section) {
				Section section = (Section) msg.obj;
				if (section != null && section.code == groupRequestId) setProducts(section.items);
			}
		}
	}
}
