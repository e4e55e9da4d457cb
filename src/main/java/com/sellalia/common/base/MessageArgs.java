/*
 * Bundles a what code, arg1, arg2 and arg3 integers and an object payload into one holder, with an
 * optional Android Message carried alongside. The fields are set only through the constructors and
 * read back through getters, since there are no setters.
 */
package com.sellalia.common.base;

import android.os.Message;

public class MessageArgs {
    private int what;
    private int arg1;
    private int arg2;
    private int arg3;
    private Object obj;
    private Message message;

    /**
     * Leaves message null, so getMessage returns null for objects built here.
     */
    public MessageArgs(int what, int arg1, int arg2, int arg3, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.obj = obj;
    }

    public MessageArgs(int what, int arg1, int arg2, int arg3, Object obj, Message message) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.obj = obj;
        this.message = message;
    }

    public int getArg3() {
        return arg3;
    }

    public int getArg2() {
        return arg2;
    }

    public Message getMessage() {
        return message;
    }

    public Object getObj() {
        return obj;
    }

    public int getArg1() {
        return arg1;
    }

    public int getWhat() {
        return what;
    }
}
