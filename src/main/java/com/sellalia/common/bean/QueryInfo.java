/*
 * BaseInfo plus query fields; stockAccount and code start empty rather than null, and orderBy
 * stays null.
 */
package com.sellalia.common.bean;

public class QueryInfo extends BaseInfo {
    public String stockAccount;
    public String code;
    public int queryType;
    public int queryFlag;
    public String orderBy;

    public QueryInfo() {
        this.stockAccount = "";
        this.code = "";
    }
}
