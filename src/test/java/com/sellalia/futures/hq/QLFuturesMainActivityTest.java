/*
 * Opens the futures quotes screen by tapping 期货行情 on the home grid. The test checks that the first
 * board, 中金所, lists its contract's name, code and latest price, followed by the column headers
 * from 最新价 on. Tapping the 上期所 title switches boards, so that board's contracts appear and IF2506
 * disappears. Screen text is read through helpers shared from QLFuturesLoginActivityTest, and the
 * expected runs separate adjacent texts with newlines.
 */
package com.sellalia.futures.hq;

import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.clickMenu;
import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.find;
import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 期货行情 from the home grid: the exchange boards of futures.ini, listed by [145,17]. */
@RunWith(RobolectricTestRunner.class)
public class QLFuturesMainActivityTest {

    @Test
    public void homeGridOpensTheFuturesBoardsAndTitlesSwitchExchange() {
        QLMainActivity main = AppRunner.startToMain();
        clickMenu(main.getWindow().getDecorView(), "期货行情");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QLFuturesMainActivity.class.getName(), next.getComponent().getClassName());
        QLFuturesMainActivity quotes = AppRunner.open(next);

        // 中金所 first: name, code, then the push columns from 最新价 on
        assertTrue(AppRunner.waitFor(() -> text(quotes).contains("沪深300指数2506\nIF2506\n3889.6"), 10000));
        assertTrue(text(quotes).contains("最新价\n涨跌\n涨幅\n成交量\n持仓量"));

        View title = find(quotes.getWindow().getDecorView(), "上期所");
        ((View) title.getParent()).performClick();
        assertTrue(AppRunner.waitFor(() -> text(quotes).contains("沪铜2507\ncu2507"), 10000));
        assertTrue(text(quotes).contains("螺纹钢2510\nrb2510"));
        // IF2506 must be gone, which shows the list was replaced rather than appended to.
        assertFalse(text(quotes).contains("IF2506"));
    }
}
