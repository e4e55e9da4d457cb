/*
 * Opens the main screen's 更多 tab and follows its rows to the screens they start. tapMore selects
 * tab 4, idles the main looper so the fragment's list exists, finds the row by exact text and
 * returns the intent the tap recorded. SettingFragmentTest builds on it. The news test checks both
 * server requests, the tab list and then the first page, before opening an item.
 */
package com.sellalia.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.ExtraInfo;
import com.sellalia.common.view.internal.PullToRefreshListView;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.news.InformationActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 更多 tab: its menu from trade_server.ini and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** Opens the main screen's 更多 tab and taps the menu row with this text. */
    static Intent tapMore(QLMainActivity main, String row) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_btm);
        RadioButton more = (RadioButton) tabs.getChildAt(4);
        assertEquals("更多", more.getText().toString());
        AppRunner.shown(more).performClick();
        // Runs the tab switch's posted work; without it, lv_more may not be attached yet.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_more);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the row text must match exactly.
            if (row.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // No row with that text fails the test instead of returning null.
        throw new AssertionError("no menu row " + row);
    }

    @Test
    public void shareShowsTheQrCode() {
        ShareActivity share = AppRunner.open(tapMore(AppRunner.startToMain(), "二维码分享"));
        assertEquals("二维码分享", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ImageView) share.findViewById(R.id.iv_share_qrcode)).getDrawable() != null);
    }

    @Test
    public void brokerNewsListsATabAndOpensAnItem() {
        InformationActivity news = AppRunner.open(tapMore(AppRunner.startToMain(), "券商资讯"));
        RadioGroup tabs = (RadioGroup) news.findViewById(R.id.rg_tab);
        // [145,114] tabs of function 12, then [145,115] the first tab's first page
        assertTrue("no tabs", AppRunner.waitFor(() -> tabs.getChildCount() == 2, 10000));
        assertEquals("券商要闻", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        // The pull-to-refresh widget wraps the real ListView, whose adapter counts the header as
        // well.
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.ptrlv_information)).getRefreshableView();
        assertTrue("no list", AppRunner.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        // position 0 is the list header
        assertEquals("期权交易时间调整的通知", ((ExtraInfo) list.getAdapter().getItem(1)).title);

        // Position 1 is the first news item, because position 0 is the header.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(ExplainActivity.class.getName(), open.getComponent().getClassName());
        ExplainActivity page = AppRunner.open(open);
        assertEquals("券商资讯", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The detail page loads the item's own URL into its web view, under the 券商资讯 title.
        assertEquals("https://news.broker.example/notice/20250612.html",
                shadowOf((WebView) page.findViewById(R.id.ql_webview)).getLastLoadedUrl());
    }
}
