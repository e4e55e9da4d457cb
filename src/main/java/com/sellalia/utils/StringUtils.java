package com.sellalia.utils;

import java.util.regex.Pattern;

/**
 * 字符串判断工具类
 */
public class StringUtils {

    /** 可带正负号的整数或小数，如 "12"、"-0.5"、"+3.25" */
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(\\.\\d+)?");

    /**
     * null or "" is empty; text made only of spaces is not.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 是否为数字串。"NaN"、"Infinity"（float 计算出错时 String.valueOf 的结果）和 "1.0E10" 这类科学计数法都不算。
     */
    public static boolean isNumber(String str) {
        return !isEmpty(str) && NUMBER.matcher(str).matches();
    }

    public static boolean isNumeric(String str) {
        return isNumber(str);
    }

    /**
     * 可用的数值文本：非空且为数字
     */
    public static boolean isValid(String str) {
        return isNumber(str);
    }
}
