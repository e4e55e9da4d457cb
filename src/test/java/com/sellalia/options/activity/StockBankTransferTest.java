/*
 * Logs into the stock home, finds the 银证转账 entry among the menu's children by its name text,
 * clicks it, and follows the started intent to BankTransferActivity. It checks the title and the
 * bank, transfers 1000 from the bank to securities, waits for a toast beginning 流水号：, and expects
 * the transfer log to show 1000.00.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 银证转账 from the stock home's menu: bank list [146,40], transfer [146,41], transfer log [146,44]. */
@RunWith(RobolectricTestRunner.class)
public class StockBankTransferTest {

    @Test
    public void bankToSecuritiesTransfer() {
        QLMainActivity main = StockLogin.toStockHome();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.ll_content);
        // Every child whose name matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if ("银证转账".equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                item.findViewById(R.id.rl_item).performClick();
            }
        }
        BankTransferActivity bank = StockLogin.follow(main);
        StockLogin.run(1000);
        // The title and bank are read only after StockLogin.run has let the screen's replies come
        // in.
        assertEquals("银证转账", ((TextView) bank.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("工商银行", ((TextView) bank.findViewById(R.id.tv_beak_yh)).getText().toString());

        ((EditText) bank.findViewById(R.id.et_beak_zzje)).setText("1000");
        AppRunner.shown(bank.findViewById(R.id.btn_beak_yhtoping)).performClick();

        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流水号："), 5000));
        StockLogin.run(1000);
        String log = StockLogin.rows((ListView) bank.findViewById(R.id.lv_query));
        // The typed 1000 appears in the log with two decimals, as 1000.00.
        assertTrue(log, log.contains("1000.00"));
    }
}
