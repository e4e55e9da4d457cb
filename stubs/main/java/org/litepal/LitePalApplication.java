/*
 * Stand-in for the LitePal library (org.litepal 1.x), which no Maven registry serves: a small
 * replacement on Android's SQLite with only the members this app calls.
 */
package org.litepal;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the application context and the database name. The name comes from
 * assets/litepal.xml ({@code <dbname value="..."/>}) when that file exists, else "litepal".
 */
public class LitePalApplication {
    private static Context context;
    private static String dbName = "litepal";

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try (InputStream in = context.getAssets().open("litepal.xml");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(scanner.hasNext() ? scanner.next() : "");
            if (m.find()) {
                dbName = m.group(1);
            }
        } catch (Exception e) {
            // no litepal.xml: keep the default name
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
        }
        return context;
    }

    public static String getDbName() {
        return dbName.endsWith(".db") ? dbName : dbName + ".db";
    }
}
