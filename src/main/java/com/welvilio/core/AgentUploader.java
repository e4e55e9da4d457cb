/*
 * Static helpers persist string arrays, booleans and longs through the preferences and editor held
 * by the AgentConfig singleton. Each write is committed at once, and is skipped when the editor is
 * null. String arrays become a string set on API 11 and later, where getStringSet exists, and a
 * "#"-joined string on older devices. An instance owns a named worker thread: start launches it
 * once and binds an UploadHandler to its looper, getHandler exposes that handler only while the
 * thread is alive, and stopWorker quits the looper. UploadHandler reads and writes the instance's
 * core, running, lastResponseTime and logger.
 */
package com.welvilio.core;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Handler;

import com.welvilio.agent.android.util.NamedServiceThread;
import com.welvilio.agent.android.util.ServiceThread;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AgentUploader {
    private AgentUploader() {
    }

    /**
     * Replaces the stored values; as a set, duplicates collapse and order is lost, so
     * {"b","a","b"} is stored as {"a","b"}.
     */
    public static void putStringArray(String key, String values[]) {
        if (Build.VERSION.SDK_INT >= 11) {
            mergeStringSet(key, values, false);
            return;
        } else {
            putJoinedString(key, values, false);
            return;
        }
    }

    /**
     * When merge is set, the stored set is read back and unioned with the new values. If there is
     * no stored set, the new values replace the key outright.
     */
    private static void mergeStringSet(String key, String values[], boolean merge) {
        // A null editor makes the whole call a no-op, for merge and replace alike.
        Editor editor = AgentConfig.getInstance().editor;
        if (editor != null) {
            if (merge) {
                SharedPreferences preferences = AgentConfig.getInstance().preferences;
                String stored[] = null;
                if (preferences != null) {
                    Set<String> set = preferences.getStringSet(key, null);
                    if (set != null) {
                        // The stored set is copied into an array of the set's size, advancing the
                        // iterator once per slot.
                        stored = new String[set.size()];
                        Iterator<String> iterator = set.iterator();
                        for (int i = 0; i < set.size(); i++) {
                            String value = iterator.next();
                            if (value != null) {
                                stored[i] = value;
                            }
                        }
                    }
                } else {
                    // Without preferences the merge still runs, over an empty stored array, so the
                    // written set equals the new values.
                    stored = new String[0];
                }
                if (stored != null) {
                    // Union of stored and new values: stored {"a","b"} with values {"b","c"}
                    // commits {"a","b","c"}.
                    Set<String> merged = new HashSet<String>();
                    int j = stored.length;
                    for (int k = 0; k < j; k++) {
                        merged.add(stored[k]);
                    }

                    j = values.length;
                    for (int l = 0; l < j; l++) {
                        merged.add(values[l]);
                    }

                    editor.putStringSet(key, merged);
                    editor.commit();
                    return;
                }
            }
            // Reached when merge is false or when no stored set was found.
            HashSet<String> hashset = new HashSet<String>();
            int i1 = values.length;
            for (int j1 = 0; j1 < i1; j1++) {
                hashset.add(values[j1]);
            }

            editor.putStringSet(key, hashset);
            editor.commit();
        }
    }

    private static void putJoinedString(String key, String values[], boolean append) {
        SharedPreferences sharedpreferences = AgentConfig.getInstance().preferences;
        Object obj = "";
        if (sharedpreferences != null)
            obj = sharedpreferences.getString(key, "");
        String as1[] = new String[1];
        String s2;
        if (((String) (obj)).contains("#"))
            ((String) (obj)).split("#");
        else
            as1[0] = ((String) (obj));
        // Both append branches build the same "a#b#c" string, so append behaves like put on old
        // devices.
        obj = "";
        // The first value is taken as is while the result is still empty, and later values are
        // prefixed with "#": {"a","b"} gives "a#b". An empty leading value is dropped because the
        // result stays empty.
        int i = values.length;
        for (int j = 0; j < i; j++) {
            String value = values[j];
            if (append) {
                if (!"".equals(obj)) {
                    s2 = String.valueOf(obj);
                    obj = (new StringBuilder(String.valueOf(s2))).append("#").append(value).toString();
                    continue;
                }
            } else if (!"".equals(obj)) {
                s2 = String.valueOf(obj);
                String s5 = String.valueOf("#");
                String s6 = String.valueOf(value);
                obj = (new StringBuilder(String.valueOf(s2))).append(s5).append(s6).toString();
                continue;
            }
            obj = value;
        }

        // An empty result, from no values or only empty ones, writes nothing and leaves any
        // previous string in place.
        if (!"".equals(obj)) {
            Editor editor = AgentConfig.getInstance().editor;
            if (editor != null) {
                editor.putString(key, ((String) (obj)));
                editor.commit();
            }
        }
    }

    /**
     * Unions into the stored set on API 11 and later; on older devices the joined string is
     * rewritten from the new values alone.
     */
    public static void appendStringArray(String key, String values[], boolean flag) {
        if (Build.VERSION.SDK_INT >= 11) {
            mergeStringSet(key, values, true);
            return;
        } else {
            putJoinedString(key, values, true);
            return;
        }
    }

    /**
     * Lets AgentUploaderHolder build the shared instance while the no-argument constructor stays
     * private.
     */
    AgentUploader(byte marker) {
        this();
    }

    /**
     * commit is synchronous, so the call blocks until the preference is written.
     */
    public static void saveBoolean(String key, boolean value) {
        Editor editor = AgentConfig.getInstance().editor;
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void saveLong(String key, long value) {
        Editor editor = AgentConfig.getInstance().editor;
        if (editor != null) {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Returns 0 both for a missing key and when preferences are unavailable, so a stored 0 cannot
     * be told apart from either.
     */
    public static long getLong(String key) {
        SharedPreferences preferences = AgentConfig.getInstance().preferences;
        if (preferences != null)
            return preferences.getLong(key, 0L);
        else
            return 0L;
    }

    /**
     * Null before start and once the worker thread is no longer alive, so callers must check
     * before posting.
     */
    Handler getHandler() {
        if (workerThread != null && workerThread.isAlive())
            return handler;
        else
            return null;
    }

    /**
     * The null check on handler makes every call after the first a no-op. A failure to start the
     * thread is only printed, and the handler is still bound to whatever looper obtainLooper
     * returns.
     */
    void start(AgentBootstrap bootstrap) {
        core = bootstrap;
        if (handler == null) {
            try {
                workerThread.start();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            handler = new UploadHandler(this, workerThread.obtainLooper());
        }
    }

    /**
     * The caller's default is returned when preferences are unavailable.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = AgentConfig.getInstance().preferences;
        if (preferences != null)
            return preferences.getBoolean(key, defaultValue);
        else
            return defaultValue;
    }

    /**
     * Only the looper is quit; handler stays set, so a later start does not restart the thread.
     */
    void stopWorker() {
        if (workerThread != null)
            workerThread.quitLooper();
    }

    ServiceThread getWorkerThread() {
        return workerThread;
    }

    /**
     * Uptime of the last code-2 message, starting at 0; UploadHandler compares it against 30000
     * when code 4 arrives.
     */
    long lastResponseTime;
    AgentBootstrap core;
    private Handler handler;
    /**
     * Cleared after a saved last session is fully uploaded, so that replay is not attempted again
     * on this instance.
     */
    boolean running;
    Logger logger;
    private ServiceThread workerThread;
    
        {
        // The initializer runs for every instance before the constructor body, creating but not
        // starting the worker thread.
        lastResponseTime = 0L;
        running = true;
        logger = LogManager.getLogger();
        workerThread = new NamedServiceThread("BRSDK-AgentImplHandler");
    }
}
