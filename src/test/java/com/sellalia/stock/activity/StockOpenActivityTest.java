/*
 * Checks that the stock home's 持仓 button leads to StockOpenActivity, whose holdings list and RMB
 * funds page show the expected data once the simulated network has run for a second.
 */
package com.sellalia.stock.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Positions from the stock home's 持仓: holdings list ([146,10]) and the RMB account page. */
@RunWith(RobolectricTestRunner.class)
public class StockOpenActivityTest {

    @Test
    public void positionsListHoldingsAndRmbFunds() {
        QLMainActivity main = StockLogin.toStockHome();
        AppRunner.shown(main.findViewById(R.id.tv_position)).performClick();
        StockOpenActivity open = StockLogin.follow(main);
        // One second of run time lets the holdings reply arrive and fill the list before it is
        // read.
        StockLogin.run(1000);

        String rows = StockLogin.rows((ListView) open.findViewById(R.id.lv_stock_grid));
        // Each row reads as name|code|market|account|, so each holding is matched together with
        // its shareholder account.
        assertTrue(rows, rows.contains("贵州茅台|600519|A股|A123456789|"));
        assertTrue(rows, rows.contains("平安银行|000001|A股|0123456789|"));
        String screen = AppRunner.screenText(open.getWindow().getDecorView());
        assertTrue(screen, screen.contains("人民币账户") && screen.contains("可用资金"));
    }
}
