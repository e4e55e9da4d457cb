package com.sellalia.common.bean;

public class StockDetail {
    public String name;
    public String market;
    public String code;
    public String pinyin;
    public String remark;
}
