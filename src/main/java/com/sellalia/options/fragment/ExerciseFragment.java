/*
 * Lets the user exercise an option position. A tab strip switches between a position list
 * (ExercisePositionFragment) and an assigned list, and a quantity box with an OK button submits
 * the exercise. Picking a row in the list calls setPosition, which sends a strike query and
 * quantity queries. Their replies come back through handleMessage2 and fill exercisePrice,
 * contractCode and the input hint. OK then runs a chain: a quantity check, an out-of-the-money
 * warning on expiry day, an order confirmation dialog, and finally submitExercise, whose reply
 * shows the order number.
 */
package com.sellalia.options.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordSet;
import app.dataset.RecordTable;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExerciseFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = ExerciseFragment.class.getSimpleName();

    private TextView nameView;
	private RadioGroup tabGroup;
	private EditText numberInput;
	/**
	 * Same object as the row in the position list, so when updateSettings overwrites its price,
	 * that row changes too.
	 */
	private ChedanItem selectedPosition;// 选中持仓
	private List<BaseFragment> tabFragments;
	private String[] tabTitles;
	private ImageView cursor;
	/**
	 * Pixel gap that centres the cursor image inside one tab; set by initCursor.
	 */
	private int cursorOffset = 0;
	private int cursorWidthDp = 60;
	private Button okButton;
	/**
	 * Index of the tab now shown; -1 until the first tab is checked.
	 */
	private int currentTab = -1; // 当前状态
	private int tabWidth = 0;

	/**
	 * Searched by contractCode for the latest price; checkExerciseWarning allows it to be null.
	 */
	private StockSnapshotList tradeMenu;
    /**
     * Set from field 28 of the 252 reply; used only to find the quote in tradeMenu.
     */
    private String contractCode;
    /**
     * Strike price from field 27 of the 252 reply, or 0 when that field is empty.
     */
    private double exercisePrice;
	private int marketCode;

    private void initCursor() {
		cursor = (ImageView) rootView.findViewById(R.id.cursor);
        // 光标移动初始化
		tabWidth = screenWidth/tabTitles.length;
		// 获取图片宽度
		cursorOffset = (int) ((tabWidth - DensityUtils.dpToPx(context,cursorWidthDp))/2f);
		// Example: with screenWidth 1080 and two tabs, each tab is 540 px; if 60 dp is 180 px, the
		// cursor sits (540 - 180) / 2 = 180 px in from the tab's left edge.
		Matrix matrix = new Matrix();
		// 设置移动带来的第一个偏移量
		matrix.postTranslate(cursorOffset,0);
		// Places the cursor over tab 0 before any animation runs.
		cursor.setImageMatrix(matrix);// 设置动画的初始位置
    }

	/**
	 * Must be built after initCursor, because offset is computed once from cursorOffset when the
	 * listener is created.
	 */
	private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Twice the centring gap plus the cursor width is one tab width up to int rounding, so tab
		 * i maps to an x shift of offset * i.
		 */
		private int offset = (int) (cursorOffset*2+DensityUtils.dpToPx(context,cursorWidthDp));
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checked ids equal tab indexes because initData sets each RadioButton id to its
			// position. On the first check currentTab is still -1, so the cursor slides in from
			// one tab width left of tab 0.
			Animation animation = new TranslateAnimation(offset*currentTab,offset*checkedId,0,0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Re-checking the current tab only replays the animation; the fragment swap runs only
			// on a real change.
			if (currentTab != checkedId) {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				if (currentTab != -1) {
					transaction.hide(tabFragments.get(currentTab));
				}
				// Each tab fragment is added once and afterwards only hidden and shown, so it
				// keeps its state across switches.
				if(!tabFragments.get(checkedId).isAdded()){
					transaction.add(R.id.fl_query,tabFragments.get(checkedId));
				}
				transaction.show(tabFragments.get(checkedId));
				transaction.commit();
				currentTab = checkedId;
			}
		}
	}

	// 初始化标签页面(也就是行权持仓和被指派界面)
	private void initFragments() {
		// Both fragments are always created, even when initData builds a single tab; only index 0
		// is then reachable.
		tabFragments = new ArrayList<>();
		BaseFragment positionFragment = ExercisePositionFragment.newInstance(this);
		BaseFragment assignedFragment = new ExerciseAssignedFragment();
		tabFragments.add(positionFragment);
		tabFragments.add(assignedFragment);
	}

    @Override
	public int getLayoutId() {
		return R.layout.ql_fragment_exercise;
	}

	@Override
	public void initViews() {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
		numberInput = (EditText) rootView.findViewById(R.id.et_num);
		okButton = (Button) rootView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
		// 获取期权菜单报价
		if (app.mTMenu.items.size() <= 0) {
			// Uses the in-memory menu when it holds items; otherwise it restores the saved JSON
			// copy with Gson.
			tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
		} else {
			tradeMenu = app.mTMenu;
		}
	}

	@Override
	public void initData() {
		// Reads key qsdm of section login, default 0; code 85 gets only the position tab.
		marketCode = app.getMIniFile().getInt("login","qsdm",0);
		ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
		if (marketCode != 85) {
			tabTitles = new String[]{"持仓", "被指派"};
		} else {
			tabTitles = new String[]{"持仓"};
		}
		int tabCount = tabTitles.length;
		for (int i = 0; i < tabCount; i++){
			RadioButton rb = new RadioButton(context);
			rb.setId(i);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setGravity(Gravity.CENTER);
			rb.setText(tabTitles[i]);
			rb.setTextColor(colorStateList);
			rb.setTextSize(18);
			int width = screenWidth/tabCount;
			// Each button takes an equal share of the screen width, matching the tabWidth that
			// initCursor uses.
			tabGroup.addView(rb,width,ViewGroup.LayoutParams.MATCH_PARENT);
		}
		//初始化标签fragment
		initFragments();
		// 初始化光标
		initCursor();
		// 设置事件监听
		tabGroup.setOnCheckedChangeListener(new TabCheckListener());
		// 默认选中第一个标签
		View firstView = tabGroup.getChildAt(0);
		// Checking the first button fires TabCheckListener, which adds and shows the first tab
		// fragment, so the listener must be set before this.
		if (firstView instanceof RadioButton) {
			((RadioButton) firstView).setChecked(true);
		}
	}

	/**
	 * 检验行权警示
	 */
	private String checkExerciseWarning() {
		// 判断今天是不是最后的交易日
		boolean isLastTradeDate = TextUtils.equals(selectedPosition.expireDate, DateUtils.today());
		// expireDate and DateUtils.today() are compared as plain strings, so both must use the
		// same format; on any other day no warning is given.
		if (isLastTradeDate) {
			double lastPrice = 0;
			// If no quote matches contractCode, lastPrice stays 0.
			if (tradeMenu != null) for (StockItem stockItem : tradeMenu.items) {
				if (TextUtils.equals(stockItem.code, contractCode)) {
					lastPrice = stockItem.latestPrice;
					break;
				}
			}
			// A call is out of the money when the latest price is below the strike. Example:
			// strike 2.5 and last 2.4 give calcRatio(2.4, 2.5) = -4.0, so the warning is returned.
			// With lastPrice 0 the ratio is -100, so the warning is returned.
			if (TextUtils.equals(selectedPosition.callPut, "C")) { // 认购期权
				// 计算虚实度
				LogUtil.logWarn("认购虚实度==" + calcRatio(lastPrice, exercisePrice));
				if (calcRatio(lastPrice, exercisePrice) < 0) { // 虚值期权警示
					return "您行权的是虚值期权,请确认是否要行权!";
				} else {
					return "";
				}
			} else { // 认沽期权
				// A put swaps the arguments, since it is out of the money when the latest price is
				// above the strike. Example: strike 2.5 and last 2.4 give calcRatio(2.5, 2.4) =
				// 4.2, so no warning. With lastPrice 0, calcRatio returns 0 and no warning is
				// given.
				LogUtil.logWarn("认沽虚实度==" + calcRatio(exercisePrice, lastPrice));
				if (calcRatio(exercisePrice, lastPrice) < 0) { // 虚值期权警示
					return "您行权的是虚值期权,请确认是否要行权!";
				} else {
					return "";
				}
			}
		} else { // 不是最后的可行权日
			return "";
		}
	}

	/**
	 * 计算行权虚实度：(价值合约价格/行权价格-1)*100
	 * 结果保存小数点后一位,四舍五入
	 */
	public double calcRatio(double lastPrice, double exercisePrice) {
		// Avoids dividing by zero, whose infinite or NaN result would make the BigDecimal
		// constructor throw NumberFormatException; a zero strike therefore never produces a
		// warning.
		if (exercisePrice == 0) {
			return 0d;
		}
		if (lastPrice == exercisePrice) {
			return 0d;
		}
		// Example: (2.4 - 2.5) / 2.5 * 100 is about -4.000000000000004, which rounds half-up at
		// one decimal to -4.0.
		BigDecimal bd = new BigDecimal(((lastPrice - exercisePrice) / exercisePrice) * 100d);
		LogUtil.logWarn("a=" + lastPrice + ",---b=" + exercisePrice);
		return bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	@Override
	public void onClick(View v) {
	    switch (v.getId()){
            case R.id.btn_ok:
                // Input is trimmed, so a box holding only spaces counts as empty.
                String quantityText = numberInput.getText().toString().trim();
                if (TextUtils.isEmpty(quantityText)) {
                    Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // A non-numeric input or one larger than an int lands in the catch below.
                        // Zero and negative numbers are rejected here.
                        int qty = Integer.parseInt(quantityText);
                        if (qty <= 0) {
                            Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        confirmExercise(qty);
                    } catch (Exception e) {
                        Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
	}

	private void confirmExercise(final int number) {
		// An empty string means no warning applies.
		final String alertStr = checkExerciseWarning();
		if (TextUtils.isEmpty(alertStr)) { // 警示不存在,直接显示确认框
			showConfirmDialog(number);
		} else {
			// When the warning is shown, only OK continues to the order dialog; cancel ends the
			// chain without submitting.
			final DialogUtils dialog = new DialogUtils(context, "提醒", alertStr, null, false);
			dialog.show();
			dialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					showConfirmDialog(number);
				}

				@Override
				public void onClickCancel() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 显示订单确认对话框
	 */
	private void showConfirmDialog(int number) {
		ArrayList<String> info = new ArrayList<>();
		Bundle bundle = new Bundle();
		info.add("资金账号：" + app.qqAccountInfo.loginConfig.accountId);
		info.add("股东账号：" + selectedPosition.stockAccount);
		info.add("合约代码：" + selectedPosition.optionCode + "(" + selectedPosition.name + ")");
		info.add("行权类型：" + selectedPosition.exerciseType);
		// Shows selectedPosition.price, which updateSettings replaces with the strike once the 252
		// reply has been handled.
		info.add("行权价格：" + selectedPosition.price);
		info.add("行权数量：" + number);
		bundle.putStringArrayList("order_content", info);
		OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
		// The callback carries the quantity, so the confirmed order uses the number that was typed
		// when OK was pressed.
		orderConfirmDialog.setOnConfirmListener(new OrderConfirmCallback(number));
		orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
	}

	/**
	 * 确认行权后的回调
	 */
	private class OrderConfirmCallback implements OrderConfirmDialog.OnConfirmListener {
		private int number;

		private OrderConfirmCallback(int number) {
			super();
			this.number = number;
		}

		@Override
		public void onConfirm() {
			submitExercise(number);
		}
	}

	/**
	 * 提交行权
	 */
	private void submitExercise(int number) {
		if (selectedPosition == null) {
			return;
		}
		// The handler is set before each request so the reply reaches this fragment's
		// handleMessage2; ExercisePositionFragment points the same network object at its own
		// handler.
		app.mTradeqqNet.setHandler(handler);
		TradeOrderInfo tradeOrderInfo = new TradeOrderInfo();
		tradeOrderInfo.accountId = app.qqAccountInfo.loginConfig.accountId;
		tradeOrderInfo.accountToken = app.qqAccountInfo.loginConfig.accountToken;
		tradeOrderInfo.stockAccount = selectedPosition.stockAccount;
		tradeOrderInfo.optionCode = selectedPosition.optionCode;
		tradeOrderInfo.market = selectedPosition.market;
		tradeOrderInfo.callPut = selectedPosition.callPut;
		tradeOrderInfo.bsFlag = 39;
		tradeOrderInfo.price = selectedPosition.price;
		tradeOrderInfo.quantity = number;
		// handleMessage2 case 3 reads the order number from field 193 of the reply table.
		app.mTradeqqNet.sendTradeRequest(16, 3, tradeOrderInfo);
	}

	@Override
	public void handleMessage2(Message msg) {
		LogUtil.logWarnWithTag(TAG,"what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
		// Only what 100 is handled; every other message is just logged.
		case 100:
			switch (msg.arg1) {
				// Case 212 and case 2 set the same hint, so whichever reply is handled last
				// decides the number shown.
				case 212:// 可行权数量
					if (msg.obj instanceof RecordSet) {
						updateMaxExercise((RecordSet) msg.obj);
					}
					break;
				case 3:// 行权委托返回
					if (msg.obj instanceof RecordTable) {
						String orderNum = ((RecordTable) msg.obj).getString(193);
						Toast.makeText(context, "委托成功！委托编号：" + orderNum, Toast.LENGTH_LONG).show();
					}
					break;
				case 252:
					if (msg.obj instanceof RecordSet) {
						updateSettings((RecordSet) msg.obj);
					}
					break;
				case 2:
					if (msg.obj instanceof RecordTable) {
						updateMaxAssigned((RecordTable) msg.obj);
					}
					break;
			}
			break;
		}
	}

	private void updateMaxExercise(RecordSet record) {
		// Reads field 27 at the record set's current row without moving it.
		String kexQty = record.getString(27);
		numberInput.setHint("可行权" + kexQty + "张");
	}

	/**
	 * 更新可行权数量提示
	 */
	private void updateMaxAssigned(RecordTable record) {
		String kexQty = record.getString(187);
		numberInput.setHint("可行权" + kexQty + "张");
	}

	/**
	 * 选择持仓
	 */
	public void setPosition(ChedanItem item) {
		// Clears the previous quantity; the hint is reset to 0 below until a quantity reply
		// arrives.
		numberInput.setText("");
		this.selectedPosition = item;
		nameView.setText(item.name);
		// The strike query and the quantity queries go out back to back. If the 252 reply has not
		// been handled yet, sendExerciseRequest sends the price selectedPosition holds now, not
		// the new strike.
		queryByCode(item.market, item.optionCode);
		numberInput.setHint("可行权0张");
		sendExerciseRequest();
	}

	/**
	 * 根据合约代码查询
	 */
	private void queryByCode(int market, String hydm) {
		LogUtil.logWarnWithTag(TAG,market + " hydm:" + hydm);
		String accountNo = app.qqAccountInfo.loginConfig.accountId;
		app.mTradeqqNet.setHandler(handler);
		// The reply arrives as arg1 252 and is handled by updateSettings.
		app.mTradeqqNet.sendRequest252(accountNo, market, hydm, null);
	}

	/**
	 * 更新行权价格
	 */
	private void updateSettings(RecordSet record) {
		// Only the first row is read.
		record.moveToFirst();
		if (TextUtils.isEmpty(record.getString(27))) {
			exercisePrice = 0;
		} else {
			exercisePrice = Double.parseDouble(record.getString(27));
		}
		// Writes the strike back as a string, for example 2.5 becomes "2.5". The confirm dialog,
		// the order and the list row then all use it.
		selectedPosition.price = exercisePrice + "";
		contractCode = record.getString(28);
		LogUtil.logWarnWithTag(TAG, record.getString(27));
	}

	private void sendExerciseRequest() {
		// No query is sent before a position is chosen.
		if(selectedPosition == null){
			return;
		}
		// 查询可行权数量
		final OrderRequest orderRequest = new OrderRequest();
		orderRequest.accountId = app.qqAccountInfo.loginConfig.accountId;
		orderRequest.accountToken = app.qqAccountInfo.loginConfig.accountToken;
		orderRequest.stockAccount = selectedPosition.stockAccount;
		orderRequest.optionCode = selectedPosition.optionCode;
		orderRequest.market = selectedPosition.market;
		// Same bsFlag 39 as submitExercise.
		orderRequest.bsFlag = 39;
		orderRequest.callPut = selectedPosition.callPut;
		orderRequest.openCloseFlag = 0;
		orderRequest.priceType = 0;
		orderRequest.price = selectedPosition.price;
		app.mTradeqqNet.setHandler(handler);
		// Two queries go out; their replies arrive as arg1 212 and arg1 2, and both set the hint.
		app.mTradeqqNet.sendRequest212(orderRequest);
		app.mTradeqqNet.sendOrderRequest(16, 2, orderRequest);
	}
}
