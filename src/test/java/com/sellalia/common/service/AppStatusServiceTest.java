/*
 * Checks that under broker id 43, pausing the main screen starts AppStatusService, and that the
 * service then shows a toast saying the app runs in the background. The test sets the qsid field
 * by reflection after start-up and drains the start-up service intents. It then fakes a cached
 * process entry and runs the service from the captured intent. Resuming the main screen must stop
 * the service.
 */
package com.sellalia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** Broker 43: the main screen paused, the status service tells the user the app runs in the background. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusServiceTest {

    @Test
    public void pausedMainScreenToldRunningInBackground() {
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        // The broker id is changed only after startMain, so start-up ran with the configured id
        // and only the pause path sees 43.
        ReflectionHelpers.setField(QlMobileApp.getInstance().mConfigInfo, "qsid", 43);
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one started-service intent. The empty loop drains the queue, so the
        // next intent taken is the one the pause starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the start-up began
        }
        main.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("status service not started", started);
        assertEquals(AppStatusService.class.getName(), started.getComponent().getClassName());

        // the app's process has gone to the background by the time the service looks (500 ms later)
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The faked process entry carries the name that was handed to the service in its pageName
        // extra.
        process.processName = started.getStringExtra("pageName");
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // startCommand(0, 1) delivers the captured intent with flags 0 and start id 1.
        Robolectric.buildService(AppStatusService.class, started).create().startCommand(0, 1);
        // 600 ms of looper time covers the 500 ms delay before the service checks the process
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(app.getString(R.string.ql_app_name) + ",已经运行到后台", ShadowToast.getTextOfLatestToast());

        // back in front: the service is stopped
        main.resume();
        // getNextStoppedService returns the stop request that the resume issued.
        assertEquals(AppStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
