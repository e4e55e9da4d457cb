/*
 * Tests the option trade login opened from the main screen's fourth bottom tab: a login that fills
 * the account home, refusals by the form and by the server, a forced auth-password change,
 * choosing a saved account, and an unreachable server. Before each test, openLoginFromTradeTab
 * logs out, starts the main screen and opens the login activity it launches; closeConnections runs
 * after each. OptionLogins holds static steps (log out, fill and submit the form, read the latest
 * dialog, read the captcha code) that FullScreenLoginTest and RiskCheckTest reuse on their own
 * login screens.
 */
package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.ui.pingan.login.PingAnQLLoginQQFragment;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/**
 * Option trade login from the main screen's trade tab (QLLoginForAllActivity hosting the broker
 * form of qsdm 31), against the stand-in option trade port and its accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionLoginTest {

    @After
    public void closeConnections() {
        // Connections are closed after every test so the next test starts from its own fresh ones.
        AppRunner.closeConnections();
    }

    /**
     * The main screen and the login activity it started; accountChoiceFillsASavedAccount reassigns
     * login each time it reopens the form.
     */
    private ActivityController<QLMainActivity> main;
    private QLLoginForAllActivity login;

    @Before
    public void openLoginFromTradeTab() {
        OptionLogins.logOut();
        main = AppRunner.startMain();
        RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.rl_btm);
        // Child 3 of the bottom bar is the trade tab; without a login, tapping it starts
        // QLLoginForAllActivity.
        tabs.getChildAt(3).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), next.getComponent().getClassName());
        main.pause(); // the login screen is in front
        login = AppRunner.open(next);
    }

    /** Logs in with the form and returns what the main screen shows once the account home is filled. */
    private String loginToHome(String account, String password) {
        OptionLogins.submit(login, account, password);
        // The form finishing marks a completed login; isTradeLogin confirms the app flag was set
        // as well.
        assertTrue("login screen still open", AppRunner.waitFor(login::isFinishing, 15000));
        assertTrue(QlMobileApp.getInstance().isTradeLogin);

        // Resuming brings the main screen back to the front so its trade tab can load the account
        // home.
        main.resume();
        String[] shown = new String[1];
        // The account line must show while no 请稍 dialog is up, so the home is read only after its
        // loading dialog has closed.
        boolean home = AppRunner.waitFor(() -> (shown[0] = AppRunner.screenText(main.get().getWindow().getDecorView()))
                .contains("帐号:" + account) && !OptionLogins.dialogText().contains("请稍"), 15000);
        assertTrue(shown[0], home);
        return shown[0];
    }

    @Test
    public void loginShowsTheAccountsFundsAndPositions() {
        // The array lets the wait below store the latest screen text; the awaited 394.0 is the sum
        // of the two position terms in the formula below, 360 + 34.
        String[] shown = {loginToHome("880003", "112233")};
        // total assets = cash 200000 + long 20 x 0.0318 x 10000 - short 2 x 0.0783 x 10000;
        // floating P/L summed from the positions: (0.0318-0.03) x 200000 + (0.08-0.0783) x 20000
        assertTrue(shown[0], AppRunner.waitFor(() -> (shown[0] = AppRunner.screenText(main.get().getWindow().getDecorView()))
                .contains("394.0"), 15000));
        assertTrue(shown[0].contains("欢迎您,期权客户"));
        assertTrue(shown[0].contains("帐号:880003"));
        // Worked: 20 x 0.0318 x 10000 = 6360 and 2 x 0.0783 x 10000 = 1566, so 200000 + 6360 -
        // 1566 gives the 204794.00 shown.
        assertTrue(shown[0].contains("204794.00"));
        assertTrue(shown[0].contains("190000.00"));
        assertTrue(shown[0].contains("4.9%"));
        assertTrue(shown[0].contains("修改口令密码"));

        // Logging out clears isTradeLogin and puts the bottom bar back on tab 0; another tap on
        // the trade tab must start the login screen again.
        AppRunner.shown(main.get().findViewById(R.id.btn_unLogin)).performClick();
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.rl_btm);
        assertTrue(((android.widget.RadioButton) tabs.getChildAt(0)).isChecked());
        tabs.getChildAt(3).performClick();
        assertEquals(QLLoginForAllActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formAndServerRefusals() {
        // An empty account is refused by the form itself with a toast.
        OptionLogins.submit(login, "", "112233");
        assertEquals("输入账户不能为空！", ShadowToast.getTextOfLatestToast());

        // The typed code always differs from the drawn one: "1111" when the picture shows "0000",
        // otherwise "0000", so the captcha check fails.
        OptionLogins.submit(login, "880003", "112233", "0000".equals(OptionLogins.captcha(login)) ? "1111" : "0000");
        assertTrue(OptionLogins.dialogText().contains("验证码不正确!"));

        // With account and captcha right but a wrong password, the server's refusal appears in a
        // dialog, the app stays logged out and the login screen stays open.
        OptionLogins.submit(login, "880003", "000000");
        String[] text = new String[1];
        assertTrue(AppRunner.waitFor(() -> (text[0] = OptionLogins.dialogText()).contains("交易密码错误"), 15000));
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void firstLoginChangesTheAuthPassword() {
        // This account's first login brings up a dialog asking for a new auth password; it is
        // filled with the old one and the new one given twice alike.
        OptionLogins.submit(login, "880002", "654321");
        assertTrue(AppRunner.waitFor(() -> OptionLogins.dialogText().contains("修改口令"), 15000));
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.et_pwd)).setText("888888");
        ((EditText) change.findViewById(R.id.et_newPwd)).setText("135790");
        ((EditText) change.findViewById(R.id.et_confirmPwd)).setText("135790");
        AppRunner.shown(change.findViewById(R.id.positiveButton)).performClick();

        // The login finishes only after the change is confirmed, with a toast telling the user to
        // use the new password next time.
        assertTrue(AppRunner.waitFor(login::isFinishing, 15000));
        assertEquals("认证口令修改成功，请下次使用修改后的新认证口令登录交易", ShadowToast.getTextOfLatestToast());
        assertTrue(QlMobileApp.getInstance().isTradeLogin);
    }

    @Test
    public void accountChoiceFillsASavedAccount() {
        loginToHome("880003", "112233");
        // The first pass logs out and logs in as 880005; the second only logs out and reopens the
        // login, leaving the form open for the account choice after two accounts have logged in.
        for (String[] next : new String[][]{{"880005", "246810"}, {null, null}}) {
            AppRunner.shown(main.get().findViewById(R.id.btn_unLogin)).performClick();
            ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(3).performClick();
            main.pause();
            login = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
            if (next[0] != null) {
                loginToHome(next[0], next[1]);
            }
        }
        AppRunner.waitFor(() -> login.findViewById(R.id.iv_user) != null, 5000);
        AppRunner.shown(login.findViewById(R.id.iv_user)).performClick();
        // Robolectric records the start for a result but neither runs the chosen activity nor
        // returns its result, so the test opens the list itself and hands the result back with
        // receiveResult.
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        AccountManageActivity choice = AppRunner.open(open.intent);
        ExpandableListView accounts = choice.findViewById(R.id.elv);
        accounts.performItemClick(null, 1, 1); // the saved accounts, the latest first
        assertTrue(choice.isFinishing());
        shadowOf(login).receiveResult(open.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        // The returned account ends up in the form's user field.
        assertEquals("880003", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void serverPickerClosedWithBackLeavesConnectionErrorsShown() {
        // With the servers stopped the connection fails; the OK button of that error dialog brings
        // up the server picker.
        AppRunner.stopServers(); // the trade server can't be reached
        OptionLogins.submit(login, "880003", "112233");
        assertTrue(AppRunner.waitFor(() -> OptionLogins.dialogText().contains("连接交易服务器失败"), 30000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_toast_ok).performClick();
        assertTrue(OptionLogins.dialogText().contains("选择交易服务器"));
        // Back closes the picker without a choice; the second submit must again end in the same
        // connection error.
        ShadowDialog.getLatestDialog().onBackPressed();

        OptionLogins.submit(login, "880003", "112233");
        assertTrue(AppRunner.waitFor(() -> OptionLogins.dialogText().contains("连接交易服务器失败"), 30000));
    }

    /** Steps of the option login form shared by the option login tests. */
    static final class OptionLogins {
        /**
         * Only static helpers; the class is never instantiated.
         */
        private OptionLogins() {
        }

        /** Ends an option login left by an earlier test (the app's singletons outlive a test). */
        static void logOut() {
            QlMobileApp app = QlMobileApp.getInstance();
            // The null check covers an app not yet created; only a live option login is ended.
            if (app != null && app.isTradeLogin) {
                app.isTradeLogin = false;
                // Clearing the flag and closing the option trade connection returns the app to the
                // logged-out state the tests start from.
                app.mTradeqqNet.closeConnect();
            }
        }

        /**
         * Fills the broker form in the login screen and taps login: account, password, and the
         * code of the captcha picture (a user reads it off the picture; the test takes the code
         * the form drew). The phone-state permission is granted, as by a user who allowed it.
         */
        static void submit(android.support.v4.app.FragmentActivity screen, String account, String password) {
            submit(screen, account, password, null);
        }

        /** As above, typing the given captcha code (null: the one on the picture). */
        static void submit(android.support.v4.app.FragmentActivity screen, String account, String password, String code) {
            // Waits up to 5 s for the login button, as the form fragment may be attached after the
            // activity opens.
            AppRunner.waitFor(() -> screen.findViewById(R.id.btn_login_trade) != null, 5000);
            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ((EditText) screen.findViewById(R.id.et_user)).setText(account);
            ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
            ((EditText) screen.findViewById(R.id.et_authCode)).setText(code != null ? code : captcha(screen));
            AppRunner.shown(screen.findViewById(R.id.btn_login_trade)).performClick();
        }

        static String dialogText() {
            Dialog d = ShadowDialog.getLatestDialog();
            // Empty when no dialog was shown or the latest is no longer showing, so callers can
            // test contains() without a null check and a dismissed dialog never matches.
            return d == null || !d.isShowing() ? "" : AppRunner.screenText(d.getWindow().getDecorView());
        }

        private static Fragment form(android.support.v4.app.FragmentActivity screen) {
            // Looks first in each top-level fragment's children, then at that fragment itself,
            // returning the first PingAnQLLoginQQFragment found; null when the screen hosts none.
            for (Fragment host : screen.getSupportFragmentManager().getFragments()) {
                for (Fragment f : host.getChildFragmentManager().getFragments()) {
                    if (f instanceof PingAnQLLoginQQFragment) {
                        return f;
                    }
                }
                if (host instanceof PingAnQLLoginQQFragment) {
                    return host;
                }
            }
            return null;
        }

        /** The code drawn in the captcha picture of the login form in screen. */
        static String captcha(android.support.v4.app.FragmentActivity screen) {
            Object form = form(screen);
            if (form == null) {
                // Without that fragment the activity itself holds the captcha code, so the field
                // is read from it.
                form = screen;
            }
            try {
                // The fragment keeps its code in verifyCode, the activity in authCode;
                // getDeclaredField looks only at the runtime class itself, not its superclasses.
                java.lang.reflect.Field code = form.getClass().getDeclaredField(
                        form instanceof PingAnQLLoginQQFragment ? "verifyCode" : "authCode");
                code.setAccessible(true);
                return (String) code.get(form);
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the test as an AssertionError instead of a
                // checked exception.
                throw new AssertionError(e);
            }
        }
    }
}
