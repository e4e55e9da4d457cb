/*
 * Extends StringPair with paging fields (index 0 and size 1 by default), a title, account and
 * token, a date range, a query count and fund and branch identifiers.
 */
package com.sellalia.common.bean;

public class SearchParams extends StringPair {

	public String title = "";
    public int index = 0;
    public int size = 1;
    public String account;
    public String token;
    public String startDate;
    public String endDate;
    public String queryCount;
    public String fundAccount;
    public String branchCode;
}
