/*
 * Static helpers for the agent: parsing properties, reading system and device values, this
 * process's logcat, appending to private files, JSON to bytes, cutting long log text, and user
 * messages. Failures are turned into a default value, an empty string or a logged warning, so
 * callers get a value rather than an exception.
 */
package com.welvilio.agent.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.welvilio.agent.android.WiseAPM;
import com.welvilio.core.AgentConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * The agent's own string, file and system helpers (not the app's StringUtils).
 */
public final class StringUtils {
    /**
     * Joins stored parts ("<base64>&&<time>") and the entries of an action chain. Used with
     * String.split, so it holds no regex metacharacter, and it never occurs in Base64 text.
     */
    public static final String SEPARATOR = "&&";

    /**
     * Fixed UTF-8 charset for file and JSON bytes, so stored data does not depend on the platform
     * default.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Character limit used by toLogString.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A null array returns at once and null entries are skipped. A close that throws is ignored,
     * so the remaining closeables are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Returns false for null arguments and for any throwable from the check.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Root of the shared external storage, or null when it is not mounted.
     */
    public static String getExternalStoragePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Throwable t) {
            // no external storage
        }
        return null;
    }

    public static String getSdcardPath() {
        return getExternalStoragePath();
    }

    /**
     * "true"/"false" (any case) from the properties; anything else keeps the default.
     */
    public static boolean getBooleanProperty(Properties prop, String key, boolean def) {
        // prop must not be null. The value is trimmed, so " TRUE " gives true, while "yes" or "1"
        // give def.
        String value = prop.getProperty(key);
        if (value == null) {
            return def;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return def;
    }

    public static String getStringProperty(Properties prop, String key, String def) {
        String value = prop.getProperty(key);
        // A value that is only whitespace counts as missing; otherwise the trimmed text is
        // returned.
        if (value == null || value.trim().length() == 0) {
            return def;
        }
        return value.trim();
    }

    /**
     * Reads an Android system property through android.os.SystemProperties.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            // The class is looked up by name at run time, so any failure to find or call it falls
            // back to def, and so does a null result.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, def);
            return value == null ? def : (String) value;
        } catch (Throwable t) {
            return def;
        }
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Gives "" for a null context, a null id or any failure, never null.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Before API 21 the hardware serial serves as device id.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceIdLegacy() {
        String serial = Build.SERIAL;
        return serial == null ? "" : serial;
    }

    /**
     * The last lines of this process's logcat, or "" when it cannot be read.
     */
    public static String getLogcat(int lines) {
        StringBuilder out = new StringBuilder();
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            // -d dumps the buffer and exits, so the read loop ends. -t keeps only the last `lines`
            // entries, and --pid limits them to this process.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime",
                    "-t", String.valueOf(lines), "--pid=" + android.os.Process.myPid()});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }
        } catch (Throwable t) {
            // logcat not available
        } finally {
            // Runs on failure too, so the reader is closed and the child process is destroyed.
            closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return out.toString();
    }

    /**
     * Appends the text to a private file of the app.
     */
    public static void saveToFile(Context context, String fileName, String text) {
        if (context == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // MODE_APPEND keeps earlier content, so repeated calls add to the file. Any failure,
            // including a null text, is logged as a warning and not thrown.
            out = context.openFileOutput(fileName, Context.MODE_APPEND);
            out.write(text.getBytes(UTF8));
            out.flush();
        } catch (Exception e) {
            AgentConfig.logger.warn("save " + fileName + " failed: " + e);
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        // False for a null context.
        return context != null && context.deleteFile(fileName);
    }

    public static byte[] toJson(Object object) {
        // fromJson reverses this: UTF-8 bytes of the JSON text.
        return JsonUtils.toJson(object).getBytes(UTF8);
    }

    public static <T> T fromJson(byte[] data, Class<T> type) {
        return JsonUtils.fromJson(new String(data, UTF8), type);
    }

    /**
     * serialize and deserialize use the same JSON format as toJson and fromJson.
     */
    public static byte[] serialize(Object object) {
        return toJson(object);
    }

    public static Object deserialize(byte[] data, Class<?> type) {
        return fromJson(data, type);
    }

    /**
     * Long texts are cut for the log.
     */
    public static String toLogString(String text) {
        if (text == null) {
            return "null";
        }
        if (text.length() <= MAX_LOG_LENGTH) {
            return text;
        }
        // Example: a 5000-character text becomes its first 4000 characters followed by "...(5000
        // chars)".
        return text.substring(0, MAX_LOG_LENGTH) + "...(" + text.length() + " chars)";
    }

    /**
     * Logged always; shown as a toast only when toasts are enabled in the settings.
     */
    public static void showMessage(final String message) {
        AgentConfig.logger.info(message);
        // The log line above is written even when the toast is skipped.
        if (!AgentConfig.getInstance().isToastEnabled()) {
            return;
        }
        final Context context = WiseAPM.getApplicationContext();
        if (context == null) {
            return;
        }
        // Posting to the main looper lets callers on any thread show the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as showMessage.
     */
    public static void printInfo(String info) {
        showMessage(info);
    }
}
