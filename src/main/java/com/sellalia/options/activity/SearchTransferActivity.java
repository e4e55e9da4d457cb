/*
 * Loads and lists bank transfer records for either the option or the stock trading account.
 * initViews picks the account from the intent and sends request 44 on the matching trade
 * connection. The reply returns through handleHandlerMessage as a RecordSet, which parseRecords
 * turns into StockDetail rows using column keys read from the trade config. transferList is shared
 * with BankQueryFragment, which gets it at creation in initEvents and again after each refill, so
 * the keys and the fragment must exist before a reply is parsed.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.StockDetail;
import com.sellalia.options.fragment.BankQueryFragment;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作记录、转账记录
 */
public class SearchTransferActivity extends BaseActivity {

    private static final String TAG = SearchTransferActivity.class.getSimpleName();
    private BankQueryFragment bankFragment;
    /**
     * Record field keys per displayed column, in column order; parseRecords reads the first five
     * by position, using optBankKeys for option replies and traBankKeys for stock replies.
     */
    private List<Integer> optBankKeys = new ArrayList<>();
    private List<Integer> traBankKeys = new ArrayList<>();
    private List<StockDetail> transferList = new ArrayList<>();
    private boolean isQqTransfer = false;
    /**
     * Loaded from app by whichever key loader runs first, then reused by the other.
     */
    private ConfigParser tradeCfg = null;

    // 读取"opt_银衍转账"配置中各列对应的字段key
    private void initOptBankKeys() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int count = tradeCfg.getInt("opt_银衍转账", "cn", 0);
        int i = 0;
        int filedKey = 0;
        // Config columns are named c1 to cn, so i is incremented before use; a missing or zero cn
        // leaves the list empty.
        while (i < count) {
            i++;
            String bankRet = tradeCfg.getString("opt_银衍转账", "c" + i, "");
            StringUtils2.getSegment(bankRet, 1, ',');
            // The segment at position 3 of the comma-split entry is split on colons, and the
            // integer at position 1 of that is the record field key.
            String value = StringUtils2.getSegment(bankRet, 3, ',');
            filedKey = StringUtils2.getSegmentInt(value, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
            optBankKeys.add(filedKey);
        }
    }

    // 读取"tra_银证转账"配置中各列对应的字段key
    private void initTraBankKeys() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Same parsing as initOptBankKeys, over the stock transfer section.
        int count = tradeCfg.getInt("tra_银证转账", "cn", 0);
        int i = 0;
        int filedKey = 0;
        while (i < count) {
            i++;
            String bankRet = tradeCfg.getString("tra_银证转账", "c" + i, "");
            StringUtils2.getSegment(bankRet, 1, ',');
            String value = StringUtils2.getSegment(bankRet, 3, ',');
            filedKey = StringUtils2.getSegmentInt(value, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
            traBankKeys.add(filedKey);
        }
    }

    /**
     * 期权查询转账历史
     */
    private void queryQqTransfer() {
        // Sets the handler before sending so the reply on this connection reaches this activity's
        // messageHandler; the credentials come from the option account's login config.
        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo bankInfo = new BankInfo();
        bankInfo.account = app.qqAccountInfo.loginConfig.account;
        bankInfo.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest44(bankInfo);
    }

    /**
     * 股票查询转账历史
     */
    private void queryGpTransfer() {
        app.mTradegpNet.setHandler(messageHandler);
        BankInfo bankInfo = new BankInfo();
        bankInfo.account = app.gpAccountInfo.loginConfig.account;
        bankInfo.password = app.gpAccountInfo.loginConfig.password;
        app.mTradegpNet.sendSubType44(bankInfo);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_transfer);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if(intent!=null) {
            // Only the exact value transfer_type_qq selects the option account; a missing extra or
            // any other value queries the stock account.
            isQqTransfer = "transfer_type_qq".equals(intent.getStringExtra("transfer_type"));
        }
        if(isQqTransfer){
            queryQqTransfer();
        }else{
            queryGpTransfer();
        }
    }

    @Override
    protected void initListeners() {
        initOptBankKeys();
        initTraBankKeys();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("操作记录");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBank", true);
        // The fragment receives the same list instance that parseRecords later clears and refills.
        bankFragment = BankQueryFragment.newInstance(bundle,transferList);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_content,bankFragment);
        transaction.commit();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // Only what 100 with arg1 44 is handled. The loading dialog closes for that reply even
        // when obj is not a RecordSet, and the list is then left unchanged.
        switch (msg.what) {
            case 100://交易数据处理
                switch (msg.arg1) {
                    case 44://银证转账信息
                        dismissLoadingDialog();
                        if (msg.obj instanceof RecordSet) {
                            parseRecords((RecordSet) msg.obj);
                        }
                        break;
                }
                break;
        }
    }

    private void parseRecords(RecordSet records) {
        records.moveToFirst();
        // Clearing first makes each reply replace the previous rows: a three-row reply yields
        // three items in record order, and zero rows hand the fragment an empty list.
        transferList.clear();
        // The five fields are read by position into the row's name and four values (the list's
        // columns). The config must define at least five columns, or get() throws.
        int count = records.getRowCount();
        for (int i = 0; i < count; i++) {
            records.moveTo(i);
            StockDetail stock = new StockDetail();
            if (isQqTransfer) {
                stock.name = records.getString(optBankKeys.get(0));
                stock.firstValue = records.getString(optBankKeys.get(1));
                stock.secondValue = records.getString(optBankKeys.get(2));
                records.getInt(38);
                stock.thirdValue = records.getString(optBankKeys.get(3));
                stock.fourthValue = records.getString(optBankKeys.get(4));
            } else {
                stock.name = records.getString(traBankKeys.get(0));
                stock.firstValue = records.getString(traBankKeys.get(1));
                stock.secondValue = records.getString(traBankKeys.get(2));
                stock.thirdValue = records.getString(traBankKeys.get(3));
                stock.fourthValue = records.getString(traBankKeys.get(4));
            }
            transferList.add(stock);
        }
        bankFragment.updateList(transferList);
    }
}
