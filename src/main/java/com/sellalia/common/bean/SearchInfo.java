package com.sellalia.common.bean;

/**
 * Order search: account, password and the date range, all inherited.
 */
public class SearchInfo extends AccountQueryRequest {
}
