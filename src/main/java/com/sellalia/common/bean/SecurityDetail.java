package com.sellalia.common.bean;

/**
 * Plain holder for one security's market, code, name, pinyin and industry text.
 */
public class SecurityDetail {
    public String market;
    public String code;
    public String name;
    public String pinyin;
    public String industry;
}
