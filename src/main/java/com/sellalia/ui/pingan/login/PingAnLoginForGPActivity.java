/*
 * Runs the stock-trading login screen: it picks a broker, builds that broker's list of trade
 * server addresses, and loads the account-type and security-method options from the trade config.
 * It then checks the user's input, connects through app.mTradegpNet and finishes the login from
 * replies delivered to handleHandlerMessage. initEvents binds the views and reads fromPage and
 * authCodeMode, which initListeners, loadData and the option loaders then use. A reply with
 * message 100 and arg1 0 sends the login request. arg1 1 either opens the change-password dialog
 * or calls onLoginSuccess, and arg1 25 completes a password change. onLoginSuccess saves the
 * account record and login time, then routes by fromPage before finishing. Broker changes arrive
 * through the event bus in onEvent, which rebuilds the addresses and options through applyBroker.
 */
package com.sellalia.ui.pingan.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.common.view.TimePopup;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also handles clicks for most of its own views: onClick dispatches on the view id, while the
 * broker row uses the separate brokerClickListener.
 */
public class PingAnLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PingAnLoginForGPActivity.class.getSimpleName();
    private TextView titleText,backText,brokerNameText,accountTypeText,clearText,minuteText;
    private EditText accountEdit, passwordEdit,authCodeEdit;
    private Button loginButton,authTypeButton;
    private LinearLayout timerLayout;
    private Spinner yybSpinner;
    private ImageView brokerIcon, yybIcon,accountIcon,authCodeIcon;
    private RelativeLayout yybLayout,authCodeLayout;
    /**
     * Set from the "from_which_page" extra in initEvents. onLoginSuccess acts on 2, 3, 5, 9, 10,
     * 14 and 18, and setCanceledResult on 2. The default of -1 takes no special route.
     */
    private int fromPage = -1;
    private String account;
    private String password;
    /**
     * Holds the latest image code made by refreshAuthCode, which checkAuthCode compares with the
     * typed code.
     */
    private String authCode;
    /** 新口令；登录时也暂存输入的口令验证码 */
    private String newPassword;
    TimePopup timerPopup;
    private DialogUtils dialog;
    /**
     * The addresses passed to loginTrade, worked out by filterAddresses from the stored
     * addr_trade_gp list and the stored selection.
     */
    private List<String> addrList;
    /**
     * An account-type code from accountTypes, sent as LoginRequest.accountType. Code 7 switches
     * the label to the customer-number wording.
     */
    private int accountType;
    /**
     * A security-method code from authTypes. Code 0 means the local image code is checked before
     * login, and only code 4 sends the typed auth code with the request.
     */
    private int authType;
    public Gson gson = new Gson();
    public PrefsHelper localStore;
    private YybSpinnerAdapter yybAdapter = null;
    /**
     * Static, so it is shared by every instance of this activity and outlives it. initYybLayout
     * fills one "name,code" string per configured entry and leaves a slot null when its config
     * value is empty.
     */
    private static String[] yybItems = null;
    private int selectedYybIndex = -1;
    private String selectedYyb = "";
    /**
     * Set to 1 when the trade config's "是否需要设置营业部" value is "yes", otherwise -1. It controls
     * whether the spinner row is shown and whether saveBusinessCode stores the index.
     */
    private int needBusiness = -1;
    /**
     * Read in initEvents from the iniFile entry LoginAuthCode/authcode. Only the value 1 shows the
     * image-code row and turns on the check in checkAuthCode.
     */
    private int authCodeMode = -1;
    /**
     * True while the server picker is open, so showDialog will not stack a connection-failure
     * dialog over it. loginTrade and the picker's callbacks reset it.
     */
    private boolean addrSelecting;
    private VerifyCodeUtils authCodeGenerator = new VerifyCodeUtils();
    private ConfigParser tradeCfg = null;

    protected ConfigParser tradeZtIni;

    /**
     * Shows the clear button only while the account field has text.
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
            // Any non-empty text shows the clear button, and emptying the field hides it again.
            if (s.length()>0){
                clearText.setVisibility(View.VISIBLE);
            }else{
                clearText.setVisibility(View.GONE);
            }
        }
    };


    /** 帐号类型选项 */
    private SparseArray<LoginOption> accountTypes = new SparseArray<>();

    /**
     * Security-method options, also keyed by position 0..n-1. code comes from the third comma
     * field and label from the first.
     */
    private SparseArray<LoginOption> authTypes = new SparseArray<>();

    @Override
    protected void initViews() {

    }


    /**
     * Reads the static yybItems directly, so the count follows whatever array initYybLayout last
     * assigned and is 0 before that.
     */
    private class YybSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. Callers use yybItems[position] for the actual entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YybViewHolder viewHolder;
            if (convertView == null) {
                // Inflates a row only when there is no view to recycle, and keeps the TextView in
                // a holder tag to skip repeated lookups.
                convertView = LayoutInflater.from(appContext).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                viewHolder = new YybViewHolder();
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (YybViewHolder) convertView.getTag();
            }
            String yybItem = yybItems[position];
            // Shows only the part before the first comma, which is the name part of "name,code". A
            // null slot shows as empty text.
            viewHolder.textView.setText(yybItem == null ? "" : ""+yybItem.split(",")[0]);
            return convertView;
        }

        public final class YybViewHolder {
            public TextView textView;
        }

    }

    /**
     * One selectable option parsed from the trade config: code is sent to the server and label is
     * shown in the dialogs.
     */
    private class LoginOption {
        public int code;
        public String label = "";
    }

    /**
     * Works only when the iniFile login/qsdm value is exactly 0 and returns before touching any
     * view otherwise. A non-zero saved brokers_code restores that broker through applyBroker,
     * which also reloads the addresses and options.
     */
    public void initBrokerInfo() {
        if (iniFile.getInt("login", "qsdm", -1) != 0) return;
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new TypedValue();
            app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the broker chooser only when no broker is set yet or isTradeLogin
        // is false.
        if (app.mBrokersInfo == null || app.isTradeLogin == false) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(appContext, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * 设置当前的券商
     *
     * @param typedValue 券商信息
     */
    private void applyBroker(TypedValue typedValue) {
        brokerNameText.setText(typedValue.name);
        app.mBrokersInfo = typedValue;

        String imgName = "appicon_" + typedValue.code;
        // Looks up a mipmap named "appicon_<code>". getIdentifier returns 0 when there is none,
        // which selects the default login icon.
        int resId = getResources().getIdentifier(imgName, "mipmap",
                appContext.getPackageName());
        LogUtil.logWarnWithTag(TAG, "imgId:" + resId);
        if (resId == 0) {
            resId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(resId);

        // A set removes addresses that appear in both the stored list and the asset file, but the
        // final list order is not defined.
        Set<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");

        if (!TextUtils.isEmpty(serverAddrList)) {
            LogUtil.logWarnWithTag(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters sets how many addrN keys are tried, starting at addr1.
            // The loop also stops at the first key with no value.
            int countCFG = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= countCFG; i++) {
                String serveraddr = StringUtils2.getKeyValue(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                // Keeps entries whose text contains the broker name but not "期权", and stores only
                // the part before the first "|".
                if (serveraddr.contains(typedValue.name) && !serveraddr.contains("期权")) {
                    LogUtil.logWarnWithTag(TAG, "serveraddr:" + serveraddr);
                    addrSet.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        // The bundled asset brokers.cfg is a second address source, read from the "addr_list"
        // section, key "add".
        ConfigParser iNiFile = new ConfigParser();
        String fileText = iNiFile.readAsset(appContext, "brokers.cfg");
        iNiFile.parse(fileText);
        String addrList = iNiFile.getString("addr_list", "add", "");
        LogUtil.logWarnWithTag(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = StringUtils2.getKeyValue(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }

            if (addr.contains(typedValue.name) && !addr.contains("期权")) {
                LogUtil.logWarnWithTag(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> addr = new ArrayList<>();
        addr.addAll(addrSet);
        for (String ad : addr) {
            LogUtil.logWarnWithTag(TAG, "Final addr--->" + ad);
        }
        // Saved for showAddressPicker and filterAddresses. An empty list is saved when neither
        // source matches the broker.
        app.spUtils.putList(addr, "addr_trade_gp");
        LogUtil.logWarnWithTag(TAG, "读取配置文件:" + "trade_server" + typedValue.code + ".ini");
        // The trade config is reset and fetched again so that loadTradeConfig reads the options
        // for the new broker rather than the cached ones.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Parses the "帐号类型" and "安全方式" values as "|"-separated items of comma fields, rebuilds both
     * option arrays, restores saved choices and then refreshes the auth-method view and the
     * spinner row.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeValue = tradeCfg.getString("login","帐号类型", "");
        String authTypeValue=tradeCfg.getString("login","安全方式", "");
        app.fileVersion=tradeCfg.getString("base","ver", "");
        //帐号类型
        String[] accountItems=accountTypeValue.split("\\|");
        accountTypes.clear();
        if(accountItems.length>0) {
            for (int i=0;i<accountItems.length;i++) {
                LoginOption option=new LoginOption();
                option.label=StringUtils2.getField(accountItems[i],1,',');
                // For account types the code is the second comma field. Security methods below
                // take their code from the third.
                option.code=StringUtils2.getIntField(accountItems[i],2,',');
                StringUtils2.getIntField(accountItems[i],3,',');
                accountTypes.put(i,option);
            }
        }

        // A saved account_type_gp choice wins. -1 means nothing has been saved, so the first
        // configured option becomes the default.
        int accountTypeCode = app.spUtils.getIntOrDefault("account_type_gp", -1);
        if (accountTypeCode == -1) {
            accountTypeCode = accountTypes.get(0).code;
        }

        if(accountTypeCode==7){
            accountTypeText.setText("账户类型(客户号)");
        }else {
            accountTypeText.setText("账户类型(资金帐号)");
        }
        // Set even when the saved code is not among the current broker's options.
        accountType = accountTypeCode;

        //安全方式
        String[] authItems=authTypeValue.split("\\|");
        authTypes.clear();
        if(accountItems.length>0) {
            for (int i=0;i<authItems.length;i++) {
                LoginOption option=new LoginOption();
                option.label=StringUtils2.getField(authItems[i],1,',');
                option.code=StringUtils2.getIntField(authItems[i],3,',');
                StringUtils2.getIntField(authItems[i],2,',');
                authTypes.put(i,option);
            }
        }
        // Runs after authTypes is rebuilt, because updateAuthTypeView reads from it.
        updateAuthTypeView();

        initYybLayout();
    }

    /**
     * 更新身份验证参数
     */
    private void updateAuthTypeView()
    {
        if(authTypes.size()>0)
        {
            int at=app.spUtils.getIntOrDefault("auth_code_gp", -1);
            if (at == -1)
                at = authTypes.get(0).code;
            // With a single option there is nothing to choose: the button is hidden only for code
            // 0, and for other codes it shows the option's label.
            if(authTypes.size()==1)
            {
            	if(authTypes.get(0).code==0)
            	{
            		authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            		authTypeButton.setVisibility(View.GONE);
            		authCodeIcon.setVisibility(View.VISIBLE);
            		authCodeEdit.setHint("请输入验证码");
            	}else{
            		authCodeIcon.setVisibility(View.GONE);
        			authTypeButton.setVisibility(View.VISIBLE);
            		authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            		authCodeEdit.setHint("请口令验证码");
            		authCodeEdit.setText("");
            		authTypeButton.setText(authTypes.get(0).label);
            	}
            }else
            {
            	// The button text changes only when the chosen code matches an option. With no
            	// match, the previous text stays.
            	for(int i=0;i<authTypes.size();i++)
                {
                	if(authTypes.get(i).code==at)
                	{
                		authTypeButton.setText(authTypes.get(i).label);
                		break;
                	}
                }
                // Code 0 uses a plain numeric field beside the image code. Any other code uses a
                // masked numeric field for a typed code, cleared each time.
                if(at==0)
                {
                	authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                	authCodeIcon.setVisibility(View.VISIBLE);
                	authTypeButton.setVisibility(View.VISIBLE);
                	authCodeEdit.setHint("请输入验证码");
                }
                else
                {
                	authCodeIcon.setVisibility(View.GONE);
                	authTypeButton.setVisibility(View.VISIBLE);
                	authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                	authCodeEdit.setHint("请输入口令验证码");
                	authCodeEdit.setText("");
                }
            }
        	// Recorded even when the saved code matches no option, so checkAuthCode and
        	// sendLoginRequest see this value.
        	authType=at;
        }
    }

    /**
     * 保存账户记录
     */
	private void saveGpAccount()
    {
    	
        for (int i = 0; i < app.COUNTGP+1; i++) {
            if (BeanStoreUtils.loadBean(gson, localStore, "GP_Account" + i) != null) {
                if (TextUtils.equals(BeanStoreUtils.loadBean(gson, localStore, "GP_Account"+ i).account, account)) {
                    BeanStoreUtils.removeBean(localStore, "GP_Account" + i);
                    break;
                }
            }
        }
        addGpAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }
    
    /**
     * 保存登录记录
     */
	private void addGpAccountRecord() 
    {
    	app.COUNTGP++;

		StockGroup stockGroup = new StockGroup();
    	stockGroup.account = account;
        for (BasicInfoResponse.LoginTypeItem item : app.gpAccountInfo.loginTypes) {
            String accountGp = item.name;
            NameItem nameItem = new NameItem();
            nameItem.name = accountGp;
            stockGroup.items.add(nameItem);
        }
        BeanStoreUtils.saveBean(stockGroup, gson, localStore, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存上次登录时间
     */
    @SuppressLint("SimpleDateFormat")
	private void saveLoginTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String timeStr = sdf.format(date);
        LogUtil.logInfo( "当前时间：" + timeStr);
        app.spUtils.putString("login_time_gp", "" + timeStr);
    }

    /**
     * 保存营业部
     */
    private void saveBusinessCode() {
        if (needBusiness == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * 营业部布局
     */
    private void initYybLayout() {
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		if (TextUtils.equals(tradeCfg.getString("login", "是否需要设置营业部", "no"), "yes")) {
			needBusiness =1;
		} else {
			needBusiness =-1;
		}
		if(needBusiness==1)
		{
			yybLayout.setVisibility(View.VISIBLE);
			tradeZtIni = app.getTradZtMIniFile();
			int dep_account=tradeZtIni.getInt("trade_zhongtai", "DepAccount", 0);
			// A DepAccount of 0 gives an empty array, so the adapter reports no rows.
			yybItems = new String[dep_account];
			for(int i=0;i<dep_account;i++)
			{
				String key="dep"+(i+1);
				String dep_account_value=tradeZtIni.getString("trade_zhongtai",key,"");
	            if(dep_account_value.length()>0){
	                String dep_account_value_c=StringUtils2.getField(dep_account_value,1,',');
	                int dep_account_value_d=StringUtils2.getIntField(dep_account_value,3,',');
	                yybItems[i]=dep_account_value_c+","+dep_account_value_d;
	            }
			}
			yybAdapter = new YybSpinnerAdapter();
			yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A null slot, from an empty config value, leaves app.yybCode as it was.
					selectedYyb = yybItems[position];
					selectedYybIndex = position;
					if (selectedYyb != null) {
						// Element 1 is the code part that initYybLayout appended after the comma,
						// which sendLoginRequest sends as yybCode.
						app.yybCode = selectedYyb.split(",")[1];
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			yybSpinner.setAdapter(yybAdapter);
			// Reselects the index saved at the last successful login.
			yybSpinner.setSelection(getSavedBusinessCode());
		}else
		{
			yybLayout.setVisibility(View.GONE);
		}
    }

    /**
     * 获取以前保存的营业部索引
     *
     * @return 营业部索引
     */
    private int getSavedBusinessCode() {
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + ""))
            return app.spUtils.getInt("Busines_Code");
        return 0;
    }
    
    /**
     * 多地址选择
     */
    private void showAddressPicker()
    {
    	final List<String> addrs=app.spUtils.getList("addr_trade_gp");
    	
		String title = "选择交易服务器";
		String address=app.mConnectAddress.address;
		if(addrs!=null && addrs.size()>=1)
		{
			List<String> items = new ArrayList<>();
			int selected=0;
			int count=0;
			for(String ad:addrs)
			{
				String sn=StringUtils2.getField(ad,2,'|');
				if(TextUtils.equals(ad, address))
				{
					sn += " (当前连接服务器)";
					selected=count;
				}
				items.add(sn);
				count++;
			}
			
			// Stays true while the dialog is up and is cleared by selection or dismissal, so
			// showDialog skips connection-failure dialogs in the meantime.
			addrSelecting=true;
			SingleChoiceDialog dialog = new SingleChoiceDialog(this);
	        dialog.setTitle(title);
	        dialog.setData(items, selected, new SingleChoiceDialog.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(String text,int index) {
					List<String> list = new ArrayList<>();
	    			list.add(addrs.get(index));
					LogUtil.logWarn("address==选择==>"+list.get(0));
					loginTrade(list);
					addrSelecting=false;
	            }
	        });
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface d) {
	                addrSelecting=false;
	            }
	        });
	        dialog.show();

		}
    }

    /**
     * 显示修改口令框
     */
    private void showChangePasswordDialog()
    {
    	final View content = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
    	
		OptionDialog dialog = new OptionDialog(this);
        dialog.setTitleText("修改口令");
        dialog.setCustomView(content, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String text,int index) {
            	modfiyPwd(content);
            }
        });
        dialog.show();
    }

    /**
     * 从新标的登录页进入时返回取消结果
     */
    private void setCanceledResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 登录成功时作相应处理
     */
	private void onLoginSuccess()
	{
        LogUtil.logWarnWithTag(TAG, "fromWhere:" + fromPage);

		app.spUtils.putString("account_gp", account);
        saveGpAccount();
		switch (fromPage) 
		{
			case 2:
				setResult(RESULT_OK);
				break;
			case 3:
				finish();
				break;
			case 5:
				startActivity(new Intent(PingAnLoginForGPActivity.this, LockUnlockActivity.class));
				break;
			case 10:
				setResult(988);
				break;
			case 9:
				setResult(RESULT_OK);
				break;
			case 14:
                startActivity(new Intent(PingAnLoginForGPActivity.this, TradeActivity.class).putExtra("trade_index", 1));
				break;
            case 18:
				// Case 18 requires the options and stock logins to share a customerId. On a
				// mismatch it closes the stock connection and returns early, leaving this screen
				// open.
				if(!TextUtils.equals(app.qqAccountInfo.loginConfig.customerId,app.gpAccountInfo.loginConfig.customerId))
				{
					showToast("期权与股票账户不一致");
                    app.isGpLogin = false;
					app.mTradegpNet.closeConnect();
					return;
				}
            	// Reuses the incoming intent so its extras carry through to QLPolicyTradeActivity.
            	Intent intent = getIntent();
                intent.setClass(PingAnLoginForGPActivity.this, QLPolicyTradeActivity.class);
                startActivity(intent);
            	break;
			default:
				break;
		}
		saveLoginTime(); //保存登录时间
		saveBusinessCode(); //保存营业部
		finish();
	}
    
    /**
     * 修改交易新密码
     */
    public void modfiyPwd(View view)
    {
		EditText etOldPwd = (EditText) view.findViewById(R.id.et_pwd);
		EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
		EditText etCPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

		String oldPwd = etOldPwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			showToast("请输入原密码");
			return;
		}
		String newPwd = etNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			showToast("请输入新密码");
			return;
		}
		String cPwd = etCPwd.getText().toString().trim();
		if (TextUtils.isEmpty(cPwd)) {
			showToast("请输入确认密码");
			return;
		}
		if (!TextUtils.equals(newPwd, cPwd)) {
			showToast("新密码与确认密码不一致,请重新输入");
			return;
		}

		// Kept so the arg1 25 reply can store it as the login config's authCode.
		newPassword=newPwd;
		sendAuthRequest(oldPwd,newPwd,4);
    }

    /**
     * Request 1 is the phone check started in initData, and cancelling it closes the login screen.
     * Result code 577 fills the account field from the returned "account_gp_zjzh" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_gp_zjzh"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // Both values are trimmed, so input made only of spaces is rejected as empty.
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }

            if(!checkAuthCode()) return;

            // Without phone-state permission the login continues in onRequestPermissionsResult
            // with request code 122. With it, IMEI and IMSI are read now and the login starts at
            // once.
            if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
                ActivityCompat.requestPermissions(fragmentActivity, new String[]{Manifest.permission.READ_PHONE_STATE},
                        122);
            }else {
                LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = DeviceUtils2.getImei(fragmentActivity);
                app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
                loginTrade(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {
            timerPopup = new TimePopup(this, 1);
            timerPopup.setAnimationStyle(R.style.PopupAnimation);
            if (timerPopup.isShowing()) {
                timerPopup.dismiss();
            } else {
                timerPopup.showAtLocation(timerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                timerPopup.isShowing();
                timerPopup.setOnMinuteSelectedListener(new TimePopup.MinutePickerListener() {
                    @Override
                    public void onMinuteSelected(String Selection) {
                        // The chosen minute value is shown, stored under ProgressTimeGP_progress
                        // for initListeners, and copied to app.ProgressTimeGP.
                        minuteText.setText(Selection + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress",Selection);
                        app.ProgressTimeGP = Selection;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCanceledResult();
            finish();
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 2);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The type dialogs open only when there is more than one option to choose from.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1)
                return;
            showAuthTypeDialog(authTypes);
        }else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }
    
    /**
     * The login goes ahead either way. A denied permission sends fixed placeholder text in place
     * of IMEI and IMSI.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
  			case 122:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					app.IMEI = DeviceUtils2.getImei(fragmentActivity);
		            app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
		            loginTrade(addrList);
				} else {
					app.IMEI = "NoPermissionGetIMEI";
	                app.IMSI = "NoPermissionGetIMSI";
	                loginTrade(addrList);
				}
				break;
		}
	}

    /**
     * Relies on the views bound in initEvents. It loads the broker and options, prefills the
     * account, sets up the image code and timer, and works out addrList.
     */
    @Override
    protected void initListeners() {
        initBrokerInfo();
        // Runs again even when initBrokerInfo already reached it through applyBroker, so the
        // options are filled even when initBrokerInfo returned early or had no saved broker.
        loadTradeConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        
        String account_f;
    	// Prefill order: the "account_gp_zjzh" extra first. Otherwise the field stays blank for
    	// fromPage 3 or takes the saved account_gp.
    	if (TextUtils.isEmpty(getIntent().getStringExtra("account_gp_zjzh")))
    	{
    		if(fromPage==3)
        		account_f="";
        	else
        		account_f=app.spUtils.getString("account_gp");
    	}
        else
        	account_f=getIntent().getStringExtra("account_gp_zjzh");
        accountEdit.setText(account_f);
        accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        
        if(authCodeMode==1)
        {
        	authCodeLayout.setVisibility(View.VISIBLE);
        	refreshAuthCode();
    	}else{
    		authCodeLayout.setVisibility(View.GONE);
        }
        
        // A saved timer choice overrides app.ProgressTimeGP. Without one, the current app value is
        // only displayed.
        if (!TextUtils.isEmpty(app.spUtils.getString("ProgressTimeGP_progress"))) {
            minuteText.setText(app.spUtils.getString("ProgressTimeGP_progress") + "分钟");
            app.ProgressTimeGP = app.spUtils.getString("ProgressTimeGP_progress");
        }else
        {
        	minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        addrList=filterAddresses(app.spUtils.getList("addr_trade_gp"),app.spUtils.getString("select_addr_trade_gp"));
    }
    
    /**
     * 地址过滤：取第一个包含所选地址的项，没有时返回全部地址
     */
    private List<String> filterAddresses(List<String> addrs,String select)
	{
		List<String> result=new ArrayList<String>();
		if(!TextUtils.isEmpty(select))
		{
			for(String addr:addrs)
			{
				if(addr.contains(select)) {
					result.add(addr);
					break;
				}
			}
		}
		if(result.size()==0)
			return addrs;
		else
			return result;
	}

	/**
	 * 检查验证码
	 */
	private boolean checkAuthCode() 
	{
		if(authType!=0) return true;
		
		String inputAuthCode = authCodeEdit.getText().toString().trim();
		if (authCodeMode == 1) 
		{
			if (inputAuthCode.length() < 1) 
			{
				showErrorDialog("请输入验证码!");
				return false;
			} 
			else if (!authCode.equals(inputAuthCode)) 
			{
				showErrorDialog("验证码不正确!");
				refreshAuthCode();//生成验证码
				return false;
			}
		}
		return true;
	}

	/**
	 * 刷新验证码
	 */
	private void refreshAuthCode()
	{
		authCode = authCodeGenerator.randomCode(4);
		authCodeIcon.setBackgroundDrawable(authCodeGenerator.createCodeImage(authCode));
		authCodeGenerator.createCodeImage(authCode).getBitmap().recycle();

		if (QlMobileApp.getInstance().getIsDebug()){//调试模式下自动填写验证码
			if(authType==0) authCodeEdit.setText(authCode);
		} else {
			authCodeEdit.setText("");
		}
	}
	
	/**
	 * Reads fromPage and authCodeMode and binds every view used later. It also loads COUNTGP from
	 * GPACCOUNTVELUE so saveGpAccount continues the stored slot numbering.
	 */
	@Override
    protected void initEvents() {
        fromPage = getIntent().getIntExtra("from_which_page", -1);
        authCodeMode = iniFile.getInt("LoginAuthCode","authcode",0);
        titleText = (TextView) findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        timerLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) findViewById(R.id.iv_yyb2);
        accountIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit=(EditText)findViewById(R.id.et_authCode);
		authCodeIcon=(ImageView)findViewById(R.id.iv_authCode);
		authCodeLayout=(RelativeLayout)findViewById(R.id.rl_login_authcode);
        clearText = (TextView) findViewById(R.id.tv_clear);
        localStore = PrefsHelper.getInstance(this); //创建文件数据对象
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
		authTypeButton=(Button)findViewById(R.id.bt_check);
		accountEdit.addTextChangedListener(accountWatcher);
    }

    /**
     * Attaches this activity as the click handler for the views that onClick dispatches on.
     */
    @Override
    protected void loadData() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        accountIcon.setOnClickListener(this);
        accountIcon.setOnClickListener(this);
		authCodeIcon.setOnClickListener(this);
		findViewById(R.id.iv_accType).setOnClickListener(this);
		authTypeButton.setOnClickListener(this);
		clearText.setOnClickListener(this);
    }

    /**
     * 连接股票交易服务器
     */
    private void loginTrade(List<String> list) {
        addrSelecting=false;
        showLoadingDialog("登录中，请稍侯...");
        app.initGpTradeNet(list);
        // A null connection after initGpTradeNet means there was no usable address, so the loading
        // dialog is closed and the attempt ends.
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
            return;
        }
        app.mTradegpNet.setHandler(messageHandler);
        LogUtil.logWarnWithTag(TAG, "是否断开连接：" + !app.mTradegpNet.isConnected());
        if (app.mTradegpNet.isConnected()) {
            app.mTradegpNet.loginTrade("20090514.01");
        } else {
            app.mTradegpNet.connect();
        }
    }

    /**
	 * 发送口令修改请求
	 * 
	 * @param requestType 请求类型
	 */
	private void sendAuthRequest(String password, String newPwd, int requestType) 
	{
		app.mTradegpNet.setHandler(messageHandler);
		WithdrawInfo stockrequest = new WithdrawInfo ();
		stockrequest.accountId = app.gpAccountInfo.loginConfig.accountId;
		stockrequest.password = app.gpAccountInfo.loginConfig.password;
		stockrequest.oldPassword = password;
		stockrequest.newPassword = newPwd;//修改交易口令时是 新密码
		stockrequest.requestType = requestType;
		
		app.mTradegpNet.sendSubType25(stockrequest);
	}

    @Override
    protected void initData(Bundle bundle) {
        if (iniFile.getInt("SmsSwitch","switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
    }
    
    /**
	 * 显示安全方式选择框
	 */
	private void showAuthTypeDialog(final SparseArray<LoginOption> options) 
	{
		String[] buttons = new String[options.size()];
		int len = options.size();
		int second = 0;
		for (int i = 0; i < len; i++) 
		{
			if (options.get(i).code == authType) 
			{
				second = i;
			}
			buttons[i] = options.get(i).label;
		}
		OptionDialog dialog = new OptionDialog(this);
        dialog.setOptions(buttons, second, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String text,int index) {
            	app.spUtils.putInt("auth_code_gp", options.get(index).code);
            	authType = options.get(index).code;
				// Choosing method 0 needs a fresh image code, so refreshAuthCode is called. Other
				// methods clear the field for a typed code.
				if(options.get(index).code==0)
				{
					authCodeIcon.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeEdit.setHint("请输入验证码");
					refreshAuthCode();
				}else{
					authCodeIcon.setVisibility(View.GONE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
				authTypeButton.setText(text);
            }
        });
        dialog.show();
	}

	/**
	 * 券商选择事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ItemHolder holder) {
		TypedValue typedValue = holder.getItem();
		if (typedValue == null)
			return;
		applyBroker(typedValue);
		// Must follow applyBroker, which rewrites addr_trade_gp for the new broker.
		addrList=filterAddresses(app.spUtils.getList("addr_trade_gp"),app.spUtils.getString("select_addr_trade_gp"));
		app.spUtils.putInt("brokers_code", typedValue.code);
		app.spUtils.putString("brokers_name", typedValue.name);
	}
	
	@Override
	protected void handleHandlerMessage(Message msg) {
		switch (msg.what) 
		{
        case 100:
        	// arg1 0 sends the login request, arg1 1 handles the login reply, and arg1 25 handles
        	// a completed password change.
        	int result=msg.arg1;

        	if(result==0)
        	{
        		account = accountEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                // The typed auth code is held in newPassword until arg1 1 copies it into
                // loginConfig.authCode.
                newPassword = authCodeEdit.getText().toString().trim();
                requestLogin(account, password, accountType);//请求登录
        	}
        	else if(result==1)
        	{
        		dismissLoadingDialog();
        		BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
                loginConfig.authType=authType;
                loginConfig.accountType=accountType;
                loginConfig.password=password;
                loginConfig.authCode=newPassword;
                app.spUtils.putString("ACCOUNT"+account,password);


                // A changePwdFlag of "1" makes the user change the password first. isGpLogin and
                // onLoginSuccess then wait for the arg1 25 reply.
                if ("1".equals(app.gpAccountInfo.loginConfig.changePwdFlag)) {
                    showChangePasswordDialog();   //显示修改口令对话框
                } else {
                    app.isGpLogin = true;
                    onLoginSuccess(); //登录成功作相应处理
                }
        	}
            else if (result == 25) {
                showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                app.gpAccountInfo.loginConfig.authCode = newPassword;
                app.isGpLogin = true;
                onLoginSuccess(); //登录成功作相应处理
                saveLoginTime(); //保存登录时间
                saveBusinessCode(); //保存营业部
                finish();
            }
            break;
		case 102:
			Object tag = msg.obj;
			// Error text is shown only when it is a String and the screen is not paused. The image
			// code is refreshed in both cases.
			if(tag instanceof String &&! isPaused){
				String s = (String) tag;
				// When the iniFile qsdm value is 34 and the text reports a machine binding, the
				// login is resent with security method 1 and the loading dialog is left open.
				if (iniFile.getInt("login","qsdm", 0) == 34 && s.contains("您的账户已做过机器绑定")) {
					LogUtil.logInfo( "您的账户已做过机器绑定");
					authType = 1;
					requestLogin(account, password, accountType);//账户已做过机器绑定时重新登录
					return;
				}
				dismissLoadingDialog();
				if(s.contains("连接交易服务器失败")){
					showDialog("连接交易服务器失败!");
					return;
				}
				// Skips the error dialog while another DialogUtils dialog is still showing.
				if(dialog ==null ||!dialog.isShowing()){
					showErrorDialog((String) msg.obj);
				}
			}
			refreshAuthCode();
			break;
		case 107:
			app.isGpLogin = false;
			dismissLoadingDialog();
			// arg1 1 gets the connection-failure dialog, whose OK button opens the server picker.
			// Other values show any String in msg.obj as a toast.
			if (msg.arg1 != 1) {
				Object errobj = msg.obj;
				if (errobj instanceof String)
					showToast((String) errobj);
			} else {
				showDialog("连接交易服务器失败!");
			}
			refreshAuthCode();
			break;
		case 205:
			dismissLoadingDialog();
			// The network check decides between the server-failure dialog and a toast about the
			// local network.
			if (DeviceUtils2.isNetworkAvailable(fragmentActivity)) {
				showDialog("连接交易服务器失败!");
			} else {
				Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
			refreshAuthCode();
			break;
		}
	}

    /**
     * Does nothing while the server picker is open. Otherwise it replaces any visible dialog, and
     * its OK button opens showAddressPicker. Errors while showing are only logged.
     */
    private void showDialog(String tip) {
		if(addrSelecting) return;
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}
			dialog = new DialogUtils(this, "提示", tip, null, true);
			dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressPicker();
                    dialog.dismiss();
                }
			});
			dialog.show();
		} catch (Exception e) {
			LogUtil.logInfo(TAG + "--->DialogShow:" + e.toString());
		}
	}

    /**
     * 统计子串出现的次数
     */
    private int countOccurrences(String text, String target) {
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = text.indexOf(target, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }
	
    /**
     * Tries to get an IP address first and falls back to DeviceUtils2.getLocalIp on failure.
     * Either way the request goes out with whichever address it got.
     */
    public void requestLogin(String account, String pass, final int accountType) {
    	IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
           @Override
           public void onSuccess(String ip) {
               sendLoginRequest(account, pass, accountType, ip);
           }

           @Override
           public void onFailure() {
                String ip = DeviceUtils2.getLocalIp();
               sendLoginRequest(account, pass, accountType, ip);
           }
       });
   }
	
	/**
     * 发送登录请求
     * @param account 账号
     * @param pass 密码
     * @param accountType 帐号类型
     * @param ip 本机IP
     */
	private void sendLoginRequest(String account, String pass, final int accountType, String ip) {
		
		app.mTradegpNet.setHandler(messageHandler);
		LoginRequest loginRequest = new LoginRequest();
	    loginRequest.accountType = accountType;
		loginRequest.reserved = 0;
		loginRequest.spare = 0;
	    loginRequest.account = account;
	    loginRequest.password = pass;
        loginRequest.phone = app.spUtils.getString("phone");
        loginRequest.ip = ip;
		loginRequest.deviceId = DeviceUtils2.getDeviceId(this);
		loginRequest.imei = app.IMEI;
		loginRequest.imsi = app.IMSI;
		loginRequest.version = "V5.2.0.43(20200319-1)";
		loginRequest.yybCode = app.yybCode;
		String okinfo=android.os.Build.MODEL+","+Build.VERSION.RELEASE;
		if(authType==4){
			loginRequest.authType = authType;
			loginRequest.authCode = authCodeEdit.getText().toString().trim();
		}else
		{
			loginRequest.authType = authType;
			loginRequest.authCode = "";
		}
		loginRequest.fileVersion = app.fileVersion; 
        app.mTradegpNet.sendSubType1(loginRequest);
	}

	/**
	 * 显示帐号类型对话框
	 * @param options 帐号类型选项
	 */
    private void showAccountTypeDialog(final SparseArray<LoginOption> options)
    {
    	String[] buttons = new String[options.size()];
    	int len=options.size();
    	int second=0;
		for (int i = 0; i < len; i++) 
		{
			if(options.get(i).code==accountType)
				second=i;
			buttons[i]=options.get(i).label;
		}
		OptionDialog dialog = new OptionDialog(this);
        dialog.setOptions(buttons, second, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String text,int index) {
            	app.spUtils.putInt("account_type_gp", options.get(index).code);
            	accountType = options.get(index).code;
            	if(options.get(index).code==7){
                    accountTypeText.setText("账户类型(客户号)");
                }
            	else{
                    accountTypeText.setText("账户类型(资金帐号)");
                }
            }
        });
        dialog.show();
	}
}
