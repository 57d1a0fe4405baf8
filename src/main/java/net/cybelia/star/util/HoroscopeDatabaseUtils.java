/*
 * Manages a bundled SQLite database of horoscope and almanac tables. It picks a storage directory
 * and copies the database out of the raw resource R.raw.horoscope when the file is missing or its
 * stored version differs, then serves SELECT queries as Cursors. Callers use getInstance, check
 * needImportDatabase, call importDatabase if needed, and then call openDatabase before any query.
 * Every query method returns null while mDatabase is null. Configuration keeps the version of the
 * copied file, so raising CURRENT_DATABASE_VERSION forces a fresh copy.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;

public class HoroscopeDatabaseUtils {
	
	public static final String DATABASE_NAME = ".horoscope.data";
	public static final String DATABASES_DIR = "databases";
	
	/**
	 * Threshold compared against NormalUtils.getSDCardFreeSize in the constructor, in whatever
	 * unit that method returns.
	 */
	public static final int DATABASE_FILE_SIZE = 15;
	
	/**
	 * Written to Configuration after a successful import; changing it makes needImportDatabase
	 * return true on existing installs, so the file is copied again.
	 */
	private static final int CURRENT_DATABASE_VERSION = 10;
	
	/**
	 * Copy buffer of 524288 bytes for importDatabase.
	 */
	private static final int BUFFER_SIZE = 512 * 1024;

	/**
	 * Holds the first instance created; later getInstance calls ignore their context argument.
	 */
	private static HoroscopeDatabaseUtils mInstance;
	
	private Context mContext;
	
	private SQLiteDatabase mDatabase;
	
	private File mDataBaseDir;
	private File mDataBaseFile;
	  
	/**
	 * Uses external storage under cybelia/horoscope only when a card exists and reports more free
	 * space than DATABASE_FILE_SIZE. Otherwise it uses the databases folder beside the app's files
	 * directory. The choice is made once per object, so the file location depends on the card
	 * state at construction.
	 */
	public HoroscopeDatabaseUtils(Context context){
		mContext = context;  
		
		if(NormalUtils.existSDCard()) {
			if (NormalUtils.getSDCardFreeSize() > DATABASE_FILE_SIZE) {
				File sdcardDir = new File(Environment.getExternalStorageDirectory(), "cybelia");
				mDataBaseDir = new File(sdcardDir, "horoscope");
			}else {
				mDataBaseDir = new File(context.getFilesDir().getParentFile(), DATABASES_DIR);
			}
			
		}else {
			mDataBaseDir = new File(context.getFilesDir().getParentFile(), DATABASES_DIR);
		}
		
		mDataBaseFile = new File(mDataBaseDir, DATABASE_NAME);
	}
	
	public static HoroscopeDatabaseUtils getInstance(Context context){
		if(mInstance == null){
			mInstance = new HoroscopeDatabaseUtils(context);
		}
		return mInstance;
	}
	
	/**
	 * Opens a new handle only when none is open; if the file is absent, mDatabase stays null.
	 */
	public void openDatabase(){
		if(mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = openDatabase(mDataBaseFile.getAbsolutePath());
		}
	}
	
	public void closeDatabase(){
		try {
			if(mDatabase != null && mDatabase.isOpen()){
				mDatabase.close();
				mDatabase = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null without creating anything when the file is missing, so openOrCreateDatabase
	 * only ever opens an existing file here; open failures are logged and also yield null.
	 */
	private SQLiteDatabase openDatabase(String dbfile){
		SQLiteDatabase db = null;
		File dbFile = new File(dbfile);
		if (!dbFile.exists()){
			return db;
		}
		
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return db;
	}
	

	/**
	 * Always overwrites the target with the raw resource, even when the file exists. The version
	 * is recorded only after the whole copy completes, so an IOException returns false and leaves
	 * the stored version unchanged.
	 */
	public boolean importDatabase(){
		boolean flag = false;
		
		if (!mDataBaseDir.exists()) {
			mDataBaseDir.mkdirs();
		}

		try {
			if (!mDataBaseFile.exists()) {
				mDataBaseFile.createNewFile();
			}
			InputStream is = mContext.getApplicationContext().getResources().openRawResource(R.raw.horoscope);
			FileOutputStream fos = new FileOutputStream(mDataBaseFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			is.close();
			fos.close();
			Configuration.getInstance(mContext).setDatabaseVersion(CURRENT_DATABASE_VERSION);
			flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * True when the file is missing or was copied under a different version, for example stored 9
	 * against current 10.
	 */
	public boolean needImportDatabase() {
		int databaseVersion = Configuration.getInstance(mContext).getDatabaseVersion();
		return !mDataBaseFile.exists() || CURRENT_DATABASE_VERSION != databaseVersion;
	}
	
	public Cursor getAllAlmanac() {
		Cursor cursor = null;
		if (mDatabase != null) {
			cursor = mDatabase.rawQuery("SELECT * FROM huangli;", null);
		}
		return cursor;
	}
		
	/**
	 * The ints are passed as string bind arguments, matched to the ? placeholders in order: year,
	 * month, day.
	 */
	public Cursor getAlmanacs(int year, int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {String.valueOf(year), String.valueOf(month), String.valueOf(day)};
			cursor = mDatabase.rawQuery("SELECT * FROM huangli WHERE year = ? AND month = ? AND day = ?", parames);
		}
		return cursor;
	}

	public Cursor getAllConstellationMatch() {
		Cursor cursor = null;
		if (mDatabase != null) {
			cursor = mDatabase.rawQuery("SELECT * FROM constellation_match;", null);
		}
		return cursor;
	}

	public Cursor getConstellationMatch(String man, String woman) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {man, woman};
			cursor = mDatabase.rawQuery("SELECT * FROM constellation_match WHERE man = ? AND woman = ?", parames);
		}
		return cursor;
	}
	
	/**
	 * Matches rows where the sign appears on either side, highest match_index first; the same
	 * value fills both placeholders.
	 */
	public Cursor getConstellationMatch(String constellation) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {constellation, constellation};
			cursor = mDatabase.rawQuery("SELECT * FROM constellation_match WHERE man = ? OR woman = ? order by match_index desc", parames);
		}
		return cursor;
	}

	public Cursor getAllChinaConstellationMatch() {
		Cursor cursor = null;
		if (mDatabase != null) {
			cursor = mDatabase.rawQuery("SELECT * FROM china_constellation_match;", null);
		}
		return cursor;
	}

	public Cursor getChinaConstellationMatch(String man, String woman) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {man, woman};
			cursor = mDatabase.rawQuery("SELECT * FROM china_constellation_match WHERE man = ? AND woman = ?", parames);
		}
		return cursor;
	}

	public Cursor getAllBloodMatch() {
		Cursor cursor = null;
		if (mDatabase != null) {
			cursor = mDatabase.rawQuery("SELECT * FROM blood_match;", null);
		}
		return cursor;
	}

	public Cursor getBloodMatch(String you, String he) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {you, he};
			cursor = mDatabase.rawQuery("SELECT * FROM blood_match WHERE you = ? AND he = ?", parames);
		}
		return cursor;
	}

	public Cursor getBirthdayPassword(int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {String.valueOf(month), String.valueOf(day)};
			cursor = mDatabase.rawQuery("SELECT * FROM birthday_password WHERE month = ? AND day = ?", parames);
		}
		return cursor;
	}


	public Cursor getConstellationZodiac(int constellationIndex, int zodiaIndex) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {String.valueOf(constellationIndex), String.valueOf(zodiaIndex)};
			cursor = mDatabase.rawQuery("SELECT * FROM constellation_zodiac WHERE constellation = ? AND zodiac = ?", parames);
		}
		return cursor;
	}

	public Cursor getBirthdayFlower(int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {String.valueOf(month), String.valueOf(day)};
			cursor = mDatabase.rawQuery("SELECT * FROM birthday_flower WHERE month = ? AND day = ?", parames);
		}
		return cursor;
	}

	public Cursor getHistoryToday(int month, int day) {
		Cursor cursor = null;
		if (mDatabase != null) {
			String[] parames = {String.valueOf(month), String.valueOf(day)};
			cursor = mDatabase.rawQuery("SELECT * FROM history_today WHERE month = ? AND day = ?", parames);
		}
		return cursor;
	}

}
