/*
 * Turns caller data into request packets for a DataClient. Each static sender picks a list of
 * field ids and has the matching PacketBuilder.buildCommandNN encode it into a local buffer at
 * offset 0, together with the client's sessionId, requestCode and a mode value. It then passes the
 * returned byte count to dataClient.sendData. The client's pageId and requestCode are state shared
 * by all senders: each sender that reaches its builder advances requestCode by one, and senders
 * that never assign pageId encode whatever an earlier call left, so call order decides their mode.
 * Methods taking a mode argument always encode that argument.
 */
package app.dataset;

import com.sellalia.common.bean.ConfigBean;
import com.sellalia.common.bean.HeaderInfo;
import com.sellalia.common.bean.OrderPolicy;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionSearch;
import com.sellalia.common.bean.ProtocolHeader;
import com.sellalia.common.bean.StatusRecord;
import com.sellalia.common.bean.StatusRecordEx;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.utils.LogUtil;

import app.query.BatchQuery;

import java.util.Iterator;
import java.util.List;

/**
 * Each sender builds a packet into its own fixed 9000-byte buffer, sets dataClient.pageId, and
 * passes the current requestCode before incrementing it. sendBoardRequest differs
 * and passes the already incremented value.
 */
public class RequestBuilder {
    /**
     * Log tag for every sender except sendVersionRequest, which logs nothing; the bracketed text
     * in each message pairs a fixed 145 with the command number of the builder that sender uses.
     */
    private static final String TAG = "h";

    public static void sendRequestByType(DataClient dataClient, ConfigBean config, int mode) {
        LogUtil.logWarnWithTag(TAG, "[145,32]");
        // buildCommand32 is given both copies of the field list and must fit the packet within
        // these 9000 bytes.
        byte[] buffer = new byte[9000];
        // The same ten ids are handed to the builder as both lists, and the two sibling senders
        // below use an identical list, so the three differ only in the mode they encode.
        byte[] fields = {1,2,3,4,5,6,16,17,29,28};
        // pageId is stored as 32, but the caller's mode, not pageId, goes into the packet.
        dataClient.pageId = 32;
        int len = PacketBuilder.buildCommand32(dataClient.sessionId, dataClient.requestCode++, mode, config, fields.length, fields, fields.length, fields, buffer, 0);
        // sendData receives exactly len bytes from offset 0, so the unused tail of the buffer is
        // never sent.
        dataClient.sendData(buffer, 0, len);
    }

