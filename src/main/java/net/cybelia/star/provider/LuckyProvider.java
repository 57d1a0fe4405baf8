/*
 * Exposes three SQLite tables, psychological_test, settings and search_history, through one
 * content provider authority. Each table answers a collection URI and a collection-plus-numeric-id
 * URI. sUriMatcher turns the URI into a code that query, insert, update and delete each switch on
 * to pick the table. For id URIs the second path segment becomes an _id condition. The database is
 * opened lazily through DatabaseHelper, and query cursors watch their URI while writes call
 * notifyChange, so observers refresh after every insert, update or delete.
 */
package net.cybelia.star.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import net.cybelia.star.R;

public class LuckyProvider extends ContentProvider {

	private static final String TAG = "LuckyProvider";

	/**
	 * Match codes reuse R.string resource ids; the switches below only need them to be distinct
	 * ints that differ from UriMatcher.NO_MATCH.
	 */
	private static final int PSYCHOLOGICAL_TEST = R.string.loading;
	private static final int PSYCHOLOGICAL_TEST_ID = R.string.init_data;

	private static final int SETTINGS = R.string.recommend;
	private static final int SETTINGS_ID = R.string.feedback;
	
	private static final int SEARCH_HISTORY = R.string.ok;
	private static final int SEARCH_HISTORY_ID = R.string.cancel;

	private static final UriMatcher sUriMatcher;

	/**
	 * Identity column maps handed to SQLiteQueryBuilder: requested column names are looked up
	 * here, and a null projection selects every mapped column.
	 */
	private static HashMap<String, String> PsychologicalTestMap;
	private static HashMap<String, String> SettingsMap;
	private static HashMap<String, String> SearchHistoryMap;

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
	 * and recreates all three tables.
	 */
	private static final int DATABASE_VERSION = 3;

	private DatabaseHelper mOpenHelper;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("net.cybelia.star.provider.LuckyProvider", "psychologicalTest", PSYCHOLOGICAL_TEST);
		sUriMatcher.addURI("net.cybelia.star.provider.LuckyProvider", "psychologicalTest/#", PSYCHOLOGICAL_TEST_ID);
		sUriMatcher.addURI("net.cybelia.star.provider.LuckyProvider", "settings", SETTINGS);
		sUriMatcher.addURI("net.cybelia.star.provider.LuckyProvider", "settings/#", SETTINGS_ID);
		sUriMatcher.addURI("net.cybelia.star.provider.LuckyProvider", "search_history", SEARCH_HISTORY);
		sUriMatcher.addURI("net.cybelia.star.provider.LuckyProvider", "search_history/#", SEARCH_HISTORY_ID);
		
		// psychological_test
		PsychologicalTestMap = new HashMap<String, String>();
		PsychologicalTestMap.put("_id", "_id");
		PsychologicalTestMap.put("title", "title");
		PsychologicalTestMap.put("url", "url");
		PsychologicalTestMap.put("category_id", "category_id");
		PsychologicalTestMap.put("page", "page");
		PsychologicalTestMap.put("addTime", "addTime");

		// settings
		SettingsMap = new HashMap<String, String>();
		SettingsMap.put("_id", "_id");
		SettingsMap.put("key", "key");
		SettingsMap.put("value", "value");
		
