/*
 * Shows the market-data and trading server addresses the app is connected to, along with the
 * trading server version strings, all read from app.mConnectAddress. initEvents finds the views
 * and initListeners fills them, so the view fields must be assigned before initListeners runs. An
 * empty address or info string hides its row. The two trading-address rows are also hidden unless
 * their login flag is set. loadData wires the back button, and any click closes the screen.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.utils.StringUtils2;

/**
 * 说明：当前连接的行情交易服务器 Activity  类
 */
public class ConnectServerActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView;
    private TextView backView;
    private TextView hqView;
    private TextView qqView;
    private TextView gpView;
    private TextView gpServerView;
    private TextView qqServerView;



    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_connect_server);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

        ConnectAddress bean = app.mConnectAddress;
        String hqAddress = bean.hqAddress;
        String qqAddress = bean.qqAddress;
        String gpAddress = bean.gpAddress;
        String gpServerInfo = bean.gpServerInfo;
        String qqServerInfo =  bean.qqServerInfo;
        if (TextUtils.isEmpty(hqAddress)){
            hqView.setVisibility(View.GONE);
        }else{
            // (char)124 is '|', the separator passed to formatBySeparator for the address string.
            String src = StringUtils2.formatBySeparator(hqAddress,2,(char)124);
            StringBuffer buffer = new StringBuffer();
            buffer.append("行情:").append("\n").append(src);
            hqView.setText(buffer.toString());
        }
        if (TextUtils.isEmpty(qqAddress)){
            qqView.setVisibility(View.GONE);
        }else{
            // Trading addresses are shown only while the matching login flag is set, isTradeLogin
            // for options and isGpLogin for stocks; otherwise the row is hidden.
            if (app.isTradeLogin){
                String src = StringUtils2.formatBySeparator(qqAddress,2,(char)124);
                StringBuffer buffer = new StringBuffer();
                buffer.append("期权交易:").append("\n").append(src);
                qqView.setText(buffer.toString());
            }else{
               qqView.setVisibility(View.GONE);
            }

        }
        if (TextUtils.isEmpty(gpAddress)){
            gpView.setVisibility(View.GONE);
        }else{
            if (app.isGpLogin){
                String src = StringUtils2.formatBySeparator(gpAddress,2,(char)124);
                StringBuffer buffer = new StringBuffer();
                buffer.append("股票交易:").append("\n").append(src);
                gpView.setText(buffer.toString());
            }else{
                gpView.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(gpServerInfo)){
            gpServerView.setVisibility(View.GONE);
        }else{
           // Keeps text up to and including the first ')', e.g. "V2.1(build) extra" gives
           // "V2.1(build)"; without a ')' indexOf returns -1 and the result is an empty string.
           String version = gpServerInfo.substring(0,gpServerInfo.indexOf(")")+1);

            StringBuffer buffer = new StringBuffer();
            buffer.append("股票交易服务器版本信息:").append("\n").append(version);
            gpServerView.setText(buffer.toString());
        }
        if (TextUtils.isEmpty(qqServerInfo)){
            qqServerView.setVisibility(View.GONE);
        }else{
            String version = qqServerInfo.substring(0,qqServerInfo.indexOf(")")+1);

            StringBuffer buffer = new StringBuffer();
            buffer.append("期权交易服务器版本信息:").append("\n").append(version);
            qqServerView.setText(buffer.toString());
        }


    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("当前连接服务器");
        hqView = (TextView) findViewById(R.id.tv_hq);
        qqView = (TextView) findViewById(R.id.tv_qq);
        gpView = (TextView) findViewById(R.id.tv_gp);
        gpServerView = (TextView) findViewById(R.id.tv_gp_server);
        qqServerView = (TextView) findViewById(R.id.tv_qq_server);
        backView = (TextView) findViewById(R.id.tv_back);
    }

    @Override
    protected void loadData() {
        backView.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        finish();
    }
}
