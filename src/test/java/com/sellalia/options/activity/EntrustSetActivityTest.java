/*
 * Changes the account's order settings from the account home and checks what the order screen then
 * shows. Choosing the pending price and the traditional button style must show that price, the
 * best bid and the open-position buttons. Turning on limit-order splitting must split a 35-lot
 * order into batches of 30 and 5 that both fill. The settings are stored through the app's
 * spUtils, so the after-methods reset them and close connections for the next test.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** 委托设置 (default price) and 委托风格 (button style) from the account home, as the order screen then shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class EntrustSetActivityTest {

    @After
    public void closeConnections() {
        // Closes the app's server connections after each test so that a login left open does not
        // reach the next one.
        AppRunner.closeConnections();
    }

    @After
    public void defaultsBack() {
        // Writes back fixed values for the default price, button style and split flag, the three
        // settings these tests change; otherwise a later test could open the order screen with
        // them still changed.
        QlMobileApp.getInstance().spUtils.putString("dp_name", "对手价");
        QlMobileApp.getInstance().spUtils.putBoolean("entrust_btn_style", true);
        QlMobileApp.getInstance().spUtils.putBoolean("dp_is_xj_divide", false);
    }

    @Test
    public void pendingPriceAndTraditionalButtonsReachTheOrderScreen() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        View home = main.get().getWindow().getDecorView();

        OptionTrading.menu(home, "委托设置").performClick();
        EntrustSetActivity settings = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        settings.findViewById(R.id.rl_defaultPrice).performClick();
        // The settings screen starts the price list for a result, and the next queued for-result
        // start is that request.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        DefalutPriceActivity prices = AppRunner.open(pick.intent);
        ListView list = prices.findViewById(R.id.listview);
        // Row 1 is the pending-price entry; the list's result is then delivered back to the
        // settings screen by hand.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 挂单价
        shadowOf(settings).receiveResult(pick.intent, shadowOf(prices).getResultCode(), shadowOf(prices).getResultIntent());
        assertEquals("挂单价", ((TextView) settings.findViewById(R.id.tv_dPrice)).getText().toString());

        OptionTrading.menu(home, "委托风格").performClick();
        EntrustBtnStyleActivity style = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        ((android.view.View) OptionTrading.withText(style.getWindow().getDecorView(), "传统下单（开仓、平仓后买入、卖出）").getParent()).performClick();
        // The tap goes to the label's parent row, and choosing a style must finish the screen at
        // once, so there is no result to hand back.
        assertTrue(style.isFinishing());

        // 挂单价 buys at the best bid (0.0587); the traditional 买入开仓/卖出开仓 buttons show
        SubMainActivity order = OptionTrading.openOrderForm(main, "50ETF购6月2700").get();
        assertEquals("挂单价", ((TextView) order.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("0.0587", ((TextView) order.findViewById(R.id.tv_bPrice)).getText().toString());
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_main_traditional).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.ll_main_threekey).getVisibility());
        assertEquals("买入开仓", ((TextView) order.findViewById(R.id.btn_traditional_buy)).getText().toString());
    }

    @Test
    public void limitOrdersOverTheSplitSizeGoInBatches() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        OptionTrading.menu(main.get().getWindow().getDecorView(), "委托设置").performClick();
        EntrustSetActivity settings = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        // One tap turns splitting on from the off state that defaultsBack writes.
        settings.findViewById(R.id.iv_xj_defaultDivide).performClick(); // 限价分笔 on, 30 a batch in Shanghai
        settings.finish();

        SubMainActivity order = OptionTrading.openOrderForm(main, "300ETF购6月4000").get();
        // 35 lots against a batch size of 30 gives one full batch of 30 and a last batch of 5,
        // which is the text the confirm dialog must show.
        String confirm = OptionTrading.order(order, R.id.ll_order1, "35");
        assertTrue(confirm, confirm.contains("将分成2笔委托,前1笔每笔30张,最后1笔5张"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));

        AppRunner.shown(((android.widget.RadioGroup) order.findViewById(R.id.rl_tab)).getChildAt(2)).performClick(); // 委托
        // Each batch must show up as its own filled buy-to-open order at the same price, one of 30
        // lots and one of 5; refreshUntil taps refresh again while either is missing.
        assertTrue(OptionTrading.refreshUntil(order, () -> OptionTrading.text(order).contains("300ETF购6月4000\n买入开仓\n0.0226\n30\n30\n已成")
                && OptionTrading.text(order).contains("300ETF购6月4000\n买入开仓\n0.0226\n5\n5\n已成")));
    }
}
