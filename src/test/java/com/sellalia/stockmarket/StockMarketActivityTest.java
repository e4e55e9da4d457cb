/*
 * Drives the stock quote screen through a full app start. openFromHome restarts the servers,
 * reaches the main screen, waits for the first menu quote and opens 股票行情 from the menu. codes
 * reads the frozen column's adapter. tapTab lays out a tab strip so it can click one of its
 * holders, and pullUp drags the scroll view past its end. Each test taps tabs and then polls codes
 * through AppRunner.waitFor, which idles the main looper between checks, until a tab's list
 * arrives.
 */
package com.sellalia.stockmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.clickMenu;
import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.find;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 股票行情 from the home grid: lists by market from gphqlist.ini, pull to load, board and search. */
@RunWith(RobolectricTestRunner.class)
public class StockMarketActivityTest {

    /**
     * Calling stopServers first means the startServers inside startToMain starts a fresh server
     * set, rather than reusing one a previous test in the same JVM left running.
     */
    static StockMarketActivity openFromHome() {
        // fresh stand-ins: a quote session an earlier test leaves open would send its late replies
        // into this test's app
        AppRunner.stopServers();
        QLMainActivity main = AppRunner.startToMain();
        // the start loads the underlyings ([145,26], [145,36]): the screen takes the quote
        // connection's handler once their replies are in
        QlMobileApp app = QlMobileApp.getInstance();
        // All three conditions must hold within 10000 ms or assertTrue fails. A first item with
        // price 0 still counts as not loaded.
        assertTrue(AppRunner.waitFor(() -> app.isForTxbj && !app.mTMenu.items.isEmpty() && app.mTMenu.items.get(0).price > 0, 10000));
        // The menu tap only records an intent. getNextStartedActivity takes it, and AppRunner.open
        // runs the new screen through setup, so it is resumed when returned.
        clickMenu(main.getWindow().getDecorView(), "股票行情");
        return AppRunner.open(shadowOf(main).getNextStartedActivity());
    }

    /** The codes in the frozen column, as the adapter holds them. */
    static List<String> codes(StockMarketActivity screen) {
        // Each adapter item is cast to StockData, so an adapter holding another type throws
        // ClassCastException. An empty adapter gives an empty list, which the waitFor conditions
        // just treat as not yet.
        ListView left = screen.findViewById(R.id.content_Left);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            codes.add(((StockData) left.getAdapter().getItem(i)).code);
        }
        return codes;
    }

    static void tapTab(StockMarketActivity screen, int list, int position) {
        RecyclerView tabs = screen.findViewById(list);
        // A RecyclerView binds no holders until measured and laid out, so
        // findViewHolderForAdapterPosition would return null and the click would throw. The frame
        // is 1080 wide. A position whose holder was not bound in it also gives null.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 200);
        tabs.layout(0, 0, 1080, 200);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls the list to its end and drags it further up, as a user loads more. */
    static void pullUp(PullToRefreshScrollView view) {
        ScrollView list = view.getRefreshableView();
        list.scrollTo(0, list.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y 240, moves to 200 and then to -200, and lifts at -200: a 440
        // px upward drag over 150 ms, starting with the inner list already scrolled to its end.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 240, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, -200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, -200, 0));
    }

    @Test
    public void shanghaiIndexAndHongKongListsThenPullToLoad() {
        StockMarketActivity screen = openFromHome();
        // The first list is checked by prefix only: every code must start with 6, 5 or 0, and a
        // failing code becomes the assertion message.
        assertTrue(AppRunner.waitFor(() -> codes(screen).contains("600519"), 10000));
        for (String code : codes(screen)) {
            assertTrue(code, code.startsWith("6") || code.startsWith("5") || code.startsWith("0"));
        }

        // Tab positions count from 0 in the tab adapter. Position 1 must end with exactly two
        // codes, one of them 399001.
        tapTab(screen, R.id.first_subtitle, 1);
        assertTrue(AppRunner.waitFor(() -> codes(screen).contains("399001"), 10000));
        assertEquals(2, codes(screen).size());

        tapTab(screen, R.id.first_subtitle, 3);
        assertTrue(AppRunner.waitFor(() -> codes(screen).contains("00700"), 10000));
        // Exactly 10 codes before the pull and 13 after it. The wait compares size with ==, so a
        // load that adds more or fewer rows times out.
        assertEquals(10, codes(screen).size());
        pullUp((PullToRefreshScrollView) screen.findViewById(R.id.contentScrollView));
        assertTrue(AppRunner.waitFor(() -> codes(screen).size() == 13, 10000));
    }

    @Test
    public void connectBoardListsItsMembersAndTheSearchFindsCodes() {
        StockMarketActivity screen = openFromHome();
        tapTab(screen, R.id.first_subtitle, 3);
        assertTrue(AppRunner.waitFor(() -> codes(screen).contains("00700"), 10000));
        // The board tab must replace the list rather than add to it: 10 codes and no 00005, which
        // the market list beside it showed.
        tapTab(screen, R.id.second_subtitle, 1);
        assertTrue(AppRunner.waitFor(() -> codes(screen).size() == 10 && !codes(screen).contains("00005"), 10000));

        // The search opens as a PopupWindow, so the test takes the application's latest popup and
        // clicks the btn_600 key inside its content view.
        screen.findViewById(R.id.search_btn).performClick();
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        search.getContentView().findViewById(R.id.btn_600).performClick();
        ListView results = search.getContentView().findViewById(R.id.searchlist);
        assertTrue(AppRunner.waitFor(() -> results.getAdapter().getCount() > 0, 10000));
        // The first result row is drawn through getView with no convert view, and its shown texts
        // must include 600519.
        assertTrue(AppRunner.screenText(results.getAdapter().getView(0, null, results)).contains("600519"));
        // A null view with position 0 and id 0 triggers the list's item click for the first
        // result, which must start the detail screen.
        results.performItemClick(null, 0, 0);
        SubMainActivity detail = AppRunner.open(shadowOf(screen).getNextStartedActivity());
        // The detail screen opened from the result must carry 贵州茅台 as its title.
        assertEquals("贵州茅台", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }
}
