/*
 * Sends fund-info and order requests and reads their replies. loadContracts fills parallel name
 * and field-id lists from the futures_51 config section, and parseContracts uses them to label
 * each value of the fund reply. placeOrder copies an OrderRequest field by field into a [180,30]
 * request, and parseOrderResult reads the reply's message. loadContracts has to run before
 * parseContracts, or the lists are empty or left from an earlier load.
 */
package app.trade.service;

import app.dataset.RecordSet;
import app.trade.request.BaseRequest;
import app.trade.request.OrderRequest;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class OrderService {
    private static final String TAG = "b";

    private QlMobileApp app;

    private List<String> fieldNames = new ArrayList();
    private List<Integer> fieldIds = new ArrayList();
    private List<String> values = new ArrayList<>();

    public OrderService() {
        this.app = QlMobileApp.getInstance();
    }

    public void loadContracts() {
        int i = 0;
        this.fieldNames.clear();
        this.fieldIds.clear();
        ConfigParser cfgParser = this.app.getFuturesTradeCfg();
        int count = cfgParser.getInt("futures_51", "cn", 0);
        while (i < count) {
            // ++i runs first, so keys go c1 to cN and each entry is a name and a field id
            // separated by a comma.
            String val = cfgParser.getString("futures_51", "c" + ++i, "");
            String fieldName = StringUtils2.getField(val, 1, ',');
            int fieldId = StringUtils2.getIntField(val, 2, ',');
            this.fieldNames.add(fieldName);
            this.fieldIds.add(Integer.valueOf(fieldId));
        }
    }

    public List<String> parseContracts(Object resp) {
        values.clear();
        if (resp != null && resp instanceof RecordSet) {
            RecordSet record = (RecordSet) resp;
            int k = 0;
            // Only the first row is read.
            record.moveToFirst();

            for (Integer fieldId : this.fieldIds) {
                String value = record.getString(fieldId.intValue());
                // fieldNames and fieldIds are filled together, so index k stays in step; name and
                // value are joined with no separator, so a name "Balance:" with value "100" gives
                // "Balance:100".
                this.values.add(this.fieldNames.get(k) + value);
                k++;
            }
        }

        return this.values;
    }

    public int requestFundInfo(BaseRequest baseRequest) {
        int result = 0;

        // Any exception while building or sending is printed and 0 is returned instead.
        try {
            LogUtil.logWarnWithTag(TAG, "请求资金信息--->[180,51]");
            RecordSet request = new RecordSet();
            request.setString(3, baseRequest.accountId);
            request.setString(1, baseRequest.branchId);
            result = this.app.mTradeqhNet.sendRequest(180, 51, request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int placeOrder(OrderRequest orderRequest) {
        LogUtil.logWarnWithTag(TAG, "请求委托下单--->[180,30]");

        RecordSet request;
        (request = new RecordSet()).setString(3, orderRequest.accountId);
        // branchId goes in field 22 and marketCode in field 1, unlike the queries that put
        // branchId in field 1; the int fields go through setInt.
        request.setString(22, orderRequest.branchId);
        request.setString(1, orderRequest.marketCode);
        request.setString(29, orderRequest.contractCode);
        request.setString(20, orderRequest.price);
        request.setString(21, orderRequest.quantity);
        request.setInt(26, orderRequest.openClose);
        request.setInt(27, orderRequest.directionFlag);
        request.setInt(28, orderRequest.priceMode);
        request.setInt(30, orderRequest.validity);
        request.setInt(31, orderRequest.side);
        request.setInt(32, orderRequest.hedgeFlag);
        request.setInt(34, orderRequest.orderStyle);
        request.setInt(35, orderRequest.tradeFlag);
        request.setInt(36, orderRequest.triggerType);
        request.setInt(38, orderRequest.triggerPrice);
        request.setInt(39, orderRequest.volumeLimit);
        return this.app.mTradeqhNet.sendRequest(180, 30, request);
    }

    public String parseOrderResult(Object resp) {
        if (resp != null && resp instanceof RecordSet) {
            RecordSet record;
            (record = (RecordSet) resp).moveToFirst();
            // Field 70 of the first row, trimmed, is the text OrderPresenter hands to
            // onOrderMessage.
            String result = record.getString(70).trim();
            LogUtil.logWarnWithTag(TAG, "[180,30]--->" + result);

            return result;
        } else {
            // A non-RecordSet payload gives an empty message.
            return "";
        }
    }
}
