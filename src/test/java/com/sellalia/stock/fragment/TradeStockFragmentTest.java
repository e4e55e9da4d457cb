/*
 * Logs in to the stock account home and checks its funds summary, menu texts and numeric fields.
 * It also checks that logging out clears the stock login flag and changes the bottom bar's checked
 * button. Connections are closed after each test.
 */
package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stock account home: funds summary ([146,2]) and menu from trade_server.ini; logout. */
@RunWith(RobolectricTestRunner.class)
public class TradeStockFragmentTest {

    @After
    public void closeConnections() {
        AppRunner.closeConnections();
    }

    @Test
    public void homeShowsFundsSummaryAndMenu() {
        QLMainActivity main = StockLogin.toStockHome();

        String home = AppRunner.screenText(main.getWindow().getDecorView());
        assertTrue(home, home.contains("总资产") && home.contains("证券市值") && home.contains("银证转账"));
        // tv_zzc and tv_zsz must parse as plain doubles. Total assets must be strictly above
        // market value, so the account needs some funds besides its holdings.
        double total = Double.parseDouble(text(main, R.id.tv_zzc));
        double value = Double.parseDouble(text(main, R.id.tv_zsz));
        assertTrue(home, value > 0 && total > value);
        // Only the trailing percent sign of tv_kequ is checked, not its value.
        assertTrue(home, text(main, R.id.tv_kequ).endsWith("%"));
    }

    @Test
    public void logoutLeavesTheTradeTab() {
        QLMainActivity main = StockLogin.toStockHome();

        AppRunner.shown(main.findViewById(R.id.btn_stock_out)).performClick();
        // 300 ms of run time lets the logout finish before the flag is read.
        StockLogin.run(300);

        assertFalse(QlMobileApp.getInstance().isGpLogin);
        assertEquals(0, ((RadioGroup) main.findViewById(R.id.rl_btm)).getCheckedRadioButtonId());
    }

    /**
     * Reads a view's text by id, and the cast fails the test if the view is not a TextView.
     */
    private static String text(QLMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
