/*
 * Measures app launch durations and stores them on the AgentConfig singleton. onAppStarted must
 * run first, since onAppLoadEnded does nothing until a context has been stored. onAppStarted marks
 * a cold start as pending, reads and clears a persisted first-run flag, keeps the context and
 * records the start time. onAppLoadEnded later turns that start time into first-start and
 * cold-start durations, and in debug mode into a warm-start duration based on the time
 * onAppRestart saved. The last measured version code is kept in the "AppStartTimeInfo"
 * preferences, so a raised version code counts as a new first start.
 */
package com.welvilio.agent.android.harvest.appstartinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.welvilio.core.AgentConfig;

public class AppStaticUtils {

    /**
     * Set through setContext on the single holder instance. It stays null until onAppStarted gets
     * a non-null context, and getPreVer and savePreVer throw a NullPointerException until then.
     */
    private Context appContext;

    /**
     * Returns -1 when no version has been saved yet, which onAppLoadEnded treats as no upgrade.
     */
    public static int getPreVer() {
        return getContext().getSharedPreferences("AppStartTimeInfo", Context.MODE_PRIVATE).getInt("pre_ver", -1);
    }

    /**
     * Falls back to 0 when the package lookup fails, so comparing it with any saved version finds
     * no upgrade.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static void onAppLoadEnded(boolean finished, String activityName) {
        int currentVersionCode;
        if (finished && getContext() != null) {
            int preVersionCode = getPreVer();
            currentVersionCode = getVersionCode(getContext());

            // A first start is sampled when the version code rose, e.g. saved 5 and current 6, but
            // not for 6 against 6 or when nothing is saved (-1). A first run reported by
            // onAppStarted forces it on.
            boolean isSampleGotTime = false;
            if (preVersionCode != -1) {
                isSampleGotTime = currentVersionCode > preVersionCode ? true : false;
            }
            if (AgentConfig.getInstance().isFirstRun()) {
                isSampleGotTime = true;
            }

            // If appStartMs is still 0, the first-run flag stays set, which also keeps the
            // cold-start block below from running.
            if (isSampleGotTime && AgentConfig.getInstance().getAppStartMs() > 0) {
                // The duration is now minus the start time, e.g. started at 1000 ms and ended at
                // 3500 ms gives 2500. When AgentConfig.ready is set, 0 is stored instead.
                if (AgentConfig.ready) {
                    AgentConfig.getInstance().setFirstStartMs(0);
                } else {
                    AgentConfig.getInstance().setFirstStartMs(System.currentTimeMillis() - AgentConfig.getInstance().getAppStartMs());
                }

                // Clearing the flag here lets the cold-start block below run in the same call, so
                // a sampled first start also yields a cold-start value of about the same length.
                AgentConfig.getInstance().setFirstRun(false);

                if (!"".equals(currentVersionCode)) {
                    savePreVer(currentVersionCode);
                }
            }

            // Runs only after the first-run flag is cleared and the cold-start flag set by onAppStarted
            // is still on; the flag is cleared after so it runs once.
            if (!AgentConfig.getInstance().isFirstRun() && AgentConfig.getInstance().getAppStartMs() > 0 && AgentConfig.getInstance().isColdStartPending()) {
                if (AgentConfig.ready) {
                    AgentConfig.getInstance().setColdStartMs(0);
                } else {
                    AgentConfig.getInstance().setColdStartMs(System.currentTimeMillis() - AgentConfig.getInstance().getAppStartMs());
                }
                AgentConfig.getInstance().setColdStartPending(false);
            }
            if (AgentConfig.debugMode) {
                long currentTimeMs = System.currentTimeMillis();
                // Only a 13-digit millisecond time earlier than now counts. An unset launch time
                // of 0 has one digit and gives 0.
                if (currentTimeMs > AgentConfig.launchTimeMs && String.valueOf(AgentConfig.launchTimeMs).length() == 13) {
                    AgentConfig.getInstance().setWarmStartMs(currentTimeMs - AgentConfig.launchTimeMs);
                } else {
                    AgentConfig.getInstance().setWarmStartMs(0);
                }
                // Turning debug mode off makes this a one-shot measurement, because onAppRestart
                // also records only in debug mode.
                AgentConfig.debugMode = false;
                String agentData = "hot:" + AgentConfig.getInstance().getWarmStartMs()
                        + ",act:" + activityName;
            }
            String agentData = "frist:" + AgentConfig.getInstance().getFirstStartMs() + "\n"
                    + "cold:" + AgentConfig.getInstance().getColdStartMs() + "\n";
        }
    }

    /**
     * Records the restart time for the next warm-start measurement, only in debug mode and only
     * once a context has been stored.
     */
    public static void onAppRestart(String activityName) {
        if (getContext() != null) {
            if (AgentConfig.debugMode) {
                AgentConfig.launchTimeMs = System.currentTimeMillis();
            }
        }
    }

    /**
     * Has no effect for a null context. The persisted first-run flag is written false on its first
     * read, so only the first launch after install sees true. The start time is recorded last,
     * after the context is stored.
     */
    public static void onAppStarted(Context context) {
        if (context != null) {
            AgentConfig.getInstance().setColdStartPending(true);
            SharedPreferences preferences = context.getSharedPreferences("AppStartTimeInfo", Context.MODE_PRIVATE);
            boolean isFirstRun = preferences.getBoolean("is_first_run", true);
            if (isFirstRun) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("is_first_run", false);
                editor.apply();

                AgentConfig.getInstance().setFirstRun(true);
            } else {
                AgentConfig.getInstance().setFirstRun(false);
            }

            setContext(context);
            AgentConfig.getInstance().setAppStartMs(System.currentTimeMillis());
        }
    }

    public static void savePreVer(int preVer) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("AppStartTimeInfo", Context.MODE_PRIVATE).edit();
        editor.putInt("pre_ver", preVer);
        editor.apply();
    }

    public static void setContext(Context ctx) {
        AppStaticUtilsHolder.instance.appContext = ctx;
    }

    public static Context getContext() {
        return AppStaticUtilsHolder.instance.appContext;
    }

}
