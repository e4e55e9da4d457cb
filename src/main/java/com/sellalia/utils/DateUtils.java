/*
 * Converts between the date forms used across the app: yyyyMMdd strings, ints holding either a
 * plain yyyyMMdd number or a bit-packed date and time, second counts and HHmmss ints. The outputs
 * are display strings or Calendar comparisons. Each call builds its own SimpleDateFormat, so
 * results follow the device's default time zone and locale. today() supplies the reference date
 * for daysBeforeToday and buildDaysLabel. In daysBetween, the isSame checks, dateBeforeDays and
 * reformatDate, a parse failure becomes 0, false, today or an empty string instead of an
 * exception.
 */
package com.sellalia.utils;

import android.content.Context;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化帮助类
 */
public class DateUtils {
    /**
     * Takes the first four digits as the year and digits five and six as the month, so 202403 and
     * 20240305 both give 2024年3月. A month outside 01 to 12 returns an empty string, and an int
     * with fewer than six digits makes substring throw.
     */
    public static String chineseYearMonth(int date) {
        String d = String.valueOf(date);
        String year = d.substring(0, 4) + "年";
        String month = d.substring(4, 6);
        if (month.equals("01")) {
            return year + "1月";
        }else if (month.equals("02")) {
            return year + "2月";
        }else if (month.equals("03")) {
            return year + "3月";
        }else if (month.equals("04")) {
            return year + "4月";
        }else if (month.equals("05")) {
            return year + "5月";
        }else if (month.equals("06")) {
            return year + "6月";
        }else if (month.equals("07")) {
            return year + "7月";
        }else if (month.equals("08")) {
            return year + "8月";
        }else if (month.equals("09")) {
            return year + "9月";
        }else if (month.equals("10")) {
            return year + "10月";
        }else if (month.equals("11")) {
            return year + "11月";
        }else if (month.equals("12")) {
            return year + "12月";
        }
        return "";
    }

