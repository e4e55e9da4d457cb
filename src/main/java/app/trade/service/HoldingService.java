/*
 * Requests the futures holdings and turns the reply into QueryRecord rows. loadColumns reads the
 * futures_54 config section into parallel name and field-id lists. parseHoldings reads each reply
 * row using those ids, so loadColumns must run before a reply is parsed. Both lists and the result
 * list are reused fields that each call clears and refills.
 */
package app.trade.service;

import android.text.TextUtils;

import app.dataset.RecordSet;
import app.trade.record.QueryRecord;
import app.trade.request.BaseRequest;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HoldingService {

    private static final String TAG = "c";

    private List<String> names = new ArrayList<>();
    private List<Integer> fieldIds = new ArrayList<>();
    private List<QueryRecord> records = new ArrayList<>();
    private QlMobileApp app;

    public HoldingService() {
        this.app = QlMobileApp.getInstance();
    }

    public List<Integer> getColumnIds() {
        return this.fieldIds;
    }

    public List<String> loadColumns() {
        names.clear();
        fieldIds.clear();
        ConfigParser cfgParser = app.getFuturesTradeCfg();
        // Unlike the order queries, no entry is set aside as a key column; every entry c1 to cN,
        // each a name and a field id, becomes a column.
        int count = cfgParser.getInt("futures_54", "cn", 0);
        int i = 0;
        while (i < count) {
            i++;
            String val = cfgParser.getString("futures_54", "c" + i, "");
            String name = StringUtils2.getField(val, 1, ',');
            int fieldId = StringUtils2.getIntField(val, 2, ',');
            names.add(name);
            fieldIds.add(Integer.valueOf(fieldId));
        }
        return names;
    }

    public int requestHoldings(BaseRequest baseRequest) {
        LogUtil.logWarnWithTag(TAG, "请求期货持仓--->[180,54]");
        RecordSet request;
        (request = new RecordSet()).setString(3, baseRequest.accountId);
        request.setString(1, baseRequest.branchId);
        return this.app.mTradeqhNet.sendRequest(180, 54, request);
    }

    public List<QueryRecord> parseHoldings(Object resp) {
        this.records.clear();
        if (resp != null && resp instanceof RecordSet) {
            RecordSet record = (RecordSet) resp;
            int rowCount = record.getRowCount();
            record.moveToFirst();

            for (int i = 0; i < rowCount; ++i) {
                record.moveTo(i);
                QueryRecord item = new QueryRecord();
                Iterator iterator = this.fieldIds.iterator();

                while (iterator.hasNext()) {
                    Integer fieldId = (Integer) iterator.next();
                    String value = record.getString(fieldId.intValue());
                    // Null or empty values become empty strings, keeping one value per column.
                    item.values.add(TextUtils.isEmpty(value) ? "" : value);
                }

                // The row key always comes from field 20, not from the configured columns.
                item.code = record.getString(20);
                records.add(item);
            }
        }

        return this.records;
    }
}
