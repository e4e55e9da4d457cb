/*
 * Stops the main screen, then waits up to 5 s for the background warning toast. It then waits up
 * to 2 s until no live thread has a stack frame whose class name starts with the BaseActivity$
 * prefix. That prefix covers BaseActivity's nested and anonymous classes, so the second wait
 * checks that the work they started on pause or stop has finished.
 */
package com.sellalia.common.base;

import static org.junit.Assert.assertTrue;

import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** What every screen does on BaseActivity's hooks, seen on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void stoppingAScreenWarnsAndLeavesNoThreadBehind() {
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        main.pause().stop();
        assertTrue(AppRunner.waitFor(() -> "应用已进入后台运行，请注意账户安全".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        // the thread that ran the checks has ended
        assertTrue(AppRunner.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith("com.sellalia.common.base.BaseActivity$")), 2000));
    }
}
