/*
 * Decodes binary quote response packets into quote bean objects such as stock snapshots, bars,
 * trend points, menu items, group entries, trade details and names. Most parsers read a
 * self-describing layout: a header holds a row count and a field-count byte, then one type byte
 * per field. Every row then carries its fields in that same type order. A per-bean switch
 * (parseField, parseSeqField or parseTypedField) decodes one field and returns how many bytes it
 * used, and the caller adds that to its running offset. The other parsers walk fixed-size records,
 * each checked against the bytes that remain. Two static running totals rebuild delta-encoded
 * fields across rows and are reset at the start of the parses that use them.
 */
package app.dataset;

import app.quote.bean.StockEntry;
import app.quote.bean.StockGroupItem;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockList;
import com.sellalia.common.bean.CloneableRecord;
import com.sellalia.common.bean.TrendItem;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.TimeRecord;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static. The only state kept between calls is the two running totals, so parses
 * that accumulate deltas share them.
 */
public class QuotePacketParser {

    // Running totals for fields that arrive as deltas from the previous record
    private static short runningShortTotal;
    /**
     * Read by parseSeqField type 28 and parseTypedField type 22. parseSequencedBlock and
     * parseTypedList each zero it before their first row, so totals never carry over from an
     * earlier packet.
     */
    private static long runningLongTotal;
    private static final String TAG = "y";

    /**
     * Decodes a block of bars. Bytes 9 and 10 are header bytes, 11 holds the row count, 13 the
     * start index, 17 the total and 21 the field count. The field type list starts at 22 and the
     * row data follows it. Each row is filled by parseSeqField in type-list order. The result is a
     * PagedList whose bars field holds the decoded list.
     */
    public static PagedList parseSequencedBlock(byte[] data, int length) {
        // Type 28 adds each row's delta to this total, so it must start at zero for the block's
        // first bar to get its own delta as its cumulative volume.
        runningLongTotal = 0L;
        PagedList result = new PagedList();
        List<KLineBar> records = new ArrayList<>();
        byte headerFlag = data[9];
        byte headerType = data[10];
        short recordCount = ByteUtils.readShort(data, 11);
        result.startIndex = ByteUtils.readInt(data, 13);
        result.total = ByteUtils.readInt(data, 17);
        byte fieldCount = data[21];
        // The row data starts right after the type list. For example, with fieldCount 6 the types
        // sit at bytes 22 to 27 and the first field of row 0 is read at 28.
        int offset = 21 + (fieldCount + 1) * 1;
        for (int row = 0; row < recordCount; row++) {
            KLineBar record = new KLineBar();
            // The second condition stops the type list from being read past length. A field that
            // parseSeqField cannot read returns 0, and the offset then stays where it is.
            for (int col = 0; col < fieldCount && 22 + col < length; col++) {
                int fieldLen = parseSeqField(data, offset, length, data[22 + col], record);
                offset += fieldLen;
            }
            // The previous close of each bar is the close of the bar before it in the packet. The
            // first bar has no predecessor and uses its own close, so its change works out to
            // zero.
            if (row >= 1) {
                record.preClosePrice = records.get(row - 1).closePrice;
            } else {
                record.preClosePrice = record.closePrice;
            }
            records.add(record);
        }
        result.bars = records;
        return result;
    }

