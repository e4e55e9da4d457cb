package com.sellalia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.pingan.sdx.PingAnRiskCheckActivity;
import com.sellalia.ui.zhongyuang.sdx.ZhongYuanRiskCheckActivity;

/**
 * 风险测评入口：按券商代码(login.qsdm)转到平安(31)或中原(43)的测评页，参数(paper_item、from_where 等)
 * 原样带过去，测评结果直接回给打开本页的界面。其他券商没有测评页，本页直接关闭。
 */
public class RiskCheckActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int qsid = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if (qsid == 31 || qsid == 43) {
            Intent intent = new Intent(getIntent());
            intent.setClass(this, qsid == 31 ? PingAnRiskCheckActivity.class : ZhongYuanRiskCheckActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        finish();
    }
}
