package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults: type 1, count 4, sortOrder "0", sortType "2". Each options list is a separate instance
 * filled with "5", "10", "20", so changing one does not change the others.
 */
public class QueryConfig {
    public int type = 1;
    public int count = 4;
    /**
     * Double-brace init makes an anonymous ArrayList subclass for every instance of this class.
     */
    public List<String> options1 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options2 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options3 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options4 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options5 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options6 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options7 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public List<String> options8 = new ArrayList<String>() {{add("5");add("10");add("20");}};
    public String sortOrder = "0";
    public String sortType = "2";
    public int periodType;
    public int klineType = 1;
    public String mainSwitchValue;
    public List<String> dayTerms;
    public List<String> weekTerms;
    public List<String> monthTerms;
    public List<String> min5Terms;
    public List<String> min60Terms;
    public List<String> min15Terms;
    public List<String> min30Terms;
    public List<String> yearTerms;
    public String radioChoice;
    public int klineTermIndex;
    public int periodId = 4;
    public int style;
    public int time;
}
