/*
 * Holds one byte key with a string value; both fields are public.
 */
package com.sellalia.common.bean;

public class ByteStringPair {
    public byte key;
    public String value;
}
