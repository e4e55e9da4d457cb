/*
 * Logs in as the holder account, places one buy of 300ETF沽6月3900 from the order form, then opens
 * the query menu from the account home and walks its three entries. Each entry is opened through
 * pick, which clicks a menu row and returns the intent the menu started. The orders and trades
 * screens must list the new order. The history screen must show the last week's trades, and after
 * switching to three months it must also show an older one.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 查询 from the account home: the menu of trade_server.ini, today's orders and trades, trades by date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OptionsQueryActivityTest {

    @Test
    public void todaysOrderAndTradeAndTradesOfAPeriod() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.HOLDER);
        ActivityController<SubMainActivity> order = OptionTrading.openOrderForm(main, "300ETF沽6月3900");
        OptionTrading.order(order.get(), R.id.ll_order1, "1"); // fills at the ask, 0.0477
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));
        // The order screen is paused and stopped and the home resumed, so the home is the
        // foreground activity again before its 查询 button is clicked.
        order.pause().stop();
        main.resume();

        AppRunner.shown(main.get().findViewById(R.id.tv_query)).performClick();
        OptionsQueryActivity menu = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(OptionTrading.text(menu).contains("当日委托\n当日成交\n历史成交"));

        OptionsQueryManageActivity orders = AppRunner.open(pick(menu, 0));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(orders).contains("300ETF沽6月3900"), 10000));
        // The row reads contract, side, price 0.0477, 1 ordered, 1 filled, state 已成; the whole
        // screen text is the failure message.
        assertTrue(OptionTrading.text(orders), OptionTrading.text(orders).contains("300ETF沽6月3900\n买入\n0.0477\n1\n1\n已成"));

        OptionsQueryManageActivity trades = AppRunner.open(pick(menu, 1));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(trades).contains("300ETF沽6月3900"), 10000));

        // 历史成交: the last week, then the last three months
        QueryHistoryOrderActivity history = AppRunner.open(pick(menu, 2));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(history).contains("50ETF购6月2800"), 10000));
        String week = OptionTrading.text(history);
        assertTrue(week, week.contains("300ETF沽6月3900") && week.contains("沪深300ETF沽6月4000\n卖出开仓\n0.0480\n2"));
        // 300ETF购6月3800 is a trade older than a week, so it may appear only after rbtn_3 widens
        // the range.
        assertFalse(week.contains("300ETF购6月3800"));
        history.findViewById(R.id.rbtn_3).performClick();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(history).contains("300ETF购6月3800\n卖出平仓\n0.1105"), 10000));
    }

    /**
     * Clicking a row makes the menu start its screen. Robolectric records the started intent
     * instead of launching it, so the caller opens it with AppRunner.open.
     */
    private static Intent pick(OptionsQueryActivity menu, int row) {
        ListView list = menu.findViewById(R.id.listview);
        // The row view is built from the adapter only to pass to performItemClick; both the
        // position and the id are the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(menu).getNextStartedActivity();
    }
}
