/*
 * Stand-in for LitePal's org.litepal.LitePal (LitePal is not served by any registry here).
 * Written for this project from the app's calls; a small ORM over android.database.sqlite.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.ModelMapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Entry point: {@link #initialize(Context)} once (from the Application), then static queries.
 * The database name and version come from assets/litepal.xml:
 * <pre>
 * &lt;litepal&gt;
 *     &lt;dbname value="star" /&gt;
 *     &lt;version value="1" /&gt;
 *     &lt;list&gt;&lt;mapping class="net.cybelia.star.litepal.LocalNews" /&gt;&lt;/list&gt;
 * &lt;/litepal&gt;
 * </pre>
 * Tables are created on first use (the mapped ones when the database opens) and missing columns
 * are added. Conditions are "col = ? and col2 = ?" followed by the arguments.
 */
public class LitePal {

    private static final String TAG = "LitePal";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        synchronized (LitePal.class) {
            sContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            // a new application (e.g. the next Robolectric test) opens its own database
            if (sHelper != null) {
                sHelper.close();
                sHelper = null;
            }
        }
    }

    /** The open database, opened (and the mapped tables created) on the first call. */
    public static SQLiteDatabase getDatabase() {
        SQLiteOpenHelper helper;
        synchronized (LitePal.class) {
            if (sHelper == null) {
                if (sContext == null) {
                    throw new IllegalStateException("LitePal.initialize(Context) was not called");
                }
                sHelper = openHelper(sContext);
            }
            helper = sHelper;
        }
        return helper.getWritableDatabase();
    }

    private static SQLiteOpenHelper openHelper(final Context context) {
        String dbName = "litepal";
        int version = 1;
        final List<String> mappings = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                        type = parser.next()) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("dbname".equals(tag)) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(tag)) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(tag)) {
                        mappings.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "assets/litepal.xml not readable, using " + dbName + ".db: " + e);
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml is invalid", e);
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        return new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // New columns are added when a table is first used (ModelMapping.ensureTable).
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                for (String name : mappings) {
                    try {
                        ModelMapping.of(Class.forName(name, false, context.getClassLoader()))
                                .ensureTable(db);
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "mapped class not found: " + name);
                    }
                }
            }
        };
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    /** True if a row of the model's table matches the conditions. */
    public static boolean isExist(Class<?> modelClass, String... conditions) {
        ModelMapping mapping = table(modelClass);
        Cursor cursor = getDatabase().query(mapping.table, new String[] { "id" },
                clause(conditions), args(conditions), null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Saves every model in one transaction; nothing is stored if one fails. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = getDatabase();
        List<T> inserted = new ArrayList<>();
        db.beginTransaction();
        try {
            for (T model : collection) {
                boolean wasSaved = model.isSaved();
                model.saveThrows();
                if (!wasSaved) {
                    inserted.add(model);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "saveAll failed: " + e);
            for (T model : inserted) {
                ModelMapping.of(model.getClass()).setId(model, 0);
            }
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the given values on every matching row; returns the number of rows changed. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ModelMapping mapping = table(modelClass);
        return getDatabase().update(mapping.table, values, clause(conditions), args(conditions));
    }

    /** Deletes the matching rows (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelMapping mapping = table(modelClass);
        String clause = clause(conditions);
        // "1" makes SQLite report the number of rows even when the whole table is emptied.
        return getDatabase().delete(mapping.table, clause != null ? clause : "1",
                args(conditions));
    }

    /** Deletes the row with the given id; returns 1, or 0 if there was none. */
    public static int delete(Class<?> modelClass, long id) {
        ModelMapping mapping = table(modelClass);
        return getDatabase().delete(mapping.table, "id = ?", new String[] { String.valueOf(id) });
    }

    static ModelMapping table(Class<?> modelClass) {
        ModelMapping mapping = ModelMapping.of(modelClass);
        mapping.ensureTable(getDatabase());
        return mapping;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
