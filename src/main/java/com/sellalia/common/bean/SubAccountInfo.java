/*
 * BaseInfo plus subAccount and subAccountName strings, both null until set.
 */
package com.sellalia.common.bean;

public class SubAccountInfo extends BaseInfo {
    public String subAccount;
    public String subAccountName;
}
