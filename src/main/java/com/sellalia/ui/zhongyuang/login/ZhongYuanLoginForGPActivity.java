/*
 * Runs the stock-trading login screen. It reads the trade config to build the account-type and
 * security-mode choices and an optional branch spinner, checks the inputs and a locally drawn
 * image code, then connects to a trade server whose replies come back through
 * handleHandlerMessage. A normal login goes from the login click, through the phone-state
 * permission step, to connectTrade. Reply 100 with arg1 0 then leads to loginWithIp and
 * sendLoginRequest. Reply 100 with arg1 1 passes through optional hint and risk dialogs to
 * doLogin, which either forces an auth-password change or calls onLoginSuccess. Views are looked
 * up in initEvents after initData sets the content view, so initListeners and loadData rely on
 * running after both.
 */
package com.sellalia.ui.zhongyuang.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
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
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.common.view.TimePopup;
import com.sellalia.login.RiskCheckActivity;
import com.sellalia.login.RiskQuestion;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.policy.activity.QLPolicyTradeActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登录
 */

public class ZhongYuanLoginForGPActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = ZhongYuanLoginForGPActivity.class.getSimpleName();
	private TextView titleText;
	private TextView backText;
	private TextView brokerNameText;
	private ImageView brokerLogo;
	private EditText accountInput;
	private EditText passwordInput;
	/**
	 * A new popup is built on each click of the progress row, so this field only holds the most
	 * recent one.
	 */
	TimePopup loginProgressPopup;
	private TextView accountTypeText;
	private Button loginButton;
	private LinearLayout progressLayout;
	private TextView progressMinuteText;
	private RelativeLayout branchLayout;
	private Spinner branchSpinner;
	/**
	 * The store that BeanStoreUtils reads and writes for the saved-account slots keyed
	 * "GP_Account" plus a slot number.
	 */
	public PrefsHelper cfgManager;

	private ImageView branchSelectIcon;
	private ImageView userIcon;

	/**
	 * Caller code taken from the "from_which_page" extra. It picks what onLoginSuccess does
	 * afterwards: 2 and 9 set RESULT_OK, 3 finishes, 5 opens LockUnlockActivity, 10 sets result
	 * 988, 14 opens TradeActivity and 18 compares customer numbers. A value of 3 also blocks the
	 * remembered account from being prefilled.
	 */
	private int fromWhichPage = -1;
	/**
	 * Captured on the login click and read again on reply 100/0. The machine-binding retry and the
	 * per-account password entry reuse it.
	 */
	private String account;
	private String password;
	/**
	 * Last random code drawn into the image; checkAuthCode compares the typed text against it.
	 */
	private String authCode;
	/**
	 * Account typeId from the config; a value of 7 switches the label to the customer-number
	 * wording.
	 */
	private int accountType;
	/**
	 * Security mode: 0 means the image code is checked locally, 4 sends the typed text as
	 * authPassword, and any other value sends an empty authPassword.
	 */
	private int authType;
	/**
	 * Holds the auth input after reply 100/0 and the new password after modfiyPwd. Replies 100/1
	 * and 25 copy it into the shared loginConfig.
	 */
	private String newPassword;
	private EditText authCodeInput;
	private ImageView authCodeImage;
	private RelativeLayout authCodeLayout;
	/**
	 * Read from the ini key LoginAuthCode/authcode, default 0; only 1 shows the image-code row.
	 */
	private int authCodeSwitch = -1;
	private TextView clearButton;
	/**
	 * True while the server chooser is open, so showErrorDialog3 does not stack another dialog on
	 * top of it.
	 */
	private boolean addrDialogShown;

	private QlMobileApp mobileApp;
	/**
	 * Reply 36 fills this with questions, reply 37 adds their answer options, and reply 39 passes
	 * the whole list to RiskCheckActivity.
	 */
	private List<RiskQuestion> riskItems = new ArrayList<>();
	/**
	 * One character cut from mutualInfoUrl in showRiskInfo, then reused by all three chained risk
	 * queries.
	 */
	private String protocolIndex;

	/**
	 * Shows the clear button only while the account field holds text.
	 */
	TextWatcher accountWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Ini source of the branch list read by loadBranchSpinner.
	 */
	protected ConfigParser zhongTaiIni;

	//券商列表
	private View.OnClickListener brokerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_account) {
				startActivity(new Intent(appContext, QLSelectBrokersActivity.class));
			}
		}
	};

	public Gson gson = new Gson();
	/**
	 * Selected spinner entry in the "name,code" form built by loadBranchSpinner.
	 */
	private String selectedBranch = "";
	/**
	 * Spinner position; saveBusinessCode stores it as "Busines_Code" and getBusinessCode restores
	 * it on the next visit.
	 */
	private int selectedBranchIndex = -1;
	private BranchAdapter branchAdapter = null;
	/**
	 * Set from the config key "是否需要设置营业部": 1 shows the branch row and saves the position after
	 * login.
	 */
	private int branchFlag = -1; // 1 需要设置营业部， -1 不需要设置营业部
	/**
	 * A single dialog instance; showErrorDialog3 cancels and replaces it, and code 102 skips
	 * showing while it is up.
	 */
	private DialogUtils errorDialog;
	private VerifyCodeUtils authCodeGenerator = new VerifyCodeUtils();
	/**
	 * Loaded lazily from app and replaced in showBroker after the broker's config is reset.
	 */
	private ConfigParser tradeCfg = null;
	private Button authCheckButton;
	/**
	 * Candidate trade addresses handed to connectTrade, narrowed by the saved
	 * "select_addr_trade_gp" keyword.
	 */
	private List<String> addrList;
	/**
	 * Static, so the array outlives this activity instance. The adapter and the spinner listener
	 * both index into it.
	 */
	private static String[] depAccounts = null;

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {
		// initBrokerInfo may call showBroker, which already runs loadTradeConfig; the call below
		// runs it again for the case where no broker was restored.
		initBrokerInfo();
		loadTradeConfig();

		titleText.setText(R.string.ql_gp_trade_login);

		// An account passed in the intent wins. Otherwise the last saved "account_gp" is used,
		// except that page 3 starts blank.
		String lastAccount = getIntent().getStringExtra("account_gp_zjzh");
		if (TextUtils.isEmpty(lastAccount)) {//获取最后一次账号
			// (其他页面跳转过来限定账号为空,不能使用获取缓存的上一次登录的账号)
			if (fromWhichPage == 3)
				lastAccount = "";
			else
				lastAccount = app.spUtils.getString("account_gp");
		}
		accountInput.setText(lastAccount);
		// Puts the caret at the end of the trimmed account text.
		accountInput.setSelection(accountInput.getText().toString().trim().length());

		//根据配置文件判断是否需要显示验证码
		if (authCodeSwitch == 1) {
			authCodeLayout.setVisibility(View.VISIBLE);
			// Draws the first image code so checkAuthCode has a value to compare against.
			refreshAuthCode();
		} else {
			authCodeLayout.setVisibility(View.GONE);
		}

		// A saved minute choice takes priority and is copied into app.ProgressTimeGP. Without one,
		// the label shows the app's current value.
		String progress = app.spUtils.getString("ProgressTimeGP_progress");
		if (!TextUtils.isEmpty(progress)) {
			progressMinuteText.setText(progress + "分钟");
			app.ProgressTimeGP = progress;
		} else {
			progressMinuteText.setText(app.ProgressTimeGP + "分钟");
		}

		//添加地址过滤
		addrList = filterAddresses(app.spUtils.getStringList("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
	}

	@Override
	protected void initEvents() {
		// The intent extra and ini switch are read here, before initListeners uses them.
		Intent intent = getIntent();
		fromWhichPage = intent.getIntExtra("from_which_page", -1);
		// The default is 0 when the key is missing, which hides the image-code row.
		authCodeSwitch = iniFile.getInt("LoginAuthCode", "authcode", 0);

		titleText = findViewById(R.id.tv_title);
		backText = findViewById(R.id.tv_back);
		brokerNameText = findViewById(R.id.tv_qs);
		brokerLogo = findViewById(R.id.iv_qsicon);
		accountInput = findViewById(R.id.et_user);
		passwordInput = findViewById(R.id.et_pwd);
		accountTypeText = findViewById(R.id.tv_type);
		loginButton = findViewById(R.id.btn_login_trade);
		progressLayout = findViewById(R.id.layout_logingp_on);
		progressMinuteText = findViewById(R.id.tv_logingp_minute);
		branchSpinner = findViewById(R.id.spinner_yyb);
		TextView branchLabel = findViewById(R.id.tv_yyb);
		branchLayout = findViewById(R.id.rl_yyb_code);

		branchSelectIcon = findViewById(R.id.iv_yyb2);
		userIcon = findViewById(R.id.iv_user);
		authCodeInput = findViewById(R.id.et_authCode);
		authCodeImage = findViewById(R.id.iv_authCode);
		authCodeLayout = findViewById(R.id.rl_login_authcode);
		clearButton = findViewById(R.id.tv_clear);
		// Preference store used by the saved-account slot helpers.
		cfgManager = PrefsHelper.getInstance(this);
		// Restores the slot counter that removeSavedAccount persists under the same key.
		app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
		authCheckButton = findViewById(R.id.bt_check);
		accountInput.addTextChangedListener(accountWatcher);
	}

	/**
	 * When the SMS switch is on and no phone is stored, opens phone registration with request code
	 * 1. onActivityResult closes this screen if that is cancelled.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

		//注册手机
		if(iniFile.getInt("SmsSwitch", "switch", 0) == 1) {
			String phoneNo = app.spUtils.getString("phone");
			if(TextUtils.isEmpty(phoneNo)) {
				Intent intent2 = new Intent(this, AuthCodeActivity.class);
				intent2.putExtra("from_which_page", 10);
				startActivityForResult(intent2, 1);
			}
		}
		// The content view is set here, so the findViewById calls in initEvents depend on this
		// running first.
		setContentView(R.layout.ql_activity_login_gp);
		mobileApp = QlMobileApp.getInstance();
	}

	@Override
	protected void loadData() {
		backText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		progressLayout.setOnClickListener(this);
		branchLayout.setOnClickListener(this);

		branchSelectIcon.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		authCodeImage.setOnClickListener(this);
		findViewById(R.id.iv_accType).setOnClickListener(this);
		authCheckButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
		switch (msg.what) {
			case 100:
				int netState = msg.arg1;
				// Sub-state 0 re-reads the fields and starts the login request. Code 102's
				// machine-binding retry also reuses the same account, password and account type.
				if (netState == 0) {
					account = accountInput.getText().toString().trim();
					password = passwordInput.getText().toString().trim();
					newPassword = authCodeInput.getText().toString().trim();
					loginWithIp(account, password, accountType);
				} else if (netState == 1) {
					dismissLoadingDialog();
					// Copies the values used for this login into the shared loginConfig.
					// sendAuthRequest and the risk queries later send loginConfig.password from
					// here.
					BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
					loginConfig.authType = authType;
					loginConfig.accountType = accountType;
					loginConfig.password = password;
					loginConfig.authPassword = newPassword;

					// 保存账号对应的密码
					app.spUtils.putString("ACCOUNT" + account, password);

					// With the flag on, an optional account hint dialog comes first, and its
					// button leads to showRiskInfo. With the flag off, login completes directly.
					if(mobileApp.gpSdxEnable) {
						String accountHint = mobileApp.gpAccountInfo.loginConfig.accountHint;
						if(!TextUtils.isEmpty(accountHint)) {
							Bundle bundle = new Bundle();
							bundle.putString("dialog_content", accountHint);
							bundle.putString("dialog_button", getString(R.string.ql_ok));

							final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
							dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
								@Override
								public void onButtonClick(SDXFragmentDialog.ButtonItem item) {
									dialog.dismiss();
									showRiskInfo();
								}
							});
							dialog.show(getSupportFragmentManager(), "accounthint");
						} else {
							showRiskInfo();
						}
					} else {
						doLogin();
					}
				} else if (netState == 25) {//重置认证口令成功
					showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
					BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
					loginConfig.authPassword = newPassword;

					app.isGpLogin = true;
					onLoginSuccess();

					saveLoginTime();
					saveBusinessCode();//保存营业部代码

					finish();
				} else if (netState == 36) { //审慎信息问题列表
					RecordTable recordTable = (RecordTable)msg.obj;
					// Cleared first so that a repeated disclosure request does not keep questions
					// from the earlier run.
					riskItems.clear();
					int size = recordTable.getRowCount();
					for (int i = 0; i < size; i++) {
						recordTable.seekRow(i);
						// Column ids are read as they stand from the record table.
						int id = recordTable.getInt(682);
						String question = recordTable.getString(685);

						RiskQuestion riskQuestion = new RiskQuestion();
						riskQuestion.id = id;
						riskQuestion.number = i + 1;
						riskQuestion.title = riskQuestion.number + "、" + question;
						riskItems.add(riskQuestion);
					}

					// Sends query 37; its reply, code 37, adds the answer options.
					requestRiskQuestions(protocolIndex);

				} else if (netState == 37) {//审慎信息答案
					RecordTable recordTable = (RecordTable)msg.obj;
					int size = recordTable.getRowCount();
					for (int i = 0; i < size; i++) {
						recordTable.seekRow(i);
						String answer = recordTable.getString(687);
						int qid = recordTable.getInt(682);
						// Answers whose question id is not in riskItems are dropped.
						RiskQuestion riskQuestion = RiskQuestion.findById(qid, riskItems);
						if(riskQuestion != null)
							riskQuestion.options.add(answer);
					}

					// Sends query 39; its reply, code 39, opens the paper screen.
					requestRiskAnswers(protocolIndex);
				} else if (netState == 39) { //签署协议

					RecordTable recordTable = (RecordTable)msg.obj;

					// Reads the title from the table's current row without seeking.
					String noteTitle = recordTable.getString(693);

					try {
						Intent intent = new Intent(this, RiskCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("paper_title", noteTitle);
						bundle.putString("protical_index", protocolIndex);
						bundle.putInt("from_where", 2);
						// riskItems is an ArrayList, which satisfies the Serializable cast for the
						// bundle.
						bundle.putSerializable("paper_item", (Serializable) riskItems);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case 102:
				// Errors are ignored while the screen is paused, but the image code is still
				// refreshed below.
				if (msg.obj instanceof String && !isPaused) {
					String errInfo = (String) msg.obj;
					// For broker code 34 with a machine-binding message, login is retried at once
					// with authType 1. The loading dialog is left up and the image code is not
					// refreshed.
					if (iniFile.getInt("login", "qsdm", 0) == 34 && errInfo.contains("您的账户已做过机器绑定")) {
						LogUtil.logInfo("您的账户已做过机器绑定");
						authType = 1;
						loginWithIp(account, password, accountType);
						return;
					}
					dismissLoadingDialog();
					// Connection failures get the dialog whose OK button opens the server chooser
					// instead of the plain error dialog.
					if(errInfo.contains("连接交易服务器失败")) {
						showErrorDialog3("连接交易服务器失败!");
						return;
					}
					// Shows the error only when no error dialog is already visible.
					if(errorDialog == null || !errorDialog.isShowing())
						showErrorDialog((String) msg.obj);
				}

				refreshAuthCode();
				break;
			case 107:
				// Marks the stock account as logged out. arg1 1 gets the server-choice dialog; any
				// other value only toasts a String payload.
				app.isGpLogin = false;
				dismissLoadingDialog();
				if (msg.arg1 != 1) {
					if (msg.obj instanceof String) {
						showToast((String) msg.obj);
					}
				} else {
					showErrorDialog3("连接交易服务器失败!");
				}

				refreshAuthCode();
				break;
			case 205:
				dismissLoadingDialog();
				// The dialog appears when the device has a network; otherwise the user is told to
				// check the network.
				if (DeviceUtils2.isNetworkAvailable(fragmentActivity)) {
					showErrorDialog3("连接交易服务器失败!");
				} else {
					Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
				}

				refreshAuthCode();
				break;
		}
	}

	/**
	 * Only caller 2 gets an explicit cancel result.
	 */
	private void setCanceledResult(){
		if (fromWhichPage == 2) {
			setResult(RESULT_CANCELED);
		}
	}


	/**
	 * Lists each saved address by its field 2 when the entry is split on '|', and marks the one
	 * equal to the current connection. Picking an entry reconnects using only that address.
	 */
	private void showAddressDialog() {
		final List<String> addrs = app.spUtils.getStringList("addr_trade_gp");
		String curAddr = app.mConnectAddress.address;

		// With no saved addresses, nothing is shown and addrDialogShown stays unchanged.
		if(addrs != null && addrs.size() >= 1) {
			List<String> ips = new ArrayList<>();
			int defaultIndex = 0, i = 0;
			for(String addr : addrs) {
				String ip = StringUtils2.getField(addr, 2, '|');
				// Whole-string equality finds the current server. Without a match, the first entry
				// is preselected.
				if(TextUtils.equals(addr, curAddr)) {
					ip = ip + " (当前连接服务器)";
					defaultIndex = i;
				}
				ips.add(ip);
				i++;
			}

			// Set before showing; cleared on selection or on dismiss.
			addrDialogShown = true;
			SingleChoiceDialog dialog = new SingleChoiceDialog(this);
			dialog.setTitle("选择交易服务器");
			dialog.setData(ips, defaultIndex, new SingleChoiceDialog.OnItemSelectedListener() {
				@Override
				public void onItemSelected(String value, int index) {
					List<String> selected = new ArrayList<>();
					selected.add(addrs.get(index));
					LogUtil.logWarn("address==选择==>" + selected.get(0));
					connectTrade(selected);
					addrDialogShown = false;
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					addrDialogShown = false;
				}
			});
			dialog.show();
		}
	}

	/**
	 * Shows the risk hint, whose button key and riskFlag decide what happens next. With an empty
	 * flag or "0", key "0" stops and any other key logs in. With "1", keys 1 and 2 log in and keys
	 * 3 and 4 open the disclosure. With "2", key 0 only reports the choice, and keys 1 and 2
	 * report it when brokerFlag is "1" before logging in. Other flags only close the dialog. With
	 * no hint, login completes directly.
	 */
	private void showRiskInfo() {
		String accountHint = mobileApp.gpAccountInfo.loginConfig.riskHint;
		if(!TextUtils.isEmpty(accountHint)) {
			Bundle bundle = new Bundle();
			bundle.putString("dialog_content", accountHint);
			bundle.putString("dialog_button", mobileApp.gpAccountInfo.loginConfig.riskButtonText);
			final String flag = mobileApp.gpAccountInfo.loginConfig.riskFlag;
			final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
			dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(SDXFragmentDialog.ButtonItem item) {
					dialog.dismiss();
					if(TextUtils.isEmpty(flag) || "0".equals(flag)) {
						if("0".equals(item.key)) {
							return;
						}
						doLogin();
					}

					if("1".equals(flag)) {
						if("0".equals(item.key)) {
							return;
						}

						if("1".equals(item.key) || "2".equals(item.key)) {
							doLogin();
						} else if("3".equals(item.key) || "4".equals(item.key)) {
							String url = mobileApp.gpAccountInfo.loginConfig.mutualInfoUrl;
							if(!TextUtils.isEmpty(url)) {
								// A URL starting with "http" (which covers "https") opens in an
								// external viewer through ACTION_VIEW.
								if(url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) { //调起其他浏览器打开
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else { //打开相互信息披露
									// Any other value must hold a comma. The first character after
									// it becomes the index: "p,3x" gives "3".
									protocolIndex = url.split(",")[1].substring(0, 1);
									requestRiskPaper(protocolIndex);
								}
							}
						}
					}

					String brokerFlag = mobileApp.gpAccountInfo.loginConfig.brokerFlag;

					// Unlike flag "1", key "0" here can still report the choice to the server, but
					// it never logs in.
					if("2".equals(flag)) {
						if("0".equals(item.key)) {
							if("1".equals(brokerFlag)) {
								requestRiskChoice(item.key);
							}
						} else if("1".equals(item.key) || "2".equals(item.key)) {
							if("1".equals(brokerFlag)) {
								requestRiskChoice(item.key);
								doLogin();
							} else {
								doLogin();
							}
						} else if ("3".equals(item.key) || "4".equals(item.key)) {
							String url = mobileApp.gpAccountInfo.loginConfig.mutualInfoUrl;
							if (!TextUtils.isEmpty(url)) {
								if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) { //调起其他浏览器打开
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else { //打开相互信息披露
									// Same index rule as for flag "1": the first character after
									// the first comma.
									protocolIndex = url.split(",")[1].substring(0, 1);
									requestRiskPaper(protocolIndex);
								}
							}
						}
					}
				}
			});

			dialog.show(getSupportFragmentManager(), "riskInfo");
		} else {
			doLogin();
		}
	}

	/**
	 * Only security mode 0 with the switch on is checked. The typed text must match the drawn code
	 * exactly, and a mismatch draws a new one.
	 */
	private boolean checkAuthCode() {
		if (authType != 0) return true;

		String authcode = authCodeInput.getText().toString().trim();
		if (authCodeSwitch != 1) return true;

		if (authcode.length() < 1) {
			showErrorDialog("请输入验证码!");
			return false;
		}

		if (!authCode.equals(authcode)) {
			showErrorDialog("验证码不正确!");
			refreshAuthCode();
			return false;
		}

		return true;
	}

	/**
	 * Draws a fresh 4-character code and sets it as the image's background.
	 */
	private void refreshAuthCode() {
		authCode = authCodeGenerator.randomCode(4);//生成验证码图片
		authCodeImage.setBackgroundDrawable(authCodeGenerator.createCodeImage(authCode));
		authCodeGenerator.createCodeImage(authCode).getBitmap().recycle();

		//调试状态下显示验证码账号
		if (QlMobileApp.getInstance().getIsDebug()) {
			// In debug builds the code is prefilled for mode 0; other modes keep the input as it
			// is. Release builds clear the input.
			if (authType == 0) {
				authCodeInput.setText(authCode);
			}
		} else {
			authCodeInput.setText("");
		}
	}


	/**
	 * Returns the spinner position saved by saveBusinessCode under "Busines_Code".
	 */
	private int getBusinessCode(){
		String businessCode = app.spUtils.getInt("Busines_Code") + "";
		int code = 0;
		if (!TextUtils.isEmpty(businessCode))
			code = app.spUtils.getInt("Busines_Code");
		return code;
	}

	/**
	 * modifyAuthFlag "1" forces the auth-password change first. In that case completion comes
	 * later from reply 25 instead of here.
	 */
	private void doLogin() {
		 if ("1".equals(app.gpAccountInfo.loginConfig.modifyAuthFlag))
			showModifyPwdDialog();
		else {
			 app.isGpLogin = true;
			 onLoginSuccess();
		 }
	}

	/**
	 * Builds both option lists from '|'-separated entries whose parts are split by ','. For
	 * account types, field 1 is the label and field 2 the typeId; for example "A,0|B,7" gives
	 * {0:(A,0), 1:(B,7)}. Security modes take their typeId from field 3. An empty config string
	 * still splits into one entry with an empty label.
	 */
	private void loadTradeConfig() {
		if (tradeCfg == null)
			tradeCfg = app.getTradeCfg();

		//账号类型,以|分隔,以","分隔名称和键值
		String tradeAccountType = tradeCfg.getString("login", "账号类型", "");
		//安全方式,以|分隔,以","分隔名称和键值
		String tradeAuthType = tradeCfg.getString("login", "安全方式", "");
		//获取当前配置文件版本号
		app.fileVersion = tradeCfg.getString("base", "ver", "");

		// 账号类型
		String[] accountTypeList = tradeAccountType.split("\\|");
		// Cleared so that reloading after a broker change drops the old broker's options.
		accountTypes.clear();
		if (accountTypeList.length > 0) {
			for (int i = 0; i < accountTypeList.length; i++) {
				AccountOption opt = new AccountOption();
				opt.label = StringUtils2.getField(accountTypeList[i], 1, ',');
				opt.typeId = StringUtils2.getIntField(accountTypeList[i], 2, ',');
				StringUtils2.getIntField(accountTypeList[i], 3, ',');
				accountTypes.put(i, opt);
			}
		}
		// 默认选择账号类型
		int accountType = this.app.spUtils.getIntOrDefault("account_type_gp", -1);
		if (accountType == -1)
			accountType = accountTypes.get(0).typeId;
		if (accountType == 7){
			accountTypeText.setText("账户类型(客户号)");
		}else
			accountTypeText.setText("账户类型(资金账号)");

		this.accountType = accountType;

		// 重置安全方式
		String[] authTypeList = tradeAuthType.split("\\|");
		authTypes.clear();
		if (accountTypeList.length > 0) {
			for (int i = 0; i < authTypeList.length; i++) {
				AccountOption opt = new AccountOption();
				opt.label = StringUtils2.getField(authTypeList[i], 1, ',');
				opt.typeId = StringUtils2.getIntField(authTypeList[i], 3, ',');
				StringUtils2.getIntField(authTypeList[i], 2, ',');
				authTypes.put(i, opt);
			}
		}
		// 安全方式
		updateAuthCodeUi();

		// 营业部代码
		loadBranchSpinner();
	}

	/**
	 * Scans slots 0 to COUNTGP, removes the first one holding this account, then saves it again in
	 * a new highest slot. For example, with COUNTGP 3 and the account in slot 2, slot 2 is
	 * removed, the account goes to slot 4, and 4 is persisted.
	 */
	private void removeSavedAccount(){
		// 遍历之前保存的账号是否存在此账号,有的话先删除;
		for (int j = 0; j < app.COUNTGP + 1; j++) {
			 if(BeanStoreUtils.loadBean(gson, cfgManager, "GP_Account" + j) != null) {
				 if (TextUtils.equals(BeanStoreUtils.loadBean(gson, cfgManager, "GP_Account" + j).account, account)) {
					BeanStoreUtils.removeBean(cfgManager, "GP_Account" + j);
					break;
				}
			}
		}
		saveAccountSlot();//重新存入GP_Account,并更新GP_Account+n值,

		app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
	}

	/**
	 * Keys are the config positions 0 to n-1, so get(i) works as an index lookup.
	 */
	private SparseArray<AccountOption> accountTypes = new SparseArray<>();
	private SparseArray<AccountOption> authTypes = new SparseArray<>();
	/**
	 * 更新登录模式
	 */
	private void updateAuthCodeUi() {
		if (!(authTypes.size() > 0)) return;

		int authType = app.spUtils.getIntOrDefault("auth_code_gp", -1);
		if (authType == -1)
			authType = authTypes.get(0).typeId;

		if (authTypes.size() != 1) {
			for (int i = 0; i < authTypes.size(); i++) {
				if (authTypes.get(i).typeId == authType) {
					authCheckButton.setText(authTypes.get(i).label);
					break;
				}
			}
			// If the saved mode matches no entry, the button keeps its previous text, but the mode
			// still decides the layout.
			if (authType == 0) {
				authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				authCodeImage.setVisibility(View.VISIBLE);
				authCheckButton.setVisibility(View.VISIBLE);
				authCodeInput.setHint("请输入验证码");
			} else {
				authCodeImage.setVisibility(View.GONE);
				authCheckButton.setVisibility(View.VISIBLE);
				authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				authCodeInput.setHint("请输入口令验证码");
				authCodeInput.setText("");
			}
		} else {
			if (authTypes.get(0).typeId == 0) {
				authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				authCheckButton.setVisibility(View.GONE);
				authCodeImage.setVisibility(View.VISIBLE);
				authCodeInput.setHint("请输入验证码");
			} else {
				authCodeImage.setVisibility(View.GONE);
				authCheckButton.setVisibility(View.VISIBLE);
				authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				authCodeInput.setHint("请口令验证码");
				authCodeInput.setText("");
				authCheckButton.setText(authTypes.get(0).label);
			}
		}
		// Stored last so that checkAuthCode and sendLoginRequest see the mode the screen shows.
		this.authType = authType;
	}

	/**
	 * Only screens showing the branch row persist the position.
	 */
	private void saveBusinessCode(){
		if (branchFlag == 1)
			app.spUtils.putInt("Busines_Code", selectedBranchIndex);
	}

	/**
	 * Increments the counter first, so the new slot number equals the new count. The account is
	 * saved with the names of the login types from the server reply.
	 */
	private void saveAccountSlot(){
		app.COUNTGP++;
		StockGroup loginAccount = new StockGroup();
		loginAccount.account = account;
		List<BasicInfoResponse.LoginTypeItem> loginTypes = app.gpAccountInfo.loginTypes;
		for (BasicInfoResponse.LoginTypeItem loginType : loginTypes) {
			String loginTypeName = loginType.name;
			NameItem item = new NameItem();
			item.name = loginTypeName;
			loginAccount.items.add(item);
		}
		// The key written here is the one that removeSavedAccount scans.
		BeanStoreUtils.saveBean(loginAccount, gson, cfgManager, "GP_Account" + app.COUNTGP);
	}

	@SuppressLint("SimpleDateFormat") private void saveLoginTime() {
		// 实例化Date对象
		Date nowDate = new Date();
		// 设置显示的格式
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 指定显示格式获得时间并显示
		String time = sd.format(nowDate);
		LogUtil.logInfo("当前时间：" + time);
		// Stored as "yyyy-MM-dd HH:mm:ss" under "login_time_gp".
		app.spUtils.putString("login_time_gp", time + "");
	}

	/**
	 * The branch row appears only when the config value is exactly "yes". Entries dep1 to depN,
	 * where N is DepAccount, are reduced to fields 1 and 3, so "A,B,12" becomes "A,12". Empty
	 * entries stay null and show as a blank row.
	 */
	private void loadBranchSpinner() {
		if (tradeCfg == null)
			tradeCfg = app.getTradeCfg();

		String needBranch = tradeCfg.getString("login", "是否需要设置营业部", "no");
		if (TextUtils.equals(needBranch, "yes")) {
			branchFlag = 1;
		} else {
			branchFlag = -1;
		}

		if (branchFlag == 1) {
			branchLayout.setVisibility(View.VISIBLE);
			//营业部代码
			zhongTaiIni = app.getTradZtMIniFile();
			int totalCount = zhongTaiIni.getInt("trade_zhongtai", "DepAccount", 0);
			depAccounts = new String[totalCount];
			for (int i = 0; i < totalCount; i++) {
				String key = "dep" + (i + 1);
				String depAccount = zhongTaiIni.getString("trade_zhongtai", key, "");
				if (depAccount.length() > 0) {
					String accName = StringUtils2.getField(depAccount, 1, ',');
					int accValue = StringUtils2.getIntField(depAccount, 3, ',');
					depAccounts[i] = accName + "," + accValue;
				}
			}
			branchAdapter = new BranchAdapter();
			branchSpinner.setAdapter(branchAdapter);
			branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A null entry leaves the previous app.yybCode untouched. Otherwise the part
					// after the comma becomes the branch code sent in the login request.
					selectedBranch = depAccounts[position];
					selectedBranchIndex = position;
					if (selectedBranch != null)
						app.yybCode = selectedBranch.split(",")[1];//营业部代码
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Restores the position saved by the last successful login, which defaults to 0.
			branchSpinner.setSelection(getBusinessCode());
		} else {
			branchLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back://返回
				setCanceledResult();
				finish();
				break;
			case R.id.btn_login_trade://登录
				// Both values are trimmed before the empty checks, so input made only of spaces
				// counts as empty.
				account = accountInput.getText().toString().trim();// 获取输入框中的交易账户
				password = passwordInput.getText().toString().trim(); // 获取输入框中的密码
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(ZhongYuanLoginForGPActivity.this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(ZhongYuanLoginForGPActivity.this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}

				boolean check = checkAuthCode();
				if (!check) return;

				// Without the phone-state permission, the request goes out with code 122.
				// onRequestPermissionsResult then connects either way.
				int permission = ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
					ActivityCompat.requestPermissions(
							fragmentActivity,
							new String[] { Manifest.permission.READ_PHONE_STATE }, 122
					);
				} else {
					LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
					app.IMEI = DeviceUtils2.getImei(fragmentActivity);
					app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
					connectTrade(addrList);
				}
				break;
			case R.id.layout_logingp_on:
				loginProgressPopup = new TimePopup(this, 1);
				loginProgressPopup
						.setAnimationStyle(R.style.PopupAnimation);
				if (loginProgressPopup.isShowing()) {
					loginProgressPopup.dismiss();
				} else {
					loginProgressPopup
							.showAtLocation(progressLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
					loginProgressPopup.isShowing();
					loginProgressPopup
							.setListener(new TimePopup.MinutePickerListener() {

								@Override
								public void onMinuteSelected(String timeStr) {
									// The chosen minutes are saved so that initListeners shows
									// them on the next visit.
									progressMinuteText.setText(timeStr + "分钟");
									app.spUtils.putString("ProgressTimeGP_progress", timeStr);
									app.ProgressTimeGP = timeStr;
								}
							});
				}
				break;
			case R.id.iv_yyb2: // 营业部
				branchSpinner.performClick();
				break;
			case R.id.iv_user: // 账号管理
				Intent intent = new Intent(this, AccountManageActivity.class);
				intent.putExtra("from_which_page_account", 14);
				startActivityForResult(intent, 2);
				break;
			case R.id.iv_authCode: // 刷新验证码
				refreshAuthCode();
				break;
			case R.id.iv_accType: // 账号类型
				// With one or no options there is nothing to choose, so no dialog opens.
				if(accountTypes.size() <= 1) return;
				showAccountTypeDialog(accountTypes);
				break;
			case R.id.bt_check: // 安全方式
				if(authTypes.size() <= 1) return;
				showAuthTypeDialog(authTypes);
				break;
			case R.id.tv_clear:
				accountInput.setText("");
				break;
		}
	}

	/**
	 * Receives a broker picked elsewhere. It reloads the addresses and config for that broker and
	 * saves its code and name, which initBrokerInfo reads back next time.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ItemHolder itemHolder) {
		TypedValue brokersInfo = itemHolder.getItem();
		if (brokersInfo == null) return;
		showBroker(brokersInfo);
		// Run after showBroker, because showBroker rewrites "addr_trade_gp".
		addrList = filterAddresses(app.spUtils.getStringList("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

		//保存选择的券商信息
		app.spUtils.putInt("brokers_code", brokersInfo.code);
		app.spUtils.putString("brokers_name", brokersInfo.name);
	}

	/**
	 * 权限
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case 122:
				//如果用户同意了该权限申请,则获取到手机信息
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					app.IMEI = DeviceUtils2.getImei(fragmentActivity);
					app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
					connectTrade(addrList);
				} else {
					app.IMEI = "NoPermissionGetIMEI";
					app.IMSI = "NoPermissionGetIMSI";
					connectTrade(addrList);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling phone registration (request 1) closes the login screen. Result code 577 from
		// the account manager fills in the chosen account.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		} else if (resultCode == 577) { //选择账号界面跳转过来
			accountInput.setText(data.getStringExtra("account_gp_zjzh"));
		}
	}

	/**
	 * 客户号账号类型
	 */
	private class AccountOption {
		public int typeId;
		public String label = "";
	}

	/**
	 * 登陆成功
	 */
	private void onLoginSuccess() {
		LogUtil.logWarnWithTag(TAG, "fromWhere:" + fromWhichPage);

		new Thread(new Runnable() {

			@Override
			public void run() {
				app.mTradegpNet.startHeartbeat();
			}
		}).start();

		//保存最后一次登录的账号
		app.spUtils.putString("account_gp", account);

		//登录后,处理已保存的账号类型
		removeSavedAccount();

		if(fromWhichPage == 2){
			setResult(RESULT_OK);
		}
		else if (fromWhichPage == 3)
			finish();
		else if (fromWhichPage == 5)
			startActivity(new Intent(this, LockUnlockActivity.class));
		else if(fromWhichPage == 10){
			setResult(988);
		}
		else if (fromWhichPage == 9)
			setResult(RESULT_OK);
		else  if(fromWhichPage == 14){
			Intent intent = new Intent(this, TradeActivity.class);
			intent.putExtra("trade_index", 1);
			startActivity(intent);
		}
		//从策略页面过来
		else  if(fromWhichPage == 18){
			//在登录期权和策略后，根据用户输入的帐户信息与股票帐户之间的关系进行校验，
			//如果校验不正确，则提示“期权帐户与股票账户不一致”等中文提醒。
			if (!TextUtils.equals(app.qqAccountInfo.loginConfig.customerNo, app.gpAccountInfo.loginConfig.customerNo)) {// 账号不同
				showToast("期权与股票账户不一致");

				app.isGpLogin = false;
				app.mTradegpNet.closeConnect();

				return;
			} else {
				Intent intent = getIntent();
				intent.setClass(ZhongYuanLoginForGPActivity.this, QLPolicyTradeActivity.class);
				startActivity(intent);
			}
		}

		saveLoginTime();
		saveBusinessCode();//保存营业部代码

		finish();
	}

	/**
	 * 重置认证口令，即取款密码
	 * @param view
	 */
	public void modfiyPwd(View view) {
		EditText et_user = view.findViewById(R.id.et_pwd);// 原密码
		EditText et_pwd = view.findViewById(R.id.et_newPwd);// 新密码
		EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);// 确认新密码

		String user = et_user.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			showToast("请输入原密码");
			return;
		}

		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入新密码");
			return;
		}

		String confirmPwd = et_confirmPwd.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPwd)) {
			showToast("请输入确认密码");
			return;
		}

		if (!TextUtils.equals(pwd, confirmPwd)) {
			showToast("新密码与确认密码不一致,请重新输入" );
			return;
		}
		newPassword = pwd;
		sendAuthRequest(user, pwd, 4);
	}


	/**
	 * 修改认证口令的弹出框，即取款密码
	 */
	private void showModifyPwdDialog() {
		final View view = getLayoutInflater()
				.inflate(R.layout.ql_dialog_command_pwd, null);

		final OptionDialog modifyPwdDialog = new OptionDialog(this);
		modifyPwdDialog.setTitle("修改口令");
		modifyPwdDialog.setContentView(view, new OptionDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(String item, int which) {
				modfiyPwd(view);
			}
		});
		modifyPwdDialog.show();

	}

	/**
	 * Preselects the entry matching the current mode, or entry 0 when none matches. The choice is
	 * persisted as "auth_code_gp", and the input row is switched; mode 0 draws a fresh code.
	 */
	private void showAuthTypeDialog(final SparseArray<AccountOption> authTypes) {
		String[] labels = new String[authTypes.size()];

		int curAuthType = 0;
		for (int i = 0; i < authTypes.size(); i++) {
			if (authTypes.get(i).typeId == authType)
				curAuthType = i;

			labels[i] = authTypes.get(i).label;
		}

		OptionDialog dialog = new OptionDialog(this);
		dialog.setItems(labels, curAuthType, new OptionDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(String item, int which) {
				app.spUtils.putInt("auth_code_gp", authTypes.get(which).typeId);
				authType = authTypes.get(which).typeId;

				if (authTypes.get(which).typeId == 0) {
					authCodeImage.setVisibility(View.VISIBLE);
					authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeInput.setHint("请输入验证码");
					refreshAuthCode();
				} else {
					authCodeImage.setVisibility(View.GONE);
					authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeInput.setHint("请输入口令验证码");
					authCodeInput.setText("");
				}

				authCheckButton.setText(item);
			}
		});
		dialog.show();
	}

	/**
	 * Preselects the current account type. The choice is saved as "account_type_gp", and typeId 7
	 * switches the label to the customer-number wording.
	 */
	private void showAccountTypeDialog(final SparseArray<AccountOption> accountTypes) {
		String[] labels = new String[accountTypes.size()];

		int curAccType = 0;
		for (int i = 0; i < accountTypes.size(); i++) {
			if (accountTypes.get(i).typeId == accountType)
				curAccType = i;

			labels[i] = accountTypes.get(i).label;
		}

		OptionDialog dialog = new OptionDialog(this);
		dialog.setItems(labels, curAccType, new OptionDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(String item, int which) {
				app.spUtils.putInt("account_type_gp", accountTypes.get(which).typeId);
				accountType = accountTypes.get(which).typeId;
				if (accountTypes.get(which).typeId == 7){
					accountTypeText.setText("账户类型(客户号)");
				}else
					accountTypeText.setText("账户类型(资金账号)");
			}
		});
		dialog.show();
	}

	/**
	 * 登录
	 */
	public void loginWithIp(final String account, final String password, final int accountType) {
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

	/**
	 * 发送登录
	 */
	private void sendLoginRequest(String account, String password, int accountType, String ip) {
		app.mTradegpNet.setHandler(messageHandler);
		LoginRequest request = new LoginRequest();
		request.accountType = accountType;
		request.loginMode = 0;
		request.entrustWay = 0;
		request.account = account;
		request.password = password;
		request.phone = app.spUtils.getString("phone");
		request.ip = ip;
		request.mac =DeviceUtils2.getMacAddress(this);  //mac
		request.imei = app.IMEI;
		request.imsi = app.IMSI;
		request.version = "V5.2.0.43(20200319-1)";
		request.branchCode = app.yybCode;
		String phoneType = Build.MODEL + "," + Build.VERSION.RELEASE;

		if(authType == 4) {
			request.authType = authType;
			request.authPassword = authCodeInput.getText().toString().trim();
		} else {
			request.authType = authType; //验证方式
			request.authPassword = "";	//认证口令
		}

		request.configVersion = app.fileVersion;
		app.mTradegpNet.sendSubType1(request);

		app.gpLoginJson = new Gson().toJson(request);
	}

	/**
	 * 选择券商信息，并读取配置文件
	 */
	private void showBroker(TypedValue brokersInfo) {
		brokerNameText.setText(brokersInfo.name);
		app.mBrokersInfo = brokersInfo;
		String imgName = "appicon_" + brokersInfo.code;
		int imgId = getResources().getIdentifier(imgName, "mipmap", appContext.getPackageName());
		LogUtil.logWarnWithTag(TAG,"imgId:"+imgId);
		brokerLogo.setImageResource((imgId != 0) ? imgId : R.mipmap.login_icon);

		//重新搜索交易地址
		HashSet addrs = new HashSet();
		String serverAddrList = app.spUtils.getString("addr_list");
		if(!TextUtils.isEmpty(serverAddrList)) {
			LogUtil.logWarnWithTag(TAG, "serverAddrList=" + serverAddrList);
			// The count of '|' bounds the lookups of addr1, addr2 and so on, and the loop stops at
			// the first missing key.
			int addrCount = countOccurrences(serverAddrList, "|"), i = 1;
			for(; i <= addrCount; i++) {
				String serverAddr = StringUtils2.getValue(serverAddrList, "addr" + i, '=', ',');
				if(TextUtils.isEmpty(serverAddr))
					break;

				// Keeps entries containing the broker name but not "期权", and stores only the part
				// before the first '|'.
				if(serverAddr.contains(brokersInfo.name) && !serverAddr.contains("期权")) {
					LogUtil.logWarnWithTag(TAG, "serveraddr:" + serverAddr);
					addrs.add(serverAddr.split("\\|")[0]);
				}
			}
		}

		ConfigParser cfg = new ConfigParser();
		//读取本地配置文件
		String content = cfg.readAsset(appContext, "brokers.cfg");
		cfg.parse(content);

		String addrList = cfg.getString("addr_list", "add", "");

		LogUtil.logWarnWithTag(TAG, "addrList=" + addrList);
		int addrCount = countOccurrences(addrList, "|"), i = 1;
		for(; i <= addrCount; i++) {
			String addr = StringUtils2.getValue(addrList, "addr" + i, '=', ',');
			if(TextUtils.isEmpty(addr))
				break;

			if(addr.contains(brokersInfo.name) && !addr.contains("期权")) {
				LogUtil.logWarnWithTag(TAG, "localaddr:" + addr);
				addrs.add(addr.split("\\|")[0]);
			}
		}

		List<String> tradeAddrs = new ArrayList<>();
		// The HashSet removes duplicates from both sources, and the list's order follows the set's
		// iteration order.
		tradeAddrs.addAll(addrs);
		for(String addr : tradeAddrs) {
			LogUtil.logWarnWithTag(TAG, "Final addr--->" + addr);
		}
		app.spUtils.putStringList(tradeAddrs, "addr_trade_gp");

		LogUtil.logWarnWithTag(TAG, "读取配置文件:trade_server" + brokersInfo.code + ".ini");
		// 重新读取配置文件
		app.resetConfigurationFile();
		tradeCfg = app.getTradeCfg();
		loadTradeConfig();
	}

	/**
	 * Returns a list holding only the first address that contains the keyword. With an empty
	 * keyword or no match, it returns the source list itself. For example, keyword "B" with [A1,
	 * B2, B3] gives [B2].
	 */
	private List<String> filterAddresses(List<String> source, String keyword) {
		List<String> target = new ArrayList<>();
		if(!TextUtils.isEmpty(keyword)) {
			for(String addr : source) {
				if(addr.contains(keyword)) {
					target.add(addr);
					break;
				}
			}
		}
		if(target.size() == 0) return source;
		return target;
	}

	private int countOccurrences(String source, String sub) {
		// -2 marks the first pass so that the search starts at index 0; after each hit it restarts
		// one past that hit. For example, "a|b|c" finds '|' at 1 and then at 3, and returns 2.
		int lastIndex = -2, count = 0;
		while (lastIndex != -1) {
			if (lastIndex == -2) {
				lastIndex = -1;
			}
			lastIndex++;
			lastIndex = source.indexOf(sub, lastIndex);
			if (lastIndex != -1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Rebuilds the network object for the given addresses and stops with a toast if none could be
	 * built. An unconnected link connects, and its reply starts the login; an already connected
	 * link calls loginTrade directly.
	 */
	private void connectTrade(List<String> addrs) {
		addrDialogShown = false;
		showLoadingDialog("登录中，请稍侯...");
		app.initGpTradeNet(addrs);
		if (app.mTradegpNet == null) {
			Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
			return;
		}
		app.mTradegpNet.setHandler(messageHandler);
		LogUtil.logWarnWithTag(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
		if (!app.mTradegpNet.isConnected()) {
			app.mTradegpNet.connect();
		} else {
			app.mTradegpNet.loginTrade("20090514.01");
		}
	}

	/**
	 * Sends the account and password stored in loginConfig on reply 100/1 together with the old
	 * and new auth passwords; the result arrives as reply 25.
	 */
	private void sendAuthRequest(String oldPsd, String newPsd, int authCodeType) {
		app.mTradegpNet.setHandler(messageHandler);

		WithdrawInfo withdrawInfo = new WithdrawInfo();
		BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
		withdrawInfo.fundAccount = loginConfig.fundAccount;
		withdrawInfo.password = loginConfig.password;
		withdrawInfo.oldPassword = oldPsd;
		withdrawInfo.newPassword = newPsd;
		withdrawInfo.passwordType = authCodeType;
		app.mTradegpNet.sendSubType25(withdrawInfo);
	}

	/**
	 * Reports the risk-dialog button key to the server through subtype 4.
	 */
	private void requestRiskChoice(String choice) {
		this.mobileApp.mTradegpNet.setHandler(messageHandler);
		SecurityDetail request = new SecurityDetail();
		QlMobileApp mobileApp = this.mobileApp;
		BasicInfoResponse.LoginConfig loginConfig = mobileApp.gpAccountInfo.loginConfig;
		request.account = loginConfig.fundAccount;
		request.password = loginConfig.password;
		request.code = choice;
		mobileApp.mTradegpNet.sendSubType4(request);
	}

	/**
	 * Starts the disclosure chain with query 36, whose reply is handled as code 36.
	 */
	private void requestRiskPaper(String index) {
		this.mobileApp.mTradegpNet.setHandler(messageHandler);
		SecurityDetail request = new SecurityDetail();
		QlMobileApp mobileApp = this.mobileApp;
		BasicInfoResponse.LoginConfig loginConfig = mobileApp.gpAccountInfo.loginConfig;
		request.account = loginConfig.fundAccount;
		request.password = loginConfig.password;
		request.protocolIndex = index;
		mobileApp.mTradegpNet.sendQuery36(request);
	}

	/**
	 * Second link of the chain: sends query 37 for the answer options.
	 */
	private void requestRiskQuestions(String index) {
		this.mobileApp.mTradegpNet.setHandler(messageHandler);
		SecurityDetail request = new SecurityDetail();
		QlMobileApp mobileApp = this.mobileApp;
		BasicInfoResponse.LoginConfig loginConfig = mobileApp.gpAccountInfo.loginConfig;
		request.account = loginConfig.fundAccount;
		request.password = loginConfig.password;
		request.protocolIndex = index;
		mobileApp.mTradegpNet.sendQuery37(request);
	}

	/**
	 * Last link: sends query 39, whose reply carries the paper title.
	 */
	private void requestRiskAnswers(String index) {
		this.mobileApp.mTradegpNet.setHandler(messageHandler);
		SecurityDetail request = new SecurityDetail();
		QlMobileApp mobileApp = this.mobileApp;
		BasicInfoResponse.LoginConfig loginConfig = mobileApp.gpAccountInfo.loginConfig;
		request.account = loginConfig.fundAccount;
		request.password = loginConfig.password;
		request.protocolIndex = index;
		mobileApp.mTradegpNet.sendQuery39(request);
	}

	/**
	 * Skipped while the server chooser is open. Any visible error dialog is replaced, and OK opens
	 * the server chooser. Exceptions from showing the dialog are only logged.
	 */
	private void showErrorDialog3(String msg) {
		if(addrDialogShown) return;

		try {
			if (errorDialog != null && errorDialog.isShowing()) {
				errorDialog.cancel();
				errorDialog.dismiss();
				errorDialog = null;
			}

			errorDialog = new DialogUtils(this, "提示", msg, null, true);
			errorDialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickCancel() {
					errorDialog.dismiss();
				}

				@Override
				public void onClickOk() {
					showAddressDialog();
					errorDialog.dismiss();
				}
			});
			errorDialog.show();
		}catch (Exception e){
			LogUtil.logInfo(TAG + "--->DialogShow:"+e.toString());
		}

	}

	/**
	 * Runs only when the ini qsdm is 0; a missing key gives -1 and skips it. It restores a saved
	 * broker or asks for one. The broker row becomes clickable unless a broker is known and a
	 * trade login is already active.
	 */
	public void initBrokerInfo() {
		int szqsdm = iniFile.getInt("login", "qsdm", -1);
		if (szqsdm != 0)
			return;

		if (app.spUtils.getInt("brokers_code") != 0) {
			app.mBrokersInfo = new TypedValue();
			app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
			app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
			showBroker(app.mBrokersInfo);
		} else {
			brokerNameText.setText("请选择券商");
		}

		findViewById(R.id.iv_accType).setOnClickListener(this);
		if (app.mBrokersInfo != null && app.isTradeLogin)
			return;

		findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
	}

	/**
	 * 营业部适配器
	 */
	private class BranchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before loadBranchSpinner fills the array, the spinner has no rows.
			return depAccounts == null ? 0 : depAccounts.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Reuses a recycled row and its holder when the spinner supplies one.
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(appContext).inflate(
						R.layout.ql_spinner_yyb_item, viewGroup, false);
				holder = new ViewHolder();
				holder.textView = view.findViewById(R.id.tv_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A null entry is shown as blank text instead of being split.
			String[] branchItem = (depAccounts[position] == null ? "" : depAccounts[position]).split(",");
			holder.textView.setText("" + branchItem[0]);//营业部名

			return view;
		}

		public final class ViewHolder {
			public TextView textView;
		}
	}
}
