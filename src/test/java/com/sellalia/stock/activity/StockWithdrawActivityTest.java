/*
 * Places a resting buy for 000858 at 120.00, then opens the stock home's 撤单 screen and finds that
 * order in its list. It confirms the cancellation in the dialog and waits until the row is gone.
 * Each wait steps the simulated network in 100 ms slices, so replies are delivered while the list
 * is polled.
 */
package com.sellalia.stock.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cancelling an open order from the stock home's 撤单 (StockWithdrawFragment, [146,7] / [146,28]). */
@RunWith(RobolectricTestRunner.class)
public class StockWithdrawActivityTest {

    @Test
    public void openOrderIsCancelled() {
        QLMainActivity main = StockLogin.toStockHome();
        // a buy below the best bid rests as an open order
        SubMainActivity sub = StockLogin.orderScreen(main, "000858");
        ((EditText) sub.findViewById(R.id.tv_sub_ztdtjia)).setText("120.00");
        ((EditText) sub.findViewById(R.id.ed_sub_num)).setText("100");
        // confirmOrder sends the order, and success is seen only through the latest toast.
        StockLogin.confirmOrder(sub);
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"), 5000));
        // the order screen asks for the max quantity again 500 ms after the order
        StockLogin.run(1000);

        AppRunner.shown(main.findViewById(R.id.tv_chedan)).performClick();
        // the stock home pauses under the cancel screen, as on a device: its 3 s refresh would take
        // the stock connection's one reply handler
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        StockWithdrawActivity withdraw = StockLogin.follow(main);
        ListView list = (ListView) withdraw.findViewById(R.id.lv_stock_grid);
        // The result of this wait is not asserted itself; the assert that follows carries the list
        // text as its failure message.
        AppRunner.waitFor(() -> {
            StockLogin.run(100);
            return StockLogin.rows(list).contains("五粮液");
        }, 8000);
        String rows = StockLogin.rows(list);
        assertTrue(rows, rows.contains("五粮液") && rows.contains("120.00"));

        // The row index is looked up by name because the list may hold other open orders, and
        // tapping the name opens the cancel confirmation.
        StockLogin.find(list.getAdapter().getView(rowOf(list, "五粮液"), null, list), "五粮液").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(StockLogin.dialogText(), StockLogin.dialogText().contains("委托价格：120.00"));
        // The confirmation is taken as the latest shown dialog, and its OK button sends the cancel
        // request.
        AppRunner.shown(confirm.findViewById(R.id.btn_toast_ok)).performClick();

        assertTrue(AppRunner.waitFor(() -> "撤单成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The row only disappears after the list is queried again, so the network keeps being
        // stepped until 五粮液 is gone or 8 s pass.
        AppRunner.waitFor(() -> {
            StockLogin.run(100);
            return !StockLogin.rows(list).contains("五粮液");
        }, 8000);
        assertFalse(StockLogin.rows(list), StockLogin.rows(list).contains("五粮液"));
    }

    /**
     * Searches the lines of rows() in order and uses the first match's index as the adapter
     * position. With no match the test fails with the whole list in the message.
     */
    private static int rowOf(ListView list, String text) {
        String[] rows = StockLogin.rows(list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + StockLogin.rows(list));
    }
}
