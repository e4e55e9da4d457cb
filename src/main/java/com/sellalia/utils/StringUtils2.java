/*
 * Parses separator-delimited and key=value text, and reads and writes fixed-length zero-terminated
 * byte fields in protocol packets. It also turns scaled integer quote values into PriceCell
 * objects that carry display text, a color and a trend code for the quote and T-quote tables.
 * Field lookups come down to getField and key lookups to getValue. Price and change cells are
 * built by priceCell and changeCell, both of which use scaled for the decimal text. Many public
 * methods are aliases that forward unchanged to one of these.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.SparseArray;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 字符串工具：按分隔符取字段、定长字节串的读写，以及行情数值格式化为带颜色的显示单元（PriceCell）。
 * <p>
 * 字段序号从1开始："a,b,c" 按 ',' 取第2个字段为 "b"，没有该字段时为空串。
 * 行情价格是放大了10的N次方的整数，显示时除回去并保留指定位小数。
 */
public class StringUtils2 {

    /** 服务器下发的文字为GBK编码 */
    private static final String CHARSET = "GBK";

    // ---------------------------------------------------------------------------------------
    // 按分隔符取字段
    // ---------------------------------------------------------------------------------------

    /**
     * 取第index个字段（从1开始），如 getField("总资产,x,1001:2", 3, ',') 为 "1001:2"。
     * 字符串为null、index小于1或字段数不够时为空串。
     */
    public static String getField(String str, int index, char separator) {
        if (str == null || index < 1) {
            return "";
        }
        int start = 0;
        // Each pass skips one separator: for "a,b,c" and index 3, start moves 0 to 2 to 4. Running
        // out of separators early, as with index 4, returns "".
        for (int i = 1; i < index; i++) {
            int pos = str.indexOf(separator, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = str.indexOf(separator, start);
        // The last field runs to the end of the string, and adjacent separators give empty fields:
        // index 2 of "a,,c" is "".
        return end < 0 ? str.substring(start) : str.substring(start, end);
    }

    /**
     * 第index个字段的整数值（去掉首尾空格），没有该字段或不是整数时为defaultValue
     */
    public static int getSubIntOrDefault(String str, int index, char separator, int defaultValue) {
        try {
            // A missing field comes back as "", which parseInt rejects, so a missing field and a
            // non-numeric one both yield defaultValue; " 7 " yields 7 after the trim.
            return Integer.parseInt(getField(str, index, separator).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 第index个字段的整数值，没有该字段或不是整数时为0
     */
    public static int getIntField(String str, int index, char separator) {
        return getSubIntOrDefault(str, index, separator, 0);
    }

    /**
     * Alias of getField; every String-returning method from here to formatBySeparator forwards its
     * arguments unchanged.
     */
    public static String getFieldValue(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getItem(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getPart(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getSection(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getSegment(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getSubString(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getValue(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getValueAt(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getSplitValue(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String getSplitPart(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String splitField(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String extractField(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    public static String formatBySeparator(String str, int index, char separator) {
        return getField(str, index, separator);
    }

    /**
     * Alias of getIntField; every int method from here to splitFieldInt forwards unchanged, so a
     * missing or non-numeric field gives 0.
     */
    public static int getFieldAsInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getFieldInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getIntItem(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getIntValue(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getPartInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getSectionInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getSegmentInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getSplitInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int getSubInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int parseFieldInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int parseIntField(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    public static int splitFieldInt(String str, int index, char separator) {
        return getIntField(str, index, separator);
    }

    /**
     * 在 "key=value" 项组成的串中按键取值，如
     * getValue("type=1,addr1=h1|p1|1", "addr1", '=', ',') 为 "h1|p1|1"（值里可以再含'='）。
     * 没有该键时为空串。
     */
    public static String getValue(String str, String key, char equalSign, char separator) {
        if (str == null || key == null) {
            return "";
        }
        int start = 0;
        // Using <= lets a trailing separator produce one last empty item: "a=1," ends with start
        // equal to the length and an empty item. The loop then ends through the end < 0 break.
        while (start <= str.length()) {
            int end = str.indexOf(separator, start);
            String item = end < 0 ? str.substring(start) : str.substring(start, end);
            // Only the first equalSign splits key from value, so any later ones stay in the value.
            // Items without equalSign are skipped, and the key side is trimmed but the value is
            // not.
            int pos = item.indexOf(equalSign);
            // The first item whose key matches wins, so "a=1,a=2" gives "1".
            if (pos >= 0 && item.substring(0, pos).trim().equals(key)) {
                return item.substring(pos + 1);
            }
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        return "";
    }

    /**
     * Aliases of the key lookup; these forward unchanged to getValue(str, key, equalSign,
     * separator).
     */
    public static String getFieldByKey(String str, String key, char equalSign, char separator) {
        return getValue(str, key, equalSign, separator);
    }

    public static String getKeyValue(String str, String key, char equalSign, char separator) {
        return getValue(str, key, equalSign, separator);
    }

    public static String getParam(String str, String key, char equalSign, char separator) {
        return getValue(str, key, equalSign, separator);
    }

    public static String getValueByKey(String str, String key, char equalSign, char separator) {
        return getValue(str, key, equalSign, separator);
    }

    /**
     * 按键取整数值，没有该键或不是整数时为0
     */
    public static int getIntValue(String str, String key, char equalSign, char separator) {
        try {
            // Same parse-with-fallback as getSubIntOrDefault, but fixed to 0: "n= 12" with key n
            // gives " 12", which is trimmed to 12.
            return Integer.parseInt(getValue(str, key, equalSign, separator).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // 配置串比较（ConfigParser 用）
    // ---------------------------------------------------------------------------------------

    /**
     * str 与 content 中从 start 起 length 个字符比较，相等为0
     */
    public static int compareRegion(String str, String content, int start, int length) {
        // Follows String.compareTo, so the sign orders str against the slice. content must hold
        // start + length characters, or substring throws StringIndexOutOfBoundsException.
        return str.compareTo(content.substring(start, start + length));
    }

    /**
     * content 中 [start, start+length) 范围内第一个 ch 的位置（在 content 中的下标），没有为-1
     */
    public static int indexOfChar(String content, int start, int length, char ch) {
        // The scan end is clamped to the content length, so a length running past the end is
        // tolerated; start must not be negative.
        int end = Math.min(start + length, content.length());
        for (int i = start; i < end; i++) {
            if (content.charAt(i) == ch) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // 定长字节串（协议包）
    // ---------------------------------------------------------------------------------------

    /**
     * GBK文字，到第一个0字节或 length 个字节为止
     */
    public static String bytesToString(byte[] data, int offset, int length) {
        // Bytes after the first 0 are ignored, so a 10-byte field holding "AB" followed by zeros
        // decodes to "AB". Trailing spaces are kept.
        int len = stringLength(data, offset, length);
        try {
            return new String(data, offset, len, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset only if GBK is unavailable on the device.
            return new String(data, offset, len);
        }
    }

    public static String decode(byte[] data, int offset, int length) {
        return bytesToString(data, offset, length);
    }

    /**
     * 从 offset 起到第一个0字节的长度，最多 maxLength（也不超出数组）
     */
    public static int stringLength(byte[] data, int offset, int maxLength) {
        // Clamping to data.length stops a maxLength that overruns the array from reading past it:
        // offset 8 with maxLength 10 on a 12-byte array scans at most 4 bytes.
        int end = Math.min(offset + maxLength, data.length);
        int i = offset;
        while (i < end && data[i] != 0) {
            i++;
        }
        return i - offset;
    }

    public static int findLength(byte[] data, int offset, short maxLength) {
        return stringLength(data, offset, maxLength);
    }

    /**
     * 同 stringLength，再去掉末尾的空格（定长字段右补空格）
     */
    public static int findTrimmedLength(byte[] data, int offset, short maxLength) {
        int len = stringLength(data, offset, maxLength);
        // Only spaces are stripped after the zero cut, so "AB  " followed by a 0 byte gives 2.
        while (len > 0 && data[offset + len - 1] == ' ') {
            len--;
        }
        return len;
    }

    public static int numberTextLength(byte[] data, int offset, int maxLength) {
        // The int maxLength is cast to short before the call, so it must be at most 32767 to keep
        // its value.
        return findTrimmedLength(data, offset, (short) maxLength);
    }

    /**
     * 整个数组中第一个0字节前的长度
     */
    public static int length(byte[] data) {
        // Whole-array form of stringLength: {'A','B',0,'C'} gives 2, and an array with no 0 byte
        // gives its full length.
        return stringLength(data, 0, data.length);
    }

    public static void clear(byte[] data, int offset, int length) {
        // Both fill helpers zero [offset, offset + length) and throw if that range leaves the
        // array.
        Arrays.fill(data, offset, offset + length, (byte) 0);
    }

    public static void fill(int[] data, int offset, int length) {
        Arrays.fill(data, offset, offset + length, 0);
    }

    /**
     * 把 src 开头的 length 个字节复制到 dest 的 offset 处
     */
    public static void copy(byte[] dest, byte[] src, int offset, int length) {
        // Copying always starts at index 0 of src, and offset applies only to dest. An
        // out-of-range length makes System.arraycopy throw.
        System.arraycopy(src, 0, dest, offset, length);
    }

    /**
     * 逐字节比较前 length 个字节（按无符号），相等为0；数组不够长的部分按0算
     */
    public static int compare(byte[] a, byte[] b, int length) {
        for (int i = 0; i < length; i++) {
            // Bytes are masked to 0..255, so 0x80 ranks above 0x01. Past the end of the shorter
            // array each missing byte counts as 0, so {1} and {1,0} are equal over length 2.
            int x = i < a.length ? a[i] & 0xFF : 0;
            int y = i < b.length ? b[i] & 0xFF : 0;
            if (x != y) {
                return x - y;
            }
        }
        return 0;
    }

    /**
     * key 在 data 的 [start, dataLength) 中第一次出现的位置，没有为-1
     */
    public static int indexOf(byte[] data, int start, byte[] key, int dataLength) {
        // end is the last start position at which the whole key still fits. When the key is longer
        // than the searchable data, the loop never runs and -1 comes back.
        int end = Math.min(dataLength, data.length) - key.length;
        for (int i = start; i <= end; i++) {
            if (compareAt(data, i, key) == 0) {
                return i;
            }
        }
        return -1;
    }

    private static int compareAt(byte[] data, int pos, byte[] key) {
        for (int j = 0; j < key.length; j++) {
            // Any mismatch returns 1, so unlike compare this only tells equal from unequal and
            // carries no ordering.
            if (data[pos + j] != key[j]) {
                return 1;
            }
        }
        return 0;
    }

    public static String formatShort(short value) {
        return String.valueOf(value);
    }

    // ---------------------------------------------------------------------------------------
    // 行情数值 -> 带颜色的显示单元
    // ---------------------------------------------------------------------------------------

    /**
     * 整数值除以10的power次方，保留scale位小数（四舍五入），如 123456, 3, 2 为 "123.46"
     */
    private static String scaled(long value, int power, int scale) {
        // movePointLeft divides by 10^power exactly and setScale rounds half away from zero: -125
        // with power 2 and scale 1 gives -1.25, then "-1.3". toPlainString keeps exponent notation
        // out of the text.
        return BigDecimal.valueOf(value).movePointLeft(power).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static int color(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * 价格单元：与参考价（昨收或昨结）比，高为涨色、trend 0（上箭头），低为跌色、trend -2（下箭头），
     * 相等为正文色、trend -1（无箭头）。
     */
    private static PriceCell priceCell(Context context, long price, long basePrice, int power, int scale) {
        // The default covers price == basePrice. With basePrice 0, as changeCell passes it, any
        // positive value gets the up color and any negative one the down color.
        PriceCell cell = new PriceCell(scaled(price, power, scale), color(context, R.color.ql_text_main));
        cell.trend = -1;
        if (price > basePrice) {
            // The color is kept in value while the text sits in label, which changeCell and
            // getExtent later extend.
            cell.value = color(context, R.color.ql_price_up);
            cell.trend = 0;
        } else if (price < basePrice) {
            cell.value = color(context, R.color.ql_price_down);
            cell.trend = -2;
        }
        return cell;
    }

    /**
     * 涨跌类单元（涨跌、涨跌幅、希腊值等）：按正负取涨跌色，0为正文色；
     * withSign 为 true 时正数前加 "+"。百分号由调用处自己加。
     */
    private static PriceCell changeCell(Context context, long value, int power, int scale, boolean withSign) {
        PriceCell cell = priceCell(context, value, 0, power, scale);
        // Negative values already carry "-" from toPlainString, and zero stays unsigned: with
        // power 2 and scale 2, 50 gives "+0.50", -50 gives "-0.50" and 0 gives "0.00".
        if (withSign && value > 0) {
            cell.label = "+" + cell.label;
        }
        return cell;
    }

    /**
     * Aliases of priceCell; every method from here to toPriceCellWithType forwards the same five
     * arguments unchanged.
     */
    public static PriceCell formatPrice(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell formatPriceCell(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell formatPriceEx(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell formatPriceLabel(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell buildPriceCell(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell getPriceCell(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell getNowPriceCell(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell getPrice(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell toPriceCell(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    public static PriceCell toPriceCellWithType(Context context, long price, long basePrice, int power, int scale) {
        return priceCell(context, price, basePrice, power, scale);
    }

    /**
     * Aliases of changeCell; every method from here to toPercentCell passes withSign through,
     * while formatPercent and formatRatioCell below fix it to false.
     */
    public static PriceCell buildPriceCell(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell buildChangeCell(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell formatChange(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell formatSigned(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell formatSignedPrice(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell formatValueCell(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell getChangeCell(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell getRateCell(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell toPercentCell(Context context, long value, int power, int scale, boolean withSign) {
        return changeCell(context, value, power, scale, withSign);
    }

    public static PriceCell formatPercent(Context context, long value, int power, int scale) {
        return changeCell(context, value, power, scale, false);
    }

    public static PriceCell formatRatioCell(Context context, long value, int power, int scale) {
        return changeCell(context, value, power, scale, false);
    }

    /**
     * 涨跌：price 减参考价，如 10.50 对 10.00 为 "+0.50"
     */
    public static PriceCell getChange(Context context, long price, long basePrice, int power, int scale) {
        // The difference is taken on the raw scaled integers before formatting, and withSign is
        // fixed to true.
        return changeCell(context, price - basePrice, power, scale, true);
    }

    /**
     * 涨跌幅（百分数，两位小数，带%）：(price - 参考价) / 参考价，参考价为0时按0算
     */
    public static PriceCell getExtent(Context context, long price, long basePrice) {
        // The change is shifted four places and divided with 0 decimals, giving hundredths of a
        // percent as an integer: 1050 against 1000 gives 50, then 500000 / 1000 = 500, shown as
        // "+5.00%".
        long percent = basePrice == 0 ? 0 : BigDecimal.valueOf(price - basePrice).movePointRight(4)
                .divide(BigDecimal.valueOf(basePrice), 0, BigDecimal.ROUND_HALF_UP).longValue();
        // power 2 turns that integer back into a percent with two decimals; basePrice 0 gives 0,
        // which shows as "0.00%".
        PriceCell cell = changeCell(context, percent, 2, 2, true);
        cell.label = cell.label + "%";
        return cell;
    }

    // ---------------------------------------------------------------------------------------
    // 换手率与交易状态
    // ---------------------------------------------------------------------------------------

    /**
     * 换手率：成交量 / 流通股本，百分数两位小数，如 1234 / 100000 为 "1.23%"；股本为0时为 "0.00%"
     */
    public static String formatTurnover(long volume, long shares) {
        if (shares == 0) {
            return "0.00%";
        }
        // Volume is shifted two places for percent and then divided at two decimals, rounding half
        // up: 5 over 3 gives 500 / 3 = "166.67%".
        return BigDecimal.valueOf(volume).movePointRight(2)
                .divide(BigDecimal.valueOf(shares), 2, BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
    }

    /**
     * Aliases of formatTurnover taking the same arguments.
     */
    public static String formatVolume(long volume, long shares) {
        return formatTurnover(volume, shares);
    }

    public static String formatAmount(long volume, long shares) {
        return formatTurnover(volume, shares);
    }

    public static String formatRatioPair(long volume, long shares) {
        return formatTurnover(volume, shares);
    }

    /**
     * 交易阶段，状态字节为阶段代码字母（如 'T' 连续交易），未知代码为 "--"
     */
    public static String formatStatus(int status) {
        // Cases are char constants compared against the int, so lower-case letters or unlisted
        // codes fall through to "--".
        switch (status) {
            case 'S':
                return "开市前";
            case 'C':
                return "集合竞价";
            case 'T':
                return "连续交易";
            case 'B':
                return "休市";
            case 'E':
                return "闭市";
            case 'V':
                return "波动性中断";
            case 'P':
                return "停牌";
            case 'U':
                return "收盘集合竞价";
            default:
                return "--";
        }
    }

    public static String formatStatusText(int status) {
        return formatStatus(status);
    }

    /**
     * 该阶段能否交易
     */
    public static String formatStatusDetail(int status) {
        // Groups the codes from formatStatus: auction and continuous phases are tradable; break,
        // volatility interruption and suspension are paused; pre-open and close are not tradable.
        // Unknown codes give "" rather than "--".
        switch (status) {
            case 'C':
            case 'T':
            case 'U':
                return "可交易";
            case 'B':
            case 'V':
            case 'P':
                return "暂停交易";
            case 'S':
            case 'E':
                return "不可交易";
            default:
                return "";
        }
    }

    // ---------------------------------------------------------------------------------------
    // T型报价：认购（optionKind 0）在左，认沽（1）在右，中间一列为行权价
    // ---------------------------------------------------------------------------------------

    /**
     * 列表中 optionKind 等于 type 的合约，保持原顺序
     */
    public static List<StockData> filterByType(CopyOnWriteArrayList<StockData> quotes, int type) {
        // The result is a new list. Iterating the CopyOnWriteArrayList works on a snapshot, so
        // concurrent updates to quotes during the loop cannot throw.
        List<StockData> result = new ArrayList<StockData>();
        for (StockData stock : quotes) {
            if (stock.optionKind == type) {
                result.add(stock);
            }
        }
        return result;
    }

    /**
     * 按 fields 给每个合约建一行显示单元，认购行追加到 left，认沽行追加到 right，
     * 行序与 filterByType(quotes, 0/1) 一致。中间的行权价列由 buildMidCells 生成。
     */
    public static void splitTData(Context context, CopyOnWriteArrayList<StockData> quotes,
                                  CopyOnWriteArrayList<SparseArray<PriceCell>> left,
                                  CopyOnWriteArrayList<SparseArray<PriceCell>> right,
                                  CopyOnWriteArrayList<PriceCell> mid, List<Integer> fields) {
        for (StockData stock : quotes) {
            // Each row comes from QuoteCellFactory.createQuoteCells with the requested fields.
            // Rows already in left and right are kept, and new ones are appended after them.
            SparseArray<PriceCell> row = QuoteCellFactory.createQuoteCells(context, stock, fields);
            // optionKind 0 goes left, and any other value goes right.
            if (stock.optionKind == 0) {
                left.add(row);
            } else {
                right.add(row);
            }
        }
    }

    /**
     * 每个认购合约一格行权价（按合约的价格小数位），正文色；
     * 平值合约（flag 'H'）那一格标为高亮并预选。
     */
    public static List<PriceCell> buildMidCells(Context context, CopyOnWriteArrayList<StockData> quotes) {
        List<PriceCell> cells = new ArrayList<PriceCell>();
        for (StockData stock : quotes) {
            if (stock.optionKind == 0) {
                // The strike uses stock.decimals as both power and scale, so strike 25000 with
                // decimals 3 shows "25.000".
                PriceCell cell = new PriceCell(scaled(stock.strikePrice, stock.decimals, stock.decimals),
                        color(context, R.color.ql_text_main));
                // Each contract whose flag is 'H' gets both the highlight and the preselection;
                // every other strike cell gets neither.
                cell.highlight = stock.flag == 'H';
                cell.preselected = cell.highlight;
                cells.add(cell);
            }
        }
        return cells;
    }

    public static List<PriceCell> buildCellList(Context context, CopyOnWriteArrayList<StockData> quotes) {
        return buildMidCells(context, quotes);
    }
}
