/*
 * Mutable data holder for one order: security code and name, side, price, quantity, order number
 * and date, plus the account, session, password and contract fields carried alongside it.
 */
package com.sellalia.common.bean;

public class OrderInfo2 {

	public String stockCode;
	public String stockName;
	public String side;
	public int price;
	public int quantity;
	public String orderNo;
	public String date;
	public String stockAccount;
	public String session;
	public String cookie;
	public int market;
	public String transferNo;
	public String useAccount;
	public String fundAccount;
	public String password;
	public String holderAccount;
	public String contractCode;
	public String pairedCode;
}
