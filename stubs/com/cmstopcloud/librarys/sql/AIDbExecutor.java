// Stand-in for the maker's utility library (com.cmstopcloud.librarys): AIDbExecutor stores entity
// beans as rows and reads rows back into beans. A bean names its table with @Table; only fields
// with @Column are stored (String, int/Integer, long/Long, boolean/Boolean as 0/1, double/Double,
// float/Float); @PrimaryKey marks the autoincrement key, @Id the column executeDeleteById matches.
// Values always go as parameters. Each call opens the database and closes it again.
package com.cmstopcloud.librarys.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class AIDbExecutor<T> {

    protected Context context;

    public AIDbExecutor(Context cxt) {
        context = cxt.getApplicationContext();
    }

    /** The helper of the database these beans live in. */
    public abstract AIDatabaseHelper obtainDbHelper();

    /** The rows of a select, as beans of cls matched by column name; null when there are no rows. */
    public List<T> executeQuery(String sql, String[] selectionArgs, Class<T> cls) throws Exception {
        AIDatabaseHelper helper = obtainDbHelper();
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery(sql, selectionArgs);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                List<Field> fields = columnFields(cls);
                Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<T> list = new ArrayList<T>();
                do {
                    T bean = constructor.newInstance();
                    for (Field field : fields) {
                        int index = columnIndex(cursor, columnName(field));
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(bean, read(cursor, index, field.getType()));
                        }
                    }
                    list.add(bean);
                } while (cursor.moveToNext());
                return list;
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /** Inserts the bean as a new row; its @PrimaryKey field, if any, gets the new row id. */
    public void executeSave(T bean) throws Exception {
        AIDatabaseHelper helper = obtainDbHelper();
        try {
            ContentValues values = new ContentValues();
            Field key = null;
            for (Field field : columnFields(bean.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                } else {
                    put(values, columnName(field), field.get(bean));
                }
            }
            long rowId = helper.getWritableDatabase().insertOrThrow(tableName(bean), null, values);
            if (key != null) {
                Class<?> type = key.getType();
                if (type == int.class || type == Integer.class) {
                    key.set(bean, (int) rowId);
                } else if (type == long.class || type == Long.class) {
                    key.set(bean, rowId);
                }
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Sets the named columns (all but the @PrimaryKey when null) to the bean's values, in the rows
     * whose whereColumns hold the bean's values.
     */
    public void executeUpdate(T bean, String[] columns, String[] whereColumns) throws Exception {
        AIDatabaseHelper helper = obtainDbHelper();
        try {
            ContentValues values = new ContentValues();
            List<String> where = new ArrayList<String>();
            List<String> args = new ArrayList<String>();
            for (Field field : columnFields(bean.getClass())) {
                String name = columnName(field);
                if (columns == null ? !field.isAnnotationPresent(PrimaryKey.class) : contains(columns, name)) {
                    put(values, name, field.get(bean));
                }
                if (contains(whereColumns, name)) {
                    where.add(name + " = ?");
                    args.add(String.valueOf(dbValue(field.get(bean))));
                }
            }
            helper.getWritableDatabase().update(tableName(bean), values, join(where),
                    args.toArray(new String[args.size()]));
        } finally {
            helper.close();
        }
    }

    /** Deletes the rows whose columns hold all of the bean's non-null values (the @PrimaryKey aside). */
    public void executeDelete(T bean) throws Exception {
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        for (Field field : columnFields(bean.getClass())) {
            Object value = field.get(bean);
            if (value != null && !field.isAnnotationPresent(PrimaryKey.class)) {
                where.add(columnName(field) + " = ?");
                args.add(String.valueOf(dbValue(value)));
            }
        }
        delete(bean, join(where), args.toArray(new String[args.size()]));
    }

    /** Deletes the rows whose @Id column holds the bean's @Id value. */
    public void executeDeleteById(T bean) throws Exception {
        for (Field field : columnFields(bean.getClass())) {
            if (field.isAnnotationPresent(Id.class)) {
                delete(bean, columnName(field) + " = ?", new String[]{String.valueOf(dbValue(field.get(bean)))});
                return;
            }
        }
        throw new IllegalStateException(bean.getClass().getName() + " has no @Id field");
    }

    private void delete(T bean, String where, String[] args) {
        AIDatabaseHelper helper = obtainDbHelper();
        try {
            helper.getWritableDatabase().delete(tableName(bean), where, args);
        } finally {
            helper.close();
        }
    }

    private static String tableName(Object bean) {
        Table table = bean.getClass().getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalStateException(bean.getClass().getName() + " has no @Table");
        }
        return table.name();
    }

    /** The @Column fields of the class and its superclasses, static ones aside. */
    private static List<Field> columnFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static int columnIndex(Cursor cursor, String name) {
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        throw new IllegalArgumentException("no column type for " + type.getName());
    }

    /** Booleans go to the database as 1 / 0. */
    private static Object dbValue(Object value) {
        return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
    }

    private static void put(ContentValues values, String name, Object value) {
        value = dbValue(value);
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        } else {
            throw new IllegalArgumentException("no column type for " + value.getClass().getName());
        }
    }

    private static boolean contains(String[] names, String name) {
        if (names != null) {
            for (String n : names) {
                if (n.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String join(List<String> where) {
        StringBuilder sb = new StringBuilder();
        for (String w : where) {
            sb.append(sb.length() == 0 ? "" : " and ").append(w);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
