package stub.server;

import stub.server.Market.Instrument;

import java.util.ArrayList;
import java.util.List;

/**
 * Quote port, important notices (重要通告查询) [145,29]: the instruments that have a notice
 * (suspended ones, "suspended" in the data file), a page at a time, with the fields the app asks
 * for (trade.cfg [opt_重要通告查询]).
 */
final class NoticeFunctions {
    private NoticeFunctions() {
    }

    static void install(Port port, StandInServer server) {
        Market market = server.market();

        // [145,29]: body u8 flag, 20-byte list key, u16 first row (from 0) at 21, u16 rows at 23,
        // u8 field count at 32, the field types from 33. Reply (QuotePacketParser.parseResultSet):
        // the flag, the key, u16 total at 21, u16 first row at 23, u16 rows at 25, u8 field count
        // at 32, the types, then the records.
        port.on(145, 29, request -> {
            byte[] b = request.body;
            int start = u16(b, 21);
            int count = u16(b, 23);
            byte[] types = QuoteFunctions.knownTypes(b, 32);
            List<Instrument> notices = new ArrayList<>();
            synchronized (market) {
                for (Instrument i : market.instruments) {
                    if (i.suspended) {
                        notices.add(i);
                    }
                }
            }
            List<Instrument> page = notices.subList(Math.min(start, notices.size()), Math.min(notices.size(), start + count));
            Out out = new Out();
            out.u8(b[0]).bytes(b, 1, 20).u16(notices.size()).u16(start).u16(page.size()).zeros(5)
                    .u8(types.length).bytes(types, 0, types.length);
            for (Instrument i : page) {
                for (byte t : types) {
                    QuoteFields.write(out, t, i, market);
                }
            }
            server.log(port, "[145,29] notices from " + start + ": " + page.size() + " of " + notices.size());
            return Port.Reply.of(out.toBytes());
        });
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }
}
