/*
 * Collects hedge settings for a set of positions and hands them to a trade screen. The positions
 * arrive in the launching intent, and their market values are summed into the summary field. Each
 * selectable setting is seeded from the "组合对冲" section of the trade config. Tapping a setting row
 * opens a picker that writes the chosen display name into the row's text and the matching config
 * value into its tag. On submit the tags are parsed into a BatchQuery, which goes to
 * ZhdcTradeRenGuActivity or ZhdcTradeKTActivity depending on the ticked checkbox.
 */
package com.sellalia.zhdc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.ui.widget.listener.OptionSelectListener;
import app.query.BatchQuery;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.view.CustomDialog;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DialogCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 组合对冲设置页面
 *
 */
@SuppressWarnings("unchecked")
public class ZhdcSettingActivity extends BaseActivity {

    private TextView summaryView;

    private TextView underlyingView;

    private LinearLayout underlyingLayout;

    private LinearLayout cycleLayout;

    private TextView cycleView;

    private LinearLayout rangeLayout;

    private TextView rangeView;

    private LinearLayout weightedYieldLayout;

    private TextView weightedYieldView;

    private LinearLayout betaLayout;

    private TextView betaView;

    private CheckBox renGuCheck;

    private CheckBox ktCheck;

    private LinearLayout hedgeLayout;

    private TextView hedgeView;

    /**
     * Config values per key such as "c3", index-aligned with the display names in optionNames;
     * submit reads them only through the view tags they are copied into.
     */
    private Map<String, String[]> optionValues = new HashMap();

    private Map<String, String[]> optionNames = new HashMap();

    /**
     * Rows whose default text and tag loadOptions fills; a key read from config with no view here
     * keeps its arrays, but nothing on screen shows them.
     */
    private Map<String, TextView> optionViews = new HashMap();

    /**
     * Positions received from the launching intent; on submit the query gets this list and its
     * size.
     */
    public ArrayList<PositionInfo> positions;

    /**
     * Most recent picker; each showOptionPicker call replaces it, and the selection callback
     * dismisses whichever dialog this field holds when it fires.
     */
    private CustomDialog dialog;

