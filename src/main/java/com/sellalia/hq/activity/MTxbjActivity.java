/*
 * Shows an option quote board for one underlying: a header with its latest price, change and
 * change rate, and a list whose rows hold one horizontally scrolling strip on each side of the
 * fixed tvZxj column. Once tvZxj has been laid out, initListeners sizes the columns and builds
 * both header strips and the adapter. loadMenuAndRefresh then resolves the menu item and month and
 * sends two network requests, whose replies come back through handleHandlerMessage. syncScroll
 * keeps every registered left and right strip in step, mirroring offsets between the sides with
 * scrollTotalWidth, while the tabs, the month popup and the resume path change what is shown or
 * requested.
 */
package com.sellalia.hq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import app.dataset.RequestBuilder;
import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.MtxbjAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.view.MCHScrollView;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteFieldUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权T型报价
 */
public class MTxbjActivity extends BaseActivity implements OnClickListener{

    private static final String TAG = MTxbjActivity.class.getSimpleName();

    private TextView tvBack;//返回按钮
    private ListView lvGrid;
    private TextView tvTitle;//顶部标题
    private TextView tvMonth;
    private LinearLayout llEntry;

    private TextView tvNowPrice;
    private TextView tvZd;//涨点
    private TextView tvFd;//涨幅
    private TextView tvName;
    private TextView tvZxj;//最新价

    private TextView tvRgu;//认沽
    private TextView tvRgou;//认购

    /**
     * Tab titles; addTabs gives each RadioButton its position here as its id, and onCheckedChanged
     * uses that id directly as the tab index.
     */
    private String[] mTopTitleArr = new String[] { "T型报价", "认购期权", "认沽期权" };

    private RadioGroup rgTab;//顶部切换
    private ImageView ivCursor;//导航游标
    /**
     * Start x of the cursor image, computed in initCursor so the cursor sits centred in the
     * current tab.
     */
    private int cursorOffset;// 游标偏移
    /**
     * Width of one tab, screenWidth divided by the number of titles; the cursor animation moves in
     * whole multiples of it.
     */
    private int mItemWidth;// 顶部切换宽度

    private ProgressBar progressBar;
    private LinearLayout contentLayout;

    /**
     * syncScroll compares this against the registered strips to decide whether the left or the
     * right side is driving the scroll.
     */
    public HorizontalScrollView finalScrollView;// 被选中的HorizontalScrollView
    /**
     * Header strips: leftScroll holds the field labels in reverse order so that the left side
     * mirrors rightScroll, which holds them in order.
     */
    private MCHScrollView leftScroll;
    private MCHScrollView rightScroll;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;

    /**
     * Built by showPopupWindow once the menu is resolved and null before that, so clicks on the
     * month label do nothing until then.
     */
    private PopupWindow monthPopupWindow;//月份
    private MtxbjAdapter hgtAdapter;
    /**
     * Latest header quote from the handler; the entry tap and long press do nothing while it is
     * null.
     */
    private StockData stockData;
    /**
     * Field ids read from prefs in initListeners; their count and order fix the columns on both
     * sides, and they are sent with every list request.
     */
    private List<Integer> subscribeIds;

    protected List<TextView> mTitleViews = new ArrayList<TextView>();

    /**
     * Index into app.mTMenu.items; first taken from the sub_index extra, then replaced by
     * selectViewWidthTitle when a stored code matches.
     */
    private int selectIndex = 0;//行情列表指数下标
    /**
     * Index into the dates of the selected menu item; only the month popup changes it.
     */
    private int monthIndex = 0;//月份下标

    @Override
    protected void initViews() {

    }

