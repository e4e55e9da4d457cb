package com.sellalia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.ui.pingan.login.PingAnQLLoginGpFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helper for the stock trading screens: the stock login a user does from the trade tab. */
public final class StockLogin {
    public static final String ACCOUNT = "660001";
    public static final String PASSWORD = "123456";

    private StockLogin() {
    }

    /**
     * Starts the app logged out of trading, taps the trade tab, picks 股票交易登录 from the login
     * screen's title and fills the form; returns the login screen after tapping 登录.
     */
    public static QLLoginForAllActivity submit(QLMainActivity main, String account, String password) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_btm);
        ((RadioButton) tabs.getChildAt(3)).performClick();
        QLLoginForAllActivity login = AppRunner.open(shadowOf(main).getNextStartedActivity());
        AppRunner.shown(login.findViewById(R.id.tv_title)).performClick();
        PopupWindow titles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(titles.getContentView(), "股票交易登录").performClick();
        run(300);
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        ((EditText) login.findViewById(R.id.et_authCode)).setText(captcha(login));
        AppRunner.shown(login.findViewById(R.id.btn_login_trade)).performClick();
        return login;
    }

    /** The main screen, logged in to the stock account, showing the trade tab's stock home. */
    public static QLMainActivity toStockHome() {
        QLMainActivity main = start();
        submit(main, ACCOUNT, PASSWORD);
        if (!AppRunner.waitFor(() -> QlMobileApp.getInstance().isGpLogin, 30000)) {
            throw new AssertionError("stock login failed");
        }
        run(1000);
        return main;
    }

    /**
     * From the stock home's 买入 to SubMainActivity's order tab, with a code typed on the code
     * keypad; returns once the max quantity ([146,26]) has come.
     */
    public static SubMainActivity orderScreen(QLMainActivity main, String code) {
        return orderScreen(main, R.id.tv_trade_buy, "可买:", code);
    }

    /** As above from the stock home's button (买入 or 卖出), waiting for the max quantity hint's label. */
    public static SubMainActivity orderScreen(QLMainActivity main, int button, String label, String code) {
        AppRunner.shown(main.findViewById(button)).performClick();
        SubMainActivity sub = follow(main);
        run(1000);
        sub.findViewById(R.id.tv_contract).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // keys carry their key as tag: "**" clears
        EditText quantity = (EditText) sub.findViewById(R.id.ed_sub_num);
        // the stock connection has one reply handler: when the positions' query takes the max
        // quantity's reply, the user types the code again
        for (int i = 0; i < 3; i++) {
            keys.findViewWithTag("**").performClick();
            for (char c : code.toCharArray()) {
                keys.findViewWithTag(String.valueOf(c)).performClick();
            }
            if (AppRunner.waitFor(() -> {
                run(100);
                return max(quantity, label) >= 0;
            }, 8000)) {
                break;
            }
        }
        if (max(quantity, label) < 0) {
            throw new AssertionError("no max quantity for " + code + ": " + AppRunner.screenText(sub.getWindow().getDecorView()).replace('\n', '|')
                    + " keys " + AppRunner.screenText(keys).replace('\n', '|'));
        }
        return sub;
    }

    /** Taps the order button and 确定 on the confirm dialog. */
    public static void confirmOrder(SubMainActivity sub) {
        sub.findViewById(R.id.btn_sub_mr).performClick();
        run(100);
        DialogFragment confirm = (DialogFragment) sub.getSupportFragmentManager().findFragmentByTag("entrustConfirmDialog");
        find(confirm.getDialog().getWindow().getDecorView(), "确定").performClick();
    }

    /** The max quantity hint ("可买:N") from [146,26], or -1 before it came. */
    public static int maxBuy(EditText quantity) {
        return max(quantity, "可买:");
    }

    /** The max quantity hint with the given label ("可买:" or "可卖:"), or -1 before it came. */
    public static int max(EditText quantity, String label) {
        CharSequence hint = quantity.getHint();
        return hint != null && hint.toString().startsWith(label) ? Integer.parseInt(hint.toString().substring(label.length())) : -1;
    }

    /** The app started afresh, logged out of trading (the app object outlives a test). */
    public static QLMainActivity start() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.isGpLogin && app.mTradegpNet != null) {
            app.isGpLogin = false;
            app.mTradegpNet.closeConnect();
        }
        app.isTradeLogin = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return AppRunner.startToMain();
    }

    /** Runs the main looper for a while, also moving its clock (delayed posts run). */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            AppRunner.waitFor(() -> false, 60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The screen the activity started last, opened. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen started from " + from);
        }
        return AppRunner.open(next);
    }

    /** The first shown view whose text is the given text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Each row of a list as its adapter draws it, one line per row ("|" between texts). */
    public static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(AppRunner.screenText(list.getAdapter().getView(i, null, list)).replace('\n', '|')).append('\n');
        }
        return sb.toString();
    }

    /** The text of the latest dialog, or "". */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : AppRunner.screenText(d.getWindow().getDecorView());
    }

    /** The login form's captcha is drawn as a picture; the test reads the code it drew. */
    private static String captcha(QLLoginForAllActivity login) {
        try {
            for (Fragment f : login.getSupportFragmentManager().getFragments()) {
                if (f instanceof PingAnQLLoginGpFragment) {
                    Field code = PingAnQLLoginGpFragment.class.getDeclaredField("authCode");
                    code.setAccessible(true);
                    return (String) code.get(f);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no stock login form");
    }
}
