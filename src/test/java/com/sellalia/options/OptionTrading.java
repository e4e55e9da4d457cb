package com.sellalia.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.ui.pingan.login.PingAnQLLoginQQFragment;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test steps for the option trade screens: a user logs in to the option account from the trade tab. */
public final class OptionTrading {
    /** The stand-in's option account kept for the order tests (market.json). */
    public static final String ACCOUNT = "880005";
    public static final String PASSWORD = "246810";

    private OptionTrading() {
    }

    /** Starts the app, logs in to the option account from the main trade tab and shows the account home. */
    public static ActivityController<QLMainActivity> loginToTradeTab() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null && app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.closeConnect();
        }
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(3).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), next.getComponent().getClassName());
        main.pause();
        FragmentActivity login = AppRunner.open(next);
        AppRunner.waitFor(() -> form(login) != null, 5000);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) login.findViewById(R.id.et_user)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        ((EditText) login.findViewById(R.id.et_authCode)).setText(captcha(form(login)));
        login.findViewById(R.id.btn_login_trade).performClick();
        assertTrue("option login failed", AppRunner.waitFor(login::isFinishing, 15000));
        main.resume();
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(main.get().getWindow().getDecorView())
                .contains("帐号:" + ACCOUNT), 15000));
        return main;
    }

    /** The last screen activity started for a result that is of the given class (earlier starts are passed over). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    private static Fragment form(FragmentActivity screen) {
        for (Fragment host : screen.getSupportFragmentManager().getFragments()) {
            if (host instanceof PingAnQLLoginQQFragment) {
                return host;
            }
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof PingAnQLLoginQQFragment) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The code of the captcha picture, as a user reads it off the picture. */
    private static String captcha(Object form) {
        try {
            java.lang.reflect.Field code = form.getClass().getDeclaredField("verifyCode");
            code.setAccessible(true);
            return (String) code.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
