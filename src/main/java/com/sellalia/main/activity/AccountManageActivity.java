/*
 * Lists previously used accounts of two kinds, QQ and GP, each in its own expandable list whose
 * groups are stored accounts and whose children are the names of their items. Both lists are
 * rebuilt on every onResume from preference entries loaded through BeanStoreUtils, QQ before GP.
 * Group taps, the add buttons and back all end the page with a result for the caller: code 577
 * with a fund account, or an empty one for add, and 578 for back. The from_which_page_account
 * extra decides which areas show; its value 11 also disables group taps and filters the lists.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.CustomExpandableListView;
import com.sellalia.common.adapter.AccountExpandableAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.NameItem;
import com.sellalia.utils.BeanStoreUtils;
import com.sellalia.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvBack;
    private CustomExpandableListView elv;
    private TextView tvAdd;
    private TextView tvDelect;
    private LinearLayout layoutQQ;
    private LinearLayout layoutGP;
    private CustomExpandableListView elvGP;
    private TextView tvGPAdd;
    private TextView tvGPDelect;
    private LinearLayout layoutQQBlock;
    private LinearLayout layoutGPBlock;

    public Gson gson = new Gson();

    public PrefsHelper accountStorage; // 用来记录历史登录账户
    private List<String> historyQQ_Account_List; // 用来管理历史登录账户
    /**
     * Scratch holder reused by both list builders for the most recently loaded account.
     */
    StockGroup mHistory_Account = new StockGroup(); // 历史登录账户
    /**
     * The parent and child lists are index-aligned: the group at index n owns the child names at
     * index n, and addAccount keeps this by always adding to both lists of a kind.
     */
    private List<StockGroup> lstParentAccountQQ;
    private List<List<String>> lstChildAccountQQ;
    private List<StockGroup> lstParentAccountGP;
    private List<List<String>> lstChildAccountGP;
    AccountExpandableAdapter adapterQQ;
    private CustomExpandableListView elvQQ;
    /**
     * Page code read from the from_which_page_account extra; -1 when it is absent, which matches
     * no switch case and leaves visibility as the layout set it.
     */
    private int from_which_page = -1;

    @Override
    protected void initViews() {
        setContentView(R.layout.ql_activity_account_manage);
        app.QQZJZH = app.qqAccountInfo.loginConfig.fundAccount;
        app.GPZJZH = app.gpAccountInfo.loginConfig.fundAccount;
        // These counts bound how many stored account keys the builders scan, and onDestroy writes
        // them back under the same keys.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        from_which_page = getIntent().getIntExtra("from_which_page_account", -1);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        elv = (CustomExpandableListView) findViewById(R.id.elv);
        tvAdd = (TextView) findViewById(R.id.tv_account_add);
        tvDelect = (TextView) findViewById(R.id.tv_account_delect);
        layoutQQ = (LinearLayout) findViewById(R.id.layout_qq);
        layoutGP = (LinearLayout) findViewById(R.id.layout_gp);
        elvGP = (CustomExpandableListView) findViewById(R.id.elv_qq);
        tvGPAdd = (TextView) findViewById(R.id.tv_account_qq_add);
        tvGPDelect = (TextView) findViewById(R.id.tv_account_qq_delect);

        layoutQQBlock = (LinearLayout) findViewById(R.id.layout_qq_block);
        layoutGPBlock = (LinearLayout) findViewById(R.id.layout_gp_block);

        accountStorage = PrefsHelper.getInstance(this);

        // 按来源页面决定各区域是否显示
        switch (from_which_page) {
            // 0 shows both layoutQQ and layoutGP, 1 and 11 hide both, 13 keeps only the QQ block
            // and 14 keeps only the GP block, also hiding both layouts.
            case 0:
                layoutQQ.setVisibility(View.VISIBLE);
                layoutGP.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 11:
                layoutQQ.setVisibility(View.GONE);
                layoutGP.setVisibility(View.GONE);
                break;
            case 13:
                layoutGPBlock.setVisibility(View.GONE);
                layoutQQBlock.setVisibility(View.VISIBLE);
                layoutQQ.setVisibility(View.GONE);
                layoutGP.setVisibility(View.GONE);
                break;
            case 14:
                layoutQQBlock.setVisibility(View.GONE);
                layoutGPBlock.setVisibility(View.VISIBLE);
                layoutQQ.setVisibility(View.GONE);
                layoutGP.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {
        tvBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvDelect.setOnClickListener(this);
        tvGPAdd.setOnClickListener(this);
        tvGPDelect.setOnClickListener(this);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initListeners() {
        tvTitle.setText("账户选择");
        // These lists must exist before onResume builds them; the builders skip all work while any
        // of them is null.
        lstParentAccountQQ = new ArrayList<>();
        lstChildAccountQQ = new ArrayList<>();
        lstParentAccountGP = new ArrayList<>();
        lstChildAccountGP = new ArrayList<>();
    }

    /**
     * 初始化列表
     */
    public void initQqAccountList() {
        if (lstParentAccountQQ != null
                && lstChildAccountQQ != null) {
            lstParentAccountQQ.clear();
            lstChildAccountQQ.clear();

            historyQQ_Account_List = new ArrayList<>();
            // Scans keys from the highest index down. With COUNTQQ at 2 it checks QQ_Account3, 2,
            // 1 and 0, so the highest stored index becomes group 0; keys with no stored bean are
            // skipped.
            for (int i = app.COUNTQQ + 1; i >= 0; i--) {
                if (BeanStoreUtils.loadBean(gson, accountStorage, "QQ_Account" + i) != null) {
                    mHistory_Account = BeanStoreUtils.loadBean(gson, accountStorage, "QQ_Account" + i);
                    historyQQ_Account_List.add("QQ_Account" + i);

                    if (mHistory_Account != null) {
                        List<String> lstChildDataQQ = new ArrayList<>();
                        for (NameItem item : mHistory_Account.items) {
                            lstChildDataQQ.add(item.name);
                        }
                        addAccount(mHistory_Account, lstChildDataQQ, true);
                    }
                }
            }
            // The adapter gets the current login flag and type 0. It is recreated on each build,
            // so a logout that rebuilds the list passes the new flag.
            adapterQQ = new AccountExpandableAdapter(fragmentActivity, lstParentAccountQQ, lstChildAccountQQ, app.isTradeLogin, 0);
            elv.setAdapter(adapterQQ);
            elv.setGroupIndicator(null);
            elv.setDivider(null);
            //如果已经登录则自动打开第一个账户
            if (app.isTradeLogin) {
                // Group 0 is the first stored account the scan found.
                elv.expandGroup(0);
            }
            elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Every branch returns true, which marks the click as handled, so the list
                    // does not expand or collapse the group on its own.
                    if (from_which_page == 11) {
                        return true;
                    }
                    // With a stored count of 0, taps do nothing. Otherwise group 0 only shows a
                    // toast while logged in, and any other tap returns that group's account to the
                    // caller.
                    if (app.COUNTQQ != 0) {
                        if (groupPosition == 0) {
                            if (app.isTradeLogin) {
                                showToast("该账号已登陆");
                            } else {
                                returnQqAccount(lstParentAccountQQ.get(groupPosition).account);
                            }
                        } else {
                            returnQqAccount(lstParentAccountQQ.get(groupPosition).account);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 初始化 GP
     */
    private void initGpAccountList() {
        if (lstParentAccountGP != null
                && lstChildAccountGP != null) {
            lstParentAccountGP.clear();
            lstChildAccountGP.clear();

            new ArrayList<>();
            // Same descending scan as the QQ list, over GP_Account keys bounded by COUNTGP.
            for (int i = app.COUNTGP + 1; i >= 0; i--) {
                if (BeanStoreUtils.loadBean(gson, accountStorage, "GP_Account" + i) != null) {
                    mHistory_Account = BeanStoreUtils.loadBean(gson, accountStorage, "GP_Account" + i);
                    // The key is added to the list created by initQqAccountList, so this method must
                    // run after that one.
                    historyQQ_Account_List.add("GP_Account" + i);

                    if (mHistory_Account != null) {
                        List<String> lstChildData = new ArrayList<>();
                        for (NameItem item : mHistory_Account.items) {
                            lstChildData.add(item.name);
                        }
                        addAccount(mHistory_Account, lstChildData, false);
                    }
                }
            }
            // Type 1 and the GP login flag set this adapter apart from the QQ one.
            elvGP.setAdapter(new AccountExpandableAdapter(fragmentActivity, lstParentAccountGP, lstChildAccountGP, app.isGpLogin, 1));
            elvGP.setGroupIndicator(null);
            elvGP.setDivider(null);
            //如果已经登录则自动打开第一个账户
            if (app.isGpLogin) {
                elvGP.expandGroup(0);
            }
            elvGP.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (from_which_page == 11) {
                        return true;
                    }
                    // Same rule as the QQ list, using COUNTGP and the GP login flag.
                    if (app.COUNTGP != 0) {
                        if (groupPosition == 0) {
                            if (app.isGpLogin) {
                                showToast("该账号已登陆");
                            } else {
                                returnGpAccount(lstParentAccountGP.get(groupPosition).account);
                            }
                        } else {
                            returnGpAccount(lstParentAccountGP.get(groupPosition).account);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 添加账号
     */
    private void addAccount(StockGroup account, List<String> childData, boolean isQq) {
        boolean shouldAdd = true;
        // In mode 11, only accounts whose account field equals the QQ login fund account are kept,
        // for the GP list as well as the QQ one.
        if (from_which_page == 11) {
            // account.account must not be null here.
            if (!account.account.equals(app.qqAccountInfo.loginConfig.fundAccount)) {
                shouldAdd = false;
            }
        }
        if (shouldAdd) {
            if (isQq) {
                lstParentAccountQQ.add(account);
                lstChildAccountQQ.add(childData);
            } else {
                lstParentAccountGP.add(account);
                lstChildAccountGP.add(childData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initQqAccountList();
        initGpAccountList();
    }

    // 返回历史登录账号
    private void returnQqAccount(String zjzh) {
        // Result 577 with from_which_page 3 carries the chosen QQ fund account; the add button
        // sends an empty string instead.
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_qq_zjzh", zjzh);
        setResult(577, intent);
        finish();
    }

    // 返回历史登录账号
    private void returnGpAccount(String zjzh) {
        // Same result as returnQqAccount, but the account goes under the account_gp_zjzh key.
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_gp_zjzh", zjzh);
        setResult(577, intent);
        finish();
    }

    // 登出
    private void logoutQqTrade() {
        // The flag is cleared before the rebuild, so the new adapter and the auto-expand check
        // both see the logged-out state.
        if (app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.closeConnect();
            lstParentAccountQQ.clear();
            lstChildAccountQQ.clear();
            initQqAccountList();
        } else {
            showToast("当前没有账号在登陆状态");
        }
    }

    // 登出
    private void logoutGpTrade() {
        // Same order as the QQ logout: clear the GP flag, close the connection, then rebuild with
        // the new state.
        if (app.isGpLogin) {
            app.isGpLogin = false;
            app.mTradegpNet.closeConnect();
            lstParentAccountGP.clear();
            lstChildAccountGP.clear();
            initGpAccountList();
        } else {
            showToast("当前没有账号在登陆状态");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Back, whether from this button or the key, returns 578 with no data, unlike the
                // 577 results that carry an account.
                setResult(578);
                finish();
                break;
            case R.id.tv_account_add:
                returnQqAccount("");
                break;
            case R.id.tv_account_delect:
                logoutQqTrade();
                // The stored QQ login time is set to 0 even when no account was logged in.
                app.spUtils.putString("login_time_qq", "0");
                break;
            case R.id.tv_account_qq_add:
                returnGpAccount("");
                break;
            case R.id.tv_account_qq_delect:
                logoutGpTrade();
                app.spUtils.putString("login_time_gp", "0");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the counts back under the keys initViews read them from.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event is handled; auto-repeat events fall through to the
                // default handling.
                if (event.getRepeatCount() == 0) {
                    setResult(578);
                    finish();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
