/*
 * Checks the transfer screen reached after the stock login. An empty amount is refused with a
 * toast, then 1000 is sent in and 500 sent out. Reopening the screen must then show the
 * withdrawable amount risen from 180000.00 to 180500.00, the net of +1000 −500. The open helper
 * returns only after both pages have loaded, and transfer clears toasts before each order.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** GPTransferActivity (started by its intent): 可取金额 [146,2], transfers both ways [146,41]. */
@RunWith(RobolectricTestRunner.class)
public class GPTransferActivityTest {

    @Test
    public void transfersBothWaysChangeTheWithdrawable() {
        StockLogin.toStockHome();
        GPTransferActivity screen = open("180000.00");
        // The activity's pageCallback and bankCallback fields are cast to Fragment to reach their
        // views. The first is the page whose button sends money in, the second the page that shows
        // the withdrawable amount.
        View in = ((Fragment) screen.pageCallback).getView();
        View out = ((Fragment) screen.bankCallback).getView();

        AppRunner.shown(in.findViewById(R.id.btn_transfer_account)).performClick();
        assertEquals("请输入转账金额", String.valueOf(ShadowToast.getTextOfLatestToast()));

        transfer(in, "1000");
        transfer(out, "500");
        // The reopened screen is the assertion here: 180000.00 + 1000 − 500 = 180500.00.
        open("180500.00");
    }

    /** The transfer screen, once the in page shows the bank and the out page the given 可取金额. */
    private static GPTransferActivity open(String withdrawable) {
        // Waiting on both the bank name and the amount makes sure both fragments have loaded
        // before a test touches them.
        GPTransferActivity screen = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), GPTransferActivity.class));
        TextView bank = (TextView) ((Fragment) screen.pageCallback).getView().findViewById(R.id.txt_bank_name);
        TextView amount = (TextView) ((Fragment) screen.bankCallback).getView().findViewById(R.id.txt_search_amount);
        assertTrue(AppRunner.waitFor(() -> "工商银行".equals(bank.getText().toString()) && withdrawable.equals(amount.getText().toString()), 20000));
        return screen;
    }

    private static void transfer(View page, String amount) {
        // Resetting first keeps a serial-number toast from an earlier transfer from satisfying the
        // wait below.
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText(amount);
        AppRunner.shown(page.findViewById(R.id.btn_transfer_account)).performClick();
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流水号："), 20000));
    }
}