		// search_history
		SearchHistoryMap = new HashMap<String, String>();
		SearchHistoryMap.put("_id", "_id");
		SearchHistoryMap.put("keywords", "keywords");
		SearchHistoryMap.put("add_time", "add_time");
	}

	/**
	 * Owns the lucky.db file; SQLiteOpenHelper calls onCreate the first time the file is opened
	 * and onUpgrade when the stored version is below DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "lucky.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id returned by db.insert is
			// the same number that appears in the id URIs.
			db.execSQL("CREATE TABLE " + "psychological_test" + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "title" + " TEXT,"
					+ "url" + " TEXT,"
					+ "category_id" + " INTEGER,"
					+ "page" + " INTEGER,"
					+ "addTime" + " INTEGER"
					+ ");");
			db.execSQL("CREATE TABLE " + "settings" + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "key" + " TEXT,"
					+ "value" + " TEXT"
					+ ");");
			db.execSQL("CREATE TABLE " + "search_history" + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "keywords" + " TEXT,"
					+ "add_time" + " TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Old data is discarded rather than migrated; IF EXISTS keeps the drop from failing
			// when a table is absent.
			db.execSQL("DROP TABLE IF EXISTS " + "psychological_test");
			db.execSQL("DROP TABLE IF EXISTS " + "settings");
			db.execSQL("DROP TABLE IF EXISTS " + "search_history");
			onCreate(db);
		}

	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database file is opened on the first getReadableDatabase
		// or getWritableDatabase call in a CRUD method.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case PSYCHOLOGICAL_TEST:
			qb.setTables("psychological_test");
			qb.setProjectionMap(PsychologicalTestMap);
			break;
		case PSYCHOLOGICAL_TEST_ID:
			qb.setTables("psychological_test");
			qb.setProjectionMap(PsychologicalTestMap);
			// For settings/5, getPathSegments() is [settings, 5], so get(1) is 5 and the builder
			// adds _id=5, which it ANDs with any caller selection.
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case SETTINGS:
			qb.setTables("settings");
			qb.setProjectionMap(SettingsMap);
			break;
		case SETTINGS_ID:
			qb.setTables("settings");
			qb.setProjectionMap(SettingsMap);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case SEARCH_HISTORY:
			qb.setTables("search_history");
			qb.setProjectionMap(SearchHistoryMap);
			break;
		case SEARCH_HISTORY_ID:
			qb.setTables("search_history");
			qb.setProjectionMap(SearchHistoryMap);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// The URI is matched again only to pick a per-table default order; this default branch
			// is unreachable because the first switch already threw for unknown URIs.
			switch (sUriMatcher.match(uri)) {
			case PSYCHOLOGICAL_TEST:
				orderBy = "addTime asc";
				break;
			case PSYCHOLOGICAL_TEST_ID:
				orderBy = "addTime asc";
				break;
			case SETTINGS:
				orderBy = "_id desc";
				break;
			case SETTINGS_ID:
				orderBy = "_id desc";
				break;
			case SEARCH_HISTORY:
				orderBy = "add_time desc";
				break;
			case SEARCH_HISTORY_ID:
				orderBy = "add_time desc";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// Group-by and having are passed as null. The cursor is then registered on the request
		// URI, so notifyChange calls on that URI or beneath it make observers re-query.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		// The caller's values are copied so this method never alters the ContentValues it was
		// given; a null argument becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId;
		Uri insertUri = null;
		// Only collection URIs are handled; id URIs and unknown URIs fall out of the switch to the
		// SQLException below, as does any insert where db.insert returns -1.
		switch (sUriMatcher.match(uri)) {
		case PSYCHOLOGICAL_TEST:
			rowId = db.insert("psychological_test", "", values);
			if (rowId > 0) {
				// The returned URI is the LuckyColumn CONTENT_URI with rowId appended, and only
				// that row URI is notified.
				insertUri = ContentUris.withAppendedId(LuckyColumn.PsychologicalTest.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		case SETTINGS:
			rowId = db.insert("settings", "", values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(LuckyColumn.Settings.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		case SEARCH_HISTORY:
			rowId = db.insert("search_history", "", values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(LuckyColumn.SearchHistory.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;
		int count;
		switch (sUriMatcher.match(uri)) {
		case PSYCHOLOGICAL_TEST:
			// A null where removes every row of the table.
			count = db.delete("psychological_test", where, whereArgs);
			break;
		case PSYCHOLOGICAL_TEST_ID:
			String psychTestId = uri.getPathSegments().get(1);
			// For id 5 with where key=?, finalWhere is _id=5 AND (key=?); the parentheses keep an
			// OR in the caller's clause from escaping the id check, and whereArgs bind only the
			// caller's placeholders.
			finalWhere = "_id" + "=" + psychTestId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.delete("psychological_test", finalWhere, whereArgs);
			break;
		case SETTINGS:
			count = db.delete("settings", where, whereArgs);
			break;
		case SETTINGS_ID:
			String setId = uri.getPathSegments().get(1);
			finalWhere = "_id" + "=" + setId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.delete("settings", finalWhere, whereArgs);
			break;
		case SEARCH_HISTORY:
			count = db.delete("search_history", where, whereArgs);
			break;
		case SEARCH_HISTORY_ID:
			String shId = uri.getPathSegments().get(1);
			finalWhere = "_id" + "=" + shId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.delete("search_history", finalWhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The request URI is notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Follows delete: collection URIs use the caller's where unchanged, and id URIs prefix the
		// _id condition in the same way.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;
		int count;
		switch (sUriMatcher.match(uri)) {
		case PSYCHOLOGICAL_TEST:
			count = db.update("psychological_test", values, where, whereArgs);
			break;
		case PSYCHOLOGICAL_TEST_ID:
			String psychTestId = uri.getPathSegments().get(1);
			finalWhere = "_id" + "=" + psychTestId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.update("psychological_test", values, finalWhere, whereArgs);
			break;
		case SETTINGS:
			count = db.update("settings", values, where, whereArgs);
			break;
		case SETTINGS_ID:
			String setId = uri.getPathSegments().get(1);
			finalWhere = "_id" + "=" + setId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.update("settings", values, finalWhere, whereArgs);
			break;
		case SEARCH_HISTORY:
			count = db.update("search_history", values, where, whereArgs);
			break;
		case SEARCH_HISTORY_ID:
			String shId = uri.getPathSegments().get(1);
			finalWhere = "_id" + "=" + shId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.update("search_history", values, finalWhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
