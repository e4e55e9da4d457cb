/*
 * Maps integer keys 0, 43 and 31 to fixed names; any other key gives an empty string.
 */
package com.sellalia.utils;

public class BrokerNames {
    public static String getBrokerName(int key) {
        if (key == 0)
            return "星河演示";
        else if (key == 43)
            return "青禾";
        else if (key == 31)
            return "远山";
        else
            return "";
    }
}
