/*
 * Opens the stock funds detail from the stock home's funds area and checks that its list begins
 * with four rows, 可取资金, 总资产, 可用资金 and 证券市值, each with a number.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.testing.AppRunner;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Funds detail of the stock account (stock home's funds area, tra_资金信息详情, [146,2]). */
@RunWith(RobolectricTestRunner.class)
public class StockMoneyDetailTest {

    @Test
    public void stockFundsDetail() {
        QLMainActivity main = StockLogin.toStockHome();
        AppRunner.shown(main.findViewById(R.id.ll_zjxq)).performClick();
        MoneyDetailActivity detail = StockLogin.follow(main);
        StockLogin.run(1000);

        String rows = StockLogin.rows((ListView) detail.findViewById(R.id.lv_money_info));
        // Each row is label|value| as rows joins them; values need only be digits and dots, and
        // (?s) lets .* run across the newlines of any further rows.
        assertTrue(rows, rows.matches("(?s)可取资金\\|[\\d.]+\\|\n总资产\\|[\\d.]+\\|\n可用资金\\|[\\d.]+\\|\n证券市值\\|[\\d.]+\\|\n.*"));
    }
}
