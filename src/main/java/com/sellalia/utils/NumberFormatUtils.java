package com.sellalia.utils;

import java.math.BigDecimal;

/**
 * <p>数字格式化工具类</p>
 */

public class NumberFormatUtils {

    /**
     * 格式化金额
     * @param str
     * @param divisor  除数
     * @return
     */
    public static String formatAmount(String str, int divisor){
        StringBuilder sb = new StringBuilder();
        String scaled = divideToString(str, divisor, 2);
        // The integer part's digit count picks the unit. Example: 123456789 with divisor 1 has 9
        // digits and becomes 1.23亿.
        int intDigits = scaled.substring(scaled.startsWith("-") ? 1 : 0, scaled.indexOf(".")).length();
        if(intDigits<=4){//个
            return divideToString(str, divisor, 0);
        }else if(intDigits>4 && intDigits<9){//万
            sb.append(divideByPowerOfTen(str, divisor, 4));
            sb.append("万");
        }else if(intDigits>=9&&intDigits<13){//亿
            sb.append(divideByPowerOfTen(str, divisor, 8));
            sb.append("亿");
        }else if(intDigits>=13){//万亿
            sb.append(divideByPowerOfTen(str, divisor, 12));
            sb.append("万亿");
        }
        return sb.toString();
    }

    /**
     * 除整数10的倍数，format输出String字符串
     * @return
     */
    private static String divideByPowerOfTen(String str, int divisor, int exponent){
        // Divides once by the divisor times the power of ten, rounding to two places, so a
        // divisor such as 3 gives a rounded result.
        return new BigDecimal(str).divide(new BigDecimal(divisor).multiply(new BigDecimal(Math.pow(10, exponent))), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 除数,返回字符串格式
     * @param str
     * @param divisor
     * @param scale
     * @return
     */
    private static String divideToString(String str, int divisor, int scale){
        return new BigDecimal(str).divide(new BigDecimal(divisor),scale,BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 格式化金额，出错时返回空串
     * @return
     */
    public static String formatAmountLong(long amount, int divisor){
        try {
            return formatAmount(String.valueOf(amount), divisor);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatAmount(long amount, int divisor){
        return formatAmountLong(amount, divisor);
    }

    public static String formatVolume(long amount, int divisor){
        return formatAmountLong(amount, divisor);
    }

    public static String format(long amount, int divisor){
        return formatAmountLong(amount, divisor);
    }

    public static String formatWithUnit(String str, int divisor){
        return formatAmount(str, divisor);
    }

    private static long lastClickTime;

    /**
     * Reports true if less than 500 ms since the last accepted click; only accepted clicks reset
     * the timer.
     */
    public synchronized static boolean isFastClick(){
        boolean fast = true;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 500){
            return fast;
        }
        fast = false;
        lastClickTime = curClickTime;
        return fast;
    }

}
