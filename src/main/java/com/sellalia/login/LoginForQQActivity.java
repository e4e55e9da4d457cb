/*
 * Forwards the option login request to PingAnLoginForQQActivity for broker 31 or
 * ZhongYuanLoginForQQActivity for broker 43, copying the incoming intent so its extras arrive
 * unchanged, then closes itself.
 */
package com.sellalia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.pingan.login.PingAnLoginForQQActivity;
import com.sellalia.ui.zhongyuang.login.ZhongYuanLoginForQQActivity;

/**
 * 期权登录入口：按券商代码(login.qsdm)转到平安(31)或中原(43)的登录页，参数(from_which_page 等)
 * 原样带过去，登录结果直接回给打开本页的界面。其他券商没有登录页，本页直接关闭。
 */
public class LoginForQQActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int qsid = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if (qsid == 31 || qsid == 43) {
            Intent intent = new Intent(getIntent());
            intent.setClass(this, qsid == 31 ? PingAnLoginForQQActivity.class : ZhongYuanLoginForQQActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        // This runs for every broker. For ids other than 31 and 43 nothing is started, so a caller
        // waiting for a result gets RESULT_CANCELED with no data.
        finish();
    }
}
