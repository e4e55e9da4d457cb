package app.trade.model;

import android.text.TextUtils;

import app.dataset.RecordSet;
import app.trade.event.PositionEvent;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the configured holding columns and parses position rows, marking the one that matches the
 * saved "hyinfo" contract.
 */
public class HoldingLoader {
    protected List<Integer> keys = new ArrayList<>();
    private List<PositionInfo> positions = new ArrayList<>();
    private int nameIndex, directionIndex, avgPriceIndex, lastPriceIndex, profitIndex;
    private static final String TAG = "c";
    /**
     * 选中持仓的下标，-1表示未选中
     */
    private int selectedIndex = -1;
    private OrderRecord hyInfo;
    /**
     * Returns null when nothing is stored under "hyinfo".
     */
    private OrderRecord loadHyInfo(){
        String ddValue = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if(TextUtils.isEmpty(ddValue)){
            return null;
        }
        return new Gson().fromJson(ddValue, OrderRecord.class);
    }

    public List<Integer> getKeys() {
        return keys;
    }

    /**
     * Must run before parsePositions, because it fills keys and the named column indexes. keys is
     * appended to and never cleared.
     */
    public List<String> loadHeaders() {
        StringBuilder colTitle = new StringBuilder();
        ConfigParser m_docTrade = QlMobileApp.getInstance().getTradeCfg();
        int labelLen = m_docTrade.getInt("opt_期权下单持仓列表", "cn", 0);
        directionIndex = m_docTrade.getInt("opt_期权下单持仓列表", "ccfx", 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < labelLen; i++) {
            String columnInfo = m_docTrade.getString("opt_期权下单持仓列表", "c" + (i + 1), "");
            String label = StringUtils2.getField(columnInfo, 1, ',');
            String keyValue = StringUtils2.getField(columnInfo, 3, ',');
            //保存解析好的字段对应的标题
            int key = StringUtils2.getIntField(keyValue, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + key + " label:" + label);
            if(label.contains("合约名称")){
                nameIndex = key;
            }
            if(label.contains("均价")){
                avgPriceIndex = key;
            }
            if(label.contains("现价")){
                lastPriceIndex = key;
            }
            if(label.contains("盈亏")){
                profitIndex = key;
            }
            // The labels of columns 2 and 4 are joined with the next label, e.g. "A/B". So labels
            // is shorter than keys.
            if(i == 1 || i == 3){
                //第2、4列与下一列合并成一个标题
                colTitle.append(label);
                colTitle.append("/");
                keys.add(key);
            }else{
                colTitle.append(label);
                labels.add(colTitle.toString());
                colTitle.delete(0, colTitle.length());
                keys.add(key);
            }

        }
        return labels;
    }

    public List<PositionInfo> getPositions() {
        return positions;
    }

    /**
     * 解析持仓列表，返回需要订阅行情的合约
     *
     * @param data
     */
    public List<StockData> parsePositions(RecordSet data) {
        LogUtil.logVerboseWithTag(TAG, "开始加载持仓列表");
        hyInfo = loadHyInfo();
        if (hyInfo == null) hyInfo = new OrderRecord();
        LogUtil.logVerboseWithTag(TAG, "选中的market:" + (int) hyInfo.market + "hydm:" +hyInfo.code);
        positions.clear();
        selectedIndex = -1;
        int recNum = data.getRowCount();
        LogUtil.logWarnWithTag(TAG, "recNum:" + recNum);
        List<StockData> tempQuotes = new ArrayList<>();
        // When no row matches, an empty PositionInfo is posted rather than null.
        PositionInfo selectedPosition = new PositionInfo();
        for (int i = 0; i < recNum; i++) {
            data.moveTo(i);
            PositionInfo contigentPosition = new PositionInfo();
            contigentPosition.values.clear();
            for (Integer key : keys) {
                String rawValue = data.getString(key);
                contigentPosition.values.put(key, rawValue.trim());
            }
            contigentPosition.name = data.getString(nameIndex).trim();
            contigentPosition.holdDirection = data.getInt(directionIndex);
            contigentPosition.direction = contigentPosition.holdDirection;
            contigentPosition.exchange = data.getInt(7);
            contigentPosition.holderAccount = data.getString(5);
            contigentPosition.availableCount = data.getString(31);
            contigentPosition.contractCode = data.getString(20);
            contigentPosition.holdCount = data.getString(27);
            contigentPosition.floatProfit = data.getString(32);
            contigentPosition.checkable = true;
            contigentPosition.quantity = data.getString(34);

            contigentPosition.date = data.getString(23);
            contigentPosition.tradeDirection = data.getInt(28);
            data.getString(29);
            data.getString(54);
            contigentPosition.avgPrice = data.getString(40);

            //持仓成本 交易费用 合约数量
            contigentPosition.holdCost = data.getString(36);
            contigentPosition.tradeFee = data.getString(33);
            contigentPosition.contractCount = data.getString(34);

            positions.add(contigentPosition);
            // Market 18 maps to exchange 1 and any other value to 2. Direction values of -1 match
            // on code and exchange alone; otherwise both directions must also match. Only the
            // first match is selected.
            if (TextUtils.equals(hyInfo.code, contigentPosition.contractCode)  && ((hyInfo.market == 18? 1 : 2) == contigentPosition.exchange) && selectedIndex == -1 && (hyInfo.tradeDirection == -1) &&(hyInfo.holdDirection == -1)) {
                contigentPosition.selected = true;
                selectedIndex = i;
                selectedPosition = contigentPosition;
            }else if(TextUtils.equals(hyInfo.code, contigentPosition.contractCode)  && ((hyInfo.market == 18? 1 : 2) == contigentPosition.exchange) &&selectedIndex == -1 && (hyInfo.tradeDirection != -1) &&(hyInfo.holdDirection != -1)
                    && contigentPosition.tradeDirection == hyInfo.tradeDirection  && contigentPosition.holdDirection == hyInfo.holdDirection){
                contigentPosition.selected = true;
                selectedIndex = i;
                selectedPosition = contigentPosition;
            }

            StockData contigentQuote = new StockData();
            contigentQuote.code = (contigentPosition.contractCode);
            // Reverse mapping of the one above: exchange 1 maps to market 18 and anything else to
            // 19.
            contigentQuote.market = ((byte) (contigentPosition.exchange == 1 ? 18 : 19));
            tempQuotes.add(contigentQuote);
        }
        EventBus.getDefault().post(new PositionEvent(0, selectedPosition));
        return tempQuotes;
    }

