/*
 * Routes activity lifecycle calls from static entry points to the shared ActivityTracker, and
 * turns its recorded activity entries into one history string for reports. An instance starts the
 * tracker's handler once and listens for app state changes, clearing the tracker's records on each
 * change. beginActivity and endActivity keep a depth counter; when it falls to zero, a crash check
 * is sent if CPU monitoring is on and the agent is started. buildActivityHistory rewrites the
 * newest entry's time and joins all entries, then formatActivityRecords splits entries holding
 * several calls and trimActivityRecords caps the entry count.
 */
package com.welvilio.activity;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.comm.data.ActivityResultBean;
import com.welvilio.agent.android.harvest.appstartinfo.AppStaticUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.lifecycle.AppStateListener;
import com.welvilio.lifecycle.AppStateMonitor;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.AgentContext;
import com.welvilio.core.AgentState;
import com.welvilio.core.BaseMonitor;
import com.welvilio.log.LogManager;
import com.welvilio.store.UserDataReporter;
import com.welvilio.trace.UserActionTracker;

import java.util.Iterator;
import java.util.List;

public final class ActivityCollector
        extends BaseMonitor
        implements AppStateListener
{
    /**
     * Count of beginActivity calls not yet matched by endActivity; noteActivity does not change
     * it.
     */
    private static int activityDepth;
    private ActivityTracker tracker;

    public ActivityCollector(AgentBootstrap bootstrap)
    {
        super(bootstrap);
        // The static methods below go through ActivityTracker.getInstance() rather than this
        // field.
        tracker = ActivityTracker.initInstance(bootstrap);
    }

    public static boolean isReady()
    {
        return ActivityTracker.getInstance().isRunning();
    }

    public static void pushActivity(String activityName) {
        ActivityTracker.getInstance().onActivityCreate(activityName);
    }

    public static void pauseActivity(String activityName)
    {
        ActivityTracker.getInstance().onActivityStart(activityName);
    }

    public static void finishActivity(String activityName) {
        ActivityTracker.getInstance().onActivityStop(activityName);
    }

    public static void markLoaded(String activityName) {
        ActivityTracker.getInstance().onActivityEnd(activityName);
    }

    public static void markResumed(String activityName) {
        ActivityTracker.getInstance().onActivityPause(activityName);
    }

    public static void markPaused(String activityName) {
        ActivityTracker.getInstance().onActivityResume(activityName);
    }

    public static void recordFrame(String activityName) {
        ActivityTracker.getInstance().onActivityRefresh(activityName);
    }

    public static void recordEvent(String activityName) {
        ActivityTracker.getInstance().sendActivityEvent(activityName);
    }

    public static void endActivity(String activityName)
    {
        ActivityTracker.getInstance().onActivityEventLog(activityName);
        activityDepth -= 1;
        // Only the end of the last open activity (depth back to 0) can lead to the exit crash
        // check; a depth going from 2 to 1 does nothing more here.
        boolean lastActivityEnded = activityDepth == 0;
        if (lastActivityEnded)
        {
            if (AgentConfig.getInstance().isCpuMonitorEnabled())
            {
                AgentContext impl = Agent.getImpl();
                // The check needs the agent implementation to be an AgentBootstrap in the STARTED
                // state; any other implementation or state skips it.
                if (((impl instanceof AgentBootstrap)) && (((AgentBootstrap)impl).getState().equals(AgentState.STARTED)))
                {
                    LogManager.getInstance().debug("exitUpload()");
                    ActivityTracker.getInstance().sendCrashCheck();
                }
            }
        }
    }

    // Splits entries that carry several timed calls into one entry per call
    private static String formatActivityRecords(String rawAc)
    {
        // A null input comes back as null and is not trimmed.
        if (rawAc == null) {
            return null;
        }

        StringBuilder formatAc = new StringBuilder();
        // Entries look like 'time@name' or 'time@name@calls', where calls are 'fn(endTime)' pieces
        // joined by StringUtils.SEPARATOR.
        String[] paAcs = rawAc.split(";");
        for (String curRawAc : paAcs)
        {
            String[] strInfo = curRawAc.split("@");
            // A plain entry keeps its name; parseTimestamp turns a time of 0 or less into 1000000.
            if (strInfo.length == 2)
            {
                formatAc.append(parseTimestamp(strInfo[0])).append("@").append(strInfo[1]).append(";");
            }
            else
            {
                // Skips the 'time@name@' prefix: the two parts plus their two '@' characters.
                int stamp_loadtime_bytes_len = (strInfo[0] + strInfo[1]).length() + 2;
                String fns = curRawAc.substring(stamp_loadtime_bytes_len);
                String[] arrays = fns.split(StringUtils.SEPARATOR);

                // A single call keeps the entry's own time and loses its '(...)' suffix, so
                // 'main(40)' becomes 'main'.
                if (arrays.length == 1)
                {
                    String fn = fns.substring(0, fns.lastIndexOf("("));
                    formatAc.append(parseTimestamp(strInfo[0])).append("@").append(strInfo[1]);
                    formatAc.append("@").append(fn).append(";");
                }
                else
                {
                    if (arrays.length > 1)
                    {
                        long startTime = 0L;
                        long duration = 0L;
                        long durationTotal = 0L;
                        // Each call's time is its end time minus the previous call's end time (0
                        // for the first one), and the last call gets what remains of the entry's
                        // total. Example: total 5000 with a(1000), b(3000), c(4500) gives
                        // 1000@name@a, 2000@name@b and 2000@name@c.
                        for (int i = 0; i < arrays.length; i++)
                        {
                            String fn = arrays[i];
                            int index = fn.lastIndexOf("(");
                            String functionName = fn.substring(0, index);
                            // Reads the digits between '(' and the final character, which is taken
                            // to be ')'.
                            long endTime = parseTimestamp(fn.substring(index + 1, arrays[i].length() - 1));

                            duration = parseTimestamp(Long.valueOf(endTime - startTime));
                            startTime = endTime;
                            if (i == arrays.length - 1)
                            {
                                // durationTotal holds the sum of the earlier durations, so the
                                // last call's share is the total minus that sum; a result of 0 or
                                // less becomes 1000000 through parseTimestamp.
                                durationTotal = Long.parseLong(strInfo[0]) - durationTotal;
                                formatAc.append(parseTimestamp(Long.valueOf(durationTotal))).append("@").append(strInfo[1]);
                                formatAc.append("@").append(functionName).append(";");
                            }
                            else
                            {
                                durationTotal += duration;
                                formatAc.append(duration).append("@").append(strInfo[1]);
                                formatAc.append("@").append(functionName).append(";");
                            }
                        }
                    }
                }
            }
        }

        String result = formatAc.toString();
        // Removes the one trailing ';' left by the appends before trimming.
        if(formatAc.toString().endsWith(";"))
        {
            result = formatAc.substring(0,formatAc.length()-1);
        }
        return trimActivityRecords(result);
    }

    // Keeps only the newest entries; a limit of 0 keeps all of them
    private static String trimActivityRecords(String acs)
    {
        String newAcs = "";
        if ((acs == null) || (acs.length() <= 0))
        {
            return newAcs;
        }

        // String.split drops trailing empty strings, so 'a;b;' counts as two entries.
        String[] activitys = acs.split(";");
        if (activitys.length > AgentConfig.getInstance().getMaxRetryCount())
        {
            // Example: 5 entries with a limit of 3 give removeCount 2, so entries 2 to 4 are kept.
            int removeCount = activitys.length - AgentConfig.getInstance().getMaxRetryCount();
            StringBuilder newActivityBuilder = new StringBuilder();

            if (AgentConfig.getInstance().getMaxRetryCount() == 0)
            {
                for (String old : activitys) {
                    newActivityBuilder.append(old).append(";");
                }
            }
            else
            {
                for (int i = removeCount; i < activitys.length; i++) {
                    newActivityBuilder.append(activitys[i]).append(";");
                }
            }

            newAcs = newActivityBuilder.toString();
            if (newAcs.endsWith(";")) {
                newAcs = newAcs.substring(0, newAcs.length() - 1);
            }
        }
        else
        {
            // At or under the limit the input comes back unchanged.
            return acs;
        }
        return newAcs;
    }

    public final boolean start()
    {
        if (AgentConfig.getInstance().sendEnabled.get())
        {
            logger.debug("Activity started... isCollectorStarted == " + this.enabled);
        }
        // The lock and the enabled flag let startHandler run at most once per instance, even if
        // start() is called from several threads.
        synchronized (this)
        {
            if (!this.enabled)
            {
                this.tracker.startHandler();
                this.enabled = true;
            }
        }
        // Registration sits outside the guard, so every start() call passes this listener to
        // AppStateMonitor.register again.
        AppStateMonitor.register(this);
        return true;
    }

    @Override
    public final void onStateIdle()
    {
    }

    /**
     * Any app state change discards the tracker's collected records.
     */
    @Override
    public final void onStateChange()
    {
        ActivityTracker.getInstance().clearRecords();
    }

    public static void beginActivity(String activityName)
    {
        // Paired with endActivity, which decrements this count and acts when it reaches zero.
        activityDepth += 1;
        ActivityTracker.getInstance().beginActivity(activityName);
    }

    /**
     * An activity became visible: it opens a page activity, and the first one ends the measure of
     * the app start.
     */
    public static void recordActivityStart(String activityName) {
        AppStaticUtils.onAppLoadEnded(true, activityName);
        UserDataReporter.startActivity(activityName, activityName);
    }

    /**
     * An activity ended: its page activity is closed.
     */
    public static void recordActivity(String activityName) {
        UserDataReporter.endActivity(activityName, activityName);
    }

    /**
     * Unlike beginActivity, leaves activityDepth unchanged.
     */
    public static void noteActivity(String activityName) {
        ActivityTracker.getInstance().beginActivity(activityName);
    }

    public static void flushActivities() {
        ActivityTracker.getInstance().recordTouchTime();
    }

    public static void resetActivities() {
        ActivityTracker.getInstance().flushCollected();
    }

    public static long getElapsedTime() {
        return ActivityTracker.getInstance().getActivityStartUs();
    }

    /**
     * Uses the tracker's current activity if it has a name; otherwise it reports 'Launcher' with
     * an estimated launch time.
     */
    public final ActivityResultBean getActivityResult(boolean recentlyActivity)
    {
        ActivityResultBean activityResult = new ActivityResultBean();
        ActivityInfo activityInfo = tracker.getActivityInfo();
        long launchTimeMs = 0L;
        if ((activityInfo.name != null) && (activityInfo.name.length() > 0))
        {
            activityResult.mStartTimeUs = activityInfo.startTimeUs;
            activityResult.mEndTimeUs = activityInfo.endTimeUs;
            activityResult.mActivityName = activityInfo.name;
            activityResult.mLaunchTimeUs = activityInfo.loadTimeUs;
        }
        else
        {
            logger.error("Get ActivityInfo before initializing activity info, return default ActivityInfo.");
            activityResult.mStartTimeUs = AgentConfig.getElapsedUs();
            activityResult.mEndTimeUs = 0L;
            activityResult.mActivityName = "Launcher";

            // The launch time in ms falls back through the tracker's times: last event minus
            // start, else minus last touch, else minus end, else 100. Example: start 0, last touch
            // 0, end 400, last event 1000 give 600 ms, stored as 600000. If the last event is
            // before the start, it stays 0.
            if (tracker.getLastEventTime() - tracker.getStartTime() >= 0L)
            {
                if (tracker.getStartTime() == 0L)
                {
                    if (tracker.getLastTouchTime() == 0L)
                    {
                        if (tracker.getEndTime() == 0L)
                        {
                            launchTimeMs = 100L;
                        }
                        else
                        {
                            launchTimeMs = tracker.getLastEventTime() - tracker.getEndTime();
                        }
                    }
                    else
                    {
                        launchTimeMs = tracker.getLastEventTime() - tracker.getLastTouchTime();
                    }
                }
                else
                {
                    launchTimeMs = tracker.getLastEventTime() - tracker.getStartTime();
                }
            }
            activityResult.mLaunchTimeUs = (launchTimeMs * 1000L);
        }
        // With activity monitoring off, the launch time is zeroed on both paths.
        if (!AgentConfig.getInstance().isActivityEnabled())
        {
            activityResult.mLaunchTimeUs = 0L;
        }
        // recentlyActivity sets the end time to the current elapsed time, overriding the tracker's
        // value.
        if (recentlyActivity) {
            activityResult.mEndTimeUs = AgentConfig.getElapsedUs();
        }
        if (AgentConfig.getInstance().sendEnabled.get())
        {
            logger.debug(activityResult.toString());
        }

        return activityResult;
    }
    public static void saveActivity(String activityName) {
        ActivityTracker.getInstance().onActivityCreate(activityName);
    }

    public static void saveActivityPair(String fromActivityName, String toActivityName) {
        ActivityTracker.getInstance().onActivityVisible(fromActivityName, toActivityName);
    }

    /**
     * The class-level lock keeps two calls from interleaving their rewrite of the last list entry.
     */
    public static synchronized String buildActivityHistory(long timeUs)
    {
        List<String> acs = ActivityTracker.getInstance().getRecordList();
        String strTemp;

        if ((acs != null) && (acs.size() > 0))
        {
            StringBuilder activityHistoryBuilder = new StringBuilder();
            // The newest entry's leading number is replaced by timeUs minus it: '1500@Main' with
            // timeUs 4000 becomes '2500@Main'. The entry is removed and added back, so it stays
            // last.
            int index = acs.size() - 1;
            strTemp = acs.get(index);
            int i = strTemp.indexOf("@");
            long load = Long.parseLong(strTemp.substring(0, i));
            long diffTime = timeUs - load;
            strTemp = diffTime + "@" + strTemp.substring(i + 1, strTemp.length());
            acs.remove(index);
            acs.add(strTemp);

            Iterator iterator = acs.iterator();
            // The outer loop runs only once; it just wraps the ';' join of all entries.
            while (true)
            {
                while (iterator.hasNext())
                {
                    String ac = (String)iterator.next();
                    if (activityHistoryBuilder.length() <= 0)
                    {
                        activityHistoryBuilder.append(ac);
                    }
                    else
                    {
                        activityHistoryBuilder.append(";").append(ac);
                    }
                }
                break;
            }
            // The user action report, when present, is appended as-is before formatting.
            String uaString = UserActionTracker.getInstance().buildReport();
            if (uaString != null) {
                activityHistoryBuilder.append(uaString);
            }
            return formatActivityRecords(activityHistoryBuilder.toString());
        }

        // A null or empty list gives an empty string without reaching formatActivityRecords.
        LogManager.getInstance().warn("No activities!");
        return "";
    }

    /**
     * Accepts a String, parsed with Long.parseLong, which throws on non-numeric text, or a Long;
     * any other type counts as 0. Values of 0 or less become 1000000, so '-5' gives 1000000 and
     * 250L gives 250.
     */
    private static long parseTimestamp(Object obj)
    {
        long timeUs = 0L;
        if ((obj instanceof String)) {
            timeUs = Long.parseLong((String)obj);
        }
        if (obj instanceof Long) {
            timeUs = ((Long) obj).longValue();
        }
        if (timeUs <= 0L) {
            timeUs = 1000000L;
        }
        return timeUs;
    }
}
