package com.welvilio.agent.android.util;

/**
 * Work handed to a CountdownTimer.
 */
public interface Callback2 {
    Object call();
}
