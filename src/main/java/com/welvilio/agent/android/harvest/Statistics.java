package com.welvilio.agent.android.harvest;

import com.welvilio.store.UserDataReporter;

/**
 * Public statistics calls of the agent.
 */
public final class Statistics {
    private Statistics() {
    }

    /**
     * Reports an exception the app (or the agent) noticed itself; it is stored and uploaded like a
     * custom crash.
     */
    public static void setUserException(String exceptionType, String exceptionName, String info) {
        UserDataReporter.recordCrash(exceptionType, exceptionName, info);
    }
}
