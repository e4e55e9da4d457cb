/*
 * Serializes request bodies for request type 0x91 (145) into a caller-supplied byte array, with
 * static methods keyed by command number. Each method writes its fields from 16 bytes past the
 * given offset (index 16 of the array for command 53), leaving the first 16 bytes unwritten here.
 * It then passes the command number, page, session, request code, buffer, offset and the number of
 * bytes used from offset, those first 16 included, to PacketCodec.encode and returns its result.
 * Variable lists are written as a one-byte count followed by that many bytes copied from a caller
 * array, so counts above 255 keep only their low 8 bits. Most methods first return -1 when the
 * room after offset is below a computed minimum.
 */
package app.dataset;

import android.text.TextUtils;

import com.sellalia.common.bean.ConfigBean;
import com.sellalia.common.bean.HeaderInfo;
import com.sellalia.common.bean.OrderPolicy;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.PositionSearch;
import com.sellalia.common.bean.ProtocolHeader;
import com.sellalia.common.bean.StatusRecord;
import com.sellalia.common.bean.StatusRecordEx;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.utils.LogUtil;

import java.util.List;

import app.query.BatchQuery;

/**
 * Command-specific packet builders for request 145.
 */
public class PacketBuilder {

    /**
     * Maps both null and empty to an empty string so getBytes never runs on null; a null code then
     * copies no code bytes.
     */
    private static String nullToEmpty(String v) {
        return TextUtils.isEmpty(v) ? "" : v;
    }

    public static int buildCommand32(int sessionId, int requestCode, int pageId,
            ConfigBean config, int countA, byte[] listA, int countB, byte[] listB,
            byte[] output, int offset) {
        // Capacity: 28 + countA
        if ((output.length - offset) < (28 + countA)) return -1;
        // Layout from offset: kind at 16, up to 8 code bytes at 17, flag bytes at 25 and 26, ints
        // at 27 and 31, a short at 35, then countA with listA from 37 and countB with listB after
        // them. With countA 3 and countB 2 the length passed to encode is 38 + 3 + 1 + 2 = 44.
        output[offset + 16] = (byte) config.kind;
        byte[] codeBytes = nullToEmpty(config.value).getBytes();
        // getBytes uses the platform default charset; at most 8 bytes are copied, so a longer code
        // is cut and a shorter one fills only part of the slot before the byte at 25.
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        output[offset + 25] = (byte) config.flagA;
        output[offset + 26] = (byte) config.flagB;
        ByteUtils.writeInt(output, offset + 27, config.minVersion);
        ByteUtils.writeInt(output, offset + 31, config.maxDate);
        ByteUtils.writeShort(output, offset + 35, config.maxLevel);
        output[offset + 37] = (byte) countA;
        ByteUtils.copyBytes(output, offset + 38, listA, 0, countA);
        output[offset + 38 + countA] = (byte) countB;
        ByteUtils.copyBytes(output, offset + 38 + countA + 1, listB, 0, countB);
        return PacketCodec.encode(0x91, 32, pageId, sessionId, requestCode, output, offset, 38 + countA + 1 + countB, 0);
    }

    public static int buildCommand33(int sessionId, int requestCode, int pageId,
            StatusRecordEx record, int listSize, byte[] detailData,
            byte[] output, int offset) {
        // Capacity: 28 + listSize
        if ((output.length - offset) < (28 + 1 * listSize)) return -1;
        // Market at 16, up to 8 code bytes at 17, count as a short at 25 and the list size at 27
        // before the list at 28; 0x1C is 28, so a list of 5 gives length 33.
        output[offset + 16] = (byte) record.market;
        byte[] codeBytes = nullToEmpty(record.code).getBytes();
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        ByteUtils.writeShort(output, offset + 25, record.count.shortValue());
        output[offset + 27] = (byte) listSize;
        ByteUtils.copyBytes(output, offset + 28, detailData, 0, listSize);
        return PacketCodec.encode(0x91, 33, pageId, sessionId, requestCode, output, offset, 0x1C + 1 * listSize, 0);
    }

