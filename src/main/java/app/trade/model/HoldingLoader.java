/*
 * Turns the holdings record set into position rows for the order screen. loadHeaders reads the
 * column layout from the trade config and must run first. parsePositions then uses its keys and
 * label-matched indexes to build one PositionInfo per row, marks the stored contract selection,
 * posts it as a PositionEvent and returns one quote request per row. computeProfitFields takes the
 * quote results in that same order and fills each position's price texts plus any blank
 * last-price, average-price and profit cells. The positions list is shared state that each parse
 * clears and rebuilds.
 */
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

public class HoldingLoader {
    /**
     * Record column keys in configured column order, one per config column including merged ones;
     * parsePositions copies each into a position's values map. loadHeaders appends without
     * clearing, so a second call adds the keys again.
     */
    protected List<Integer> keys = new ArrayList<>();
    private List<PositionInfo> positions = new ArrayList<>();
    /**
     * The name, average-price, last-price and profit keys are set from matching labels and stay 0
     * when no label matches; directionIndex comes from the section's ccfx entry.
     */
    private int nameIndex, directionIndex, avgPriceIndex, lastPriceIndex, profitIndex;
    private static final String TAG = "c";
    /**
     * 选中持仓的下标，-1表示未选中
     */
    private int selectedIndex = -1;
    /**
     * Stored contract selection, reloaded from the "hyinfo" JSON on each parse; when nothing is
     * stored it is replaced by a fresh OrderRecord.
     */
    private OrderRecord hyInfo;
    private OrderRecord loadHyInfo(){
        String hyInfoJson = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if(TextUtils.isEmpty(hyInfoJson)){
            return null;
        }
        return new Gson().fromJson(hyInfoJson, OrderRecord.class);
    }

    public List<Integer> getKeys() {
        return keys;
    }

