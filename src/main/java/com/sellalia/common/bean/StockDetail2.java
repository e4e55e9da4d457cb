/*
 * Mutable description of one security: code, name, market, pinyin, industry, numeric type and
 * remark.
 */
package com.sellalia.common.bean;

public class StockDetail2 {

	public String code;
	public String name;
	public String market;
	public String pinyin;
	public String industry;
	public int type;
	public String remark;
}
