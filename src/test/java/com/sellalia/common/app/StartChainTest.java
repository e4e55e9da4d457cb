/*
 * Drives the launch chain under Robolectric. The splash activity loads configuration and quote
 * data from the local servers that AppRunner starts, then starts QLMainActivity. awaitNextActivity
 * polls the main looper against wall-clock time, so work finishing on other threads has real time
 * to post back. The three tests cover a normal load, a run with the servers stopped where only the
 * 4 s timeout opens the main screen, and a load that finishes first where the later timeout must
 * start no second main screen.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockItem;
import com.sellalia.main.activity.QLMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.sellalia.testing.AppRunner;

/** The launcher loads from the certify and quote stand-ins and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /** Runs the main looper until the splash screen starts its next screen or time runs out. */
    static Intent awaitNextActivity(SplashActivity splash, long millis) throws InterruptedException {
        // The deadline is in real milliseconds. With 20000 the loop runs about 20 s at most,
        // idling and sleeping 50 ms per pass, which is roughly 400 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so the caller must keep the
            // returned value. A later call sees only activities started afterwards.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // Null means nothing was started before the deadline, and callers assert on it.
        return null;
    }

    @Test
    public void launcherLoadsUnderlyingsAndShowsMainTabs() throws Exception {
        AppRunner.startServers();
        {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            // the splash time of qlmobile.cfg, well before the 4 s timeout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent next = awaitNextActivity(controller.get(), 20000);
            assertNotNull("main screen not started", next);
            assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());

            QlMobileApp app = QlMobileApp.getInstance();
            // At least one quote menu item with a non-empty name and a positive price shows that
            // the quote data reached the app singleton.
            assertTrue(app.mTMenu.items.size() > 0);
            StockItem first = app.mTMenu.items.get(0);
            assertTrue(first.name.length() > 0);
            assertTrue(first.price > 0);

            // The main screen is built from the intent the splash started, so it receives the same
            // extras.
            QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
            RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_btm);
            // The bottom bar has five tabs. Index 0 must read 首页 (home) and index 3 must read 交易
            // (trade).
            assertEquals(5, tabs.getChildCount());
            assertEquals("首页", ((RadioButton) tabs.getChildAt(0)).getText().toString());
            assertEquals("交易", ((RadioButton) tabs.getChildAt(3)).getText().toString());
        }
    }

    @Test
    public void withoutServersTheTimeoutStillOpensTheMainScreen() throws Exception {
        // With the servers stopped, no loading completes, so only the splash timeout can start the
        // main screen. Idling 4 s of looper time reaches the timeout without real waiting.
        AppRunner.stopServers();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Once loading has opened the main screen, the 4 s timeout opens no second one. */
    @Test
    public void timeoutAfterLoadingOpensNoSecondMainScreen() throws Exception {
        AppRunner.startServers();
        AppRunner.freshEventBus();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = awaitNextActivity(controller.get(), 20000);
        assertNotNull("main screen not started", next);
        // The intent from the completed load was already taken, so any activity started during
        // these extra 4 s of looper time would be a second main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
