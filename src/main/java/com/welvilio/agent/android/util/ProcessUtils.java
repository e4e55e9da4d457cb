package com.welvilio.agent.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.welvilio.agent.android.WiseAPM;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * Process-level helpers: the application context the agent was started with, and the name of the
 * running process.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * The context handed to WiseAPM.start; null before that.
     */
    public static Context getContext() {
        return WiseAPM.getApplicationContext();
    }

    /**
     * Read from /proc/<pid>/cmdline, else looked up among the running app processes; null when
     * neither gives a name.
     */
    public static String getCurrentProcessName() {
        int pid = Process.myPid();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
                int end = line.indexOf('\0');
                if (end >= 0) {
                    line = line.substring(0, end);
                }
                if (line.length() > 0) {
                    return line;
                }
            }
        } catch (Exception e) {
            // fall back to ActivityManager
        } finally {
            StringUtils.closeQuietly(reader);
        }
        Context context = getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
        }
        return null;
    }
}
