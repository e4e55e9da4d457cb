/*
 * Opens one ETF's instrument page at its intraday tab and waits for its news list, then checks the
 * count and top title. It then opens the first title and checks the article text, and opens the
 * full title list and checks that it holds three items. The instrument is picked by storing a
 * serialized record in preferences before the page is built, as a watchlist row would.
 */
package com.sellalia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News on an instrument: the intraday page lists its news, a title opens the text, "more" lists all. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void intradayPageListsNewsAndOpensText() {
        QLMainActivity main = AppRunner.startToMain();
        // what a watchlist row does for 50ETF, page 2 (分时)
        OrderRecord etf = new OrderRecord();
        etf.name = "50ETF";
        etf.market = 1;
        etf.code = "510050";
        // The record goes in as JSON under "hyinfo" before the activity is created, so the page
        // opens on this instrument and not on whatever was stored before.
        PrefsHelper.getInstance(main).putString("hyinfo", new Gson().toJson(etf));
        SubMainActivity sub = AppRunner.open(new Intent(main, SubMainActivity.class).putExtra("sub_index", 2));

        ListView news = (ListView) sub.findViewById(R.id.lv_news);
        // News arrives after the page opens, so the list is polled for up to 10 s; the null check
        // covers the time before any adapter is set.
        assertTrue("no news titles", AppRunner.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0, 10000));
        // the intraday page asks for news (type 2) only, newest first
        assertEquals(2, news.getAdapter().getCount());
        assertEquals("50ETF早盘震荡走高 成交额逾12亿元", ((NewsItem) news.getAdapter().getItem(0)).title);

        // With a null view, position 0 and id 0 go to the list's item-click listener, and the
        // detail screen it starts is opened by hand.
        news.performItemClick(null, 0, 0);
        NewsDetailActivity detail = AppRunner.open(shadowOf(sub).getNextStartedActivity());
        TextView text = (TextView) detail.findViewById(R.id.tv_content);
        assertTrue("no news text", AppRunner.waitFor(() -> text.getText().length() > 0, 10000));
        assertTrue(text.getText().toString().startsWith("上证50ETF今日早盘高开后震荡走高"));

        sub.findViewById(R.id.tv_more).performClick();
        NewsTitlesActivity titles = AppRunner.open(shadowOf(sub).getNextStartedActivity());
        ListView all = (ListView) titles.findViewById(R.id.lv_news);
        // every kind, the 公告 too
        assertTrue(AppRunner.waitFor(() -> all.getAdapter().getCount() == 3, 10000));
    }
}
