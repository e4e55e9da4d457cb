/*
 * Holds a term list for each period from day to year, plus main switch, radio, period, kline and
 * style settings.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults: type 1, count 4, mainSwitchValue "0", radioChoice "2". Each terms list is a separate
 * instance filled with "5", "10", "20", so changing one does not change the others.
 */
public class QueryConfig {
    public int type = 1;
    public int count = 4;
    /**
     * Each list is an anonymous ArrayList subclass filled by an instance initializer. Its runtime
     * class is therefore not ArrayList itself, and it keeps a reference to the enclosing
     * QueryConfig.
     */
    public List<String> dayTerms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> weekTerms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> monthTerms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> min5Terms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> min60Terms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> min15Terms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> min30Terms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> yearTerms = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public String mainSwitchValue = "0";
    public String radioChoice = "2";
    /**
     * periodType, klineTermIndex, style and time start at 0, while klineType starts at 1 and
     * periodId at 4.
     */
    public int periodType;
    public int klineType = 1;
    public int klineTermIndex;
    public int periodId = 4;
    public int style;
    public int time;
}
