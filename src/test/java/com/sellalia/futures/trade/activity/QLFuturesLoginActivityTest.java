/*
 * Logs into futures trading from the home grid and checks both outcomes. Correct credentials start
 * QLFuturesMainActivity with the account's funds and the configured futures address. A wrong
 * password shows the server's error text in a dialog and starts nothing. openLogin, text,
 * dialogText, clickMenu and find are static helpers that the other futures tests also use. Every
 * login controller that openLogin builds goes into LOGINS, and after each test pauseLoginScreens
 * pauses them all and empties the list.
 */
package com.sellalia.futures.trade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Futures login from the home grid's 期货交易, against the futures stand-in (RSA key exchange). */
@RunWith(RobolectricTestRunner.class)
public class QLFuturesLoginActivityTest {
    /** Login screens a test opened; paused after it as the next screen would (their presenters leave the EventBus). */
    private static final List<ActivityController<QLFuturesLoginActivity>> LOGINS = new ArrayList<>();

    @After
    public void pauseLogins() {
        // @After runs whether the test passed or failed, so each login screen is paused either
        // way.
        pauseLoginScreens();
    }

    @Test
    public void loginOpensTradingWithTheAccountsFunds() {
        QLFuturesLoginActivity login = openLogin("990001", "123456");
        // awaitStarted waits up to 20 s for the login screen to start its next activity, because
        // the login needs server replies.
        Intent next = AppRunner.awaitStarted(login, 20000);
        assertNotNull("trading screen not started", next);
        assertEquals(QLFuturesMainActivity.class.getName(), next.getComponent().getClassName());
        QLFuturesMainActivity trading = AppRunner.open(next);
        assertTrue(AppRunner.waitFor(() -> text(trading).contains("资金账号：990001"), 10000));
        assertTrue(text(trading).contains("静态权益：1000000.00"));
        // the address of qlmobile.cfg [QhIp], not LoginService's fallback
        assertEquals("127.0.0.1:18006", QlMobileApp.getInstance().mAddress_QH[0].split("\\|")[0]);
    }

    @Test
    public void wrongPasswordShowsTheServersText() {
        QLFuturesLoginActivity login = openLogin("990001", "000000");
        // While no dialog is showing, dialogText returns "", so the wait keeps polling until the
        // server's message appears or 20 s pass.
        assertTrue(AppRunner.waitFor(() -> dialogText().contains("资金账号或密码错误"), 20000));
        // A refused login must start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** From the main screen: taps 期货交易 on the home grid, types the account and logs in. */
    static QLFuturesLoginActivity openLogin(String account, String password) {
        QLMainActivity main = AppRunner.startToMain();
        clickMenu(main.getWindow().getDecorView(), "期货交易");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QLFuturesLoginActivity.class.getName(), next.getComponent().getClassName());
        // The controller is built from the intent the grid tap started. It is registered in LOGINS
        // before the login, so it is paused after the test even if a later step fails.
        ActivityController<QLFuturesLoginActivity> controller = Robolectric.buildActivity(QLFuturesLoginActivity.class, next).setup();
        LOGINS.add(controller);
        QLFuturesLoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The click only starts the login. The method returns at once, and callers wait for the
        // outcome themselves.
        AppRunner.shown(login.findViewById(R.id.btn_login)).performClick();
        return login;
    }

    static void pauseLoginScreens() {
        // Each paused controller is then dropped from the static list, so a later test never
        // pauses the same screen again.
        for (ActivityController<QLFuturesLoginActivity> c : LOGINS) {
            c.pause();
        }
        LOGINS.clear();
    }

    public static String text(Activity activity) {
        return AppRunner.screenText(activity.getWindow().getDecorView());
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog yields "" rather than null, so contains checks on it return
        // false instead of throwing.
        return d == null || !d.isShowing() ? "" : AppRunner.screenText(d.getWindow().getDecorView());
    }

    /** Clicks the home grid cell that shows label. */
    public static void clickMenu(View root, String label) {
        View item = find(root, label);
        assertNotNull(label, item);
        // Walks up from the matching text to the direct child of the nearest AdapterView. If no
        // ancestor is an AdapterView, the walk reaches the root, whose parent is not a View, and
        // the cast throws ClassCastException.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        // The position is looked up in the grid itself. performItemClick is then given that
        // position and its item id, which is what the grid's item listener receives on a real tap.
        int position = grid.getPositionForView(item);
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
    }

    public static TextView find(View view, String text) {
        // The search is depth-first, with children in index order. The first TextView whose whole
        // text equals the label is returned, so partial matches do not count, and null is returned
        // when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
