/*
 * Shows one Hong Kong dollar account as six label/value pairs. newInstance parks the account in a
 * static field, and initViews binds the text views and writes the currency caption. initData then
 * fills the labels from the trade configuration and the values from the account. initData writes
 * to views that only initViews assigns, so initViews has to run first.
 */
package com.sellalia.stock.fragment;

import android.os.Message;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;

/**
 * 港币账户
 */
public class StockHkFragment extends BaseFragment {

    private static final String TAG = StockHkFragment.class.getSimpleName();

    /**
     * Static, so every instance of this class shares it. newInstance sets it instead of fragment
     * arguments, and any instance running initData afterwards shows the latest account.
     */
    private static FundAccountInfo fundInfo; // 账户信息

    /**
     * 交易配置文件
     */
    private ConfigParser tradeConfig = null;
    /**
     * Parallel to labels: entry i holds the integer key read from config item c(i+1), and labels
     * entry i holds its display name.
     */
    private ArrayList<Integer> fieldKeys;
    private ArrayList<String> labels;
    private TextView currencyLabel;      // 币种
    private TextView totalAssetsView;    // 总资产
    private TextView floatProfitView;    // 浮动盈亏
    private TextView marketValueView;    // 总市值
    private TextView withdrawableView;   // 可取资金
    private TextView availableFundsView; // 可用资金
    private TextView profitView;         // 总盈亏
    private TextView totalAssetsLabelView;    // 总资产
    private TextView floatProfitLabelView;    // 浮动盈亏
    private TextView marketValueLabelView;    // 总市值
    private TextView withdrawableLabelView;   // 可取资金
    private TextView availableFundsLabelView; // 可用资金
    private TextView profitLabelView;         // 总盈亏

    public static StockHkFragment newInstance(FundAccountInfo fundInfo1) {
        StockHkFragment fragment = new StockHkFragment();
        fundInfo = fundInfo1;
        return fragment;
    }

    /**
     * Rebuilds fieldKeys and labels from section tra_股票持仓资金 of the trade configuration. The entry
     * count comes from key cn, which defaults to 0 and then leaves both lists empty. Each item
     * c1..cN is a comma-separated string: field 1 becomes the label, and field 3 is split on ':'
     * to take the integer key. The config object is fetched from app only while tradeConfig is
     * null and reused afterwards.
     */
    private void initBase() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int count = tradeConfig.getInt("tra_股票持仓资金", "cn", 0);
        fieldKeys = new ArrayList<>();
        labels = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String configField = tradeConfig.getString("tra_股票持仓资金", key, "");
            String fieldName = StringUtils2.getField(configField, 1, ',');
            String fieldKeyStr = StringUtils2.getField(configField, 3, ',');
            int fieldKey = StringUtils2.getFieldInt(fieldKeyStr, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + fieldKey);
            fieldKeys.add(fieldKey);
            labels.add(fieldName);
        }
    }

    @Override
    public void initData() {
        initBase();

        // Labels are taken by fixed position 0 to 5, so a configured section with any entries
        // needs at least six. With none, the label views keep whatever text they already had.
        if (labels.size() > 0) {
            totalAssetsLabelView.setText(labels.get(0));    // 总资产
            floatProfitLabelView.setText(labels.get(1));    // 浮动盈亏
            marketValueLabelView.setText(labels.get(2));    // 总市值
            withdrawableLabelView.setText(labels.get(3));   // 可取资金
            availableFundsLabelView.setText(labels.get(4)); // 可用资金
            profitLabelView.setText(labels.get(5));         // 总盈亏
        }

        if (fundInfo != null) {
            // Each value shows as 0.0 when the account field is the empty string; any other value
            // is passed through unchanged.
            totalAssetsView.setText("".equals(fundInfo.totalAssets) ? "0.0" : fundInfo.totalAssets);       // 总资产
            // The colour test below reads the raw field rather than the shown text. An empty
            // floatProfit displays 0.0 and, having no '-', is coloured red, while -12.5 is
            // coloured blue.
            floatProfitView.setText("".equals(fundInfo.floatProfit) ? "0.0" : fundInfo.floatProfit);       // 浮动盈亏
            // The float-profit text is coloured by the sign of its own value. Any '-' selects
            // blue, otherwise red.
            if (fundInfo.floatProfit.indexOf("-") != -1) {
                floatProfitView.setTextColor(getResources().getColor(R.color.text_blue));  // 字体颜色
            } else {
                floatProfitView.setTextColor(getResources().getColor(R.color.red));  // 字体颜色
            }
            marketValueView.setText("".equals(fundInfo.marketValue) ? "0.0" : fundInfo.marketValue);       // 总市值
            withdrawableView.setText("".equals(fundInfo.withdrawable) ? "0.0" : fundInfo.withdrawable);      // 可取金额
            availableFundsView.setText("".equals(fundInfo.available) ? "0.0" : fundInfo.available);    // 可用金额
            profitView.setText("".equals(fundInfo.profit) ? "0.0" : fundInfo.profit);         // 总盈亏
        }
    }

    @Override
    public void initViews() {

        currencyLabel = rootView.findViewById(R.id.tv_rmb);              //投资资金币种
        currencyLabel.setText("  港币账户");
        totalAssetsView = rootView.findViewById(R.id.tv_zzc);             //总资产
        floatProfitView = rootView.findViewById(R.id.tv_fdyk);            //浮动盈亏
        marketValueView = rootView.findViewById(R.id.tv_zsz);             //总市值
        withdrawableView = rootView.findViewById(R.id.tv_kqzj);          //可取资金
        availableFundsView = rootView.findViewById(R.id.tv_kyzj);        //可用资金
        profitView = rootView.findViewById(R.id.tv_yk);                   //总盈亏
        totalAssetsLabelView = rootView.findViewById(R.id.tv_zzc_text);         //总资产
        floatProfitLabelView = rootView.findViewById(R.id.tv_fdyk_text);        //浮动盈亏
        marketValueLabelView = rootView.findViewById(R.id.tv_zsz_text);         //总市值
        withdrawableLabelView = rootView.findViewById(R.id.tv_kqzj_text);       //可取资金
        availableFundsLabelView = rootView.findViewById(R.id.tv_kyzj_text);      //可用资金
        profitLabelView = rootView.findViewById(R.id.tv_yk_text);               //总盈亏
    }

    @Override
    public int getLayoutId() {
        // Same layout as the RMB and USD screens; the caption set in initViews is what marks this
        // one as the HK dollar account.
        return R.layout.ql_fragment_stock_rmb;
    }

    @Override
    public void handleMessage2(Message msg) {
    }

}
