/*
 * Opens SubMainActivity for one instrument and checks each of its tabs against the server data.
 * open saves the instrument as JSON under "hyinfo" in PrefsHelper and only then starts the screen
 * with a "sub_index" page, so the save has to come first. fragment picks a tab's fragment by type,
 * and storedBars reads the K-line bars that the screen saves under "k_linedata". Quotes arrive
 * asynchronously, so the checks poll with AppRunner.waitFor.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.bean.TaskList;
import com.sellalia.common.bean.TimeRecordList;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.common.view.TrendView;
import com.sellalia.hq.fragment.DetailFragment;
import com.sellalia.hq.fragment.DishFragment;
import com.sellalia.hq.fragment.KLineFragment;
import com.sellalia.hq.fragment.TrendFragment;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The instrument detail screen, opened the way the option board opens it, against the stand-in quotes. */
@RunWith(RobolectricTestRunner.class)
public class SubMainActivityTest {

    /** 50ETF购6月2700 of stubs/data/market.json: last 0.0588, best bid 0.0587 x 30, best ask 0.0589. */
    static SubMainActivity openOption(QLMainActivity main, int page) {
        // Market 18, code 10008001, opened on the page given.
        return open(main, 18, "10008001", "50ETF购6月2700", page);
    }

    /** Stores the instrument and starts the screen as QQBDFragment / ZxAdapter do. */
    static SubMainActivity open(QLMainActivity main, int market, String code, String name, int page) {
        OrderRecord now = new OrderRecord();
        now.name = name;
        // A market above 127 wraps to a negative byte.
        now.market = (byte) market;
        now.code = code;
        // Every instrument is saved with optionType "C", including the ETF opened in the dish
        // test.
        now.optionType = "C";
        PrefsHelper.getInstance(main).putString("hyinfo", new Gson().toJson(now));
        Intent intent = new Intent(main, SubMainActivity.class);
        // The page picks the first tab: in these tests 0 is detail, 1 is dish, 2 is trend and 3 is
        // K-line.
        intent.putExtra("sub_index", page);
        return AppRunner.open(intent);
    }

    static <T extends Fragment> T fragment(SubMainActivity sub, Class<T> type) {
        // Returns the first fragment of that type, or fails the test with the type's name.
        for (Fragment f : sub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<KLineBar> storedBars(SubMainActivity sub) {
        String json = PrefsHelper.getInstance(sub).getString("k_linedata");
        // Null while nothing, or an empty string, is saved, so a poll can wait for the first save;
        // otherwise the bars of the saved PagedList.
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, PagedList.class).bars;
    }

    @Test
    public void detailTabListsTheDaysTicksEndingAtTheLastPrice() {
        SubMainActivity sub = openOption(AppRunner.startToMain(), 0);
        ListView list = fragment(sub, DetailFragment.class).getView().findViewById(R.id.lv_detail);
        // The detail tab fills only once all 50 ticks are in; position 49 is the last one.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 50, 10000));
        View last = list.getAdapter().getView(49, null, list);
        assertEquals("0.0588", text(last, R.id.tv_price));
        assertTrue(text(last, R.id.tv_time).startsWith("14:59:"));
        assertEquals("50ETF购6月2700", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void dishTabShowsTheOrderBook() {
        QLMainActivity main = AppRunner.startToMain();
        SubMainActivity sub = openOption(main, 1);
        ListView list = fragment(sub, DishFragment.class).getView().findViewById(R.id.listview);
        // "----" is the bid cell's text until a quote arrives.
        assertTrue(AppRunner.waitFor(() -> !"----".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_2)), 10000));
        View best = list.getAdapter().getView(0, null, list);
        assertEquals("0.0587", text(best, R.id.tv_2));
        assertEquals("30", text(best, R.id.tv_3));
        assertEquals("0.0589", text(best, R.id.tv_5));
        // the header: 涨跌 and 涨幅 against the previous settlement 0.0525, 持仓 in contracts
        View header = fragment(sub, DishFragment.class).getView();
        // 0.0588 − 0.0525 = 0.0063, and 0.0063 / 0.0525 = 0.12, which shows as +12.00%.
        assertEquals("+0.0063", text(header, R.id.tv_zd));
        assertEquals("+12.00%", text(header, R.id.tv_zf));
        assertEquals("35292", text(header, R.id.tv_value2));
        // a stock's 金额 (amount 1234151573 in the app's unit of 100)
        View etf = fragment(open(main, 1, "510050", "50ETF", 1), DishFragment.class).getView();
        // 1234151573 / 100 = 12341515.73, and in units of 万 that is 1234.15.
        assertTrue(AppRunner.waitFor(() -> "1234.15万".equals(text(etf, R.id.tv_value4)), 10000));
    }

    @Test
    public void trendTabDrawsTheDaysMinutes() throws Exception {
        SubMainActivity sub = openOption(AppRunner.startToMain(), 2);
        TrendLayout layout = fragment(sub, TrendFragment.class).getView().findViewById(R.id.trendView);
        // trendData is private, so it is read by reflection through the field helper.
        Field data = TrendView.class.getDeclaredField("trendData");
        data.setAccessible(true);
        TrendView chart = (TrendView) layout.getChildAt(0);
        assertTrue(AppRunner.waitFor(() -> field(data, chart) != null, 10000));
        TaskList points = (TaskList) field(data, chart);
        assertEquals(240, points.items.size());
        // Prices are integers in ten-thousandths: 588 is the last price 0.0588. The 240 points end
        // at minute "1500".
        assertEquals(588, points.items.get(239).price);
        assertEquals("1500", points.items.get(239).time);
    }

    @Test
    public void klineTabLoadsDayBarsAndThePopupSwitchesToFiveMinutes() throws Exception {
        SubMainActivity sub = openOption(AppRunner.startToMain(), 3);
        assertTrue(AppRunner.waitFor(() -> storedBars(sub) != null, 10000));
        List<KLineBar> days = storedBars(sub);
        // 120 day bars; index 119 is the newest, closing at 588.
        assertEquals(120, days.size());
        assertEquals(20250612, days.get(119).date);
        assertEquals(588, days.get(119).closePrice);
        // the side list [145,16] of the last day bar
        Field side = KLineFragment.class.getDeclaredField("indexInfo");
        side.setAccessible(true);
        KLineFragment kline = fragment(sub, KLineFragment.class);
        assertTrue(AppRunner.waitFor(() -> field(side, kline) != null, 10000));
        assertEquals(20250612, ((TimeRecordList) field(side, kline)).records.get(0).time);

        // refreshView opens the period popup; tv_time1 picks five minutes, and the screen reloads
        // and saves 240 bars.
        sub.refreshView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_time1).performClick();
        assertTrue(AppRunner.waitFor(() -> storedBars(sub).size() == 240, 10000));
        assertEquals(588, storedBars(sub).get(239).closePrice);
        // The choice is also saved as a QueryConfig under "k_setingdata", and the test expects
        // klineType 4 and periodId 0 there.
        QueryConfig saved = new Gson().fromJson(PrefsHelper.getInstance(sub).getString("k_setingdata"), QueryConfig.class);
        assertEquals(4, saved.klineType);
        assertEquals(0, saved.periodId);
    }

