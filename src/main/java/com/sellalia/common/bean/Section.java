/*
 * Pairs an integer code with a list of DepositProduct items.
 */
package com.sellalia.common.bean;

import java.util.List;

public class Section {
	public int code;
	public List<DepositProduct> items;
}
