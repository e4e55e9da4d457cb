/*
 * Text record whose title, content, remark and extra start empty, while name, url, date and the
 * ints keep Java defaults.
 */
package com.sellalia.common.bean;

public class ExtraInfo {
    public int type;
    public String title;
    public String content;
    public String remark;
    public String extra;
    public String name;
    public int id;
    public String url;
    public String date;

    public ExtraInfo() {
        this.title = "";
        this.content = "";
        this.remark = "";
        this.extra = "";
    }
}
