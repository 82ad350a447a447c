package com.garnotix.apetitedice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * se tridou {@link DatabaseHelper} spravuje udrzbu databaze se sezonnimi
 * recepty
 * 
 */
public class DatabaseAdapter {
	final private static String TAG = "ApetitOnline|" + DatabaseAdapter.class.getSimpleName();

	private DatabaseHelper databaseHelper;

	/**
	 * Konstruktor se zadanym Contextem
	 * 
	 * @param context
	 */
	public DatabaseAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Vrati nastavenou datavazu
	 * 
	 * @return
	 */
	public SQLiteDatabase getDb() {
		// Opening through the helper may create or upgrade the database first.
		return databaseHelper.getWritableDatabase();
	}
	
	/**
	 * Vrati nastavenou datavazu
	 * 
	 * @return
	 */
	public SQLiteDatabase getReadableDb() {
		return databaseHelper.getReadableDatabase();
	}
	
	

	/**
	 * Uzavre connection k databazi
	 */
	public void close() {
		databaseHelper.close();
	}

	/**
	 * Zjisti, zda v databazi existuji data
	 * 
	 * @return boolean - true pokud data existuji
	 */
	public boolean checkDataExists() {
		// Data counts as present once table season has at least one row.
		Cursor cursor = getReadableDb().rawQuery(
				"select DISTINCT idseason from season", null);
		boolean result;
		result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * smaze databazi
	 */
	public void deleteDatabase(){
		// Closed before deleting so the helper holds no open handle on the file.
		databaseHelper.close();
		databaseHelper.deleteDatabase();
	}

}
