/*
 * BaseInfo plus an orderId, a modifyType and a code.
 */
package com.sellalia.common.bean;

public class ModifyOrderInfo extends BaseInfo {
    public String orderId;
    public int modifyType;
    public String code;
}
