/*
 * Hosts the main screen: a bottom radio-button tab bar built from the ini file's "main" section, a
 * fragment for each tab, and the dialogs shown at start-up. Checking a tab runs onCheckedChanged,
 * which may first send the user to a login screen when the trade tab is chosen. The login result
 * comes back through onActivityResult and the message handler, or through a sticky LoginEvent, and
 * either reopens the trade tab or restores the previous one. The tab group is looked up in
 * initEvents and must exist before initListeners adds buttons and loadData attaches the listener.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QLDataLoad;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.common.service.ImportantNoticeService;
import com.sellalia.hq.fragment.QQBDFragment;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.fragment.MoreFragment;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.policy.fragment.PolicySelectFragment;
import com.sellalia.utils.AssetUtils;
import com.sellalia.utils.BrokerNames;
import com.sellalia.utils.CompoundDrawables;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.resourceids.ResourceIds;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Radio-button ids equal the menu position i, and the same number is used as the index into
 * fragments, so menu entry i always shows fragment i.
 */
public class QLMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = QLMainActivity.class.getSimpleName();
    private RadioGroup tabGroup;
    /**
     * Number of menu entries to read, taken from the ini key main/num; zero gives an empty tab
     * bar.
     */
    private int menuCount = 0;
    /**
     * Time of the last back press that showed the exit hint, in milliseconds; 0 means the next
     * press always shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Filled by initFragments in a fixed order of five fragments, so any checked tab id must lie
     * between 0 and 4.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Index of the fragment now shown; -1 means none has been shown yet, which is why the hide
     * step is skipped for it.
     */
    private int currentIndex = -1;
    /**
     * Tab restored after recreation; read in initData and checked in initListeners, defaulting to
     * the first tab.
     */
    private int savedPosition = 0;

    private TradeFragment tradeFragment = null;
    /**
     * Id of the tab whose label matches the trade label; stays -1 if no entry matches, so no tab
     * ever triggers the login checks.
     */
    private int tradeTabId = -1;
    /**
     * Set when ini HaveStock/isHave is 1 and selects which login flow onCheckedChanged uses for
     * the trade tab.
     */
    private boolean hasHolding = false;

    /**
     * Restores the saved tab, loads the layout and makes sure the stored query settings exist
     * before anything reads them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position");
            LogUtil.logVerboseWithTag(TAG, "savedInstanceState index:" + currentIndex);
        }
        setContentView(R.layout.ql_activity_main);

        String dataString = PrefsHelper.getInstance(this).getString("k_setingdata");
        // Cleared on every start of this screen, so the flag never survives from an earlier
        // launch.
        PrefsHelper.getInstance(this).putBoolean("is_pingcang", false);
        // Writes a default QueryConfig as JSON only when nothing is stored yet, so settings a user
        // already saved are kept.
        if (dataString == null || dataString.isEmpty()) {
            Gson gson = new Gson();
            QueryConfig queryConfig = new QueryConfig();
            PrefsHelper.getInstance(this).putString("k_setingdata", gson.toJson(queryConfig));
        }

        // In SDK mode the T-menu is emptied and reloaded through QLDataLoad; its results arrive
        // later as message 100 in handleHandlerMessage.
        if (app.getIsOpenSdk()) {
            LogUtil.logWarnWithTag(TAG, "认证请求T型菜单" + app.mHqNet + "tmenu:" + app.mTMenu);
            app.mTMenu.items.clear();
            QLDataLoad.getInstance(this).init();
        } else {
            // Otherwise only a null list is replaced, so the code that later fills items by
            // position has a list to work on.
            if (app.mTMenu.items == null) {
                app.mTMenu.items = new ArrayList<>();
            }
        }
    }

    /**
     * Shows the agreement dialog only when ini PrivacyProtocol/protocol is 1 and the user has not
     * yet accepted, that is, the stored yinSiXieYiAndMianZe flag is not true.
     */
    private void showPrivacyDialog() {
        //协议 int protocol=1,有
        if (iniFile.readInt("PrivacyProtocol", "protocol", 0) == 1) {
            if (!app.spUtils.getBoolean("yinSiXieYiAndMianZe", false)) {
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi_item, null, false);
                TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
                RelativeLayout re_ysxy = (RelativeLayout) inflate.findViewById(R.id.re_ysxy);
                CheckBox cb_ysxy = (CheckBox) inflate.findViewById(R.id.cb_ysxy);
                RelativeLayout re_mzsm = (RelativeLayout) inflate.findViewById(R.id.re_mzsm);
                CheckBox cb_mzsm = (CheckBox) inflate.findViewById(R.id.cb_mzsm);
                Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
                Button btn_confirm = (Button) inflate.findViewById(R.id.btn_confirm);
                TextView tv_ysxy = (TextView) inflate.findViewById(R.id.tv_ysxy);
                TextView tv_mzsm = (TextView) inflate.findViewById(R.id.tv_mzsm);

                tv_title.setText(iniFile.readString("PrivacyProtocol", "dialogtitle", ""));
                String yingsicontent = iniFile.readString("PrivacyProtocol", "yingsicontent", "");
                String mianzecontent = iniFile.readString("PrivacyProtocol", "mianzecontent", "");
                // A section whose text is empty in the ini file is hidden, and the checkbox rules
                // below then ignore that row.
                if (!StringUtils.isEmpty(yingsicontent)) {
                    tv_ysxy.setText(yingsicontent);
                } else {
                    re_ysxy.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(mianzecontent)) {
                    tv_mzsm.setText(mianzecontent);
                } else {
                    re_mzsm.setVisibility(View.GONE);
                }
                // Confirm starts disabled and is enabled only by the checkbox listeners once every
                // visible box is ticked.
                btn_confirm.setEnabled(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_translucent);
                builder.setCancelable(false); //点击外部不可dismiss
                final AlertDialog dialog = builder.create();
                dialog.setView(inflate, 0, 0, 0, 0);  //消除对话框和边框距离
                dialog.show();

                tv_ysxy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With broker id 43 the privacy text opens a web page; any other id shows
                        // the bundled asset text in a second dialog.
                        if (app.getQSIDFromMIniFile() == 43) {
                            openPrivacyPage();
                        } else {
                            showPrivacyDetailDialog("0");
                        }
                    }
                });

                tv_mzsm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With broker id 43 the disclaimer link calls initScreenSize instead of
                        // showing the asset text.
                        if (app.getQSIDFromMIniFile() == 43) {
                            initScreenSize();
                        } else {
                            showPrivacyDetailDialog("1");
                        }
                    }
                });

                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acceptance is stored, so the dialog is not shown again on later starts.
                        app.spUtils.putBoolean("yinSiXieYiAndMianZe", true);
                        dialog.dismiss();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.spUtils.putBoolean("yinSiXieYiAndMianZe", false);
                        dialog.dismiss();
                        // Declining ends the whole process unless the broker id is 31, in which
                        // case only the dialog closes and the app stays open.
                        if (app.getQSIDFromMIniFile() != 31) {
                            System.exit(0);
                        }
                    }
                });

                cb_ysxy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.cb_ysxy) {
                            // When both rows are visible both boxes must be ticked; for example,
                            // ticking only this one leaves confirm disabled and gray.
                            if (re_mzsm.getVisibility() == View.VISIBLE) {
                                if (cb_ysxy.isChecked() && cb_mzsm.isChecked()) {
                                    btn_confirm.setEnabled(true);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_blue));
                                } else {
                                    btn_confirm.setEnabled(false);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_gray));
                                }
                            } else {
                                // With the disclaimer row hidden, this box alone decides whether
                                // confirm is enabled.
                                if (cb_ysxy.isChecked()) {
                                    btn_confirm.setEnabled(true);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_blue));
                                } else {
                                    btn_confirm.setEnabled(false);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_gray));
                                }
                            }
                        }
                    }
                });
                cb_mzsm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.cb_mzsm) {
                            // Same rule as the other checkbox, checked from this side: both boxes
                            // are needed only while the privacy row is visible.
                            if (re_ysxy.getVisibility() == View.VISIBLE) {
                                if (cb_ysxy.isChecked() && cb_mzsm.isChecked()) {
                                    btn_confirm.setEnabled(true);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_blue));
                                } else {
                                    btn_confirm.setEnabled(false);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_gray));
                                }
                            } else {
                                if (cb_mzsm.isChecked()) {
                                    btn_confirm.setEnabled(true);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_blue));
                                } else {
                                    btn_confirm.setEnabled(false);
                                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.ql_yinsi_gray));
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    private void afterDataInit() {

    }

    @Override
    public void initViews() {
    }

    /**
     * Builds the five fragments in tab order 0 to 4; this order must match the order of menu
     * entries in the ini file.
     */
    private void initFragments() {
        SyFragment syFragment = new SyFragment();
        ZxFragment zxFragment = new ZxFragment().withBackButton(false);
        QQBDFragment qqbdFragment = new QQBDFragment();
        PolicySelectFragment policyFragment = new PolicySelectFragment();
        MoreFragment moreFragment = new MoreFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", false);
        SettingFragment settingFragment = SettingFragment.newInstance(bundle);

        int qsid = iniFile.readInt("login", "qsdm", 0);

        fragments.add(syFragment);
        fragments.add(zxFragment);
        fragments.add(qqbdFragment);
        // Kept in a field so onCheckedChanged can read and set its currentTab when choosing the
        // login flow.
        tradeFragment = new TradeFragment();
        fragments.add(tradeFragment);

        // 第5个菜单为"更多"时显示更多菜单(设置在其中)
        fragments.add(iniFile.readString("main", "menu5", "").startsWith("更多") ? moreFragment : settingFragment);
    }

    @Override
    public void loadData() {
        // Attached here, after the buttons exist, so later changes to the checked button switch
        // fragments.
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the shown index, which initData reads back as savedPosition when the screen is
        // recreated.
        outState.putInt("position", currentIndex);
    }

    /**
     * Opens the privacy notice in PublicLoadUrlActivity, and only for broker id 43.
     */
    private void openPrivacyPage() {
        if (app.getQSIDFromMIniFile() == 43) {
            String url = "https://broker.example:9804/feedback/src/app/notice.html";
            Intent intent = new Intent(QLMainActivity.this, PublicLoadUrlActivity.class);
            intent.putExtra(PublicLoadUrlActivity.addressUrlKey, url);
            intent.putExtra(PublicLoadUrlActivity.titleKey, "隐私协议");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logVerboseWithTag(TAG, "onActivityResult");
        // The login screen started for a result comes back here; OK reopens the trade tab (-19),
        // and cancel re-checks the old tab (-18).
        if (resultCode == Activity.RESULT_OK) {
            messageHandler.sendEmptyMessage(-19);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            messageHandler.sendEmptyMessage(-18);
        }
        // Passes the result on to the visible fragment; if no tab has been shown yet (index -1)
        // the lookup throws and the catch absorbs it.
        try {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    public void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // T-menu quotes (arg1 36) are applied once per app run; the isForTxbj flag makes
                // later deliveries return at once.
                if (msg.arg1 == 36) {
                    if (app.isForTxbj) {
                        return;
                    }
                    app.isForTxbj = true;
                    LogUtil.logVerboseWithTag(TAG, "T型数据获取成功");

                    // Quotes are matched to menu items by list position, so items must hold at
                    // least as many entries as the list.
                    List<StockData> stockMsgList = (List<StockData>) msg.obj;
                    int position = 0;
                    for (StockData stockData : stockMsgList) {
                        app.mTMenu.items.get(position).name = stockData.name;
                        // the raw price is scaled by 10^decimalDigits
                        app.mTMenu.items.get(position).price = stockData.lastPrice * 1.0 / Math.pow(10, stockData.decimals);
                        app.mTMenu.items.get(position).change = stockData.change;
                        // While the is_add flag is not set, a quote for either of the two listed
                        // codes is added to mZxStockInfos and the flag is set.
                        if (!app.spUtils.isFlagSet("is_add")) {
                            if (stockData.code.equals("510180")) {
                                OrderRecord orderRecord = new OrderRecord();
                                orderRecord.code = stockData.code;
                                orderRecord.market = stockData.market;
                                app.mZxStockInfos.add(orderRecord);
                                app.spUtils.putBoolean("is_add", true);

                            } else if (stockData.code.equals("510050")) {
                                OrderRecord orderRecord = new OrderRecord();
                                orderRecord.code = stockData.code;
                                orderRecord.market = stockData.market;
                                app.mZxStockInfos.add(orderRecord);
                                app.spUtils.putBoolean("is_add", true);
                            }
                        }
                        position++;
                    }
                    // The updated menu is stored as JSON under txbj_menu.
                    String tmenu = new Gson().toJson(app.mTMenu);
                    app.spUtils.putString("txbj_menu", tmenu);

                    // The notice service starts only when OpenImportantNotice/openNotice is
                    // exactly 0; a missing key reads as -1 and starts nothing.
                    if (app.getMIniFile().readInt("OpenImportantNotice", "openNotice", -1) == 0) {
                        startService(new Intent(this, ImportantNoticeService.class));
                    }


                }
                break;

            case -19:
                // Runs the trade-tab checks again now that the login screen returned OK.
                onCheckedChanged(tabGroup, tradeTabId);
                break;

            case -18:
                // Login was cancelled, so the radio button that was checked for trade is switched
                // back to the fragment still shown.
                checkTab(currentIndex);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // In SDK mode one press closes the screen; otherwise a second press within 2000 ms ends
        // the process.
        if (app.getIsOpenSdk()) {
            finish();

        } else {
            // For example, a press at 10000 shows the hint; a press at 11500 (1500 ms later)
            // exits, while one at 12500 (2500 ms later) shows the hint again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.logWarnWithTag(TAG, "onCheckedChanged--->checkedId:" + checkedId + ",交易入口tradeId====>" + tradeTabId);

        // With holdings, the trade tab needs trade login only while its first inner tab
        // (currentTab 0) is selected; the login screen is started for a result.
        if (hasHolding) {
            String random = "数据 isQQLogined=" + app.isTradeLogin
                    + "\n数据 isTradeLogin=" + app.isTradeLogin;
            if (checkedId == tradeTabId
                    && !app.isTradeLogin
                    && tradeFragment != null
                    && tradeFragment.currentTab == 0) {
                Intent intent = new Intent(QLMainActivity.this, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
                // Returns before switching, so currentIndex still names the old fragment and the
                // -18 handler can restore it.
                return;
            }
        } else {
            // Without holdings, LoginWay is worked out from the login flags: stock login gives 2
            // and inner tab 1, trade login gives 1 and tab 0, neither gives 0.
            if (checkedId == tradeTabId) {
                LogUtil.logWarnWithTag(TAG, "LoginWay:" + app.LoginWay);
                if (app.isTradeLogin || app.isGpLogin) {
                    if (app.isGpLogin) {
                        app.LoginWay = 2;
                        tradeFragment.currentTab = 1;
                    } else {
                        app.LoginWay = 1;
                        tradeFragment.currentTab = 0;
                    }
                } else {
                    app.LoginWay = 0;
                }
            }
            // With no login, the combined login screen is started without a result; its outcome
            // comes back as a LoginEvent.
            if (checkedId == tradeTabId && app.LoginWay == 0) {
                Intent intent = new Intent(this, QLLoginForAllActivity.class);
                startActivity(intent);
                return;
            }
        }

        // Hides the current fragment, adds the target once into fl_content, then shows it;
        // choosing the tab already shown does nothing.
        if (currentIndex != checkedId) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();//开启一个事务
            if (currentIndex != -1) {
                transaction.hide(fragments.get(currentIndex));//隐藏当前的fragment
            }
            if (!fragments.get(checkedId).isAdded()) {
                transaction.add(R.id.fl_content, fragments.get(checkedId));//添加
            }
            transaction.show(fragments.get(checkedId));//显示
            transaction.commit();//提交
            currentIndex = checkedId;
        }

    }

    // 修改屏幕方向或者键盘状态，onConfigurationChanged()将被调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.logWarnWithTag(TAG, "----onConfigurationChanged----");
    }

    @Override
    public void initListeners() {
        LogUtil.logWarnWithTag(TAG, "----initData----");
        // Text colors come from a selector, so checked and unchecked tabs get different colors.
        ColorStateList tabTextColor = getBaseContext().getResources().getColorStateList(R.color.btmbar_text_selector);

        menuCount = iniFile.readInt("main", "num", 0);
        int haveStock = iniFile.readInt("HaveStock", "isHave", 0);

        if (haveStock == 1) {
            hasHolding = true;
        }

        // Reads the ini keys menu1 to menuN; an empty entry adds no button, but the numbering of
        // the following entries stays the same.
        for (int i = 0; i < menuCount; i++) {
            String menuEntry = iniFile.readString("main", "menu" + (i + 1), "");
            if (menuEntry.length() > 0) {
                // Each entry holds comma-separated fields: the label, then an icon type used as an
                // index into ResourceIds.iconIds.
                String text = StringUtils2.getField(menuEntry, 1, ',');
                int iconType = StringUtils2.getIntField(menuEntry, 2, ',');

                if (text.equals("交易")) {
                    tradeTabId = i;
                }

                RadioButton mainMenuItem = new RadioButton(QLMainActivity.this);
                // The id is the menu position, which is the index that onCheckedChanged uses into
                // fragments.
                mainMenuItem.setId(i);
                mainMenuItem.setButtonDrawable(android.R.color.transparent);
                //drawableTop
                CompoundDrawables.setRadioButtonDrawables(appContext, mainMenuItem, 0, ResourceIds.iconIds[iconType], 0, 0);
                mainMenuItem.setCompoundDrawablePadding(10);
                mainMenuItem.setGravity(Gravity.CENTER);
                mainMenuItem.setText(text);
                mainMenuItem.setTextColor(tabTextColor);
                mainMenuItem.setBackgroundResource(R.drawable.btmbar_bg_selector);
                mainMenuItem.setPadding(0, 10, 0, 10);

                // Weight 1.0 on every button shares the bar width equally between the tabs.
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                tabGroup.addView(mainMenuItem, layoutParams);
            }
        }

        initFragments();
        // Fragments must exist before this check, because checking a button leads to
        // onCheckedChanged, which looks them up by index.
        checkTab(savedPosition);
        // Up to two notices are shown, one for notificationMsg and one for fieldPMDTxt; each is
        // cleared when the user dismisses it.
        if (!TextUtils.isEmpty(app.notificationMsg)) {
            showNotificationDialog(BrokerNames.getBrokerName(app.mConfigInfo.getQsid()) + "公告", app.notificationMsg);
        }

        if (!TextUtils.isEmpty(app.fieldPMDTxt)) {
            showNotificationDialog(BrokerNames.getBrokerName(app.mConfigInfo.getQsid()) + "公告", app.fieldPMDTxt);
        }
        afterDataInit();
    }

    @Override
    public void initEvents() {
        // Decides whether to show the agreement dialog before the tab group is looked up;
        // initListeners and loadData rely on tabGroup being set here.
        showPrivacyDialog();
        LogUtil.logWarnWithTag(TAG, "----initView----");
        tabGroup = (RadioGroup) findViewById(R.id.rl_btm);

    }

    private void initScreenSize() {
    }

    /**
     * Shows a dialog that cannot be cancelled; empty title or message leaves the layout's own text
     * in place.
     */
    private void showNotificationDialog(String titleStr, String messageStr) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_notification, null, false);
        TextView tv_toast_title = (TextView) inflate.findViewById(R.id.tv_toast_title);
        TextView tv_toast_message = (TextView) inflate.findViewById(R.id.tv_toast_message);
        Button btn_toast_ok = (Button) inflate.findViewById(R.id.btn_toast_ok);

        if (!StringUtils.isEmpty(titleStr)) {
            tv_toast_title.setText(titleStr);
        }

        if (!StringUtils.isEmpty(messageStr)) {
            tv_toast_message.setText(messageStr);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_translucent);
        builder.setCancelable(false); //点击外部不可dismiss
        final AlertDialog dialog = builder.create();
        dialog.setView(inflate, 0, 0, 0, 0);  //消除对话框和边框距离
        dialog.show();

        btn_toast_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the app field that holds this text so the notice is not shown again; if
                // both fields hold the same text, only fieldPMDTxt is cleared.
                if (messageStr.equals(app.fieldPMDTxt)) {
                    app.fieldPMDTxt = "";
                } else if (messageStr.equals(app.notificationMsg)) {
                    app.notificationMsg = "";
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Type "0" shows the privacy asset and "1" the disclaimer asset; any other value leaves the
     * content empty.
     */
    private void showPrivacyDetailDialog(String type) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi_mianze_deteail, null, false);
        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);
        if (!StringUtils.isEmpty(type)) {
            if ("0".equals(type)) {
                tv_content.setText(AssetUtils.readAssetText(this, "YinSiXieYi.txt"));
            } else if ("1".equals(type)) {
                tv_content.setText(AssetUtils.readAssetText(this, "disclaimer"));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_translucent);
        builder.setCancelable(false); //点击外部不可dismiss
        final AlertDialog dialog = builder.create();
        dialog.setView(inflate, 0, 0, 0, 0);  //消除对话框和边框距离
        dialog.show();

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checking the button makes the RadioGroup call the listener; an index with no child gives
     * null and is ignored, so -1 does nothing.
     */
    public void checkTab(int index) {
        if (tabGroup == null)
            return;

        View view = tabGroup.getChildAt(index);
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For broker id 43 the status service runs only while this screen is paused; onResume and
        // onDestroy stop it.
        if (app.mConfigInfo.getQsid() == 43) {
            Intent intent = new Intent();
            intent.putExtra("pageName", getComponentName().getPackageName());
            intent.putExtra("className", getComponentName().getClassName());
            intent.setClass(this, AppStatusService.class);
            startService(intent);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a login timeout both flags are reset and the first tab is shown and checked.
        if (app.IsQQTimeOut || app.IsGPTimeOut) {
            if (app.IsQQTimeOut) {
                app.IsQQTimeOut = false;
            }
            if (app.IsGPTimeOut) {
                app.IsGPTimeOut = false;
            }
            onCheckedChanged(tabGroup, 0);//进入首页
            checkTab(currentIndex);
        }

        if (app.mConfigInfo.getQsid() == 43) {
            Intent intent = new Intent();
            intent.setClass(this, AppStatusService.class);
            stopService(intent);
        }
    }

    // Sticky: this screen is paused, so not subscribed, while the login screen is in front; the
    // event waits until onResume subscribes again.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent message) {
        // Removing the event makes each login result act only once.
        EventBus.getDefault().removeStickyEvent(message);
        // Value 0 restores the current tab; 1 and 2 set LoginWay and reopen the trade tab, where
        // onCheckedChanged recomputes LoginWay from the login flags.
        switch (message.getValue()) {
            case 0:
                checkTab(currentIndex);
                break;
            case 1:
                app.LoginWay = 1;
                onCheckedChanged(tabGroup, tradeTabId);
                break;
            case 2:
                app.LoginWay = 2;
                onCheckedChanged(tabGroup, tradeTabId);
                break;
        }
        LogUtil.logWarnWithTag(TAG, "LoginWay:" + app.LoginWay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the status service when the screen is destroyed, so it does not keep running after
        // this screen is gone.
        if (app.mConfigInfo.getQsid() == 43) {
            Intent intent = new Intent();
            intent.setClass(this, AppStatusService.class);
            stopService(intent);
        }
    }

}
