package com.welvilio.agent.android.comm.upload;

import com.welvilio.agent.android.util.StringUtils;

/**
 * Load test aid: with the system property debug.wiseapm.makedata set to n, the next upload repeats
 * its last data bean n times.
 */
final class DataMakerTest {
    private static final DataMakerTest instance = new DataMakerTest();
    private volatile int repeatCount;

    private DataMakerTest() {
        int count = 0;
        try {
            count = Integer.parseInt(StringUtils.getSystemProperty("debug.wiseapm.makedata", "0").trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        repeatCount = Math.max(0, count);
    }

    static DataMakerTest getInstance() {
        return instance;
    }

    final boolean needMakeData() {
        return repeatCount > 0;
    }

    final int getRepeatCount() {
        return repeatCount;
    }

    final void resetRepeatCount() {
        repeatCount = 0;
    }
}
