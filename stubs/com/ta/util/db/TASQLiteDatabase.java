// Stand-in for the ThinkAndroid ORM (com.ta): a table per entity class (its simple name), a column per
// field of a plain type (int, long, float, double, boolean, their boxed forms, String); a field named id
// is the INTEGER PRIMARY KEY and is left out while it is 0, so that SQLite numbers the row.
package com.ta.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TASQLiteDatabase {
    private static final String TAG = "TASQLiteDatabase";
    private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class);
    private static final List<Class<?>> REALS = Arrays.<Class<?>>asList(float.class, Float.class,
            double.class, Double.class);

    private final SQLiteDatabase db;

    TASQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public void creatTable(Class<?> table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.getSimpleName() + " (");
        for (Field field : columns(table)) {
            String type = INTEGERS.contains(field.getType()) ? "INTEGER" : REALS.contains(field.getType()) ? "REAL" : "TEXT";
            sql.append(field.getName()).append(' ').append(type);
            sql.append(field.getName().equals("id") ? " PRIMARY KEY, " : ", ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(')').toString());
    }

    public boolean hasTable(Class<?> table) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table.getSimpleName()});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> table) {
        db.execSQL("DROP TABLE IF EXISTS " + table.getSimpleName());
    }

    public boolean insert(Object entity) {
        try {
            return db.insertOrThrow(entity.getClass().getSimpleName(), null, values(entity)) != -1;
        } catch (SQLException e) {
            Log.e(TAG, "insert failed", e);
            return false;
        }
    }

    public boolean update(Object entity, String where) {
        try {
            return db.update(entity.getClass().getSimpleName(), values(entity), where, null) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "update failed", e);
            return false;
        }
    }

    public boolean delete(Class<?> table, String where) {
        try {
            return db.delete(table.getSimpleName(), where, null) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "delete failed", e);
            return false;
        }
    }

    public <T> List<T> query(Class<T> table, boolean distinct, String where, String groupBy, String having,
                             String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(distinct, table.getSimpleName(), null, where, null, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T entity = table.getDeclaredConstructor().newInstance();
                for (Field field : columns(table)) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(i));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(i));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(i) != 0);
                    } else {
                        field.set(entity, cursor.getString(i));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + table.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static List<Field> columns(Class<?> table) {
        List<Field> fields = new ArrayList<>();
        for (Field field : table.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Class<?> type = field.getType();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && (INTEGERS.contains(type) || REALS.contains(type) || type == String.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    // The entity's non-null fields, an id of 0 left out.
    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                String name = field.getName();
                Object value = field.get(entity);
                if (value == null || name.equals("id") && value instanceof Number && ((Number) value).longValue() == 0) {
                    continue;
                }
                if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
