/*
 * Exercises LuckyProvider through the application's ContentResolver. Settings are stored per key
 * via SettingsUtils, and search-history rows are inserted, listed newest first, read and deleted
 * by id. Each test relies on starting with empty tables.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.cybelia.star.provider.LuckyColumn;
import net.cybelia.star.util.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LuckyProvider, as declared in the manifest, under SettingsUtils' ContentResolver forms.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyProviderTest {

    /**
     * The resolver of the application Robolectric builds for this test, so the provider's tables
     * start empty.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts the rows at uri. try-with-resources closes the cursor even when getCount throws.
     */
    private int count(Uri uri) {
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void settingsKeepOneRowPerKeyThroughTheProvider() {
        assertEquals(-1, SettingsUtils.getInt(mResolver, "font", -1));
        assertTrue(SettingsUtils.putInt(mResolver, "font", 3));
        // A second put to the same key replaces the value instead of adding a row, which the count
        // of 2 below confirms.
        assertTrue(SettingsUtils.putInt(mResolver, "font", 5));
        assertTrue(SettingsUtils.putInt(mResolver, "theme", 1));
        assertEquals(5, SettingsUtils.getInt(mResolver, "font", -1));
        assertEquals(2, count(LuckyColumn.Settings.CONTENT_URI));

        // removeKey reports whether a row was deleted: true the first time, false once the key is
        // gone.
        assertTrue(SettingsUtils.removeKey(mResolver, "font"));
        assertFalse(SettingsUtils.removeKey(mResolver, "font"));
        assertEquals(-1, SettingsUtils.getInt(mResolver, "font", -1));
        assertEquals(1, SettingsUtils.getInt(mResolver, "theme", -1));
    }

    @Test
    public void searchHistoryListsNewestFirstAndRowsGoByTheirId() {
        // Rows are inserted out of ADD_TIME order, so the first row read back shows the provider's
        // default sort, not insertion order.
        for (String[] row : new String[][]{{"白羊", "2026-01-01"}, {"金牛", "2026-03-01"}, {"双子", "2026-02-01"}}) {
            ContentValues values = new ContentValues();
            values.put(LuckyColumn.SearchHistory.KEYWORDS, row[0]);
            values.put(LuckyColumn.SearchHistory.ADD_TIME, row[1]);
            mResolver.insert(LuckyColumn.SearchHistory.CONTENT_URI, values);
        }
        Uri first;
        try (Cursor cursor = mResolver.query(LuckyColumn.SearchHistory.CONTENT_URI,
                new String[]{LuckyColumn.SearchHistory._ID, LuckyColumn.SearchHistory.KEYWORDS}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("金牛", cursor.getString(1));
            // The _ID column, read as text and appended to the table uri, addresses that single
            // row.
            first = Uri.withAppendedPath(LuckyColumn.SearchHistory.CONTENT_URI, cursor.getString(0));
        }
        assertEquals(1, count(first));
        assertEquals(1, mResolver.delete(first, null, null));
        assertEquals(2, count(LuckyColumn.SearchHistory.CONTENT_URI));
        // The untouched PsychologicalTest table stays empty, so each uri reaches its own table.
        assertEquals(0, count(LuckyColumn.PsychologicalTest.CONTENT_URI));
    }
}
