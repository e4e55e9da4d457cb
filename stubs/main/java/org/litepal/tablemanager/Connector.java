/*
 * Stand-in for the LitePal library (org.litepal 1.x), which no Maven registry serves: a small
 * replacement on Android's SQLite with only the members this app calls.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

/**
 * Opens (creating if needed) the app's database; tables are created by DataSupport on first use.
 */
public class Connector {
    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        String path = context.getDatabasePath(LitePalApplication.getDbName()).getPath();
        if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
            database = context.openOrCreateDatabase(LitePalApplication.getDbName(), Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
