/*
 * Holds int type, id and code with string value, brokerId and name.
 */
package com.sellalia.common.bean;

public class TypedValue {
    public int type;
    public String value;
    public String brokerId;
    public int id;
    public String name;
    public int code;
}
