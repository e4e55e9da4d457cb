/*
 * Downloads an upgrade APK through the system DownloadManager and hands the finished file to the
 * package installer. Each start command replaces the completion receiver, registers a new one for
 * download-complete broadcasts, and enqueues the URL from the "upgrade_url" extra. When a
 * completion broadcast arrives, the receiver opens the APK with a view intent, stops the service
 * and asks the application object to exit. onDestroy unregisters the receiver.
 */
package com.sellalia.common.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellalia.utils.LogUtil;

import java.io.File;

public class DownloadService extends Service {

    private DownloadManager downloadManager;
    private BroadcastReceiver receiver;

    /**
     * A null or empty URL enqueues nothing; this covers the null intent of a sticky restart, and
     * the receiver registered just before stays waiting.
     */
    private void startDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.logWarn("---startDownload---");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file name is fixed, and the pre-N install branch below rebuilds the path from that
        // same name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ZTQQB.apk");
        request.setDescription("期权宝下载");
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        // The id returned by enqueue is not kept; the receiver reads the id from the completion
        // broadcast instead.
        downloadManager.enqueue(request);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logWarn("---onStartCommand---");
        // Dropping the previous receiver before replacing it keeps repeated starts from leaving
        // several receivers that would each launch the installer.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logWarn("---onReceive---");

                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    installIntent.setDataAndType(manager.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    installIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/ZTQQB.apk")), "application/vnd.android.package-archive");
                }
                DownloadService.this.startActivity(installIntent);
                DownloadService.this.stopSelf();

                // The whole app exits right after the installer is launched.
                QlMobileApp.getInstance().ExitApp();
            }
        };
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // a sticky restart delivers a null intent
        startDownload(intent != null ? intent.getStringExtra("upgrade_url") : null);
        // START_STICKY lets the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
}