    @Test
    public void drawerRowAddsAndRemovesTheWatchlistEntry() {
        SubMainActivity sub = openOption(AppRunner.startToMain(), 2);
        // Opens the drawer; its row 0 toggles the instrument, and the row text flips between 加入自选
        // and 删除自选.
        sub.findViewById(R.id.iv_more).performClick();
        ListView menu = sub.menuFragment.getView().findViewById(R.id.lv_menu);
        assertEquals("加入自选", menu.getAdapter().getItem(0));
        // A null view is passed, so the listener must work from the position alone.
        menu.performItemClick(null, 0, 0);
        assertTrue(AppRunner.waitFor(() -> "删除自选".equals(menu.getAdapter().getItem(0)), 10000));
        assertTrue(PrefsHelper.getInstance(sub).getString("zx_data").contains("10008001"));
        menu.performItemClick(null, 0, 0);
        assertTrue(AppRunner.waitFor(() -> "加入自选".equals(menu.getAdapter().getItem(0)), 10000));
        assertFalse(PrefsHelper.getInstance(sub).getString("zx_data").contains("10008001"));
    }

    @Test
    public void orderTabOpensTheOptionLoginWhenNotLoggedIn() {
        SubMainActivity sub = openOption(AppRunner.startToMain(), 0);
        RadioGroup tabs = sub.findViewById(R.id.rl_btm);
        assertEquals("下单", ((RadioButton) tabs.getChildAt(4)).getText().toString());
        ((RadioButton) tabs.getChildAt(4)).performClick();
        Intent login = shadowOf(sub).getNextStartedActivity();
        assertEquals(LoginForQQActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("from_which_page", 0));
    }

    @Test
    public void unknownInstrumentShowsAnEmptyDetail() {
        SubMainActivity sub = open(AppRunner.startToMain(), 18, "10009999", "无此合约", 0);
        ListView list = fragment(sub, DetailFragment.class).getView().findViewById(R.id.lv_detail);
        // A condition that is always false makes this a fixed 3000 ms wait, giving any late reply
        // time to fill the list; the result is ignored.
        AppRunner.waitFor(() -> false, 3000);
        assertNull(list.getAdapter());
        assertEquals("无此合约", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(sub.isFinishing());
    }

    /**
     * Turns the checked reflection exception into a test failure so it can be used inside waitFor
     * lambdas.
     */
    private static Object field(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