    /**
     * Must run before parsePositions, which reads the keys and label indexes set here.
     */
    public List<String> loadHeaders() {
        StringBuilder colTitle = new StringBuilder();
        ConfigParser tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        int labelLen = tradeCfg.getInt("opt_期权下单持仓列表", "cn", 0);
        directionIndex = tradeCfg.getInt("opt_期权下单持仓列表", "ccfx", 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < labelLen; i++) {
            // Each cN entry is comma separated: field 1 is the title, and field 3 holds the column
            // key as its first ':'-separated number.
            String columnInfo = tradeCfg.getString("opt_期权下单持仓列表", "c" + (i + 1), "");
            String label = StringUtils2.getField(columnInfo, 1, ',');
            String keyValue = StringUtils2.getField(columnInfo, 3, ',');
            //保存解析好的字段对应的标题
            int key = StringUtils2.getIntField(keyValue, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + key + " label:" + label);
            // Titles are matched by substring, so a later column whose title also contains the
            // text overrides the earlier key.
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
            // The second and fourth titles are held with a trailing slash and joined to the next
            // title. For example, titles A to F give A, B/C, D/E and F, while keys still receives
            // all six. If the config ends right after column 2 or 4, that pending title is never
            // added.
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
        // Read again on every parse, so a selection stored since the last parse takes effect.
        hyInfo = loadHyInfo();
        if (hyInfo == null) hyInfo = new OrderRecord();
        LogUtil.logVerboseWithTag(TAG, "选中的market:" + (int) hyInfo.market + "hydm:" +hyInfo.code);
        positions.clear();
        // Previous rows and selection are discarded; both are rebuilt from this record set.
        selectedIndex = -1;
        int recNum = data.getRowCount();
        LogUtil.logWarnWithTag(TAG, "recNum:" + recNum);
        List<StockData> quotes = new ArrayList<>();
        // Defaults to an empty position, so the event posted after the loop never carries null,
        // even when no row matches.
        PositionInfo selectedPosition = new PositionInfo();
        for (int i = 0; i < recNum; i++) {
            data.moveTo(i);
            PositionInfo position = new PositionInfo();
            position.values.clear();
            // Every configured key is copied, trimmed, into values; computeProfitFields later
            // fills the blanks in this same map.
            for (Integer key : keys) {
                String rawValue = data.getString(key);
                position.values.put(key, rawValue.trim());
            }
            position.name = data.getString(nameIndex).trim();
            position.holdDirection = data.getInt(directionIndex);
            position.direction = position.holdDirection;
            // Fixed record columns fill the typed fields regardless of the configured layout;
            // quantity and contractCount both read column 34.
            position.exchange = data.getInt(7);
            position.holderAccount = data.getString(5);
            position.availableCount = data.getString(31);
            position.contractCode = data.getString(20);
            position.holdCount = data.getString(27);
            position.floatProfit = data.getString(32);
            position.checkable = true;
            position.quantity = data.getString(34);

            position.date = data.getString(23);
            position.tradeDirection = data.getInt(28);
            data.getString(29);
            data.getString(54);
            position.avgPrice = data.getString(40);

            //持仓成本 交易费用 合约数量
            position.holdCost = data.getString(36);
            position.tradeFee = data.getString(33);
            position.contractCount = data.getString(34);

            positions.add(position);
            // Only the first matching row is selected. The row must have the stored code and an
            // exchange matching the stored market (18 maps to 1, anything else to 2). In addition,
            // either the stored trade and hold directions are both -1, which accepts any
            // direction, or both are set and equal the row's. A stored record with exactly one of
            // them at -1 selects nothing.
            if (TextUtils.equals(hyInfo.code, position.contractCode)  && ((hyInfo.market == 18? 1 : 2) == position.exchange) && selectedIndex == -1 && (hyInfo.tradeDirection == -1) &&(hyInfo.holdDirection == -1)) {
                position.selected = true;
                selectedIndex = i;
                selectedPosition = position;
            }else if(TextUtils.equals(hyInfo.code, position.contractCode)  && ((hyInfo.market == 18? 1 : 2) == position.exchange) &&selectedIndex == -1 && (hyInfo.tradeDirection != -1) &&(hyInfo.holdDirection != -1)
                    && position.tradeDirection == hyInfo.tradeDirection  && position.holdDirection == hyInfo.holdDirection){
                position.selected = true;
                selectedIndex = i;
                selectedPosition = position;
            }

            // One quote request per row, in row order, with exchange 1 mapped to market 18 and any
            // other exchange to 19; computeProfitFields pairs the results with positions by this
            // order.
            StockData quote = new StockData();
            quote.code = (position.contractCode);
            quote.market = ((byte) (position.exchange == 1 ? 18 : 19));
            quotes.add(quote);
        }
        // Posted once per parse, even when the record set has no rows.
        EventBus.getDefault().post(new PositionEvent(0, selectedPosition));
        return quotes;
    }

    /**
     * 计算持仓合约的最新现价和盈亏数据
     *
     * @param list
     */
    public List<PositionInfo> computeProfitFields(List<StockData> list) {

        // Quotes are paired with positions by list position, not by code, so the list must follow
        // the order parsePositions returned. More quotes than positions throws
        // IndexOutOfBoundsException.
        int index = 0;
        for (StockData quote : list) {
            PositionInfo position = positions.get(index);
            byte decimals = quote.decimals;
            //保存小数位
            position.lastPriceText = DecimalUtils.divideByTenPowToString(quote.lastPrice, decimals, decimals);
            position.buyPriceText = DecimalUtils.divideByTenPowToString(quote.bidPrice, decimals, decimals);
            position.sellPriceText = DecimalUtils.divideByTenPowToString(quote.askPrice, decimals, decimals);
            position.settlePriceText = DecimalUtils.divideByTenPowToString(quote.settlePrice, decimals, decimals);
            //现价为空时用行情现价填充
            if (TextUtils.isEmpty(position.values.get(lastPriceIndex))) {
                position.values.put(lastPriceIndex, position.lastPriceText);
            }
            //均价为空时自己计算
            if (TextUtils.isEmpty(position.values.get(avgPriceIndex))) {
                try {
                    //持仓成本/(合约数量 * 合约乘数)
                    float cbjj = Float.parseFloat(position.holdCost);
                    float hysl = Float.parseFloat(position.quantity);
                    // Example: holdCost 1000, quantity 2 and contract unit 100 give 5, stored as
                    // "5.00" with 2 decimals. A zero quantity or unit makes the float quotient
                    // infinite or NaN, which BigDecimal rejects, so the catch stores "0.00".
                    BigDecimal moneyBd = new BigDecimal(cbjj / (hysl * quote.contractUnit.shortValue()));
                    //四舍五入取精度
                    moneyBd = moneyBd.setScale(decimals, BigDecimal.ROUND_HALF_UP);
                    position.values.put(avgPriceIndex, moneyBd.toString());
                } catch (Exception e) {
                    position.values.put(avgPriceIndex, "0.00");
                }
            }
            if (TextUtils.isEmpty(position.values.get(profitIndex))) {
                //盈亏 = 合约数量 × 合约乘数 × 现价 - 持仓成本(义务仓取反)
                try {
                    float hysl = Float.parseFloat(position.quantity);
                    float currentPrice = Float.parseFloat(position.lastPriceText);
                    // The record's average price is parsed only when holdCost is blank, where it
                    // feeds the fallback cost below; otherwise it stays 0 and is not used.
                    float avgPrice = TextUtils.isEmpty(position.holdCost) ? Float.parseFloat(position.avgPrice) : 0;
                    //合约乘数
                    float jys = quote.contractUnit.shortValue();
                    float cbjj = 0;
                    //持仓成本为空时用均价计算
                    if (!TextUtils.isEmpty(position.holdCost)) {
                        cbjj = Float.parseFloat(position.holdCost);
                    } else {
                        cbjj = hysl * avgPrice * jys;
                    }
                    // A long position (hold direction 0, 权利仓) gains market value minus cost, e.g.
                    // 2 × 100 × 6 − 1000 = 200; a short one (义务仓) cost minus market value. Any
                    // parse failure stores "0.00".
                    float value = hysl * jys * currentPrice;
                    position.values.put(profitIndex, String.valueOf(position.holdDirection == 0 ? value - cbjj : cbjj - value));
                } catch (Exception e) {
                    position.values.put(profitIndex, "0.00");
                }
            }
            index++;
        }
        return positions;
    }


}
