/*
 * Exercises the full-screen chart reached from the detail screen's intraday tab. openLandscape
 * seeds the contract under "hyinfo", clears any bars kept under "k_linedata", opens the detail
 * screen, clicks the intraday fragment's full-screen button and builds the activity it starts. The
 * day bars are observed only through "k_linedata", which bars() parses, and a release on the chart
 * view (a down and up without movement) is the gesture that asks for older bars. The tests check
 * the first load of 240 bars, that a release before any bars does no harm, that older bars are put
 * in front, and that a failed request can be retried once the servers are back.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.view.CapacityKLineView;
import com.sellalia.common.view.KLineView;
import com.sellalia.hq.fragment.TrendFragment;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The full-screen chart, opened from the detail screen's intraday tab. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeActivityTest {

    @Test
    public void opensFromTheTrendTabWithTicksAndSwitchesToDayBars() {
        LandscapeActivity landscape = openLandscape();

        TextView name = landscape.findViewById(R.id.tv_zqmc);
        ListView ticks = landscape.findViewById(R.id.lv_detail);
        // Polls because ticks arrive asynchronously; the adapter is null until the list is first
        // filled.
        assertTrue(AppRunner.waitFor(() -> ticks.getAdapter() != null && ticks.getAdapter().getCount() == 10, 10000));
        assertEquals("贵州茅台", name.getText().toString().trim());
        assertEquals("1495.20", ((TextView) landscape.findViewById(R.id.tv_nowPrice)).getText().toString());

        // Switches the chart to day bars; they are requested here and land in "k_linedata" when
        // they arrive.
        landscape.findViewById(R.id.tv_kline_day).performClick();
        assertTrue(AppRunner.waitFor(() -> bars(landscape) != null, 10000));
        List<KLineBar> days = bars(landscape);
        assertEquals(240, days.size());
        // The newest bar's close, 149520, equals the shown price 1495.20 written without its two
        // decimals.
        assertEquals(149520, days.get(239).closePrice);
    }

    @Test
    public void releaseOnTheChartBeforeBarsArriveIsIgnored() {
        LandscapeActivity landscape = openLandscape();

        // Only the request is made here; nothing waits before the release, so the chart has no
        // bars yet.
        landscape.findViewById(R.id.tv_kline_day).performClick();
        // the day bars are asked for but not yet here when the finger lifts off the chart
        release(chart(landscape));
        // The day bars still arrive in full: the early release neither broke the first request nor
        // added older bars.
        assertTrue(AppRunner.waitFor(() -> bars(landscape) != null, 10000));
        assertEquals(240, bars(landscape).size());
    }

    @Test
    public void releaseOnTheChartLoadsOlderBars() {
        LandscapeActivity landscape = openDayBars();
        // Dates are compared as plain ints, and the first bar in the stored list is the oldest.
        int oldest = bars(landscape).get(0).date;

        release(chart(landscape));
        assertTrue(AppRunner.waitFor(() -> bars(landscape).size() > 240, 10000));
        assertTrue(bars(landscape).get(0).date < oldest);
        // The older bars are put in front, so the previous oldest bar moves from index 0 to size -
        // 240; with 300 bars it sits at index 60.
        assertEquals(oldest, bars(landscape).get(bars(landscape).size() - 240).date);
    }

    @Test
    public void releaseAfterAFailedHistoryRequestAsksAgain() {
        LandscapeActivity landscape = openDayBars();
        View chart = chart(landscape);

        // the quote server is down when the finger lifts: the history request fails once the
        // connect gives up (20 s)
        AppRunner.stopServers();
        // Waits up to 5 s for the quote connection to drop, so the release happens while
        // disconnected; the wait's result is not asserted.
        AppRunner.waitFor(() -> !QlMobileApp.getInstance().mHqNet.isConnected(), 5000);
        release(chart);
        // The dialog is a static field of KLineView, and the 25 s limit covers the 20 s connect
        // wait with a margin.
        assertTrue(AppRunner.waitFor(() -> KLineView.dialog != null && KLineView.dialog.isShowing()
                && AppRunner.screenText(KLineView.dialog.getWindow().getDecorView()).contains("连接服务器失败"), 25000));

        // back up, a later release asks again and the older bars come
        AppRunner.startServers();
        // The same chart view is reused, so the retry starts from the state the failed request
        // left behind.
        release(chart);
        assertTrue(AppRunner.waitFor(() -> bars(landscape).size() > 240, 10000));
    }

    private static void release(View chart) {
        // Both events use downTime 0; the up comes 50 ms after the down at the same point, so
        // there is no drag in between.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The full-screen chart on its day bars, laid out before they came. */
    private static LandscapeActivity openDayBars() {
        LandscapeActivity landscape = openLandscape();
        landscape.findViewById(R.id.tv_kline_day).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the chart is laid out before its bars come
        assertTrue(AppRunner.waitFor(() -> bars(landscape) != null, 10000));
        return landscape;
    }

    private static View chart(LandscapeActivity screen) {
        // Child 1 of the klineView container is taken as the CapacityKLineView, and the touch
        // target is the KLineView inside it.
        return ((CapacityKLineView) ((ViewGroup) screen.findViewById(R.id.klineView)).getChildAt(1)).getKLineView();
    }

    static List<KLineBar> bars(LandscapeActivity screen) {
        String json = PrefsHelper.getInstance(screen).getString("k_linedata");
        // Returns null while nothing is stored, which is what the waits poll for; otherwise Gson
        // rebuilds the stored PagedList and only its bars are returned.
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, PagedList.class).bars;
    }

    /** 贵州茅台's detail screen from the main screen, then its intraday tab's full-screen button. */
    private static LandscapeActivity openLandscape() {
        QLMainActivity main = AppRunner.startToMain();
        OrderRecord stock = new OrderRecord();
        stock.name = "贵州茅台";
        stock.market = 1;
        stock.code = "600519";
        // The detail screen reads the contract to show from "hyinfo", so the record is written
        // before that screen opens.
        PrefsHelper.getInstance(main).putString("hyinfo", new Gson().toJson(stock));
        PrefsHelper.getInstance(main).remove("k_linedata"); // the one PrefsHelper keeps an earlier test's bars
        SubMainActivity sub = AppRunner.open(new Intent(main, SubMainActivity.class).putExtra("sub_index", 2));
        // Only a TrendFragment's view is searched for the full-screen button; if none is attached,
        // no click happens and the last line has no intent to open.
        for (android.support.v4.app.Fragment f : sub.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrendFragment) {
                f.getView().findViewById(R.id.tv_Landscape).performClick();
            }
        }
        return AppRunner.open(shadowOf(sub).getNextStartedActivity());
    }
}
