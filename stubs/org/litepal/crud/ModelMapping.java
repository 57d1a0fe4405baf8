/*
 * Part of the LitePal stand-in (org.litepal is not served by any registry here): maps a model
 * class to its table by reflection. Written for this project.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table of one model class: the table is the lower-case simple class name, the columns are the
 * declared non-static, non-transient fields of a supported type (int, long, boolean, their boxed
 * forms, and String) from the class up to LitePalSupport, plus an "id" primary key.
 */
public final class ModelMapping {

    private static final Map<Class<?>, ModelMapping> MAPPINGS = new ConcurrentHashMap<>();

    /** Tables known to exist with all their columns, per open database. */
    private static final Set<String> READY = new HashSet<>();
    private static SQLiteDatabase sReadyDb;

    public final Class<?> modelClass;
    public final String table;
    private final List<Field> mColumns = new ArrayList<>();
    private final Map<String, Field> mByName = new HashMap<>();
    /** The model's own "id" field, or null. */
    private Field mIdField;

    private ModelMapping(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.table = modelClass.getSimpleName().toLowerCase(Locale.US);
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                String key = field.getName().toLowerCase(Locale.US);
                if (mByName.containsKey(key)) {
                    continue; // a subclass field hides the superclass one
                }
                field.setAccessible(true);
                if ("id".equals(key)) {
                    Class<?> t = field.getType();
                    if (t == long.class || t == Long.class || t == int.class || t == Integer.class) {
                        mIdField = field;
                    }
                    continue;
                }
                mColumns.add(field);
                mByName.put(key, field);
            }
        }
    }

    public static ModelMapping of(Class<?> modelClass) {
        ModelMapping mapping = MAPPINGS.get(modelClass);
        if (mapping == null) {
            mapping = new ModelMapping(modelClass);
            MAPPINGS.put(modelClass, mapping);
        }
        return mapping;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** Creates the table if missing and adds the columns it lacks. */
    public void ensureTable(SQLiteDatabase db) {
        synchronized (READY) {
            if (sReadyDb != db) {
                READY.clear();
                sReadyDb = db;
            }
            if (READY.contains(table)) {
                return;
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                    .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : mColumns) {
                sql.append(", \"").append(field.getName()).append("\" ")
                        .append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());

            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            for (Field field : mColumns) {
                if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
                    db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + field.getName()
                            + "\" " + sqlType(field.getType()));
                }
            }
            READY.add(table);
        }
    }

    /** The field values of a model as a row. */
    public ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        for (Field field : mColumns) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /** Sets the row id on the model (and on its own "id" field). */
    public void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (mIdField != null) {
            try {
                Class<?> t = mIdField.getType();
                if (t == long.class || t == Long.class) {
                    mIdField.set(model, id);
                } else {
                    mIdField.set(model, (int) id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Builds a model from the current cursor row; columns without a field are ignored. */
    public Object fromCursor(Cursor cursor) {
        Object model = newInstance();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            String key = names[i].toLowerCase(Locale.US);
            if ("id".equals(key)) {
                if (model instanceof LitePalSupport) {
                    setId((LitePalSupport) model, cursor.getLong(i));
                }
                continue;
            }
            Field field = mByName.get(key);
            if (field == null) {
                continue;
            }
            try {
                setField(model, field, cursor, i);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    private static void setField(Object model, Field field, Cursor cursor, int i)
            throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(i)) {
            if (!t.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            field.set(model, cursor.getInt(i));
        } else if (t == long.class || t == Long.class) {
            field.set(model, cursor.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(model, cursor.getInt(i) != 0);
        } else {
            field.set(model, cursor.getString(i));
        }
    }

    /** A new model object, through its no-argument constructor. */
    private Object newInstance() {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("LitePal cannot create " + modelClass.getName(), e);
        }
    }
}
