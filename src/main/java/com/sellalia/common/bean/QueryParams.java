/*
 * Extends AccountQueryRequest with an index range, a keyword and a sort field; the keyword and
 * sort field default to empty strings.
 */
package com.sellalia.common.bean;

public class QueryParams extends AccountQueryRequest {

	public int startIndex;
	public int endIndex;
	public String keyword = "";
	public String sortField = "";
}
