package stub.server;

import stub.server.Market.Instrument;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The past of an instrument, which the data file does not hold: daily bars before the trading
 * day and the minute path of each day, made up from the instrument's day in the data file (the
 * trading day's bar is its open, high, low, last, volume, amount and open interest; the day
 * before closes at its pre-close). Deterministic: the same instrument and day give the same
 * numbers, so replies repeat. Sessions 9:30-11:30 and 13:00-15:00, 240 minutes; weekdays only.
 * Prices are plain decimals on the instrument's tick; volumes in the data file's units.
 */
final class QuoteHistory {
    static final int MINUTES = 240;
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private QuoteHistory() {
    }

    /** A bar: a day (time 0) or a span of minutes ending at time HHmm. */
    static final class Bar {
        int date;
        int time;
        double open, high, low, close, settle;
        long volume, openInterest;
        double amount;
        /** volume-weighted average price of the day up to this bar */
        double average;
    }

    /** Trading days an instrument has bars for: options and futures live shorter than the rest. */
    static int historyDays(Instrument s) {
        return s.isOption() ? 120 : s.type == 7 ? 250 : 2500;
    }

    /** Daily bars, oldest first, the last one the trading day. */
    static List<Bar> days(Instrument s, Market market) {
        int n = historyDays(s);
        double tick = tick(s);
        double sigma = s.isOption() ? 0.08 : s.type == 7 ? 0.012 : 0.015;
        // units of amount per volume x price (1 for shares; the multiplier for contracts)
        double amountPerValue = s.volume > 0 && s.last > 0 ? s.amount / (s.volume * s.last) : 1;
        List<Bar> out = new ArrayList<>();
        Bar today = new Bar();
        today.date = market.tradingDay;
        today.open = s.open;
        today.high = s.high;
        today.low = s.low;
        today.close = s.last;
        today.volume = s.volume;
        today.amount = s.amount;
        today.openInterest = s.openInterest;
        today.settle = s.settle > 0 ? s.settle : s.last;
        out.add(today);
        double close = s.isOption() && s.preSettle > 0 ? s.preSettle : s.preClose;
        long openInterest = s.preOpenInterest;
        LocalDate date = LocalDate.parse(String.valueOf(market.tradingDay), DAY);
        for (int k = 1; k < n; k++) {
            date = previousWeekday(date);
            Random rnd = random(s, toInt(date));
            Bar d = new Bar();
            d.date = toInt(date);
            d.close = round(close, tick);
            double change = clamp(rnd.nextGaussian() * sigma, -0.09, 0.09);
            double preClose = Math.max(tick, close / (1 + change));
            d.open = round(Math.max(tick, preClose * (1 + rnd.nextGaussian() * sigma / 4)), tick);
            d.high = round(Math.max(d.open, d.close) * (1 + Math.abs(rnd.nextGaussian()) * sigma / 2), tick);
            d.low = round(Math.max(tick, Math.min(d.open, d.close) * (1 - Math.abs(rnd.nextGaussian()) * sigma / 2)), tick);
            d.volume = Math.max(1, Math.round(s.volume * (0.5 + rnd.nextDouble())));
            d.amount = d.volume * (d.open + d.high + d.low + d.close) / 4 * amountPerValue;
            d.openInterest = openInterest;
            d.settle = d.close;
            out.add(d);
            close = preClose;
            openInterest = Math.max(0, Math.round(openInterest * (1 + rnd.nextGaussian() * 0.03)));
        }
        Collections.reverse(out);
        return out;
    }

