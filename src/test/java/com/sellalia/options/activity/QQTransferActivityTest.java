/*
 * Logs in as account 880007, opens the option order form, sets the app's broker id to 43, then
 * opens the 银衍转账 screen from the order screen's menu. The open helper waits until the in page
 * shows the bank and the out page shows the expected withdrawable amount. The transfer helper
 * selects a tab, types an amount and waits for a toast beginning 流水号：. After 500 goes out and 1000
 * comes in, the screen is opened again and must show a withdrawable amount 500 higher.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Broker 43's 银衍转账 from the option order screen's menu: 可取金额 [146,217], transfers out and in [146,41]. */
@RunWith(RobolectricTestRunner.class)
public class QQTransferActivityTest {

    @Test
    public void transfersOutAndInChangeTheWithdrawable() {
        ActivityController<SubMainActivity> order = OptionTrading.openOrderForm(OptionTrading.login("880007"), "50ETF购6月2700");
        // The field is changed after login but before the transfer screen opens, and it stays
        // changed on the app's shared instance for the rest of the test.
        ReflectionHelpers.setField(QlMobileApp.getInstance().mConfigInfo, "qsid", 43); // as qlmobile.cfg qsdm=43
        QQTransferActivity screen = open(order, "280000.00");
        // bankCallback and pageCallback are the activity's two page fragments: tab 1 is the out
        // page holding the amount that open checks, and tab 0 is the in page with the bank name.
        transfer(screen, 1, ((Fragment) screen.bankCallback).getView(), "500"); // 转出到银行
        transfer(screen, 0, ((Fragment) screen.pageCallback).getView(), "1000"); // 转入
        screen.finish();
        // Resuming the controller brings the order screen back to the foreground so its menu can
        // be clicked again.
        order.resume();
        // Net change: minus 500 out plus 1000 in, so 280000.00 becomes 280500.00.
        open(order, "280500.00");
    }

    /** 银衍转账 from the order screen's menu, once the in page shows the bank and the out page the given 可取金额. */
    private static QQTransferActivity open(ActivityController<SubMainActivity> order, String withdrawable) {
        // A condition that never holds makes waitFor simply let the 2 seconds pass.
        AppRunner.waitFor(() -> false, 2000); // as a user takes a moment, the order screen's own requests are answered
        order.get().findViewById(R.id.iv_more).performClick();
        ((ListView) order.get().menuFragment.getView().findViewById(R.id.lv_menu)).performItemClick(null, 5, 5); // 银衍转账
        // The order screen is paused as it would be when another activity covers it.
        order.pause();
        QQTransferActivity screen = AppRunner.open(shadowOf(order.get()).getNextStartedActivity());
        TextView bank = ((Fragment) screen.pageCallback).getView().findViewById(R.id.txt_bank_name);
        TextView amount = ((Fragment) screen.bankCallback).getView().findViewById(R.id.txt_search_amount);
        // The withdrawable amount is compared as an exact string with two decimals.
        assertTrue(AppRunner.waitFor(() -> "工商银行".equals(bank.getText().toString()) && withdrawable.equals(amount.getText().toString()), 10000));
        return screen;
    }

    private static void transfer(QQTransferActivity screen, int tab, View page, String amount) {
        ((TabLayout) screen.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // The toast record is cleared so that an earlier transfer's 流水号 toast cannot satisfy this
        // wait.
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText(amount);
        AppRunner.shown(page.findViewById(R.id.btn_transfer_account)).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw before
        // any toast has been shown.
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流水号："), 10000));
    }
}
