/*
 * Lists the account's protocol exercise settings and lets the user select one or delete one.
 * initBase sends request 232, and its reply reaches handleMessage2, where populateList turns each
 * record row into a ChedanItem. populateList uses the column ids that loadHeaders read, so
 * loadHeaders has to run before the first reply. Selecting a row hands it to the caller fragment's
 * fillContractInfo; a row is selected by a tap or by the automatic pick of row 0 after a load.
 * Deleting goes from the row icon to a confirmation dialog and then to submitOrder (request 231),
 * and a 231 reply shows a message and queries again.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.ModifyOrderInfo;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class AutoExerciseModifyFragment extends BaseQueryFragment {
    private static final String TAG = AutoExerciseModifyFragment.class.getSimpleName();

    /**
     * Static, so every instance shares the fragment given to the most recent newInstance call.
     * Selection is passed on only when it is an AutoExerciseFragment.
     */
    private static BaseFragment callerFragment;

    /**
     * Indexed by list-view position: taps, delete icons and the confirm dialog all turn a position
     * into a row through this list.
     */
    public List<ChedanItem> items = new ArrayList<>();
    /**
     * -1 means no row is selected; each reload resets it before rows are rebuilt.
     */
    public int selectedPosition = -1;
    /**
     * Maps a setting-way code to its display name. SparseArray keeps keys in ascending order, so
     * index 0 used by the delete path is the smallest configured code.
     */
    private SparseArray<String> wayNames = new SparseArray<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Querying again on every show keeps the list current after changes made on other pages.
        if (!hidden) initBase(); // 每次切换到此页面时重新查询
    }

    @Override
    public void initData() {
        super.initData();
        loadHeaders(); // 加载表头
        listView.setOnItemClickListener(itemClickListener);
        // Way names must be loaded before any delete, since submitOrder and showDeleteConfirm read
        // entry 0.
        loadWayNames();

        // The header load must run first: populateList reads nameFieldKey and columnIndexes, which
        // are only filled there.
        initBase(); // 初始化查询
    }

    /**
     * 查询协议行权设置
     */
    public void initBase() {
        // Blank stockholder account and contract code with query mode 0 form the request; the
        // reply comes back as arg1 232.
        ModifyOrderInfo info = new ModifyOrderInfo();
        info.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        info.tradePassword = app.qqAccountInfo.loginConfig.password;
        info.stockholderAccount = "";
        info.contractCode = "";
        info.queryMode = 0;
        // The trade connection is shared, so it is pointed at this fragment's handler before each
        // send; otherwise the reply would go to whichever handler was set last.
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest232(info);
    }

    /**
     * 加载表头,第一列存入sortIndex,其余各列的值存入columnIndexes中
     */
    private void loadHeaders() {
        tradeConfig = app.getTradeCfg();
        // "cn" gives the column count; with 0 no headers are built and nameFieldKey keeps its
        // previous value.
        int num = tradeConfig.getInt("opt_协议行权", "cn", 0);
        for (int i = 0; i < num; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getString("opt_协议行权", key, "");
            // Comma field 1 is the header text, and comma field 3 is a colon list whose field 1 is
            // the record column id for that column.
            String columnString = StringUtils2.getField(value, 1, ',');
            String fieldStr = StringUtils2.getField(value, 3, ',');
            int columnId = StringUtils2.getIntField(fieldStr, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + columnId);
            // Entry 0 becomes the name column (title text and nameFieldKey). Every later entry
            // adds a quarter-screen-wide header and appends its id, so columnIndexes follows
            // header order.
            if (i != 0) {
                TextView tv = new TextView(context);
                LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(columnLayoutParams);
                tv.setGravity(Gravity.CENTER);
                tv.setText(columnString);
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(14);
                groupLayout.addView(tv);
                columnIndexes.add(columnId);
            } else {
                nameFieldKey = columnId;
                titleView.setText(columnString);
            }
        }
    }

    /**
     * 加载行权设置方式数据
     */
    private void loadWayNames() {
        try {
            ConfigParser config = app.getTradMIniFile();
            int num = config.getInt("szfs", "num", 0);
            for (int i = 0; i < num; i++) {
                String key = "way" + (i + 1);
                String value = config.getString("szfs", key, "");
                // The first empty "wayN" entry ends the whole load, so later entries are never
                // read.
                if (TextUtils.isEmpty(value) || value.length() <= 0) return;
                String wayName = StringUtils2.getField(value, 1, ',');
                String wayCode = StringUtils2.getField(value, 2, ',');
                // A non-numeric code throws and is caught below: ways read before it stay and the
                // rest are dropped.
                wayNames.put(Integer.parseInt(wayCode), wayName);
            }
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    /**
     * 发送删除协议行权设置的请求
     */
    private void submitOrder(int position) {
        StockAccountInfo info = new StockAccountInfo();
        info.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        info.tradePassword = app.qqAccountInfo.loginConfig.password;
        info.stockholderAccount = items.get(position).stockholderAccount; // 股东账号
        info.market = items.get(position).market; // 市场
        info.strategyType = items.get(position).strategyType; // 策略类别
        info.strategyValue = items.get(position).strategyValue; // 策略值
        // Operation type 0 is the delete request, as the confirmation dialog labels it.
        info.operationType = 0;
        info.contractType = items.get(position).contractType; // 合约类型
        // Takes the smallest configured way code, the same entry whose name showDeleteConfirm
        // displays.
        info.settingWay = wayNames.keyAt(0); // 设置方式
        LogUtil.logVerboseWithTag(TAG, "资金账号:" + info.fundAccount + " 股东账户:" + info.stockholderAccount + "  合约代码:" + info.contractCode + " 市场:" + info
                .market + " 设置方式:" + info.settingWay + " 合约类型:" + info.contractType);
        app.mTradeqqNet.setHandler(handler);
        // The 231 reply is handled in handleMessage2, which shows its message and queries again.
        app.mTradeqqNet.sendRequest231(info);
    }

    /**
     * 设置选中项的位置
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the already-selected row is ignored, so fillContractInfo is not called twice
            // for it.
            if (selectedPosition == position) {
                return;
            }
            ChedanItem item = items.get(position);
            if (callerFragment instanceof AutoExerciseFragment) {
                ((AutoExerciseFragment) callerFragment).fillContractInfo(item);
            }
            item.selected = true;
            // Only one row carries the selected flag: the previous one is cleared before the
            // adapter redraws.
            if (selectedPosition != -1) {
                items.get(selectedPosition).selected = false;
            }

            adapter.replaceAll(items);
            selectedPosition = position;
        }
    };

    @Override
    public void bindItem(AdapterHelper helper, ChedanItem item) {
        // The position is captured when the row is bound, and the delete confirmation later reads
        // items at that position.
        helper.getView(R.id.iv_right).setOnClickListener(new DeleteClickListener(helper.getPosition()));
    }

    private void showDeleteConfirm(int position) {
        try {
            // Any failure here, such as a position no longer present after a reload, is logged and
            // no dialog is shown.
            ChedanItem deleteItem = items.get(position);
            ArrayList<String> modifyDetail = new ArrayList<>();
            Bundle bundle = new Bundle();
            modifyDetail.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
            modifyDetail.add("股东账号：" + deleteItem.stockholderAccount);
            // Market 1 shows as Shanghai; every other value shows as Shenzhen.
            modifyDetail.add("市场类别：" + (deleteItem.market == 1 ? "上海期权" : "深圳期权"));
            modifyDetail.add("设置方式：" + wayNames.valueAt(0));
            modifyDetail.add("策略类别：" + deleteItem.strategyName);
            modifyDetail.add("策略值：" + deleteItem.strategyValue);
            // A row named "全部" shows just that name; other rows show the code with the name in
            // brackets, for example "10001234(name)".
            modifyDetail.add("合约代码：" + (TextUtils.equals(deleteItem.name, "全部") ? "全部" : deleteItem.contractCode
                    + "(" + deleteItem.name + ")"));
            modifyDetail.add("操作类别：" + "删除设置");
            bundle.putStringArrayList("order_content", modifyDetail);
            OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
            // Confirming sends the delete for the same position the icon was bound to.
            orderConfirmDialog.setOnConfirmListener(new ConfirmListener(position));
            orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } catch (Exception e) {
            LogUtil.logWarnWithTag(TAG, e.toString());
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // For what 100, arg1 tells which request replied and obj carries its record set. What 102
        // for request 232 empties the list.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 231:
                        // 重新查询协议行权设置
                        if (msg.obj instanceof RecordSet) {
                            RecordSet recordSet = (RecordSet) msg.obj;
                            recordSet.moveToFirst();
                            // Column 19 of the first row is shown as the result text; querying
                            // again then drops the deleted row from the list.
                            showToast(recordSet.getString(19));
                            initBase();
                        }
                        break;
                    case 232: // 协议行权设置查询
                        if (msg.obj instanceof RecordSet) {
                            populateList((RecordSet) msg.obj);
                        }
                        break;
                }
                break;
            case 102:
                switch (msg.arg1) {
                    case 232: // 协议行权设置查询
                        items.clear();
                        // The adapter may not exist yet when this arrives, so items are cleared
                        // regardless and the adapter only when present.
                        if (adapter!=null) {
                            adapter.replaceAll(items);
                        }
                        break;
                }
                break;
        }
    }

    private void populateList(RecordSet recordSet) {
        // A reply arriving after the fragment is detached is dropped.
        if (getActivity() == null) return;

        // Selection and rows are reset together, so selectedPosition never points into the old
        // list.
        selectedPosition = -1;
        items.clear();
        if (adapter != null) {
            adapter.clear();
        }

        for (int index = 0, count = recordSet.getRowCount(); index < count; index++) {
            recordSet.moveTo(index);
            ChedanItem item = new ChedanItem();
            // Column ids are server record columns; nameFieldKey and columnIndexes come from the
            // header config and the rest are fixed positions.
            item.name = recordSet.getString(nameFieldKey).trim();

            item.values.clear();
            // Values are keyed by column id in header order, so each header lines up with its
            // cell.
            for (int columnId : columnIndexes) {
                item.values.put(columnId, recordSet.getString(columnId).trim());
            }
            // The remaining fields come from fixed record columns that are not part of the
            // configured headers.
            item.extraInfo = recordSet.getString(25);
            item.contractCode = recordSet.getString(20); // 合约代码

            item.stockholderAccount = recordSet.getString(5); // 股东账号
            item.market = recordSet.getInt(7); // 市场代码
            item.contractName = recordSet.getString(21);

            item.transferableQty = recordSet.getInt(29);
            item.strategyType = recordSet.getInt(22); // 策略类别
            item.strategyName = recordSet.getString(33); // 策略类别名称
            item.strategyValue = recordSet.getString(23); // 策略值
            item.estimatedAvailable = recordSet.getInt(30);
            item.exerciseLikelihood = recordSet.getString(37);
            item.contractType = recordSet.getString(28); // 合约类型
            item.margin = recordSet.getString(36);
            items.add(item); // 添加数据
        }

        // Only when the caller is an AutoExerciseFragment is row 0 selected, passed to
        // fillContractInfo and pushed to the adapter.
        if (items.size() > 0) {
            if (callerFragment instanceof AutoExerciseFragment) {
                ((AutoExerciseFragment) callerFragment).fillContractInfo(items.get(0));
                items.get(0).selected = true;
                selectedPosition = 0;
                adapter.replaceAll(items);
            }
        }
    }

    public static AutoExerciseModifyFragment newInstance(BaseFragment fragment) {
        AutoExerciseModifyFragment instance = new AutoExerciseModifyFragment();
        // This writes the shared static field, so it also changes the caller seen by instances
        // created earlier.
        callerFragment = fragment;
        return instance;
    }

    /**
     * Keeps the row position from the delete icon until the user confirms.
     */
    private class ConfirmListener implements OrderConfirmDialog.OnConfirmListener {
        private int position;
        private ConfirmListener(int position) {
            this.position = position;
        }

        @Override
        public void onConfirm() {
            submitOrder(position);
        }
    }

    /**
     * One listener per bound row, each carrying that row's position.
     */
    private class DeleteClickListener implements View.OnClickListener {
        private int position;
        private DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            showDeleteConfirm(position);
        }
    }
}
