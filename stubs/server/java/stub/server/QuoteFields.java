package stub.server;

import stub.server.Market.Instrument;

/**
 * Writes quote records as typed-field lists, the form QuotePacketParser reads: the caller names
 * the field types, each record carries the values in that order, at the widths of the parser.
 * Values come from the instrument; what the data file does not hold is sent as 0.
 */
final class QuoteFields {
    private QuoteFields() {
    }

    /** Whether the parser knows the type (an unknown type would shift every later value). */
    static boolean known(byte type) {
        return width(type) > 0;
    }

    static int width(byte type) {
        switch (type) {
            case -96: return 21;
            case -95: return 16;
            case -86: return 12;
            case -66: return 16;
            case -93: case -85: case -84: case -83: case -82: case -81: case -80: case -79:
            case -78: case -77: case -76: case -75: case -74: case -73: case -68: case -67:
                return 4;
            case 1: case 2: case 3: case 4: case 5: case 14: case 15: case 16: case 17: case 18:
            case 23: case 24: case 25: case 26: case 40: case 46: case 70: case 71: case 72: case 73:
                return 4;
            case 6: case 7: case 8: case 60: case 61: case 62: case 75: case 80: case 83: case 84: case 85:
                return 8;
            case 9: case 11: case 13: case 27: case 31:
                return 1;
            case 10: case 22: case 29:
                return 8;
            case 12: return 16;
            case 19: return 3;
            case 30: return 32;
            case 32: return 40;
            case 42: case 43: case 44: return 2;
            case 74: return 120;
            default: return 0;
        }
    }

    /** Appends the value of one field of one instrument. */
    static void write(Out out, byte type, Instrument s, Market market) {
        Instrument u = s.isOption() ? market.find(s.underlyingMarket, s.underlying) : null;
        switch (type) {
            case 1: out.i32(s.scaled(s.preClose)); break;
            case 2: out.i32(s.scaled(s.open)); break;
            case 3: out.i32(s.scaled(s.high)); break;
            case 4: out.i32(s.scaled(s.low)); break;
            case 5: out.i32(s.scaled(s.last)); break;
            case 6: out.i64(s.volume * lot(s)); break;
            case 7: out.i64(Math.round(s.amount)); break;
            case 9: out.u8(s.market); break;
            case 10: out.text(s.code, 8, Out.GBK); break;
            case 11: out.u8(s.type); break;
            case 12: out.text(s.name, 16, Out.GBK); break;
            case 13: out.u8(s.decimals); break;
            case 14: out.i32(s.scaled(s.limitUp)); break;
            case 15: out.i32(s.scaled(s.limitDown)); break;
            case 16: out.i32(s.scaled(s.settle)); break;
            case 17: out.i32(s.volume == 0 ? 0 : s.scaled(s.amount / s.volume)); break;
            case 18: out.i32(s.scaled(s.preSettle)); break;
            // price decimals, then shares per lot (contract unit for options)
            case 19: out.u8(s.decimals).u16(s.unit); break;
            // call 0 / put 1, exercise style 0 (European), flags, then 'H' at the at-the-money
            // strike of the underlying and month (平值), 4 reserved
            case 22: out.u8(s.isOption() && "P".equals(s.kind) ? 1 : 0).zeros(2).u8(atTheMoney(s, u, market) ? 'H' : 0).zeros(4); break;
            case 23: out.i32(s.unit); break;
            case 24: out.i32(s.expiry); break;
            case 25: out.i32(s.isOption() ? market.daysLeft(s) : 0); break;
            case 26: out.i32(s.scaled(s.strike)); break;
            case 30: out.text(s.name, 32, Out.GBK); break;
            case 31: out.u8(s.suspended ? 1 : 0); break;
            case 32: out.text(s.fullName != null ? s.fullName : s.name, 40, Out.GBK); break;
            case 60: out.i64(s.openInterest * lot(s)); break;
            case 61: out.i64(s.preOpenInterest * lot(s)); break;
            case 62: out.i64((s.openInterest - s.preOpenInterest) * lot(s)); break;
            case 70: out.i32(level(s, s.bids, 0)); break;
            case 71: out.i32(level(s, s.asks, 0)); break;
            case 74:
                for (int k = 0; k < 5; k++) {
                    out.i32(level(s, s.bids, k)).i64(volume(s.bids, k) * lot(s));
                }
                for (int k = 0; k < 5; k++) {
                    out.i32(level(s, s.asks, k)).i64(volume(s.asks, k) * lot(s));
                }
                break;
            // option values against the underlying's last price
            case -85: out.i32(u == null ? 0 : s.scaled(intrinsic(s, u))); break;
            case -84: out.i32(u == null ? 0 : s.scaled(Math.max(0, s.last - intrinsic(s, u)))); break;
            case -68: out.i32(u == null ? 0 : u.scaled(u.last)); break;
            case -67: out.i32(u == null ? 0 : u.scaled(u.last - u.preClose)); break;
            case -66: out.text(u == null ? "" : u.code, 16, Out.GBK); break;
            default: out.zeros(width(type)); break;
        }
    }

    /**
     * Volumes go out in shares: the app divides them by field 19's unit to show lots, and that
     * unit is the contract multiplier for options and futures, whose data holds contracts.
     */
    static long lot(Instrument s) {
        return s.isOption() || s.type == 7 ? s.unit : 1;
    }

    private static double intrinsic(Instrument option, Instrument u) {
        return Math.max(0, "P".equals(option.kind) ? option.strike - u.last : u.last - option.strike);
    }

    private static int level(Instrument s, double[][] book, int k) {
        return book != null && k < book.length ? s.scaled(book[k][0]) : 0;
    }

    private static long volume(double[][] book, int k) {
        return book != null && k < book.length ? (long) book[k][1] : 0;
    }

    /**
     * A list reply body as parseStockList/parseStockListAlt read it:
     * u16 count, u8 field count, the field types, then the records.
     */
    static byte[] list(java.util.List<Instrument> rows, byte[] types, Market market) {
        Out out = new Out();
        out.u16(rows.size()).u8(types.length).bytes(types, 0, types.length);
        for (Instrument s : rows) {
            for (byte t : types) {
                write(out, t, s, market);
            }
        }
        return out.toBytes();
    }

    /**
     * The field list led by market, code and name (9, 10, 30) where the request did not name
     * them: the app's screens need them to know which instrument a record is.
     */
    static byte[] keyed(byte[] types) {
        Out out = new Out();
        for (byte key : new byte[]{9, 10, 30}) {
            boolean named = false;
            for (byte t : types) {
                named |= t == key;
            }
            if (!named) {
                out.u8(key);
            }
        }
        return out.bytes(types, 0, types.length).toBytes();
    }

    /** Bytes of one record, to size packages. */
    static int recordWidth(byte[] types) {
        int n = 0;
        for (byte t : types) {
            n += width(t);
        }
        return n;
    }

    /** Whether the option's strike is the one of its month nearest the underlying's last price. */
    private static boolean atTheMoney(Instrument s, Instrument u, Market market) {
        if (u == null) {
            return false;
        }
        double nearest = Double.NaN;
        for (Instrument o : market.optionsOf(u)) {
            if (o.month() == s.month() && (Double.isNaN(nearest) || Math.abs(o.strike - u.last) < Math.abs(nearest - u.last))) {
                nearest = o.strike;
            }
        }
        return s.strike == nearest;
    }
}