    public static int buildCommand16(int sessionId, int requestCode, int pageId,
            OrderPolicy policy, int listSize, byte[] orderList,
            byte[] output, int offset) {
        // Capacity: 49 + listSize
        if ((output.length - offset) < (49 + 1 * listSize)) return -1;
        // Fields end with the policy byte at 36; bytes 37 to 47 are not written, and the list
        // count sits at 48 with the list from 49. 0x31 is 49, so listSize 4 gives length 53.
        output[offset + 16] = (byte) policy.market;
        byte[] codeBytes = nullToEmpty(policy.code).getBytes();
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        output[offset + 25] = (byte) policy.type;
        ByteUtils.writeInt(output, offset + 26, policy.priceLimit);
        ByteUtils.writeInt(output, offset + 30, policy.count);
        ByteUtils.writeShort(output, offset + 34, policy.stopPrice);
        output[offset + 36] = (byte) policy.policy;
        output[offset + 48] = (byte) listSize;
        ByteUtils.copyBytes(output, offset + 49, orderList, 0, listSize);
        return PacketCodec.encode(0x91, 16, pageId, sessionId, requestCode, output, offset, 0x31 + 1 * listSize, 0);
    }

    public static int buildCommand14(int sessionId, int requestCode, int pageId,
            StatusRecord record, int listSize, byte[] detailData,
            byte[] output, int offset) {
        // Capacity: 28 + listSize
        if ((output.length - offset) < (28 + 1 * listSize)) return -1;
        // Same layout as command 33, filled from a StatusRecord and sent as command 14.
        output[offset + 16] = (byte) record.market;
        byte[] codeBytes = nullToEmpty(record.code).getBytes();
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        // As in command 33, a null count throws when it is unboxed.
        ByteUtils.writeShort(output, offset + 25, record.count.shortValue());
        output[offset + 27] = (byte) listSize;
        ByteUtils.copyBytes(output, offset + 28, detailData, 0, listSize);
        return PacketCodec.encode(0x91, 14, pageId, sessionId, requestCode, output, offset, 0x1C + 1 * listSize, 0);
    }

