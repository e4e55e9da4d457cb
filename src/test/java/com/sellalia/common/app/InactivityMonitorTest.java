/*
 * Checks the auto-logout path from start to finish. A logged-in option-trading user picks the
 * 15-minute logout time in the order settings screen. A home-key broadcast sends the main screen
 * to the background, and the monitor's recorded background time is moved 16 minutes into the past
 * before the screen comes back. On resume a logout dialog fragment must show the timeout text
 * (trading was in the background over 15 minutes, the connection was closed, please log in again).
 * Tapping its first button must clear the app's trade-login flag.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.activity.EntrustSetActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Auto logout: back from the background after the chosen time, the user is asked to log in again. */
@RunWith(RobolectricTestRunner.class)
public class InactivityMonitorTest {

    @Test
    public void backAfterFifteenMinutesEndsTheTradeLogin() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        QlMobileApp app = QlMobileApp.getInstance();
        assertTrue(app.isTradeLogin);
        // 委托设置 > 自动登出时间: 15分钟
        OptionTrading.menu(main.get().getWindow().getDecorView(), "委托设置").performClick();
        // The settings screen is opened from the intent that the menu tap started. Choosing rbtn_2
        // in the dialog it shows sets the 15-minute option, and the summary text check below
        // confirms this.
        EntrustSetActivity settings = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        settings.findViewById(R.id.rl_setting_login_time).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_2)).setChecked(true);
        assertEquals(settings.getString(R.string.fifteen_minute_exit), ((TextView) settings.findViewById(R.id.tv_setting_time)).getText().toString());
        settings.finish();

        // Home key, then 16 minutes in the background
        main.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Idling the main looper delivers the home-key broadcast to its receivers before the
        // activity is paused and stopped.
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop();
        // Moving the stored background timestamp back by 16 * 60 * 1000 = 960000 ms makes the
        // elapsed time on restart exceed the 15-minute setting without real waiting.
        InactivityMonitor.getInstance().backgroundTime -= 16 * 60 * 1000L;
        main.restart().resume();
        // Idling after resume lets whatever the resume posted run, so the dialog fragment is
        // present before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();

        SDXFragmentDialog dialog = null;
        // Every fragment is checked, so if more than one SDXFragmentDialog is present, the last
        // one in the list is kept.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SDXFragmentDialog) {
                dialog = (SDXFragmentDialog) f;
            }
        }
        assertNotNull("no logout dialog", dialog);
        assertEquals("期权交易切换到后台的时间超过15分钟,自动断开连接,请重新登陆.",
                ((TextView) dialog.getView().findViewById(R.id.sdx_dialog_content)).getText().toString());
        ((LinearLayout) dialog.getView().findViewById(R.id.sdx_dialog_buttons)).getChildAt(0).performClick();
        // The flag is read after the button click because that click is what must end the trade
        // login.
        assertFalse(app.isTradeLogin);
    }
}
