package stub.server;

import app.dataset.ByteUtils;
import app.dataset.RecordSet;
import stub.server.Market.Instrument;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Quote port (行情): quote login [144,7], T-menu and heartbeat [145,26], batch quote [145,36].
 * Everything is computed from the market data.
 */
final class QuoteFunctions {
    /** Largest package body; DataClient takes at most 9100. */
    static final int MAX_BODY = 8000;

    private QuoteFunctions() {
    }

    static void install(Port port, StandInServer server) {
        Market market = server.market();

        // [144,7] 行情登录: request 71 passport (from [144,6]); reply 46 update URL (empty: no
        // update dialog), 28 update text, 38 notice, 74 marquee text
        port.on(144, 7, request -> {
            RecordSet in = request.recordSet();
            String passport = in.getString(71);
            if (!CertifyFunctions.validPassport(passport)) {
                server.log(port, "[144,7] refused passport '" + passport + "'");
                return Port.Reply.error(3, "通行证无效，请重新认证");
            }
            server.log(port, "[144,7] quote login, passport " + passport);
            RecordSet rs = new RecordSet();
            CertifyFunctions.putText(rs, 46, market.messages.updateUrl);
            CertifyFunctions.putText(rs, 28, market.messages.updateText);
            CertifyFunctions.putText(rs, 38, market.messages.notice);
            CertifyFunctions.putText(rs, 74, market.messages.marquee);
            return Port.Reply.of(rs);
        });

        // [145,26] T型菜单: body[0] market (0 = all; an underlying's market or its options'
        // market), body[1] reserved. Reply: 16-byte head (u16 total at 2, u16 count at 4), then
        // per underlying and expiry month 13 bytes: u8 market, code[8], i32 yyyyMM.
        // The DataClient heartbeat is the same request with page id 26; the app skips its reply,
        // so it gets the head only.
        port.on(145, 26, request -> {
            List<Object[]> entries = new ArrayList<>();
            int filter = request.body.length > 0 ? request.body[0] & 0xFF : 0;
            if (request.pageId() != 26) {
                for (Instrument u : market.underlyings()) {
                    if (filter == 0 || u.market == filter || hasOptionsOn(market, u, filter)) {
                        for (int month : market.monthsOf(u)) {
                            entries.add(new Object[]{u, month});
                        }
                    }
                }
                server.log(port, "[145,26] T-menu for market " + filter + ": " + entries.size() + " entries");
            }
            Out out = new Out();
            out.u8(filter).u8(request.body.length > 1 ? request.body[1] : 0)
                    .u16(entries.size()).u16(entries.size()).zeros(10);
            for (Object[] e : entries) {
                Instrument u = (Instrument) e[0];
                out.u8(u.market).text(u.code, 8, StandardCharsets.US_ASCII).i32((Integer) e[1]);
            }
            return Port.Reply.of(out.toBytes());
        });

        // [145,36] 批量行情: body u8 count, 1 byte skipped, count x (u8 market, code[8]),
        // u8 field count, field types. Reply: the known instruments in request order, with
        // the requested fields the parser knows (QuoteFields.list), split into packages.
        port.on(145, 36, request -> {
            byte[] b = request.body;
            int count = b[0] & 0xFF;
            int at = 2;
            List<Instrument> rows = new ArrayList<>();
            List<String> unknown = new ArrayList<>();
            for (int i = 0; i < count; i++, at += 9) {
                String code = new String(b, at + 1, ByteUtils.readLength(b, at + 1, 8), StandardCharsets.US_ASCII);
                Instrument s = market.find(b[at] & 0xFF, code);
                if (s != null) {
                    rows.add(s);
                } else {
                    unknown.add((b[at] & 0xFF) + ":" + code);
                }
            }
            byte[] types = withTerms(rows, knownTypes(b, at));
            server.log(port, "[145,36] batch quote: " + rows.size() + " of " + count + " codes, " + types.length + " fields"
                    + (unknown.isEmpty() ? "" : "; unknown " + unknown));
            return listReply(rows, types, market);
        });
    }

    private static boolean hasOptionsOn(Market market, Instrument u, int optionMarket) {
        for (Instrument o : market.optionsOf(u)) {
            if (o.market == optionMarket) {
                return true;
            }
        }
        return false;
    }

    /** The field list at b[at] (u8 count, types), without the types the parser can't read. */
    static byte[] knownTypes(byte[] b, int at) {
        int n = b[at] & 0xFF;
        Out out = new Out();
        for (int i = 0; i < n; i++) {
            if (QuoteFields.known(b[at + 1 + i])) {
                out.u8(b[at + 1 + i]);
            }
        }
        return out.toBytes();
    }

    /**
     * The types plus an option's terms (23 multiplier, 24 expiry, 26 strike) when the rows hold
     * an option: screens pairing option positions (组合申报) read them from any batch quote.
     */
    static byte[] withTerms(List<Instrument> rows, byte[] types) {
        boolean option = false;
        for (Instrument s : rows) {
            option |= s.isOption();
        }
        Out out = new Out().bytes(types, 0, types.length);
        for (byte term : new byte[]{23, 24, 26}) {
            boolean named = false;
            for (byte t : types) {
                named |= t == term;
            }
            if (option && !named) {
                out.u8(term);
            }
        }
        return out.toBytes();
    }

    /** A quote list in as many packages as it needs (each package a whole list). */
    static Port.Reply listReply(List<Instrument> rows, byte[] types, Market market) {
        int perPackage = Math.max(1, (MAX_BODY - 3 - types.length) / Math.max(1, QuoteFields.recordWidth(types)));
        Port.Reply reply = new Port.Reply();
        for (int from = 0; from < rows.size() || from == 0; from += perPackage) {
            List<Instrument> part = rows.subList(from, Math.min(rows.size(), from + perPackage));
            reply.packages.add(QuoteFields.list(part, types, market));
        }
        return reply;
    }
}