    /** The day's 240 one-minute bars, their path running from the day's open to its close through its high and low. */
    static List<Bar> minutes(Instrument s, Bar day, long preOpenInterest) {
        Random rnd = random(s, day.date * 31L + 7);
        double tick = tick(s);
        double[] w = new double[MINUTES + 1];
        for (int i = 1; i <= MINUTES; i++) {
            w[i] = w[i - 1] + rnd.nextGaussian();
        }
        double[] p = new double[MINUTES + 1];
        double spread = 0;
        for (int i = 0; i <= MINUTES; i++) {
            w[i] -= w[MINUTES] * i / MINUTES;
            spread = Math.max(spread, Math.abs(w[i]));
        }
        double scale = spread == 0 ? 0 : (day.high - day.low) / spread;
        for (int i = 0; i <= MINUTES; i++) {
            p[i] = day.open + (day.close - day.open) * i / MINUTES + w[i] * scale;
        }
        fitExtremes(p, day, rnd);
        for (int i = 0; i <= MINUTES; i++) {
            p[i] = round(p[i], tick);
        }
        // volume heavier at the opening and the closing of each session
        double[] weight = new double[MINUTES];
        double sum = 0;
        for (int i = 0; i < MINUTES; i++) {
            int inSession = i % 120;
            weight[i] = (1 + 1.5 * Math.exp(-inSession / 15.0) + 0.8 * Math.exp(-(119 - inSession) / 15.0)) * (0.5 + rnd.nextDouble());
            sum += weight[i];
        }
        List<Bar> out = new ArrayList<>();
        long volumeLeft = day.volume;
        double valueSum = 0;
        for (int i = 0; i < MINUTES; i++) {
            valueSum += weight[i] / sum * day.volume * p[i + 1];
        }
        long cumVolume = 0;
        double cumValue = 0;
        for (int i = 0; i < MINUTES; i++) {
            Bar m = new Bar();
            m.date = day.date;
            m.time = minuteTime(i);
            m.open = p[i];
            m.close = p[i + 1];
            m.high = Math.max(m.open, m.close);
            m.low = Math.min(m.open, m.close);
            m.volume = i == MINUTES - 1 ? volumeLeft : Math.min(volumeLeft, (long) Math.floor(weight[i] / sum * day.volume));
            volumeLeft -= m.volume;
            m.amount = valueSum == 0 ? 0 : day.amount * (m.volume * m.close) / valueSum;
            cumVolume += m.volume;
            cumValue += m.volume * m.close;
            m.average = cumVolume == 0 ? m.close : cumValue / cumVolume;
            m.openInterest = preOpenInterest + (day.openInterest - preOpenInterest) * (i + 1) / MINUTES;
            m.settle = day.settle;
            out.add(m);
        }
        return out;
    }

    /** Bars of a period: 0 one minute, 4 five, 6 fifteen, 7 thirty, 5 sixty minutes; 1 day, 2 week, 3 month. */
    static List<Bar> bars(Instrument s, Market market, int period, int maxDate, int count) {
        List<Bar> days = days(s, market);
        List<Bar> upTo = new ArrayList<>();
        for (Bar d : days) {
            if (d.date <= maxDate) {
                upTo.add(d);
            }
        }
        int span = spanMinutes(period);
        if (span == 0) {
            List<Bar> out = period == 2 ? group(upTo, true) : period == 3 ? group(upTo, false) : upTo;
            return last(out, count);
        }
        int perDay = MINUTES / span;
        int needDays = Math.min(upTo.size(), (count + perDay - 1) / perDay + 1);
        List<Bar> out = new ArrayList<>();
        for (int k = upTo.size() - needDays; k < upTo.size(); k++) {
            long preOi = k > 0 ? upTo.get(k - 1).openInterest : upTo.get(k).openInterest;
            List<Bar> mins = minutes(s, upTo.get(k), preOi);
            for (int from = 0; from < MINUTES; from += span) {
                out.add(merge(mins.subList(from, from + span)));
            }
        }
        return last(out, count);
    }

    /** Minutes a bar of the period spans, 0 for day, week and month bars. */
    static int spanMinutes(int period) {
        switch (period) {
            case 0: return 1;
            case 4: return 5;
            case 6: return 15;
            case 7: return 30;
            case 5: return 60;
            default: return 0;
        }
    }

    /** HHmm at the end of minute i of the day (0: 09:31, 119: 11:30, 120: 13:01, 239: 15:00). */
    static int minuteTime(int i) {
        int m = i < 120 ? 9 * 60 + 31 + i : 13 * 60 + 1 + (i - 120);
        return m / 60 * 100 + m % 60;
    }

