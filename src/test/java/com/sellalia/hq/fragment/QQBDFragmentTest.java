package com.sellalia.hq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockItem;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Option board (报价 tab): [145,12] fills the underlyings and pushes them again; a row opens their T quote, a top item the detail. */
@RunWith(RobolectricTestRunner.class)
public class QQBDFragmentTest {

    @Test
    public void quoteTabListsUnderlyingsAndOpensTheirTQuote() {
        QLMainActivity main = AppRunner.startToMain();
        ((RadioGroup) main.findViewById(R.id.rl_btm)).getChildAt(2).performClick();
        assertTrue(AppRunner.waitFor(() -> QLMTxbjFragmentTest.rows(main, R.id.lv_qqbd) == 3, 10000));
        ListView list = (ListView) main.findViewById(R.id.lv_qqbd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the underlyings of the T-menu, Shanghai first, with their prices from the stand-in
        assertTrue(AppRunner.screenText(list.getChildAt(0)).startsWith("50ETF\n510050\n2.735\n"));
        assertTrue(AppRunner.screenText(list.getChildAt(2)).startsWith("沪深300ETF\n159919\n4.020\n"));
        // the top row: the [exp] menu of qlmobile.cfg
        LinearLayout top = (LinearLayout) main.findViewById(R.id.ll_hsv);
        assertEquals(2, top.getChildCount());
        // with 涨跌 and 涨幅 against the previous close 2.721
        assertTrue(AppRunner.screenText(top).startsWith("50ETF\n2.735\n+0.014  +0.51%\n"));

        // the list is pushed again while shown (data flag 2, merged row by row)
        Object pushedOver = list.getAdapter().getItem(0);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItem(0) != pushedOver, 6000));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent tQuote = shadowOf(main).getNextStartedActivity();
        assertEquals(TxbjActivity.class.getName(), tQuote.getComponent().getClassName());
        assertEquals("510300", ((StockItem) tQuote.getSerializableExtra("sub_index")).code);

        AppRunner.shown(top.getChildAt(1)).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(PrefsHelper.getInstance(main).getString("hyinfo").contains("\"code\":\"510300\""));
    }
}
