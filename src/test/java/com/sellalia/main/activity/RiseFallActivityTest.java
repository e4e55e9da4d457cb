package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.activity.OptionsCancelActivity;
import com.sellalia.options.fragment.OrderCancelFragment;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivityTest;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** 涨跌期权 from the home grid: the option login first, then the screen quotes the first underlying. */
@RunWith(RobolectricTestRunner.class)
public class RiseFallActivityTest {

    @Test
    public void homeGridLogsInThenQuotesTheUnderlying() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null && app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.closeConnect();
        }
        QLMainActivity main = AppRunner.startToMain();
        QLFuturesLoginActivityTest.clickMenu(main.getWindow().getDecorView(), "涨跌期权");
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginForQQActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(10, gate.getIntExtra("from_which_page", 0));
        Activity entry = AppRunner.open(gate);
        Activity login = AppRunner.open(shadowOf(entry).getNextStartedActivity());

        logIn(login);
        Intent next = AppRunner.awaitStarted(login, 15000);
        assertEquals(RiseFallActivity.class.getName(), next.getComponent().getClassName());

        RiseFallActivity riseFall = AppRunner.open(next);
        TextView price = riseFall.findViewById(R.id.tv_nowPrice);
        assertTrue(AppRunner.waitFor(() -> price.getText().length() > 0, 10000));
        assertEquals("2.735", price.getText().toString());
        assertEquals(QlMobileApp.getInstance().mTMenu.items.get(0).name, ((TextView) riseFall.findViewById(R.id.tv_name)).getText().toString());
        // the at-the-money call and put (flag 'H' of the [145,27] list), quoted by [145,36], fill the buy cells
        View rise = riseFall.findViewById(R.id.cell_rise);
        assertTrue(AppRunner.waitFor(() -> "1".equals(((TextView) rise.findViewById(R.id.et_amount)).getText().toString()), 10000));
        assertEquals("无限", ((TextView) rise.findViewById(R.id.txt_zdsy)).getText().toString());
        // buying the call (50ETF购6月2750, last 0.0318) goes out at its price and is accepted
        AppRunner.shown(rise.findViewById(R.id.btn_prace_order)).performClick();
        assertTrue(OptionTrading.confirm(riseFall, "orderConfirmDialog").contains("委托价格：0.0318"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));
    }

    /** With the split setting off (the default), 31 lots go out as the one order of 31 the confirm shows, not as 30 + 30 + 1. */
    @Test
    public void moreLotsThanTheSplitSizeGoOutAsOneOrder() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null && app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.closeConnect();
        }
        // fresh stand-ins: the quote session of the screen the test above leaves open would take this screen's replies
        AppRunner.stopServers();
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        QLFuturesLoginActivityTest.clickMenu(main.get().getWindow().getDecorView(), "涨跌期权");
        Activity entry = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        Activity login = AppRunner.open(shadowOf(entry).getNextStartedActivity());
        logIn(login);
        RiseFallActivity riseFall = AppRunner.open(AppRunner.awaitStarted(login, 15000));

        assertTrue(AppRunner.waitFor(() -> ((TextView) riseFall.findViewById(R.id.tv_nowPrice)).getText().length() > 0, 10000));
        View rise = riseFall.findViewById(R.id.cell_rise);
        assertTrue(OptionTrading.text(riseFall), AppRunner.waitFor(() -> "1".equals(((TextView) rise.findViewById(R.id.et_amount)).getText().toString()), 10000));
        ((EditText) rise.findViewById(R.id.et_amount)).setText("31");
        AppRunner.shown(rise.findViewById(R.id.btn_prace_order)).performClick();
        String confirm = OptionTrading.confirm(riseFall, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("委托数量：31") && !confirm.contains("分成"));
        // split orders would go out on the ticks of a timer (1 ms apart): let them all come due
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(OptionTrading.dialogText(), AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));

        // below the ask (0.0319), the order rests: the trade tab's 撤单 lists it
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(3).performClick();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(main.get()).contains("帐号:880003"), 15000));
        AppRunner.shown(main.get().findViewById(R.id.tv_cancelOrder)).performClick();
        main.pause();
        OptionsCancelActivity cancel = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        ListView list = OptionTrading.fragment(cancel, OrderCancelFragment.class).getView().findViewById(R.id.lv_query);
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(cancel).contains("50ETF购6月2750\n买入\n0.0318\n31\n"), 10000));
        assertEquals(OptionTrading.text(cancel), 1, list.getAdapter().getCount()); // no parts of a split beside it
    }

    /** The option login the entry opens: account 880003 with the captcha it shows. */
    private static void logIn(Activity login) throws Exception {
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) login.findViewById(R.id.et_user)).setText("880003");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("112233");
        Field code = login.getClass().getDeclaredField("authCode");
        code.setAccessible(true);
        ((EditText) login.findViewById(R.id.et_authCode)).setText((String) code.get(login));
        AppRunner.shown(login.findViewById(R.id.btn_login_trade)).performClick();
    }
}
