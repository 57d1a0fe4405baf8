/*
 * Keeps one SQLite database that ships as a raw resource, is copied to disk on demand and is
 * queried for almanac, matching, birthday and history tables. The constructor picks external
 * storage when it is mounted with more than DB_FILE_SIZE megabytes free, and the app's databases
 * folder otherwise. needImportDatabase and importInitDatabase compare and record the copied
 * version in shared preferences. Callers import when needed, then call openDatabase before any
 * query and closeDatabase afterwards. Every query returns null while no database is open, and
 * callers must close the cursors they receive.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.cybelia.star.R;

/**
 * 星座运的数据库操作.
 */
public class DBUtils {
	public static final String DB_NAME = ".star_lucky.data";
	public static final int PAGE_SIZE = 20;
	/**
	 * Copy chunk of 512 KiB used by importInitDatabase.
	 */
	private static final int BUFFER_SIZE = 1024 * 512;
	/**
	 * Free-space threshold in megabytes, compared with the result of getSDFreeSize.
	 */
	public static final int DB_FILE_SIZE = 15;
	private static DBUtils mInstance;
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private String mDBDirectory;
	private String mDBPath;
	private static final String CONFIG_DB = "config_db";
	private static final String KEY_VERSION_DB = "key_version_db";
	/**
	 * Raising this value makes needImportDatabase report true for every install that recorded an
	 * older version, forcing a fresh copy.
	 */
	private static final int CURRENT_VERSION_DB = 8;

	public DBUtils(Context context) {
		this.mContext = context;
		// The storage location is fixed once at construction, so later changes in card state do
		// not move the database for this instance.
		if (existSDCard()) {
			if (getSDFreeSize() > DB_FILE_SIZE) {
				mDBDirectory = Environment.getExternalStorageDirectory()
						+ "/cybelia/.databases/";
			} else {
				mDBDirectory = context.getFilesDir().getParent()
						+ "/databases/";
			}
		} else {
			mDBDirectory = context.getFilesDir().getParent() + "/databases/";
		}
		mDBPath = mDBDirectory + DB_NAME;
	}

	/**
	 * The first caller's context is kept; later calls return the same instance.
	 */
	public static DBUtils getInstance(Context context) {
		if (mInstance == null)
			mInstance = new DBUtils(context);
		return mInstance;
	}

	public void openDatabase() {
		// Reuses an open handle and reopens only when none exists or it was closed; if the file is
		// missing, mDatabase stays null.
		if (mDatabase == null || !mDatabase.isOpen())
			mDatabase = openDatabase(mDBPath);
	}