    /**
     * The days string must match the sdf pattern. If it does not, date stays null and
     * Calendar.setTime then throws a NullPointerException.
     */
    public static Calendar parseCalendar(String days, String sdf) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(sdf);
        Date date = null;
        try {
            date = dateFormat.parse(days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Uses the same digit slice as chineseYearMonth but drops the year, so 20240305 gives 3月.
     */
    public static String chineseMonth(int date) {
        String month = String.valueOf(date).substring(4, 6);
        if (month.equals("01")) {
            return "1月";
        }else if (month.equals("02")) {
            return "2月";
        }else if (month.equals("03")) {
            return "3月";
        }else if (month.equals("04")) {
            return "4月";
        }else if (month.equals("05")) {
            return "5月";
        }else if (month.equals("06")) {
            return "6月";
        }else if (month.equals("07")) {
            return "7月";
        }else if (month.equals("08")) {
            return "8月";
        }else if (month.equals("09")) {
            return "9月";
        }else if (month.equals("10")) {
            return "10月";
        }else if (month.equals("11")) {
            return "11月";
        }else if (month.equals("12")) {
            return "12月";
        }
        return "";
    }

    /**
     * 返回 smdate 减去 bdate 的天数，出错时返回0
     */
    public static int daysBetween(String smdate, String bdate) {
        int betweenDays = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // Truncating division of the millisecond gap. For example, smdate 20240310 and bdate
            // 20240301 give 9, and swapping them gives -9.
            long betweenDays1 = (time1 - time2) / 86400000L;
            // A value outside the int range makes parseInt throw, and the catch turns that into 0.
            betweenDays = Integer.parseInt(String.valueOf(betweenDays1));
        } catch (Exception e) {
            return 0;
        }
        return betweenDays;
    }

    public static String formatCompactDate(int date) {
        String strResult;
        // Eight digits or fewer is treated as an already plain yyyyMMdd number and returned as
        // text. Longer ints are decoded as a packed value.
        if (String.valueOf(date).length() <= 8) {
            strResult = String.valueOf(date);
        } else {
            // The packed layout is: year in bits 20 and up, month in bits 16-19, day in bits
            // 11-15, hour in bits 6-10 and minute in bits 0-5.
            // (2024<<20)|(3<<16)|(5<<11)|(9<<6)|30 = 2122525278 gives "20240305".
            int day = date << 16 >>> 27;
            int month = date << 12 >>> 28;
            int year = date >>> 20;
            String strMon = String.valueOf(month);
            String strDay = String.valueOf(day);
            if (month < 10) {
                strMon = String.valueOf(0) + String.valueOf(month);
            }
            if (day < 10) {
                strDay = String.valueOf(0) + String.valueOf(day);
            }
            strResult = String.valueOf(year) + strMon + strDay;
        }

        return strResult;
    }

    public static String formatMonthDay(int date) {
        String strResult;
        if (String.valueOf(date).length() <= 8) {
            // A plain yyyyMMdd like 20240305 gives "03-05". A packed value instead gives
            // hour:minute from the low bits, so the example 2122525278 gives "09:30".
            strResult = String.valueOf(date).substring(4, 6) + "-" + String.valueOf(date).substring(6, 8);
        } else {
            strResult = padTwoDigits(date << 21 >>> 27) + ":" + padTwoDigits(date << 26 >>> 26);
        }

        return strResult;
    }

    public static String formatDateTime(int date) {
        String strResult;
        if (String.valueOf(date).length() <= 8) {
            try {
                // The catch covers plain ints shorter than eight digits, whose substring would
                // throw; 2024 comes back as "2024".
                strResult = String.valueOf(date).substring(0, 4) + "/" + String.valueOf(date).substring(4, 6) + "/" + String.valueOf(date).substring(6, 8);
            } catch (Exception e) {
                strResult = String.valueOf(date);
            }
        } else {
            // The packed layout matches formatCompactDate, so 2122525278 gives "2024/03/05 09:30".
            int day = date << 16 >>> 27;
            int month = date << 12 >>> 28;
            int year = date >>> 20;
            int hour = date << 21 >>> 27;
            int minute = date << 26 >>> 26;
            strResult = String.valueOf(year) + "/" + padTwoDigits(month) + "/" + padTwoDigits(day) + " " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
        }

        return strResult;
    }

    public static String formatDuration(int seconds) {
        String strResult;
        // Zero or negative input shows "00:00". Under an hour the format is mm:ss, so 125 gives
        // "02:05".
        if (seconds <= 0) {
            strResult = "00:00";
        } else {
            int minute = seconds / 60;
            int second;
            if (minute < 60) {
                second = seconds % 60;
                strResult = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                int hour = minute / 60;
                // From 360000 seconds (100 hours) on, the text is capped at "99:59:59".
                if (hour > 99) {
                    return "99:59:59";
                } else {
                    minute %= 60;
                    // The seconds come from subtraction. For example, 3725 gives hour 1 and minute
                    // 2, leaving 5, so the result is "01:02:05".
                    second = seconds - hour * 3600 - minute * 60;
                    strResult = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
                }
            }
        }

        return strResult;
    }

    public static String formatTimeString(int time) {
        String s = String.valueOf(time);
        StringBuilder sb = new StringBuilder(s);
        // 143015 gives "14:30:15". A five-digit time such as 93015 first gets a leading zero to
        // become "09:30:15". Any other length is returned unchanged.
        if(s.length()==6) {
            sb.insert(2, ':');
            sb.insert(5, ':');
        } else if(s.length()==5) {
            sb.insert( 0, '0');
            sb.insert( 2, ':');
            sb.insert( 5, ':');
        }
        return sb.toString();
    }

    public static String padTwoDigits(int n) {
        // Only 0 to 9 are padded; -5 stays "-5" and 123 stays "123".
        return n >= 0 && n < 10 ? "0" + Integer.toString(n) : n + "";
    }

    public static PriceCell buildDaysLabel(Context context, int intDate) {
        PriceCell cell = new PriceCell();
        // The value is intDate minus today, so a future date counts the days remaining and a past
        // date goes negative before it is clamped to 0. For example, 20240310 seen on 20240301
        // gives "9天".
        int dsBetween = daysBetween(String.valueOf(intDate), DateUtils.today());
        if (dsBetween < 0) {
            dsBetween = 0;
        }

        // A zero date shows the placeholder dashes whatever daysBetween returned.
        if (intDate == 0) {
            cell.label = "- - - -";
        } else {
            cell.label = dsBetween + "天";
        }

        cell.value = context.getResources().getColor(R.color.ql_yellow);
        return cell;
    }

    public static boolean isSameWeek(String dateLeft, String dateRight) {
        boolean isSameWeek = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        try {
            Date dt1 = sdf.parse(dateLeft);
            Date dt2 = sdf.parse(dateRight);
            Calendar leftCal = Calendar.getInstance();
            // Weeks start on Monday. Because week numbers wrap at year end, late December dates
            // can fall in week 1 of the next year.
            leftCal.setFirstDayOfWeek(Calendar.MONDAY);
            leftCal.setTime(dt1);
            Calendar rightCal = Calendar.getInstance();
            rightCal.setFirstDayOfWeek(Calendar.MONDAY);
            rightCal.setTime(dt2);
            // Same-year dates match on WEEK_OF_YEAR alone. Dates one year apart match only when
            // the earlier one is in December and shares the later one's week number, which is the
            // case where its week has wrapped into the next year.
            int subYear = leftCal.get(Calendar.YEAR) - rightCal.get(Calendar.YEAR);
            if (0 == subYear) {
                if (leftCal.get(Calendar.WEEK_OF_YEAR) == rightCal.get(Calendar.WEEK_OF_YEAR)) {
                    isSameWeek = true;
                }
            } else if (1 == subYear && Calendar.DECEMBER == rightCal.get(Calendar.MONTH)) {
                if (leftCal.get(Calendar.WEEK_OF_YEAR) == rightCal.get(Calendar.WEEK_OF_YEAR)) {
                    isSameWeek = true;
                }
            } else if (-1 == subYear && Calendar.DECEMBER == leftCal.get(Calendar.MONTH) && leftCal.get(Calendar.WEEK_OF_YEAR) == rightCal.get(Calendar.WEEK_OF_YEAR)) {
                isSameWeek = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            isSameWeek = false;
        }

        return isSameWeek;
    }

    public static boolean isSameYear(String dateLeft, String dateRight) {
        boolean isSameYear = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        try {
            Date dt1 = sdf.parse(dateLeft);
            Date dt2 = sdf.parse(dateRight);
            Calendar leftCal = Calendar.getInstance();
            leftCal.setTime(dt1);
            Calendar rightCal = Calendar.getInstance();
            rightCal.setTime(dt2);
            if (leftCal.get(Calendar.YEAR) == rightCal.get(Calendar.YEAR)) {
                isSameYear = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            isSameYear = false;
        }

        return isSameYear;
    }

    public static boolean isSameMonth(String dateLeft, String dateRight) {
        // Month equality only counts when the years also match, so March of two different years is
        // not the same month.
        boolean isSameYear = isSameYear(dateLeft, dateRight);
        boolean isSameMonth = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        try {
            Date dt1 = sdf.parse(dateLeft);
            Date dt2 = sdf.parse(dateRight);
            Calendar leftCal = Calendar.getInstance();
            leftCal.setTime(dt1);
            Calendar rightCal = Calendar.getInstance();
            rightCal.setTime(dt2);
            if (isSameYear && leftCal.get(Calendar.MONTH) == rightCal.get(Calendar.MONTH)) {
                isSameMonth = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            isSameMonth = false;
        }

        return isSameMonth;
    }

    public static int daysBeforeToday(String date) {
        return daysBetween(date, today());
    }

    /**
     * fromDate must be yyyyMMdd. For example, 3 days before 20240301 gives "20240227". A negative
     * count moves forward.
     */
    public static String dateBeforeDays(int days, String fromDate) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(dft.parse(fromDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If fromDate does not parse, the count starts from today.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return dft.format(calendar.getTime());
    }

    public static String monthsAgoFormatted(int months, String format) {
        SimpleDateFormat dft = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        // The count is from now.
        calendar.add(Calendar.MONTH, -months);
        return dft.format(calendar.getTime());
    }

    public static String daysAgoFormatted(int days, String format) {
        SimpleDateFormat dft = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        // Counts back from the current moment and formats with the caller's pattern, for example
        // "yyyyMMdd".
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return dft.format(calendar.getTime());
    }

    /**
     * Parses with one pattern and prints with another, so ("20240305", "yyyyMMdd", "yyyy-MM-dd")
     * gives "2024-03-05". Text that does not parse gives an empty string.
     */
    public static String reformatDate(String date, String format, String output) {
        SimpleDateFormat inputFormatter = new SimpleDateFormat(format);
        Date parsedDate = null;

        try {
            parsedDate = inputFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormatter = new SimpleDateFormat(output);
        if (parsedDate == null) {
            return "";
        } else {
            return outputFormatter.format(parsedDate);
        }
    }

    /**
     * The current date as yyyyMMdd in the device's default time zone. It is the reference for the
     * relative helpers.
     */
    public static String today() {
        return (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis()));
    }

}