    /**
     * 计算持仓合约的最新现价和盈亏数据
     *
     * @param list
     */
    public List<PositionInfo> computeProfitFields(List<StockData> list) {

        int index = 0;
        for (StockData quote : list) {
            PositionInfo contigentPosition = positions.get(index);
            byte codeType = quote.decimals;
            //保存小数位
            contigentPosition.lastPriceText = DecimalUtils.divideByTenPowToString(quote.lastPrice, codeType, codeType);
            contigentPosition.buyPriceText = DecimalUtils.divideByTenPowToString(quote.bidPrice, codeType, codeType);
            contigentPosition.sellPriceText = DecimalUtils.divideByTenPowToString(quote.askPrice, codeType, codeType);
            contigentPosition.settlePriceText = DecimalUtils.divideByTenPowToString(quote.settlePrice, codeType, codeType);
            //现价为空时用行情现价填充
            if (TextUtils.isEmpty(contigentPosition.values.get(lastPriceIndex))) {
                contigentPosition.values.put(lastPriceIndex, contigentPosition.lastPriceText);
            }
            //均价为空时自己计算
            if (TextUtils.isEmpty(contigentPosition.values.get(avgPriceIndex))) {
                try {
                    //持仓成本/(合约数量 * 合约乘数)
                    float cbjj = Float.parseFloat(contigentPosition.holdCost);
                    float hysl = Float.parseFloat(contigentPosition.quantity);
                    // Average price = cost / (quantity × multiplier), e.g. 1000 / (2 × 100) = 5,
                    // rounded to the quote's number of decimals.
                    BigDecimal moneyBd = new BigDecimal(cbjj / (hysl * quote.contractUnit.shortValue()));
                    //四舍五入取精度
                    moneyBd = moneyBd.setScale(codeType, BigDecimal.ROUND_HALF_UP);
                    contigentPosition.values.put(avgPriceIndex, moneyBd.toString());
                } catch (Exception e) {
                    contigentPosition.values.put(avgPriceIndex, "0.00");
                }
            }
            if (TextUtils.isEmpty(contigentPosition.values.get(profitIndex))) {
                //盈亏 = 持仓成本 - 合约数量 × 合约乘数 × 现价
                try {
                    float hysl = Float.parseFloat(contigentPosition.quantity);
                    float currentPrice = Float.parseFloat(contigentPosition.lastPriceText);
                    float avgPrice = TextUtils.isEmpty(contigentPosition.holdCost) ? Float.parseFloat(contigentPosition.avgPrice) : 0;
                    //合约乘数
                    float jys = quote.contractUnit.shortValue();
                    float cbjj = 0;
                    //持仓成本为空时用均价计算
                    if (!TextUtils.isEmpty(contigentPosition.holdCost)) {
                        cbjj = Float.parseFloat(contigentPosition.holdCost);
                    } else {
                        cbjj = hysl * avgPrice * jys;
                    }
                    // Profit is cost minus market value, e.g. 1000 − 2 × 100 × 4 = 200. Any parse
                    // failure stores "0.00".
                    float value = hysl * jys * currentPrice;
                    contigentPosition.values.put(profitIndex, String.valueOf(cbjj - value));
                } catch (Exception e) {
                    contigentPosition.values.put(profitIndex, "0.00");
                }
            }
            index++;
        }
        return positions;
    }


}
