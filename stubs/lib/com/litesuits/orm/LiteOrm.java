/*
 * Stand-in for the LiteOrm library class com.litesuits.orm.LiteOrm, written for this project from
 * its callers (common/DataBaseUtils and the ShencangInventoryByLocation screens). A small ORM on
 * android.database.sqlite: one table per class (named by @Table, else the class name), one column
 * per instance field, the @PrimaryKey field as key (assigned by SQLite on insert when AssignType
 * says AUTO_INCREMENT). Tables are created, and missing columns added, on first use. Values always
 * go through ContentValues and selection arguments.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiteOrm {

    private final SQLiteOpenHelper mHelper;
    private final Map<Class<?>, EntityTable> mTables = new HashMap<Class<?>, EntityTable>();

    private LiteOrm(Context context, String dbName) {
        mHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made on first use of each class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** Inserts one object; an AUTO_INCREMENT key that is still 0 is assigned and written back. */
    public synchronized long insert(Object entity) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return insertRow(db, table(db, entity.getClass()), entity);
    }

    public synchronized <T> int insert(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                insertRow(db, table(db, entity.getClass()), entity);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Writes every field of each object to the row with its primary key. */
    public synchronized <T> int update(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                EntityTable table = table(db, entity.getClass());
                if (table.primaryKey == null) {
                    throw new IllegalArgumentException(entity.getClass().getName() + " has no @PrimaryKey");
                }
                ContentValues values = new ContentValues();
                for (Field field : table.columns) {
                    if (field != table.primaryKey) {
                        put(values, field, entity);
                    }
                }
                count += db.update(table.name, values, quote(table.primaryKey.getName()) + "=?",
                        new String[]{String.valueOf(get(table.primaryKey, entity))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Deletes every row of the class's table. */
    public synchronized <T> int delete(Class<T> claxx) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.delete(table(db, claxx).name, null, null);
    }

    /** Every row of the class's table, in insertion (rowid) order. */
    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        EntityTable table = table(db, claxx);
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table.name, null, null, null, null, null, null);
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(field, entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + claxx.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private long insertRow(SQLiteDatabase db, EntityTable table, Object entity) {
        boolean assignKey = table.primaryKey != null && table.autoIncrement
                && isUnset(get(table.primaryKey, entity));
        ContentValues values = new ContentValues();
        for (Field field : table.columns) {
            if (!(assignKey && field == table.primaryKey)) {
                put(values, field, entity);
            }
        }
        long rowId = db.insertOrThrow(table.name, null, values);
        if (assignKey) {
            Class<?> type = table.primaryKey.getType();
            if (type == int.class || type == Integer.class) {
                set(table.primaryKey, entity, (int) rowId);
            } else {
                set(table.primaryKey, entity, rowId);
            }
        }
        return rowId;
    }

    private static boolean isUnset(Object key) {
        return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    /** The table of a class, created (or given its missing columns) the first time it is used. */
    private EntityTable table(SQLiteDatabase db, Class<?> claxx) {
        EntityTable table = mTables.get(claxx);
        if (table != null) {
            return table;
        }
        table = new EntityTable(claxx);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Field field = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            if (field == table.primaryKey) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        for (Field field : table.columns) {
            if (!existing.contains(field.getName())) {
                db.execSQL("ALTER TABLE " + quote(table.name) + " ADD COLUMN "
                        + quote(field.getName()) + ' ' + sqlType(field.getType()));
            }
        }
        mTables.put(claxx, table);
        return table;
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private static boolean isSupported(Class<?> type) {
        return sqlType(type) != null;
    }

    /**
     * Fields of any other type get no column in this stub and are never stored. LiteOrm itself
     * stores types such as byte arrays and Serializable objects as BLOBs.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, Field field, Object entity) {
        String column = field.getName();
        Object value = get(field, entity);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        }
        if (type == int.class || type == Integer.class) {
            return (int) cursor.getLong(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == float.class || type == Float.class) {
            return (float) cursor.getDouble(index);
        }
        return cursor.getDouble(index);
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A class's table name, its stored fields (superclass fields first) and its key. */
    private static class EntityTable {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field primaryKey;
        boolean autoIncrement;

        EntityTable(Class<?> claxx) {
            Table table = claxx.getAnnotation(Table.class);
            name = table != null ? table.value() : claxx.getSimpleName();
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || !isSupported(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                    if (key != null && primaryKey == null) {
                        primaryKey = field;
                        autoIncrement = key.value() == AssignType.AUTO_INCREMENT;
                    }
                }
            }
        }
    }
}