    /**
     * Builds the list request for the selected item and month, starting at index 0, and points the
     * network reply at messageHandler.
     */
    private void requestDotListWithMarketAndMonth() {
        // Clears the shared app.mStockInfos before each new list request.
        app.mStockInfos.clear();
        StockItem stockItem = new StockItem();
        StockItem stockItem2 = app.mTMenu.items.get(selectIndex);

        stockItem.market = stockItem2.market;
        stockItem.code = stockItem2.code;
        // monthIndex must be a valid position in this item's dates, or this line throws.
        stockItem.date = stockItem2.dates.get(monthIndex);
        stockItem.startIndex = 0;
        stockItem.sortType = -1;

        // The handler is set before sending so that the reply reaches this activity's
        // handleHandlerMessage.
        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendUserListRequest(app.mHqNet, stockItem, subscribeIds, true);
    }

    /**
     * Stays true until the first list reply under what 100 is handled; it stops onResume from
     * repeating the load that initListeners starts and gates the one-time row positioning.
     */
    private boolean isFirstLoad = true;

    /**
     * Sets selectIndex to the menu item whose code equals title; when several match, the last one
     * wins, and when none match, selectIndex keeps its value.
     */
    private void selectViewWidthTitle(String title) {
        int i = 0;
        for (StockItem info : app.mTMenu.items) {
            if (TextUtils.equals(title, info.code)) {
                selectIndex = i;
            }
            i++;
        }
    }

