/*
 * Part of the LitePal stand-in (org.litepal is not served by any registry here): a chained query.
 * Written for this project from the app's calls.
 */
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.ModelMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LitePal.where(..).order(..).limit(..).offset(..).find(Model.class) and the like.
 */
public class FluentQuery {

    private String[] mColumns;
    private String[] mConditions;
    private String mOrder;
    private int mLimit = -1;
    private int mOffset = 0;

    /** Reads only these columns (the id is always read). */
    public FluentQuery select(String... columns) {
        mColumns = columns;
        return this;
    }

    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    /** An SQL order, e.g. "updatedAt desc". */
    public FluentQuery order(String column) {
        mOrder = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, mLimit);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, int limit) {
        ModelMapping mapping = LitePal.table(modelClass);
        String[] columns = null;
        if (mColumns != null && mColumns.length > 0) {
            List<String> list = new ArrayList<>(Arrays.asList(mColumns));
            list.add("id");
            columns = list.toArray(new String[0]);
        }
        String limitClause = null;
        if (limit >= 0) {
            limitClause = mOffset > 0 ? mOffset + "," + limit : String.valueOf(limit);
        } else if (mOffset > 0) {
            limitClause = mOffset + "," + Long.MAX_VALUE;
        }
        Cursor cursor = LitePal.getDatabase().query(mapping.table, columns,
                LitePal.clause(mConditions), LitePal.args(mConditions), null, null, mOrder,
                limitClause);
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                result.add(modelClass.cast(mapping.fromCursor(cursor)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
