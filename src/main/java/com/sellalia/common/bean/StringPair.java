/*
 * Serializable set of strings: first and second values plus account, token, session, cookie,
 * password and fundAccount.
 */
package com.sellalia.common.bean;

import java.io.Serializable;

public class StringPair implements Serializable {
    public String first;
    public String second;
    public String account;
    public String token;
    public String session;
    public String cookie;
    public String password;
    public String fundAccount;
}
