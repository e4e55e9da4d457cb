/*
 * Tests the T quote screen. The first row of lv_qqbd on the main screen's third tab opens it, and
 * it shows the current month's strikes in the middle, calls on the left and puts on the right. The
 * month label opens a popup whose third entry switches to the next month. A tap on a call row must
 * then start the detail screen with that contract's code stored under "hyinfo". rows() is public
 * and is also used by TxbjFiledManageActivityTest to wait for the same list.
 */
package com.sellalia.hq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** T quote: [145,27] lays out the month's calls and puts by strike; the month popup switches months. */
@RunWith(RobolectricTestRunner.class)
public class QLMTxbjFragmentTest {

    /** Rows of a list on a screen (-1 while the list is not there yet). */
    public static int rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // -1 tells a missing list or adapter apart from an empty one, so a wait for 3 cannot pass
        // before the list exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void tQuoteShowsTheChainOfEachMonthAndOpensAContract() {
        QLMainActivity main = AppRunner.startToMain();
        ((RadioGroup) main.findViewById(R.id.rl_btm)).getChildAt(2).performClick();
        // Child 2 of the bottom bar opens the tab holding lv_qqbd; three rows are waited for
        // before the first is tapped.
        assertTrue(AppRunner.waitFor(() -> rows(main, R.id.lv_qqbd) == 3, 10000));
        ((ListView) main.findViewById(R.id.lv_qqbd)).performItemClick(null, 0, 0);
        Activity tQuote = AppRunner.open(shadowOf(main).getNextStartedActivity());

        ListView mid = (ListView) tQuote.findViewById(R.id.lv_mid);
        ListView calls = (ListView) tQuote.findViewById(R.id.lv_left);
        ListView puts = (ListView) tQuote.findViewById(R.id.lv_right);
        TextView month = (TextView) tQuote.findViewById(R.id.tv_month);
        // The middle list is filled asynchronously, one row per strike.
        assertTrue(AppRunner.waitFor(() -> mid.getAdapter().getCount() == 3, 10000));
        // Idles 1.5 s so the side lists and the month label are laid out before their text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("6月", month.getText().toString());
        // Strikes are shown with four decimals, one per line.
        assertEquals("2.7000\n2.7500\n2.8000\n", AppRunner.screenText(mid));
        // Each strike has a put row. In the first call row, checked next, volume 11764 shows as
        // 1.18万 (11764 / 10000 rounded to two places), and 涨幅% is 0.0063 / 0.0525 = 0.12, shown as
        // +12.00.
        assertEquals(3, puts.getAdapter().getCount());
        // June 2700 call: volume 11764
        assertTrue(AppRunner.screenText(calls.getChildAt(0)).contains("1.18万"));
        // 涨幅%, 涨跌 (against the previous settlement 0.0525) and 最新 next to the strike
        assertTrue(AppRunner.screenText(calls.getChildAt(0)).endsWith("\n+12.00\n+0.0063\n0.0588\n"));

        AppRunner.shown(month).performClick();
        // The month chooser is a PopupWindow; Robolectric keeps the latest one shown, whose
        // content holds one entry per month.
        ViewGroup months = (ViewGroup) shadowOf(tQuote.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("2025年7月", ((TextView) months.getChildAt(2)).getText().toString());
        // Child 2 is the next month; the calls list is then polled until its first row shows the
        // new volume.
        months.getChildAt(2).performClick();
        // July 2700 call: volume 5882
        assertTrue(AppRunner.waitFor(() -> calls.getChildCount() > 0
                && AppRunner.screenText(calls.getChildAt(0)).contains("5882"), 10000));
        // The label follows the chosen month.
        assertEquals("7月", month.getText().toString());

        // The first call row of the new month is tapped, and the stored code must be that
        // contract's.
        calls.performItemClick(calls.getChildAt(0), 0, 0);
        Intent detail = shadowOf(tQuote).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(PrefsHelper.getInstance(tQuote).getString("hyinfo").contains("\"code\":\"10008007\""));
    }
}
