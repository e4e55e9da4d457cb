package com.welvilio.agent.android.harvest.crash;

final class CrashTrailHolder {
    /**
     * Created on first use of CrashTrail.getInstance.
     */
    static final CrashTrail instance = new CrashTrail((byte) 0);
}
