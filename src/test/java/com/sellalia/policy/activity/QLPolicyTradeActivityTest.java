package com.sellalia.policy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.chart.calc.ChartItemList;

import com.central.zyqqb.R;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 策略交易 from the home grid: pick a strategy, pick its strikes on the T quote, see the pay-off, send the legs. */
@RunWith(RobolectricTestRunner.class)
public class QLPolicyTradeActivityTest {

    @Test
    public void bullCallSpreadShowsItsPayoffAndSendsBothLegs() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(0).performClick();
        QLFuturesLoginActivityTest.clickMenu(main.get().getWindow().getDecorView(), "策略交易");
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QLPolicySelectActivity.class.getName(), next.getComponent().getClassName());
        main.pause();
        ActivityController<QLPolicySelectActivity> select = Robolectric.buildActivity(QLPolicySelectActivity.class, next).setup();
        TextView price = (TextView) select.get().findViewById(R.id.tv_nowPrice);
        assertTrue(AppRunner.waitFor(() -> price.getText().toString().equals("2.735"), 10000));
        ListView strategies = (ListView) select.get().findViewById(R.id.lv_policy);
        // rows: 期现策略, its pair, 投机策略, two pairs, 套利策略, 买入跨式|卖出跨式, 牛市认购价差|熊市认沽价差, ...
        OptionTrading.withText(strategies.getAdapter().getView(7, null, strategies), "牛市认购价差").performClick();
        Intent trade = shadowOf(select.get()).getNextStartedActivity();
        select.pause();
        QLPolicyTradeActivity screen = AppRunner.open(trade);

        // the T quote of 50ETF's June options: buy the 2.70 call (left box), sell the 2.75 call (right
        // box); left boxes open only above the sell row, so the buy row is set again once that is set
        ListView strikes = (ListView) screen.findViewById(R.id.lv_mid);
        assertTrue(AppRunner.waitFor(() -> strikes.getAdapter() != null && strikes.getAdapter().getCount() == 3, 10000));
        strikes.getAdapter().getView(0, null, strikes).findViewById(R.id.iv_left).performClick();
        strikes.getAdapter().getView(1, null, strikes).findViewById(R.id.iv_right).performClick();
        strikes.getAdapter().getView(0, null, strikes).findViewById(R.id.iv_left).performClick();
        // last prices 0.0588 and 0.0318: net 0.0270 a share, 10000 shares a lot
        assertEquals("0.0588", ((TextView) screen.findViewById(R.id.et_price)).getText().toString());
        assertEquals("0.0318", ((TextView) screen.findViewById(R.id.et_price2)).getText().toString());
        assertEquals("2.7270", ((TextView) screen.findViewById(R.id.tv_ykph1)).getText().toString());
        assertEquals("230.00", ((TextView) screen.findViewById(R.id.tv_bigGains)).getText().toString());
        assertEquals("-270.00", ((TextView) screen.findViewById(R.id.tv_bigLoss)).getText().toString());

        // 下单 once the sold leg's margin ([146,252]) has come: replies for the pairs ticked before
        // come first and land on this pair's sold leg too (a reply names no leg)
        assertTrue(AppRunner.waitFor(() -> "3415.00".equals(margin(screen)), 5000));
        AppRunner.shown(screen.findViewById(R.id.btn_order)).performClick();
        assertTrue(AppRunner.waitFor(() -> confirmText(screen).contains("保证金:3415.00"), 5000));
        assertTrue(confirmText(screen).contains("合约代码：10008003(50ETF购6月2750)\n买卖类型:卖出"));
        OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("50ETF购6月2750  委托编号:"), 10000));
        assertTrue(OptionTrading.dialogText().matches("(?s).*50ETF购6月2700  委托编号:\\d+\n50ETF购6月2750  委托编号:\\d+.*"));

        // 30 lots: the bought leg goes through, the sold leg's margin (30 x 3415) is more than is left
        ((TextView) screen.findViewById(R.id.et_hand)).setText("30");
        AppRunner.waitFor(() -> false, 600); // the button ignores a second tap within 500 ms
        AppRunner.shown(screen.findViewById(R.id.btn_order)).performClick();
        assertTrue(AppRunner.waitFor(() -> confirmText(screen).contains("委托数量：30"), 5000));
        OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("50ETF购6月2750委托失败:可用资金不足"), 10000));
        assertTrue(OptionTrading.dialogText().matches("(?s).*50ETF购6月2700  委托编号:\\d+\n50ETF购6月2750委托失败:.*"));
    }

    /** The margin the screen holds for the order's second leg (null until [146,252] answered). */
    private static String margin(QLPolicyTradeActivity screen) {
        try {
            java.lang.reflect.Field orders = QLPolicyTradeActivity.class.getDeclaredField("orderList");
            orders.setAccessible(true);
            return ((ChartItemList) orders.get(screen)).items.get(1).unitMargin;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String confirmText(QLPolicyTradeActivity screen) {
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
        return confirm == null || confirm.getDialog() == null ? "" : AppRunner.screenText(confirm.getDialog().getWindow().getDecorView());
    }
}
