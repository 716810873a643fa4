// Stand-in for LiteSuits ORM's LiteOrm (library not served): one SQLite database file; entity
// classes become tables (@Table, fields -> columns named by @Column or the field name, @PrimaryKey,
// @Default), created on first use. save = insert or replace; query/queryCount/delete/update run on
// the where, order and limit of the builders. Only the members the app calls.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private final SQLiteDatabase db;
    private final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();
    private boolean debugged;

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /** 绝对路径直接打开文件，否则放在应用的 databases 目录下 */
    public static LiteOrm newCascadeInstance(Context context, String dbPath) {
        if (dbPath.startsWith("/")) {
            new File(dbPath).getParentFile().mkdirs();
            return new LiteOrm(SQLiteDatabase.openOrCreateDatabase(dbPath, null));
        }
        return new LiteOrm(context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null));
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public void close() {
        db.close();
    }

    public long save(Object entity) {
        Entity e = entity(entity.getClass());
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Field> c : e.columns.entrySet()) {
            Object value = get(c.getValue(), entity);
            if (c.getValue() == e.key && e.autoIncrement && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            putValue(cv, c.getKey(), value);
        }
        log("save " + e.table + " " + cv);
        long rowId = db.insertWithOnConflict(e.table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        if (e.autoIncrement && rowId > 0) {
            set(e.key, entity, rowId);
        }
        return rowId;
    }

    public int save(Collection<?> collection) {
        int count = 0;
        db.beginTransaction();
        try {
            for (Object o : collection) {
                if (save(o) != -1) count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(QueryBuilder.create(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Entity e = entity(qb.getQueryClass());
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = rawQuery("SELECT * FROM " + e.table + qb.getTail(), qb.getArgs());
        try {
            while (cursor.moveToNext()) {
                T item = newInstance(qb.getQueryClass());
                for (Map.Entry<String, Field> c : e.columns.entrySet()) {
                    int index = cursor.getColumnIndex(c.getKey());
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(c.getValue(), item, readValue(cursor, index, c.getValue().getType()));
                    }
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public long queryCount(QueryBuilder<?> qb) {
        Entity e = entity(qb.getQueryClass());
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM " + e.table + qb.getTail(), qb.getArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int delete(WhereBuilder where) {
        Entity e = entity(where.getTableClass());
        return exec("DELETE FROM " + e.table + " WHERE " + where.getWhere(), where.getArgs());
    }

    public int delete(Class<?> claxx) {
        return deleteAll(claxx);
    }

    public int deleteAll(Class<?> claxx) {
        return exec("DELETE FROM " + entity(claxx).table, new Object[0]);
    }

    public int update(WhereBuilder where, ColumnsValue cvs, ConflictAlgorithm conflict) {
        Entity e = entity(where.getTableClass());
        Object[] whereArgs = where.getArgs();
        Object[] args = new Object[cvs.values.length + whereArgs.length];
        System.arraycopy(cvs.values, 0, args, 0, cvs.values.length);
        System.arraycopy(whereArgs, 0, args, cvs.values.length, whereArgs.length);
        return exec(updateSql(e, cvs, conflict) + " WHERE " + where.getWhere(), args);
    }

    /** 按主键逐条更新给定的列 */
    public int update(Collection<?> collection, ColumnsValue cvs, ConflictAlgorithm conflict) {
        int count = 0;
        for (Object o : collection) {
            Entity e = entity(o.getClass());
            Object[] args = new Object[cvs.values.length + 1];
            System.arraycopy(cvs.values, 0, args, 0, cvs.values.length);
            args[cvs.values.length] = get(e.key, o);
            count += exec(updateSql(e, cvs, conflict) + " WHERE " + e.keyColumn + "=?", args);
        }
        return count;
    }

    private String updateSql(Entity e, ColumnsValue cvs, ConflictAlgorithm conflict) {
        StringBuilder sql = new StringBuilder("UPDATE").append(conflict.getAlgorithm()).append(e.table).append(" SET ");
        for (int i = 0; i < cvs.columns.length; i++) {
            sql.append(i == 0 ? "" : ",").append(cvs.columns[i]).append("=?");
        }
        return sql.toString();
    }

    private Cursor rawQuery(String sql, Object[] args) {
        log(sql);
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strArgs[i] = String.valueOf(args[i]);
        }
        return db.rawQuery(sql, strArgs);
    }

    private int exec(String sql, Object[] args) {
        log(sql);
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                if (a == null) statement.bindNull(i + 1);
                else if (a instanceof Double || a instanceof Float) statement.bindDouble(i + 1, ((Number) a).doubleValue());
                else if (a instanceof Number) statement.bindLong(i + 1, ((Number) a).longValue());
                else if (a instanceof Boolean) statement.bindLong(i + 1, (Boolean) a ? 1 : 0);
                else statement.bindString(i + 1, a.toString());
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private void log(String msg) {
        if (debugged) Log.d(TAG, msg);
    }

    /** 实体类的表结构，首次用到时建表 */
    private synchronized Entity entity(Class<?> claxx) {
        Entity e = entities.get(claxx);
        if (e == null) {
            e = new Entity(claxx);
            db.execSQL(e.createSql());
            entities.put(claxx, e);
        }
        return e;
    }

    private static class Entity {
        final String table;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field key;
        String keyColumn;
        boolean autoIncrement;

        Entity(Class<?> claxx) {
            Table t = claxx.getAnnotation(Table.class);
            table = t != null ? t.value() : claxx.getName().replace('.', '_');
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Column col = f.getAnnotation(Column.class);
                    String name = col != null ? col.value() : f.getName();
                    if (columns.containsKey(name)) continue;
                    columns.put(name, f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = f;
                        keyColumn = name;
                        autoIncrement = pk.value() == AssignType.AUTO_INCREMENT;
                    }
                }
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            boolean first = true;
            for (Map.Entry<String, Field> c : columns.entrySet()) {
                sql.append(first ? "" : ", ").append(c.getKey()).append(' ').append(sqlType(c.getValue().getType()));
                first = false;
                if (c.getValue() == key) {
                    sql.append(" PRIMARY KEY").append(autoIncrement ? " AUTOINCREMENT" : "");
                }
                Default d = c.getValue().getAnnotation(Default.class);
                if (d != null) {
                    sql.append(" DEFAULT '").append(d.value().replace("'", "''")).append('\'');
                }
            }
            return sql.append(')').toString();
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        return null;
    }

    private static void putValue(ContentValues cv, String column, Object value) {
        if (value == null) cv.putNull(column);
        else if (value instanceof String) cv.put(column, (String) value);
        else if (value instanceof Boolean) cv.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Double || value instanceof Float) cv.put(column, ((Number) value).doubleValue());
        else cv.put(column, ((Number) value).longValue());
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        return cursor.getInt(index) != 0;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            if (value instanceof Long && (f.getType() == int.class || f.getType() == Integer.class)) {
                value = ((Long) value).intValue();
            }
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** 没有无参构造时，用第一个构造函数并传入默认值 */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> claxx) {
        try {
            Constructor<?> c = claxx.getDeclaredConstructors()[0];
            for (Constructor<?> each : claxx.getDeclaredConstructors()) {
                if (each.getParameterTypes().length == 0) c = each;
            }
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == boolean.class) args[i] = false;
                else if (types[i] == char.class) args[i] = '\0';
                else if (types[i].isPrimitive()) args[i] = readZero(types[i]);
            }
            c.setAccessible(true);
            return (T) c.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object readZero(Class<?> type) {
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        if (type == short.class) return (short) 0;
        return (byte) 0;
    }
}
