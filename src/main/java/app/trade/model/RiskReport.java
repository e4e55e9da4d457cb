/*
 * Builds the fund summary lines for the order screen. loadRiskConfig reads title and record-column
 * pairs from the trade config and hands the titles to a callback. queryRiskData sends the account
 * query with the logged-in id and password, and buildRiskRows turns the returned record into
 * "title+value" lines. buildRiskRows depends on labels and keys filled at matching positions by
 * loadRiskConfig, and each loadRiskConfig call appends to both lists.
 */
package app.trade.model;

import android.text.TextUtils;

import app.dataset.RecordSet;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class RiskReport {
    private List<String> labels = new ArrayList<>();
    private List<Integer> keys = new ArrayList<>();
    private static final String TAG = "b";

    public interface LabelsCallback {
        void onLabels(List<String> labels);
    }

    public void loadRiskConfig(LabelsCallback callback) {
        ConfigParser cfgUtil = QlMobileApp.getInstance().getTradeCfg();
        int labelNum = cfgUtil.getInt("opt_期权下单资金", "cn", 0);
        for (int i = 0; i < labelNum; i++) {
            String columnInfo = cfgUtil.getString("opt_期权下单资金", "c" + (i + 1), "");
            String label = StringUtils2.getField(columnInfo, 1, ',');
            labels.add(label);
            String keyValue = StringUtils2.getField(columnInfo, 3, ',');
            int key = StringUtils2.getIntField(keyValue, 1, ':');
            keys.add(key);
        }

        callback.onLabels(labels);
    }

    public void queryRiskData() {
        AccountQueryRequest fundQueryReq = new AccountQueryRequest();
        QlMobileApp app = QlMobileApp.getInstance();
        BasicInfoResponse.LoginConfig account = app.qqAccountInfo.loginConfig;
        fundQueryReq.accountId = (account.accountId);
        fundQueryReq.password = (account.password);
        app.mTradeqqNet.sendRequest217(fundQueryReq);
    }

    public List<String> buildRiskRows(RecordSet data) {
        int index = 0;
        int riskDegreeIndex = 0, realRiskDegreeIndex = 0;

        List<String> values = new ArrayList<>();
        List<String> result = new ArrayList<>();
        // Keys and labels are walked in step, so labels must be at least as long as keys.
        for (int key : keys) {
            String keyLabel = labels.get(index);
            String value = data.getString(key);
            LogUtil.logWarnWithTag(TAG, "key:" + key + "  " + keyLabel + value);
            // A title containing 实时风险度 marks the real-time degree, and any other title containing
            // 风险度 marks the plain one. If several titles match, the last one wins; either index
            // stays 0 when none matches.
            if (keyLabel.contains("风险度")) {
                if (keyLabel.contains("实时风险度")) {
                    realRiskDegreeIndex = index;

                } else {
                    riskDegreeIndex = index;
                }
            }
            if (keyLabel.contains("风险度")) {
                if (!value.contains("%")) {
                    try {
                        // A plain value is a percent already, as on the account home: "4.2"
                        // becomes "4.2%". If parsing fails the raw text is kept.
                        value = Float.parseFloat(value) + "%";
                    } catch (Exception e) {
                        LogUtil.logInfoWithTag(TAG, e.toString());
                    }

                }
            }
            // This runs after the percent step, so an empty risk value fails to parse and ends as
            // "0.0" with no percent sign.
            if (TextUtils.isEmpty(value)) {
                value = "0.0";
            }
            values.add(value);
            index++;
        }

        // With four or more values, only the first two lines are kept, followed by one line for
        // whichever risk degree is larger, with ties going to the real-time one. Example: values
        // 100, 50, 3.5% and 4.2%, with the plain degree at index 2 and the real-time degree at 3,
        // give 100, 50 and the 4.2% line.
        if (values.size() > 3) {
            int j = 0;
            for (String value : values) {
                if (j == 2) {
                    float riskDegree = Float.parseFloat(values.get(riskDegreeIndex).split("%")[0]);
                    float realRiskDegree = Float.parseFloat(values.get(realRiskDegreeIndex).split("%")[0]);
                    if (riskDegree > realRiskDegree) {
                        result.add(labels.get(riskDegreeIndex) + values.get(riskDegreeIndex));
                    } else {
                        result.add(labels.get(realRiskDegreeIndex) + values.get(realRiskDegreeIndex));
                    }
                    return result;
                } else {
                    result.add(labels.get(j) + value);
                }
                j++;
            }
        } else {
            // Three or fewer values are listed in full, each prefixed by its title.
            int j = 0;
            for (String value : values) {
                result.add(labels.get(j) + value);
                j++;
            }
        }
        return result;
    }
}
