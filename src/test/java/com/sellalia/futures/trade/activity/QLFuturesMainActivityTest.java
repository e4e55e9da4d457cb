package com.sellalia.futures.trade.activity;

import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.dialogText;
import static com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest.text;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.testing.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertTrue(AppRunner.waitFor(() -> text(t).contains("可用资金：500000.00"), 10000));

        // buy 2 open at the best ask or above: filled, margin taken
        order(t, "IF2506", "3890", "2");
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("全部成交"), 10000));
        assertTrue(AppRunner.waitFor(() -> text(t).contains("占用保证金：233388.00"), 10000));

        t.findViewById(R.id.rb_entrust).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("开仓\n3890.0\n2\n2\n全部成交"), 10000));
        t.findViewById(R.id.rb_deal).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("IF2506\n买\n开仓\n3889.8\n2"), 10000));
        t.findViewById(R.id.rb_position).performClick();
        // the positions page queries one second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRunner.waitFor(() -> text(t).contains("IF2506\n买\n2\n2\n3889.8"), 10000));

        // closing more than is held is refused with the server's text
        t.findViewById(R.id.rb_sell).performClick();
        t.findViewById(R.id.rb_close).performClick();
        order(t, "IF2506", "3880", "3");
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("可平仓数量不足"), 10000));

        // a buy below the market stays open; the 撤单 page cancels it
        t.findViewById(R.id.rb_buy).performClick();
        t.findViewById(R.id.rb_open).performClick();
        order(t, "IF2506", "3800", "1");
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("未成交"), 10000));
        t.findViewById(R.id.rb_cancel).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("3800.0\n1\n未成交"), 10000));
        ListView list = (ListView) t.findViewById(R.id.lv_query);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_toast_ok).performClick();
        assertTrue(AppRunner.waitFor(() -> text(t).contains("3800.0\n1\n已撤单"), 10000));
    }

    private static void order(QLFuturesMainActivity t, String code, String price, String count) {
        ((EditText) t.findViewById(R.id.et_code)).setText(code);
        ((EditText) t.findViewById(R.id.et_price)).setText(price);
        ((EditText) t.findViewById(R.id.et_count)).setText(count);
        t.findViewById(R.id.btn_order).performClick();
    }
}
