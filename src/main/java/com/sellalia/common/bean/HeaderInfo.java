/*
 * Serializable header made of a flag, a fixed padding string and a start and count window, with
 * flag and start beginning at 0.
 */
package com.sellalia.common.bean;

import java.io.Serializable;

public class HeaderInfo implements Serializable {
    public byte flag;
    public String padding;
    public short start;
    public short count;

    /**
     * padding defaults to forty '0' characters and count to 5.
     */
    public HeaderInfo() {
        this.flag = 0;
        this.padding = "0000000000000000000000000000000000000000";
        this.start = 0;
        this.count = 5;
    }
}