    /** Seconds since midnight at the end of minute i of the day. */
    static int minuteSeconds(int i) {
        int t = minuteTime(i);
        return (t / 100 * 60 + t % 100) * 60;
    }

    /** The trading day's minutes. */
    static List<Bar> today(Instrument s, Market market) {
        List<Bar> days = days(s, market);
        return minutes(s, days.get(days.size() - 1), s.preOpenInterest);
    }

    private static Bar merge(List<Bar> part) {
        Bar b = new Bar();
        Bar first = part.get(0);
        Bar end = part.get(part.size() - 1);
        b.date = end.date;
        b.time = end.time;
        b.open = first.open;
        b.close = end.close;
        b.high = first.high;
        b.low = first.low;
        for (Bar m : part) {
            b.high = Math.max(b.high, m.high);
            b.low = Math.min(b.low, m.low);
            b.volume += m.volume;
            b.amount += m.amount;
        }
        b.openInterest = end.openInterest;
        b.settle = end.settle;
        b.average = end.average;
        return b;
    }

    /** Day bars grouped by week (ISO) or by month, each dated by its last day. */
    private static List<Bar> group(List<Bar> days, boolean week) {
        List<Bar> out = new ArrayList<>();
        List<Bar> part = new ArrayList<>();
        int key = -1;
        for (Bar d : days) {
            LocalDate date = LocalDate.parse(String.valueOf(d.date), DAY);
            int k = week ? date.get(IsoFields.WEEK_BASED_YEAR) * 100 + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) : d.date / 100;
            if (k != key && !part.isEmpty()) {
                out.add(merge(part));
                part = new ArrayList<>();
            }
            key = k;
            part.add(d);
        }
        if (!part.isEmpty()) {
            out.add(merge(part));
        }
        return out;
    }

    /** Moves the path's highest point up to the day's high and its lowest down to the day's low. */
    private static void fitExtremes(double[] p, Bar day, Random rnd) {
        double top = Math.max(day.open, day.close);
        double bottom = Math.min(day.open, day.close);
        int hi = 1 + rnd.nextInt(MINUTES - 1);
        int lo = 1 + rnd.nextInt(MINUTES - 1);
        for (int i = 1; i < MINUTES; i++) {
            if (p[i] > p[hi]) {
                hi = i;
            }
            if (p[i] < p[lo]) {
                lo = i;
            }
        }
        double over = p[hi] - top;
        double under = bottom - p[lo];
        for (int i = 1; i < MINUTES; i++) {
            if (p[i] > top) {
                p[i] = over > 0 ? top + (p[i] - top) * (day.high - top) / over : top;
            } else if (p[i] < bottom) {
                p[i] = under > 0 ? bottom - (bottom - p[i]) * (bottom - day.low) / under : bottom;
            }
        }
        if (lo == hi) {
            lo = hi == 1 ? 2 : hi - 1;
        }
        p[hi] = day.high;
        p[lo] = day.low;
        p[0] = day.open;
        p[MINUTES] = day.close;
    }

    private static List<Bar> last(List<Bar> bars, int count) {
        return count <= 0 || count >= bars.size() ? bars : new ArrayList<>(bars.subList(bars.size() - count, bars.size()));
    }

    private static LocalDate previousWeekday(LocalDate d) {
        LocalDate p = d.minusDays(1);
        while (p.getDayOfWeek() == DayOfWeek.SATURDAY || p.getDayOfWeek() == DayOfWeek.SUNDAY) {
            p = p.minusDays(1);
        }
        return p;
    }

    private static int toInt(LocalDate d) {
        return Integer.parseInt(d.format(DAY));
    }

    private static Random random(Instrument s, long salt) {
        return new Random((s.market * 1_000_003L + s.code.hashCode()) * 1_000_033L + salt);
    }

    static double tick(Instrument s) {
        return Math.pow(10, -s.decimals);
    }

    private static double round(double price, double tick) {
        return Math.max(tick, Math.round(price / tick) * tick);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
