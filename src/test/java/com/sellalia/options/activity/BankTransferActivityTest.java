package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 银行转账 from the option account home: 银衍转账 over the option port [146,40/41/43/44]. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class BankTransferActivityTest {

    @Test
    public void bankToDerivativesTransferMovesMoney() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        OptionTrading.menu(main.get().getWindow().getDecorView(), "银行转账").performClick();
        BankTransferActivity bank = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("银衍转账", ((TextView) bank.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(AppRunner.waitFor(() -> "工商银行".equals(((TextView) bank.findViewById(R.id.tv_beak_yh)).getText().toString())
                && "280000.00".equals(((TextView) bank.findViewById(R.id.et_beak_kzczj)).getText().toString()), 10000));

        ((EditText) bank.findViewById(R.id.et_beak_zzje)).setText("1000");
        bank.findViewById(R.id.btn_beak_yhtoping).performClick(); // 银行转衍生品
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流水号："), 10000));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(bank).contains("人民币\n1000.00\n成功"), 10000));
        bank.findViewById(R.id.btn_beak_cx).performClick(); // the bank's balance, 80000 before
        assertTrue(AppRunner.waitFor(() -> "79000.00".equals(((TextView) bank.findViewById(R.id.btn_beak_cx_text)).getText().toString()), 10000));

        AppRunner.waitFor(() -> false, 600); // the buttons ignore taps within 500 ms
        ((EditText) bank.findViewById(R.id.et_beak_zzje)).setText("0");
        bank.findViewById(R.id.btn_beak_pingtoyh).performClick();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("转账金额必须大于0"), 10000));
    }
}
