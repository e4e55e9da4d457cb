/*
 * Drives a bank–securities transfer screen on top of the shared trade network object
 * app.mTradegpNet. At start it reads field numbers from the trade config, then requests the linked
 * bank list (subtype 40) and account data (subtype 2), whose reply is read as available funds.
 * Replies come back through messageHandler and are routed by arg1 in handleHandlerMessage to
 * parsers. These parsers fill records, currentRecord and the selected accountCode, cardNo and
 * transferType. User actions go through requestWithPassword, which may ask for bank and fund
 * passwords in a dialog before sending a balance query (subtype 43) or a transfer (subtype 41).
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import app.dataset.RecordSet;

import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.StringPair;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class GPTransferActivity extends BaseTransferActivity {

	private static final String TAG = GPTransferActivity.class.getSimpleName();

	/**
	 * Field numbers parsed from the tra_银证转账 config section, one per configured column, in column
	 * order.
	 */
	private List<Integer> transferKeys = new ArrayList<Integer>();
	/**
	 * Field numbers from the f_303 section, in column order; handleBalanceResult and
	 * handleSerialResult read replies by position in this list.
	 */
	private List<Integer> childKeys = new ArrayList<Integer>();

	@Override
	protected void initListeners() {

		super.initListeners();

		// Both key lists are filled before any request is sent, so replies handled later can index
		// childKeys.
		initChildKeys();

		initTransferKeys();

		queryAccount();

		queryGpAccount();
	}

	/**
	 * 请求股票账户数据
	 */
	private void queryGpAccount() {

		// Each request first points the shared network object at this activity's handler so that
		// its reply is delivered to handleHandlerMessage here.
		app.mTradegpNet.setHandler(messageHandler);

		String zjhm = app.gpAccountInfo.loginConfig.fundAccount;
		String pswd = app.gpAccountInfo.loginConfig.password;

		StringPair stringPair = new StringPair();
		stringPair.first = zjhm;
		stringPair.second = pswd;

		// The reply arrives as what 100 with arg1 2 and is parsed by handleKqzjResult.
		app.mTradegpNet.sendSubType2(stringPair, 1);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		titleView.setText("银证转账");
	}

	private void queryAccount() {

		app.mTradegpNet.setHandler(messageHandler);

		BankInfo bankInfo = new BankInfo();
		bankInfo.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
		bankInfo.tradePassword = app.gpAccountInfo.loginConfig.password;
		bankInfo.bankCode = "";
		// The reply arrives with arg1 40 and is parsed by handleBankList.
		app.mTradegpNet.sendSubType40(bankInfo);
	}

	/**
	 * 查询银行余额
	 */
	private void queryBankBalance() {
		app.mTradegpNet.setHandler(messageHandler);

		BankInfo bankInfo = new BankInfo();
		bankInfo.account = app.gpAccountInfo.loginConfig.fundAccount;
		bankInfo.password = app.gpAccountInfo.loginConfig.password;
		// accountCode, cardNo and transferType hold the bank selected from the bank list; the two
		// passwords hold whatever the last password dialog entered, or empty strings.
		bankInfo.bankCode = accountCode;
		bankInfo.bankAccount = cardNo;
		bankInfo.bankPassword = bankPassword;
		bankInfo.fundPassword = fundPassword;
		bankInfo.currency = transferType;

		LogUtil.logWarnWithTag("查询银行余额--yhbm:", accountCode + "");
		app.mTradegpNet.sendSubType43(bankInfo);
	}

	/**
	 * 执行银证转账
	 */
	private void doTransfer(int type) {

		app.mTradegpNet.setHandler(messageHandler);

		BankInfo bankInfo = new BankInfo();
		bankInfo.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
		bankInfo.tradePassword = app.gpAccountInfo.loginConfig.password;
		bankInfo.bankCode = accountCode;//银行编号
		bankInfo.fundPassword = fundPassword;//资金密码
		bankInfo.bankAccount = cardNo;//银行账号
		bankInfo.bankPassword = bankPassword;//银行密码
		bankInfo.currency = transferType;//币种
		// 1 is bank to securities and 0 is securities to bank, as mapped in dispatchBankAction;
		// the reply comes back with arg1 41.
		bankInfo.direction = type;//划转方向

		LogUtil.logWarnWithTag("证券银行互转-zjzh:", bankInfo.fundAccount + "//***//***//***");
		LogUtil.logWarnWithTag("证券银行互转-yhbm:", accountCode + transferType);

		app.mTradegpNet.sendSubType41(bankInfo);
	}

	/**
	 * 读取银证转账配置中的字段编号
	 */
	private void initTransferKeys() {

		if (tradeConfig == null) {
			tradeConfig = app.getTradeCfg();
		}

		// cn is the column count; when the key is absent it defaults to 0 and the list stays
		// empty.
		int cn = tradeConfig.getInt("tra_银证转账", "cn", 0);
		for (int i = 0; i < cn; i++) {
			String col = tradeConfig.getString("tra_银证转账", "c" + (i + 1), "");
			StringUtils2.getField(col, 1, ',');

			// Each column entry is split on commas; field 3 is split again on colons, and its
			// field 1 is taken as the numeric key.
			String fieldStr = StringUtils2.getField(col, 3, ',');
			int filedKey = StringUtils2.getFieldAsInt(fieldStr, 1, ':');
			LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
			transferKeys.add(filedKey);
		}
	}

	/**
	 * 读取f_303配置中的字段编号
	 */
	private void initChildKeys() {

		if (tradeConfig == null) {
			tradeConfig = app.getTradeCfg();
		}

		int cn = tradeConfig.getInt("f_303", "cn", 0);
		for (int i = 0; i < cn; i++) {
			String col = tradeConfig.getString("f_303", "c" + (i + 1), "");
			StringUtils2.getField(col, 1, ',');

			String fieldStr = StringUtils2.getField(col, 3, ',');
			int filedKey = StringUtils2.getFieldAsInt(fieldStr, 1, ':');
			LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
			childKeys.add(filedKey);
		}
	}

	/**
	 * 输出f_303配置的功能号
	 */
	private void logFuncType() {

		if (tradeConfig == null) {
			tradeConfig = app.getTradeCfg();
		}
		String value;
		value = tradeConfig.getString("f_303", "func", "");
		int mainType = StringUtils2.getFieldAsInt(value, 1, ',');
		int childType = StringUtils2.getFieldAsInt(value, 2, ',');
		LogUtil.logWarnWithTag(TAG, "mainType:" + mainType + " childType:" + childType);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
		super.handleHandlerMessage(msg);
		// The loading dialog is dismissed for every message, whatever its type or outcome.
		dismissLoadingDialog();
		switch (msg.what) {
			// what 100 carries a RecordSet reply, and arg1 is the subtype of the request that
			// produced it; a non-RecordSet obj is ignored.
			case 100:

				LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
				if (msg.arg1 == 40) {
					if (msg.obj instanceof RecordSet) {
						handleBankList((RecordSet) msg.obj);
					}
				} else if (msg.arg1 == 2) {
					if (msg.obj instanceof RecordSet) {
						handleKqzjResult((RecordSet) msg.obj);
					}
				} else if (msg.arg1 == 43) {
					if (msg.obj instanceof RecordSet) {
						handleBalanceResult((RecordSet) msg.obj);
					}
				} else if (msg.arg1 == 41) {
					if (msg.obj instanceof RecordSet) {
						handleSerialResult((RecordSet) msg.obj);
					}
				}

				break;
			// what 102 carries a text message; for a balance-query reply whose text contains a
			// serial number, the transfer query screen opens after one second.
			case 102:
				if (msg.arg1 == 43) {
					if (msg.obj instanceof String) {
						String str = (String) msg.obj;
						// 返回信息含流水号时延时打开转账查询页面
						if (str.contains("流水号")){
							messageHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent it = new Intent(GPTransferActivity.this, SearchTransferActivity.class);
									startActivity(it);
								}
							}, 1000);
						}

					}
				}
				break;
			default:
				break;
		}
	}

	private void handleBalanceResult(RecordSet recordSet) {

		recordSet.moveToFirst();
		// childKeys is filled only by initChildKeys; an empty f_303 config makes get(0) throw
		// here.
		String serial = recordSet.getString(childKeys.get(0));
		// Index 6 also needs at least seven f_303 columns.
		String balance = recordSet.getString(childKeys.get(6));

		LogUtil.logWarnWithTag(TAG, "liushuihao:" + serial + ";ye:" + balance);
	}

	private void handleSerialResult(RecordSet recordSet) {

		recordSet.moveToFirst();
		String serial = recordSet.getString(childKeys.get(0));
		// A null serial passes this check, so the toast reads "流水号：null", while the TextUtils
		// check below then skips logFuncType.
		if ("".equals(serial)){
			showToast("银行信息错误");
			return;
		}

		LogUtil.logWarnWithTag(TAG, "liushuihao:" + serial);
		showToast("流水号：" + serial);
		if (!TextUtils.isEmpty(serial)){
			logFuncType();
		}
	}

	private void handleBankList(RecordSet recordSet) {

		recordSet.moveToFirst();
		int row = recordSet.getRowCount();
		String yhname;
		String bzname;
		// Each row overwrites cardNo, accountCode and transferType; after the loop they are reset
		// to the first record, so the last row's values never stay selected.
		for (int i = 0; i < row; i++) {
			recordSet.moveTo(i);
			BankInfo bankInfo = new BankInfo();
			// Columns are read at fixed positions: 22 card number, 21 bank name, 20 bank code, 6
			// currency, 15 currency name, and 23 to 27 and 42 the password flags.
			cardNo = recordSet.getString(22);
			yhname = recordSet.getString(21);
			accountCode = recordSet.getString(20);
			transferType = recordSet.getInt(6);
			bzname = recordSet.getString(15);

			bankInfo.balanceBankPwdFlag = recordSet.getInt(23);
			bankInfo.balanceFundPwdFlag = recordSet.getInt(42);
			bankInfo.toBankFundPwdFlag = recordSet.getInt(24);
			bankInfo.toBankBankPwdFlag = recordSet.getInt(25);
			bankInfo.toSecFundPwdFlag = recordSet.getInt(26);
			bankInfo.toSecBankPwdFlag = recordSet.getInt(27);
			recordSet.getInt(29);

			LogUtil.logWarnWithTag(TAG, "yhname:" + yhname + ",yhbm:" + accountCode + ",bz:" + transferType + ",bzname:" + bzname);
			LogUtil.logWarnWithTag(TAG, "余额查询 银行密码标志:" + bankInfo.balanceBankPwdFlag + ",余额查询 券商密码标志:" + bankInfo.balanceFundPwdFlag +
					",券转银 资金密码标志:" + bankInfo.toBankFundPwdFlag + ",券转银 银行密码标志:" + bankInfo.toBankBankPwdFlag +
					",银转券 资金密码标志:" + bankInfo.toSecFundPwdFlag + ",银转券 银行密码标志:" + bankInfo.toSecBankPwdFlag);

			bankInfo.bankName = yhname;
			bankInfo.bankCode = accountCode;
			bankInfo.currency = transferType;
			bankInfo.bankAccount = cardNo;

			// Rows are appended to records; nothing in this method clears the list first.
			this.records.add(bankInfo);
		}

		// The first bank becomes the selection and both callbacks are told, so the page and the
		// bank picker show it without user input.
		if (records.size() > 0) {
			accountCode = records.get(0).bankCode;
			cardNo = records.get(0).bankAccount;
			transferType = records.get(0).currency;
			currentRecord = records.get(0);
			notifyPage(0);
			pageCallback.onSelected(currentRecord);
			bankCallback.onSelected(currentRecord);
		}
	}

	/**
	 * Set only by the password dialog and kept between requests, so an action that needs no
	 * password sends the values from the previous dialog.
	 */
	private String fundPassword = "";
	private String bankPassword = "";

	public void requestWithPassword(final int type) {

		if (currentRecord == null) {
			showToast("没有银行账号!");
			return;
		}

		int bankPasswordMode = 0;
		int fundPasswordMode = 0;
		// type 0 is a balance query, 1 is bank to securities and 2 is securities to bank. Any
		// other type keeps both modes at 0 and is then ignored by dispatchBankAction.
		switch (type) {
			case 0:
				//余额查询
				bankPasswordMode = currentRecord.balanceBankPwdFlag;
				fundPasswordMode = currentRecord.balanceFundPwdFlag;
				break;
			case 1:
				//银转券
				bankPasswordMode = currentRecord.toSecBankPwdFlag;
				fundPasswordMode = currentRecord.toSecFundPwdFlag;
				break;
			case 2:
				//券转银
				bankPasswordMode = currentRecord.toBankBankPwdFlag;
				fundPasswordMode = currentRecord.toBankFundPwdFlag;
				break;
			default:
				break;
		}
		List<String> passwordHints = getPasswordHints(bankPasswordMode, fundPasswordMode);

		// With no hints the request is sent at once with the stored passwords.
		if (passwordHints.size() < 1) {
			dispatchBankAction(type);
		} else {
			String bankHint = "";
			String fundHint = "";
			if (passwordHints.size() == 1) {
				// A single hint is sorted by its text. One mentioning the bank fills the bank
				// field, one saying the query is not allowed stops here, and any other fills the
				// fund field.
				if (passwordHints.get(0).contains("银行")) {
					bankHint = passwordHints.get(0);
				} else {
					if (passwordHints.get(0).contains("不能查询")){
						showToast("不支持查询！");
						return;
					}
					fundHint = passwordHints.get(0);
				}
			} else if (passwordHints.size() == 2) {
				// With two hints the first is taken as the bank hint and the second as the fund
				// hint.
				bankHint = passwordHints.get(0);
				fundHint = passwordHints.get(1);
			}

			final BankInputDialog dialog = new BankInputDialog(this);
			dialog.setTitle("请输入密码");
			dialog.setHints(bankHint, fundHint, new BankInputDialog.BankInputListener() {

				@Override
				public void onConfirm(String password1, String password2) {
					showLoadingDialog("请求数据,请稍后...");
					// The dialog's first input is the bank password and the second is the fund
					// password.
					fundPassword = password2;
					bankPassword = password1;
					LogUtil.logInfo("zjPwd==***,EditPwd==***");

					dispatchBankAction(type);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 按类型执行余额查询或转账
	 */
	private void dispatchBankAction(final int type) {
		switch (type) {
			case 0:
				// 余额查询
				queryBankBalance();
				break;
			case 1:
				//银转券
				doTransfer(1);
				break;
			case 2:
				//券转银
				doTransfer(0);
				break;
			default:
				break;
		}
	}


	/**
	 * 证券银行互转
	 */
	public void transferBetweenSecuritiesAndBank(final int type, final String amount, String zjPwd, String editPwd) {
		app.mTradegpNet.setHandler(messageHandler);

		BankInfo bankInfo = new BankInfo();
		bankInfo.account = app.gpAccountInfo.loginConfig.fundAccount;
		bankInfo.password = app.gpAccountInfo.loginConfig.password;
		bankInfo.bankCode = accountCode;
		bankInfo.fundPassword = zjPwd;
		if (null != currentRecord){
			bankInfo.bankAccount = currentRecord.bankAccount;
		}
		bankInfo.bankPassword = editPwd;
		bankInfo.currency = transferType;
		bankInfo.amount = amount;
		bankInfo.direction = type;

		LogUtil.logWarnWithTag(TAG, "证券银行互转: 资金账号： " +bankInfo.account  + "//账号密码： ***资金密码： ***" +
				  "银行账号：" + bankInfo.bankAccount + "资金输入密码： ***");
		LogUtil.logWarnWithTag(TAG, "证券银行互转： " + "银行编码 :"+ bankInfo.bankCode + " 币种 " + transferType+ "划转方向"+type);

		app.mTradegpNet.sendSubType41(bankInfo);
	}

	/**
	 * 解析可取资金报文
	 */
	public void handleKqzjResult(RecordSet rs) {
		rs.moveToFirst();
		// Available funds are read from the first row at fixed column 20.
		String kqzj = rs.getString(20);//可取资金
		LogUtil.logWarnWithTag(TAG, "kqzj:" + kqzj);
		// The raw string is passed to the listener unchanged.
		messageListener.onMessage(kqzj);
	}
}
