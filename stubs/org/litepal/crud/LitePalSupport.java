/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served by any registry
 * here). Written for this project from the app's calls; a small ORM over android.database.sqlite.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

/**
 * Base class of the stored models. Each instance maps to one row of the table named after the
 * model class; the row id is kept here (and in the model's own "id" field if it declares one).
 */
public class LitePalSupport {

    private static final String TAG = "LitePal";

    /** Row id, 0 while the object has never been stored. */
    long baseObjId;

    /** True once the object has been saved, or when it was read from the database. */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts the object, or rewrites its row if it was saved before.
     *
     * @return false if the database refused the write
     */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "save failed: " + e);
            return false;
        }
    }

    /** Like {@link #save()}, but throws the database error. */
    public void saveThrows() {
        ModelMapping mapping = ModelMapping.of(getClass());
        SQLiteDatabase db = LitePal.getDatabase();
        mapping.ensureTable(db);
        ContentValues values = mapping.toValues(this);
        if (isSaved()) {
            int rows = db.update(mapping.table, values, "id = ?",
                    new String[] { String.valueOf(baseObjId) });
            if (rows > 0) {
                return;
            }
            // The row was deleted meanwhile: store it again under the same id.
            values.put("id", baseObjId);
        }
        long id = db.insertOrThrow(mapping.table, null, values);
        mapping.setId(this, id);
    }
}
