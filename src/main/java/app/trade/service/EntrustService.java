/*
 * Builds and sends the order, deal and cancel queries and turns their replies into QueryRecord
 * rows. loadConfig picks a config section by query type and splits its columns into a key column
 * and data columns. parseEntrusts then reads each reply row with exactly those field ids. The
 * column lists and the result list are fields reused across calls, so each loadConfig or
 * parseEntrusts call replaces what an earlier one returned.
 */
package app.trade.service;

import android.text.TextUtils;

import app.dataset.RecordSet;
import app.trade.record.QueryRecord;
import app.trade.request.AccountRequest;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntrustService {
    private static final String TAG = "d";

    private QlMobileApp app;

    private List<String> names = new ArrayList();
    private List<Integer> fieldIds = new ArrayList<>();
    /**
     * Name and field id of the key column, taken from entry c1 by loadConfig.
     */
    private String headCode;
    private int headId;
    /**
     * Reused result list: parseEntrusts clears and refills this same instance, so a list a caller
     * kept changes on the next parse.
     */
    private List<QueryRecord> records = new ArrayList<>();

    public EntrustService() {
        this.app = QlMobileApp.getInstance();
    }

    public void loadConfig(int index) {
        names.clear();
        fieldIds.clear();
        String sectionName = "";
        switch (index) {
            case 0:
                sectionName = "futures_56";
                break;
            case 1:
                sectionName = "futures_52";
                break;
            case 2:
                sectionName = "futures_53";
        }

        ConfigParser cfgParser = this.app.getFuturesTradeCfg();
        // cn gives the column count; with cn of 3 there are two data columns, from c2 and c3,
        // after the key column.
        int count = cfgParser.getInt(sectionName, "cn", 0);

        int i = 0;
        while (i < count) {
            // ++i runs before the concatenation, so keys go c1 to cN; each entry holds a name and
            // a numeric field id separated by a comma.
            String entry = cfgParser.getString(sectionName, "c" + ++i, "");
            String name = StringUtils2.getField(entry, 1, ',');
            int fieldId = StringUtils2.getIntField(entry, 2, ',');

            // the first configured column is the key column of each row
            if (i != 1) {
                names.add(name);
                fieldIds.add(Integer.valueOf(fieldId));
                continue;
            }
            headCode = name;
            headId = fieldId;
        }
    }

    public List<String> getColumnNames() {
        return names;
    }

    public int queryDeals(AccountRequest accountRequest) {

        LogUtil.logWarnWithTag(TAG, "查询期货成交--->[180,53]");

        RecordSet request = new RecordSet();
        // Field 3 carries the account id and field 1 the branch id, the same layout as the other
        // queries here.
        request.setString(3, accountRequest.accountId);
        request.setString(1, accountRequest.branchId);
        return app.mTradeqhNet.sendRequest(180, 53, request);
    }

    public int queryEntrusts(AccountRequest accountRequest) {

        LogUtil.logWarnWithTag(TAG, "查询期货委托--->[180,52]");

        RecordSet request = new RecordSet();
        request.setString(3, accountRequest.accountId);
        request.setString(1, accountRequest.branchId);
        return app.mTradeqhNet.sendRequest(180, 52, request);
    }

    /**
     * Sends [180,56] with the account ids; with an order number (field 20) that order is
     * cancelled, without one the reply lists the cancellable orders.
     */
    public int cancelEntrust(AccountRequest accountRequest) {
        LogUtil.logWarnWithTag(TAG, "查询期货撤单--->[180,56]");

        RecordSet request = new RecordSet();
        request.setString(3, accountRequest.accountId);
        request.setString(1, accountRequest.branchId);
        if (!TextUtils.isEmpty(accountRequest.entrustNo)) {
            request.setString(20, accountRequest.entrustNo);
        }
        return app.mTradeqhNet.sendRequest(180, 56, request);
    }

    public String getKeyColumnName() {
        return this.headCode;
    }

    public List<QueryRecord> parseEntrusts(Object resp) {
        this.records.clear();
        // Any payload that is not a RecordSet, null included, yields an empty list.
        if (resp != null && resp instanceof RecordSet) {
            RecordSet record = (RecordSet) resp;
            int rowCount = record.getRowCount();
            record.moveToFirst();

            for (int row = 0; row < rowCount; ++row) {
                record.moveTo(row);
                QueryRecord item = new QueryRecord();
                item.code = record.getString(this.headId);
                Iterator iterator = this.fieldIds.iterator();

                while (iterator.hasNext()) {
                    Integer fieldId = (Integer) iterator.next();
                    String value = record.getString(fieldId.intValue());
                    // A null or empty field becomes an empty string, so each row has exactly one
                    // value per data column; field ids [5, 9] with field 9 missing give [value of
                    // field 5, ""].
                    item.values.add(TextUtils.isEmpty(value) ? "" : value);
                }

                records.add(item);
            }
        }

        return this.records;
    }
}
