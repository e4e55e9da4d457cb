/*
 * Static helpers that pass int, long, float, double and string numbers through BigDecimal to
 * divide, multiply, add or subtract, then round at a chosen scale and return a string, int, float
 * or double. Most rounding is half-up, with ceiling divisions and DecimalFormat's own rounding as
 * the exceptions. Float and double inputs enter as their exact binary values. String inputs must
 * parse as BigDecimal or a NumberFormatException is thrown, and any division by zero throws
 * ArithmeticException.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {
    /**
     * Rounds half-up. new BigDecimal(float) keeps the float's exact binary value, so 12345f, 2, 2
     * gives "123.45". A scale num2 below 0 is still rounded, and count only sets the power of ten.
     */
    public static String divideByTenPowToString(float num, int count, int num2) {
        return new BigDecimal(num).divide(new BigDecimal(Math.pow(10.0d, count)), num2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Dividing by one only applies scale num2 with half-up rounding, so 2.5f at scale 0 gives "3".
     */
    public static String roundToString(float num, int count, int num2) {
        return new BigDecimal(num).divide(new BigDecimal("1"), num2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Cuts at the first dot without rounding, so "12.99" becomes "12" and "-0.5" becomes "-0"; a
     * string without a dot comes back unchanged.
     */
    public static String truncateDecimal(String string) {
        int index = string.indexOf(".");
        if (string.contains(".")) {
            return string.substring(0, index);
        }
        return string;
    }

    /**
     * Half-up rounds ties away from zero, so 7/2 gives 4 and -7/2 gives -4.
     */
    public static int divideToInt(int up, int down) {
        return new BigDecimal(up).divide(new BigDecimal(down), 0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * The exact difference is turned into a double before printing, so "0.3" minus "0.1" gives
     * "0.2" and "5" minus "2" gives "3.0".
     */
    public static String subtractToString(String up, String down) {
        return new BigDecimal(up).subtract(new BigDecimal(down)).doubleValue() + "";
    }

    public static int subtractToInt(int up, int down) {
        return new BigDecimal(up).subtract(new BigDecimal(down)).intValue();
    }

    /**
     * DecimalFormat rounds half-even by default, so "0.125" times "1" with num 2 gives "0.12", not
     * "0.13".
     */
    public static String multiplyFormatted(String money, String scale, int num) {
        // 按num位小数格式化乘积
        StringBuffer sb = new StringBuffer();
        sb.append("0.");
        for (int i = 0; i < num; i++) {
            sb.append("0");
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        return df.format(new BigDecimal(money).multiply(new BigDecimal(scale)));
    }

    /**
     * Rounds toward the ceiling, kept at the scale of the integer dividend, so 7/2 gives 4
     * and -7/2 gives -3.
     */
    public static int divideRoundToInt(int up, int down) {
        return new BigDecimal(up).divide(new BigDecimal(down), BigDecimal.ROUND_CEILING).intValue();
    }

    /**
     * Long counterpart of the float version; a long enters BigDecimal exactly, so 9L, 1, 0 divides
     * to 0.9 and rounds to "1".
     */
    public static String divideLongByTenPowToString(long num, int count, int num2) {
        return new BigDecimal(num).divide(new BigDecimal(Math.pow(10.0d, count)), num2, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static int addToInt(int one, int down) {
        return new BigDecimal(one).add(new BigDecimal(down)).intValue();
    }

    /**
     * Rounds to num places before narrowing to float, so "1", "3", 4 gives "0.3333".
     */
    public static String divideToFloatString(String f1, String f2, int num) {
        return (new BigDecimal(f1).divide(new BigDecimal(f2), num, BigDecimal.ROUND_HALF_UP).floatValue()) + "";
    }

    /**
     * "1.5" plus "1" gives 3 and "-1.5" plus "0" gives -2, since half-up rounds ties away from
     * zero.
     */
    public static int addToRoundedInt(String n1, String n2) {
        return new BigDecimal(n1).add(new BigDecimal(n2)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Compares as doubles and prints with Double.toString, so "1" and "2" give "1.0", and results
     * of 10^7 or more print in scientific notation.
     */
    public static String minOf(String a, String b) {
        BigDecimal big1 = new BigDecimal(a);
        BigDecimal big2 = new BigDecimal(b);
        return Math.min(big1.doubleValue(), big2.doubleValue()) + "";
    }

    public static float divideByTenPowToFloat(long num, int count, int num2) {
        return new BigDecimal(num).divide(new BigDecimal(Math.pow(10.0d, count)), num2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * String inputs keep exact decimals, so "1.005" plus "0" at scale 2 gives "1.01".
     */
    public static String addScaled(String one, String down, int scale) {
        return new BigDecimal(one).add(new BigDecimal(down)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Subtracts one unit in the last of count decimals: the helper call turns 1.00f into
     * 10^-count, e.g. "0.01" for count 2, so "1.00" gives "0.99". Null or empty input gives "".
     */
    public static String subtractUnit(String num, int count) {
        if (TextUtils.isEmpty(num)) {
            return "";
        }
        return new BigDecimal(num).subtract(new BigDecimal(
                divideByTenPowToString(1.00f, count, count))).setScale(count, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Ceiling division kept at the dividend's scale 0, so 7 over 2.5f gives 3 and 7 over 0.5f
     * gives 14.
     */
    public static int divideByFloatToInt(int up, float down) {
        return new BigDecimal(up).divide(new BigDecimal(down), BigDecimal.ROUND_CEILING).intValue();
    }

    public static int divideLongToInt(long up, int down) {
        return new BigDecimal(up).divide(new BigDecimal(down), 0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static float divideToFloat(int f1, int f2, int num2) {
        return new BigDecimal(f1).divide(new BigDecimal(f2), num2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * The double divisor enters at its exact binary value, so 10 over 0.1 gives 99.999…, which
     * rounds half-up to 100.
     */
    public static int divideLongByDoubleToInt(long up, double down) {
        return new BigDecimal(up).divide(new BigDecimal(down), 0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Same double comparison and printing as minOf, returning the larger value.
     */
    public static String maxOf(String a, String b) {
        BigDecimal big1 = new BigDecimal(a);
        BigDecimal big2 = new BigDecimal(b);
        return Math.max(big1.doubleValue(), big2.doubleValue()) + "";
    }

    public static float divideByDoubleToFloat(int one, double down, int num2) {
        return new BigDecimal(one).divide(new BigDecimal(down), num2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Adds one unit in the last of count decimals, so "0.99" with count 2 gives "1.00"; null or
     * empty gives "".
     */
    public static String addUnit(String num, int count) {
        if (TextUtils.isEmpty(num)) {
            return "";
        }
        return new BigDecimal(num).add(new BigDecimal(divideByTenPowToString(1.00f, count, count))).setScale(count, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static Double divideByTenPowToDouble(int num, int count, int num2) {
        return new BigDecimal(num).divide(new BigDecimal(Math.pow(10.0d, count)), num2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Half-up at scale 0, so 1/2 gives "1".
     */
    public static String divideToString(int f1, int f2) {
        return new BigDecimal(f1).divide(new BigDecimal(f2), 0, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 1.005f lies slightly below 1.005 in binary, so with num 2 the product 100.4999… rounds to
     * 100.
     */
    public static int multiplyByTenPowToInt(float one, int num) {
        return new BigDecimal(one).multiply(new BigDecimal(Math.pow(10.0d, num))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 价格等整数除以10的count次方，保留num2位小数，如 12345, 2, 2 为 "123.45"
     */
    public static String format(float num, int count, int num2) {
        return divideByTenPowToString(num, count, num2);
    }

    /**
     * Delegates to the long version, so long prices avoid the float's binary error.
     */
    public static String format(long num, int count, int num2) {
        return divideLongByTenPowToString(num, count, num2);
    }
}
