/*
 * Opens the funds detail screen from the holder's account home, then the funds summary from the
 * bank transfer screen. Both must show the same used margin, 10432.00, along with their other
 * labelled fields. Checks match a label and its value separated by a newline in the text
 * OptionTrading.text returns for each screen.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The option account's funds: 资金信息详情 from the account home, 资金信息 from the bank transfer screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class MoneyDetailActivityTest {

    @Test
    public void fundsDetailAndFundsSummary() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.HOLDER);
        AppRunner.shown(main.get().findViewById(R.id.ll_zjxq)).performClick();
        MoneyDetailActivity detail = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        // the margin of the short 2 沪深300ETF沽6月4000 (other tests of this account change its cash)
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(detail).contains("已用保证金\n10432.00"), 10000));
        String funds = OptionTrading.text(detail);
        assertTrue(funds, funds.contains("资金信息详情") && funds.contains("总资产\n") && funds.contains("可用资金\n") && funds.contains("风险度\n"));

        OptionTrading.menu(main.get().getWindow().getDecorView(), "银行转账").performClick();
        Intent bank = shadowOf(main.get()).getNextStartedActivity();
        BankTransferActivity transfer = AppRunner.open(bank);
        // The summary is started by the transfer activity, so its intent is taken from that
        // activity's shadow, not the home's.
        AppRunner.shown(transfer.findViewById(R.id.btn_beak_xxcx)).performClick();
        MoneyInfoActivity summary = AppRunner.open(shadowOf(transfer).getNextStartedActivity());
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(summary).contains("已用保证金\n10432.00"), 10000));
        assertTrue(OptionTrading.text(summary).contains("现金余额\n"));
    }
}
