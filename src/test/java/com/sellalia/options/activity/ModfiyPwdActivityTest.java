/*
 * Changes the trade password from the option account home. It then opens the fund password screen
 * with the old password and expects a refusal. Both screens are the same activity class opened
 * from different menu entries, and submit fills the same three fields on either one. The second
 * step depends on the server having stored the first change, so it must run after it.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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

/** 修改交易密码 from the option account home [146,25]; the stand-in then knows only the new password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ModfiyPwdActivityTest {

    @Test
    public void tradePasswordChanged() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        View home = main.get().getWindow().getDecorView();
        OptionTrading.menu(home, "修改交易密码").performClick();
        ModfiyPwdActivity trade = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        // The same activity serves both menu entries, so the title confirms which one opened.
        assertEquals("修改交易密码", ((TextView) trade.findViewById(R.id.tv_title)).getText().toString());
        submit(trade, "135246", "642531");
        assertTrue(AppRunner.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After a successful change the old password field is cleared.
        assertEquals("", ((EditText) trade.findViewById(R.id.et_pwd)).getText().toString());
        trade.finish();

        // 修改资金密码 is checked by the server alone: 880007 has no own fund password, so the
        // trade password stands for it, and the old one is refused now
        OptionTrading.menu(home, "修改资金密码").performClick();
        ModfiyPwdActivity fund = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        submit(fund, "135246", "777888");
        // The refusal comes as a dialog, not a toast, so it is read through dialogText.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("原密码不正确"), 10000));
    }

    /**
     * Types the old password, then the same new value into both the new and confirm fields, and
     * taps OK once the button is shown.
     */
    private static void submit(ModfiyPwdActivity screen, String old, String neu) {
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_newPwd)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_confirmPwd)).setText(neu);
        AppRunner.shown(screen.findViewById(R.id.btn_ok)).performClick();
    }
}
