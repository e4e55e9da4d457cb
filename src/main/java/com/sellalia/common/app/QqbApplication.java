/*
 * Application entry point that configures the QlMobileApp singleton with logging off, itself as
 * context and the SDK flag off, then starts crash reporting with the app id from resources.
 */
package com.sellalia.common.app;

import android.support.multidex.MultiDexApplication;

import com.central.zyqqb.R;
import com.tencent.bugly.crashreport.CrashReport;

public class QqbApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        QlMobileApp.getInstance().IsPrintLog(false);// 是否打印log
        QlMobileApp.getInstance().init(this);// 在此初始化，以保证所有地方得到全局参数
        QlMobileApp.getInstance().SetOpenSdk(false);// 是否打开SDK

        // 初始化崩溃上报
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.ql_appid), false);
    }

}