    public static int buildCommand29(int sessionId, int requestCode, int pageId,
            HeaderInfo headerInfo, int listSize, byte[] detailData,
            byte[] output, int offset) {
        // Capacity: 49 + listSize
        if ((output.length - offset) < (49 + 1 * listSize)) return -1;
        // The padding string takes a 20-byte slot from 17 to 36, followed by the start and count
        // shorts at 37 and 39; the list count is at 48 with the list from 49, as in command 16.
        output[offset + 16] = (byte) headerInfo.flag;
        byte[] codeBytes = nullToEmpty(headerInfo.padding).getBytes();
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, 20);
        ByteUtils.writeShort(output, offset + 37, headerInfo.start);
        ByteUtils.writeShort(output, offset + 39, headerInfo.count);
        output[offset + 48] = (byte) listSize;
        ByteUtils.copyBytes(output, offset + 49, detailData, 0, listSize);
        return PacketCodec.encode(0x91, 29, pageId, sessionId, requestCode, output, offset, 0x31 + 1 * listSize, 0);
    }

    public static int buildCommand28(int sessionId, int requestCode, int pageId,
            PositionSearch positionSearch, int accountSize, byte[] accountList,
            int maxResult, byte[] reserveList, byte[] output, int offset) {
        // Capacity: 49 + accountSize + 1 + maxResult
        if ((output.length - offset) < (49 + 1 * accountSize + 1 + 1 * maxResult)) return -1;
        output[offset + 16] = (byte) positionSearch.market;
        // An empty or null code skips the copy, so bytes 17 to 24 are not written at all.
        if (!TextUtils.isEmpty(positionSearch.code)) {
            byte[] codeBytes = nullToEmpty(positionSearch.code).getBytes();
            ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        }
        output[offset + 25] = (byte) positionSearch.direction;
        output[offset + 26] = (byte) positionSearch.expireDate;
        output[offset + 27] = (byte) positionSearch.moneyness;
        output[offset + 28] = (byte) positionSearch.activity;
        output[offset + 29] = (byte) positionSearch.filterFlag;
        output[offset + 30] = (byte) positionSearch.sortType;
        // Six filter bytes at 25 to 30 come before the startPos and requestCount shorts at 31 and
        // 33; the account list count goes at 48.
        ByteUtils.writeShort(output, offset + 31, positionSearch.startPos);
        ByteUtils.writeShort(output, offset + 33, positionSearch.requestCount);
        output[offset + 48] = (byte) accountSize;
        ByteUtils.copyBytes(output, offset + 49, accountList, 0, accountSize);
        // The reserve count follows straight after the account list, so accountSize 2 puts it at
        // 51 with reserve bytes from 52, giving length 52 + maxResult.
        output[offset + 49 + accountSize] = (byte) maxResult;
        ByteUtils.copyBytes(output, offset + 49 + accountSize + 1, reserveList, 0, maxResult);
        return PacketCodec.encode(0x91, 28, pageId, sessionId, requestCode, output, offset, 49 + 1 * accountSize + 1 + 1 * maxResult, 0);
    }

    public static int buildCommand17(int sessionId, int requestCode, int pageId,
            ProtocolHeader header, int moneyTypeSize, byte[] payload,
            int stocktypeSize, byte[] reserveList, byte[] output, int offset) {
        // Capacity: 24 + moneyTypeSize + 1 + stocktypeSize
        if ((output.length - offset) < (24 + 1 * moneyTypeSize + 1 + 1 * stocktypeSize)) return -1;
        // No code field here: market, stockType and sortType bytes at 16 to 18, start and count
        // shorts at 19 and 21, then two counted lists from 23. With moneyTypeSize 2 and
        // stocktypeSize 3 the second count lands at 26 and the length is 30.
        output[offset + 16] = (byte) header.market;
        output[offset + 17] = (byte) header.stockType;
        output[offset + 18] = (byte) header.sortType;
        ByteUtils.writeShort(output, offset + 19, header.start);
        ByteUtils.writeShort(output, offset + 21, header.count);
        output[offset + 23] = (byte) moneyTypeSize;
        ByteUtils.copyBytes(output, offset + 24, payload, 0, moneyTypeSize);
        output[offset + 24 + moneyTypeSize] = (byte) stocktypeSize;
        ByteUtils.copyBytes(output, offset + 25 + moneyTypeSize, reserveList, 0, stocktypeSize);
        return PacketCodec.encode(0x91, 17, pageId, sessionId, requestCode, output, offset, 24 + 1 * moneyTypeSize + 1 + 1 * stocktypeSize, 0);
    }

    public static int buildCommand11(int sessionId, int requestCode, int pageId,
            String code, byte[] outPayload, int payloadOffset) {
        // Capacity: 24
        if ((outPayload.length - payloadOffset) < 24) return -1;
        // The whole code is copied from 16, not cut to 8 bytes; byte 24 is set to 1, where
        // buildCommand11Reply writes 2.
        byte[] codeBytes = nullToEmpty(code).getBytes();
        ByteUtils.copyBytes(outPayload, payloadOffset + 16, codeBytes, 0, codeBytes.length);
        ByteUtils.writeByte(outPayload, payloadOffset + 24, (byte) 1);
        // Ten fixed status values follow their count at 25, so pos ends at 36 and that is the
        // length passed to encode.
        byte[] statuses = {1, 2, 3, 4, 5, 6, 7, 9, 10, 16};
        outPayload[payloadOffset + 25] = (byte) statuses.length;
        int pos = 26;
        for (int i = 0; i < statuses.length; i++) {
            outPayload[payloadOffset + pos] = statuses[i];
            pos++;
        }
        return PacketCodec.encode(0x91, 11, pageId, sessionId, requestCode, outPayload, payloadOffset, pos, 0);
    }

    public static int buildCommand11Reply(int sessionId, int requestCode, int pageId,
            String code, byte[] statusList, byte[] outPayload, int payloadOffset) {
        // Capacity: 24
        if ((outPayload.length - payloadOffset) < 24) return -1;
        // Same layout as buildCommand11, but the statuses come from the caller; statusList of
        // length n gives length 26 + n, and a null statusList throws NullPointerException.
        byte[] codeBytes = nullToEmpty(code).getBytes();
        ByteUtils.copyBytes(outPayload, payloadOffset + 16, codeBytes, 0, codeBytes.length);
        ByteUtils.writeByte(outPayload, payloadOffset + 24, (byte) 2);
        outPayload[payloadOffset + 25] = (byte) statusList.length;
        int index = 26;
        for (int i = 0; i < statusList.length; i++) {
            outPayload[payloadOffset + index] = statusList[i];
            index++;
        }
        return PacketCodec.encode(0x91, 11, pageId, sessionId, requestCode, outPayload, payloadOffset, index, 0);

    }

    public static int buildCommand27(int sessionId, int requestCode, int pageId,
            StockItem stockItem, int sliceListSize, byte[] sliceListData,
            int pushSize, byte[] pushData, byte[] output, int offset) {
        // Capacity: 49 + sliceListSize + 1 + pushSize
        if ((output.length - offset) < (49 + 1 * sliceListSize + 1 + 1 * pushSize)) return -1;
        // cursor tracks the end of the written data relative to offset. It starts at 16 and, when
        // stockItem is present, jumps to 48 although its fields end at 34, so the slice count
        // lands at 48 as in the other commands.
        int cursor = 16;
        if (stockItem != null) {
            LogUtil.logWarn(stockItem.toString());
            // Write sliceItem: market(1) + code(8) + level(1) + date(4) + sortType(2) + count(2)
            output[offset + 16] = (byte) stockItem.market;
            byte[] codeBytes = nullToEmpty(stockItem.code).getBytes();
            ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
            output[offset + 25] = (byte) stockItem.level;
            ByteUtils.writeInt(output, offset + 26, stockItem.date);
            ByteUtils.writeShort(output, offset + 30, stockItem.sortType);
            ByteUtils.writeShort(output, offset + 32, (short) stockItem.count);
            cursor += 32;
        }

        // Each optional list is written only when its array is non-null, as a size byte then size
        // bytes; with no stockItem and both arrays null the length stays 16.
        if (sliceListData != null) {
            output[offset + cursor] = (byte) sliceListSize;
            cursor++;
            ByteUtils.copyBytes(output, offset + cursor, sliceListData, 0, sliceListSize);
            cursor += sliceListSize;
        }
        if (pushData != null) {
            // A warning is logged each time push data is included.
            LogUtil.logWarn("[145,27]  有推送字段");
            output[offset + cursor] = (byte) pushSize;
            cursor++;
            ByteUtils.copyBytes(output, offset + cursor, pushData, 0, pushSize);
            cursor += pushSize;
        }
        return PacketCodec.encode(0x91, 27, pageId,
                sessionId, requestCode, output, offset, cursor, 0);
    }

    public static int buildCommand24(int sessionId, int requestCode, int pageId,
            String code, int alignType, int startPos, int pageSize,
            int freqValue, String source, int sourceSize, byte[] sourceObj,
            byte[] output, int offset) {
        // Capacity: 69 + sourceSize
        if ((output.length - offset) < (69 + sourceSize)) return -1;
        // Up to 8 code bytes at 16, alignType at 24, pageSize and freqValue shorts at 25 and 27,
        // and startPos as a single byte at 29. Bytes 30 to 68 are not written, the source count
        // sits at 69 and its data from 70, so sourceSize 6 gives length 76.
        byte[] codeBytes = nullToEmpty(code).getBytes();
        ByteUtils.copyBytes(output, offset + 16, codeBytes, 0, Math.min(codeBytes.length, 8));
        output[offset + 24] = (byte) alignType;
        ByteUtils.writeShort(output, offset + 25, (short) pageSize);
        ByteUtils.writeShort(output, offset + 27, (short) freqValue);
        output[offset + 29] = (byte) startPos;
        output[offset + 69] = (byte) sourceSize;
        ByteUtils.copyBytes(output, offset + 70, sourceObj, 0, sourceSize);
        return PacketCodec.encode(0x91, 24, pageId, sessionId, requestCode, output, offset, 70 + sourceSize, 0);
    }

    public static int buildCommand36(int sessionId, int requestCode, int pageId,
            List<StockData> stocks, int size, int arrayCount, byte[] arrayReserveList,
            byte[] output, int offset) {
        // Capacity: 18 + 9 * size + 1 + arrayCount
        if ((output.length - offset) < (18 + 9 * size + 1 + arrayCount)) return -1;
        // The entry count goes at 16 and entries start at 18, so byte 17 is not written, and each
        // stock takes 9 bytes. The count byte comes from size, while the loop writes every element
        // of stocks. Two stocks move cursor from 18 to 36, the array count goes at 36, and
        // arrayCount 3 ends at 40.
        int cursor = 18;
        output[offset + 16] = (byte) size;
        for (StockData stock : stocks) {
            output[offset + cursor] = (byte) stock.market;
            cursor++;
            byte[] codeBytes = nullToEmpty(stock.code).getBytes();
            ByteUtils.copyBytes(output, offset + cursor, codeBytes, 0, Math.min(codeBytes.length, 8));
            cursor += 8;
        }
        output[offset + cursor] = (byte) arrayCount;
        cursor++;
        ByteUtils.copyBytes(output, offset + cursor, arrayReserveList, 0, arrayCount);
        cursor += arrayCount;
        return PacketCodec.encode(0x91, 36, pageId, sessionId, requestCode, output, offset, cursor, 0);
    }

    public static int buildCommand12(int sessionId, int requestCode, int pageId,
            List<OrderRecord> records, int listSize, int indexCount, byte[] indexData,
            int changeCount, byte[] changeData, byte[] output, int offset) {
        // Capacity: 18 + 9 * listSize + 1 + indexCount
        if ((output.length - offset) < (18 + 9 * listSize + 1 + indexCount))
            return -1;
        // Same entry layout as command 36, followed by two counted arrays, index then change; two
        // records with counts 1 and 2 end cursor at 36 + 2 + 3 = 41.
        int cursor = 18;
        output[offset + 16] = (byte) listSize;
        for (OrderRecord record : records) {
            output[offset + cursor] = (byte) record.market;
            cursor++;
            byte[] codeBytes = nullToEmpty(record.code).getBytes();
            ByteUtils.copyBytes(output, offset + cursor, codeBytes, 0, Math.min(codeBytes.length, 8));
            cursor += 8;
        }
        output[offset + cursor] = (byte) indexCount;
        cursor++;
        ByteUtils.copyBytes(output, offset + cursor, indexData, 0, indexCount);
        cursor += indexCount;
        output[offset + cursor] = (byte) changeCount;
        cursor++;
        ByteUtils.copyBytes(output, offset + cursor, changeData, 0, changeCount);
        cursor += changeCount;
        return PacketCodec.encode(0x91, 12, pageId, sessionId, requestCode, output, offset, cursor, 0);
    }

    public static int buildCommand10(int sessionId, int requestCode, int pageId,
            int marketType, String stockCode, int p1, byte[] param1,
            int p2, byte[] param2, byte[] output, int offset) {
        // Capacity: 26 + p1 + 1 + p2
        if ((output.length - offset) < (26 + p1 + 1 + p2)) return -1;
        // Market at 16 and up to 8 code bytes at 17, then the two counted parameter blocks from
        // 25; p1 2 and p2 3 give length 26 + 2 + 1 + 3 = 32.
        output[offset + 16] = (byte) marketType;
        byte[] codeBytes = nullToEmpty(stockCode).getBytes();
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        output[offset + 25] = (byte) p1;
        ByteUtils.copyBytes(output, offset + 26, param1, 0, p1);
        output[offset + 26 + p1] = (byte) p2;
        ByteUtils.copyBytes(output, offset + 26 + p1 + 1, param2, 0, p2);
        return PacketCodec.encode(0x91, 10, pageId, sessionId, requestCode, output, offset, 26 + p1 + 1 + p2, 0);
    }

    public static int buildCommand26(int sessionId, int requestCode, int pageId,
            int first, int second, byte[] output, int offset) {
        // Fixed 32 bytes
        if ((output.length - offset) < 32) return -1;
        // The length covers 32 bytes from offset, of which this method writes only bytes 16 and
        // 17.
        output[offset + 16] = (byte) first;
        output[offset + 17] = (byte) second;
        return PacketCodec.encode(0x91, 26, pageId, sessionId, requestCode, output, offset, 32, 0);
    }

    /**
     * Builds command 53 from the version info fields; a negative buffer result is returned as is.
     */
    public static int buildCommand53(int sessionId, int requestCode, int pageId, VersionInfo info, byte[] out) {
        // The body is text that TextBuffer builds from numbered fields (number 5 is not used),
        // then copies into out from index 16 with at most out.length - 16 bytes of room.
        TextBuffer b = new TextBuffer();
        b.putIntPair(1, info.appId);
        b.putIntPair(2, info.platform);
        b.putFormattedPair(3, info.major, info.minor);
        b.putStringField(4, info.codeList);
        b.putIntPair(6, info.region);
        b.putIntPair(7, info.language);
        b.putIntPair(8, info.flags);
        b.putStringField(9, String.valueOf(info.build));
        int n = b.readInto(out, 16, out.length - 16);
        if (n < 0) {
            return n;
        }
        // Unlike the other builders it always starts at index 0 of out, and the length is the 16
        // leading bytes plus the n copied, so n of 40 gives 56.
        return PacketCodec.encode(0x91, 53, pageId, sessionId, requestCode, out, 0,
                16 + n, 0);
    }

    public static int buildCommand71(int sessionId, int requestCode, int pageId,
            BatchQuery query, byte[] output, int offset) {
        // Fixed part: kind at 16, up to 8 underlying code bytes at 17, market and flags at 25 and
        // 26, level and status at 28 and 29; byte 27 is not written.
        output[offset + 16] = (byte) query.kind;
        byte[] codeBytes = nullToEmpty(query.underlyingCode).getBytes();
        ByteUtils.copyBytes(output, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        output[offset + 25] = (byte) query.market;
        output[offset + 26] = (byte) query.flags;
        output[offset + 28] = (byte) query.level;
        output[offset + 29] = (byte) query.status;
        int cursor = 30;
        // Bytes 30 to 47 are zeroed, so the position count short lands at 48 and positions start
        // at 50.
        for (int i = 0; i < 18; i++) {
            output[offset + cursor + i] = 0;
        }
        cursor += 18;
        ByteUtils.writeShort(output, offset + cursor, query.positionCount);
        cursor += 2;
        // Each position takes 12 bytes: a 4-byte quantity parsed from holdQty, then up to 8
        // contract code bytes. A non-numeric or null holdQty throws NumberFormatException. The
        // short at 48 comes from positionCount, not the list size, and two positions end cursor at
        // 50 + 24 = 74.
        for (PositionInfo pos : query.positions) {
            ByteUtils.writeInt(output, offset + cursor, Integer.parseInt(pos.holdQty));
            cursor += 4;
            byte[] codeBytes2 = nullToEmpty(pos.contractCode).getBytes();
            ByteUtils.copyBytes(output, offset + cursor, codeBytes2, 0, Math.min(codeBytes2.length, 8));
            cursor += 8;
        }
        return PacketCodec.encode(0x91, 71, pageId, sessionId, requestCode, output, offset, cursor, 0);
    }
}
