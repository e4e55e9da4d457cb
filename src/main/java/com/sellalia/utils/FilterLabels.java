/*
 * Static lookups that turn the position picked in an option filter into the label shown for it,
 * covering option value, type, activity and period. Each method starts from "全部" and overwrites it
 * only for the positions it lists, so -1 and any other unlisted index fall back to that label.
 */
package com.sellalia.utils;

/**
 * 期权筛选辅助方法
 */
public class FilterLabels {

    /**
     * 获取期权价值标签
     */
    public static String getValueLabel(final int position) {
        // There is no explicit case for -1 here, unlike the other three methods, but it still ends
        // as "全部" because only positions 0 to 5 overwrite the label.
        String label = "全部";
        switch (position) {
            case 0: label = "深实值"; break;
            case 1: label = "中实值"; break;
            case 2: label = "浅实值"; break;
            case 3: label = "浅虚值"; break;
            case 4: label = "中虚值"; break;
            case 5: label = "深虚值"; break;
        }
        return label;
    }

    /**
     * 获取期权类型标签
     */
    public static String getTypeLabel(final int position) {
        String label = "全部";
        switch (position) {
            case -1: break;
            case 0: label = "认购"; break;
            case 1: label = "认沽"; break;
        }
        return label;
    }

    /**
     * 获取期权活跃标签
     */
    public static String getActivityLabel(final int position) {
        String label = "全部";
        switch (position) {
            case -1: break;
            case 0: label = "非常活跃"; break;
            case 1: label = "较活跃"; break;
            case 2: label = "不活跃"; break;
        }
        return label;
    }

    /**
     * 获取期权期限标签
     */
    public static String getPeriodLabel(final int position) {
        String label = "全部";
        switch (position) {
            case -1: break;
            case 0: label = "当月"; break;
            case 1: label = "下月"; break;
            case 2: label = "下季"; break;
            case 3: label = "隔季"; break;
        }
        return label;
    }
}
