package com.sellalia.options.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Option orders on the order screen (SubMainActivity's trade tab), from the account home's 下单. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderOptionsFragmentTest {

    @Test
    public void newUserBuysOpenAndSeesPositionOrderAndFunds() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2750").get();
        double available = OptionTrading.amount(sub, "可用资金：");
        // 对手价: the buy goes at the best ask, 0.0319, and fills there
        assertEquals("0.0319", ((android.widget.TextView) sub.findViewById(R.id.tv_bPrice)).getText().toString());
        String confirm = OptionTrading.order(sub, R.id.ll_order1, "3");
        assertTrue(confirm, confirm.contains("买入开仓") && confirm.contains("委托数量：3") && confirm.contains("股东账号：8800000051"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));

        sub.findViewById(R.id.iv_refresh).performClick();
        PositionsFragment positions = OptionTrading.fragment(sub, PositionsFragment.class);
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(positions.getView()).contains("50ETF购6月2750\n权利\n3\n3\n0.0319"), 10000));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.amount(sub, "可用资金：") == available - 957, 10000));

        ((RadioGroup) sub.findViewById(R.id.rl_tab)).getChildAt(2).performClick(); // 委托
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(sub).contains("买入开仓\n0.0319\n3\n3\n已成"), 10000));
    }

    @Test
    public void zeroLotsAndMoreThanTheFundsAllowAreRefused() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "300ETF购6月3800").get();
        assertEquals("", OptionTrading.order(sub, R.id.ll_order1, "0"));
        assertTrue(OptionTrading.dialogText().contains("请输入正确的委托数量!"));

        OptionTrading.order(sub, R.id.ll_order1, "5000");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("可用资金不足"), 10000));
    }
}
