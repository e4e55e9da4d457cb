/*
 * Builds a home screen with a paged grid of menu entries and an image banner, both read from the
 * app's config files. initViews works out how many menu pages there are from the configured menu
 * count and pageSize. It inflates one grid page and one indicator dot per page, fills the grids
 * through loadMenuPage, then builds the banner images and dots in initBanner. initData has to run
 * after initViews, because it wraps the collected view lists in SectionPagerAdapter and links each
 * pager to its dots. menuItems, pageSize and hasStock are shared by the grid filling and by
 * MenuItemClickListener, which maps a tapped cell back to its entry and starts the matching
 * activity.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.IndexedName;
import com.sellalia.futures.hq.QLFuturesMainActivity;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.hq.activity.BDZSActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.MyChooseActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.CompoundDrawables;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.resourceids.ResourceIds;
import com.sellalia.zhdc.ui.activity.ZhdcStructureZuHeActivity;

import java.util.ArrayList;
import java.util.List;

public class SyFragment extends BaseFragment {

    private static final String TAG = SyFragment.class.getSimpleName();
    /**
     * firstPageGrid holds page 0's grid. secondPageGrid is reassigned for every later page, and
     * loadMenuPage reads it straight after, while it still points at the page being built.
     */
    private GridView firstPageGrid, secondPageGrid;
    private ViewPager menuPager, bannerPager;
    private LinearLayout menuDots, bannerDots;
    /**
     * menuPageViews and menuDotViews grow in step, one entry per menu page. bannerViews and
     * bannerDotViews grow one entry per banner picture. In each pair the list index equals the
     * pager position, which DotPageChangeListener relies on.
     */
    private List<View> menuPageViews = new ArrayList<>();
    private List<View> bannerViews = new ArrayList<>();
    private List<ImageView> menuDotViews = new ArrayList<>();
    private List<ImageView> bannerDotViews = new ArrayList<>();
    /**
     * Rebuilt by every loadMenuPage call and read later by the click listeners. It holds only
     * config entries whose text is not empty, in config order.
     */
    private List<IndexedName> menuItems = new ArrayList<>();
    private ConfigParser iniFile = null;
    /**
     * Menu cells per page. initViews may lower it to 6 before any page count is computed. Both the
     * page split and the click-to-entry mapping depend on it.
     */
    private int pageSize = 8;
    /**
     * True when the config key HaveStock/isHave is 1. When true, the entry labelled "股票交易" is left
     * off the first page, and the click mapping steps over it.
     */
    private boolean hasStock = false;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_sy;
    }

    @Override
    public void initViews() {
        // This must run before pageNum is computed and before any loadMenuPage call, because both
        // use pageSize.
        if (app.getQSIDFromMIniFile() == 43) {//首页每页显示6个菜单
            pageSize = 6;
        }
        TextView back = (TextView) rootView.findViewById(R.id.tv_back);
        ImageView refresh = (ImageView) rootView.findViewById(R.id.iv_refresh);
        // The back label is shown only in SDK mode, where it finishes the host activity.
        if (app.getIsOpenSdk()) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setText(R.string.ql_title_sy);

        menuPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        menuDots = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);
        iniFile = app.getMIniFile();

        if (iniFile.getInt("HaveStock", "isHave", 0) == 1) {//无股票
            hasStock = true;
        }
        // menuCount counts configured slots, empty ones included. For example, 10 slots with
        // pageSize 8 gives ceil(1.25) = 2 pages, and 6 slots with pageSize 6 gives 1 page. A count
        // of 0 gives no pages, no grids and no dots.
        int menuCount = iniFile.getInt("sytype", "num", 0);
        int pageNum = (int) Math.ceil(menuCount * 1.0 / pageSize);

        LogUtil.logWarnWithTag(TAG, "menuCount:" + menuCount + " pageNum:" + pageNum);

        // Dots are only useful when there is more than one page to swipe between.
        menuDots.setVisibility(pageNum > 1 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < pageNum; i++) {
            View menuPage = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView dot = new ImageView(context);
            // Page 0 gets the selected dot and every other page the normal dot, matching the
            // pager's start position of 0.
            if (i == 0) {
                firstPageGrid = (GridView) menuPage.findViewById(R.id.gv_menu);
                if (app.getQSIDFromMIniFile() == 43) {
                    //首页改成3列
                    firstPageGrid.setNumColumns(3);
                }
                dot.setImageResource(R.drawable.dot_select);
            } else {
                secondPageGrid = (GridView) menuPage.findViewById(R.id.gv_menu);
                if (app.getQSIDFromMIniFile() == 43) {
                    //首页改成3列
                    secondPageGrid.setNumColumns(3);
                }
                dot.setImageResource(R.drawable.dot_normal);
            }
            // This call must follow the grid assignment above, since it sets the adapter on that
            // page's grid field.
            loadMenuPage(i);
            // A 15 px left padding spaces the dots apart in the row.
            dot.setPadding(15, 0, 0, 0);
            menuDotViews.add(dot);
            menuPageViews.add(menuPage);
            menuDots.addView(dot);
        }

        initBanner();
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    private void loadMenuPage(int pageIndex) {
        // Clearing first keeps repeated calls from duplicating entries. Keys menu1..menuN are read
        // from the sytype section: field 1 is the label and field 2 the mipmap resource name,
        // which getIdentifier turns into an id (0 if no such resource exists). Empty entries are
        // skipped, so the list can be shorter than menuCount and later entries move up.
        int menuCount = iniFile.getInt("sytype", "num", 0);
        menuItems.clear();
        for (int i = 0; i < menuCount; i++) {//加载首页菜单
            String menuCode = "menu" + (i + 1);
            String menuInfo = iniFile.getString("sytype", menuCode, "");
            if (menuInfo.length() > 0) {
                String menuName = StringUtils2.getField(menuInfo, 1, ',');
                String menuIconName = StringUtils2.getField(menuInfo, 2, ',');//图标资源名
                int menuIconId = getResources().getIdentifier(menuIconName, "mipmap", context.getPackageName());
                menuItems.add(new IndexedName(menuIconId, menuName));
            }
        }
        // Only page indexes 0 and 1 set an adapter. Any other index falls to default, and its grid
        // is left without one.
        switch (pageIndex) {
            case 0:
                List<IndexedName> firstPageMenus = new ArrayList<>();
                // 跳过的菜单也计数
                int count = 0;
                for (IndexedName menuItem : menuItems) {
                    if (count < pageSize) {
                        if (menuItem.label.equals("股票交易") && hasStock) {
                            count++;
                            continue;
                        }
                        firstPageMenus.add(menuItem);
                    }
                    count++;
                }

                // After the first layout pass, the pager's height is set to the grid's measured
                // height so the pager wraps the first page. The firstLayout flag keeps later
                // layout passes from setting it again.
                firstPageGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (this.firstLayout) {
                            this.firstLayout = false;
                            ((LinearLayout.LayoutParams) menuPager.getLayoutParams()).height = firstPageGrid.getMeasuredHeight();
                        }
                    }
                });
                // Each cell shows the entry's label, with the config icon set as a compound
                // drawable and a 10 px gap between icon and text.
                BaseListAdapter<IndexedName> firstPageAdapter = new BaseListAdapter<IndexedName>(getActivity(), R.layout.ql_item_gridview_menu, firstPageMenus) {
                    @Override
                    public void convert(AdapterHelper helper, IndexedName item) {
                        TextView label = helper.getView(R.id.tv_label);
                        label.setText(item.label);
                        CompoundDrawables.setTextViewDrawables(SyFragment.this.context, label, 0, item.iconId, 0, 0);
                        label.setCompoundDrawablePadding(10);
                    }
                };
                firstPageGrid.setAdapter(firstPageAdapter);
                // The listener is given the page index so it can turn a cell position back into a
                // menuItems index.
                firstPageGrid.setOnItemClickListener(new MenuItemClickListener(pageIndex));
                break;
            case 1:
                List<IndexedName> secondPageMenus = new ArrayList<>();
                // Page 1 takes entries from index pageSize to the end, straight by list index. For
                // example, 10 entries with pageSize 8 gives indexes 8 and 9.
                for (int i = pageSize, len = menuItems.size(); i < len; i++) {
                    secondPageMenus.add(menuItems.get(i));
                }
                BaseListAdapter<IndexedName> secondPageAdapter = new BaseListAdapter<IndexedName>(getActivity(), R.layout.ql_item_gridview_menu, secondPageMenus) {
                    @Override
                    public void convert(AdapterHelper helper, IndexedName item) {
                        TextView label = helper.getView(R.id.tv_label);
                        label.setText(item.label);
                        CompoundDrawables.setTextViewDrawables(SyFragment.this.context, label, 0, item.iconId, 0, 0);
                        label.setCompoundDrawablePadding(10);
                    }
                };
                secondPageGrid.setAdapter(secondPageAdapter);
                secondPageGrid.setOnItemClickListener(new MenuItemClickListener(pageIndex));
                break;
            default:
                break;
        }
    }

    private void initBanner() {
        // The banner uses the same child ids as the menu, so looking them up inside the view_video
        // container is what picks the banner's pager and dots.
        bannerPager = (ViewPager) rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        bannerDots = (LinearLayout) rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);

        // tradeConfig is fetched from the app here only if it has not been set already.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // A missing or zero "cn" count falls back to one picture per entry in
        // ResourceIds.layoutIds.
        int pictureNum = tradeConfig.getInt("opt_首页图片", "cn", 0);
        pictureNum = pictureNum == 0 ? ResourceIds.layoutIds.length : pictureNum;
        for (int i = 0; i < pictureNum; i++) {//加载头部轮播图
            // Key cN supplies only the title (field 2) and the URL (field 3). The image always
            // comes from ResourceIds.layoutIds at the same position.
            String imgCode = "c" + (i + 1);
            String imgInfo = tradeConfig.getString("opt_首页图片", imgCode, "");
            String imgTitle = StringUtils2.getField(imgInfo, 2, ',');
            String htmlUrl = StringUtils2.getField(imgInfo, 3, ',');
            ImageView view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 10 dp is converted to pixels and applied on all four sides.
            int padding = (int) DensityUtils.dpToPx(context, 10f);
            view.setPadding(padding, padding, padding, padding);
            view.setImageResource(ResourceIds.layoutIds[i]);
            view.setOnClickListener(new BannerClickListener(imgTitle, htmlUrl));
            view.setScaleType(ScaleType.FIT_XY);
            bannerViews.add(view);

            ImageView dot = new ImageView(context);
            if (i == 0) {
                dot.setImageResource(R.drawable.dot_select);
            } else {
                dot.setImageResource(R.drawable.dot_normal);
            }
            dot.setPadding(15, 0, 0, 0);
            bannerDotViews.add(dot);
            bannerDots.addView(dot);
        }

        // A single picture has nothing to swipe to, so its dots are hidden.
        if (pictureNum == 1) {
            bannerDots.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // menuPager, bannerPager and the view lists are all set up in initViews, so this method
        // depends on it having run first.
        SectionPagerAdapter menuPagerAdapter = new SectionPagerAdapter(menuPageViews);
        menuPager.setAdapter(menuPagerAdapter);
        menuPager.addOnPageChangeListener(new DotPageChangeListener(menuDotViews));

        SectionPagerAdapter bannerPagerAdapter = new SectionPagerAdapter(bannerViews);
        bannerPager.setAdapter(bannerPagerAdapter);
        bannerPager.addOnPageChangeListener(new DotPageChangeListener(bannerDotViews));
    }

    /**
     * A tap opens ExplainActivity with "title" and "url" extras. When the URL is null or empty,
     * the tap does nothing.
     */
    private class BannerClickListener implements OnClickListener {

        private String title;
        private String url;

        private BannerClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Fixed when the listener is created. It selects which page offset onItemClick applies.
         */
        private int page = 0;

        public MenuItemClickListener(int pageIndex) {
            this.page = pageIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            try {
                // Maps a grid cell back to the shared list using the same page * pageSize offset
                // used when filling the pages, stepping over an entry hidden on page 0. Any lookup
                // failure is caught and only logged below.
                int index = page * pageSize + position;
                // Example: the hidden entry is at index 2 and cell 2 is tapped. index starts at 2,
                // the loop matches at i = 2, index becomes 3, and entry 3 opens. Tapping cell 1
                // finds no match up to i = 1, so it stays 1.
                if (page == 0 && hasStock) {
                    for (int i = 0; i <= index && i < pageSize; i++) {
                        if (menuItems.get(i).label.equals("股票交易")) {
                            index++;
                        }
                    }
                }
                IndexedName item = menuItems.get(index);
                // The label is checked against each fixed string in turn, and the first match
                // decides the activity. A label that matches none starts nothing.
                if (TextUtils.equals(item.label, "行情报价")) {
                    Intent intent = new Intent(getActivity(), QQBDActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "合约筛选")) {
                    Intent intent = new Intent(getActivity(), HybjActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "自选商品")) {
                    Intent intent = new Intent(getActivity(), MyChooseActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "股票交易")) {
                    // Entries that need a login start the login activity with a from_which_page
                    // code and return. They open their target directly only when the app's
                    // matching login flag is set.
                    if (!app.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 14);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), TradeActivity.class);
                    intent.putExtra("trade_index", 1);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "期权交易")) {
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 13);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), TradeActivity.class);
                    intent.putExtra("trade_index", 0);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "策略交易")) {// 策略交易
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 19);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), QLPolicySelectActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "期货行情")) {
                    Intent intent = new Intent(getActivity(), QLFuturesMainActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, "期货交易")) {
                    Intent intent = new Intent(getActivity(), QLFuturesLoginActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.label, getString(R.string.txt_rise_fall))) {
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(item.label, "波动指数")) {
                    startActivity(new Intent(context, BDZSActivity.class));
                } else if (TextUtils.equals(item.label, "组合对冲")) {
                    // Both logins are needed here, and the stock login is checked first.
                    if (!app.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 20);
                        startActivity(intent);
                    } else if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 20);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), ZhdcStructureZuHeActivity.class));
                    }
                } else if (TextUtils.equals(item.label, getString(R.string.txt_rise_fall))) {
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as an index past the end of menuItems, is only logged at
                // info level. No activity is started if it happens before startActivity.
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    }

    /**
     * Serves views that already exist. instantiateItem attaches the same instance and returns it
     * as the page key, isViewFromObject compares by identity, and destroyItem only detaches it.
     * Pages are therefore never recreated, and they keep their state across swipes.
     */
    private class SectionPagerAdapter extends PagerAdapter {

        private List<View> views;

        private SectionPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Keeps a dot row in sync with a pager. On each page selection, the dot at that position gets
     * the selected image and every other dot the normal one. Dot index must match pager position.
     */
    private class DotPageChangeListener implements ViewPager.OnPageChangeListener {

        private List<ImageView> dots;

        private DotPageChangeListener(List<ImageView> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dots.size(); i++) {
                if (i == position) {
                    dots.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    dots.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }
}