	public void closeDatabase() {
		try {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
				// Clearing the field lets the next openDatabase call open a fresh handle.
				mDatabase = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;
		File file = new File(dbfile);
		// The existence check keeps openOrCreateDatabase from creating an empty file with none of
		// the expected tables.
		if (file.exists()) {
			try {
				db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return db;
	}

	public boolean importInitDatabase() {
		boolean result = false;
		File dir = new File(mDBDirectory);
		if (!dir.exists())
			dir.mkdirs();
		File dbfile = new File(dir, DB_NAME);
		try {
			if (!dbfile.exists())
				dbfile.createNewFile();
			InputStream is = this.mContext.getApplicationContext()
					.getResources().openRawResource(R.raw.star_lucky);
			// FileOutputStream truncates the existing file, so each import fully replaces the
			// previous copy.
			FileOutputStream fos = new FileOutputStream(dbfile);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			is.close();
			fos.close();
			SharedPreferences config = mContext.getSharedPreferences(CONFIG_DB,
					Context.MODE_PRIVATE);
			// The version is written only after the copy finishes; if an IOException interrupts
			// it, the method returns false and the stored version stays unchanged.
			config.edit().putInt(KEY_VERSION_DB, CURRENT_VERSION_DB).commit();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean needImportDatabase() {
		SharedPreferences config = mContext.getSharedPreferences(CONFIG_DB,
				Context.MODE_PRIVATE);
		int versionDB = config.getInt(KEY_VERSION_DB, 0);
		File dir = new File(mDBDirectory);
		File dbfile = new File(dir, DB_NAME);
		// An install that never imported reads the default 0, which differs from
		// CURRENT_VERSION_DB and so reports true; a stored 7 or a missing file also reports true.
		return !dbfile.exists() || CURRENT_VERSION_DB != versionDB;
	}

	public boolean existSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Converts free bytes to whole megabytes by integer division; for example 10000 free
		// blocks of 4096 bytes are 40,960,000 bytes, which gives 39.
		return (freeBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * 黄历
	 */
	public Cursor getAllAlmanac() {
		Cursor cursor = null;
		if (mDatabase != null) {
			String sql = "SELECT * FROM huangli;";
			cursor = mDatabase.rawQuery(sql, null);
		}
		return cursor;
	}

	public Cursor getAlmanacs(int year, int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			// Numbers are turned into strings and passed through selectionArgs, so they are bound
			// as query parameters rather than joined into the SQL.
			String[] selectionArgs = { String.valueOf(year),
					String.valueOf(month), String.valueOf(day) };
			cursor = mDatabase
					.rawQuery(
							"SELECT * FROM huangli WHERE year = ? AND month = ? AND day = ?",
							selectionArgs);
		}
		return cursor;
	}

	/**
	 * 星座匹配
	 */
	public Cursor getAllConstellationMatch() {
		Cursor cursor = null;
		if (mDatabase != null) {
			String sql = "SELECT * FROM constellation_match;";
			cursor = mDatabase.rawQuery(sql, null);
		}
		return cursor;
	}

	public Cursor getConstellationMatch(String man, String woman) {
		Cursor cursor = null;
		if (mDatabase != null) {
			// Rows must match both values exactly, and the order counts: swapping man and woman
			// queries a different pair.
			String[] selectionArgs = { man, woman };
			cursor = mDatabase
					.rawQuery(
							"SELECT * FROM constellation_match WHERE man = ? AND woman = ?",
							selectionArgs);
		}
		return cursor;
	}

	/**
	 * 中国式星座匹配.
	 */
	public Cursor getAllChinaConstellationMatch() {
		Cursor cursor = null;
		if (mDatabase != null) {
			String sql = "SELECT * FROM china_constellation_match;";
			cursor = mDatabase.rawQuery(sql, null);
		}
		return cursor;
	}

	public Cursor getChinaConstellationMatch(String man, String woman) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] selectionArgs = { man, woman };
			cursor = mDatabase
					.rawQuery(
							"SELECT * FROM china_constellation_match WHERE man = ? AND woman = ?",
							selectionArgs);
		}
		return cursor;
	}

	/**
	 * 血型匹配
	 */
	public Cursor getAllBloodMatch() {
		Cursor cursor = null;
		if (mDatabase != null) {
			String sql = "SELECT * FROM blood_match;";
			cursor = mDatabase.rawQuery(sql, null);
		}
		return cursor;
	}

	public Cursor getBloodMatch(String you, String he) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] selectionArgs = { you, he };
			cursor = mDatabase.rawQuery(
					"SELECT * FROM blood_match WHERE you = ? AND he = ?",
					selectionArgs);
		}
		return cursor;
	}

	/**
	 * 生日密码
	 */
	public Cursor getBirthdayPassword(int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] selectionArgs = { String.valueOf(month),
					String.valueOf(day) };
			cursor = mDatabase
					.rawQuery(
							"SELECT * FROM birthday_password WHERE month = ? AND day = ?",
							selectionArgs);
		}
		return cursor;
	}

	/**
	 * 星座和属相
	 */
	public Cursor getConstellationZodiac(int constellationIndex, int zodiaIndex) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] selectionArgs = { String.valueOf(constellationIndex),
					String.valueOf(zodiaIndex) };
			// The constellation and zodiac indexes are bound as text and compared against the
			// stored columns.
			cursor = mDatabase
					.rawQuery(
							"SELECT * FROM constellation_zodiac WHERE constellation = ? AND zodiac = ?",
							selectionArgs);
		}
		return cursor;
	}

	/**
	 * 生日花
	 */
	public Cursor getBirthdayFlower(int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] selectionArgs = { String.valueOf(month),
					String.valueOf(day) };
			cursor = mDatabase.rawQuery(
					"SELECT * FROM birthday_flower WHERE month = ? AND day = ?",
					selectionArgs);
		}
		return cursor;
	}

	/**
	 * 历史今天
	 */
	public Cursor getHistoryToday(int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] selectionArgs = { String.valueOf(month),
					String.valueOf(day) };
			// Like every query here, this returns null when no database is open.
			cursor = mDatabase.rawQuery(
					"SELECT * FROM history_today WHERE month = ? AND day = ?",
					selectionArgs);
		}
		return cursor;
	}

}