    private void loadMenuAndRefresh() {
        // Checks the menu off the main thread, then updates views and sends requests in
        // onPostExecute.
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    //等待菜单数据可用
                    while (true) {
                        // The menu is usable when it has items and the selected item has a name.
                        if (app.mTMenu.items.size() > 0 && !TextUtils.isEmpty(app.mTMenu.items.get(selectIndex).name)) {
                            break;
                        }

                        // Otherwise it falls back to the menu cached as JSON under txbj_menu and
                        // installs that as app.mTMenu.
                        StockSnapshotList info = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
                        if (info != null && info.items.size() > 0) {
                            app.mTMenu = info;
                            break;
                        }
                        // If there is no menu in memory or in the cache, nothing is shown or
                        // requested.
                        return false;
                    }
                } catch (Exception e) {
                    // Any exception, for example selectIndex past the end of the items, also ends
                    // with no refresh.
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On the main thread, in order: title, month label, month popup, then the header
                // quote request and the list request. Both replies go to messageHandler.
                if (result) {
                    tvTitle.setText(app.mTMenu.items.get(selectIndex).name);
                    tvMonth.setText(formatYueFen(app.mTMenu.items.get(selectIndex).dates.get(monthIndex)));
                    showPopupWindow(selectIndex);
                    requestHqForMenu();
                    requestDotListWithMarketAndMonth();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, the month label toggles the popup below itself, and the
        // entry area opens SubMainActivity on page 2 for the current quote.
        final int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_month) {
            if (monthPopupWindow != null && monthPopupWindow.isShowing()) {
                monthPopupWindow.dismiss();
            } else if (monthPopupWindow != null) {
                monthPopupWindow.showAsDropDown(tvMonth);
            }
        } else if (id == R.id.ll_entry) {
            if (stockData != null)
                openSubMain(2, stockData);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Logs the current orientation before the default handling; visibleScreenCount and the
        // column widths keep the values set in initListeners.
        LogUtil.logInfoWithTag("横竖屏切换", getResources().getConfiguration().orientation + "");

        super.onConfigurationChanged(newConfig);

    }

    //左边scroll的总宽度
    public int scrollTotalWidth = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfoWithTag("", "销毁了");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The first resume is skipped because initListeners already starts the load. Later resumes
        // set isFromResume so the next list reply keeps the current tab, re-read the stored code
        // and reload.
        super.onResume();
        if (!isFirstLoad) {
            isFromResume = true;
            selectViewWidthTitle(app.spUtils.getString("TXbj_title_zqdm"));
            loadMenuAndRefresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Lets onScroll align a newly added row only once; onScroll sets it to false and nothing in
     * this class sets it back.
     */
    private boolean syncAction = true;
    /**
     * Set when switching to the first tab while strips are registered; onScroll then sends every
     * left strip to its right end once and clears the flag.
     */
    private boolean disableCheckedChange = false;
    /**
     * Whether the last syncScroll came from a left strip; onScroll uses it to decide which side
     * gets scrollXd and which gets the mirror.
     */
    private boolean selectLeft = false;
    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //新加入的一行滚动条与当前滚动位置对齐
            if (visibleItemCount >= visibleScreenRows + 1 && syncAction && leftScrolls.size() >= visibleItemCount + 2) {
                syncAction = false;

                // The most recently registered pair of strips.
                int last = leftScrolls.size() - 1;
                LogUtil.logInfoWithTag(TAG, "" + last);

                // The left side drove the last scroll, so the left strip takes scrollXd and the
                // right strip takes scrollTotalWidth - scrollXd. Example: with scrollTotalWidth
                // 960 and scrollXd 900, the right strip goes to 60.
                if (selectLeft) {
                    if (mCurrentTabIndex == 0) {
                        leftScrolls.get(last).smoothScrollTo(scrollXd, scrollYd);
                        rightScrolls.get(last).smoothScrollTo(scrollTotalWidth - scrollXd, scrollYd);
                        rightScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                        rightScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                    } else if (mCurrentTabIndex == 1) {
                        rightScrolls.get(last).setVisibility(View.GONE);
                        leftScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                        leftScrolls.get(last).smoothScrollTo(scrollXd, scrollYd);
                        rightScrolls.get(last).smoothScrollTo(scrollTotalWidth - scrollXd, scrollYd);
                    } else if (mCurrentTabIndex == 2) {
                        rightScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setVisibility(View.GONE);
                        rightScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));

                        rightScrolls.get(last).smoothScrollTo(scrollTotalWidth - scrollXd, scrollYd);
                        leftScrolls.get(last).smoothScrollTo(scrollXd, scrollYd);
                    }
                } else {
                    if (mCurrentTabIndex == 0) {
                        leftScrolls.get(last).smoothScrollTo(scrollTotalWidth - scrollXd, scrollYd);
                        rightScrolls.get(last).smoothScrollTo(scrollXd, scrollYd);
                        rightScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                        rightScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                    } else if (mCurrentTabIndex == 1) {
                        leftScrolls.get(last).smoothScrollTo(scrollTotalWidth - scrollXd, scrollYd);
                        rightScrolls.get(last).smoothScrollTo(scrollXd, scrollYd);
                        rightScrolls.get(last).setVisibility(View.GONE);
                        leftScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                    } else if (mCurrentTabIndex == 2) {
                        rightScrolls.get(last).smoothScrollTo(scrollXd, scrollYd);
                        rightScrolls.get(last).setVisibility(View.VISIBLE);
                        leftScrolls.get(last).setVisibility(View.GONE);
                        rightScrolls.get(last).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));
                    }
                }
            }

            // After a switch to the first tab, every left strip is sent to its right end once.
            if (visibleItemCount >= visibleScreenRows + 1 && mCurrentTabIndex == 0 && disableCheckedChange) {
                disableCheckedChange = false;
                for (int i = 0; i < leftScrolls.size(); i++) {
                    leftScrolls.get(i).smoothScrollTo(scrollTotalWidth, scrollYd);//滚动到最右
                }
            }
        }
    };
    private int visibleScreenCount;//可见列数  ( 横屏(8列)，竖屏（4列） )
    /**
     * Each field column is colWidth / visibleScreenCount wide.
     */
    private int colWidth; //各列总宽度
    /**
     * Computed on the first list from the measured height of the first row; it stays 0 until then,
     * so before that the threshold in onScroll is a single row.
     */
    private int visibleScreenRows;//可显示行数

    /**
     * Set by onResume and cleared by the next list reply under what 100, so that reply does not
     * switch back to the first tab.
     */
    private boolean isFromResume = false;

    @SuppressLint("NewApi")
    @Override
    protected void initListeners() {


        // Landscape uses 8 field columns and portrait 4; scrollTotalWidth below counts
        // visibleScreenCount / 2 of them as visible on one side.
        if (screenWidth > screenHeight) {//横屏
            visibleScreenCount = 8;
        } else {//竖屏
            visibleScreenCount = 4;
        }

        // The right header strip is registered now; the left one is registered only after it has
        // been scrolled to its right end, below.
        rightScrolls.add(rightScroll);
        addTitleView(tvZxj);

        // Uses views bound in initEvents, so initEvents must run first.
        selectIndex = getIntent().getIntExtra("sub_index", 0);
        subscribeIds = app.spUtils.getFieldIds();
        int count = subscribeIds.size();
        // The column widths depend on the laid-out width of tvZxj, so the rest of the setup waits
        // for a layout pass, and the listener removes itself so the setup runs once.
        tvZxj.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                tvZxj.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                colWidth = screenWidth - tvZxj.getWidth();//各列总宽度
                // Largest offset of one side: all count columns minus the visibleScreenCount / 2
                // visible on that side. Example: screenWidth 1080, tvZxj 120 wide, portrait, 6
                // fields gives colWidth 960, columns of 240 and (6 - 2) * 960 / 4 = 960. The
                // multiplication runs before the integer division.
                scrollTotalWidth = (count-visibleScreenCount/2) * colWidth / visibleScreenCount;
                // Left labels are added last field first, so the first field ends up at the right
                // end of the left strip, mirroring the right strip.
                for (int i = count-1; i >= 0; i--) {
                    TextView textView = new TextView(appContext);
                    LayoutParams layoutParams = new LayoutParams(colWidth / visibleScreenCount, LayoutParams.MATCH_PARENT);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(QuoteFieldUtils.getFieldLabel(subscribeIds.get(i)));
                    textView.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
                    textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
                    leftColumn.addView(textView);
                }
                // Delayed 5 ms so the labels just added are laid out before fullScroll; the strip
                // joins leftScrolls only at that point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftScroll.fullScroll(View.FOCUS_RIGHT);
                        leftScrolls.add(leftScroll);
                    }
                }, 5);
                //init right subscribe text
                for (int index : subscribeIds) {
                    TextView textView = new TextView(appContext);
                    LayoutParams layoutParams = new LayoutParams(colWidth / visibleScreenCount, LayoutParams.MATCH_PARENT);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(QuoteFieldUtils.getFieldLabel(index));
                    textView.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
                    textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
                    rightColumn.addView(textView);
                }
                // The adapter gets the same column width, column count and field ids that sized
                // the headers.
                hgtAdapter = new MtxbjAdapter(MTxbjActivity.this, colWidth, visibleScreenCount, subscribeIds);
                lvGrid.setAdapter(hgtAdapter);
                lvGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
                lvGrid.setOnScrollListener(gridScrollListener);
                // Places the cursor, then lets the stored code pick the menu item before the first
                // load.
                initCursor();
                String title = app.spUtils.getString("TXbj_title_zqdm");
                selectViewWidthTitle(title);
                loadMenuAndRefresh();

            }
        });

    }

    @Override
    protected void initEvents() {
        // Binds every view and builds the tabs; initListeners and loadData use these fields.
        tvBack = (TextView) findViewById(R.id.tv_back);
        lvGrid = (ListView) findViewById(R.id.lv_grid);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMonth = (TextView) findViewById(R.id.tv_month);
        llEntry = (LinearLayout) findViewById(R.id.ll_entry);

        tvNowPrice = (TextView) findViewById(R.id.tv_nowPrice);
        tvZd = (TextView) findViewById(R.id.tv_zd);
        tvFd = (TextView) findViewById(R.id.tv_fd);
        tvName = (TextView) findViewById(R.id.tv_name);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        leftScroll = (MCHScrollView) findViewById(R.id.item_scroll_left);
        rightScroll = (MCHScrollView) findViewById(R.id.item_scroll_right);
        tvZxj = (TextView) findViewById(R.id.tv_zxj);
        leftColumn = (LinearLayout) findViewById(R.id.ll_left);
        rightColumn = (LinearLayout) findViewById(R.id.ll_right);

        rgTab = (RadioGroup) findViewById(R.id.rg_qqbd);
        ivCursor = (ImageView) findViewById(R.id.cursor);
        tvRgu = (TextView) findViewById(R.id.tv_rgu);
        tvRgou = (TextView) findViewById(R.id.tv_rgou);

        addTabs();
    }

    @Override
    protected void loadData() {
        // Attaches the click, long-click and tab listeners.
        tvBack.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        llEntry.setOnClickListener(this);
        llEntry.setOnLongClickListener(mOnLongClickListener);
        rgTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Reads characters 4 and 5 of the decimal value as the month: 202406 gives "06" and so "6月". A
     * value with fewer than six digits throws StringIndexOutOfBoundsException, and a pair outside
     * 01 to 12 returns an empty string.
     */
    private String formatYueFen(int yearMonth) {
        String month = String.valueOf(yearMonth).substring(4, 6);
        if (month.equals("01")) {
            return "1月";
        } else if (month.equals("02")) {
            return "2月";
        } else if (month.equals("03")) {
            return "3月";
        } else if (month.equals("04")) {
            return "4月";
        } else if (month.equals("05")) {
            return "5月";
        } else if (month.equals("06")) {
            return "6月";
        } else if (month.equals("07")) {
            return "7月";
        } else if (month.equals("08")) {
            return "8月";
        } else if (month.equals("09")) {
            return "9月";
        } else if (month.equals("10")) {
            return "10月";
        } else if (month.equals("11")) {
            return "11月";
        } else if (month.equals("12")) {
            return "12月";
        }
        return "";
    }


    /**
     * Rebuilds the month popup for menu item index, one centred white label per date. Each label's
     * click stores its position as monthIndex, and ItemClickListener reads the dates of
     * selectIndex, so index must equal selectIndex, as it does in loadMenuAndRefresh.
     */
    private void showPopupWindow(int index) {
        if (monthPopupWindow != null && monthPopupWindow.isShowing()) monthPopupWindow.dismiss();
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setBackgroundResource(R.color.bg_red);

        TextView view = null;
        int i = 0;
        for (Integer date : app.mTMenu.items.get(index).dates) {
            view = new TextView(this);
            view.setPadding(0, 15, 0, 15);
            view.setGravity(Gravity.CENTER);
            view.setText(formatYueFen(date));
            view.setTextSize(16);
            view.setTextColor(getResources().getColor(android.R.color.white));
            view.setOnClickListener(new ItemClickListener(i));

            linear.addView(view);
            // A 1 dp white divider goes between neighbouring entries only, never after the last
            // one.
            if (i < app.mTMenu.items.get(index).dates.size() - 1) {
                LinearLayout divider = new LinearLayout(this);
                LinearLayout.LayoutParams linearParams =
                        new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(appContext, 1f));
                linearParams.setMargins(10, 0, 10, 0);
                divider.setLayoutParams(linearParams);
                divider.setBackgroundColor(Color.WHITE);

                linear.addView(divider);
            }
            i++;
        }

        // 80 dp wide; the height wraps the list.
        monthPopupWindow = new PopupWindow(linear, (int) DensityUtils.dp2px(appContext, 80), LayoutParams.WRAP_CONTENT);
        monthPopupWindow.setOutsideTouchable(true);
        monthPopupWindow.setFocusable(true);

        // Giving the focusable popup a background drawable, here a fully transparent one, lets an
        // outside touch close it.
        monthPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Click handler for one month entry, holding that entry's position in the dates list.
     */
    private class ItemClickListener implements OnClickListener {
        private int index;

        public ItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Choosing a month updates the label and re-requests the list; the header quote is not
            // requested again.
            monthIndex = index;
            tvMonth.setText(formatYueFen(app.mTMenu.items.get(selectIndex).dates.get(monthIndex)));
            if (monthPopupWindow != null && monthPopupWindow.isShowing()) monthPopupWindow.dismiss();
            requestDotListWithMarketAndMonth();
        }
    }

    /**
     * Fills the header from a quote and passes its stocks to the adapter. Each PriceCell's label
     * becomes the text and its value the text colour; the price cell compares lastPrice with
     * preClose, and the change rate uses 2 decimals plus a percent sign.
     */
    private void bindStockInfo(StockData stockData) {
        PriceCell priceCell = StringUtils2.getPriceCell(appContext, stockData.lastPrice, stockData.preClose, stockData.decimals, stockData.decimals);
        tvNowPrice.setText(priceCell.label);
        tvNowPrice.setTextColor(priceCell.value);

        PriceCell changeCell = StringUtils2.getChangeCell(appContext, stockData.change, stockData.decimals, stockData.decimals, true);
        tvZd.setText(changeCell.label);
        tvZd.setTextColor(changeCell.value);

        PriceCell rateCell = StringUtils2.getChangeCell(appContext, stockData.changeRate, 2, 2, true);
        tvFd.setText(rateCell.label + "%");
        tvFd.setTextColor(rateCell.value);

        // hgtAdapter exists by now, because requests are only sent after initListeners has created
        // it.
        hgtAdapter.setData(stockData.stocks);//内容
        tvName.setText(app.mTMenu.items.get(selectIndex).name);//指数名称
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only sets the layout; initEvents binds the views.
        setContentView(R.layout.ql_activity_mtxbj);

    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // Routes replies by what and arg1: arg1 10 carries the header quote and arg1 27 the option
        // list. Under what 100 a list reply also resets the tab and does the first-load
        // positioning; what 1234 is the delayed reveal posted from here.
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockData) {
                        stockData = ((StockData) msg.obj);
                        bindStockInfo(stockData);
                    }
                } else if (msg.arg1 == 27) {
                    if (msg.obj instanceof StockListEx) {
                        StockListEx sl = (StockListEx) msg.obj;
                        hgtAdapter.setData(sl.stocks);//内容
                    }
                }
                break;

            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockData) {
                        stockData = ((StockData) msg.obj);
                        bindStockInfo(stockData);
                    }
                } else if (msg.arg1 == 27) {
                    if (msg.obj instanceof StockListEx) {
                        StockListEx sl = (StockListEx) msg.obj;
                        // A reply after a resume keeps the user's tab; any other reply goes back
                        // to the first tab.
                        if (!isFromResume) {
                            //切换到T型报价界面
                            View rb = rgTab.getChildAt(0);
                            if (rb instanceof RadioButton) {
                                ((RadioButton) rb).setChecked(true);
                            }
                        }
                        isFromResume = false;
                        hgtAdapter.setData(sl.stocks);//内容

                        // First list only: positions the list on the marked entry, then reveals
                        // the content after a second.
                        if (isFirstLoad) {
                            for (int i = 0; i < sl.stocks.size(); i++) {
                                // The targets are entries with optionKind 0 and flag 'H'; the loop
                                // does not break, so the last match sets the position.
                                if (sl.stocks.get(i).optionKind == 0 && sl.stocks.get(i).flag == 'H') {
                                    View superView = hgtAdapter.getView(0, null, lvGrid);
                                    superView.measure(0, 0);
                                    double listViewHeight = lvGrid.getHeight();
                                    double firstChildViewHeight = superView.getMeasuredHeight();
                                    // Rows that fit: list height divided by the measured height of
                                    // a freshly built first row, rounded up. Example: a 1200 px
                                    // list with 130 px rows gives ceil(9.23) = 10.
                                    visibleScreenRows = (int) Math.ceil(listViewHeight * 1.0d / firstChildViewHeight);

                                    // Puts position i / 2 about half a screen below the top: entry
                                    // 40 with 10 visible rows selects position 15.
                                    lvGrid.setSelection(i / 2 - visibleScreenRows / 2);
                                }
                            }
                            isFirstLoad = false;
                            // The content stays hidden behind the progress bar for one more
                            // second.
                            messageHandler.sendEmptyMessageDelayed(1234, 1000);
                        }
                    }
                }
                break;

            case 1234://首次加载完成后延时显示内容
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Strips by position, holding the header strips and every strip added through registerScroll.
     * onCheckedChanged indexes rightScrolls by the size of leftScrolls, so the right list must be
     * at least as long as the left.
     */
    public List<MCHScrollView> leftScrolls = new ArrayList<>(), rightScrolls = new ArrayList<>();

    /**
     * 注册左右屏事件,同步滚动
     */
    public void registerScroll(MCHScrollView scrollView, boolean isLeft) {
        // Registering left and right strips in the same order keeps each pair at the same index,
        // which the tab handler and onScroll rely on.
        if (isLeft)
            leftScrolls.add(scrollView);
        else
            rightScrolls.add(scrollView);

        LogUtil.logVerboseWithTag(TAG, "left size:" + leftScrolls.size() + "  right size:" + rightScrolls.size());
    }

    /**
     * 添加标题的textView
     */
    public void addTitleView(TextView textView) {
        this.mTitleViews.add(textView);
    }

    /**
     * Last offsets passed to syncScroll; onScroll uses them to place a newly registered strip.
     */
    private int scrollXd, scrollYd;

    /**
     * 当前view滚动时，同步滚动其他需要同步的view
     */
    public void syncScroll(int l, int t, int oldl, int oldt) {
        // Stores the offsets, then works out the driving side by whether finalScrollView is one of
        // the left strips. Strips on the same side get l, the other side gets its mirror
        // scrollTotalWidth - l, and the driving view itself is skipped because it is already at l.
        scrollXd = l;
        scrollYd = t;

        selectLeft = false;
        for (MCHScrollView scrollView : leftScrolls) {
            if (finalScrollView == scrollView) {
                selectLeft = true;
                break;
            }
        }

        if (selectLeft) {
            //滑动左边，同步其它view滑动
            for (MCHScrollView scrollView : leftScrolls) {
                if (finalScrollView != scrollView) {
                    scrollView.smoothScrollTo(l, t);
                }
            }
            for (MCHScrollView scrollView : rightScrolls) {
                if (finalScrollView != scrollView) {
                    scrollView.smoothScrollTo(scrollTotalWidth - l, t);
                }
            }
        } else {
            //滑动右边
            for (MCHScrollView scrollView : rightScrolls) {
                if (finalScrollView != scrollView) {
                    scrollView.smoothScrollTo(l, t);
                }
            }
            for (MCHScrollView scrollView : leftScrolls) {
                if (finalScrollView != scrollView) {
                    scrollView.smoothScrollTo(scrollTotalWidth - l, t);
                }
            }
        }
    }



    /**
     * Current tab, equal to the checked RadioButton's id; it is also where the next cursor
     * animation starts.
     */
    private int mCurrentTabIndex = 0;
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Moves the cursor from the old tab to the new one, relative to its matrix start.
            // Example: with mItemWidth 360, going from tab 0 to tab 2 runs from 0 to 720.
            Animation animation = new TranslateAnimation(mCurrentTabIndex * mItemWidth, checkedId * mItemWidth, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
            mCurrentTabIndex = checkedId;
            switch (checkedId) {
                // Tab 0 shows both sides at equal weight and, 5 ms later, sends each left strip to
                // its right end and each right strip to 0, which puts the first field next to the
                // centre on both sides given the mirrored label order.
                case 0:
                    tvRgou.setVisibility(View.VISIBLE);
                    tvRgu.setVisibility(View.VISIBLE);
                    if (leftScrolls.size() > 0) {
                        disableCheckedChange = true;
                    }
                    for (int i = 0; i < leftScrolls.size(); i++) {
                        rightScrolls.get(i).setVisibility(View.VISIBLE);
                        leftScrolls.get(i).setVisibility(View.VISIBLE);
                        leftScrolls.get(i).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4));
                        rightScrolls.get(i).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4));

                        final int finali = i;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                leftScrolls.get(finali).smoothScrollTo(scrollTotalWidth, scrollYd);
                                rightScrolls.get(finali).smoothScrollTo(0, scrollYd);
                            }
                        }, 5);
                    }

                    break;
                // Tab 1 hides the right strips and widens the left ones to weight 8 at their right
                // end.
                case 1:
                    tvRgou.setVisibility(View.VISIBLE);
                    tvRgu.setVisibility(View.GONE);
                    for (int i = 0; i < leftScrolls.size(); i++) {
                        rightScrolls.get(i).setVisibility(View.GONE);
                        leftScrolls.get(i).setVisibility(View.VISIBLE);
                        leftScrolls.get(i).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8));
                        leftScrolls.get(i).smoothScrollTo(scrollTotalWidth, scrollYd);
                    }
                    break;
                // Tab 2 is the reverse: the left strips are hidden and the right ones are widened
                // and scrolled to their start.
                case 2:
                    tvRgou.setVisibility(View.GONE);
                    tvRgu.setVisibility(View.VISIBLE);
                    for (int i = 0; i < leftScrolls.size(); i++) {
                        leftScrolls.get(i).setVisibility(View.GONE);
                        rightScrolls.get(i).setVisibility(View.VISIBLE);
                        rightScrolls.get(i).smoothScrollTo(0, scrollYd);
                        rightScrolls.get(i).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8));
                    }
                    break;
            }
        }
    };

    // 创建导航
    private void addTabs() {
        // Tab text colours come from the skin manager's colour state list, so checked and
        // unchecked tabs differ.
        ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int nLen = mTopTitleArr.length;
        for (int i = 0; i < nLen; i++) {
            RadioButton radioButton = new RadioButton(appContext);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(mTopTitleArr[i]);
            radioButton.setTextColor(csl);
            radioButton.setTextSize(16);
            // Each tab gets an equal share of the screen width; initCursor uses the same
            // division for the cursor.
            int width = screenWidth / nLen;
            rgTab.addView(radioButton, width, LayoutParams.MATCH_PARENT);

        }
        // Checks the starting tab.
        View rb = rgTab.getChildAt(mCurrentTabIndex);
        if (rb instanceof RadioButton) {
            ((RadioButton) rb).setChecked(true);
        }
    }

    /**
     * Sets the cursor's start through its image matrix, centring a 60 dp span in tab
     * mCurrentTabIndex. Example: screenWidth 1080 with dp2px giving 180 means mItemWidth 360 and
     * offset (360 - 180) / 2 = 90 for tab 0.
     */
    private void initCursor() {
        mItemWidth = screenWidth / mTopTitleArr.length;
        cursorOffset = (int) (((float) mItemWidth - DensityUtils.dp2px(appContext, 60f)) / 2F) + mCurrentTabIndex * mItemWidth;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        // 设置动画初始位置
        ivCursor.setImageMatrix(matrix);
    }

    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press on the entry area opens SubMainActivity on page 4 for the current
            // quote.
            if (stockData != null)
                openSubMain(4, stockData);
            // Returns true, so no normal click follows the long press.
            return true;
        }
    };

    /**
     * Requests the header quote for the selected menu item's market and code; the reply arrives at
     * messageHandler.
     */
    private void requestHqForMenu() {
        byte market = app.mTMenu.items.get(selectIndex).market;
        String code = app.mTMenu.items.get(selectIndex).code;

        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendIntStringRequest(app.mHqNet, market, code);
    }

    /**
     * The chosen contract is stored in prefs under "hyinfo" for SubMainActivity to read. subIndex
     * is the page index passed on.
     */
    private void openSubMain(int subIndex, StockData stock) {
        OrderRecord hyInfo = new OrderRecord();
        hyInfo.market = stock.market;
        hyInfo.code = stock.code;
        hyInfo.name = stock.name;
        // Only the market, code and name are passed on.
        PrefsHelper.getInstance(appContext).putString("hyinfo", new Gson().toJson(hyInfo));
        Intent intent = new Intent(MTxbjActivity.this, SubMainActivity.class);
        intent.putExtra("sub_index", subIndex);
        startActivity(intent);
    }
}
