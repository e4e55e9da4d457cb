/*
 * Places a 2-lot buy-open order one tick below the ask so it rests unfilled. It then opens the
 * cancel screen from the account home, finds the order's row, cancels it, and waits for the row to
 * leave the list. The row helper both finds the order and proves it was cancelled, so its text
 * must match what the order form submitted.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.fragment.OrderCancelFragment;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 撤单 from the account home: an order below the best ask rests and is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OptionsCancelActivityTest {

    @Test
    public void restingOrderIsListedAndCancelled() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        ActivityController<SubMainActivity> order = OptionTrading.openOrderForm(main, "50ETF购6月2800");
        AppRunner.shown(order.get().findViewById(R.id.ll_price_del)).performClick(); // one tick under the ask 0.0149
        // 0.0149 − 0.0001 = 0.0148. The row and the confirm text are both matched on this price.
        assertEquals("0.0148", ((TextView) order.get().findViewById(R.id.tv_price)).getText().toString());
        OptionTrading.order(order.get(), R.id.ll_order1, "2");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));
        // The order form is paused and stopped and the home resumed, so the home is in the
        // foreground when its cancel button is clicked.
        order.pause().stop();
        main.resume();

        AppRunner.shown(main.get().findViewById(R.id.tv_cancelOrder)).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        OptionsCancelActivity cancel = AppRunner.open(next);
        ListView list = OptionTrading.fragment(cancel, OrderCancelFragment.class).getView().findViewById(R.id.lv_query);
        // The wait ends once row returns an index, that is, once the order is listed.
        assertTrue(AppRunner.waitFor(() -> row(list) >= 0, 10000));

        list.getAdapter().getView(row(list), null, list).findViewById(R.id.iv_right).performClick();
        String confirm = OptionTrading.confirm(cancel, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("撤单") && confirm.contains("委托价格：0.0148"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托已发送"), 10000));
        // Robolectric runs delayed posts only when the looper is idled, and 600 ms covers the 500
        // ms delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the list is asked again 500 ms later
        assertTrue(AppRunner.waitFor(() -> row(list) < 0, 10000));
    }

    /** The row of the order placed above: 2 lots of 50ETF购6月2800 to buy open at 0.0148. */
    private static int row(ListView list) {
        // Builds each row's view and returns the first index whose screen text holds the name,
        // side, price and lots on successive lines. It returns −1 when no row matches, which is
        // what the final wait expects after the cancel.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppRunner.screenText(list.getAdapter().getView(i, null, list)).contains("50ETF购6月2800\n买入\n0.0148\n2")) {
                return i;
            }
        }
        return -1;
    }
}
