// Part of the ActiveAndroid stand-in (not served by any registry): a model class's table and
// columns, read by reflection from its @Table and @Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TableInfo {
    static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> cache = new HashMap<Class<?>, TableInfo>();

    final String table;
    final List<Field> fields = new ArrayList<Field>();

    private TableInfo(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        table = t != null ? t.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
    }

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    static String column(Field f) {
        String name = f.getAnnotation(Column.class).name();
        return name.length() == 0 ? f.getName() : name;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            Column c = f.getAnnotation(Column.class);
            sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
            // Only unique from @Column reaches the SQL in this stub, while ActiveAndroid also
            // writes NOT NULL and length constraints.
            if (c.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(c.onUniqueConflict().name());
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                String name = column(f);
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Integer || v instanceof Short) {
                    values.put(name, ((Number) v).intValue());
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof byte[]) {
                    values.put(name, (byte[]) v);
                } else {
                    // Other types, such as enums or Model references, are stored as their
                    // toString() text in this stub; ActiveAndroid stores an enum's name and a
                    // referenced model's id.
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    void load(Model model, Cursor cursor) {
        try {
            for (Field f : fields) {
                int i = cursor.getColumnIndex(column(f));
                if (i < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(i));
                } else if (t == byte[].class) {
                    f.set(model, cursor.getBlob(i));
                } else if (t == String.class) {
                    // Fields of any other type are left as the constructor set them, so enums and
                    // Model references are never restored here, unlike ActiveAndroid, which reads
                    // both back.
                    f.set(model, cursor.getString(i));
                }
            }
            int id = cursor.getColumnIndex(ID);
            model.setRowId(id < 0 || cursor.isNull(id) ? null : cursor.getLong(id));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
