package com.garnotix.apetitedice.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garnotix.apetitedice.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * tato trida sprava data v lokalni databazi a stara se o spravu schematu. popis
 * databaze je v souboru create_db1.sql lze pridat dalsi sql soubor pro dalsi
 * verze databaze
 * 
 * 
 */
class DatabaseHelper extends SQLiteOpenHelper {
	final private static String TAG = "ApetitOnline|" + DatabaseHelper.class.getSimpleName();

	/**
	 * Must equal the number of entries in databaseSQLs. onCreate runs all of them from 0.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "apetitedice";

	/**
	 * stara se o cteni standardniho SQL souboru z resources v ramci aplikace
	 * 
	 * @param resources
	 * @param readId
	 *            - id obsahu
	 * @return - textovy retezec s obsahem
	 * @throws IOException
	 *             - pokud by se nezdarilo cteni ze souboru
	 */
	public String getFileContent(Resources resources, int readId)
			throws IOException {
		InputStream is = resources.openRawResource(readId);
		// The buffer is sized from available() and filled by a single read.
		int size = is.available();

		// Read the entire asset into a local byte buffer.
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		return  new String(buffer);
	}

	/**
	 * seznam databazovych skriptu, index odpovida verzi databaze, ze ktere se
	 * skriptem prechazi na dalsi verzi. popis tabulek je ve skriptech
	 */
	int[] databaseSQLs = new int[] { R.raw.create_db1, R.raw.create_db2, R.raw.create_db_opt, R.raw.create_db3, R.raw.create_db4};

	/**
	 * A fresh database runs every script in order, from index 0 up to DATABASE_VERSION.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		installDbs(db, 0, DATABASE_VERSION);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - the current context
	 */
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	private Context mContext;

	/**
	 * nahraje scripty pro verze OD VERZE DO VERZE PO
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	protected void installDbs(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Index i runs the script that moves version i to i+1. An upgrade from 3 to 5 runs entries
		// 3 and 4.
		for (int i = oldVersion; i < newVersion; i++) {
			String statement = "";
			try {
				String script = getFileContent(
						mContext.getResources(),
						databaseSQLs[i]);
				// Scripts are split at every ';', so no statement may contain ';' inside a literal
				// or trigger body.
				for (String statement2 : script.split(";")) {
					statement = statement2;
					db.execSQL(statement2);
				}
				Log.v(TAG, "Creating database done.");
			} catch (IOException io) {
				Log.e(TAG, "Error reading sql file " + io.getMessage(), io);
				// Rethrown unchecked with the failing statement text, keeping the original stack
				// trace.
				RuntimeException rt = new RuntimeException(io.getMessage()
						+ " in statement " + statement);
				rt.setStackTrace(io.getStackTrace());
				throw rt;
			} catch (SQLException sq) {
				Log.e(TAG, "Error executing sql code " + sq.getMessage(), sq);
				RuntimeException rt = new RuntimeException(sq.getMessage()
						+ " in statement " + statement);
				rt.setStackTrace(sq.getStackTrace());
				throw rt;
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		installDbs(db, oldVersion, newVersion);
	}
	
	/**
	 * vyvola smazani databaze
	 */
	public void deleteDatabase(){
		mContext.deleteDatabase(DATABASE_NAME);
	}
}
