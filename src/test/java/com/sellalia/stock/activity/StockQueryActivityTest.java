/*
 * Opens the stock home's 查询 screen and checks its three menu entries. It then picks 历史成交 and
 * checks that the history screen lists the month's trades in its split name and value lists.
 */
package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.testing.AppRunner;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Queries from the stock home's 查询: menu from trade_server.ini, 历史成交 ([146,19]) for the last month. */
@RunWith(RobolectricTestRunner.class)
public class StockQueryActivityTest {

    @Test
    public void historyListsTheMonthsTrades() {
        QLMainActivity main = StockLogin.toStockHome();
        AppRunner.shown(main.findViewById(R.id.tv_query)).performClick();
        StockQueryActivity query = StockLogin.follow(main);
        ListView menu = (ListView) query.findViewById(R.id.listview);
        // The pipe separators are stripped so only the labels and row breaks are compared, and
        // this order puts 历史成交 at position 2.
        assertEquals("当日委托\n当日成交\n历史成交\n", StockLogin.rows(menu).replace("|", ""));

        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        // The history screen is followed from the query screen and then run for a second so its
        // query reply can arrive.
        StockHistoryQueryActivity history = StockLogin.follow(query);
        StockLogin.run(1000);

        assertEquals("历史成交", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        // Names and values sit in two separate lists, so a trade is checked as a name in lv_Left
        // and a side|price|quantity|amount row in lv_right, where 1480.00 × 100 = 148000.00.
        String names = StockLogin.rows((ListView) history.findViewById(R.id.lv_Left));
        String values = StockLogin.rows((ListView) history.findViewById(R.id.lv_right));
        assertTrue(names, names.contains("贵州茅台") && names.contains("平安银行"));
        assertTrue(values, values.contains("买入|1480.00|100|148000.00|"));
    }
}
