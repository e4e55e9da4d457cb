/*
 * Keeps a table of colour overrides, read from a skin file, for the app's colour resources, and is
 * reached through one shared instance. init must be called before anything else, because every
 * method here uses the context it stores. getColor and getColorStateList look each resource up by
 * entry name in the table and fall back to the app's own colour. loadSkin and load fill the table
 * through readSkin, and the path is saved in preferences only when a skin loads, so load can bring
 * it back at start. restoreDefaultTheme empties the table and forgets the path.
 */
package app.skin.res.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.sellalia.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 皮肤管理. A skin file is UTF-8 text, one colour override a line: "colour_name=#AARRGGBB" or #RRGGBB (the
 * name of a R.color resource; lines starting with '#' or without '=' are skipped). getColor and
 * getColorStateList return the override of the loaded skin, else the app's own colour.
 * The path of the loaded skin is kept in preferences, so load() brings it back at start.
 */
public class SkinManager {
    private static final String TAG = "skin";
    private static final String PREFS = "skin_manager";
    private static final String KEY_PATH = "skin_path";
    private static SkinManager instance;

    private Context context;
    /**
     * Keys are resource entry names, so R.color.ql_text_main is looked up as "ql_text_main";
     * values are packed ARGB ints.
     */
    private final Map<String, Integer> colors = new HashMap<>();

    public interface LoadListener {
        void onSuccess();

        void onFailed();
    }

    public static synchronized SkinManager getInstance() {
        // Created on first use; the synchronized method keeps two threads from creating two
        // instances.
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context lives as long as the process, so the shared instance does not
        // keep the caller's activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 加载上次选择的皮肤
     */
    public void load() {
        String path = prefs().getString(KEY_PATH, "");
        // An empty saved path means the default skin and does nothing; a skin that can no longer
        // be read drops every override and forgets its path.
        if (!TextUtils.isEmpty(path) && !readSkin(path)) {
            restoreDefaultTheme();
        }
    }

    /**
     * 切换皮肤
     */
    public void loadSkin(String skinPath, LoadListener listener) {
        if (readSkin(skinPath)) {
            // The path is saved only after a read that succeeds; on failure the previous skin
            // stays in use.
            prefs().edit().putString(KEY_PATH, skinPath).apply();
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * 恢复默认皮肤
     */
    public void restoreDefaultTheme() {
        colors.clear();
        prefs().edit().remove(KEY_PATH).apply();
    }

    public int getColor(int resId) {
        Integer color = colors.get(context.getResources().getResourceEntryName(resId));
        return color != null ? color : ContextCompat.getColor(context, resId);
    }

    public ColorStateList getColorStateList(int resId) {
        Integer color = colors.get(context.getResources().getResourceEntryName(resId));
        return color != null ? ColorStateList.valueOf(color) : ContextCompat.getColorStateList(context, resId);
    }

    private boolean readSkin(String path) {
        Map<String, Integer> skin = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // Comment lines are skipped, and so are lines with no '=' or with nothing before
                // it.
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                // Every '#' is removed, so "#80FF3366" and "80FF3366" give the same colour.
                String hex = line.substring(eq + 1).trim().replace("#", "");
                try {
                    // #RRGGBB is opaque
                    long argb = Long.parseLong(hex, 16) | (hex.length() <= 6 ? 0xFF000000L : 0);
                    // When a name appears twice, the later line wins.
                    skin.put(line.substring(0, eq).trim(), (int) argb);
                } catch (NumberFormatException e) {
                    // A bad value drops only its own line; the rest of the file still loads.
                    LogUtil.logInfoWithTag(TAG, "bad colour: " + line);
                }
            }
        } catch (IOException e) {
            LogUtil.logInfoWithTag(TAG, path + ": " + e);
            // The current colours are left as they were when the file cannot be read.
            return false;
        }
        // The table is replaced only after the whole file has been read; an empty file still
        // succeeds and clears every override.
        colors.clear();
        colors.putAll(skin);
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
