/*
 * Exercises futures trading after login on a fixed 360 x 780 dp screen. One test has account
 * 990002 place orders and follows them through the order, trade and position pages, then cancels
 * an unfilled order. The other test adds an IH2506 holding to account 990001 in the server data
 * and sells it. It then checks that after the list shrinks, tapping a row selects that same row.
 * Orders go through the order helper, and side and open/close are set by tapping their radio
 * buttons before an order that needs a change.
 */
package com.sellalia.futures.trade.activity;

import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.dialogText;
import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Futures trading after login: order, orders, trades, positions, cancel of an open order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class QLFuturesMainActivityTest {
    @After
    public void pauseLogins() {
        QLFuturesLoginActivityTest.pauseLoginScreens();
    }

    @Test
    public void newUserOrdersSeesOrdersAndPositionsAndCancelsAnOpenOne() {
        Intent next = AppRunner.awaitStarted(QLFuturesLoginActivityTest.openLogin("990002", "123456"), 20000);
        assertNotNull("trading screen not started", next);
        QLFuturesMainActivity t = AppRunner.open(next);
        // Account 990002 must show 500000.00 available funds before any order is placed.
        assertTrue(AppRunner.waitFor(() -> text(t).contains("可用资金：500000.00"), 10000));

        // buy 2 open at the best ask or above: filled, margin taken
        order(t, "IF2506", "3890", "2");
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("全部成交"), 10000));
        // After the fill, the funds view must show the margin taken for the two contracts.
        assertTrue(AppRunner.waitFor(() -> text(t).contains("占用保证金：233388.00"), 10000));

        t.findViewById(R.id.rb_entrust).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("开仓\n3890.0\n2\n2\n全部成交"), 10000));
        t.findViewById(R.id.rb_deal).performClick();
        // The buy limited at 3890 filled at 3889.8, so the trade row carries the fill price, while
        // the order row shows the limit 3890.0.
        assertTrue(AppRunner.waitFor(() -> text(t).contains("IF2506\n买\n开仓\n3889.8\n2"), 10000));
        t.findViewById(R.id.rb_position).performClick();
        // the positions page queries one second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRunner.waitFor(() -> text(t).contains("IF2506\n买\n2\n2\n3889.8"), 10000));

        // closing more than is held is refused with the server's text
        t.findViewById(R.id.rb_sell).performClick();
        // Sell plus close against the 2 contracts held makes the order for 3 exceed the closable
        // quantity.
        t.findViewById(R.id.rb_close).performClick();
        order(t, "IF2506", "3880", "3");
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("可平仓数量不足"), 10000));

        // a buy below the market stays open; the 撤单 page cancels it
        t.findViewById(R.id.rb_buy).performClick();
        t.findViewById(R.id.rb_open).performClick();
        order(t, "IF2506", "3800", "1");
        // A buy at 3800 is below the 3889.8 fill price, so the order stays 未成交 (unfilled).
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("未成交"), 10000));
        t.findViewById(R.id.rb_cancel).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("3800.0\n1\n未成交"), 10000));
        ListView list = (ListView) t.findViewById(R.id.lv_query);
        // Tapping the first row of the cancel page opens a confirmation dialog. Its OK button
        // sends the cancel, after which the same row must read 已撤单 (cancelled).
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_toast_ok).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("3800.0\n1\n已撤单"), 10000));
    }

    @Test
    public void clickAfterTheHoldingsShrinkSelectsTheClickedRow() {
        // restartWith edits the server's JSON data and restarts the server with it. The finally
        // block calls restore, so later tests see the original accounts even if this test fails.
        ServerData.restartWith(data -> data.getAsJsonArray("accounts").forEach(a -> { // 990001 also holds IH2506
            if ("990001".equals(a.getAsJsonObject().get("account").getAsString())) {
                a.getAsJsonObject().getAsJsonArray("positions").add(new Gson().fromJson(
                        "{market:100,code:IH2506,side:long,qty:1,available:1,cost:2690.0}", JsonObject.class));
            }
        }));
        try {
            Intent next = AppRunner.awaitStarted(QLFuturesLoginActivityTest.openLogin("990001", "123456"), 20000);
            // This test keeps the controller so it can pause and resume the trading screen later.
            ActivityController<QLFuturesMainActivity> screen = Robolectric.buildActivity(QLFuturesMainActivity.class, next).setup();
            QLFuturesMainActivity t = screen.get();
            ListView list = (ListView) t.findViewById(R.id.listview);
            // One second of looper time lets the delayed position query run. The list must then
            // hold two rows: IF2506 and the added IH2506.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
            // Row 1 is the added IH2506 holding, selected before it is sold.
            list.performItemClick(list.getChildAt(1), 1, 0);

            // the selected IH2506 is sold off, then the screen is left and opened again
            t.findViewById(R.id.rb_sell).performClick();
            t.findViewById(R.id.rb_close).performClick();
            order(t, "IH2506", "2600", "1");
            assertTrue(AppRunner.waitFor(() -> dialogText().contains("全部成交"), 10000));
            // Pausing and resuming reloads the positions. Only IF2506 remains, so both the adapter
            // and the list's child views must drop to one before getChildAt(0) is used.
            screen.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1, 10000));

            // Tapping row 0 after the shrink must put IF2506 in the code field and give that row
            // the bg_red background. This shows the selection follows the clicked row, not the
            // earlier index 1.
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("IF2506", ((EditText) t.findViewById(R.id.et_code)).getText().toString());
            assertEquals(t.getResources().getColor(R.color.bg_red),
                    ((ColorDrawable) list.getChildAt(0).findViewById(R.id.ll_group).getBackground()).getColor());
        } finally {
            ServerData.restore();
        }
    }

    private static void order(QLFuturesMainActivity t, String code, String price, String count) {
        ((EditText) t.findViewById(R.id.et_code)).setText(code);
        ((EditText) t.findViewById(R.id.et_price)).setText(price);
        ((EditText) t.findViewById(R.id.et_count)).setText(count);
        // One tap submits all three fields with whichever side and open/close buttons were last
        // tapped.
        t.findViewById(R.id.btn_order).performClick();
    }
}