    /**
     * Decodes a list of stock snapshots. A short at byte 0 gives the stock count, byte 2 the field
     * count, and bytes 3 onward the field type list. Every stock is then read with parseField in
     * that type order and logged once it is complete.
     */
    public static List<StockData> parseStockList(byte[] data, int length) {
        List<StockData> stocks = new ArrayList<>();
        short stockCount = ByteUtils.readShort(data, 0);
        LogUtil.logWarnWithTag(TAG, "股票数：" + stockCount);
        // Masking turns the signed byte into 0..255, so a count byte of 200 means 200 fields and
        // not -56.
        int fieldCount = data[2] & 0xff;
        LogUtil.logWarnWithTag(TAG, "应答字段个数：" + fieldCount);
        // Data begins right after the type list. For example, with 4 fields the types sit at bytes
        // 3 to 6 and the first stock starts at byte 7.
        int offset = 2 + (fieldCount + 1) * 1;
        for (int row = 0; row < stockCount; row++) {
            StockData stock = new StockData();
            for (int col = 0; col < fieldCount && 3 + col < length; col++) {
                int fieldLen = parseField(data, offset, length, data[3 + col], stock);
                offset += fieldLen;
            }
            LogUtil.logWarnWithTag(TAG, stock.toString());
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * Reads the same header positions and row layout as parseStockList, with identical steps and
     * logging.
     */
    public static List<StockData> parseStockListAlt(byte[] data, int length) {
        List<StockData> stocks = new ArrayList<>();
        short stockCount = ByteUtils.readShort(data, 0);
        LogUtil.logWarnWithTag(TAG, "股票数：" + stockCount);
        int fieldCount = data[2] & 0xff;
        LogUtil.logWarnWithTag(TAG, "应答字段个数：" + fieldCount);
        int offset = 2 + (fieldCount + 1) * 1;
        for (int row = 0; row < stockCount; row++) {
            StockData stock = new StockData();
            for (int col = 0; col < fieldCount && 3 + col < length; col++) {
                int fieldLen = parseField(data, offset, length, data[3 + col], stock);
                offset += fieldLen;
            }
            LogUtil.logWarnWithTag(TAG, stock.toString());
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * Decodes a paged result set. The 20 bytes after byte 0 are logged as a string, shorts at 21,
     * 23 and 25 hold the total, the start position and this packet's row count, and the field
     * count sits at byte 32. Only the packet's row count drives the loop and is stored as
     * pageCount. The total and the start position are only logged.
     */
    public static StockList parseResultSet(byte[] data, int length) {
        StockList result = new StockList();
        byte[] shaBytes = new byte[20];
        ByteUtils.copyBytes(data, 1, shaBytes, 0, 20);
        // The String constructor without a charset decodes with the platform default charset.
        String sha = new String(shaBytes);
        LogUtil.logWarnWithTag(TAG, "SHA:" + sha);
        short totalRecords = ByteUtils.readShort(data, 21);
        short startPos = ByteUtils.readShort(data, 23);
        short pageSize = ByteUtils.readShort(data, 25);
        LogUtil.logWarnWithTag(TAG, "总记录数:" + totalRecords + "起始位置" + startPos + "本包数量" + pageSize);
        result.pageCount = pageSize;
        int fieldCount = data[32] & 0xff;
        LogUtil.logWarnWithTag(TAG, "应答字段个数：" + fieldCount);
        List<StockData> stocks = new ArrayList<>();
        // The type list occupies bytes 33 through 32 + fieldCount, and the first row starts right
        // after it.
        int offset = 32 + (fieldCount + 1) * 1;
        for (int row = 0; row < pageSize; row++) {
            StockData stock = new StockData();
            for (int col = 0; col < fieldCount && 33 + col < length; col++) {
                int fieldLen = parseField(data, offset, length, data[33 + col], stock);
                offset += fieldLen;
            }
            LogUtil.logWarnWithTag(TAG, stock.toString());
            stocks.add(stock);
        }
        result.stocks = stocks;
        return result;
    }

    /**
     * Decodes one snapshot with no row count. Byte 0 is the field count, the types follow, and the
     * values come after them. For example, with 3 fields the types are at bytes 1 to 3 and the
     * first value at byte 4.
     */
    public static StockData parseSingleRecord(byte[] data, int length) {
        int fieldCount = data[0] & 0xff;
        int offset = 0 + (fieldCount + 1) * 1;
        StockData stock = new StockData();
        for (int col = 0; col < fieldCount && 1 + col < length; col++) {
            int fieldLen = parseField(data, offset, length, data[1 + col], stock);
            offset += fieldLen;
        }
        return stock;
    }

    /**
     * Decodes menu entries into StockItem objects. The total count at byte 2 is only logged, and
     * the loop runs for the packet count at byte 4. Entries start at byte 16 and are each 13
     * bytes: a market byte, an 8-byte code slot and a 4-byte date.
     */
    public static List<StockItem> parseMenuItems(byte[] data, int length) {
        List<StockItem> items = new ArrayList<>();
        short totalCount = ByteUtils.readShort(data, 2);
        LogUtil.logWarnWithTag(TAG, "总的菜单条数:" + totalCount);
        short pageCount = ByteUtils.readShort(data, 4);
        LogUtil.logWarnWithTag(TAG, "本包菜单条数:" + pageCount);
        int offset = 2 + 2 + 12;
        for (int row = 0; row < pageCount; row++) {
            // The loop stops early when a full 13-byte entry no longer fits, so a packet count
            // larger than the data yields fewer items, never a partial one.
            if (length - offset < 13) {
                break;
            }
            StockItem item = new StockItem();
            item.market = data[offset];
            offset++;
            // The code string is built from the length ByteUtils.readLength reports for the 8-byte
            // slot, while the offset always moves by the full 8 bytes.
            int nameLen = ByteUtils.readLength(data, offset, 8);
            item.code = new String(data, offset, nameLen);
            offset += 8;
            item.date = ByteUtils.readInt(data, offset);
            items.add(item);
            offset += 4;
            if (offset > length) {
                break;
            }
        }
        return items;
    }

    /**
     * Same row layout as parseResultSet: field count at byte 32, types from 33. The header sizes
     * are read from bytes 14 and 18. Only the packet count at byte 18 controls how many rows are
     * read.
     */
    public static List<StockData> parseRecordsV1(byte[] data, int length) {
        short totalSize = ByteUtils.readShort(data, 14);
        LogUtil.logWarnWithTag(TAG, "totalSize:" + totalSize);
        short pageCount = ByteUtils.readShort(data, 18);
        LogUtil.logWarnWithTag(TAG, "本包数量:" + pageCount);
        int fieldCount = data[32] & 0xff;
        LogUtil.logWarnWithTag(TAG, "应答字段个数：" + fieldCount);
        List<StockData> records = new ArrayList<>();
        int offset = 32 + (fieldCount + 1) * 1;
        for (int row = 0; row < pageCount; row++) {
            StockData record = new StockData();
            for (int col = 0; col < fieldCount && 33 + col < length; col++) {
                int fieldLen = parseField(data, offset, length, data[33 + col], record);
                offset += fieldLen;
            }
            records.add(record);
        }
        return records;
    }

    /**
     * Identical to parseRecordsV1 except that the header shorts are read from bytes 15 and 19. The
     * field count is still at byte 32 and the types start at 33.
     */
    public static List<StockData> parseRecordsV2(byte[] data, int length) {
        short totalSize = ByteUtils.readShort(data, 15);
        LogUtil.logWarnWithTag(TAG, "totalSize:" + totalSize);
        short pageCount = ByteUtils.readShort(data, 19);
        LogUtil.logWarnWithTag(TAG, "本包数量:" + pageCount);
        int fieldCount = data[32] & 0xff;
        LogUtil.logWarnWithTag(TAG, "应答字段个数：" + fieldCount);
        List<StockData> records = new ArrayList<>();
        int offset = 32 + (fieldCount + 1) * 1;
        for (int row = 0; row < pageCount; row++) {
            StockData record = new StockData();
            for (int col = 0; col < fieldCount && 33 + col < length; col++) {
                int fieldLen = parseField(data, offset, length, data[33 + col], record);
                offset += fieldLen;
            }
            records.add(record);
        }
        return records;
    }

    /**
     * Decodes groups of entries. A header at the start of the packet holds, among other things,
     * the per-group entry count at byte 13 and the group count at byte 14. Groups begin at byte
     * 32. Each group has a type byte, an 8-byte name slot, and entryCount entries of 25 bytes.
     * Every group in a packet has the same number of entries.
     */
    public static ArrayList<StockGroupItem> parseNestedRecords(byte[] data, int length) {
        ArrayList<StockGroupItem> groups = new ArrayList<>();
        byte headerType = ByteUtils.readByte(data, 0);
        int titleLen = ByteUtils.readLength(data, 1, 8);
        String title = new String(data, 1, titleLen);
        byte market = ByteUtils.readByte(data, 9);
        short totalCount = ByteUtils.readShort(data, 10);
        short startIndex = ByteUtils.readShort(data, 12);
        byte entryCount = ByteUtils.readByte(data, 13);
        short count = ByteUtils.readShort(data, 14);
        short reserved = ByteUtils.readShort(data, 16);
        int offset = 32;
        for (int g = 0; g < count; g++) {
            // A group needs 9 header bytes plus 25 per entry. For example, with 3 entries a group
            // needs 84 bytes, and the loop ends once fewer remain, so a group is never read
            // partially.
            if (length - offset < 9 + entryCount * 25) {
                break;
            }
            StockGroupItem group = new StockGroupItem();
            String groupType = String.valueOf(ByteUtils.readByte(data, offset));
            offset += 1;
            int groupNameLen = ByteUtils.readLength(data, offset, 8);
            group.name = new String(data, offset, groupNameLen);
            offset += 8;
            ArrayList<StockEntry> entries = new ArrayList<>();
            // Each entry is one type byte followed by a 24-byte body. entry.value is taken from
            // the start of the body, and the offset then jumps the whole body.
            for (int e = 0; e < entryCount; e++) {
                StockEntry entry = new StockEntry();
                String entryType = String.valueOf(data[offset]);
                offset++;
                entry.value = ByteUtils.readIntValue(data, offset);
                ByteUtils.readIntValue(data, offset + 8);
                ByteUtils.readIntValue(data, offset + 8 + 8);
                offset += 24;
                entries.add(entry);
            }
            group.entries = entries;
            groups.add(group);
        }
        return groups;
    }

    /**
     * Decodes a stock group snapshot list. The stock count is a short at byte 7 and the field
     * count is at byte 9. The type list starts at byte 10, and the rows follow it in type order,
     * decoded by parseField.
     */
    public static List<StockData> parseStockGroup(byte[] data, int length) {
        List<StockData> stocks = new ArrayList<>();
        short stockCount = ByteUtils.readShort(data, 7);
        LogUtil.logWarnWithTag(TAG, "股票数：" + stockCount);
        int fieldCount = data[9] & 0xff;
        LogUtil.logWarnWithTag(TAG, "应答字段个数：" + fieldCount);
        int offset = 9 + (fieldCount + 1) * 1;
        for (int row = 0; row < stockCount; row++) {
            StockData stock = new StockData();
            for (int col = 0; col < fieldCount && 10 + col < length; col++) {
                int fieldLen = parseField(data, offset, length, data[10 + col], stock);
                offset += fieldLen;
            }
            LogUtil.logWarnWithTag(TAG, stock.toString());
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * Decodes market, code, type and name entries. The entry count is the byte at 0 and entries
     * start at byte 2. Each entry has a 10-byte fixed part and then a name whose width depends on
     * the app-wide query code type.
     */
    public static List<StockData> parseStockNames(byte[] data, int length) {
        List<StockData> stocks = new ArrayList<>();
        // The count is a signed byte, so values of 128 and above read as negative and the loop
        // then does not run.
        byte count = data[0];
        int offset = 2;
        for (int i = 0; i < count; i++) {
            // 10 bytes cover the market byte, the 8-byte code slot and the stock type byte. The
            // name is checked on its own below, once its width is known.
            if (length - offset < 10) {
                break;
            }
            StockData stock = new StockData();
            stock.market = data[offset];
            offset++;
            int codeLen = ByteUtils.readLength(data, offset, 8);
            stock.code = new String(data, offset, codeLen);
            offset += 8;
            stock.stockType = data[offset];
            offset++;
            byte queryCodeType = QlMobileApp.queryCodeType;
            int nameLen;
            // Setting 1 gives 32-byte names, setting 2 gives 40-byte names, and anything else
            // gives 16. The choice is made per entry but reads the same global each time.
            if (queryCodeType == 1) {
                nameLen = 32;
            } else if (queryCodeType == 2) {
                nameLen = 40;
            } else {
                nameLen = 16;
            }
            // A name that does not fit ends the list. The entry whose fixed part was already read
            // is not added.
            if (length - offset < nameLen) {
                break;
            }
            // Trimming removes leading and trailing whitespace and control characters that the
            // fixed-width slot leaves around a shorter name.
            stock.name = StringUtils2.decode(data, offset, nameLen).trim();
            offset += nameLen;
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * Decodes trade detail records. The count is a short at byte 9 and records start at byte 11.
     * Each record is 26 bytes: time, price, a direction byte, an 8-byte volume, position, a type
     * byte and a sequence.
     */
    public static List<CloneableRecord> parseDetailList(byte[] data, int length) {
        List<CloneableRecord> records = new ArrayList<>();
        short recordCount = ByteUtils.readShort(data, 9);
        LogUtil.logWarnWithTag(TAG, "明细个数：" + recordCount);
        int offset = 9 + 2;
        for (int row = 0; row < recordCount; row++) {
            // The 26 comes from 4+4+1+8+4+1+4. For example, with 60 bytes left after the header
            // only 2 records fit, so a larger count stops at 2.
            if (length - offset < 26) {
                break;
            }
            CloneableRecord record = new CloneableRecord();
            record.time = ByteUtils.readInt(data, offset);
            offset += 4;
            record.price = ByteUtils.readInt(data, offset);
            offset += 4;
            record.direction = data[offset];
            offset++;
            record.volume = ByteUtils.readLong(data, offset);
            offset += 8;
            record.position = ByteUtils.readInt(data, offset);
            offset += 4;
            record.typeCode = data[offset];
            offset++;
            record.sequence = ByteUtils.readInt(data, offset);
            offset += 4;
            records.add(record);
        }
        return records;
    }

    /**
     * Decodes trade time records. The mode byte is at 0, the count is a short at byte 9, and
     * records start at byte 11. Each record spans 48 bytes, and only the time field is stored on
     * each TimeRecord.
     */
    public static List<TimeRecord> parseTradeList(byte[] data, int length) {
        List<TimeRecord> trades = new ArrayList<>();
        byte mode = ByteUtils.readByte(data, 0);
        short count = ByteUtils.readShort(data, 9);
        int offset = 9 + 2;
        for (int row = 0; row < count; row++) {
            // The 48 bytes are six 4-byte values, an 8-byte slot holding the time, two 4-byte
            // values and a final 8-byte slot. The loop stops when a full record no longer fits.
            if (length - offset < 48) {
                break;
            }
            TimeRecord trade = new TimeRecord();
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 4;
            // The time sits 24 bytes into the record. Its slot is 8 bytes wide, and only the first
            // 4 are read as an int.
            trade.time = ByteUtils.readInt(data, offset);
            offset += 8;
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 4;
            ByteUtils.readInt(data, offset);
            offset += 8;
            if (mode == 3 || mode == 16) {
                long scaledTime = trade.time / 100000000L;
            }
            trades.add(trade);
        }
        return trades;
    }

    /**
     * Decodes trend points. The total is a short at byte 9 and is not used further. The row count
     * is at byte 11, the field count at byte 13, and the types from byte 14. Rows are then read
     * with parseTypedField in type order.
     */
    public static List<TrendItem> parseTypedList(byte[] data, int length) {
        // Both totals are zeroed first because types 20 and 22 add each row's delta to them.
        // Without the reset, values left from an earlier packet or from parseSequencedBlock would
        // offset every point.
        runningShortTotal = 0;
        runningLongTotal = 0L;
        List<TrendItem> items = new ArrayList<>();
        short totalSize = ByteUtils.readShort(data, 9);
        short count = ByteUtils.readShort(data, 11);
        int fieldCount = data[13] & 0xff;
        // The first row starts right after the type list. For example, with 5 fields the types are
        // at bytes 14 to 18 and row data begins at 19.
        int offset = 13 + (fieldCount + 1) * 1;
        for (int row = 0; row < count; row++) {
            TrendItem item = new TrendItem();
            for (int col = 0; col < fieldCount && 14 + col < length; col++) {
                int fieldLen = parseTypedField(data, offset, length, data[14 + col], item);
                offset += fieldLen;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Decodes one bar field at offset and returns its width: 4 for int fields, 8 for long fields.
     * It returns 0 when fewer bytes than the width remain before maxOffset, or when the type is
     * not handled, and the bar is then left unchanged.
     */
    private static int parseSeqField(byte[] data, int offset, int maxOffset, byte fieldType, KLineBar bar) {
        switch (fieldType) {
            case 1:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                bar.date = ByteUtils.readInt(data, offset);
                return 4;
            case 2:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                bar.openPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 3:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                bar.highPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 4:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                bar.lowPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 5:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                bar.closePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 6:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                bar.volume = ByteUtils.readLong(data, offset);
                return 8;
            case 16:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                bar.amount = ByteUtils.readLong(data, offset);
                return 8;
            case 17:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                bar.openInterest = ByteUtils.readLong(data, offset);
                return 8;
            case 28:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                // The packet carries per-bar increments. For example, deltas 100, 20 and 5 give
                // cumulative volumes 100, 120 and 125 on the three bars.
                long delta = ByteUtils.readLong(data, offset);
                runningLongTotal += delta;
                bar.totalVolume = runningLongTotal;
                return 8;
            case 29:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                bar.settlePrice = ByteUtils.readInt(data, offset);
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Decodes one trend field into item and returns its width (2, 4 or 8 bytes). It returns 0 when
     * the remaining bytes are too few or the type is unknown. Types 20 and 22 are delta encoded
     * and read the shared static totals.
     */
    private static int parseTypedField(byte[] data, int offset, int maxOffset, byte fieldType, TrendItem item) {
        switch (fieldType) {
            case 1:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.time = String.valueOf(ByteUtils.readInt(data, offset));
                return 4;
            case 2:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.price = ByteUtils.readInt(data, offset);
                return 4;
            case 3:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                item.volume = ByteUtils.readLong(data, offset);
                return 8;
            case 4:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                item.amount = ByteUtils.readLong(data, offset);
                return 8;
            case 5:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.averagePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 6:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.buyPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 7:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.sellPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 8:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.highPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 9:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.lowPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 10:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.openPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 14:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.leadIndex = ByteUtils.readInt(data, offset);
                return 4;
            case 15:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.riseCount = ByteUtils.readInt(data, offset);
                return 4;
            case 16:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.fallCount = ByteUtils.readInt(data, offset);
                return 4;
            case 17:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.flatCount = ByteUtils.readInt(data, offset);
                return 4;
            case 18:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.settlePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 19:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                item.preSettlePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 20:
                if (maxOffset - offset < 2) {
                    return 0;
                }
                // The compound add narrows back to short, so the running time total wraps past
                // 32767. The text comes from formatting the accumulated total, not the raw delta,
                // so each point shows its absolute time.
                item.timeDelta = ByteUtils.readShort(data, offset);
                runningShortTotal += item.timeDelta;
                item.timeText = StringUtils2.formatShort(runningShortTotal);
                return 2;
            case 21:
                if (maxOffset - offset < 2) {
                    return 0;
                }
                item.tickCount = ByteUtils.readShort(data, offset);
                return 2;
            case 22:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                // Like type 28 for bars: each point stores the sum of all deltas seen so far in
                // this packet.
                long val = ByteUtils.readLong(data, offset);
                runningLongTotal += val;
                item.totalVolume = runningLongTotal;
                return 8;
            case 23:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                item.openInterest = ByteUtils.readLong(data, offset);
                return 8;
            case 24:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                item.positionChange = ByteUtils.readLong(data, offset);
                return 8;
            default:
                return 0;
        }
    }

    /**
     * 涨跌 and 涨幅 (percent x 100) from the last price and the previous close (without one, the
     * previous settlement, as options are quoted), once both are read.
     */
    private static void setChange(StockData stock) {
        // Example: preClose 1000 and lastPrice 1050 give change 50 and changeRate round(50 * 10000
        // / 1000) = 500, meaning 5.00%. If the base or the last price is 0, the change fields keep
        // their earlier values.
        int base = stock.preClose != 0 ? stock.preClose : stock.prevSettle;
        if (base != 0 && stock.lastPrice != 0) {
            stock.change = stock.lastPrice - base;
            stock.changeRate = (int) Math.round(stock.change * 10000.0 / base);
        }
    }

    /**
     * Decodes one snapshot field at offset into stock and returns the bytes it spans, or 0 when it
     * does not fit before maxOffset or the type is unhandled. Type bytes of 128 and above are
     * signed in Java, so they appear here as the negative cases.
     */
    private static int parseField(byte[] data, int offset, int maxOffset, byte fieldType, StockData stock) {
        switch (fieldType) {
            case -96:
                // 21 bytes are a long, an int, a long and a flag byte (8+4+8+1).
                if (maxOffset - offset < 21) {
                    return 0;
                }
                stock.extVolume = ByteUtils.readLong(data, offset);
                offset += 8;
                stock.extPrice = ByteUtils.readInt(data, offset);
                offset += 4;
                stock.extAmount = ByteUtils.readLong(data, offset);
                offset += 8;
                stock.extFlag = data[offset];
                return 21;
            case -95:
                if (maxOffset - offset < 16) {
                    return 0;
                }
                stock.totalBidVolume = ByteUtils.readLong(data, offset);
                stock.totalAskVolume = ByteUtils.readLong(data, offset + 8);
                return 16;
            case -93:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.tradeDays = ByteUtils.readInt(data, offset);
                return 4;
            case -86:
                if (maxOffset - offset < 12) {
                    return 0;
                }
                // The raw int is in thousandths, so 1500 becomes 1.5. The 12-byte slot holds this
                // 4-byte ratio followed by the base.
                stock.ratio = ByteUtils.readInt(data, offset) * 0.001d;
                offset += 4;
                stock.ratioBase = ByteUtils.readIntValue(data, offset);
                return 12;
            case -85:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.intrinsicValue = ByteUtils.readInt(data, offset);
                return 4;
            case -84:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.timeValue = ByteUtils.readInt(data, offset);
                return 4;
            case -83:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.premiumRate = ByteUtils.readInt(data, offset);
                return 4;
            case -82:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.leverage = ByteUtils.readInt(data, offset);
                return 4;
            case -81:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.realLeverage = ByteUtils.readInt(data, offset);
                return 4;
            case -80:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.breakEvenRate = ByteUtils.readInt(data, offset);
                return 4;
            case -79:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.moneyness = ByteUtils.readInt(data, offset);
                return 4;
            case -78:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.delta = ByteUtils.readInt(data, offset);
                return 4;
            case -77:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.gamma = ByteUtils.readInt(data, offset);
                return 4;
            case -76:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.theta = ByteUtils.readInt(data, offset);
                return 4;
            case -75:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.vega = ByteUtils.readInt(data, offset);
                return 4;
            case -74:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.impliedVolatility = ByteUtils.readInt(data, offset);
                return 4;
            case -73:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.rho = ByteUtils.readInt(data, offset);
                return 4;
            case -68:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.underlyingPrice = ByteUtils.readInt(data, offset);
                return 4;
            case -67:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.underlyingChange = ByteUtils.readInt(data, offset);
                return 4;
            case -66:
                if (maxOffset - offset < 16) {
                    return 0;
                }
                // The string length comes from ByteUtils.readLength over the 16-byte slot, and the
                // whole 16 bytes are consumed either way.
                stock.underlyingCode = new String(data, offset, ByteUtils.readLength(data, offset, 16));
                return 16;
            case 1:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.preClose = ByteUtils.readInt(data, offset);
                // setChange runs after each of previous close, last price and previous settlement
                // is read. Whichever of them arrives last in the type order completes the change,
                // so the order of fields in the packet does not matter.
                setChange(stock);
                return 4;
            case 2:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.openPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 3:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.highPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 4:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.lowPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 5:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.lastPrice = ByteUtils.readInt(data, offset);
                setChange(stock);
                return 4;
            case 6:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.volume = ByteUtils.readLong(data, offset);
                return 8;
            case 7:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.amount = ByteUtils.readLong(data, offset);
                return 8;
            case 8:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.currentVolume = ByteUtils.readLong(data, offset);
                return 8;
            case 9:
                if (maxOffset - offset < 1) {
                    return 0;
                }
                stock.market = data[offset];
                return 1;
            case 10:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                int codeLen = ByteUtils.readLength(data, offset, 8);
                stock.code = new String(data, offset, codeLen);
                return 8;
            case 11:
                if (maxOffset - offset < 1) {
                    return 0;
                }
                stock.stockType = data[offset];
                // Bit 7 of the type byte is copied into its own flag, and the full byte is kept as
                // well.
                stock.typeFlag = ByteUtils.getBit(stock.stockType, 7);
                return 1;
            case 12:
                if (maxOffset - offset < 16) {
                    return 0;
                }
                stock.name = StringUtils2.decode(data, offset, 16);
                return 16;
            case 13:
                if (maxOffset - offset < 1) {
                    return 0;
                }
                // Type 19 also writes decimals, so when both types are present the one later in
                // the type list wins.
                stock.decimals = data[offset];
                return 1;
            case 14:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.limitUp = ByteUtils.readInt(data, offset);
                return 4;
            case 15:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.limitDown = ByteUtils.readInt(data, offset);
                return 4;
            case 16:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.settlePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 17:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.averagePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 18:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.prevSettle = ByteUtils.readInt(data, offset);
                setChange(stock);
                return 4;
            case 19:
                if (maxOffset - offset < 3) {
                    return 0;
                }
                // A 3-byte field: one decimals byte, then a 2-byte volume unit.
                stock.decimals = data[offset];
                stock.volumeUnit = ByteUtils.readShort(data, offset + 1);
                return 3;
            case 22:
                // The field is 8 bytes wide. Two characters, a flag byte and the flag ('H' at the
                // money) are decoded and the rest is skipped.
                if (maxOffset - offset < 8) {
                    return 0;
                }
                char ch1 = (char) data[offset];
                offset++;
                char ch2 = (char) data[offset];
                offset++;
                byte bit0 = ByteUtils.getBit(data[offset], 0);
                byte bit1 = ByteUtils.getBit(data[offset], 1);
                byte bit2 = ByteUtils.getBit(data[offset], 2);
                byte bit3 = ByteUtils.getBit(data[offset], 3);
                offset++;
                byte reservedByte = data[offset];
                stock.optionKind = ch1;
                stock.exerciseStyle = ch2;
                stock.flagBit0 = bit0;
                stock.flagBit1 = bit1;
                stock.flagBit2 = bit2;
                stock.flagBit3 = bit3;
                stock.flag = reservedByte;
                return 8;
            case 23:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.contractUnit = ByteUtils.readInt(data, offset);
                return 4;
            case 24:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.expireDate = ByteUtils.readInt(data, offset);
                return 4;
            case 25:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.remainingDays = ByteUtils.readInt(data, offset);
                return 4;
            case 26:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.strikePrice = ByteUtils.readInt(data, offset);
                return 4;
            case 27:
                if (maxOffset - offset < 1) {
                    return 0;
                }
                stock.tradeStatus = data[offset];
                return 1;
            case 29:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.rangeStart = ByteUtils.readInt(data, offset);
                stock.rangeEnd = ByteUtils.readInt(data, offset + 4);
                return 8;
            case 30:
                if (maxOffset - offset < 32) {
                    return 0;
                }
                // Types 12, 16 bytes, and 30, 32 bytes, both write name, so the one later in the
                // type list sets the final value.
                stock.name = StringUtils2.decode(data, offset, 32);
                return 32;
            case 31:
                if (maxOffset - offset < 1) {
                    return 0;
                }
                stock.suspendFlag = data[offset];
                return 1;
            case 32:
                if (maxOffset - offset < 40) {
                    return 0;
                }
                stock.fullName = StringUtils2.decode(data, offset, 40);
                return 40;
            case 40:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.marginRatio = ByteUtils.readInt(data, offset);
                return 4;
            case 42:
                if (maxOffset - offset < 2) {
                    return 0;
                }
                // Masking with 65535 reads the short as unsigned, so a raw value of -1 becomes
                // 65535.
                stock.minuteIndex = ByteUtils.readShort(data, offset) & 65535;
                return 2;
            case 43:
                if (maxOffset - offset < 2) {
                    return 0;
                }
                stock.tradeMinutes = ByteUtils.readShort(data, offset) & 65535;
                return 2;
            case 44:
                if (maxOffset - offset < 2) {
                    return 0;
                }
                stock.totalMinutes = ByteUtils.readShort(data, offset) & 65535;
                return 2;
            case 46:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.volumeRatio = ByteUtils.readInt(data, offset);
                return 4;
            case 60:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.openInterest = ByteUtils.readLong(data, offset);
                return 8;
            case 61:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.preOpenInterest = ByteUtils.readLong(data, offset);
                return 8;
            case 62:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.positionChange = ByteUtils.readLong(data, offset);
                return 8;
            case 70:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.bidPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 71:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.askPrice = ByteUtils.readInt(data, offset);
                return 4;
            case 72:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.innerVolume = ByteUtils.readInt(data, offset);
                return 4;
            case 73:
                if (maxOffset - offset < 4) {
                    return 0;
                }
                stock.outerVolume = ByteUtils.readInt(data, offset);
                return 4;
            case 74:
                // Five bid levels followed by five ask levels, each a price and a volume
                if (maxOffset - offset < 120) {
                    return 0;
                }
                // 120 bytes hold 10 levels of a 4-byte price and an 8-byte volume, bids first.
                // This writes into the existing buyPrices, buyVolumes, sellPrices and sellVolumes
                // arrays, which must each have at least 5 slots.
                for (int level = 0; level < 5; level++) {
                    stock.buyPrices[level] = ByteUtils.readInt(data, offset);
                    offset += 4;
                    stock.buyVolumes[level] = ByteUtils.readLong(data, offset);
                    offset += 8;
                }
                for (int level = 0; level < 5; level++) {
                    stock.sellPrices[level] = ByteUtils.readInt(data, offset);
                    offset += 4;
                    stock.sellVolumes[level] = ByteUtils.readLong(data, offset);
                    offset += 8;
                }
                return 120;
            case 75:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.floatShares = ByteUtils.readLong(data, offset);
                return 8;
            case 80:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.totalShares = ByteUtils.readLong(data, offset);
                return 8;
            case 83:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.netInflow = ByteUtils.readLong(data, offset);
                return 8;
            case 84:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.mainInflow = ByteUtils.readLong(data, offset);
                return 8;
            case 85:
                if (maxOffset - offset < 8) {
                    return 0;
                }
                stock.mainOutflow = ByteUtils.readLong(data, offset);
                return 8;
            // An unknown type consumes nothing, so the caller's offset does not move for it.
            default:
                return 0;
        }
    }
}
