/*
 * Shows a quote-and-trade screen for the instrument stored as JSON under "hyinfo" in app.spUtils;
 * getCurrentStock re-reads that instrument on every call. Bottom tabs are built from the ini
 * section "sub" and paired by index with ViewPager pages: detail, dish, trend, K-line, then one
 * page chosen by market. A tab check runs onCheckedChanged, which enforces logins and contract
 * choice for tab 4, then moves the pager and updateTabs rebuilds the title bar and right-hand
 * button. Toggling a favorite edits app.mZxStockInfos, sends the code list through app.mHqNet, and
 * the reply (what 100, arg1 53) comes back through handleHandlerMessage. initListeners and
 * loadData use views found in initEvents, so initEvents has to run before them.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.common.view.CustomViewPager;
import com.sellalia.common.view.TimeChoicePopup;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.futures.trade.fragment.FuturesOrderFragment;
import com.sellalia.hq.fragment.DetailFragment;
import com.sellalia.hq.fragment.DishFragment;
import com.sellalia.hq.fragment.KLineFragment;
import com.sellalia.hq.fragment.TrendFragment;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.fragment.MenuRightFragment;
import com.sellalia.options.fragment.OrderOptionsFragment;
import com.sellalia.stock.fragment.SubjectFragment;
import com.sellalia.utils.CompoundDrawables;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.resourceids.ResourceIds;
import app.dataset.RequestBuilder;
import anim.TranslationCompat;

import java.util.ArrayList;
import java.util.List;

public class SubMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    private static final String TAG = SubMainActivity.class.getSimpleName();

    /**
     * Right-hand title button; updateTabs swaps its icon and click handler for each tab.
     */
    public ImageView refreshView;
    private TextView titleView;
    private TextView backView;
    private ImageView moreView;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;
    private RadioGroup bottomBar;
    public MenuRightFragment menuFragment;
    private CustomViewPager viewPager;
    /**
     * Bottom tab count read from the ini file, lowered by one when hasStockTab is set.
     */
    private int menuCount = 0;
    /**
     * Index of the shown page and tab; it comes from the "sub_index" extra and is later set from
     * accepted tab checks, and messages 100 and 101 are forwarded to fragments.get(currentIndex).
     */
    public int currentIndex = 0;

    /**
     * Page list in tab order; the adapter keeps this same list, so its page count is this list's
     * size, and index 4 is the market-specific page when there is one.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Last tab accepted by onCheckedChanged, or -1 before any; saved by onSaveInstanceState and
     * re-checked by message -18.
     */
    private int lastCheckedId = -1;
    /**
     * Set when the screen opens on index 4, so cancelling the login started from there closes the
     * screen.
     */
    private boolean finishOnCancel = false;

    /**
     * Whether the current instrument's code is in app.mZxStockInfos; recomputed in updateTabs and
     * flipped by toggleZxStock.
     */
    private boolean inZxList = false;
    /**
     * Kept by the drawer listener; onBackPressed reads it to close the drawer instead of
     * finishing.
     */
    public boolean drawerOpen = false;
    /** 标志位 */
    public int checkId = -1;
    /**
     * Set in initListeners when ini HaveStock/isHave is 1 and the market is 1 or 2; it removes the
     * last tab and the SubjectFragment page.
     */
    private boolean hasStockTab = false;//底部菜单是否有股票索引

    private TimeChoicePopup settingPopup;//k线切换窗体
    private RefreshListener refreshListener;

    /**K线设置 */
    QueryConfig kSettings;
    /**
     * Kept so SettingListener can push a new period to the K-line page.
     */
    KLineFragment kLineFragment;

    /**
     * Back clears the "is_pingcang" preference before finishing; the title branch only logs
     * checkId.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_back:
                    PrefsHelper.getInstance(appContext).putBoolean("is_pingcang",false);
                    finish();
                    break;
                case R.id.iv_more:
                    openMenuDrawer();
                    break;
                case R.id.tv_title:
                    LogUtil.logWarnWithTag("checkId:",""+checkId);
                    switch (checkId){
                        case 2://分时
                            break;
                        case 3://K线
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Shows the progress bar in place of the button until reply 100/53 restores the button with
     * its new icon.
     */
    public View.OnClickListener refreshClickListener = new View.OnClickListener() {//右侧按钮：加入或删除自选
        @Override
        public void onClick(View view) {
            progressBar.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            toggleZxStock();
        }
    };

    /**
     * Takes the drawer's state as inZxList before toggling, so onToggle(true) removes the
     * instrument and onToggle(false) adds it.
     */
    private MenuRightFragment.FavoriteToggleListener menuListener = new MenuRightFragment.FavoriteToggleListener() {
        @Override
        public void onToggle(boolean zxStock) {
            inZxList = zxStock;
            menuFragment.setLoading(true);
            toggleZxStock();
        }
    };

    /**
     * With inZxList true, the first entry with the same code is removed, otherwise the record is
     * appended; e.g. code X not yet saved leads to X added, inZxList true, and a request holding
     * the full code list.
     */
    private void toggleZxStock() {
        LogUtil.logVerboseWithTag(TAG,"是否已加入自选:"+inZxList);
        OrderRecord record = getCurrentStock();
        if (record == null) return;

        if (inZxList) {
            inZxList = false;
            for (OrderRecord item : app.mZxStockInfos) {
                if (TextUtils.equals(item.code, record.code)) {
                    // Breaking right after remove leaves the for-each loop before its iterator can
                    // throw ConcurrentModificationException.
                    app.mZxStockInfos.remove(item);
                    break;
                }
            }
        } else {
            inZxList = true;
            app.mZxStockInfos.add(record);
        }

        // Routes the server reply to this activity's handleHandlerMessage.
        app.mHqNet.setHandler(messageHandler);
        VersionInfo requestObj = new VersionInfo();
        requestObj.codeList = app.getZxCodeList();
        // TextUtils.isEmpty covers null as well, so the request never carries a null code list.
        if (TextUtils.isEmpty(requestObj.codeList)) requestObj.codeList = "";
        RequestBuilder.sendVersionRequest(app.mHqNet, requestObj);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {//保存实例
            // The restored value is lastCheckedId as written by onSaveInstanceState, and may be
            // -1.
            currentIndex = savedInstanceState.getInt("position");
            LogUtil.logVerboseWithTag(TAG,"savedInstanceState index:" + currentIndex);
        }
        setContentView(R.layout.ql_activity_sub_main);
    }

    @Override
    protected void initViews() {
        currentIndex = getIntent().getIntExtra("sub_index", 0);
        // Index 4 is the market-specific trade page.
        if (currentIndex == 4) {
            finishOnCancel = true;
        }
    }

    /**
     * Each "menuN" entry is comma-separated: field 1 is the label and field 2 indexes
     * ResourceIds.labelIds for the icon. Empty entries add no button, yet width still divides by
     * menuCount; e.g. num 5 with hasStockTab gives 4 buttons of screenWidth/4. With menuCount 0
     * the loop never runs, so nothing divides by zero.
     */
    private void initBottomMenu() {
        /** Setup bottom tabs */
        ColorStateList colorLabel = getBaseContext().getResources().getColorStateList(R.color.btmbar_text_selector);
        menuCount = iniFile.readInt("sub", "num", 0);

        if (hasStockTab) {
            menuCount--;
        }
        for (int i = 0; i < menuCount; i++) {
            String menuKey = "menu" + (i + 1);
            String subMenu = iniFile.readString("sub", menuKey, "");//默认值为空字符串
            if (subMenu.length() > 0) {
                String menuName = StringUtils2.getField(subMenu, 1, ',');//得到字符串的内部字符串
                int menuIndex = StringUtils2.getIntField(subMenu, 2, ',');//得到字符串的内部数值

                RadioButton rb = new RadioButton(this);
                // The id equals the loop index, so checkedId in onCheckedChanged is directly the
                // page index given to setCurrentItem.
                rb.setId(i);
                // A transparent button drawable hides the radio circle, leaving only the label and
                // icon.
                rb.setButtonDrawable(android.R.color.transparent);
                CompoundDrawables.setRadioButtonDrawables(appContext, rb, 0, ResourceIds.labelIds[menuIndex], 0, 0);
                rb.setCompoundDrawablePadding(5);
                rb.setGravity(Gravity.CENTER);
                rb.setText(menuName);
                rb.setTextColor(colorLabel);
                rb.setBackgroundResource(R.drawable.btmbar_bg_selector);
                rb.setPadding(0, 15, 0, 10);
                bottomBar.addView(rb, screenWidth / menuCount, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        initFragments();
    }

    @Override
    protected void initListeners() {
        // Without a stored instrument, no tabs, pages or adapter are set up.
        OrderRecord record = getCurrentStock();
        if (record == null) return;

        boolean isStock;
        try {
            isStock = record.market == 1 || record.market == 2;
        } catch (Exception e) {
            e.printStackTrace();
            isStock = false;
        }
        if (app.getMIniFile().readInt("HaveStock", "isHave", 0) == 1 && isStock) {
            hasStockTab = true;
        }
        initBottomMenu();
        // A limit of 4 keeps all five possible pages alive once created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        // Checking this button selects the first tab; onCheckedChanged runs for it only if
        // loadData has already attached the group listener.
        View childAt = bottomBar.getChildAt(currentIndex);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);//中间的title
        backView = (TextView) findViewById(R.id.tv_back);//左侧返回
        moreView = (ImageView) findViewById(R.id.iv_more);//右侧菜单
        refreshView = (ImageView) findViewById(R.id.iv_refresh);//右侧按钮
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // The right drawer is locked closed, so it can be opened only from code (openMenuDrawer),
        // not by swiping.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        initDrawer();

        bottomBar = (RadioGroup) findViewById(R.id.rl_btm);//底部菜单
        // The right menu is a fragment declared in the layout, looked up by id rather than added
        // by a transaction.
        menuFragment = (MenuRightFragment) getSupportFragmentManager().findFragmentById(R.id.id_right_menu);
        menuFragment.setToggleListener(menuListener);

        viewPager = (CustomViewPager) findViewById(R.id.vp_content);
    }

    /** 初始化抽屉菜单 */
    private void initDrawer() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Moves the main content left as the drawer slides in; e.g. a 300-pixel drawer at
                // offset 0.5 shifts the content by -150.
                TranslationCompat.setTranslationX(SubMainActivity.this.drawerLayout.getChildAt(0), -drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LogUtil.logVerboseWithTag(TAG,"抽屉菜单 打开");
                drawerOpen = true;
                // On each open, copies the fund accounts from the options and stock login configs
                // into app.QQZJZH and app.GPZJZH.
                app.QQZJZH = app.qqAccountInfo.loginConfig.fundAccount;
                app.GPZJZH = app.gpAccountInfo.loginConfig.fundAccount;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                LogUtil.logVerboseWithTag(TAG,"抽屉菜单 关闭");
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /** 初始化fragment */
    private void initFragments() {
        // No stored instrument leaves the list empty, so the adapter has zero pages.
        OrderRecord hyInfo = getCurrentStock();
        if (hyInfo == null) return;

        DetailFragment detailFragment = DetailFragment.newInstance();
        DishFragment dishFragment = DishFragment.newInstance();
        TrendFragment trendFragment = TrendFragment.newInstance();
        kLineFragment = KLineFragment.newInstance();

        fragments.add(detailFragment);
        fragments.add(dishFragment);
        fragments.add(trendFragment);
        fragments.add(kLineFragment);
        // Markets 1/2 add SubjectFragment, 18/19 add OrderOptionsFragment, and any other market
        // adds FuturesOrderFragment, always as the fifth page.
        switch (hyInfo.market) {
            case 1:
            case 2:
                // When hasStockTab is set the fifth page is left out, matching the one tab dropped
                // in initBottomMenu.
                if (!hasStockTab) {
                    SubjectFragment stockFragment = SubjectFragment.createInstance();
                    fragments.add(stockFragment);
                }
                break;
            case 18:
            case 19:
                //期权
                OrderOptionsFragment optionsFragment = new OrderOptionsFragment();
                fragments.add(optionsFragment);
                break;
            default:
                //期货
                FuturesOrderFragment futuresFragment = new FuturesOrderFragment();
                fragments.add(futuresFragment);
                break;
        }
    }

    @Override
    protected void loadData() {
        backView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        // Tab checks reach onCheckedChanged only from this point on.
        bottomBar.setOnCheckedChangeListener(this);
        titleView.setOnClickListener(clickListener);

        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOnLoginListener(new CustomViewPager.OnLoginListener() {
        });
    }

    public void closeMenuDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void openMenuDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logVerboseWithTag(TAG,"onActivityResult:" + resultCode);
        // OK retries tab 4 through message -19; cancel goes back to the last tab through -18.
        if (resultCode == RESULT_OK) {//成功
            // Posted to the handler, so it runs after onActivityResult returns.
            messageHandler.sendEmptyMessage(-19);
        } else if (resultCode == RESULT_CANCELED) {
            if (finishOnCancel) {
                finish();
            } else {
                messageHandler.sendEmptyMessage(-18);
            }
        } else if (resultCode == 222) {
            // 不处理
        } else if (resultCode == 989) {
            // The forward below runs before the queued -19 message, so the fragment at the old
            // currentIndex gets the result.
            messageHandler.sendEmptyMessage(-19);
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 988) {
            // Request code 1 is the code used by all three startActivityForResult calls here.
            if (requestCode == 1) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (drawerOpen) {
            closeMenuDrawer();
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.logWarnWithTag(TAG,"checkId:" + checkedId);
        OrderRecord record = getCurrentStock();
        if (record == null) return;

        LogUtil.logWarnWithTag(TAG,"name:" + record.name + " market:" + record.market);
        // Stock and options markets (1/2/18/19), a non-empty code or checkedId 4 take this branch.
        if (record.market == 1
                || record.market == 2
                || record.market == 18
                || record.market == 19 || !TextUtils.isEmpty(record.code) || checkedId == 4) {
            if (!app.isTradeLogin) {
                byte market = record.market;
            }
            if (!app.isGpLogin) {
                byte market = record.market;
            }
            // Tab 3 (K-line) turns pager swiping off; any other tab turns it back on.
            if (checkedId==3){//K線
                viewPager.setCanScroll(false);
            }else{
                viewPager.setCanScroll(true);
            }

            // Options instruments on tab 4 need the trade login; the result returns through
            // onActivityResult, where OK retries tab 4 and cancel re-checks lastCheckedId.
            if (checkedId == 4 && !app.isTradeLogin
                    && (record.market == 18 || record.market == 19)) {//期权登陆
                if (!app.isTradeLogin && (record.market == 18 || record.market == 19)) {
                    Intent intent = new Intent(this, LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivityForResult(intent, 1);
                    return;
                }

            }
            // Markets other than 1/2/18/19 on tab 4 need the futures login, started with request
            // code 1 as well.
            if (checkedId == 4 && !app.isFuturesLogin) {//期货登陆
                if (record.market != 1 && record.market != 2
                        && record.market != 18 && record.market != 19) {
                    Intent intent = new Intent(this, QLFuturesLoginActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivityForResult(intent, 1);
                    return;
                }
            }
            this.checkId = checkedId;

            // The page changes before the check below, so a tab that ends in contract selection
            // still shows its page.
            viewPager.setCurrentItem(checkedId);
            if (lastCheckedId != checkedId) {
                // record is non-null here, so only an empty code matters, and market 7 is exempt;
                // e.g. an empty code on market 3 opens ChooseContractActivity and leaves
                // lastCheckedId unchanged, so the same tab is checked again later.
                if ((record == null || TextUtils.isEmpty(record.code)) && record.market != 7) {
                    //没有合约时先选择合约
                    startActivityForResult(new Intent(this, ChooseContractActivity.class), 1);
                    return;
                }
                lastCheckedId = checkedId;
                currentIndex = lastCheckedId;
                updateTabs(currentIndex);
            }
        } else {
            // Reached only for markets outside 1/2/18/19 with an empty code and a tab other than
            // 4; checking tab 4 re-enters this method with checkedId 4, which passes the gate.
            View childAt = bottomBar.getChildAt(4);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
            showToast("请先选择期货");
        }
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        LogUtil.logWarnWithTag(TAG,"what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -18:
                // Before any tab is accepted, lastCheckedId is -1; getChildAt returns null for it,
                // so nothing is checked.
                View childAt = bottomBar.getChildAt(lastCheckedId);
                if (childAt instanceof RadioButton) {
                    ((RadioButton) childAt).setChecked(true);
                }
                break;

            case -19:
                // Calls the tab logic directly, so the button at index 4 is not itself checked by
                // this message.
                onCheckedChanged(bottomBar, 4);//期货交易
                break;

            case 101:
                BaseFragment fragment = fragments.get(currentIndex);
                if (fragment != null) {
                    fragment.handleMessage2(msg);
                }
                break;

            case 100:
                switch (msg.arg1) {
                    // Reply to the favorites request: ends the drawer's loading state, saves
                    // mZxStockInfos as JSON under "zx_data", and restores the right button except
                    // on the trade tab.
                    case 53:
                        menuFragment.setLoading(false);
                        menuFragment.updateFavoriteItem(inZxList);
                        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                        if (currentIndex != 4) {//期货交易
                            progressBar.setVisibility(View.GONE);
                            refreshView.setVisibility(View.VISIBLE);
                            refreshView.setImageResource(inZxList ? R.mipmap.btn_del_zx : R.mipmap.btn_add_zx);
                        }
                        break;
                    default:
                        BaseFragment fragment1 = fragments.get(currentIndex);
                        if (fragment1 != null) {
                            fragment1.handleMessage2(msg);
                        }
                        break;
                }
                break;

        }
    }

    /**
     * An empty name keeps the old text, but the market icon is still set: the "hu" icon for 1/18,
     * the "sheng" icon for 2/19, and no icon for any other market.
     */
    private void setTitle(String hyName, int market) {
            if (!StringUtils.isEmpty(hyName)) {
                titleView.setText(hyName);
            }

            switch (market) {
                case 1:
                case 18:
                    Drawable drawable = appContext.getResources().getDrawable(R.mipmap.hu);
                    // setCompoundDrawables needs explicit bounds; the left edge starts 5 pixels
                    // in.
                    drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setCompoundDrawables(drawable, null, null, null);
                    titleView.setCompoundDrawablePadding(10);
                    break;
                case 2:
                case 19:
                    Drawable drawable2 = appContext.getResources().getDrawable(R.mipmap.sheng);
                    drawable2.setBounds(5, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    titleView.setCompoundDrawables(drawable2, null, null, null);
                    titleView.setCompoundDrawablePadding(10);
                    break;
                default:
                    titleView.setCompoundDrawables(null, null, null, null);
                    titleView.setCompoundDrawablePadding(0);
                    break;
            }
    }

    /**
     * Checks the button at index 4, which runs the tab logic for the market page, and stores the
     * price in app.dishPrice.
     */
    public void selectDishTab(String dishPrice) {
        View childAt = bottomBar.getChildAt(4);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
        app.dishPrice = dishPrice ;
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {//选中当前页对应的tab
            // Checking the matching button runs onCheckedChanged, so a swipe goes through the same
            // gates as a tap.
            View childAt = bottomBar.getChildAt(position);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored instrument again and rebuilds the title bar for currentIndex on each
        // resume.
        updateTabs(currentIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", lastCheckedId);
    }

    /**
     * Each call parses a new object from preferences, so changes made to the returned record are
     * not saved; an empty value gives null, and callers stop early.
     */
    public OrderRecord getCurrentStock() {
        String currentStockString = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(currentStockString)) return null;
        return new Gson().fromJson(currentStockString, OrderRecord.class);
    }

    /** 修正标题 */
    public void updateTitleIfChanged(String newTitle, int market) {
        // Trimmed text is compared, and an empty new title is ignored.
        if (!TextUtils.isEmpty(newTitle) && !titleView.getText().toString().trim().equals(newTitle.trim())) {//标题变化
            setTitle(newTitle, market);
        }
    }

    /** 刷新标题 */
    public void refreshTitle() {
        final OrderRecord record = getCurrentStock();
        // With no instrument the title text is left alone and market 0 clears the icon.
        String title = record == null ? "" : record.name;
        setTitle(title, record == null ? 0 : record.market);
    }

    /** view初始化后修正配置 */
    private void updateTabs(int currentIndex) {
        OrderRecord record = getCurrentStock();
        if (record == null) return;

        /** 设置右侧菜单列表可见状态 */
        switch (record.market) {
            case 1:
            case 2://股票
                menuFragment.setMenuItems(false);
                break;

            case 18:
            case 19://期权
                menuFragment.setMenuItems(true);
                break;

            default://期货
                menuFragment.setMenuItems(false);
                break;
        }

        /** 是否已在自选中 */
        boolean found = false;
        // Membership is matched on code alone, as in toggleZxStock.
        for (OrderRecord item : app.mZxStockInfos) {
            if (TextUtils.equals(item.code, record.code)) {
                found = true;
                break;
            }
        }
        inZxList = found;
        menuFragment.updateFavoriteItem(inZxList);
        setTitle(record == null ? "" : record.name, record.market);

        // Tab 2 toggles the favorite, tab 3 opens the K-line period popup, tab 4 calls
        // refreshListener, and any other tab hides the button; case 4 leaves the visibility as it
        // was.
        switch (currentIndex) {//右侧按钮
            case 2:
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setImageResource(inZxList ? R.mipmap.btn_del_zx : R.mipmap.btn_add_zx);//自选图片
                refreshView.setOnClickListener(refreshClickListener);
                break;

            case 3:
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setImageResource(R.mipmap.set_time);//切换K线长短
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An invisible full-size view is passed to TimeChoicePopup.create along
                        // with the stored periodId.
                        View parentView=new View(appContext);
                        parentView.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                        parentView.setAlpha(0);

                        // Assumes "k_setingdata" holds a QueryConfig; if the value is missing,
                        // kSettings is null and reading .periodId fails.
                        kSettings=new Gson().fromJson(PrefsHelper.getInstance(appContext).getString("k_setingdata"), QueryConfig.class);//K线
                        settingPopup = TimeChoicePopup.create(appContext, SubMainActivity.this, new SettingListener(),kSettings.periodId,parentView);
                        settingPopup.show(v);
                    }
                });
                break;

            case 4: //期货交易
                progressBar.setVisibility(View.GONE);
                refreshView.setImageResource(R.mipmap.tbt_refresh);
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshListener != null) {
                            refreshListener.refresh();
                        }
                    }
                });
                break;
            default:
                refreshView.setVisibility(View.GONE);
                break;
        }
    }

    /** K线切换 */
    public class SettingListener implements TimeChoicePopup.OnTimeSelectedListener {
        @Override
        public void onTimeSelected(int time, int style) {
            kLineFragment.updateStock(time, style);
            // Reads, edits and writes back the stored config, so fields other than periodId and klineType
            // are kept.
            kSettings = new Gson().fromJson(PrefsHelper.getInstance(appContext).getString("k_setingdata"), QueryConfig.class);
            kSettings.periodId = style;
            kSettings.klineType = time;
            PrefsHelper.getInstance(appContext).putString("k_setingdata",new Gson().toJson(kSettings));
        }
    }


    /**
     * Serves pages from the list it was given; since that is the activity's own list, getCount
     * follows it.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<BaseFragment> pageFragments;
        public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.pageFragments = fragments;
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public BaseFragment getItem(int position) {
            return pageFragments.get(position);
        }
    }

    /**
     * A page registers this through setRefreshListener; the tab-4 right button calls it, and does
     * nothing while none is set.
     */
    public interface RefreshListener {
        void refresh();
    }

    public void setRefreshListener(RefreshListener l) {
        this.refreshListener = l;
    }

}
