/*
 * Covers two behaviours of the option account home. In the first, the new user's option margin is
 * raised to 150000, the default time zone is set to UTC-12, and the forced-close warning must
 * appear at login; after the zone moves to UTC+14, the warning must appear again when the home
 * resumes. In the second, the home is hidden by switching bottom tabs, and its timed account query
 * must stop taking over the trade connection's reply handler, then start again once the home is
 * shown.
 */
package com.sellalia.options.fragment;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimeZone;

/** The option account home: its warning when 实时风险度 is above 100%, its 3-second account query [146,217]. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TradeOptionsFragmentTest {

    @Test
    public void riskWarningShowsAgainTheNextDay() {
        ServerData.restartWith(data -> {
            for (JsonElement a : data.getAsJsonArray("accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (OptionTrading.NEW_USER.equals(account.get("account").getAsString()) && "option".equals(account.get("kind").getAsString())) {
                    account.getAsJsonObject("funds").addProperty("margin", 150000.0); // 150% of its 100000 assets
                }
            }
        });
        // The default zone is saved so finally can put it back, since every later test in the same
        // JVM reads it.
        TimeZone zone = TimeZone.getDefault();
        try {
            // POSIX-style Etc names invert the sign, so Etc/GMT+12 is UTC-12.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12")); // UTC-12
            ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
            assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("强制平仓"), 10000));
            // The warning is dismissed with its OK button before the day changes.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_toast_ok).performClick();

            // the device's next day: its zone moved to UTC+14, 26 hours on; the home opened again
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            // Pausing and then resuming runs the home's resume path again, which must check the
            // risk anew.
            main.pause().resume();
            assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("强制平仓"), 10000));
        } finally {
            TimeZone.setDefault(zone);
            AppRunner.closeConnections();
            ServerData.restore();
        }
    }

    @Test
    public void hiddenHomeStopsAskingTheAccount() {
        try {
            RadioGroup tabs = OptionTrading.login(OptionTrading.NEW_USER).get().findViewById(R.id.rl_btm);
            tabs.getChildAt(0).performClick(); // 首页: the account home is hidden
            // the trade connection's one reply handler, as the next screen sets it before its request
            Handler other = new Handler(Looper.getMainLooper());
            // The replaced handler stands for another screen taking the connection. If the hidden
            // home still queried every 3 s, it would set its own handler back within the 4 seconds
            // run here.
            QlMobileApp.getInstance().mTradeqqNet.setHandler(other);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertSame(other, ReflectionHelpers.getField(QlMobileApp.getInstance().mTradeqqNet, "handler"));

            tabs.getChildAt(3).performClick(); // shown again: it asks every 3 s again
            // Pending tasks are run so the home, shown again, has started its timer before the
            // handler is replaced.
            shadowOf(Looper.getMainLooper()).idle();
            QlMobileApp.getInstance().mTradeqqNet.setHandler(other);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // With a 3-second period, the home's query has set its own handler back within the 4
            // seconds.
            assertNotSame(other, ReflectionHelpers.getField(QlMobileApp.getInstance().mTradeqqNet, "handler"));
        } finally {
            // Connections are closed so the next test starts without this test's trade connection.
            AppRunner.closeConnections();
        }
    }
}
