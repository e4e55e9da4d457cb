/*
 * Runs the stock-trading login screen. It builds the account-type and auth-type options and the
 * branch spinner from the broker's trade config, checks the typed account, password and captcha,
 * then connects through the shared connection object on app8. Replies arrive in handleMessage2 and
 * move the flow along: connection ready, login request, optional hint and risk dialogs, then
 * either a forced password change or finishLogin. The fields account, password, authType and
 * accountType carry the user's choices between these asynchronous steps. getLayoutId must run
 * before initViews and initData, because it is the only place that assigns app8 and tradeConfig.
 */
package com.sellalia.ui.zhongyuang.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.common.view.TimePopup;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckActivity;
import com.sellalia.login.RiskQuestion;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.policy.activity.QLSelectBrokersActivity;
import com.sellalia.utils.BeanStoreUtils;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IpAddressFetcher;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.VerifyCodeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhongYuanQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = ZhongYuanQLLoginGpFragment.class.getSimpleName();
	protected ConfigParser ztIniFile;

	private TextView minuteView;
	private Spinner yybSpinner;
	private RelativeLayout yybLayout;
	private ImageView userIcon, yybIconView;
	private EditText accountView, passwordView, authCodeEdit;
	private QlMobileApp app8;

	private LinearLayout loginOnLayout;
	public PrefsHelper spFile;
	TimePopup timePopup;
	public Gson gson = new Gson();

	/**
	 * Static, so the branch list is shared by every instance of this fragment; BranchAdapter reads
	 * it directly.
	 */
	private BranchAdapter yybAdapter = null;
	private static String[] depAccountList = null;
	/**
	 * 1 when the config asks for a branch selection and -1 otherwise; only 1 shows the spinner and
	 * lets saveBusinessCode store anything.
	 */
	private int branchFlag = -1;
	private String selectedDep = "";
	/**
	 * Set as a side effect of BranchAdapter.getView when it draws the spinner's selected row; -1
	 * until then.
	 */
	private int selectedDepIndex = -1;

	private String account;
	private String password;
	private String newPassword;

	/**
	 * Text of the captcha currently drawn on authCodeImage; checkAuthCode compares the typed code
	 * against it.
	 */
	private String authCode;
	private int authType, accountType;
	/**
	 * Read from the LoginAuthCode section in initViews; only 1 turns on the local captcha row and
	 * its check.
	 */
	private int authCodeMode = -1;
	private VerifyCodeUtils captchaGenerator = new VerifyCodeUtils();
	private TextView clearView;

	private ConfigParser mgr = null;

	/**
	 * Both arrays are keyed by position 0..n-1 in config order, so get(i) in the loops below is a
	 * list lookup and not a search by key.
	 */
	private SparseArray<OptionItem> accountTypes = new SparseArray<>();
	private SparseArray<OptionItem> authTypes = new SparseArray<>();
	/**
	 * Built across replies 36 and 37 (questions, then their options) before it is handed to
	 * RiskCheckActivity on reply 39.
	 */
	private List<RiskQuestion> paperItems = new ArrayList<>();
	private TextView accountTypeView;
	private Button checkButton;
	private ImageView authCodeImage;
	private RelativeLayout authCodeLayout;
	private List<String> addressList;
	private DialogUtils dialogUtils;
	private TextView titleView,backView;
	private TextView brokerNameView;
	private ImageView brokerIconView;
	/**
	 * True while the server picker is open, so showErrorDialog does not open a second dialog over
	 * it.
	 */
	private boolean addressDialogShowing;
	private Button loginButton;
	/**
	 * Taken from riskUrl when that URL is not http(s); sent with each questionnaire query and
	 * passed to RiskCheckActivity.
	 */
	private String protocolIndex;

	/**
	 * 获取业务码
	 */
	private int getBusinessCode() {
		// Returns the branch index that saveBusinessCode stored; setupBranchView uses it as a
		// spinner position, not as a branch code.
		String code = app8.spUtils.getInt("Busines_Code") + "";
		if (!TextUtils.isEmpty(code)) {
			return app8.spUtils.getInt("Busines_Code");
		}
		return 0;
	}

	/**
	 * 开始登录的流程
	 */
	private void startLoginFlow() {
		// A server flag of "1" forces a password change first; finishLogin then runs only after
		// the change reply (message 100, arg1 25).
		if ("1".equals(app8.gpAccountInfo.loginConfig.changePwdFlag)) {
			showChangePwdDialog();
		} else {
			// 设置状态值
			app8.isGpLogin = true;
			finishLogin();
		}
	}

	/**
	 * 加载配置文件
	 */
	private void loadTradeConfig() {
		if (mgr == null) {
			mgr = app8.getTradeCfg();
		}

		// Each setting holds '|'-separated entries whose fields are comma-separated. For account
		// types, field 1 is the label and field 2 the value; for auth types, field 3 is the value.
		String acctStr = mgr.getString("login", "账号类型", "");
		String authcodeStr = mgr.getString("login", "安全方式", "");
		// 获取配置版本号
		app8.fileVersion = mgr.getString("base", "ver", "");

		// split always returns at least one piece, even for an empty setting, so
		// accountTypes.get(0) below is never null.
		String strTemp[] = acctStr.split("\\|");
		accountTypes.clear();

		int iRet = strTemp.length;
		if (iRet > 0) {
			for (int i = 0; i < strTemp.length; i++) {
				OptionItem item = new OptionItem();
				item.label = StringUtils2.getField(strTemp[i], 1, ',');
				item.value = StringUtils2.getFieldAsInt(strTemp[i], 2, ',');
				int defValue = StringUtils2.getFieldAsInt(strTemp[i], 3, ',');

				accountTypes.put(i, item);
			}
		}

		// -1 means the user never picked a type, so the first configured type is used.
		int value = app8.spUtils.getInt("account_type_gp", -1);
		if (value == -1) {
			value = accountTypes.get(0).value;
		}

		// Value 7 selects the 客户号 label and any other value the 资金账号 label; showAccountTypeChooser
		// uses the same rule.
		if (value == 7) {
			accountTypeView.setText("账户类型(客户号)");
		} else {
			accountTypeView.setText("账户类型(资金账号)");
		}
		this.accountType = value;


		String strTempAuth[] = authcodeStr.split("\\|");
		authTypes.clear();

		int iRetAuth = strTemp.length;
		if (iRetAuth > 0) {
			for (int i = 0; i < strTempAuth.length; i++) {
				OptionItem item = new OptionItem();
				item.label = StringUtils2.getField(strTempAuth[i], 1, ',');
				item.value = StringUtils2.getFieldAsInt(strTempAuth[i], 3, ',');
				int defValue = StringUtils2.getFieldAsInt(strTempAuth[i], 2, ',');

				authTypes.put(i, item);
			}
		}

		// Both calls must follow the rebuild above: refreshAuthView reads the new authTypes, and
		// setupBranchView re-reads mgr.
		refreshAuthView();
		setupBranchView();
	}

	/**
	 * 保存股票账户(最新)
	 */
	private void saveGpAccount() {
		// Removes the first stored slot that holds the same account, so a repeat login moves that
		// account to a new, highest slot. Example: with COUNTGP 3 and the account in slot 2, slot
		// 2 is removed, saveAccountInfo writes slot 4, and 4 is persisted. Slots are not
		// renumbered, so gaps can remain.
		StockGroup oldAccount = null;
		for (int i = 0; i < app8.COUNTGP + 1; i++) {
			oldAccount = BeanStoreUtils.loadBean(gson, spFile, "GP_Account" + i);
			if (oldAccount != null) {
				if (TextUtils.equals(oldAccount.account, account)) {
					BeanStoreUtils.removeBean(spFile, "GP_Account" + i);
					break;
				}
			}
		}
		saveAccountInfo();
		QlMobileApp app = app8;
		// Persists the counter; initViews reads it back into app8.COUNTGP on the next start.
		app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
	}

	/**
	 * 刷新校验码视图
	 */
	private void refreshAuthView() {
		// With no auth types configured nothing here changes, and authType keeps its earlier
		// value.
		if (authTypes.size() > 0) {
			int value = app8.spUtils.getInt("auth_code_gp", -1);
			if (value == -1) {
				value = authTypes.get(0).value;
			}

			// With a single option the chooser button is useless. Value 0 hides the button and
			// shows the captcha image; any other value shows a numeric password field, and the
			// button only shows the option's label.
			if (authTypes.size() == 1) { // 只有一种验证方式
				if (authTypes.get(0).value == 0) {
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					checkButton.setVisibility(View.GONE);
					authCodeImage.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeImage.setVisibility(View.GONE);
					checkButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请口令验证码");
					authCodeEdit.setText("");
					checkButton.setText(authTypes.get(0).label);
				}
			} else {
				// If no option matches the saved value, the button keeps its previous text, but
				// authType still takes the saved value.
				for (int i = 0; i < authTypes.size(); i++) {
					if (authTypes.get(i).value == value) {
						checkButton.setText(authTypes.get(i).label);
						break;
					}
				}
				if (value == 0) {
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeImage.setVisibility(View.VISIBLE);
					checkButton.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeImage.setVisibility(View.GONE);
					checkButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
			}
			this.authType = value;
		}
	}

	/**
	 * 保存业务码
	 */
	private void saveBusinessCode() {
		// Only when branch selection is on. It stores the spinner index, which getBusinessCode
		// later returns to setSelection.
		if (branchFlag == 1) {
			app8.spUtils.putInt("Busines_Code", selectedDepIndex);
		}
	}

	/**
	 * 保存登陆账号的信息
	 */
	private void saveAccountInfo() {
		// The counter is incremented first, so the new slot index equals the new counter value;
		// saveGpAccount then persists that value.
		app8.COUNTGP += 1;
		StockGroup info = new StockGroup();
		info.account = account;
		List<BasicInfoResponse.LoginTypeItem> items = app8.gpAccountInfo.loginTypes;
		// Copies only the login-type names that the server returned for this account into the
		// saved record.
		for (BasicInfoResponse.LoginTypeItem item : items) {
			String name = item.name;
			NameItem nameItem = new NameItem();
			nameItem.name = name;
			info.items.add(nameItem);
		}
		BeanStoreUtils.saveBean(info, gson, spFile, "GP_Account" + app8.COUNTGP);
	}

	/**
	 * 保存当前登录的时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveLoginTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		LogUtil.logInfo("当前时间：" + date);
		// Kept in prefs under login_time_gp as a "yyyy-MM-dd HH:mm:ss" string in the device's
		// local time.
		app8.spUtils.putString("login_time_gp", (date + ""));
	}

	/**
	 * 设置营业部
	 */
	private void setupBranchView() {
		if (mgr == null) {
			mgr = app8.getTradeCfg();
		}

		// Only the exact string "yes" turns branch selection on; a missing key defaults to "no".
		String v = mgr.getString("login", "是否需要设置营业部", "no");

		if (TextUtils.equals(v, "yes")) {
			branchFlag = 1;
		} else {
			branchFlag = -1;
		}

		if (branchFlag == 1) {
			yybLayout.setVisibility(View.VISIBLE);

			ztIniFile = app8.getTradZtMIniFile();

			// The count of branches comes from DepAccount, and each branch is read from key dep1,
			// dep2 and so on. An empty entry leaves a null slot, which BranchAdapter draws as a
			// blank row.
			int depAccountCnt = ztIniFile.getInt("trade_zhongtai", "DepAccount", 0);
			depAccountList = new String[depAccountCnt];
			for (int i = 0; i < depAccountCnt; i++) {
				String depLabel = "dep" + (1 + i);
				String depInfo = ztIniFile.getString("trade_zhongtai", depLabel, "");
				if (depInfo.length() > 0) {
					String depName = StringUtils2.getField(depInfo, 1, ',');
					int depCode = StringUtils2.getFieldAsInt(depInfo, 3, ',');
					// Stored as "name,code"; BranchAdapter splits on the comma and puts the code
					// into app8.yybCode.
					depAccountList[i] = depName + "," + depCode;
				}
			}

			yybAdapter = new BranchAdapter();
			yybSpinner.setAdapter(yybAdapter);

			// 选择营业部索引
			int bizCode = getBusinessCode();
			// Restores the last saved index; setSelection leads to getView for that row, and
			// getView updates yybCode.
			yybSpinner.setSelection(bizCode);
		} else {
			yybLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示服务器地址选择对话框
	 */
	private void showAddressPicker() {

		// Returns early when no addresses are saved for the current broker, so nothing opens.
		List<String> addrList = app8.spUtils.getList("addr_trade_gp");
		String addr_connect = app8.mConnectAddress.address;

		if (null == addrList || addrList.size() < 1) {
			return;
		}

		List<String> displayList = new ArrayList<>();
		int seletedCode = 0;
		int index = 0;

		for (String item : addrList) {
			// The text shown is field 2 of each '|'-separated entry. The entry that exactly equals
			// the current connection address gets a marker and is preselected. Example: with three
			// entries where the second is current, seletedCode becomes 1.
			String strTemp = StringUtils2.getField(item, 2, '|');
			if (TextUtils.equals(item, addr_connect)) {
				strTemp += " (当前连接服务器)";
				seletedCode = index;
			}
			displayList.add(strTemp);
			++index;
		}

		addressDialogShowing = true;
		SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
		singleChoiceDialog.setTitle("选择交易服务器");
		singleChoiceDialog.setData(displayList, seletedCode, new SingleChoiceDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String text, int index) {
				// Reconnects using only the chosen full entry, wrapped in a one-element list.
				List<String> list = new ArrayList<>();
				list.add(addrList.get(index));
				LogUtil.logWarn("address==选择==>" + list.get(0));
				connectTrade(list);

				addressDialogShowing = false;
			}
		});

		singleChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				addressDialogShowing = false;
			}
		});
		singleChoiceDialog.show();
	}

	/**
	 * Opens broker selection; the choice comes back as an ItemHolder event handled in onEvent.
	 */
	private View.OnClickListener brokerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_account) {
				startActivity(new Intent(context, QLSelectBrokersActivity.class));
			}
		}
	};

	/**
	 * 弹出修改登录密码的框
	 */
	private void showChangePwdDialog() {
		// The inflated view holds the three password fields that modfiyPwd reads when the dialog's
		// option is chosen.
		View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
		OptionDialog dialog = new OptionDialog(getActivity());
		dialog.setTitle("修改口令");
		dialog.setCustomView(view, new OptionDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(String text, int index) {
				modfiyPwd(view);
			}
		});
		dialog.show();
	}

	/**
	 * 完成登录
	 */
	private void finishLogin() {
		// The heartbeat is started on its own thread, so the steps below do not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				app8.mTradegpNet.startHeartbeat();
			}
		}).start();
		// Saves the current account before saveGpAccount, which reads the account field to find
		// and replace its old slot.
		app8.spUtils.putString("account_gp", account); // 设置当前账号
		saveGpAccount();
		EventBus.getDefault().post(new LoginEvent(2, 3));
		saveLoginTime();
		saveBusinessCode();
		getActivity().finish();
	}

	private void checkRiskInfo() {
		// With no risk text the flow goes straight on to startLoginFlow.
		String content = app.gpAccountInfo.loginConfig.riskContent;

		if (!TextUtils.isEmpty(content)) {
			Bundle args = new Bundle();
			args.putString("dialog_content", content);
			args.putString("dialog_button",
					app.gpAccountInfo.loginConfig.riskButton);

			final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);

			final String riskMode = app.gpAccountInfo.loginConfig.riskMode;

			// Button keys decide the result: "0" stops. In risk mode empty or "0", any other key
			// continues. In modes "1" and "2", keys "1" and "2" continue, keys "3" and "4" open
			// the risk URL or start the questionnaire, and any other key does nothing.
			dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(SDXFragmentDialog.ButtonItem button) {
					dialog.dismiss();

					if (TextUtils.isEmpty(riskMode) || "0".equals(riskMode)) {
						if ("0".equals(button.key)) {
							return;
						}

						startLoginFlow();
					}

					if ("1".equals(riskMode)) {
						if ("0".equals(button.key)) {
							return;
						}

						if ("1".equals(button.key) || "2".equals(button.key)) {
							startLoginFlow();
						} else if ("3".equals(button.key) || "4".equals(button.key)) {
							String url = app.gpAccountInfo.loginConfig.riskUrl;
							if (!TextUtils.isEmpty(url)) {
								if (url.toLowerCase().startsWith("http")
										|| url.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									// For a URL that is not http(s), the protocol index is the
									// first character of the second comma-separated field.
									// Example: "a,7x" gives "7". This starts the query chain 36,
									// then 37, then 39.
									protocolIndex = url.split(",")[1].substring(0, 1);
									sendMutualInfo(protocolIndex);
								}
							}
							return;
						}
					}

					String riskFlag = app.gpAccountInfo.loginConfig.riskFlag;

					// In mode "2", when riskFlag is "1" the pressed key is reported with
					// sendRiskResult before the flow continues or stops.
					if ("2".equals(riskMode)) {
						if ("0".equals(button.key)) {
							if ("1".equals(riskFlag)) {
								sendRiskResult(button.key);
							}
							return;
						} else if ("1".equals(button.key) || "2".equals(button.key)) {
							if ("1".equals(riskFlag)) {
								sendRiskResult(button.key);
								startLoginFlow();
							} else {
								startLoginFlow();
							}
							return;
						} else if ("3".equals(button.key) || "4".equals(button.key)) {
							String url = app.gpAccountInfo.loginConfig.riskUrl;
							if (!TextUtils.isEmpty(url)) {
								if (url.toLowerCase().startsWith("http")
										|| url.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									protocolIndex = url.split(",")[1].substring(0, 1);
									sendMutualInfo(protocolIndex);
								}
							}
							return;
						}
					}
				}
			});

			dialog.show(getFragmentManager(), "riskInfo");
		} else {
			startLoginFlow();
		}
	}

	private boolean checkAuthCode() {
		// Only a local captcha is checked here (auth type 0 with mode 1). Other auth codes go to
		// the server in sendLoginRequest. The comparison is exact and case-sensitive.
		if (authType == 0) {
			String code = authCodeEdit.getText().toString().trim();

			if (authCodeMode == 1) {
				if (code.length() < 1 ) {
					showMessage( "请输入验证码!");
					return false;
				} else if (!authCode.equals(code)) {
					showMessage("验证码不正确!");

					//重新生成验证码
					refreshAuthCode();
					return false;
				}
			}
		}

		return true;
	}

	private void refreshAuthCode() {
		// Four random characters, drawn into an image that becomes the ImageView background.
		authCode = captchaGenerator.randomCode(4);
		authCodeImage.setBackgroundDrawable(captchaGenerator.createCodeImage(authCode));
		captchaGenerator.createCodeImage(authCode).getBitmap().recycle();

		// debug，自动填写 验证码
		if (QlMobileApp.getInstance().getIsDebug()) {
			// In debug builds the code is typed in for the user when the auth type is 0; otherwise
			// the field is cleared for a fresh entry.
			if (authType == 0) {
				authCodeEdit.setText(authCode);
			}
		} else {
			authCodeEdit.setText("");
		}
	}

	/**
	 * 修改密码
	 */
	public void modfiyPwd(View view){
		EditText oldPwdEdit = (EditText) view.findViewById(R.id.et_pwd);
		EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
		EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
		String oldPassword = oldPwdEdit.getText().toString().trim();
		// Checks stop at the first empty field. All values are trimmed, so spaces alone count as
		// empty.
		if (TextUtils.isEmpty(oldPassword)) {
			showToast("请输入原密码");
			return;
		}
		String newPassword = newPwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(newPassword)) {
			showToast("请输入新密码");
			return;
		}
		String confirmPassword = confirmPwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPassword)) {
			showToast("请输入确认密码");
			return;
		}
		if (!TextUtils.equals(newPassword, confirmPassword)) {
			showToast("新密码与确认密码不一致,请重新输入");
			return;
		}
		// Kept in the field so the change reply (message 100, arg1 25) can copy it into
		// loginConfig.
		this.newPassword = newPassword;
		sendPasswordChange(oldPassword, newPassword, 4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled result except request 2 (account manager) closes the screen. Cancelling
		// AuthCodeActivity (request 1) therefore ends the login. Result code 577 carries the
		// account picked in the account manager.
		if (resultCode == Activity.RESULT_CANCELED && requestCode != 2) {
			getActivity().finish();
		} else if (resultCode == 577) {
			String account = data.getStringExtra("account_gp_zjzh");
			accountView.setText(account);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login_trade) {
			account = accountView.getText().toString().trim();
			password = passwordView.getText().toString().trim();

			if (TextUtils.isEmpty(account)) {
				showToast("输入账户不能为空！");
				return;
			} else if (TextUtils.isEmpty(password)) {
				showToast("输入密码不能为空！");
				return;
			}

			// Stops here when the local captcha is missing or wrong; checkAuthCode has already
			// shown the message.
			if (!checkAuthCode()){
				return;
			}

			//是否获取读取手机状态权限

			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				LogUtil.logWarnWithTag(TAG,"READ_PHONE_STATE Permission Denied");
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
			} else {
				LogUtil.logWarnWithTag(TAG,"READ_PHONE_STATE Permission 已授权");
				app8.IMEI = DeviceUtils2.getImei(getActivity());
				app8.IMSI = DeviceUtils2.getImsi(getActivity());
				connectTrade(addressList);
			}


		} else if (id == R.id.layout_logingp_on) {
			// The chosen minute value is kept in prefs and in app8.ProgressTimeGP; initData
			// restores it the same way.
			timePopup = new TimePopup(getActivity(), 1);
			timePopup.setAnimationStyle(R.style.PopupAnimation);
			if (timePopup.isShowing()) {
				timePopup.dismiss();
			} else {
				timePopup.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
				boolean b = timePopup.isShowing();
				timePopup.setMinutePickerListener(new TimePopup.MinutePickerListener() {
					@Override
					public void onMinuteSelected(String hour) {
						String time = hour + "分钟";
						minuteView.setText(time);
						app8.spUtils.putString("ProgressTimeGP_progress", hour);
						app8.ProgressTimeGP = hour;
					}
				});
			}
		} else if (id == R.id.iv_yyb2) {
			yybSpinner.performClick();
		} else if (id == R.id.iv_user) {
			Intent intent = new Intent(getActivity(), AccountManageActivity.class);
			intent.putExtra("from_which_page_account", 14);
			startActivityForResult(intent, 2);
		} else if (id == R.id.iv_authCode) {
			refreshAuthCode();
		} else if (id == R.id.iv_accType) {
			// The chooser opens only when there is a real choice, meaning more than one option.
			if (accountTypes.size() <= 1) {
				return;
			}
			showAccountTypeChooser(accountTypes);
		} else if (id == R.id.bt_check) {
			if (authTypes.size() <= 1) {
				return;
			}
			showAuthChooser(authTypes);
		} else if (id == R.id.tv_clear) {
			accountView.setText("");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ItemHolder item) {
		TypedValue typedValue = item.getItem();
		if (typedValue == null)
			return;

		setBroker(typedValue);
		addressList = filterAddresses(app8.spUtils.getList("addr_trade_gp"), app8.spUtils.getString("select_addr_trade_gp"));
		app8.spUtils.putInt("brokers_code", typedValue.code);
		app8.spUtils.putString("brokers_name", typedValue.name);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 122:
				// Fixed placeholder IDs are used when permission is refused, so the login still
				// proceeds.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					app8.IMEI = DeviceUtils2.getImei(getActivity());
					app8.IMSI = DeviceUtils2.getImsi(getActivity());

					connectTrade(addressList);
				} else {
					app8.IMEI = "NoPermissionGetIMEI";
					app8.IMSI = "NoPermissionGetIMSI";
					connectTrade(addressList);
				}
				break;
		}
	}

	protected void bindListeners() {
		// All of these go to onClick, which acts according to the view id.
		backView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginOnLayout.setOnClickListener(this);
		yybLayout.setOnClickListener(this);
		yybIconView.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		authCodeImage.setOnClickListener(this);
		rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
		checkButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
	}

	/**
	 * 连接交易服务器
	 */
	private void connectTrade(List<String> addresses) {
		// The loading dialog stays up until a handler message dismisses it. A null connection
		// after init means the address list gave nothing to connect to.
		showLoading("登录中，请稍侯...");
		app8.initGpTradeNet(addresses);
		if (null == app8.mTradegpNet) {
			showToast("无股票交易连接地址");
			dismissLoading();
			return;
		}
		// The handler must be set before connect or login, so their replies reach handleMessage2.
		app8.mTradegpNet.setHandler(handler);
		LogUtil.logWarnWithTag(TAG,"是否断开连接："+app8.mTradegpNet.isConnected());
		// When already connected, loginTrade is called directly; otherwise connect is called
		// first. Message 100 with arg1 0 is what sends the login request.
		if (!app8.mTradegpNet.isConnected()) {
			app8.mTradegpNet.connect();
		} else {
			app8.mTradegpNet.loginTrade("20090514.01");
		}
	}

	private void sendRiskResult(String value) {
		// Each of these sends re-binds the handler and builds the request from the credentials
		// saved in loginConfig after a successful login.
		app.mTradegpNet.setHandler(handler);
		SecurityDetail item = new SecurityDetail();
		item.account = app.gpAccountInfo.loginConfig.account;
		item.password = app.gpAccountInfo.loginConfig.password;
		item.code = value;
		app.mTradegpNet.sendSubType4(item);
	}

	private void sendMutualInfo(String type) {
		app.mTradegpNet.setHandler(handler);
		SecurityDetail item = new SecurityDetail();
		item.account = app.gpAccountInfo.loginConfig.account;
		item.password = app.gpAccountInfo.loginConfig.password;
		item.protocolIndex = type;
		app.mTradegpNet.sendQuery36(item);
	}

	private void sendRiskQuestions(String type) {
		app.mTradegpNet.setHandler(handler);
		SecurityDetail item = new SecurityDetail();
		item.account = app.gpAccountInfo.loginConfig.account;
		item.password = app.gpAccountInfo.loginConfig.password;
		item.protocolIndex = type;
		app.mTradegpNet.sendQuery37(item);
	}

	private void sendRiskAnswers(String type) {
		app.mTradegpNet.setHandler(handler);
		SecurityDetail item = new SecurityDetail();
		item.account = app.gpAccountInfo.loginConfig.account;
		item.password = app.gpAccountInfo.loginConfig.password;
		item.protocolIndex = type;
		app.mTradegpNet.sendQuery39(item);
	}

	@Override
	public int getLayoutId() {
		// The only place app8 and tradeConfig are assigned, so initViews and initData depend on
		// this running first.
		tradeConfig = (app8 = app).getMIniFile();
		// With the SMS switch on and no saved phone, phone verification opens as request 1.
		// Cancelling it finishes the screen through onActivityResult.
		if (tradeConfig.getInt("SmsSwitch", "switch", 0) == 1) {
			if (TextUtils.isEmpty(app8.spUtils.getString("phone"))) {
				Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
				intent.putExtra("from_which_page", 10);
				startActivityForResult(intent, 1);
			}
		}

		return R.layout.ql_activity_login_gp;
	}

	@Override
	public void initData() {
		// initBase can call setBroker, which already reloads the config; loadTradeConfig then runs
		// again so the options match the final mgr.
		initBase();
		loadTradeConfig();
		titleView.setText(R.string.ql_gp_trade_login);
		String account = app.spUtils.getString("account_gp");
		if (!TextUtils.isEmpty(account)) {
			accountView.setText(account);
			// Puts the cursor after the restored account text.
			accountView.setSelection(accountView.getText().toString().trim().length());
		}
		if (authCodeMode == 1) {
			authCodeLayout.setVisibility(View.VISIBLE);
			refreshAuthCode();
		} else {
			authCodeLayout.setVisibility(View.GONE);
		}
		String time = app8.spUtils.getString("ProgressTimeGP_progress");
		if (!TextUtils.isEmpty(time)) {
			minuteView.setText(time + "分钟");
			app8.ProgressTimeGP = time;
		} else {
			minuteView.setText(app8.ProgressTimeGP + "分钟");
		}

		// Uses only the saved server entry when one matches; otherwise the whole broker list is
		// used.
		addressList = addressList = filterAddresses(app8.spUtils.getList("addr_trade_gp"), app8.spUtils.getString("select_addr_trade_gp"));
	}

	@Override
	public void initViews() {
		//修改标题栏
		rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
		// Read here so initData can decide whether to show the captcha row.
		authCodeMode = tradeConfig.getInt("LoginAuthCode", "authcode", 0);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		backView = (TextView) rootView.findViewById(R.id.tv_back);
		brokerNameView = (TextView) rootView.findViewById(R.id.tv_qs);
		brokerIconView = (ImageView) rootView.findViewById(R.id.iv_qsicon);
		accountView = (EditText) rootView.findViewById(R.id.et_user);
		passwordView = (EditText) rootView.findViewById(R.id.et_pwd);
		accountTypeView = (TextView) rootView.findViewById(R.id.tv_type);
		loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
		loginOnLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
		minuteView = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
		yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
		TextView yybView = (TextView) rootView.findViewById(R.id.tv_yyb);
		yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
		yybIconView = (ImageView) rootView.findViewById(R.id.iv_yyb2);
		userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
		authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
		authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
		authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
		clearView = (TextView) rootView.findViewById(R.id.tv_clear);

		spFile = PrefsHelper.getInstance(getActivity());
		// Restores the account-slot counter that saveGpAccount persisted.
		app8.COUNTGP = app8.spUtils.getInt("GPACCOUNTVELUE");
		checkButton = (Button) rootView.findViewById(R.id.bt_check);

		accountView.addTextChangedListener(accountWatcher);
		bindListeners();


	}

	public void initBase(){
		// Broker handling runs only when qsdm is exactly 0; a missing key (-1) or any other code
		// skips all of it.
		int code = tradeConfig.getInt("login", "qsdm", -1);
		if (code != 0) {
			return;
		}
		
		// A saved broker code of 0 counts as no broker, so the user is asked to choose one.
		if (app8.spUtils.getInt("brokers_code") != 0) {
			app8.mBrokersInfo = new TypedValue();
			app8.mBrokersInfo.code = app8.spUtils.getInt("brokers_code");
			app8.mBrokersInfo.name = app8.spUtils.getString("brokers_name");
			setBroker(app8.mBrokersInfo);
		} else {
			brokerNameView.setText("请选择券商");
		}

		rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

		// The broker row is clickable only when no broker is set or the trade session is not
		// logged in.
		if (app8.mBrokersInfo == null
				|| !app8.isTradeLogin) {
			rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClick);
		}
		
	}


	/**
	 * 发送密码修改指令
	 * @param oldPsw 旧密码
	 * @param newPsw 新密码
	 * @param type 修改类型
	 */
	private void sendPasswordChange(String oldPsw, String newPsw, int type){
		// Change type 4 comes from modfiyPwd; the reply is message 100 with arg1 25.
		app8.mTradegpNet.setHandler(handler);
		WithdrawInfo item = new WithdrawInfo();
		item.account = app8.gpAccountInfo.loginConfig.account;
		item.password = app8.gpAccountInfo.loginConfig.password;
		item.oldPassword = oldPsw;
		item.newPassword = newPsw;
		item.changeType = type;
		app8.mTradegpNet.sendSubType25(item);
	}

	/**
	 * 处理交易连接与登录的消息
	 * @param msg
	 */
	@Override
	public void handleMessage2(Message msg) {
		switch (msg.what) {
			// On 107 the login flag is cleared. arg1 1 shows the retry dialog, and any other arg1
			// shows the string as a toast if there is one. A new captcha is drawn in both cases.
			case 107:
				app.isGpLogin = false;
				dismissLoading();
				if (msg.arg1 == 1) {
					showErrorDialog("连接交易服务器失败!");
				} else {
					if (msg.obj instanceof  String){
						showToast((String) msg.obj);
					}
				}

				refreshAuthCode();
				break;
			case 102:
				if (msg.obj instanceof  String){
					String msgInfo = (String) msg.obj;
					// For qsdm 34, a machine-binding reply retries the login with auth type 1. It
					// returns early, so the loading dialog stays up for the retry.
					if (app.getMIniFile().getInt("login", "qsdm", 0) == 34) {
						if (msgInfo.contains("您的账户已做过机器绑定")) { // 重新登录
							LogUtil.logInfo("您的账户已做过机器绑定");
							authType = 1;
							login(account, password, accountType);
							return;
						}
					}
					dismissLoading();
					if (msgInfo.contains("连接交易服务器失败")){
						showErrorDialog("连接交易服务器失败!");
						return;
					}

					// The server text is shown only when no error dialog is already open, so
					// messages do not stack.
					if (dialogUtils == null || !dialogUtils.isShowing()) {
						showMessage((String) msg.obj);// 显示错误信息
					}
				}
				refreshAuthCode();
				break;
			case 100:
				// arg1 0 reads the fields again and sends the login. Here the typed auth code is
				// stored in newPassword.
				if (msg.arg1 == 0) {
					account = accountView.getText().toString().trim();
					password = passwordView.getText().toString().trim();
 					newPassword = authCodeEdit.getText().toString().trim();
					login(account, password, accountType);
				} else if (msg.arg1 == 25) {
					showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
					app8.gpAccountInfo.loginConfig.newPassword = newPassword;
					app8.isGpLogin = true;
					finishLogin();
					saveLoginTime();
					saveBusinessCode();
					getActivity().finish();
				} else if (msg.arg1 == 1) {
					// Login accepted: the choices and credentials are saved into loginConfig and
					// prefs, which the later risk and password-change requests read.
					dismissLoading();
					app8.gpAccountInfo.loginConfig.authType = authType;
					app8.gpAccountInfo.loginConfig.accountType = accountType;
					app8.gpAccountInfo.loginConfig.password = password;
					app8.gpAccountInfo.loginConfig.newPassword = newPassword;
					app8.spUtils.putString("ACCOUNT" + account, password);

					// With gpSdxEnable, a non-empty hint is shown first and its button leads on to
					// checkRiskInfo; without it, the flow goes straight to startLoginFlow.
					if (app.gpSdxEnable) {
						String content = app.gpAccountInfo.loginConfig.hintContent;
						if (!TextUtils.isEmpty(content)) {
							Bundle args = new Bundle();
							args.putString("dialog_content", content);
							args.putString("dialog_button", getString(R.string.ql_ok));
							final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
							dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
								@Override
								public void onButtonClick(SDXFragmentDialog.ButtonItem button) {
									dialog.dismiss();

									checkRiskInfo();

								}
							});
							dialog.show(getFragmentManager(), "accounthint");
						} else {
							checkRiskInfo();
						}
					} else {
						startLoginFlow();
					}
				} else if (msg.arg1 == 36) {
					RecordTable table = (RecordTable) msg.obj;
					paperItems.clear();
					// Each row becomes a question numbered from 1, with the number added to its
					// title. Example: three rows give 1、, 2、 and 3、. The list is cleared first, so
					// each run starts a new paper.
					for (int i = 0; i < table.getRowCount(); i++) {
						table.seekRow(i);
						int code = table.getInt(682);
						String text = table.getString(685);

						RiskQuestion item = new RiskQuestion();
						item.id = code;
						item.number = i + 1;
						item.title = item.number + "、" + text;
						paperItems.add(item);
					}
					sendRiskQuestions(protocolIndex);
				} else if (msg.arg1 == 37) {
					RecordTable table = (RecordTable) msg.obj;
					// Options are attached to questions by id; a row whose id matches no question
					// is skipped.
					for (int i = 0; i < table.getRowCount(); i++) {
						table.seekRow(i);
						String text = table.getString(687);
						int code = table.getInt(682);

						RiskQuestion item = RiskQuestion.findById(code, paperItems);
						if (item != null) {
							item.options.add(text);
						}
					}
					sendRiskAnswers(protocolIndex);
				} else if (msg.arg1 == 39) {
					RecordTable table = (RecordTable) msg.obj;
					// The paper title and the built question list are passed to RiskCheckActivity;
					// from_where 2 is sent as a fixed value.
					String title = table.getString(693);
					try {
						Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("paper_title", title);
						bundle.putString("protical_index", protocolIndex);
						bundle.putInt("from_where", 2);
						bundle.putSerializable("paper_item", (Serializable) paperItems);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				break;
			case 205:
				dismissLoading();
				// With a network available this is a server failure and the retry dialog is shown;
				// otherwise a network toast is shown.
				if (DeviceUtils2.isNetworkAvailable(context)) {
					showErrorDialog("连接交易服务器失败!");
				} else {
					Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
				}
				refreshAuthCode();
				break;
		}
	}

	private void showErrorDialog(String msg){
		// Suppressed while the server picker is open. Any dialog already showing is replaced, so
		// only one is shown. OK opens the server picker so the user can retry on another address.
		if (addressDialogShowing){
			return;
		}

		try {
			if (dialogUtils != null && dialogUtils.isShowing()) {
				dialogUtils.cancel();
				dialogUtils.dismiss();
				dialogUtils = null;
			}
			dialogUtils= new DialogUtils(context, "提示", msg, null, true);
			dialogUtils.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					showAddressPicker();
					dialogUtils.dismiss();
				}
				@Override
				public void onClickCancel() {
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
		}catch (Exception e){
			LogUtil.logInfo(TAG + "--->DialogShow:" + e.toString());
		}

	}


	/**
	 * A label and value pair parsed from one config entry; value drives authType or accountType.
	 */
	private class OptionItem {
		public String label = "";
		public int value;
	}

	private void showAuthChooser(final SparseArray<OptionItem> items) {
		// The entry matching the current authType is preselected, and if none matches the first
		// one is. The choice is saved under auth_code_gp, so refreshAuthView restores it on the
		// next config load.
		int selectedIndex = 0;

		String[] strings = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value == authType) {
				selectedIndex = i;
			}
			strings[i] = items.get(i).label;
		}

		OptionDialog dialog = new OptionDialog(getActivity());
		dialog.setItems(strings, selectedIndex, new OptionDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(String text, int index) {
				app8.spUtils.putInt("auth_code_gp", items.get(index).value);
				authType = items.get(index).value;

				if (items.get(index).value == 0) {
					authCodeImage.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeEdit.setHint("请输入验证码");

					// Switching to the captcha type draws a new code at once, so checkAuthCode has
					// a current one to compare against.
					refreshAuthCode();
				} else {
					authCodeImage.setVisibility(View.GONE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}

				checkButton.setText(text);
			}
		});
		dialog.show();
	}

	private int countOccurrences(String input, String search) {
		// -2 is a start marker that makes the first search begin at index 0. Later searches begin
		// one past the last hit. Example: "a|b|c|" with "|" finds 1, 3 and 5, so it returns 3.
		int indexOf = -2;
		int occ = 0;
		while (indexOf != -1) {
			if (indexOf == -2) {
				indexOf = -1;
			}
			indexOf = input.indexOf(search, indexOf + 1);
			if (indexOf != -1) {
				occ++;
			}
		}
		return occ;
	}

	TextWatcher accountWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button shows only while the account field has text.
			if (s.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Works like showAuthChooser but for account types. The choice is saved under account_type_gp,
	 * which loadTradeConfig reads back.
	 */
	private void showAccountTypeChooser(final SparseArray<OptionItem> items) {
		int selectedIndex = 0;

		String[] strings = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value == accountType) {
				selectedIndex = i;
			}
			strings[i] = items.get(i).label;
		}

		OptionDialog dialog = new OptionDialog(getActivity());
		dialog.setItems(strings, selectedIndex, new OptionDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(String text, int index) {
				app8.spUtils.putInt("account_type_gp", items.get(index).value);

				accountType = items.get(index).value;

				if (items.get(index).value == 7) {
					accountTypeView.setText("账户类型(客户号)");
				} else {
					accountTypeView.setText("账户类型(资金账号)");
				}
			}
		});
		dialog.show();
	}

	public void login(final String account, final String password, final int accountType) {
		// The fetched IP is used when the lookup succeeds; on failure the device's local IP is
		// sent instead. Both paths send the same request.
		IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
			@Override
			public void onSuccess(String ip) {
				sendLoginRequest(account, password, accountType, ip);
			}

			@Override
			public void onFailure() {
				sendLoginRequest(account, password, accountType, DeviceUtils2.getLocalIp());
			}
		});
	}
	
	private void sendLoginRequest(String account, String password, int accountType, String address) {
		app8.mTradegpNet.setHandler(handler);
		LoginRequest item = new LoginRequest();
		item.accountType = accountType;
		item.mode = 0;
		item.flag = 0;
		item.account = account;
		item.password = password;
		item.phone = app8.spUtils.getString("phone");
		item.ip = address;
		item.mac = DeviceUtils2.getMacAddress(getActivity());
		item.imei = app8.IMEI;
		item.imsi = app8.IMSI;
		item.clientVersion = "V5.2.0.43(20200319-1)";
		item.yybCode = app8.yybCode;

		String deviceInfo = Build.MODEL + "," + Build.VERSION.RELEASE;

		// Only auth type 4 sends the typed code to the server; every other type sends an empty
		// code.
		if (this.authType == 4) {
			item.authType = authType;
			item.authCode = authCodeEdit.getText().toString().trim();
		} else {
			item.authType = authType;
			item.authCode = "";
		}


		item.configVersion = app8.fileVersion;
		app8.mTradegpNet.sendSubType1(item);

		// A JSON copy of the request just sent is kept on app8.gpLoginJson.
		app8.gpLoginJson = new Gson().toJson(item);
	}

	private void setBroker(TypedValue brokersInfo) {
		brokerNameView.setText(brokersInfo.name);

		app8.mBrokersInfo = brokersInfo;

		// The icon is looked up by name as mipmap "appicon_<code>", so code 12 looks for
		// appicon_12. If getIdentifier returns 0, the default login icon is used.
		String imgName = "appicon_" + brokersInfo.code;
		int imgId = getResources().getIdentifier(imgName, "mipmap", this.context.getPackageName());
		LogUtil.logWarnWithTag(TAG,"imgId:" + imgId);
		brokerIconView.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon);

		// The set removes duplicate addresses found in both the downloaded and bundled lists.
		HashSet<String> hashSet = new HashSet<>();

		String serverAddrList = app8.spUtils.getString("addr_list");
		String separator = "|";
		String excludedKind = "期权";
		if (!TextUtils.isEmpty(serverAddrList)) {
			LogUtil.logWarnWithTag(TAG,"serverAddrList=" + serverAddrList);
			// The number of '|' characters sets an upper bound for keys addr1, addr2 and so on,
			// and the loop stops at the first missing key. An entry is kept when it contains the
			// broker name and not 期权, and only the part before its first '|' is stored.
			int count = countOccurrences(serverAddrList, separator);
			for (int i = 1; i <= count; ++i) {
				String serverAddr = StringUtils2.getFieldByKey(serverAddrList, "addr" + i, '=', ',');
				if (TextUtils.isEmpty(serverAddr)) {
					break;
				} else {
					if (serverAddr.contains(brokersInfo.name) && !serverAddr.contains(excludedKind)) {
						LogUtil.logWarnWithTag(TAG,"serveraddr:" + serverAddr);
						hashSet.add(serverAddr.split("\\|")[0]);
					}
				}
			}
		}

		// The same filtering is applied to the address list bundled in the brokers.cfg asset.
		ConfigParser mIniFile = new ConfigParser();
		mIniFile.parse(mIniFile.readAsset(this.context, "brokers.cfg"));
		String localServerAddrList = mIniFile.getString("addr_list", "add", "");
		LogUtil.logWarnWithTag(TAG,"addrList=" + localServerAddrList);
		int addressCount = countOccurrences(localServerAddrList, separator);
		for (int i = 1; i <= addressCount; ++i) {
			String localAddress = StringUtils2.getFieldByKey(localServerAddrList, "addr" + i, '=', ',');
			if (TextUtils.isEmpty(localAddress)) {
				break;
			} else {
				if (localAddress.contains(brokersInfo.name) && !localAddress.contains(excludedKind)) {
					LogUtil.logWarnWithTag(TAG,"localaddr:" + localAddress);
					hashSet.add(localAddress.split("\\|")[0]);
				}
			}

		}

		// The list follows HashSet iteration order, not the order of either config source.
		ArrayList<String> tradeAddrs = new ArrayList<>();
		tradeAddrs.addAll(hashSet);

		for (String address : tradeAddrs) {
			LogUtil.logWarnWithTag(TAG,"Final addr--->" + address);
		}

		app8.spUtils.putList(tradeAddrs, "addr_trade_gp");

		LogUtil.logWarnWithTag(TAG,"读取配置文件:" + "trade_server" + brokersInfo.code + ".ini");
		// The per-broker config is reset and loaded again, so the account, auth and branch options
		// match the new broker.
		app8.resetConfigurationFile();

		mgr = app8.getTradeCfg();
		loadTradeConfig();
	}

	private class BranchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (depAccountList == null) ? 0 : depAccountList.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows read their text from depAccountList in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String dep = depAccountList[position];
			if (dep == null) {
				holder.textView.setText("");
				return convertView;
			}
			String getDepInfo[] = dep.split(",");

			// Drawing the selected row is what records the selected branch. app8.yybCode gets the
			// code after the comma, so "name,17" sets "17".
			if (position == yybSpinner.getSelectedItemPosition()) {
				selectedDep = dep;
				selectedDepIndex = position;
				app8.yybCode = getDepInfo[1];
			}

			holder.textView.setText("" + getDepInfo[0]);

			return convertView;
		}

		public final class ViewHolder {
			public TextView textView;
		}
	}

	private List<String> filterAddresses(List<String> addresses, String cookie){
		List<String> filteredList = new ArrayList<>();
		// Returns a one-element list with the first address that contains the saved key. If the
		// key is empty or nothing matches, the input list itself is returned unchanged. Example:
		// ["a|x", "b|y"] with key "b" gives ["b|y"].
		if (!TextUtils.isEmpty(cookie)){
			for (String address : addresses){
				if (address.contains(cookie)){
					filteredList.add(address);
					break;
				}
			}
		}
		if (filteredList.size() == 0){
			return addresses;
		}
		return filteredList;
	}
}
