/*
 * Drives the 策略交易 flow from the main screen into the 备兑卖出 strategy for a user who has no stock
 * session yet. The first tap on the strategy leads to a stock login screen, which is filled with
 * the same user and the captcha read from the screen. The test then waits for the app-wide stock
 * login flag, taps the strategy again to open QLPolicyTradeActivity, and checks that picking a
 * strike's right box shows a break-even of 2.5802.
 */
package com.sellalia.policy.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 备兑卖出 (期现策略): the stock login of the same customer, the cost from its 50ETF holding. */
@RunWith(RobolectricTestRunner.class)
public class QLPolicyCoveredCallTest {

    @Test
    public void coveredCallTakesTheCostFromTheStockHolding() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(0).performClick();
        QLFuturesLoginActivityTest.clickMenu(main.get().getWindow().getDecorView(), "策略交易");
        // Robolectric only records started activities, so the intent is taken from the shadow and
        // its screen is built by hand, with main paused as it would be under the new screen.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<QLPolicySelectActivity> select = Robolectric.buildActivity(QLPolicySelectActivity.class, next).setup();
        ListView strategies = (ListView) select.get().findViewById(R.id.lv_policy);
        // The strategy list fills asynchronously, and at least two rows are needed because row 1
        // is read below.
        assertTrue(AppRunner.waitFor(() -> strategies.getAdapter() != null && strategies.getAdapter().getCount() > 1, 10000));
        // without a stock login the stock strategies ask for it: 880005's stock account (same customer)
        OptionTrading.withText(strategies.getAdapter().getView(1, null, strategies), "备兑卖出").performClick();
        // follow is applied twice, which reaches the stock login screen two started activities
        // away from the select screen.
        Activity login = StockLogin.follow(StockLogin.follow(select.get()));
        ((EditText) login.findViewById(R.id.et_user)).setText(OptionTrading.NEW_USER);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("246810");
        ((EditText) login.findViewById(R.id.et_authCode)).setText(captcha(login));
        login.findViewById(R.id.btn_login_trade).performClick();
        // The app-wide isGpLogin flag is the only sign of a successful stock login that the test
        // waits for. The 15 s allows for the login round trip.
        assertTrue("stock login", AppRunner.waitFor(() -> QlMobileApp.getInstance().isGpLogin, 15000));

        // the ids match, so the stock session stays and the strategy opens
        while (shadowOf(select.get()).getNextStartedActivity() != null) { }
        // The empty loop above drains any intents left from the first tap, so the follow below
        // picks up the activity that this second tap starts.
        OptionTrading.withText(strategies.getAdapter().getView(1, null, strategies), "备兑卖出").performClick();
        QLPolicyTradeActivity screen = StockLogin.follow(select.get());
        ListView strikes = (ListView) screen.findViewById(R.id.lv_mid);
        // Three strike rows must be present before row 1's right box is tapped.
        assertTrue(AppRunner.waitFor(() -> strikes.getAdapter() != null && strikes.getAdapter().getCount() == 3, 10000));
        strikes.getAdapter().getView(1, null, strikes).findViewById(R.id.iv_right).performClick();
        // sell the June 2.75 call (last 0.0318) against 10000 shares bought at 2.612 ([146,10] cost)
        TextView breakEven = (TextView) screen.findViewById(R.id.tv_ykph1);
        // The break-even is the stock cost less the premium received, 2.612 − 0.0318 = 2.5802,
        // compared as text with four decimals.
        assertTrue(AppRunner.waitFor(() -> breakEven.getText().toString().equals("2.5802"), 10000));
    }

    /**
     * Reads the login activity's private authCode field by reflection so the test can type the
     * code the screen generated. Any reflection failure becomes an AssertionError and fails the
     * test.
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
