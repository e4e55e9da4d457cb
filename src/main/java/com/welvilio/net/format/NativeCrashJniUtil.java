/*
 * Methods for native code: one reports a native crash of the given type, and the other records
 * "type@message" plus a fixed suffix as a custom user action.
 */
package com.welvilio.net.format;

import com.welvilio.error.ErrorMonitor;
import com.welvilio.trace.UserActionTracker;

/**
 * 记录崩溃,可以在jni中调用
 */
public class NativeCrashJniUtil {
    public void throwNativeCrash(String ndkType) {
        ErrorMonitor.getInstance().reportNativeCrash(ndkType);
    }

    public void addCrashTrace(String ndkType, String ndkMessage) {
        String action = ndkType + "@" + ndkMessage;
        UserActionTracker.getInstance().reportCustomAction(action + "(自定义)");
    }
}
