package com.update.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sellalia.common.app.DownloadService;

/**
 * 版本升级: hands the APK address from the quote login to DownloadService, which downloads it
 * and opens the installer.
 */
public class UpdateApkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service = new Intent(this, DownloadService.class);
        service.putExtra("upgrade_url", getIntent().getStringExtra("download_apk_url"));
        startService(service);
        Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        finish();
    }
}
