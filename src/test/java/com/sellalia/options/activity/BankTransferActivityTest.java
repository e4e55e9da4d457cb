/*
 * Adds a second bank to one account's server data, logs in to that account and drives the bank
 * transfer screen. A bank-to-derivatives transfer of 1000 must show a serial-number toast and a
 * success row, and must lower the bank balance. A zero amount must be rejected. Picking the second
 * bank from the picker must switch the screen to it, and that bank's data must bring up a password
 * prompt. The transfer records screen must then list the first transfer as succeeded.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;
import com.sellalia.testing.StockLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 银行转账 from the option account home: 银衍转账 over the option port [146,40/41/43/44]; the bank picker, and the password dialog of a bank whose data asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class BankTransferActivityTest {

    @After
    public void restoreData() {
        // Runs after every test, even a failed one, so the bank added through restartWith does not
        // carry over into later tests on the same account.
        ServerData.restore();
    }

    @Test
    public void bankToDerivativesTransferMovesMoney() {
        // The lambda edits the server's JSON before it restarts; only the entry whose account is
        // 880007 gets the extra bank, and that is the account logged in below.
        ServerData.restartWith(data -> { // a second bank of the account asks its fund password for bank-to-derivatives transfers
            JsonObject bank = new JsonObject();
            bank.addProperty("code", "2");
            bank.addProperty("name", "建设银行");
            bank.addProperty("account", "6227000000007777");
            // toSecBankPwd is set on this bank alone, and the only transfer from it is the one
            // below that must bring up the password prompt.
            bank.addProperty("toSecBankPwd", 2);
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                if ("880007".equals(account.getAsJsonObject().get("account").getAsString())) {
                    account.getAsJsonObject().getAsJsonArray("banks").add(bank);
                }
            }
        });
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        OptionTrading.menu(main.get().getWindow().getDecorView(), "银行转账").performClick();
        BankTransferActivity bank = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("银衍转账", ((TextView) bank.findViewById(R.id.tv_title)).getText().toString());
        // Both the first bank's name and the transferable funds are filled in after the screen
        // opens, so they are polled together before any amount is entered.
        assertTrue(AppRunner.waitFor(() -> "工商银行".equals(((TextView) bank.findViewById(R.id.tv_beak_yh)).getText().toString())
                && "280000.00".equals(((TextView) bank.findViewById(R.id.et_beak_kzczj)).getText().toString()), 10000));

        ((EditText) bank.findViewById(R.id.et_beak_zzje)).setText("1000");
        AppRunner.shown(bank.findViewById(R.id.btn_beak_yhtoping)).performClick(); // 银行转衍生品
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流水号："), 10000));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(bank).contains("人民币\n1000.00\n成功"), 10000));
        AppRunner.shown(bank.findViewById(R.id.btn_beak_cx)).performClick(); // the bank's balance, 80000 before
        // The balance check traces the transfer: 80000 before, minus the 1000 just moved, gives
        // 79000.00.
        assertTrue(AppRunner.waitFor(() -> "79000.00".equals(((TextView) bank.findViewById(R.id.btn_beak_cx_text)).getText().toString()), 10000));

        // A condition that never holds just lets 600 ms pass, longer than the 500 ms tap guard, so
        // the next button tap is not dropped.
        AppRunner.waitFor(() -> false, 600); // the buttons ignore taps within 500 ms
        ((EditText) bank.findViewById(R.id.et_beak_zzje)).setText("0");
        AppRunner.shown(bank.findViewById(R.id.btn_beak_pingtoyh)).performClick();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("转账金额必须大于0"), 10000));

        AppRunner.shown(bank.findViewById(R.id.rl_beak_yh)).performClick(); // the bank picker
        ShadowActivity.IntentForResult pick = OptionTrading.startedForResult(bank, BankNameActivity.class);
        BankNameActivity picker = AppRunner.open(pick.intent);
        ListView banks = picker.findViewById(R.id.lst_bank_yh);
        // Both banks must be listed, the added one second, in the order the account data holds
        // them.
        assertEquals("工商银行|\n建设银行|\n", StockLogin.rows(banks));
        banks.performItemClick(banks.getAdapter().getView(1, null, banks), 1, 1);
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are delivered to the transfer screen by hand.
        shadowOf(bank).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("建设银行", ((TextView) bank.findViewById(R.id.tv_beak_yh)).getText().toString());
        AppRunner.waitFor(() -> false, 600);
        ((EditText) bank.findViewById(R.id.et_beak_zzje)).setText("1000");
        AppRunner.shown(bank.findViewById(R.id.btn_beak_yhtoping)).performClick();
        // This is asserted at once, with no polling, so the password dialog must already be
        // showing when the tap returns.
        assertTrue(OptionTrading.dialogText().contains("请输入密码"));
        assertEquals("请输入银行资金密码", String.valueOf(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_yh)).getHint()));
        // The records screen is built here from an intent carrying the transfer_type extra, and
        // its list is polled for the 1000 transfer marked as succeeded.
        SearchTransferActivity records = AppRunner.open(new Intent(bank, SearchTransferActivity.class).putExtra("transfer_type", "transfer_type_qq"));
        ListView transfers = records.findViewById(R.id.lv_query); // 操作记录, which broker 31 starts from no screen
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(transfers).contains("|人民币|1000.00|成功|"), 10000));
    }
}
