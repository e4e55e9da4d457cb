/*
 * Title and content pair where both start empty rather than null.
 */
package com.sellalia.common.bean;

public class BaseStrings {
    public String title;
    public String content;

    public BaseStrings() {
        this.title = "";
        this.content = "";
    }
}
