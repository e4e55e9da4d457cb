package com.sellalia.common.bean;

import java.util.List;

public class Section {
	public int code;
	/**
	 * The list may be null, because nothing here creates it.
	 */
	public List<DepositProduct> items;
}
