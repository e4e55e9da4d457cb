package com.sellalia.common.bean;

public class StockDetail2 {

	public String code;
	public String name;
	public String market;
	public String pinyin;
	public String industry;
	/**
	 * This is a plain data holder, and every field starts as null or 0.
	 */
	public int type;
	public String remark;
	public int tag148;
	public int tag2;
	public int tag190;
	public int tag736;
	public int tag737;
	public int tag22;
	public int tag1758;
	public String fundAccount;
	public String password;
	public String holderAccount;
	public String positionAccount;
}
