/*
 * BaseInfo plus bank account and bank password fields, with withdrawType starting at 1.
 */
package com.sellalia.common.bean;

public class WithdrawInfo extends BaseInfo {
    public String bankAccount;
    public String bankPassword;
    public int withdrawType;

    public WithdrawInfo() {
        this.withdrawType = 1;
    }
}
