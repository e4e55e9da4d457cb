package com.sellalia.common.bean;

/**
 * Account type saved as JSON under "hyinfo" after a futures login.
 */
public class AccountInfo {
    public int accountType;
}
