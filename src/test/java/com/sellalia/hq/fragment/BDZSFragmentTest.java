/*
 * Tests the volatility index screen opened from the home grid. The screen keeps one page per tab
 * under fl_content; page() idles the looper and returns the visible page, and shown() returns the
 * list on it. The test checks the first tab's names and full first row, sorts by the first header
 * column, switches to the third tab, and opens a detail screen from its first row, which must
 * store that index's code under "hyinfo".
 */
package com.sellalia.hq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.hq.activity.BDZSActivity;
import com.sellalia.hq.activity.HybjActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 波动指数: each tab lists its kind of volatility index ([145,17], market 18 by type), sorted by a tapped column. */
@RunWith(RobolectricTestRunner.class)
public class BDZSFragmentTest {

    /** The page of the tab shown. */
    private static View page(BDZSActivity screen) {
        // Idles first so that a tab switch or a tap has taken effect before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.fl_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Pages are told apart by visibility, and the first visible one wins.
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        // Fails the test when every page is hidden.
        throw new AssertionError("no tab shown");
    }

    private static ListView shown(BDZSActivity screen) {
        return (ListView) page(screen).findViewById(R.id.lv_bdzs);
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out rows are read; each gives its first line, the name, and a trailing
            // comma.
            sb.append(AppRunner.screenText(list.getChildAt(i)).split("\n")[0]).append(',');
        }
        return sb.toString();
    }

    @Test
    public void tabsListTheirVolatilityIndices() {
        QLMainActivity main = AppRunner.startToMain();
        BDZSActivity bdzs = HybjActivityTest.openFromHome(main, "波动指数");
        // Waits because rows come asynchronously; this order is the one before any sort.
        assertTrue(AppRunner.waitFor(() -> names(shown(bdzs)).equals("中国波指,300ETF波指,"), 10000));
        // 最新 涨幅% 涨跌 总量 振幅% 开盘 最高 最低 昨收
        assertEquals("中国波指\n18.56\n+1.98\n+0.36\n0\n0.00\n18.25\n18.91\n18.02\n18.20\n", AppRunner.screenText(shown(bdzs).getChildAt(0)));
        // a tap on the 最新 column sorts the tab by it (ascending first), and the list shows it
        ((ViewGroup) page(bdzs).findViewById(R.id.ll_group)).getChildAt(0).performClick();
        // The tapped first header column is 最新, and ascending puts the lower 最新 first, so the
        // index at 18.56 now comes second.
        assertTrue(AppRunner.waitFor(() -> names(shown(bdzs)).equals("300ETF波指,中国波指,"), 10000));

        // rbtn_3 shows the third tab, whose page page() then finds by visibility.
        bdzs.findViewById(R.id.rbtn_3).performClick();
        assertTrue(AppRunner.waitFor(() -> names(shown(bdzs)).equals("50ETF历史波动率,300ETF历史波动率,"), 10000));
        // 14.97 must stand as a whole line of the second row's screen text.
        assertTrue(AppRunner.screenText(shown(bdzs).getChildAt(1)).contains("\n14.97\n"));

        // Tapping the row view itself starts the detail screen; the stored code belongs to the
        // first row of that tab.
        shown(bdzs).getChildAt(0).performClick();
        Intent detail = shadowOf(bdzs).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(PrefsHelper.getInstance(bdzs).getString("hyinfo").contains("\"code\":\"000192\""));
    }
}