    /**
     * Parses each config entry into names and values and makes the first pair the default of its
     * registered view, so optionViews must be filled before this runs or those rows keep no tag.
     */
    private void loadOptions() {
        ConfigParser configParser = ConfigParser.getTradeCfg();
        String section = "组合对冲";
        int num = configParser.getInt(section, "cn", 0); // 配置项个数
        // Starting at i = 1 reads keys "c2" through "c{cn}", so "c1" is skipped and a count of 0
        // or 1 loads nothing; with cn = 8 the keys are c2 to c8.
        for (int i = 1; i < num; i++) {
            // 每项格式: 标题:名称,值|名称,值...
            String key = String.format("c%d", i + 1);
            // The part after the first colon is the item list; an entry without a colon, or an
            // item without a comma, throws. For "标题:A,1|B,2" names become [A, B] and values [1,
            // 2].
            String[] items = configParser.getString(section, key, "").split(":")[1].split("\\|");
            String[] names = new String[items.length];
            String[] values = new String[items.length];
            for (int j = 0; j < items.length; j++) {
                String[] pair = items[j].split(",");
                names[j] = pair[0];
                values[j] = pair[1];
            }
            // Default selection: for that example the view shows A and carries tag "1".
            TextView tv = optionViews.get(key);
            if (tv != null) {
                tv.setTag(values[0]);
                tv.setText(names[0]);
            }
            optionNames.put(key, names);
            optionValues.put(key, values);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        loadOptions();
        Intent intent = getIntent();
        // The intent must carry a position list under this key; if it is missing, the loop below
        // fails.
        positions = (ArrayList) intent.getSerializableExtra("CHI_CANG_DATA");

        double sum = 0.0;
        for (PositionInfo p : positions) {
            double value = 0.0;
            // A market value that does not parse as a double adds 0, so positions of "1.5" and
            // "abc" give "1.500".
            try {
                value = Double.valueOf(p.shiZhi);
            } catch (Exception e) {
            }
            sum += value;
        }

        // summaryView is assigned in initEvents, which must have run before this line.
        summaryView.setText(String.format("%.3f", sum));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("对冲设置");

        // 总市值
        summaryView = findViewById(R.id.tv_zhsz_value);

        // 标的商品
        underlyingLayout = findViewById(R.id.llyt_click_bdsp);
        underlyingView = findViewById(R.id.tv_bdsp_value);
        underlyingLayout.setOnClickListener(clickListener);

        // 计算周期
        cycleLayout = findViewById(R.id.llyt_click_jszq);
        cycleView = findViewById(R.id.tv_jszq_value);
        cycleLayout.setOnClickListener(clickListener);

        // 时间范围
        rangeLayout = findViewById(R.id.llyt_click_sjfw);
        rangeView = findViewById(R.id.tv_sjfw_value);
        rangeLayout.setOnClickListener(clickListener);

        // 加权收益率
        weightedYieldLayout = findViewById(R.id.llyt_click_jqsyl);
        weightedYieldView = findViewById(R.id.tv_jqsyl_value);
        weightedYieldLayout.setOnClickListener(clickListener);

        // bata
        betaLayout = findViewById(R.id.llyt_click_bata);
        betaView = findViewById(R.id.tv_bata_value);
        betaLayout.setOnClickListener(clickListener);

        // 认购、跨套
        renGuCheck = findViewById(R.id.cb_rg);
        ktCheck = findViewById(R.id.cb_kt);
        renGuCheck.setOnClickListener(clickListener);
        ktCheck.setOnClickListener(clickListener);

        // 对冲市值
        hedgeLayout = findViewById(R.id.llyt_click_dcsz);
        hedgeView = findViewById(R.id.tv_dcsz_value);
        hedgeLayout.setOnClickListener(clickListener);

        // 提交设置
        Button settingBtn = findViewById(R.id.btn_click_dc_settings);
        settingBtn.setOnClickListener(clickListener);

        // Keys must match the config keys read in loadOptions and the lookups in clickListener.
        optionViews.put("c2", underlyingView);
        optionViews.put("c3", cycleView);
        optionViews.put("c4", rangeView);
        optionViews.put("c5", weightedYieldView);
        optionViews.put("c6", betaView);
        // No "c7" row is registered; its config entry still loads into the maps but has no view or
        // picker.
        optionViews.put("c8", hedgeView);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_setting_activity);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // Only message 102 has an effect, closing the loading dialog; 100 is accepted and ignored.
        switch (msg.what) {
            case 100:

                break;
            case 102:
                dismissLoadingDialog();
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.llyt_click_bdsp) { // 标的商品
                showOptionPicker(underlyingView, "标的商品", optionNames.get("c2"), optionValues.get("c2"));
            } else if (id == R.id.llyt_click_jszq) { // 计算周期
                showOptionPicker(cycleView, "计算周期", optionNames.get("c3"), optionValues.get("c3"));
            } else if (id == R.id.llyt_click_sjfw) { // 时间范围
                showOptionPicker(rangeView, "时间范围", optionNames.get("c4"), optionValues.get("c4"));
            } else if (id == R.id.llyt_click_jqsyl) { // 加权收益率
                showOptionPicker(weightedYieldView, "加权收益率", optionNames.get("c5"), optionValues.get("c5"));
            } else if (id == R.id.llyt_click_bata) { // bata
                showOptionPicker(betaView, "Bata取值", optionNames.get("c6"), optionValues.get("c6"));
            } else if (id == R.id.llyt_click_dcsz) { // 对冲市值
                showOptionPicker(hedgeView, "对冲市值", optionNames.get("c8"), optionValues.get("c8"));
            } else if (id == R.id.btn_click_dc_settings) { // 提交设置
                BatchQuery bq = new BatchQuery();
                bq.marketValue = summaryView.getText().toString();
                bq.underlyingCode = (String) underlyingView.getTag(); // 标的商品
                // Tags hold config value strings; a tag that is null or not a number in the target
                // type's range (Byte is -128 to 127) throws here, so every row needs a default
                // from loadOptions.
                bq.cycle = Byte.valueOf((String) cycleView.getTag()); // 计算周期
                bq.timeRange = Short.valueOf((String) rangeView.getTag()); // 时间范围
                bq.weightedYield = Byte.valueOf((String) weightedYieldView.getTag()); // 加权收益率
                bq.hedgeValue = (String) hedgeView.getTag(); // 对冲市值
                // Assigns the shared list to the query and stores its size narrowed to short.
                bq.positionCount = (short) (bq.positions = positions).size();
                bq.beta = Integer.valueOf((String) betaView.getTag()); // bata
                // The checkbox handlers keep at most one box ticked, so submit opens at most one
                // screen, and none if both are clear; either screen receives the query under extra
                // key "1".
                if (renGuCheck.isChecked()) {
                    Intent intent = new Intent(ZhdcSettingActivity.this, ZhdcTradeRenGuActivity.class);
                    intent.putExtra("1", bq);
                    startActivity(intent);
                }
                if (ktCheck.isChecked()) {
                    Intent intent = new Intent(ZhdcSettingActivity.this, ZhdcTradeKTActivity.class);
                    intent.putExtra("1", bq);
                    startActivity(intent);
                }
            } else if (id == R.id.cb_rg) { // 认购
                // Ticking one box clears the other; unticking leaves both clear.
                if (renGuCheck.isChecked()) {
                    ktCheck.setChecked(false);
                }
            } else if (id == R.id.cb_kt) { // 跨套
                if (ktCheck.isChecked()) {
                    renGuCheck.setChecked(false);
                }
            }

        }
    };

    /**
     * Picker items come from names while values is read at the same position; loadOptions builds
     * both with equal length, and a key absent from config passes null arrays.
     */
    private void showOptionPicker(final TextView textView, String title, final String[] names, final String[] values) {
        DialogCreator.Builder builder = new DialogCreator.Builder();
        builder.setTitle(title);
        builder.setItemNames(names);
        builder.setContext(ZhdcSettingActivity.this);
        builder.setWidth(16);
        dialog = builder.build().build();
        dialog.setOptionSelectListener(new OptionSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Text and tag change together, so the tag read on submit is always the value
                // behind the visible name.
                textView.setText(names[position]);
                textView.setTag(values[position]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
