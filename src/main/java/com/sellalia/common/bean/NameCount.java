/*
 * Name with a count, plus a file name and a file type.
 */
package com.sellalia.common.bean;

public class NameCount {
    public String name;
    public int count;
    public String fileName;
    public int fileType;
}
