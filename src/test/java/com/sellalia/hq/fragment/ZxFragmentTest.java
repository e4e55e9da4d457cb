package com.sellalia.hq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Watchlist (自选 tab): the list is uploaded ([145,53]) and read back sorted by a column ([145,17]). */
@RunWith(RobolectricTestRunner.class)
public class ZxFragmentTest {

    /** A watchlist entry as the app keeps it. */
    public static OrderRecord entry(int market, String code) {
        OrderRecord r = new OrderRecord();
        r.market = (byte) market;
        r.code = code;
        return r;
    }

    /** The name shown on each row of the watchlist, top down. */
    public static String names(QLMainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) main.findViewById(R.id.lv_zx);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(AppRunner.screenText(list.getChildAt(i)).split("\n")[0]).append(',');
        }
        return sb.toString();
    }

    @Test
    public void watchlistTabShowsTheListSortedByAColumn() {
        QLMainActivity main = AppRunner.startToMain();
        // the first start puts 50ETF on the watchlist; the user has added 300ETF since
        QlMobileApp.getInstance().mZxStockInfos.add(entry(1, "510300"));
        ((RadioGroup) main.findViewById(R.id.rl_btm)).getChildAt(1).performClick();
        assertTrue(AppRunner.waitFor(() -> QLMTxbjFragmentTest.rows(main, R.id.lv_zx) == 2, 10000));
        assertEquals("50ETF,300ETF,", names(main));
        ListView list = (ListView) main.findViewById(R.id.lv_zx);
        // 总量 of each, in lots
        assertTrue(AppRunner.screenText(list.getChildAt(0)).contains("452.32万"));
        assertTrue(AppRunner.screenText(list.getChildAt(1)).contains("612.00万"));
        // 最新 and 涨跌 lead the row
        assertTrue(AppRunner.screenText(list.getChildAt(0)).startsWith("50ETF\n2.735\n+0.014\n"));

        // 最新 (the first column): ascending, then descending
        ViewGroup columns = (ViewGroup) main.findViewById(R.id.ll_group);
        AppRunner.shown(columns.getChildAt(0)).performClick();
        AppRunner.shown(columns.getChildAt(0)).performClick();
        assertTrue(AppRunner.waitFor(() -> names(main).equals("300ETF,50ETF,"), 10000));

        AppRunner.shown(list.getChildAt(1)).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(PrefsHelper.getInstance(main).getString("hyinfo").contains("\"code\":\"510050\""));
    }
}
