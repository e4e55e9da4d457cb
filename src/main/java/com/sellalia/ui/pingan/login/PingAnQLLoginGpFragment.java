/*
 * Runs the stock-trading login screen. It builds account-type and auth-type choices, plus an
 * optional branch spinner, from the trade config. It checks the typed account, password and local
 * captcha, then connects through the shared app object's trade network and sends a login request.
 * Results come back as handler messages in handleMessage2, which either forces a password change
 * or saves the account into numbered preference slots and finishes the host activity. Much of the
 * state lives on app5, such as COUNTGP, mTradegpNet, gpAccountInfo and yybCode. getLayoutId must
 * run before initViews and initData, because it assigns app5 and tradeConfig, which both of them
 * read.
 */
package com.sellalia.ui.pingan.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.sellalia.common.base.BaseFragment;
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
import com.sellalia.login.LoginEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves every view registered in setListeners and initBase, and it picks the action
 * by switching on the view id.
 */
public class PingAnQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PingAnQLLoginGpFragment.class.getSimpleName();

    /**
     * A new popup is created on each click of the timeout row, so this holds only the most recent
     * one.
     */
    TimePopup timePopup;
    public Gson gson = new Gson();
    private TextView titleText, backText, brokerNameText, accTypeText, minuteText, clearText;
    private Button loginButton, checkButton;
    private EditText accountEdit, pwdEdit, authCodeEdit;
    private ImageView brokerIcon, authCodeIcon, yybIcon, userIcon;
    private RelativeLayout yybLayout, authCodeLayout;
    private Spinner yybSpinner;
    private YybAdapter yybAdapter = null;//营业部信息Adapter
    private LinearLayout timeLayout;
    /**
     * Set in initYybSpinner from the trade config. Only the value 1 makes saveBusiType store the
     * spinner index.
     */
    private int busiType = -1;//营业部选择标志 -1不需要   1需要
    /**
     * Static, so it is shared by every instance of this fragment. Each entry is "name,code", or
     * null when the matching ini line was blank. YybAdapter and the spinner listener both read it.
     */
    private static String[] depAccountItems = null;//营业部
    private String selectedDep = "";//选中的营业部
    /**
     * Position of the chosen branch. It stays -1 until the spinner reports a selection.
     */
    private int selectedDepIndex = -1;
    /**
     * Read in initViews. Only the value 1 shows the captcha row and makes checkAuthCode compare
     * the typed code.
     */
    private int authCodeSwitch = -1;
    /**
     * Code of the current auth method. 0 means the locally drawn image captcha. 4 means the typed
     * code is sent to the server in sendLoginRequest. It is also forced to 1 on one login-failure
     * retry.
     */
    private int authCodeType;
    /**
     * Login type sent in the request. The value 7 switches the label to the customer-number
     * wording; any other value shows the fund-account wording.
     */
    private int accountType;
    private String account;
    /**
     * Text of the captcha currently drawn. It is regenerated by refreshCaptcha and compared in
     * checkAuthCode.
     */
    private String authCode;
    private VerifyCodeUtils captchaGen = new VerifyCodeUtils();

    private ConfigParser tradeCfg = null;
    protected ConfigParser tradZtIniFile;//中泰iniFile
    /**
     * Keyed by position 0..n-1 in config order, so get(i) in the dialogs lines up with list
     * positions.
     */
    private SparseArray<AuthType> accTypes = new SparseArray<>();
    private SparseArray<AuthType> authTypes = new SparseArray<>();

    private String password;
    /**
     * Holds either the new password from modfiyPwd or the auth-code text read in handleMessage2.
     * Whichever was set last is saved as loginConfig.authPassword.
     */
    private String newPwd;
    private QlMobileApp app5;
    public PrefsHelper gpConfig;
    /**
     * Addresses passed to connectTradeServer on login. It is rebuilt by filterAddrList in initData
     * and whenever a broker is chosen.
     */
    private List<String> addrList;
    /**
     * True while the server chooser is open. It stops showErrorDialog from stacking another dialog
     * on top of it.
     */
    private boolean addrDialogShowing;

    /**
     * Moves the logged-in account to the newest slot. It scans GP_Account0..GP_Account<COUNTGP>,
     * removes the first slot holding the same account, then appends a fresh one and persists the
     * counter. Example: COUNTGP=2, with slot 1 = A and slot 2 = B; logging in as A removes slot 1
     * and saves A as GP_Account3, leaving COUNTGP=3. A removed slot leaves a gap, which later
     * scans skip through the null check.
     */
    private void updateAccountList() {
        for (int i = 0; i < app5.COUNTGP + 1; i++) {
            if (BeanStoreUtils.loadBean(gson, gpConfig, "GP_Account" + i) != null
                    && TextUtils.equals(BeanStoreUtils.loadBean(gson, gpConfig, "GP_Account" + i).account, account)) {
                BeanStoreUtils.removeBean(gpConfig, "GP_Account" + i);
                break;
            }
        }
        saveAccountInfo();
        // Persisting the counter lets initViews continue the slot numbering on the next launch.
        app5.spUtils.put("GPACCOUNTVELUE", app5.COUNTGP);
    }

    /**
     * Configures the auth-code field from authTypes. A saved choice under auth_code_gp wins;
     * otherwise the first configured code is used. With several types the toggle button is shown
     * and labelled with the matching name; with one type it is hidden when that type is the image
     * captcha. Nothing happens when authTypes is empty.
     */
    private void refreshAuthCodeUi() {
        if (authTypes.size()>0) {
            int authCode = app5.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1)
                authCode = authTypes.get(0).code;
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    // If the saved code matches no entry, the button keeps whatever text it had
                    // before.
                    if (authTypes.get(i).code == authCode) {
                        checkButton.setText(authTypes.get(i).name);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).name);
                }
            }
            // The saved code is applied even in the single-type branch, so authCodeType can differ
            // from authTypes.get(0).code there.
            authCodeType = authCode;
        }
    }

    /**
     * The stored index is read back by getSelectedBusiType to restore the spinner on the next
     * visit.
     */
    private void saveBusiType() {
        if (busiType == 1) {//需要营业部选择
            app5.spUtils.put("Busines_Code", selectedDepIndex);
        }
    }

    /**
     * COUNTGP is incremented before saving, so with a counter of 0 the first account lands in
     * GP_Account1. Only the names of gpAccountInfo.loginTypes are copied into the slot.
     */
    private void saveAccountInfo() {
        app5.COUNTGP++;
        StockGroup stockGroup = new StockGroup();
        stockGroup.account = account;
        List<BasicInfoResponse.LoginTypeItem> list = app5.gpAccountInfo.loginTypes;
        for (BasicInfoResponse.LoginTypeItem loginTypeItem : list) {
            String name = loginTypeItem.name;
            NameItem nameItem = new NameItem();
            nameItem.name = name;
            stockGroup.items.add(nameItem);
        }
        BeanStoreUtils.saveBean(stockGroup, gson, gpConfig, "GP_Account" + app5.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String timeNow = formatter.format(curDate);
        LogUtil.logInfo("当前时间：" + timeNow);
        // Stored as a formatted text string under login_time_gp, not as epoch millis.
        app5.spUtils.put("login_time_gp", "" + timeNow);
    }

    /**
     * Feeds the branch spinner from the static depAccountItems. getCount is 0 while the array is
     * null.
     */
    private class YybAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            if (depAccountItems != null) {
                size = depAccountItems.length;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entry; the selection listener indexes
            // depAccountItems itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            ViewHolder holder = null;
            // The usual holder pattern: the row is inflated once and its TextView is cached in the
            // tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, root, false);
                holder = new ViewHolder();
                holder.textView = ((TextView)convertView.findViewById(R.id.tv_text));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            String item = depAccountItems[position];
            // A null entry from a blank ini line becomes "" here, so the row shows empty text
            // instead of throwing. For "Branch,12" the row shows "Branch".
            String[] values = (item == null ? "" : item).split(",");
            holder.textView.setText(""+values[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Decides whether branch selection is needed. When it is, the method builds depAccountItems
     * from DepAccount, dep1..depN in the trade_zhongtai section, keeping field 1 as the name and
     * field 3 as the code. It then wires the spinner and restores the saved index. loadTradeConfig
     * calls it again after every config reload.
     */
    private void initYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app5.getTradeCfg();
        }
        String busiFlag = tradeCfg.getString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(busiFlag, "yes")) {//需要选择营业部
            busiType = 1;
        } else {//不需要选择营业部
            busiType = -1;
        }

        if (busiType == 1) {//需要营业部选择
            yybLayout.setVisibility(View.VISIBLE);
            tradZtIniFile = app5.getTradZtMIniFile();
            int yybNum = tradZtIniFile.getInt("trade_zhongtai", "DepAccount", 0);
            // A DepAccount count of 0 gives an empty array, and the spinner then shows no rows.
            depAccountItems = new String[yybNum];
            for (int i = 0; i < depAccountItems.length; i++) {
                String key = "dep" + (i + 1);
                String yyb = tradZtIniFile.getString("trade_zhongtai", key, "");
                if (yyb.length() > 0) {
                    String dep = StringUtils2.getField(yyb, 1, ',');
                    int depCode = StringUtils2.getIntField(yyb, 3, ',');
                    depAccountItems[i] = dep + "," + depCode;
                }
            }
            yybAdapter = new YybAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the code part after the comma goes to app5.yybCode, which
                    // sendLoginRequest puts in the request. A null entry leaves the previous code
                    // in place.
                    selectedDep = depAccountItems[position];
                    selectedDepIndex = position;
                    if (selectedDep != null)
                        app5.yybCode = selectedDep.split(",")[1];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            yybSpinner.setSelection(getSelectedBusiType());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick one trade server from the addresses saved under addr_trade_gp. Each
     * address is labelled by its second '|' field, and the one equal to the current connection is
     * marked and preselected. It returns without showing anything when no list is saved.
     */
    private void showServerAddrDialog() {
        List<String> serverAddrList = app5.spUtils.getList("addr_trade_gp");
        String connectedAddress = app5.mConnectAddress.address;

        if (serverAddrList == null || serverAddrList.size() < 1)
            return;
        int defaultIndex = 0;
        int i = 0;
        List<String> addrNames = new ArrayList<>();
        for (String addr : serverAddrList) {
            String name = StringUtils2.getField(addr, 2, '|');
            if (TextUtils.equals(addr, connectedAddress)) {
                name += " (当前连接服务器)";
                defaultIndex = i;
            }
            addrNames.add(name);
            i++;
        }

        addrDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(addrNames, defaultIndex, new SingleChoiceDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String option, int position) {
                List<String> list = new ArrayList<>();
                // Only the chosen address is passed on, so connectTradeServer tries that single
                // server.
                list.add(serverAddrList.get(position));
                LogUtil.logWarn("address==选择==>" + list.get(0));
                connectTradeServer(list);
                addrDialogShowing = false;
            }
        });
        singleChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                addrDialogShowing = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * The change-password dialog's action reads the three password fields out of the inflated view
     * via modfiyPwd.
     */
    private void showChangePwdDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        OptionDialog optionDialog = new OptionDialog(getActivity());

        optionDialog.setTitle("修改口令");
        optionDialog.setCustomView(view, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int id){
                modfiyPwd(view);
            }
        });
        optionDialog.show();
    }

    /**
     * Order matters: the account is saved and moved to the newest slot and the login event is
     * posted before the host activity is finished.
     */
    private void onLoginSuccess() {
        app5.spUtils.put("account_gp",account);
        updateAccountList();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusiType();
        getActivity().finish();
    }

    /**
     * Returns true without checking unless the image captcha is active (type 0) and the captcha
     * switch is 1. initData calls refreshCaptcha whenever the switch is 1, so authCode is set
     * before the comparison. The comparison is case-sensitive. A wrong code regenerates the
     * captcha, so the same image cannot be guessed again.
     */
    private boolean checkAuthCode() {
        if (authCodeType != 0)
            return true;
        String authCodeStr = authCodeEdit.getText().toString().trim();
        if (authCodeSwitch != 1)
            return true;
        else if (authCodeStr.length() < 1) {
            showMessage("请输入验证码!");
            return false;
        } else {
            if (!authCode.equals(authCodeStr)) {
                showMessage("验证码不正确!");
                refreshCaptcha();
                return false;
            }
            return true;
        }
    }

    /**
     * Draws a new four-character code. Debug builds prefill it when the image captcha is active;
     * otherwise the field is cleared whatever the auth type.
     */
    private void refreshCaptcha() {
        authCode = captchaGen.randomCode(4);
        authCodeIcon.setBackgroundDrawable(captchaGen.createCodeImage(authCode));
        captchaGen.createCodeImage(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0){
                authCodeEdit.setText(authCode);
            }
        }else{
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the branch index saved by saveBusiType, starting from 0.
     */
    private int getSelectedBusiType() {
        int ytbCode = 0;
        if (!TextUtils.isEmpty(app5.spUtils.getInteger("Busines_Code") + ""))
            ytbCode = app5.spUtils.getInteger("Busines_Code");
        return ytbCode;
    }

    /**
     * Parses the '|'-separated account-type and auth-type lists from the login section. Account
     * entries take the name from field 1 and the code from field 2; auth entries take the name
     * from field 1 and the code from field 3. Example: "A,1|B,7" gives accTypes {0:(A,1),
     * 1:(B,7)}. It ends by refreshing the auth UI and the branch spinner so they match the new
     * config.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null)
            tradeCfg = app5.getTradeCfg();
        // Splitting an empty string yields one empty element, so accTypes always gets at least one
        // entry and accTypes.get(0) below is never null.
        String[] tradeItems = tradeCfg.getString("login", "帐号类型", "").split("\\|");
        String[] authItems = tradeCfg.getString("login", "安全方式", "").split("\\|");
        app5.fileVersion = tradeCfg.getString("base", "ver", "");
        accTypes.clear();
        if (tradeItems.length > 0) {
            for (int i = 0; i < tradeItems.length; i++) {
                AuthType t = new AuthType();
                t.name = StringUtils2.getField(tradeItems[i], 1, ',');
                t.code = StringUtils2.getIntField(tradeItems[i], 2, ',');
                StringUtils2.getIntField(tradeItems[i], 3, ',');
                accTypes.put(i, t);
            }
        }
        // A type saved by showAccTypeDialog overrides the config's first entry.
        accountType = app5.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1)
            accountType = accTypes.get(0).code;
        if (accountType == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金帐号)");
        }

        authTypes.clear();
        if (tradeItems.length > 0) {
            // The loop length comes from authItems, so authTypes gets one entry per auth item.
            for (int i = 0; i < authItems.length; i++) {
                AuthType t = new AuthType();
                t.name = StringUtils2.getField(authItems[i], 1, ',');
                t.code = StringUtils2.getIntField(authItems[i], 3, ',');
                StringUtils2.getIntField(authItems[i], 2, ',');
                authTypes.put(i, t);
            }
        }

        refreshAuthCodeUi();
        initYybSpinner();
    }

    /**
     * Code/name pair shared by the account-type and auth-type lists.
     */
    private class AuthType {
        public int code;
        public String name = "";
    }

    /**
     * Checks that the old, new and confirm fields are non-empty after trimming and that new equals
     * confirm, toasting and stopping at the first failure. It keeps the new value in newPwd so the
     * success branch (arg1 25) of handleMessage2 can store it.
     */
    public void modfiyPwd(View view) {
        EditText modifyPwd = view.findViewById(R.id.et_pwd);//原密码
        EditText modifyNewPwd = view.findViewById(R.id.et_newPwd);//新密码
        EditText modifyConfirmPwd = view.findViewById(R.id.et_confirmPwd);//确认密码
        String oldPwd = modifyPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwot = modifyNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwot)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = modifyConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwot, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        newPwd = newPwot;
        sendModifyPwdRequest(oldPwd, newPwot, 4);
    }

    /**
     * 功能Fragment所需要进行的实例化操作
     */
    @Override
    public int getLayoutId() {
        // Besides returning the layout, this assigns app5 and tradeConfig, which initViews and
        // initData rely on.
        app5 = app;
        tradeConfig = app5.getMIniFile();
        // When the SMS switch is 1 and no phone number is stored, the verification screen opens
        // first. Cancelling it closes this screen in onActivityResult.
        if (tradeConfig.getInt("SmsSwitch", "switch", 0) == 1&&TextUtils.isEmpty(app5.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Request 1 is the SMS verification started in getLayoutId. Cancelling it closes the host
        // activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();

        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_gp_zjzh"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_trade: {
                // Login path: the account and password must be non-empty and the captcha must
                // pass. The phone-state permission decides whether IMEI/IMSI can be read before
                // connecting.
                account = accountEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                } else if (!checkAuthCode()) {
                    return;
                } else {
					 if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
                            // When the permission has to be asked for, connecting continues in
                            // onRequestPermissionsResult under request code 122.
                            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_PHONE_STATE},122);
                        } else {
                            LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
                            app5.IMEI=DeviceUtils2.getImei(getActivity());
                            app5.IMSI=DeviceUtils2.getImsi(getActivity());
                            connectTradeServer(addrList);
                        }
                }
            }
            break;
            case R.id.layout_logingp_on:
                timePopup = new TimePopup(getActivity(), 1);
                timePopup.setAnimationStyle(R.style.PopupAnimation);

                if (timePopup.isShowing()) {
                    timePopup.dismiss();

                } else {
                    timePopup.showAtLocation(timeLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    timePopup.isShowing();
                    timePopup.setMinutePickerListener(new TimePopup.MinutePickerListener() {

                        @Override
                        public void onMinuteSelected(String minute) {
                            minuteText.setText(minute + "分钟");
                            // Stored as text and mirrored into app5.ProgressTimeGP; initData
                            // restores both on the next visit.
                            app5.spUtils.put("ProgressTimeGP_progress",minute);
							app5.ProgressTimeGP=minute;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            case R.id.iv_user: {
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.iv_authCode:
                refreshCaptcha();
                break;
            case R.id.iv_accType:
                // With one choice or none there is nothing to pick, so the click is ignored.
                if (accTypes.size() <= 1)
                    return;
                showAccTypeDialog(accTypes);
                break;
            case R.id.bt_check:
                if (authTypes.size() <= 1)
                    return;
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear://清空输入框
                accountEdit.setText("");
                break;
        }
    }


    /**
     * 加载数据
     */
    @Override
    public void initData() {
        // initBase may already call showBrokerInfo, which reloads the config. loadTradeConfig then
        // runs again so the type lists always reflect the current config.
        initBase();
        loadTradeConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            // Puts the cursor after the restored account text.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        if (authCodeSwitch == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshCaptcha();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

		// A saved timeout takes priority; otherwise the app's current ProgressTimeGP value is only
		// displayed.
		String progress = app5.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress)){
            minuteText.setText(progress + "分钟");
			app5.ProgressTimeGP=progress;
		}else{
			minuteText.setText(app5.ProgressTimeGP + "分钟");
		}

        // Limits the login addresses to the first one containing the saved select_addr_trade_gp
        // text, or keeps them all.
        addrList = filterAddrList(app5.spUtils.getList("addr_trade_gp"), app5.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * 功能初始化
     */
    @Override
    public void initViews() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);//隐藏标题栏
        // Read here, before initData checks it to show the captcha row.
        authCodeSwitch = tradeConfig.getInt("LoginAuthCode", "authcode", 0);
        titleText = rootView.findViewById(R.id.tv_title);
        backText = rootView.findViewById(R.id.tv_back);
        brokerNameText = rootView.findViewById(R.id.tv_qs);
        brokerIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accTypeText = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        timeLayout = rootView.findViewById(R.id.layout_logingp_on);
        minuteText = rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = rootView.findViewById(R.id.tv_yyb);
        yybLayout = rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = rootView.findViewById(R.id.iv_yyb2);
        userIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeIcon = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearText = rootView.findViewById(R.id.tv_clear);

        gpConfig = PrefsHelper.getInstance(getActivity());
        // Restores the slot counter that updateAccountList persists.
        app5.COUNTGP = app5.spUtils.getInteger("GPACCOUNTVELUE");

        checkButton = rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);
        setListeners();
    }

    /**
     * 初始化基本数据
     */
    public void initBase() {
        // Runs only when qsdm in the main config equals 0. Any other value skips broker restore
        // and the broker-row listener.
        if (tradeConfig.getInt("login", "qsdm", -1) != 0)
            return;

        // A stored broker code of 0 means no broker has been chosen yet.
        if (app5.spUtils.getInteger("brokers_code") != 0) {
            app5.mBrokersInfo = new TypedValue();
            app5.mBrokersInfo.code = app5.spUtils.getInteger("brokers_code");
            app5.mBrokersInfo.name = app5.spUtils.getString("brokers_name");
            showBrokerInfo(app5.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row stays clickable only while no broker is set or trade login is false.
        if (app5.mBrokersInfo == null || !app5.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while the account field has text.
            if (editable.length() > 0) {    //显示清除按钮
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens broker selection when the broker row is tapped.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };


    /**
     * 设置点击监听器
     */
    protected void setListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
    }

    /**
     * Runs on the main thread because it updates views. A null item is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder holder) {
        TypedValue item = holder.getItem();
        if (item == null) {
            return;
        } else {
            // showBrokerInfo rewrites addr_trade_gp, so it must run before the list is re-filtered
            // below.
            showBrokerInfo(item);
            addrList = filterAddrList(app5.spUtils.getList("addr_trade_gp"), app5.spUtils.getString("select_addr_trade_gp"));
            // Persisted so initBase can restore this broker on the next launch.
            app5.spUtils.put("brokers_code", item.code);
            app5.spUtils.put("brokers_name", item.name);

        }
    }

    /**
     * Builds the trade network from the given addresses. A null network means no usable address.
     * Otherwise the fragment's handler is attached, and the method either connects or, if already
     * connected, starts the trade login directly. Further progress arrives as messages in
     * handleMessage2.
     */
    private void connectTradeServer(List<String> addrList) {
        showLoading("登录中，请稍侯...");
        app5.initGpTradeNet(addrList);
        if (app5.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissLoading();
            return;
        }
        app5.mTradegpNet.setHandler(handler);
        LogUtil.logWarnWithTag(TAG, "是否断开连接：" + app5.mTradegpNet.isConnected());
        if (!app5.mTradegpNet.isConnected()) {
            app5.mTradegpNet.connect();
        } else {
            app5.mTradegpNet.loginTrade("20090514.01");
        }
    }

    /**
     * The only error dialog. It is kept so a new one can replace it, and so handleMessage2 can
     * avoid showing a message on top of it.
     */
    private DialogUtils dialogUtils;

    /**
     * Replaces any open error dialog with a new one whose OK button opens the server chooser. Any
     * exception while showing it is logged instead of being thrown.
     */
    private void showErrorDialog(String msg) {
        if (addrDialogShowing) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showServerAddrDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            LogUtil.logInfo(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 122 matches the request made in onClick. The login goes ahead either way: with real
        // device IDs when granted, or with fixed placeholder strings when denied.
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app5.IMEI=DeviceUtils2.getImei(getActivity());
                    app5.IMSI=DeviceUtils2.getImsi(getActivity());
                    connectTradeServer(addrList);
                } else {
                    app5.IMEI="NoPermissionGetIMEI";
                    app5.IMSI="NoPermissionGetIMSI";
                    connectTradeServer(addrList);
                }
                break;
            }
        }
    }

    /**
     * Sends the password change using the account and password stored in loginConfig by the arg1 1
     * branch of handleMessage2, so that branch must have run first.
     */
    private void sendModifyPwdRequest(String oldPwd, String newPwd, int passwordType) {
        app5.mTradegpNet.setHandler(handler);
        WithdrawInfo modifyRequest = new WithdrawInfo();
        modifyRequest.account = app5.gpAccountInfo.loginConfig.account;
        modifyRequest.password = app5.gpAccountInfo.loginConfig.password;
        modifyRequest.oldPassword = oldPwd;
        modifyRequest.newPassword = newPwd;
        modifyRequest.passwordType = passwordType;
        app5.mTradegpNet.sendSubType25(modifyRequest);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100://连接成功
                if (msg.arg1 == 0) {
                    account = accountEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                    // The auth-code field is kept in newPwd and later stored as authPassword.
                    newPwd = authCodeEdit.getText().toString().trim();
                    doLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissLoading();
                    app5.gpAccountInfo.loginConfig.authType = authCodeType;
                    app5.gpAccountInfo.loginConfig.accountType = accountType;
                    app5.gpAccountInfo.loginConfig.password = password;
                    app5.gpAccountInfo.loginConfig.authPassword = newPwd;
                    app5.spUtils.put("ACCOUNT" + account, password);
                    // A change-password flag of "1" holds back success until the password is
                    // changed. That change then finishes the login through the arg1 25 branch.
                    if ("1".equals(app5.gpAccountInfo.loginConfig.changePwdFlag)){
                        showChangePwdDialog();
                    }else {
                        app5.isGpLogin= true;
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app5.gpAccountInfo.loginConfig.authPassword = newPwd;
                    app5.isGpLogin= true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusiType();
                    getActivity().finish();
                }
                break;
            case 102://登录失败返回信息
                if (msg.obj instanceof String) {
                    String s = (String)msg.obj;
                    int qs = app.getMIniFile().getInt("login", "qsdm", 0);
                    // When qsdm is 34 and the server reports a machine binding, the login is
                    // retried once with authCodeType 1, without dismissing the loading view.
                    if(qs==34 && s.contains("您的账户已做过机器绑定")){
                        LogUtil.logInfo("您的账户已做过机器绑定");
                        authCodeType = 1;
                        doLogin(account, password, accountType);
                        return;
                    }
                    dismissLoading();
                    if (s.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // Skips the message when the error dialog is already open, so two dialogs
                        // do not stack.
                        if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showMessage((String)msg.obj);
                        }
                    }
                }
                refreshCaptcha();
                break;
            case 107:
                app.isGpLogin= false;
                dismissLoading();
                // With arg1 1 the server chooser is offered; otherwise any text in obj is shown as
                // a toast.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String)
                        showToast((String)msg.obj);
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshCaptcha();
                break;
            case 205:
                dismissLoading();
                // The connection error dialog appears only when the network is up; otherwise a
                // toast tells the user to check the network.
                if (DeviceUtils2.isNetworkAvailable(context))
                    showErrorDialog("连接交易服务器失败!");
                else
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                refreshCaptcha();
                break;
        }
    }

    /**
     * Preselects the current authCodeType. The choice is saved under auth_code_gp, which
     * refreshAuthCodeUi reads on the next load. Picking the image captcha (code 0) draws a new
     * code right away.
     */
    private void showAuthTypeDialog(SparseArray<AuthType> t) {
        String[] values = new String[t.size()];
        int defaultIndex = 0;
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).code == authCodeType)
                defaultIndex = i;
            values[i] = t.get(i).name;
        }
        OptionDialog optionDialog = new OptionDialog(getActivity());
        optionDialog.setItems(values,defaultIndex, new OptionDialog.OptionSelectListener(){
            @Override
            public void onOptionSelected(String option, int position) {
                app5.spUtils.put("auth_code_gp", t.get(position).code);
                authCodeType = t.get(position).code;
                if (t.get(position).code == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshCaptcha();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(option);
            }
        });
        optionDialog.show();
    }

    /**
     * Preselects the current accountType. The choice is saved under account_type_gp, which
     * loadTradeConfig reads on the next load.
     */
    private void showAccTypeDialog(SparseArray<AuthType> t) {
        String[] values = new String[t.size()];
        int defaultIndex = 0;
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).code == accountType)
                defaultIndex = i;
            values[i] = t.get(i).name;
        }
        OptionDialog optionDialog = new OptionDialog(getActivity());

        optionDialog.setItems(values,defaultIndex, new OptionDialog.OptionSelectListener(){
            @Override
            public void onOptionSelected(String option, int position) {
                app5.spUtils.put("account_type_gp", t.get(position).code);
                accountType = t.get(position).code;
                if (t.get(position).code == 7)
                    accTypeText.setText("账户类型(客户号)");
                else
                    accTypeText.setText("账户类型(资金帐号)");
            }
        });
        optionDialog.show();
    }

    /**
     * Counts matches of sub, searching from just after the previous match. j starts at -2 so the
     * first search begins at 0. Example: s="a|b|c", sub="|": matches at 1 and 3, then -1 ends the
     * loop, returning 2.
     */
    private int countOccurrences(String s, String sub) {
        int c = 0;
        for (int j = -2; j != -1; ) {
            if (j == -2)
                j = -1;
            int i = j + 1;
            j = s.indexOf(sub, i);
            if (j != -1)
                c++;
        }
        return c;
    }

    /**
     * Looks up the public IP asynchronously. If that fails it falls back to the local IP, so the
     * request is sent in both cases.
     */
    public void doLogin(final String account, final String password, final int accountType) {
        IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
            @Override
            public void onSuccess(String ip) {
                sendLoginRequest(account, password, accountType, ip);
            }

            @Override
            public void onFailure() {
                String ip = DeviceUtils2.getLocalIp();
                sendLoginRequest(account, password, accountType, ip);
            }
        });
    }

    /**
     * Fills the login request with credentials, device details, branch code and config version.
     * The typed auth code is sent only for type 4; other types send an empty code because the
     * image captcha is checked locally. The request is also kept as JSON in app5.gpLoginJson.
     */
    private void sendLoginRequest(String account, String password, int accountType, String ip) {
        // Re-attached so the login response reaches this fragment's handler.
        app5.mTradegpNet.setHandler(handler);
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.loginType = accountType;
        loginRequest.reserved1 = 0;//保留字节
        loginRequest.reserved2 = 0;
        loginRequest.account = account;
        loginRequest.password = password;
        loginRequest.phone = app5.spUtils.getString("phone");
        loginRequest.ip = ip;
        loginRequest.mac = DeviceUtils2.getMac(getActivity());
        loginRequest.imei=app5.IMEI;
        loginRequest.imsi=app5.IMSI;
        loginRequest.version = "V5.2.0.43(20200319-1)";
        loginRequest.yybCode = app5.yybCode;
        String systemVersion = Build.VERSION.RELEASE;
        String terminalCode = Build.MODEL + "," + systemVersion;
        if (authCodeType == 4) {//口令验证码
            loginRequest.authCodeType = authCodeType;
            loginRequest.authCode = authCodeEdit.getText().toString().trim();
        } else {
            loginRequest.authCodeType = authCodeType;
            loginRequest.authCode = "";
        }
        loginRequest.fileVersion = app5.fileVersion;
        app5.gpLoginJson = gson.toJson(loginRequest);
        app5.mTradegpNet.sendSubType1(loginRequest);
    }

    /**
     * Shows the broker's name and icon, falling back to the default icon when there is no
     * appicon_<code> mipmap. It then merges matching addresses from the saved addr_list and the
     * bundled brokers.cfg into addr_trade_gp, resets the trade config and reloads the type lists.
     */
    private void showBrokerInfo(TypedValue info) {
        brokerNameText.setText(info.name);
        app5.mBrokersInfo = info;
        String imgName = "appicon_" + info.code;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        LogUtil.logWarnWithTag(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);

        //本地券商结合服务器地址列表
        HashSet<String> addrSet = new HashSet<>();
        //Service Address
        String addrListText = app5.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrListText)) {
            LogUtil.logWarnWithTag(TAG, "serverAddrList=" + addrListText);
            // One key per '|' character: text with three of them is read as addr1..addr3. The scan
            // stops early at the first missing key.
            int count = countOccurrences(addrListText, "|");
            for (int i = 1; i <= count; i++) {
                String name = "addr" + i;
                String serverName = StringUtils2.getParam(addrListText, name, '=', ',');
                if (!TextUtils.isEmpty(serverName)) {
                    // Keeps entries whose name contains the broker name, skipping those marked as
                    // options (期权).
                    if (!serverName.contains(info.name) || serverName.contains("期权"))
                        continue; //查看有无此券商
                    LogUtil.logWarnWithTag(TAG, "serveraddr:" + serverName);
                    // Only the part before the first '|' is kept. The HashSet drops duplicates
                    // from both sources.
                    addrSet.add(serverName.split("\\|")[0]);
                } else {
                    break;
                }
            }
        }
        //本地配置文件名
        String assetFileName = "brokers.cfg";
        ConfigParser config = new ConfigParser();
        String data = config.readAsset(context, assetFileName);
        config.parse(data);

        addrListText = config.getString("addr_list", "add", "");
        LogUtil.logWarnWithTag(TAG, "addrList=" + addrListText);
        int count = countOccurrences(addrListText, "|");
        for (int i = 1; i <= count; i++) {
            String name = "addr" + i;
            String branch = StringUtils2.getParam(addrListText, name, '=', ',');
            if (!TextUtils.isEmpty(branch)) {
                if (!branch.contains(info.name) || branch.contains("期权"))
                    continue;
                LogUtil.logWarnWithTag(TAG, "localaddr:" + branch);
                addrSet.add(branch.split("\\|")[0]);
            } else {
                break;
            }
        }
        List<String> addrList = new ArrayList<>();
        // Copying from the HashSet means the saved order is not the order in which the addresses
        // were read.
        addrList.addAll(addrSet);
        for (String addr : addrList) {
            LogUtil.logWarnWithTag(TAG, "Final addr--->" + addr);
        }
        app5.spUtils.putList(addrList, "addr_trade_gp");//保存地址
        LogUtil.logWarnWithTag(TAG, "读取配置文件:trade_server" + info.code + ".ini");
        app5.resetConfigurationFile();
        tradeCfg = app5.getTradeCfg();
        loadTradeConfig();
    }

    // Keeps only the first address that contains the filter; falls back to the full list.
    private List<String> filterAddrList(List<String> addrList, String filter) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(filter)) {
            for (String addr : addrList) {
                if (addr.contains(filter)) {
                    list.add(addr);
                    break;
                }
            }
        }
        if (list.size() == 0)
            return addrList;
        return list;
    }
}
