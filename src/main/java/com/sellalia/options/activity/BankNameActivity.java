/*
 * Lists bank names taken from a passed-in list of BankInfo records and returns the tapped bank's
 * name to the caller. The list arrives as the serializable extra Bank_Lst. The back label closes
 * the screen without setting a result.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankInfo;

import java.util.ArrayList;

public class BankNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView bankListView;

    ArrayAdapter<String> bankAdapter;
    /**
     * Built fresh on each tap, so it only carries the latest chosen name.
     */
    Intent resultIntent;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_beak_name);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        titleView.setText("选择银行");
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        // The extras must hold Bank_Lst as a serializable ArrayList of BankInfo. If the intent has
        // no extras, getExtras returns null and this call throws.
        final ArrayList<BankInfo> bankList = (ArrayList<BankInfo>) bundle.getSerializable("Bank_Lst");
        ArrayList<String> bankNames = new ArrayList<String>();
        // Names are added in the same order as bankList, so a list position also indexes the
        // matching BankInfo.
        for (BankInfo info : bankList) {
            bankNames.add(info.bankName);
        }
        bankAdapter = new ArrayAdapter<String>(this, R.layout.ql_adapter_beak_name, bankNames);
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resultIntent = new Intent();
                resultIntent.putExtra("Bank_Name", bankList.get(position).bankName);
                // The name goes back under Bank_Name with result code 0.
                setResult(0, resultIntent);
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        bankListView = (ListView) findViewById(R.id.lst_bank_yh);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

}
