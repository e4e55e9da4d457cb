/*
 * Drives the option order form through its main cases against the test server data. The cases are:
 * a buy to open that fills and then shows in positions, funds and today's orders; an order under
 * another broker id; a sell to open with its margin; refused lot counts; contract lookup by typed
 * code; and risk tips after an order. Tests that change the server data restore it in finally, and
 * connections are closed after every test.
 */
package com.sellalia.options.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.activity.DialogActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Option orders on the order screen (SubMainActivity's trade tab), from the account home's 下单. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderOptionsFragmentTest {

    @After
    public void closeConnections() {
        // Runs after each test so that no connection opened by one test carries into the next.
        AppRunner.closeConnections();
    }

    @Test
    public void newUserBuysOpenAndSeesPositionOrderAndFunds() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2750").get();
        // opened without a contract, the screen asked for all holdings: no error
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // No dialog shown so far may contain 不存在.
            assertFalse(AppRunner.screenText(d.getWindow().getDecorView()).contains("不存在"));
        }
        // The funds before the order are read so the change can be compared afterwards, since the
        // starting amount comes from the data file.
        double available = OptionTrading.amount(sub, "可用资金：");
        // 对手价: the buy goes at the best ask, 0.0319, and fills there
        assertEquals("0.0319", ((TextView) sub.findViewById(R.id.tv_bPrice)).getText().toString());
        // Three lots at 0.0319 with 10000 units each cost 0.0319 × 10000 × 3 = 957, which is the
        // drop checked below.
        String confirm = OptionTrading.order(sub, R.id.ll_order1, "3");
        assertTrue(confirm, confirm.contains("买入开仓") && confirm.contains("委托数量：3") && confirm.contains("股东账号：8800000051"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));

        sub.findViewById(R.id.iv_refresh).performClick();
        PositionsFragment positions = OptionTrading.fragment(sub, PositionsFragment.class);
        // The position row reads contract, 权利, 3 held, 3 available, cost 0.0319.
        assertTrue(OptionTrading.refreshUntil(sub, () -> AppRunner.screenText(positions.getView()).contains("50ETF购6月2750\n权利\n3\n3\n0.0319")));
        // Exact equality means no fee is expected on top of the premium.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.amount(sub, "可用资金：") == available - 957, 10000));

        // the held contract is selected for closing (卖平) and the max lots follow the funds
        String maxLots = "买开:" + (long) ((available - 957) / 319);
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(sub).contains("卖平") && OptionTrading.text(sub).contains(maxLots), 10000));

        AppRunner.shown(((RadioGroup) sub.findViewById(R.id.rl_tab)).getChildAt(2)).performClick(); // 委托
        // Today's order reads price 0.0319, 3 ordered, 3 filled, state 已成.
        assertTrue(OptionTrading.refreshUntil(sub, () -> OptionTrading.text(sub).contains("50ETF购6月2750\n买入开仓\n0.0319\n3\n3\n已成")));
    }

    @Test
    public void orderOfABrokerOtherThan43Or31IsSent() {
        try {
            SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2750").get();
            // brokerId is set on the order fragment after it opens, so the order goes through the
            // path for a broker other than 43 and 31.
            ReflectionHelpers.setField(OptionTrading.fragment(sub, OrderOptionsFragment.class), "brokerId", 208); // as qlmobile.cfg qsdm=208
            assertTrue(OptionTrading.order(sub, R.id.ll_order1, "1").contains("买入开仓"));
            assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));
        } finally {
            ServerData.restore(); // the next test's stand-ins start on the account without this lot
        }
    }

    @Test
    public void sellOpenShowsTheMarginEstimateAndHoldsTheMargin() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2800").get();
        double available = OptionTrading.amount(sub, "可用资金：");
        // one short lot's margin: (0.0134 settle + 12% of 2.735 - 0.065 out of the money) x 10000 = 2766.00
        String confirm = OptionTrading.order(sub, R.id.ll_order2, "2");
        // Two lots at 2766.00 each give 5532.00 on the confirmation.
        assertTrue(confirm, confirm.contains("卖出开仓") && confirm.contains("保证金：5532.00"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));

        // sold at the best bid 0.0147: the premium comes in, the margin is held
        sub.findViewById(R.id.iv_refresh).performClick();
        PositionsFragment positions = OptionTrading.fragment(sub, PositionsFragment.class);
        assertTrue(OptionTrading.refreshUntil(sub, () -> AppRunner.screenText(positions.getView()).contains("50ETF购6月2800\n义务\n2\n2")));
        // Worked out: the premium 0.0147 × 10000 × 2 = 294 is added and the margin 5532 is
        // subtracted.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.amount(sub, "可用资金：") == available + 294 - 5532, 10000));
    }

    @Test
    public void zeroLotsAndMoreThanTheFundsAllowAreRefused() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "300ETF购6月3800").get();
        // A count of zero is refused before any confirmation, so order returns an empty string and
        // a dialog asks for a correct count.
        assertEquals("", OptionTrading.order(sub, R.id.ll_order1, "0"));
        assertTrue(OptionTrading.dialogText().contains("请输入正确的委托数量!"));

        // 5000 lots is more than the funds allow; the refusal is waited for because it arrives as
        // a reply.
        OptionTrading.order(sub, R.id.ll_order1, "5000");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("可用资金不足"), 10000));
    }

    @Test
    public void typedCodeLooksUpTheContractAndItsQuote() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2700").get();
        AppRunner.shown(sub.findViewById(R.id.tv_contract)).performClick();
        // Tapping the contract field opens a popup keypad, whose view is the latest popup window's
        // content.
        View keys = shadowOf(sub.getApplication()).getLatestPopupWindow().getContentView();
        // btn_clean empties the code before the digits are typed.
        AppRunner.shown(keys.findViewById(R.id.btn_clean)).performClick();
        for (int key : new int[]{R.id.btn_1, R.id.btn_000, R.id.btn_9, R.id.btn_00}) { // 1000900
            keys.findViewById(key).performClick();
        }
        // each key asks anew; 1000900 matches 10009001..10009009
        ListView codes = sub.findViewById(R.id.lv_code);
        // another screen may take the reply (one handler per connection): the user types the last digit again
        for (int i = 0; i < 3 && !AppRunner.waitFor(() -> codes.isShown() && codes.getAdapter().getCount() == 9, 5000); i++) {
            // Deleting and retyping the last 0 sends the lookup again with the same code.
            AppRunner.shown(keys.findViewById(R.id.btn_del)).performClick();
            AppRunner.shown(keys.findViewById(R.id.btn_0)).performClick();
        }
        // After at most three retries, the list must show all nine matches.
        assertTrue(AppRunner.waitFor(() -> codes.isShown() && codes.getAdapter().getCount() == 9, 10000));
        // Row index 2 is the third match, 10009003, as the code asserted below shows.
        codes.performItemClick(codes.getAdapter().getView(2, null, codes), 2, 2);

        // The ask price shows once the selected contract's quote has arrived.
        assertTrue(AppRunner.waitFor(() -> ((TextView) sub.findViewById(R.id.tv_bPrice)).getText().toString().equals("0.0618"), 10000));
        assertEquals("10009003", ((TextView) sub.findViewById(R.id.tv_contract)).getText().toString());
        assertTrue(OptionTrading.text(sub).contains("300ETF购6月3900"));
    }

    @Test
    public void riskTipsOfTheAccountShowAfterAnOrder() {
        // The new user's account gets two risk tips before the server is restarted with the
        // changed data.
        ServerData.restartWith(data -> {
            for (com.google.gson.JsonElement a : data.getAsJsonArray("accounts")) {
                if (OptionTrading.NEW_USER.equals(a.getAsJsonObject().get("account").getAsString())) {
                    com.google.gson.JsonArray tips = new com.google.gson.JsonArray();
                    tips.add("您的账户风险度已超过80%");
                    tips.add("合约临近到期");
                    a.getAsJsonObject().add("riskTips", tips);
                }
            }
        });
        try {
            SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2750").get();
            OptionTrading.order(sub, R.id.ll_order1, "1");
            // A one-element array lets the lambda keep the intent it found.
            Intent[] tip = new Intent[1];
            // getNextStartedActivity removes each intent it returns, so screens started before the
            // DialogActivity are passed over until it appears.
            assertTrue(AppRunner.waitFor(() -> (tip[0] = shadowOf(sub).getNextStartedActivity()) != null
                    && tip[0].getComponent().getClassName().equals(DialogActivity.class.getName()), 10000));
            AppRunner.open(tip[0]);
            // The tips appear one per line under the title, followed by a blank line and the 确定
            // button.
            assertEquals("风险提示\n您的账户风险度已超过80%\n合约临近到期\n\n确定\n", OptionTrading.dialogText());
        } finally {
            ServerData.restore();
        }
    }
}
