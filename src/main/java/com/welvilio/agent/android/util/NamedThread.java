package com.welvilio.agent.android.util;

/**
 * Plain thread carrying the given name.
 */
public class NamedThread extends Thread {
    public NamedThread(String name) {
        super(name);
    }
}
