/*
 * Forwards the risk assessment request to one of two screens: PingAnRiskCheckActivity only when
 * the broker id is 31 and the caller supplied paper_item, otherwise ZhongYuanRiskCheckActivity.
 * The intent is copied whole and the result is forwarded to the caller.
 */
package com.sellalia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.pingan.sdx.PingAnRiskCheckActivity;
import com.sellalia.ui.zhongyuang.sdx.ZhongYuanRiskCheckActivity;

/**
 * 风险测评入口：券商 31 带来问卷(paper_item)时转到平安的测评页，否则(券商 43，或下单页未带问卷)转到自行
 * 向服务器取问卷的中原测评页；参数(paper_item、from_where 等)原样带过去，测评结果直接回给打开本页的界面。
 * 其他券商没有测评页，本页直接关闭。
 */
public class RiskCheckActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int qsid = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if (qsid == 31 || qsid == 43) {
            Intent intent = new Intent(getIntent());
            // Broker 31 without paper_item therefore lands on ZhongYuanRiskCheckActivity, the same
            // screen that broker 43 always gets.
            intent.setClass(this, qsid == 31 && getIntent().hasExtra("paper_item") ? PingAnRiskCheckActivity.class : ZhongYuanRiskCheckActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        finish();
    }
}
