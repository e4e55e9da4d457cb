/*
 * Runs the app from the splash screen to the download request under Robolectric. ServerData is
 * restarted with extra message data, and the dialog's text is checked before its positive button
 * is clicked. The activity that the splash then starts must be UpdateApkActivity. Opening that
 * activity must start DownloadService, whose DownloadManager request is checked against APK.
 */
package com.update.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.DownloadService;
import com.sellalia.common.app.SplashActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The quote login names an update URL: the update dialog, UpdateApkActivity and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkActivityTest {
    private static final String APK = "http://127.0.0.1:18005/update/ZTQQB.apk";

    @After
    public void originalData() {
        // Runs even when an assertion fails, so later tests see the data as it was before
        // restartWith.
        ServerData.restore();
    }

    @Test
    public void updateUrlOfTheQuoteLoginIsDownloaded() {
        // Both properties go into the messages object before the restart, so the reply the splash
        // reads carries them.
        ServerData.restartWith(data -> {
            data.getAsJsonObject("messages").addProperty("updateUrl", APK);
            data.getAsJsonObject("messages").addProperty("updateText", "发现新版本V5.3.0，是否更新？");
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so its clock is advanced 1 s here to run the splash's delayed
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Polls for up to 10000 ms and also requires R.id.message, so a dialog without that view
        // does not pass.
        assertTrue("no update dialog", AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本V5.3.0，是否更新？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();

        // Clicking the positive button queues the next activity on the splash's shadow, not the
        // application's.
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateApkActivity.class.getName(), update.getComponent().getClassName());
        AppRunner.open(update);
        // The service is read from the application's queue of started services.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(download);
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so create and startCommand(flags
        // 0, startId 1) are called by hand to make it enqueue the download.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
