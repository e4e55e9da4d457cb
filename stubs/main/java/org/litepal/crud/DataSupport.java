/*
 * Stand-in for the LitePal library (org.litepal 1.x), which no Maven registry serves: a small
 * replacement on Android's SQLite with only the members this app calls.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of a stored model. A subclass maps to the table named after its simple name, one column
 * per non-static field of type int, long, short, byte, boolean, float, double or String, plus an
 * "id" key. Conditions are "column = ?" clauses with their values passed as parameters.
 */
public class DataSupport {
    private transient long baseObjId;

    /** Inserts this object, or updates its row when it was saved before. */
    public synchronized boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                putValue(values, field.getName(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        if (baseObjId > 0) {
            return db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = db.insert(tableName(getClass()), null, values);
        return baseObjId > 0;
    }

    public static synchronized int count(Class<?> modelClass) {
        try (Cursor cursor = table(modelClass).rawQuery("SELECT COUNT(*) FROM " + tableName(modelClass), null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** conditions[0] is the where clause, the rest are its parameter values. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return table(modelClass).delete(tableName(modelClass), where, args(conditions));
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery(new String[0]).find(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** A where clause waiting for the model class to query. */
    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            synchronized (DataSupport.class) {
                String where = conditions.length > 0 ? conditions[0] : null;
                List<T> result = new ArrayList<>();
                // Rows always come back in id order here, while LitePal's find adds no ORDER BY
                // unless order() is called.
                try (Cursor cursor = table(modelClass).query(tableName(modelClass), null, where, args(conditions), null, null, "id")) {
                    List<Field> fields = columns(modelClass);
                    while (cursor.moveToNext()) {
                        T item = modelClass.getDeclaredConstructor().newInstance();
                        for (Field field : fields) {
                            readValue(cursor, cursor.getColumnIndex(field.getName()), field, item);
                        }
                        ((DataSupport) item).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                        result.add(item);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return result;
            }
        }
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        // Each call runs CREATE TABLE IF NOT EXISTS from the current fields, so an existing table
        // never gains a column added later. LitePal instead creates and upgrades its tables from
        // litepal.xml when it opens the database.
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && sqlType(field.getType()) != null && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        // Fields of other types, such as java.util.Date or char, are left out of the table here,
        // while LitePal stores them.
        return type == String.class ? "TEXT" : null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object item) throws IllegalAccessException {
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(item, cursor.getString(index));
        } else if (type == int.class) {
            field.setInt(item, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(item, cursor.getLong(index));
        } else if (type == short.class) {
            field.setShort(item, cursor.getShort(index));
        } else if (type == byte.class) {
            field.setByte(item, (byte) cursor.getInt(index));
        } else if (type == boolean.class) {
            field.setBoolean(item, cursor.getInt(index) != 0);
        } else if (type == float.class) {
            field.setFloat(item, cursor.getFloat(index));
        } else if (type == double.class) {
            field.setDouble(item, cursor.getDouble(index));
        }
    }
}
