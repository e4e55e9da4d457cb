/*
 * Lists the option underlyings by code and name, ordered the same way QLPolicySelectActivity
 * orders them, and returns the tapped row's position to the caller as an activity result. The list
 * is built once in initListeners from app.mTMenu.items, and the item click listener is attached in
 * loadData.
 */
package com.sellalia.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockItem;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QLPolicyTitleActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title,tv_back;
    private ListView lv_title;
    private BaseListAdapter<StockItem> adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_title);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Copy of QLPolicySelectActivity's ordering: market 1 type 5 items sorted with 159919 placed
     * right after 510300, then other type 5, then other market 1 types, then the rest. Both copies
     * must stay identical, because the position returned from here is used as an index into the
     * other screen's list. Items that are null or have an empty name are skipped.
     */
    private List<StockItem> filterAndSortPolicies(List<StockItem> policies) {
        List<StockItem> filterList = new ArrayList<>();
        List<StockItem> etfList510300 = new ArrayList<>();
        List<StockItem> list = new ArrayList<>();
        List<StockItem> etfList = new ArrayList<>();
        List<StockItem> otherList = new ArrayList<>();
        StockItem stockItem510300 = null;
        StockItem stockItem159919 = null;
        if(null != policies && policies.size() > 0){
            for (StockItem stockItem : policies){
                if (null == stockItem || StringUtils.isEmpty(stockItem.name)){
                    continue;
                }
                // For type 5 items, code is read without a null check; the code check on the other
                // path covers only the later index search.
                if(stockItem.type == 5){
                    if(stockItem.market == 1){
                        etfList510300.add(stockItem);
                        if(stockItem.code.equals("510300")){
                            stockItem510300 = stockItem;
                        }
                    }else{
                        if(stockItem.code.equals("159919")){
                            stockItem159919 = stockItem;
                        }else{
                            etfList.add(stockItem);
                        }
                    }
                }
                else {
                    if(stockItem.market == 1){
                        list.add(stockItem);
                    }else{
                        otherList.add(stockItem);
                    }
                }
            }
        }
        // Sorting happens before 159919 is inserted, so it follows 510300 directly; if 510300 is
        // missing, 159919 is sorted within the second group instead.
        Collections.sort(etfList510300);
        if(null != stockItem159919){
            if(null != stockItem510300){
                int indexOf510300 = -1;
                // Keeps the last index whose code equals 510300.
                for (int i =0 ; i < etfList510300.size(); i++) {
                    StockItem stockItem = etfList510300.get(i);
                    if(null != stockItem && !StringUtils.isEmpty(stockItem.code)){
                        if (TextUtils.equals("510300", stockItem.code)){
                            indexOf510300 = i;
                        }
                    }
                }
                if(indexOf510300 != -1){
                    if(indexOf510300 == etfList510300.size() -1){
                        etfList510300.add(stockItem159919);
                    }else{
                        etfList510300.add(indexOf510300 + 1 , stockItem159919);
                    }
                }
            }else{
                etfList.add(stockItem159919);
            }
        }
        Collections.sort(list);
        Collections.sort(etfList);
        Collections.sort(otherList);
        // The final order of these four appends fixes what each row position means.
        if(etfList510300.size() > 0){
            filterList.addAll(etfList510300);
        }
        if(etfList.size() > 0){
            filterList.addAll(etfList);
        }
        if(list.size() > 0){
            filterList.addAll(list);
        }
        if(otherList.size() > 0){
            filterList.addAll(otherList);
        }
        return filterList;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        lv_title = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        tv_title.setText("选择期权标的");
        // Each row shows the underlying's code and name, in the filtered order.
        adapter= new BaseListAdapter<StockItem>(this, R.layout.ql_listview_qqbd, filterAndSortPolicies(app.mTMenu.items)) {
            @Override
            protected void convert(AdapterHelper helper, StockItem item) {
                helper.setText2(R.id.tv_listtitle, item.code);
                helper.setText2(R.id.tv_listXz, item.name);
            }
        };
        lv_title.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        tv_back.setOnClickListener(this);
        lv_title.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Returns the row position in the filtered list; the caller stores it and reloads its quote in
     * onResume.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
