package com.sellalia.common.bean;

import java.io.Serializable;

public class HeaderInfo implements Serializable {
    public byte flag;
    public String padding;
    public short reserved;
    public short length;
    public byte kind;
    public String code;
    public short pageSize;
    public short pageNo;
    public short start;
    public int count;

    /**
     * padding defaults to forty '0' characters and length to 5.
     */
    public HeaderInfo() {
        this.flag = 0;
        this.padding = "0000000000000000000000000000000000000000";
        this.reserved = 0;
        this.length = 5;
    }
}
