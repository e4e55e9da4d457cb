/*
 * Walks the 组合对冲 hedge flow from the home grid. openWithStockLogin logs in with
 * OptionTrading.NEW_USER, taps the grid entry, passes the stock login it forwards to, and taps the
 * entry again to reach the holdings screen. The first test checks the holdings rows and totals,
 * then moves on to the settings: all rows chosen, ratio 一半, cb_rg ticked. It follows the computed
 * put quantity into a confirmed buy order and the option trade screen. The second test shows that
 * an unticked select-all leaves 下一步 doing nothing.
 */
package com.sellalia.zhdc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.qqtrade.activity.TradeQqActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 组合对冲 from the home grid: both logins, the stock holdings to hedge, the hedge settings. */
@RunWith(RobolectricTestRunner.class)
public class ZhdcStructureZuHeActivityTest {

    @After
    public void closeConnections() {
        AppRunner.closeConnections(); // each test starts logged out, as the grid entry expects
    }

    @Test
    public void hedgeIsBuiltFromTheStockHoldings() {
        ZhdcStructureZuHeActivity structure = openWithStockLogin();
        // [5,1]: 660001 holds 100 贵州茅台 at 1480 (now 1495.20) and 1000 平安银行 at 10.85 (now 11.71)
        ListView holdings = (ListView) structure.findViewById(R.id.listview);
        // Exactly two rows are expected, and the adapter is null until the holdings reply arrives.
        assertTrue(AppRunner.waitFor(() -> holdings.getAdapter() != null && holdings.getAdapter().getCount() == 2, 10000));
        // Each row's shown texts are joined by "|". Market value is 1495.20 x 100 = 149520.00.
        // Profit is (1495.20 - 1480) x 100 = 1520.00, and 1520 / 148000 = 1.03%. For the second
        // row, (11.71 - 10.85) x 1000 = 860.00, and 860 / 10850 = 7.93%.
        assertEquals("600519|149520.00|100|100|1480.000|1495.20|1520.00|1.03%|\n"
                + "000001|11710.00|1000|1000|10.850|11.71|860.00|7.93%|\n", StockLogin.rows(holdings));
        // [5,2]: total assets 200000 cash + 161230 in stocks; the profit is the rows' sum
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(structure).contains("总资产\n361230.00"), 10000));
        // 1520.00 + 860.00 = 2380.00.
        assertEquals("2380.00", ((TextView) structure.findViewById(R.id.tv_yk_value)).getText().toString());

        // both rows, 下一步: the settings show their market value; hedge with bought puts (认购 screen)
        AppRunner.shown(structure.findViewById(R.id.checkbox)).performClick();
        AppRunner.shown(structure.findViewById(R.id.btn_order)).performClick();
        ZhdcSettingActivity settings = StockLogin.follow(structure);
        // 149520 + 11710 = 161230, shown here with three decimals.
        assertEquals("161230.000", ((TextView) settings.findViewById(R.id.tv_zhsz_value)).getText().toString());
        // 对冲市值 一半: the new account's 100000 can't pay for puts covering all of it
        AppRunner.shown(settings.findViewById(R.id.llyt_click_dcsz)).performClick();
        // listIn takes the first ListView in the ratio dialog. Its item 2 is clicked with the row
        // view getView draws, at position 2 with id 2.
        ListView ratios = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ratios.performItemClick(ratios.getAdapter().getView(2, null, ratios), 2, 2);
        assertEquals("一半", ((TextView) settings.findViewById(R.id.tv_dcsz_value)).getText().toString());
        AppRunner.shown(settings.findViewById(R.id.cb_rg)).performClick();
        AppRunner.shown(settings.findViewById(R.id.btn_click_dc_settings)).performClick();
        ZhdcTradeRenGuActivity trade = StockLogin.follow(settings);

        // [145,71] betas 1 and 2, weighted by market value, adjusted (Beta取值 1): 0.67 x 1.10841 + 0.33
        TextView beta = (TextView) trade.findViewById(R.id.tv_beta_value);
        // The wait compares the whole text, so all five decimals must match.
        assertTrue(AppRunner.waitFor(() -> beta.getText().toString().equals("1.07263"), 10000));
        // the 2.75 strike of June: 161230 / (0.0453 x 10000) x 1.07263 x 0.5 puts, at 对手价 (ask 0.0454)
        ListView strikes = (ListView) trade.findViewById(R.id.lv_left_content);
        assertTrue(AppRunner.waitFor(() -> strikes.getAdapter() != null && strikes.getAdapter().getCount() == 3, 10000));
        // The row view from getView is not attached to the list, so the click reaches only the
        // listener on the row itself, not the ListView's item click.
        strikes.getAdapter().getView(1, null, strikes).performClick();
        // 161230 / (0.0453 x 10000) = 355.92, and 355.92 x 1.07263 = 381.77. Halved, that gives
        // 190.88, shown as 190: the count is cut down to a whole number, not rounded.
        assertEquals("190", ((TextView) trade.findViewById(R.id.tv_zhangshu)).getText().toString());
        assertEquals("0.0454", ((TextView) trade.findViewById(R.id.tv_buy_price)).getText().toString());
        AppRunner.shown(trade.findViewById(R.id.btn_click_order)).performClick();
        // The confirm dialog must appear within 5000 ms showing the quantity, and its text must
        // then hold the contract, side, open type, price type and price lines in this order.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托数量: 190"), 5000));
        String confirm = OptionTrading.dialogText();
        assertTrue(confirm, confirm.contains("合约代码: 10008004(50ETF沽6月2750)\n买卖类型：买入\n开平类型：开仓"
                + "\n价格类型: 限价\n委托价格: 0.0454"));

        // 确定: the buy order [16,3]; its order number, then on to the option trade screen
        OptionTrading.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // (?s) lets . match across lines, and the number after 委托编号为: must have at least one
        // digit.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().matches("(?s).*委托编号为:\\d+.*"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_toast_ok).performClick();
        // Dismissing the order-number dialog must start TradeQqActivity, whose total assets line
        // must show a number with two decimals.
        Intent next = shadowOf(trade).getNextStartedActivity();
        assertEquals(TradeQqActivity.class.getName(), next.getComponent().getClassName());
        TradeQqActivity screen = AppRunner.open(next);
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(screen).matches("(?s).*\n总资产：\\d+\\.\\d\\d\n.*"), 10000));
    }

    /** Select-all ticked and unticked again: no holding is chosen, so 下一步 opens no settings. */
    @Test
    public void untickedSelectAllOpensNoSettings() {
        ZhdcStructureZuHeActivity structure = openWithStockLogin();
        ListView holdings = (ListView) structure.findViewById(R.id.listview);
        assertTrue(AppRunner.waitFor(() -> holdings.getAdapter() != null && holdings.getAdapter().getCount() == 2, 10000));

        // The first tap ticks select-all and the second unticks it, so no holding stays chosen.
        AppRunner.shown(structure.findViewById(R.id.checkbox)).performClick();
        AppRunner.shown(structure.findViewById(R.id.checkbox)).performClick();
        AppRunner.shown(structure.findViewById(R.id.btn_order)).performClick();
        // A null next intent means 下一步 started no screen.
        assertNull(shadowOf(structure).getNextStartedActivity());
    }

    /** 组合对冲 from the home grid: without a stock login the entry asks for it first. */
    private static ZhdcStructureZuHeActivity openWithStockLogin() {
        // Each test starts logged out of the stock account, so the first grid tap goes through a
        // login.
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(0).performClick();
        QLFuturesLoginActivityTest.clickMenu(main.get().getWindow().getDecorView(), "组合对冲");
        // The grid entry opens a forwarding screen, which in turn starts the login screen that
        // follow opens.
        Activity forward = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        Activity login = StockLogin.follow(forward);
        ((EditText) login.findViewById(R.id.et_user)).setText(StockLogin.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(StockLogin.PASSWORD);
        ((EditText) login.findViewById(R.id.et_authCode)).setText(captcha(login));
        // The wait allows 15000 ms for isGpLogin to be set by the login reply.
        login.findViewById(R.id.btn_login_trade).performClick();
        assertTrue("stock login", AppRunner.waitFor(() -> QlMobileApp.getInstance().isGpLogin, 15000));

        // With the stock login done, the second tap on the same entry starts the holdings screen
        // directly from the main screen.
        QLFuturesLoginActivityTest.clickMenu(main.get().getWindow().getDecorView(), "组合对冲");
        // The main screen is paused before the holdings screen opens in front of it.
        main.pause();
        return StockLogin.follow(main.get());
    }

    /**
     * Depth-first search: the root itself counts, and the first ListView found in child order
     * wins. Null is returned when the tree has none.
     */
    private static ListView listIn(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) root).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * getDeclaredField looks only on the activity's own runtime class, so an authCode field
     * declared on a superclass, or none at all, ends in AssertionError.
     */
    private static String captcha(Activity login) {
        try {
            java.lang.reflect.Field code = login.getClass().getDeclaredField("authCode");
            code.setAccessible(true);
            return (String) code.get(login);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
