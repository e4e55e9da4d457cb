/*
 * Holds an int result code and an untyped payload, set once in the constructor and posted as an
 * event. BaseActivity subscribes to this type.
 */
package com.sellalia.common.app;

public class ResultEvent {
    private Object data;
    private int code;

    public ResultEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
