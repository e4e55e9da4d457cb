/*
 * A crash is staged with setCrashLog and written by save(), or written directly by dump(). Each
 * file is named after the crash id, or the crash time when there is no id, followed by ".log".
 * Every upload call starts its own daemon thread, and uploadFiles is synchronized, so overlapping
 * calls make their passes one after another. The url from setUploadUrl is kept, so upload with an
 * empty url reuses it.
 */
package com.welvilio.crash;

import android.content.Context;

import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.agent.android.util.NamedThread;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentConfig;
import com.welvilio.http.HttpClient;
import com.welvilio.http.HttpResponse;
import com.welvilio.log.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a plain-text copy of each crash as a file (in the crash log path set on WiseAPM, else in
 * the app's files under "wiseapm_crash") and uploads those files to the crash url of the config
 * reply: one POST per file, text/plain; a file is deleted once the server answered 200.
 */
public final class CrashDumper {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final CrashDumper instance = new CrashDumper();

    /**
     * save() reads and clears it, so a second save() without a new setCrashLog writes nothing.
     */
    private volatile CrashLogBean pending;
    /**
     * Used by upload calls that pass no url.
     */
    private volatile String uploadUrl;

    private CrashDumper() {
    }

    public static CrashDumper getInstance() {
        return instance;
    }

    public static void setCrashLog(CrashLogBean bean) {
        instance.pending = bean;
    }

    /**
     * Writes the crash set with setCrashLog.
     */
    public static void save() {
        CrashLogBean bean = instance.pending;
        instance.pending = null;
        if (bean != null) {
            dump(bean);
        }
    }

    public static void dump(CrashLogBean bean) {
        File dir = getDirectory();
        if (dir == null || bean == null) {
            return;
        }
        // Example: no id and time 123456 give "123456.log". A crash whose id repeats overwrites
        // the earlier file.
        String name = (bean.mCrashId == null ? String.valueOf(bean.mCrashTime) : bean.mCrashId) + ".log";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // Write failures are logged, not thrown, so a crash path that calls this keeps going.
            out.write(toText(bean).getBytes(UTF8));
        } catch (Exception e) {
            LogManager.getLogger().error("write crash log failed", e);
        } finally {
            StringUtils.closeQuietly(out);
        }
    }

    /**
     * Keeps the url and sends the files still waiting from earlier crashes.
     */
    public static void setUploadUrl(String url) {
        instance.uploadUrl = url;
        upload(url);
    }

    /**
     * Sends every saved crash file on a background thread; nothing happens without a url.
     */
    public static void upload(final String url) {
        // An empty argument falls back to the stored url. If neither is set, or no directory can
        // be made, no thread starts.
        final String target = StringUtils.isEmpty(url) ? instance.uploadUrl : url;
        final File dir = getDirectory();
        if (StringUtils.isEmpty(target) || dir == null) {
            return;
        }
        NamedThread thread = new NamedThread("BRSDK-CrashLogUpload") {
            @Override
            public void run() {
                uploadFiles(target, dir);
            }
        };
        // A daemon thread, so a pending upload does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Synchronized on the class, so two upload threads never post files at the same time; a later
     * pass lists the directory again and sees only the files still left.
     */
    private static synchronized void uploadFiles(String url, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        AgentConfig settings = AgentConfig.getInstance();
        for (File file : files) {
            // Only .log files are sent; other files in a shared crash log path are left alone.
            if (!file.getName().endsWith(".log")) {
                continue;
            }
            try {
                byte[] body = readFile(file);
                HttpResponse response = HttpClient.getInstance().post(url, body, "text/plain; charset=utf-8");
                // The traffic counters grow for every answered request whatever its status, but
                // only status 200 deletes the file; any other status leaves the file for the next
                // upload.
                settings.setLastUploadBytes(settings.getLastUploadBytes() + body.length);
                settings.setLastDownloadBytes(settings.getLastDownloadBytes() + response.body.length);
                settings.setLastUploadCount(settings.getLastUploadCount() + 1);
                if (response.statusCode == 200) {
                    file.delete();
                }
            } catch (Exception e) {
                LogManager.getLogger().warn("crash log upload failed: " + e);
                // The first failure ends the whole pass, and the files not yet reached wait for
                // the next upload call.
                return;
            }
        }
    }

    private static File getDirectory() {
        // A configured path takes precedence; otherwise the process context is needed, and without
        // one there is no directory.
        String path = AgentConfig.getInstance().getCrashLogPath();
        File dir;
        if (!StringUtils.isEmpty(path)) {
            dir = new File(path);
        } else {
            Context context = ProcessUtils.getContext();
            if (context == null) {
                return null;
            }
            dir = new File(context.getFilesDir(), "wiseapm_crash");
        }
        // Returns null when the directory is missing and cannot be created, which callers treat as
        // nothing to do.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private static String toText(CrashLogBean bean) {
        StringBuilder text = new StringBuilder();
        text.append("crash id: ").append(bean.mCrashId).append("\n");
        text.append("crash time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .format(new Date(bean.mCrashTime / 1000L))).append("\n");
        text.append("app version: ").append(bean.mAppVersion).append("\n");
        text.append("sdk version: ").append(bean.mSdkVersion).append("\n");
        text.append("thread: ").append(bean.mThreadName).append(" (").append(bean.mThreadId).append(")\n");
        text.append("error: ").append(bean.mErrorName).append("\n");
        text.append("caused by: ").append(bean.mCausedBy).append("\n");
        // Optional sections are added only when present, while the header lines print "null" for
        // missing values.
        if (bean.mErrorDump != null) {
            text.append(bean.mErrorDump).append("\n");
        }
        if (bean.mAnrLog != null) {
            text.append("ANR: ").append(bean.mAnrLog.mAnrMessage).append("\n").append(bean.mAnrLog.mAnrTrace).append("\n");
        }
        if (bean.mCrashTrail != null) {
            text.append("trail: ").append(bean.mCrashTrail).append("\n");
        }
        if (bean.mLogcatInfo != null) {
            text.append("logcat:\n").append(bean.mLogcatInfo).append("\n");
        }
        return text.toString();
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks; the stream is closed even when reading
     * fails.
     */
    private static byte[] readFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
