/*
 * Runs the trading login screen: it fills broker, account-type and verification-method choices
 * from the trade config and saved preferences, checks the typed input, then connects through
 * app.mTradeqqNet and moves the login forward as reply messages arrive in handleMessage2. A login
 * click goes through validateAuthCode and the phone-state permission to loginTradeServer; a type
 * 100 reply with arg1 0 leads to startTradeLogin and sendLoginRequest, and arg1 1 leads through
 * optional hint and risk dialogs to finishTradeLogin. The fields account, password, authType,
 * accountType, newPassword and protocolIndex carry state between these steps, and the risk
 * questionnaire runs as the chain 36, 37, 39 before RiskCheckActivity opens. initViews must run
 * before initData, because initData uses the views and authCodeMode that initViews sets.
 */
package com.sellalia.ui.zhongyuang.login;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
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

/**
 * Description    :登录交易界面
 */

public class ZhongYuanQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZhongYuanQLLoginQQFragment.class.getSimpleName();
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginLayout;
    private TextView minuteText;
    private ImageView accountIcon;
    private EditText authCodeEdit;
    private ImageView authCodeIcon;
    private RelativeLayout authCodeLayout;
    private TextView clearView;
    private Button checkButton;

    /**
     * Preference store that BeanStoreUtils reads and writes account records in, under keys
     * "QQ_Account" plus a slot number; assigned in initViews.
     */
    public PrefsHelper storage;
    public Gson gson = new Gson();
    private TimePopup loginPopup;
    /**
     * Loaded lazily by loadTradeConfig and replaced in applyBrokerInfo after the app configuration
     * is reset, so the login options follow the chosen broker.
     */
    private ConfigParser tradeCfg = null;
    /**
     * Read from the ini key LoginAuthCode/authcode in initViews; only the value 1 shows the
     * picture-code row and makes validateAuthCode compare input. It stays -1 until initViews runs.
     */
    private int authCodeMode = -1;
    private VerifyCodeUtils codeGenerator = new VerifyCodeUtils();
    /**
     * Code drawn by refreshAuthCode. It is null until that first runs, and initData only runs it
     * when authCodeMode is 1, which is the same condition under which validateAuthCode reads this
     * value.
     */
    private String verifyCode;
    /**
     * Keys are the positions 0..n-1 of the config entries, so get(i) works as a list index in the
     * choice dialogs and get(0) is the first configured entry.
     */
    private SparseArray<LoginOption> accountTypes = new SparseArray<>(); //帐号类型
    private SparseArray<LoginOption> authCodeTypes = new SparseArray<>();
    /**
     * Filled with titles by reply 36, given options by reply 37 and handed to RiskCheckActivity by
     * reply 39.
     */
    private List<RiskQuestion> riskQuestions = new ArrayList<>();
    /**
     * Code of the chosen verification method: 0 is the local picture code checked by
     * validateAuthCode, and 4 is the only code for which sendLoginRequest sends the typed code.
     * Set by refreshAuthCodeView, showAuthCodeTypeDialog and the machine-binding retry in
     * handleMessage2.
     */
    private int authType;//安全方式
    /**
     * Code of the chosen account type as sent in the login request; code 7 gets the 客户号 label,
     * every other code the 资金账号 label.
     */
    private int accountType;//账号类型
    private String account;
    private String password;
    /**
     * Holds the text of the verification field when the login reply arrives, and the new password
     * while a password change is pending; both end up in loginConfig.authPassword.
     */
    private String newPassword;
    private DialogUtils dialog;
    /**
     * While true, showErrorDialog does nothing, so an error dialog cannot cover the open server
     * picker.
     */
    private boolean addressSelecting;//地址列表是否打开
    /**
     * The first character after the first comma of the risk link; reused by each step of the 36,
     * 37, 39 questionnaire chain and passed on to RiskCheckActivity.
     */
    private String protocolIndex;//风险问卷

    /**
     * Addresses passed to loginTradeServer on a normal login; narrowed by filterAddressList to the
     * last selected server when that server is still listed.
     */
    private List<String> addressList;//交易地址列表

    /**
     * 加载交易配置
     */
    private void loadTradeConfig() {
        // applyBrokerInfo assigns a fresh config before calling here, so this lazy load only
        // matters on the first call.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both settings are lists of '|'-separated entries whose fields are separated by ','; for
        // account types field 1 (as StringUtils2 numbers fields) is the label and field 2 the
        // code.
        String accountTypeString = tradeCfg.getString("login", "账号类型", "");
        String authTypeString = tradeCfg.getString("login", "安全方式", "");
        // Kept on the app and later sent as configVersion in sendLoginRequest.
        app.fileVersion = tradeCfg.getString("base", "ver","");
        LogUtil.logWarnWithTag(TAG, "账号类型:" + accountTypeString);
        LogUtil.logWarnWithTag(TAG, "安全方式:" + authTypeString);
        // The pipe is escaped because split takes a regular expression. An empty setting still
        // splits into one empty entry, so the list is never empty and the get(0) fallback below
        // finds an element.
        String[] accountItems = accountTypeString.split("\\|");
        accountTypes.clear();

        if (accountItems.length > 0) {
            for (int i = 0; i < accountItems.length; i++) {
                LoginOption option = new LoginOption();
                option.label = StringUtils2.getField(accountItems[i], 1, ',');
                option.code = StringUtils2.getIntField(accountItems[i], 2, ',');
                StringUtils2.getIntField(accountItems[i], 3, ',');
                accountTypes.put(i, option);
            }
        }
        int lastAccountType;//用户上次登录登录的account_type
        // The last choice saved by showAccountTypeDialog; -1 means nothing was saved, so the first
        // configured entry is used.
        lastAccountType = app.spUtils.getInt("account_type_qq", -1);
        if (lastAccountType == -1) {
            lastAccountType = accountTypes.get(0).code;
        }
        // The same rule as in showAccountTypeDialog: code 7 gets the 客户号 label, anything else the
        // 资金账号 label.
        if (lastAccountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = lastAccountType;

        // Entries go in by position, as for account types, so that showAuthCodeTypeDialog can
        // index them.
        String[] authItems = authTypeString.split("\\|");
        authCodeTypes.clear();
        if (accountItems.length > 0) {
            for (int i = 0; i < authItems.length; i++) {
                LoginOption option = new LoginOption();
                option.label = StringUtils2.getField(authItems[i], 1, ',');
                // For verification methods the code is read from field 3, not field 2 as for
                // account types.
                option.code = StringUtils2.getIntField(authItems[i], 3, ',');
                StringUtils2.getIntField(authItems[i], 2, ',');
                authCodeTypes.put(i, option);

            }
        }
        // Runs after the list is rebuilt, so the button label, hint and input type match the
        // current broker's options.
        refreshAuthCodeView();
    }

    /**
     * 当登录用户之前已登录过，则删除该用户，重新更新最后登录
     */
    private void updateSavedAccount() {
        // Scans slots 0 through COUNTQQ and removes the first record whose account equals the
        // current one, so logging in again with the same account leaves one record. For example,
        // with COUNTQQ 3 and the account in slot 2, slot 2 is removed and the new record goes to
        // slot 4.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (BeanStoreUtils.loadBean(gson, storage, "QQ_Account" + i) != null
                    && TextUtils.equals(BeanStoreUtils.loadBean(gson, storage, "QQ_Account" + i).account, account)) {
                BeanStoreUtils.removeBean(storage, "QQ_Account" + i);
                break;
            }
        }
        // storeAccountRecord raises COUNTQQ before it saves, so the counter written next points at
        // the slot just filled.
        storeAccountRecord();
        // initViews reads this value back into app.COUNTQQ, so slot numbers keep rising across
        // launches.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCodeView() {
        // With no configured methods nothing changes and authType keeps its earlier value.
        if (authCodeTypes.size() > 0) {
            // The choice saved by showAuthCodeTypeDialog; -1 means none, so the first configured
            // code is used.
            int tempAuthCodeType = app.spUtils.getInt("auth_code_qq", -1);
            if (tempAuthCodeType == -1) {
                tempAuthCodeType = authCodeTypes.get(0).code;
            }

            // With a single method onClick never opens the choice dialog. Code 0 shows the picture
            // and hides the button; any other code hides the picture, shows the button with the
            // method's label and masks the numeric field.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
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
                    checkButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                // With several methods the button shows the label of the saved code; if the saved
                // code matches no entry, the button text is left as it was.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == tempAuthCodeType) {
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                // Unlike the single-method case the button stays visible here, because it opens
                // the method choice dialog.
                if (tempAuthCodeType == 0) {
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
            }
            // validateAuthCode and sendLoginRequest both read authType, so it is set only after
            // the view has been configured for it.
            authType = tempAuthCodeType;
        }
    }

    /**
     * 登录选项
     */
    private class LoginOption {
        /**
         * 标签
         */
        public String label = "";
        /**
         * 类型值
         */
        public int code;
    }

    /**
     * 输入框监听,主要监听输入框里是否有内容,有内容让后面的清除按钮显示
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the account field has text; clearing the field
            // through that button hides it again.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 保存当前登录时间
     */
    private void saveLoginTime() {
        // Local time in the pattern yyyy-MM-dd HH:mm:ss, stored under "login_time_qq".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = format.format(curDate);
        LogUtil.logInfo("当前时间：" + time);
        app.spUtils.putString("login_time_qq",time + "");
    }

    private void storeAccountRecord() {//账号记录
        // Raised before saving, so each new record takes the next unused slot and never overwrites
        // an existing one.
        app.COUNTQQ++;
        StockGroup r = new StockGroup();
        r.account = account;
        // The record keeps the account and the names of the login types from the server's account
        // info, each wrapped in a NameItem.
        for (BasicInfoResponse.LoginTypeItem item : app.qqAccountInfo.loginTypes) {
            String name = item.name;
            NameItem ni = new NameItem();
            ni.name = name;
            r.items.add(ni);
        }
        BeanStoreUtils.saveBean(r, gson, storage, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 显示可选交易服务器列表
     */
    private void showAddressPicker() {
        // Entries saved by applyBrokerInfo; nothing is shown when the list is null or empty.
        final List<String> rawAddrList = app.spUtils.getStringList("addr_trade_qq");
        String currentServer = app.mConnectAddress.address;
        if (rawAddrList != null && rawAddrList.size() >= 1) {
            List<String> opts = new ArrayList<>();
            int preIndex = 0;
            for (int c = 0; c < rawAddrList.size(); c++) {
                String addr = rawAddrList.get(c);
                // The display name is field 2 of the '|'-separated entry, as StringUtils2 numbers
                // fields.
                String name = StringUtils2.getField(addr, 2, '|');

                // Marks the entry that equals the connected address and preselects it; with no
                // match the first entry is preselected.
                if (TextUtils.equals(addr, currentServer)) {
                    preIndex = c;
                    opts.add(name + " (当前连接服务器)");
                    continue;
                }
                opts.add(name);
            }

            // Set before showing so showErrorDialog stays silent while the user is choosing; both
            // the choice and the dismiss listener clear it.
            addressSelecting = true;
            final SingleChoiceDialog dia = new SingleChoiceDialog(context);
            dia.setTitle("选择交易服务器");
            dia.setData(opts, preIndex, new SingleChoiceDialog.OnItemSelectedListener() {

                @Override
                public void onItemSelected(String label, int id) {
                    ArrayList<String> list = new ArrayList<>();
                    // opts was built in the same order as rawAddrList, so the chosen position
                    // indexes the raw address directly.
                    list.add(rawAddrList.get(id));
                    LogUtil.logWarn("address==选择==>" + list.get(0));
                    // Connects with only the chosen address, instead of the filtered addressList a
                    // normal login uses.
                    loginTradeServer(list);
                    addressSelecting = false;
                }
            });
            dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    addressSelecting = false;
                }
            });
            dia.show();
        }
    }

    /**
     * 显示修改密码
     */
    private void showChangePwdDialog() {
        // The confirm action passes this inflated view to modfiyPwd, which reads the three
        // password fields from it.
        View v = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        final OptionDialog optionDialog = new OptionDialog(context);
        optionDialog.setTitle("修改口令");
        optionDialog.setCustomView(v, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int id) {
                modfiyPwd(v);
            }
        });
        optionDialog.show();
    }

    /**
     * 显示风险告知
     */
    private void showRiskDialog() {
        // With no risk text the dialog is skipped and the login is finished at once.
        final String info = app.qqAccountInfo.loginConfig.riskInfo;//风险提示
        if (!TextUtils.isEmpty(info)) {

            final Bundle b = new Bundle();
            b.putString("dialog_content", info);
            // The dialog builds its buttons from this string; each clicked button's key, "0" to
            // "4", picks one of the branches below.
            String riskPositiveBottons = app.qqAccountInfo.loginConfig.riskButtons;
            b.putString("dialog_button", riskPositiveBottons);
            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(b);
            final String riskLevel = app.qqAccountInfo.loginConfig.riskLevel;

            sdxDialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(SDXFragmentDialog.ButtonItem button) {

                    sdxDialog.dismiss();//关闭Dialog

                    // Risk level empty or "0": key "0" stops without finishing and every other key
                    // finishes the login. The level checks that follow match neither value, so
                    // nothing more runs.
                    if (TextUtils.isEmpty(riskLevel) || "0".equals(riskLevel)) {
                        if ("0".equals(button.key)) return;
                        finishTradeLogin();
                    }
                    // Level "1": key "0" stops, keys "1" and "2" finish the login, and keys "3"
                    // and "4" open the risk test.
                    if ("1".equals(riskLevel)) {
                        if ("0".equals(button.key)) return;
                        if ("1".equals(button.key) || "2".equals(button.key)) {
                            finishTradeLogin();
                        }
                        if ("3".equals(button.key) || "4".equals(button.key)) {//风险测试
                            String risk_link = app.qqAccountInfo.loginConfig.riskLink;
                            if (!TextUtils.isEmpty(risk_link)) {
                                // A link starting with http opens in a browser. Any other link is
                                // read as a comma list whose second field starts with the
                                // questionnaire index; for example "x,5abc" gives "5", which
                                // starts the question request chain.
                                if (risk_link.toLowerCase().startsWith("http") || risk_link.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(risk_link);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] descs = risk_link.split(",");
                                    protocolIndex = descs[1].substring(0, 1);
                                    requestRiskProtocol(protocolIndex);
                                }
                            }
                            // Returning here keeps the test buttons from running the level "2"
                            // checks below.
                            return;
                        }
                    }

                    String txmode = app.qqAccountInfo.loginConfig.riskAnswerMode;
                    // Level "2": when riskAnswerMode is "1" the key is sent to the trading server
                    // as the answer. Key "0" only sends it, keys "1" and "2" also finish the
                    // login, and keys "3" and "4" open the risk test.
                    if ("2".equals(riskLevel)) {
                        if ("0".equals(button.key)) {
                            if ("1".equals(txmode)) {
                                sendRiskResult(button.key);//提交测评结果给交易服务器
                            }
                        } else if ("1".equals(button.key) || "2".equals(button.key)) {
                            if ("1".equals(txmode)) {
                                sendRiskResult(button.key);//提交测评结果给交易服务器
                                finishTradeLogin();
                            } else {
                                finishTradeLogin();
                            }
                        }
                        if ("3".equals(button.key) || "4".equals(button.key)) {//风险测试
                            String risk_link = app.qqAccountInfo.loginConfig.riskLink;
                            if (!TextUtils.isEmpty(risk_link)) {
                                if (risk_link.toLowerCase().startsWith("http") || risk_link.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(risk_link);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] descs = risk_link.split(",");
                                    protocolIndex = descs[1].substring(0, 1);
                                    requestRiskProtocol(protocolIndex);
                                }
                            }
                        }
                    }

                }
            });
            sdxDialog.show(getFragmentManager(), "riskInfo");
        } else {
            finishTradeLogin();
        }
    }

    /**
     * 验证码验证
     */
    private boolean validateAuthCode() {
        // Only the picture-code method is checked on the device; every other method passes and is
        // checked by the server.
        if (authType != 0) {
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        // When authCodeMode is not 1 no picture code was generated, so the check passes.
        if (authCodeMode == 1) {
            if (authCode.length() < 1) {
                showMessage("请输入验证码!");
                return false;
            } else if (verifyCode.equals(authCode)) {
                return true;
            } else {
                showMessage("验证码不正确!");
                // A wrong entry draws a new code, so the next attempt has to match the new
                // picture.
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }
    private void refreshAuthCode() {

        // Each call makes a new four-character code and redraws it; the connection error handlers
        // also call this so a failed login never reuses a code.
        verifyCode = codeGenerator.randomCode(4);
        authCodeIcon.setBackgroundDrawable(codeGenerator.createCodeImage(verifyCode));
        codeGenerator.createCodeImage(verifyCode).getBitmap().recycle();
        // Debug builds fill the field with the code when the picture method is active; release
        // builds clear the field.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(verifyCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    private void finishTradeLogin() {
        // When the flag is "1" the user must change the password first, and the success steps run
        // after reply 25 instead.
        String cypt = app.qqAccountInfo.loginConfig.changePwdFlag;
        if ("1".equals(cypt)) {
            showChangePwdDialog();
        } else {
            // Marks the session as logged in before onTradeLoginSucceeded, then closes the host
            // activity.
            app.isTradeLogin = true;
            onTradeLoginSucceeded();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 修改密码
     */
    public void modfiyPwd(View v) {
        // The fields are read from the dialog view passed in, not from the screen's own password
        // field.
        EditText pwdEdit = (EditText) v.findViewById(R.id.et_pwd);
        EditText newEdit = (EditText) v.findViewById(R.id.et_newPwd);
        EditText confirmEdit = (EditText) v.findViewById(R.id.et_confirmPwd);
        // The checks run in order: old, new and confirm must be non-empty and new must equal
        // confirm. The first failure shows a toast and stops without sending.
        String oldPwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so that reply 25 can store it as loginConfig.authPassword.
        newPassword = newPwd;
        sendChangePwdRequest(oldPwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        getActivity();
        // Request 1 is the AuthCodeActivity started in getLayoutId; cancelling it closes the host
        // activity as well.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x241) {
            String acc = intent.getStringExtra("account_qq_zjzh");
            accountEdit.setText(acc);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade://登录交易
                // Stored in fields because the machine-binding retry in handleMessage2 and
                // onTradeLoginSucceeded reuse them.
                account = accountEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!validateAuthCode()) {
                    return;
                }
                // 判断是否已授予 READ_PHONE_STATE 权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
                    // Request code 0x7A must match the case in onRequestPermissionsResult, which
                    // goes on with the login whether or not permission is given.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 0x7A);
                } else {
                    // Permission was granted earlier, so the device IDs are read and the
                    // connection starts at once.
                    LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
                    // 初始化 imei 和imsi

                    app.IMEI = DeviceUtils2.getImei(getActivity());
                    app.IMSI = DeviceUtils2.getImsi(getActivity());
                    loginTradeServer(addressList);

                }

                break;

            case R.id.layout_loginqq_on://显示进度条
                //分钟进度显示
                loginPopup = new TimePopup(getActivity(), 0);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);//设置加载动画
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopup.isShowing();
                    // The chosen minutes are saved under "ProgressTimeQQ_progress" and copied to
                    // app.ProgressTimeQQ; initData restores them on the next launch.
                    loginPopup.setMinutePickerListener(new TimePopup.MinutePickerListener() {
                        @Override
                        public void onMinuteSelected(String result) {
                            minuteText.setText(result + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", result);
                            app.ProgressTimeQQ = result;
                        }
                    });
                }
                break;

            case R.id.iv_user://调用最后的登录记录
                // Started for a result so that a chosen account can come back through
                // onActivityResult.
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);//从登录界面跳转到帐号记录页标志
                startActivityForResult(intent, 0);
                break;

            case R.id.iv_authCode://刷新验证码
                refreshAuthCode();
                break;

            case R.id.iv_accType://点击账户类型，弹出对话框
                LogUtil.logWarnWithTag(TAG, "点击选择账号类型" + accountTypes.size());
                // With one or no account type there is nothing to choose, so no dialog opens.
                if (accountTypes.size() <= 1) return;
                showAccountTypeDialog(accountTypes);
                break;

            case R.id.bt_check://验证码类型
                // Same as for account types: a single method needs no choice dialog.
                if (authCodeTypes.size() <= 1) return;
                showAuthCodeTypeDialog(authCodeTypes);
                break;

            case R.id.tv_clear://清除内容
                // The text watcher hides the clear button once the field is empty.
                accountEdit.setText("");
                break;
            default:
                break;

        }
    }

    /**
     * 选择券商列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder obj) {
        // Broker choices arrive as events on the main thread; an event without an item is ignored.
        TypedValue demo = obj.getItem();
        if (demo == null) {
            return;
        }
        applyBrokerInfo(demo);
        // Saved so that initBase can rebuild the broker on the next launch.
        app.spUtils.putInt("brokers_code", demo.code);
        app.spUtils.putString("brokers_name", demo.name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // The result arrays are empty when the request is cancelled, which counts as a denial
            // here.
            case 0x7A: { // 接受权限后,初始化IMIE 和IMSI
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils2.getImei(context);
                    app.IMSI = DeviceUtils2.getImsi(context);
                    loginTradeServer(addressList);
                } else {
                    // A denial still lets the login go on, with fixed strings stored as the device
                    // IDs.
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    loginTradeServer(addressList);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 连接交易服务器
     */
    private void loginTradeServer(List<String> addrList) {
        // Cleared first so error dialogs from this attempt can appear.
        addressSelecting = false;
        showLoading("登录中，请稍侯...");
        // Builds the connection from the given addresses; a null connection afterward means none
        // could be used, and the loading indicator is removed.
        app.initQqTradeNet(addrList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissLoading();
        } else {
            // The handler is set before connecting so that the replies to this attempt reach
            // handleMessage2.
            app.mTradeqqNet.setHandler(handler);
            LogUtil.logWarnWithTag(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
            // A new connection is opened when needed; an open one goes straight to login with the
            // fixed string.
            if (!app.mTradeqqNet.isConnected()) {
                app.mTradeqqNet.connect();
            } else {
                app.mTradeqqNet.login("20090514.01");
            }
        }

    }

    /**
     * 提交测评结果
     */
    private void sendRiskResult(String type) {
        // Sends the clicked button key as the answer, using the account and password that reply
        // 100 with arg1 1 stored in loginConfig.
        app.mTradeqqNet.setHandler(handler);
        SecurityDetail param = new SecurityDetail();
        param.account = app.qqAccountInfo.loginConfig.account;
        param.password = app.qqAccountInfo.loginConfig.password;
        param.answer = type;
        app.mTradeqqNet.sendQuery4(param);
    }

    private void requestRiskProtocol(String index) {
        // First step of the questionnaire chain; handleMessage2 handles request type 36 by
        // building riskQuestions and then calling requestProtocolDetail.
        app.mTradeqqNet.setHandler(handler);
        SecurityDetail param = new SecurityDetail();
        param.account = app.qqAccountInfo.loginConfig.account;
        param.password = app.qqAccountInfo.loginConfig.password;
        param.protocolIndex = index;//问卷编号

        app.mTradeqqNet.sendQuery36(param);
    }

    private void requestProtocolDetail(String index) {
        // Second step: handleMessage2 handles request type 37 by adding options to the questions
        // already built, then calls submitProtocolAnswer.
        app.mTradeqqNet.setHandler(handler);
        SecurityDetail param = new SecurityDetail();
        param.account = app.qqAccountInfo.loginConfig.account;
        param.password = app.qqAccountInfo.loginConfig.password;
        param.protocolIndex = index;//问卷编号

        app.mTradeqqNet.sendQuery37(param);
    }

    private void submitProtocolAnswer(String index) {
        // Last step: handleMessage2 handles request type 39 by reading the paper title and opening
        // RiskCheckActivity.
        app.mTradeqqNet.setHandler(handler);
        SecurityDetail param = new SecurityDetail();
        param.account = app.qqAccountInfo.loginConfig.account;
        param.password = app.qqAccountInfo.loginConfig.password;
        param.protocolIndex = index;//问卷编号

        app.mTradeqqNet.sendQuery39(param);
    }

    /**
     * 交易登录成功
     */
    private void onTradeLoginSucceeded() {
        // The heartbeat starts on its own thread so the UI thread is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.mTradeqqNet.startHeartbeat();
            }
        }).start();
        // initData reads this key to fill the account field on the next launch.
        app.spUtils.putString("account_qq", account);
        // Moves this account's record to the newest slot and saves the counter.
        updateSavedAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    @Override
    public int getLayoutId() {
        // A side effect of layout lookup: with the SMS switch on and no saved phone, the code page
        // opens first with request 1, and cancelling it closes the screen in onActivityResult.
        if ((app.getMIniFile().readInt("SmsSwitch", "switch", 0) == 1) && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);//从登录页面跳到验证码页面的标志
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initData() {
        // initBase may call applyBrokerInfo, which loads the trade config itself, so the config
        // can be read twice here.
        initBase();
        loadTradeConfig();
        String acc = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(acc)) {
            accountEdit.setText(acc);//设置账号
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());//设置输入框光标位置
        }
        //设置分钟数
        String time = app.spUtils.getString("ProgressTimeQQ_progress");//加载用户上次设置的时间
        if (!TextUtils.isEmpty(time)) {//如果当前用户已保存过设置的时间
            minuteText.setText(time + "分钟");//设置最后一次设置的时间
            app.ProgressTimeQQ = time;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");//设置最后一次设置的时间
        }
        // authCodeMode was read in initViews; only mode 1 shows the code row and draws the first
        // code.
        if (authCodeMode == 1) {//如果登录要验证码方式开启
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);//当登录方式为不需验证码
        }

        // On startup the login uses the last selected server when it is still in the saved list,
        // and the full list otherwise.
        List<String> rawAddrList = app.spUtils.getStringList("addr_trade_qq");
        String lastSelectServer = app.spUtils.getString("select_addr_trade_qq");
        addressList = filterAddressList(rawAddrList, lastSelectServer);
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read here so initData already has the mode when it decides whether to show the code row.
        authCodeMode = app.getMIniFile().readInt("LoginAuthCode", "authcode", 0);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);//账户类型
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        accountIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);//验证码输入框
        authCodeIcon = (ImageView) rootView.findViewById(R.id.iv_authCode);//验证码背景图
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearView = (TextView) rootView.findViewById(R.id.tv_clear);//清除
        storage = PrefsHelper.getInstance(context);
        // Restores the record counter so new account records continue after the highest slot used.
        app.COUNTQQ = app.spUtils.getIntValue("QQACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);//选择验证码类型
        accountEdit.addTextChangedListener(accountTextWatcher);

        bindClickListeners();
    }

    /**
     * 初始化基本数据
     */
    public void initBase() {
        // The ini int is turned into a string; any value other than 0 returns at once and leaves
        // broker selection off.
        String jys = app.getMIniFile().readInt("login", "qsdm", -1) + "";
        if (!jys.equals("0")) return;
        // A saved broker code of 0 counts as no broker, and the name shows a prompt instead.
        if (app.spUtils.getIntValue("brokers_code") != 0) {
            app.mBrokersInfo = new TypedValue();
            app.mBrokersInfo.code = app.spUtils.getIntValue("brokers_code");
            app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row opens the broker list only when no broker is set or the stock login is
        // not active.
        if (app.mBrokersInfo == null || !app.isGpLogin) {//未选券商或未登录股票时，可以选择券商
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 绑定点击监听
     */
    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        accountIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * 点击选择券商
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Opens the broker list; the choice comes back through onEvent.
            if (arg0.getId() == R.id.rl_account) {
                Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }

        }
    };

    /**
     * 发送修改密码请求
     */
    private void sendChangePwdRequest(String oldPwd, String newPwd, int type) {
        // Uses the account and password that reply 100 with arg1 1 stored in loginConfig, so it
        // only works after the login reply.
        app.mTradeqqNet.setHandler(handler);
        WithdrawInfo param = new WithdrawInfo();
        param.account = app.qqAccountInfo.loginConfig.account;
        param.password = app.qqAccountInfo.loginConfig.password;
        param.oldPassword = oldPwd;
        param.newPassword = newPwd;
        param.pwdType = type;
        app.mTradeqqNet.sendRequest25(param);
    }

    @Override
    public void handleMessage2(Message msg) {
        // Type 100 is a successful reply, with arg1 naming the request; 204, 106 and 102 are
        // failure paths.
        switch (msg.what) {
            case 100:
                int requestType = msg.arg1;
                // Sub type 0 re-reads the fields before sending the login request; the
                // verification field's text is held in newPassword until the login reply stores
                // it.
                if (requestType == 0) {
                    account = accountEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                    newPassword = authCodeEdit.getText().toString().trim();
                    startTradeLogin(account, password, accountType);

                } else if (requestType == 1) {//登录交易服务
                    dismissLoading();
                    // The login choices are kept on loginConfig so the risk, questionnaire and
                    // password requests can reuse them.
                    app.qqAccountInfo.loginConfig.authType = authType;
                    app.qqAccountInfo.loginConfig.accountType = accountType;
                    app.qqAccountInfo.loginConfig.password = password;
                    app.qqAccountInfo.loginConfig.authPassword = newPassword;
                    app.spUtils.putString("ACCOUNT" + account, password);
                    app.hasMessageDialog = true;
                    // With risk assessment on, the account hint (if any) is shown first with a
                    // single OK button, and its click goes on to showRiskDialog.
                    if (app.qqSdxEnable) { //启用风险测评

                        String info = app.qqAccountInfo.loginConfig.accountHint;
                        if (!TextUtils.isEmpty(info)) {//先显示风险告知话术
                            final Bundle b = new Bundle();
                            b.putString("dialog_content", info);
                            String buttons_sdx_str = getString(R.string.ql_ok);
                            b.putString("dialog_button", buttons_sdx_str);
                            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(b);
                            sdxDialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.ButtonItem button) {
                                    sdxDialog.dismiss();//关闭Dialog
                                    showRiskDialog();
                                }
                            });
                            sdxDialog.show(getFragmentManager(), "accounthint");//显示Dialog
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        finishTradeLogin();
                    }
                } else if (requestType == 25) {//修改密码返回
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.loginConfig.authPassword = newPassword;
                    app.isTradeLogin = true;
                    onTradeLoginSucceeded();
                    saveLoginTime();
                    getActivity().finish();
                } else if (requestType == 36) {//风险问卷
                    // The question list is rebuilt from scratch. Each row becomes one question
                    // numbered by row position, so row 0 gets the title "1、" followed by its text.
                    RecordTable table = (RecordTable) msg.obj;
                    riskQuestions.clear();
                    int rc = table.getRowCount();

                    for (int i = 0; i < rc; i++) {
                        table.seekRow(i);
                        //问题编号
                        int typeNum = table.getInt(682);
                        //问题内容
                        String content = table.getString(685);
                        RiskQuestion question = new RiskQuestion();
                        //填写问题编号，回答时的标志
                        question.id = typeNum;
                        question.number = i + 1;
                        //填写问题内容
                        question.title = question.number + "、" + content;
                        riskQuestions.add(question);
                    }
                    // The next request in the chain reuses the same protocolIndex.
                    requestProtocolDetail(protocolIndex);
                } else if (requestType == 37) {//获取问卷选项
                    RecordTable table = (RecordTable) msg.obj;
                    int rc = table.getRowCount();
                    for (int i = 0; i < rc; i++) {
                        table.seekRow(i);
                        //选项内容
                        String content = table.getString(687);
                        //问题编号
                        int typeNum = table.getInt(682);

                        //从问卷条目中查到数据,放到条目对应的答案中
                        RiskQuestion question = RiskQuestion.findById(typeNum, riskQuestions);
                        if (question != null) {
                            question.options.add(content);
                        }
                    }
                    submitProtocolAnswer(protocolIndex);
                } else if (requestType == 39) {//问卷标题
                    // The list is passed as Serializable, which works because riskQuestions was
                    // created as an ArrayList.
                    String total = ((RecordTable) msg.obj).getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle b = new Bundle();
                        b.putString("paper_title", total);
                        b.putString("protical_index", protocolIndex);
                        b.putInt("from_where", 1);
                        //传递经测评后的question
                        b.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(b);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // A connection error hides loading and shows the server dialog when a network is
            // present, or a toast when it is not.
            case 204://连接错误
                dismissLoading();
                if (DeviceUtils2.isNetworkAvailable(context)) {//有网络
                    showErrorDialog("连接交易服务器失败!");
                } else {//无网络
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // A request error clears the login flag; arg1 1 means a connection failure and offers
            // the server picker, otherwise a String payload is shown as a toast.
            case 106://请求错误
                dismissLoading();
                app.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;

            // Failure text from the server. Broker 34 with the machine-binding message retries the
            // login at once with authType 1 and keeps loading visible.
            case 102:
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    if (app.getMIniFile().readInt("login", "qsdm", 0) == 34 && error.contains("您的账户已做过机器绑定")) {
                        LogUtil.logInfo("您的账户已做过机器绑定");
                        authType = 1;
                        startTradeLogin(account, password, accountType);
                        return;
                    } else {
                        dismissLoading();
                        // Connection failure text gets the dialog that offers the server picker.
                        // This return and the retry's return both skip the code refresh at the
                        // end.
                        if (error.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        } else {
                            // Other messages are shown only when no error dialog is already
                            // visible.
                            if (dialog == null || !dialog.isShowing()) {
                                showMessage((String) msg.obj);
                            }
                        }
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 查询配置文件中是否含有此券商对应的服务器地址
     */
    private void applyBrokerInfo(TypedValue demo) {
        // The icon resource is named "appicon_" plus the broker code; getIdentifier returns 0 when
        // no such mipmap exists, and then the default icon is used.
        brokerNameText.setText(demo.name);
        app.mBrokersInfo = demo;
        String iconName = "appicon_" + demo.code; //图标
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        LogUtil.logWarnWithTag(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        // The set merges the cloud list and the bundled brokers.cfg list without duplicates; the
        // saved list then follows HashSet order, not the source order.
        HashSet<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {//云配置
            LogUtil.logWarnWithTag(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' in the list is the upper bound for the addrN keys tried, and the
            // loop stops at the first missing key. For "addr1=a|n,addr2=b|m" the count is 2, so
            // addr1 and addr2 are read.
            int sl = countOccurrences(serverAddrList, "|") ;
            for (int c = 1; c <= sl; c++) {
                String fullDesc = StringUtils2.getValue(serverAddrList, "addr" + c, '=', ',');
                if (TextUtils.isEmpty(fullDesc))
                    break;
                // Only entries that name this broker and do not contain 股票 are kept, and only the
                // part before the first '|' is added.
                if (fullDesc.contains(demo.name) && !fullDesc.contains("股票")) {
                    LogUtil.logWarnWithTag(TAG, "serveraddr:" + fullDesc);
                    addrSet.add(fullDesc.split("\\|")[0]);
                }
            }
        }
        ConfigParser cp = new ConfigParser();
        cp.parse(cp.readAsset(context, "brokers.cfg"));//地址本地读取
        String addrList = cp.getString("addr_list", "add", "");
        LogUtil.logWarnWithTag(TAG, "addrList=" + addrList);
        int sl = countOccurrences(addrList, "|") ;
        for (int c = 1; c <= sl; c++) {
            String fullDesc = StringUtils2.getValue(addrList, "addr" + c, '=', ',');
            if (TextUtils.isEmpty(fullDesc))
                break;
            if (fullDesc.contains(demo.name) && !fullDesc.contains("股票")) {
                LogUtil.logWarnWithTag(TAG, "localaddr:" + fullDesc);
                addrSet.add(fullDesc.split("\\|")[0]);
            }
        }

        List<String> addrList1 = new ArrayList<>();
        addrList1.addAll(addrSet);
        for (String s : addrList1) {
            LogUtil.logWarnWithTag(TAG, "Final addr--->" + s);
        }
        // Saved for showAddressPicker and the next initData.
        app.spUtils.putStringList(addrList1, "addr_trade_qq");
        addressList = filterAddressList(addrList1, app.spUtils.getString("select_addr_trade_qq"));
        // Resetting the configuration and reloading it makes the account and verification options
        // match the new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    private List<String> filterAddressList(List<String> rawAddrList, String lastSelectServer) {
        List<String> resultAddrList = new ArrayList<>();
        // The last selected server only has to appear inside an entry; the first such entry is
        // kept alone. For example, with "s2" and entries "s1:1" and "s2:1", only "s2:1" is
        // returned.
        if (!TextUtils.isEmpty(lastSelectServer)) {
            for (String rawAddr : rawAddrList) {
                if (rawAddr.contains(lastSelectServer)) {
                    resultAddrList.add(rawAddr);
                    break;
                }
            }
        }
        // With no saved choice or no match, rawAddrList itself is returned, so the result can be
        // null when the input is null.
        if (resultAddrList.size() == 0) {
            return rawAddrList;
        }
        return resultAddrList;
    }

    /**
     * 显示登录错误信息
     */

    private void showErrorDialog(String msg) {
        // Silent while the address picker is open.
        if (addressSelecting) return;
        try {
            // Any dialog already showing is closed and replaced, so only one error dialog is
            // visible at a time.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, "提示", msg, null, true);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server picker, so the user can retry on another address.
                    showAddressPicker();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogUtil.logInfo(TAG + "--->DialogShow:" + e.toString());
        }

    }

    private void showAuthCodeTypeDialog(final SparseArray<LoginOption> authcodetypes) {
        // The dialog preselects the entry whose code equals authType, or the first entry when none
        // does.
        int ap = 0;
        String[] types = new String[authcodetypes.size()];
        for (int a = 0; a < authcodetypes.size(); a++) {
            if (authcodetypes.get(a).code == authType) {
                ap = a;
            }
            types[a] = authcodetypes.get(a).label;
        }

        OptionDialog optionDialog = new OptionDialog(getActivity());
        optionDialog.setItems(types, ap, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int id) {
                // Saved under "auth_code_qq", which refreshAuthCodeView reads back on the next
                // config load.
                app.spUtils.putInt("auth_code_qq", authcodetypes.get(id).code);//选择的验证码类型
                authType = authcodetypes.get(id).code;
                // Switching to code 0 draws a new picture code right away; any other code hides
                // the picture and masks the field.
                if (authcodetypes.get(id).code == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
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
     * 统计子串在字符串中出现的次数
     */
    private int countOccurrences(String haystack, String needle) {
        // The start value -2 only serves to begin the first search at position 0; each later
        // search starts one past the last match. For "a|b|c" and "|" the result is 2.
        int n = 0 ;
        for (int index = -2; index != -1;) {
            if (index == -2) {
                index = -1;
            }
            index = haystack.indexOf(needle, index + 1);
            if(index != -1)
                n ++ ;
        }
        return n ;
    }

    /**
     * 选择账号类型对话框
     */
    private void showAccountTypeDialog(final SparseArray<LoginOption> selectAccountTypes) {
        // Preselects the entry whose code equals the current accountType, or the first entry when
        // none does.
        int ap = 0;
        String[] types = new String[selectAccountTypes.size()];
        for (int a = 0; a < selectAccountTypes.size(); a++) {
            if (selectAccountTypes.get(a).code == accountType) {
                ap = a;
            }
            types[a] = selectAccountTypes.get(a).label;
        }
        // 和上面重复代码
        OptionDialog optionDialog = new OptionDialog(getActivity());
        optionDialog.setItems(types, ap, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int id) {
                // Saved under "account_type_qq", which loadTradeConfig reads back.
                app.spUtils.putInt("account_type_qq", selectAccountTypes.get(id).code);
                accountType = selectAccountTypes.get(id).code;
                if (selectAccountTypes.get(id).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        optionDialog.show();
    }

    /**
     * 启动交易登录
     */

    public void startTradeLogin(final String account, final String password, final int accountType) {
        // The login waits for the address lookup; on failure it falls back to the device's local
        // address, so a request is sent either way.
        IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
            @Override
            public void onSuccess(String ip) {
                sendLoginRequest(account, password, accountType, ip);
            }

            @Override
            public void onFailure() {
                sendLoginRequest(account, password, accountType, DeviceUtils2.getLocalIpAddress());
            }
        });
    }

    private void sendLoginRequest(String account, String password, int accountType, String ip) {
        LogUtil.logWarnWithTag(TAG, "IMEI:" + app.IMEI);
        // The handler is set again so that the login reply reaches handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        LoginRequest param = new LoginRequest();
        param.accountType = accountType;
        param.clientType = 6;
        param.loginFlag = 0;
        param.account = account;
        param.password = password;
        param.phone = app.spUtils.getString("phone");
        param.ip = ip;
        param.deviceInfo = DeviceUtils2.getDeviceInfo(context);
        param.imei = app.IMEI;
        param.imsi = app.IMSI;
        param.version = "V5.2.0.43(20200319-1)";
        param.yybCode = app.yybCode;
        String os_version = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the typed code; every other method sends an empty code.
        if (authType == 4) {
            param.authType = authType;
            param.authCode = authCodeEdit.getText().toString().trim();
        } else {
            param.authType = authType;
            param.authCode = "";
        }
        param.configVersion = app.fileVersion;
        app.mTradeqqNet.sendLoginRequest(param);
        // The sent request is also kept as JSON in app.qqLoginJson.
        app.qqLoginJson = new Gson().toJson(param);
    }
}