    /**
     * pageId is assigned before it is read, so the encoded mode is always 32 whatever earlier
     * senders left behind.
     */
    public static void sendRequestWithCurrentType(DataClient dataClient, ConfigBean config) {
        LogUtil.logWarnWithTag(TAG, "[145,32]");
        byte[] buffer = new byte[9000];
        byte[] fields = {1,2,3,4,5,6,16,17,29,28};
        dataClient.pageId = 32;
        int len = PacketBuilder.buildCommand32(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, config, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequestDefault(DataClient dataClient, ConfigBean config) {
        LogUtil.logWarnWithTag(TAG, "[145,32]");
        byte[] buffer = new byte[9000];
        byte[] fields = {1,2,3,4,5,6,16,17,29,28};
        // Unlike its siblings, this stores 99 in pageId and sends that value as the packet mode.
        dataClient.pageId = 99;
        int len = PacketBuilder.buildCommand32(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, config, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendBatchRequest(DataClient dataClient, List<StockData> stocks, List<Integer> codes) {
        LogUtil.logWarnWithTag(TAG, "[145,36]");
        byte[] buffer = new byte[9000];
        // Null or empty codes return before pageId or requestCode change, so nothing is sent. A null
        // stocks list is not checked and throws at stocks.size().
        if (codes == null || codes.size() == 0) {
            return;
        }

        byte[] codeBytes = new byte[codes.size()];
        int i = 0;
        for (Iterator<Integer> it = codes.iterator(); it.hasNext(); i++) {
            // Each code is narrowed to a byte that keeps only its low 8 bits: 200 becomes -56 and
            // 300 becomes 44, so codes must lie in 0..255 to keep their value.
            codeBytes[i] = (byte) it.next().intValue();
        }
        dataClient.pageId = 36;
        int len = PacketBuilder.buildCommand36(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, stocks, stocks.size(), codeBytes.length, codeBytes, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    /**
     * buildCommand33 receives this eight-id list once, unlike the 32 builder, which receives its
     * list twice.
     */
    public static void sendQuery33(DataClient dataClient, StatusRecordEx record) {
        LogUtil.logWarnWithTag(TAG, "[145,33]");
        byte[] buffer = new byte[9000];
        byte[] fields = {1, 2, 3, 4, 5, 9, 20, 22};

        dataClient.pageId = 33;
        int len = PacketBuilder.buildCommand33(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, record, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendQuery33WithType(DataClient dataClient, StatusRecordEx record, int mode) {
        LogUtil.logWarnWithTag(TAG, "[145,33]");
        byte[] buffer = new byte[9000];
        byte[] fields = {1, 2, 3, 4, 5, 9, 20, 22};

        dataClient.pageId = 33;
        // pageId records 33 while the explicit mode is what gets encoded. The same pattern holds
        // for the other WithType variants.
        int len = PacketBuilder.buildCommand33(dataClient.sessionId, dataClient.requestCode++, mode, record, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequest16(DataClient dataClient, OrderPolicy policy) {
        LogUtil.logWarnWithTag(TAG, "[145,16]");
        byte[] buffer = new byte[9000];
        byte[] fields = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        dataClient.pageId = 16;
        int len = PacketBuilder.buildCommand16(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, policy, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequest16WithType(DataClient dataClient, OrderPolicy policy, int mode) {
        LogUtil.logWarnWithTag(TAG, "[145,16]");
        byte[] buffer = new byte[9000];
        byte[] fields = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        dataClient.pageId = 16;
        int len = PacketBuilder.buildCommand16(dataClient.sessionId, dataClient.requestCode++, mode, policy, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequest14(DataClient dataClient, StatusRecord record) {
        LogUtil.logWarnWithTag(TAG, "[145,14]");
        byte[] buffer = new byte[9000];
        // The seven ids go to the builder in this exact order, unsorted, and sendRequest14WithType
        // passes the same order.
        byte[] fields = {6, 2, 4, 9, 7, 8, 3};

        dataClient.pageId = 14;
        int len = PacketBuilder.buildCommand14(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, record, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequest14WithType(DataClient dataClient, StatusRecord record, int mode) {
        LogUtil.logWarnWithTag(TAG, "[145,14]");
        byte[] buffer = new byte[9000];
        byte[] fields = {6, 2, 4, 9, 7, 8, 3};

        dataClient.pageId = 14;
        int len = PacketBuilder.buildCommand14(dataClient.sessionId, dataClient.requestCode++, mode, record, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    /**
     * codes must be non-null because its size sizes fields. Duplicates are kept, so codes [5, 5]
     * give a 10-byte list.
     */
    public static void sendSortRequest12(DataClient dataClient, List<OrderRecord> orders, List<Integer> codes) {
        LogUtil.logWarnWithTag(TAG, "[145,12]");
        byte[] buffer = new byte[9000];
        // Both i and its copy i2 start at 8, the first slot after the fixed prefix, so the
        // caller's codes are appended in iteration order and narrowed as in sendBatchRequest.
        int i = 8;
        byte[] fields = new byte[8 + codes.size()];
        fields[0] = 1;
        fields[1] = 9;
        fields[2] = 10;
        fields[3] = 11;
        fields[4] = 19;
        fields[5] = 22;
        fields[6] = 32;
        fields[7] = -68;

        int i2 = i;
        for (Iterator<Integer> it = codes.iterator(); it.hasNext(); i2++) {
            fields[i2] = (byte) it.next().intValue();
        }

        dataClient.pageId = 12;
        // The finished list, prefix plus codes, is passed as both lists, and orders.size()
        // supplies the order count, so orders must also be non-null.
        int len = PacketBuilder.buildCommand12(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, orders, orders.size(), fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequest29(DataClient dataClient, HeaderInfo header, List<Integer> codes) {
        LogUtil.logWarnWithTag(TAG, "[145,29]");
        // Only null is rejected; an empty list still sends a packet with a zero-length field
        // array.
        if (codes == null) {
            return;
        }
        byte[] buffer = new byte[9000];

        byte[] fields = new byte[codes.size()];
        int i = 0;
        for (Iterator<Integer> it = codes.iterator(); it.hasNext(); i++) {
            fields[i] = (byte) it.next().intValue();
        }

        dataClient.pageId = 29;
        int len = PacketBuilder.buildCommand29(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, header, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRequest28(DataClient dataClient, PositionSearch search, List<Integer> codes) {
        LogUtil.logWarnWithTag(TAG, "[145,28]");
        byte[] buffer = new byte[9000];
        // As in sendSortRequest12, codes must be non-null; they start at index 9 here, after nine
        // fixed ids.
        int i = 9;
        // This has the same 8-byte prefix layout as sendSortRequest12, except the first entry is
        // -93 (that is, 163) instead of 1, and 18 (昨结, the base of an option's change) follows.
        byte[] fields = new byte[9 + codes.size()];
        fields[0] = -93;
        fields[1] = 9;
        fields[2] = 10;
        fields[3] = 11;
        fields[4] = 19;
        fields[5] = 22;
        fields[6] = 32;
        fields[7] = -68;
        fields[8] = 18;

        int i2 = i;
        for (Iterator<Integer> it = codes.iterator(); it.hasNext(); i2++) {
            fields[i2] = (byte) it.next().intValue();
        }

        dataClient.pageId = 28;
        int len = PacketBuilder.buildCommand28(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, search, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRankRequest(DataClient dataClient, ProtocolHeader header, List<Integer> codes) {
        LogUtil.logWarnWithTag(TAG, "[145,17] 请求排名数据");
        byte[] buffer = new byte[9000];
        // Nine fixed ids precede the caller's codes. For codes [4, 200] the list is 11 bytes, with
        // fields[9] = 4 and fields[10] = -56.
        byte[] fields = new byte[9 + codes.size()];
        fields[0] = 1;
        fields[1] = 9;
        fields[2] = 10;
        fields[3] = 11;
        fields[4] = 19;
        fields[5] = 22;
        fields[6] = 32;
        fields[7] = -68;
        fields[8] = -93;

        int j = 9;
        for (Iterator<Integer> it = codes.iterator(); it.hasNext(); j++) {
            fields[j] = (byte) it.next().intValue();
        }

        dataClient.pageId = 17;
        int len = PacketBuilder.buildCommand17(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, header, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    /**
     * Builds exactly the list sendRankRequest builds; only the mode differs.
     */
    public static void sendRankRequestWithType(DataClient dataClient, ProtocolHeader header, List<Integer> codes, int mode) {
        LogUtil.logWarnWithTag(TAG, "[145,17] 请求排名数据");
        byte[] buffer = new byte[9000];
        byte[] fields = new byte[9 + codes.size()];
        fields[0] = 1;
        fields[1] = 9;
        fields[2] = 10;
        fields[3] = 11;
        fields[4] = 19;
        fields[5] = 22;
        fields[6] = 32;
        fields[7] = -68;
        fields[8] = -93;

        int j = 9;
        for (Iterator<Integer> it = codes.iterator(); it.hasNext(); j++) {
            fields[j] = (byte) it.next().intValue();
        }

        // Here pageId takes the caller's mode, so later senders that reuse pageId inherit it.
        dataClient.pageId = mode;
        int len = PacketBuilder.buildCommand17(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, header, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendRankRequestRaw(DataClient dataClient, ProtocolHeader header, int mode, byte[] data1, byte[] data2) {
        byte[] buffer = new byte[9000];
        // header is read for this log line first, so a null header throws before pageId or
        // requestCode change.
        LogUtil.logWarnWithTag(TAG, "[145,17]--->market" + (int) header.market + ", stocktype = " + (int) header.stockType + ", sorttype = "
                + (int) header.sortType + ", start = " + (int) header.start + ", num = " + (int) header.num);

        dataClient.pageId = mode;
        // data2 fills the builder's first list slot and data1 the second, the reverse of their
        // parameter order. Neither may be null, because their lengths are read.
        int len = PacketBuilder.buildCommand17(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, header, data2.length, data2, data1.length, data1, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static int sendCodeRequest(DataClient dataClient, String code) {
        LogUtil.logWarnWithTag(TAG, "[145,11]--->code" + code);
        byte[] buffer = new byte[9000];

        // pageId is set to 19 here, while sendCodeRequestWithMarket uses 11; the return value is
        // always 0.
        dataClient.pageId = 19;
        // code is passed to the builder unchanged; in the log above, a null code is concatenated
        // as the text null.
        int len = PacketBuilder.buildCommand11(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, code, buffer, 0);
        dataClient.sendData(buffer, 0, len);
        return 0;
    }

    public static int sendCodeRequestWithMarket(DataClient dataClient, String code, byte[] market) {
        // Reading market.length for the log makes a null market throw before pageId or requestCode
        // change.
        LogUtil.logWarnWithTag(TAG, "[145,11]--->code:" + code + " market num:" + market.length);
        byte[] buffer = new byte[9000];

        dataClient.pageId = 11;
        int len = PacketBuilder.buildCommand11Reply(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, code, market, buffer, 0);
        dataClient.sendData(buffer, 0, len);
        return 0;
    }

    public static int sendBoardRequest(DataClient dataClient, String boardId, int stockType, int flag, int startPos, int count, byte[] extra) {
        byte[] buffer = new byte[9000];

        dataClient.pageId = 19;
        // The increment happens before the builder reads the counter. A counter at 7 becomes 8 and
        // the packet carries 8, where the other senders would encode 7.
        dataClient.requestCode++;
        LogUtil.logWarnWithTag(TAG, "[145,24]--->boardID" + boardId + ", stocktype = " + stockType + ", flag_ts = " + flag
                + ", startpos = " + startPos + ", num = " + count);
        // extra.length is read only after pageId and requestCode have changed, so a null extra
        // leaves the counter advanced with nothing sent.
        int len = PacketBuilder.buildCommand24(dataClient.sessionId, dataClient.requestCode, dataClient.pageId,
                boardId, stockType, flag, startPos, count, "", extra.length, extra, buffer, 0);
        dataClient.sendData(buffer, 0, len);
        return 0;
    }

    public static void sendUserListRequest(DataClient dataClient, StockItem info, List<Integer> marketList, boolean hasMarket) {
        LogUtil.logWarnWithTag(TAG, "[145,27]");
        byte[] buffer = new byte[9000];
        // marketList must be non-null even when hasMarket is false, because its size sizes fields
        // before the flag is consulted. Eleven fixed ids precede the markets, so three markets
        // give a 14-byte array.
        byte[] fields = new byte[11 + marketList.size()];
        fields[0] = -93;
        fields[1] = 9;
        fields[2] = 10;
        fields[3] = 11;
        fields[4] = 19;
        fields[5] = 31;
        fields[6] = 22;
        fields[7] = 32;
        fields[8] = -68;
        fields[9] = -86;
        fields[10] = 18;

        int i = 11;
        for (Iterator<Integer> it = marketList.iterator(); it.hasNext(); i++) {
            fields[i] = (byte) it.next().intValue();
        }

        dataClient.pageId = 27;
        // When hasMarket is false, both lists reach the builder as length 0 and null, so the
        // prefix and markets are built but not encoded.
        int len = PacketBuilder.buildCommand27(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, info,
                hasMarket ? fields.length : 0, hasMarket ? fields : null, hasMarket ? fields.length : 0, hasMarket ? fields : null, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendIntPairRequest(DataClient dataClient, int val1, int val2) {
        LogUtil.logWarnWithTag(TAG, "[145,26]");
        byte[] buffer = new byte[9000];

        // pageId is not reassigned, so this packet carries whatever mode the previous sender left.
        int len = PacketBuilder.buildCommand26(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, val1, val2, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendIntStringRequest(DataClient dataClient, int key, String value) {
        LogUtil.logWarnWithTag(TAG, "[145,10]");
        byte[] buffer = new byte[9000];

        // Entries are not deduplicated: 83, 84 and 16 each occur twice, so fields.length is 59 and
        // each repeat reaches the builder.
        byte[] fields = {1, 2, 3, 4, 5, 7, 62, 75, 83, 84, 9, 10, 32, 14, 15, 16, 8, 27, 29, 18, 17, 23, 19,
                -66, -67, 74, 70, 71, -93, 60, 61, 72, 73, -73, -79, -96, 6,
                -85, -84, -83, -82, -81, -80, -78, -77, -76, -75, -74, 11, 85, 83, 84, 80, 40, 25, 24, 22, 16, -86};


        // No pageId is assigned, so the encoded mode is whatever the last sender stored; a call
        // made after sendRequest14 encodes 14.
        int len = PacketBuilder.buildCommand10(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, key, value, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    /**
     * Encodes the caller's mode and, unlike the other mode-taking senders, leaves pageId
     * untouched.
     */
    public static void sendIntStringRequestWithType(DataClient dataClient, int key, String value, int mode) {
        LogUtil.logWarnWithTag(TAG, "[145,10]");
        byte[] buffer = new byte[9000];

        byte[] fields = {1, 2, 3, 4, 5, 7, 62, 75, 83, 84, 9, 10, 32, 14, 15, 16, 8, 27, 29, 18, 17, 23, 19,
                -66, -67, 74, 70, 71, -93, 60, 61, 72, 73, -73, -79, -96, 6,
                -85, -84, -83, -82, -81, -80, -78, -77, -76, -75, -74, 11, 85, 83, 84, 80, 40, 25, 24, 22, 16, -86};

        int len = PacketBuilder.buildCommand10(dataClient.sessionId, dataClient.requestCode++, mode, key, value, fields.length, fields, fields.length, fields, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendVersionRequest(DataClient dataClient, VersionInfo version) {
        byte[] buffer = new byte[9000];
        // This also reuses the current pageId, and this builder takes no buffer offset.
        int len = PacketBuilder.buildCommand53(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, version, buffer);
        dataClient.sendData(buffer, 0, len);
    }

    public static void sendPacketRequest(DataClient dataClient, BatchQuery query) {
        LogUtil.logWarnWithTag(TAG, "[145,71]");
        byte[] buffer = new byte[9000];
        // Like sendIntPairRequest, this reuses the stored pageId and hands the whole BatchQuery to
        // the builder, with no field list.
        int len = PacketBuilder.buildCommand71(dataClient.sessionId, dataClient.requestCode++, dataClient.pageId, query, buffer, 0);
        dataClient.sendData(buffer, 0, len);
    }
}
