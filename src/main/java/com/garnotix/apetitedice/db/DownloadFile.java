/*
 * Downloads the whole response of fixed server query URLs as text: each public getter passes its
 * URL to getFile, which reads the stream in chunks into memory and returns it decoded. I/O
 * failures are logged rather than thrown, yielding an empty or partial string.
 */
package com.garnotix.apetitedice.db;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	
	private static String TAG = "Apetitonline|DownloadFile";

	private static String allRecipe = "http://203.0.113.10/api/query/recipe?app_id=YOUR_APP_ID";

	private static String allRecipePackage = "http://203.0.113.10/api/query/packages?app_id=YOUR_APP_ID";

	private static String allSeason = "http://203.0.113.10/api/query/packages?app_id=YOUR_APP_ID";

	private static String allRecipeCategory = "http://203.0.113.10/api/query/categories?app_id=YOUR_APP_ID";

	private static String allTipsAndTricks = "http://203.0.113.10/api/query/tips?app_id=YOUR_APP_ID";

	public static String getAllRecipe() {
		return getFile(allRecipe);
	}

	public static String getAllRecipePackage() {
		return getFile(allRecipePackage);
	}

	public static String getAllSeason() {
		return getFile(allSeason);
	}

	public static String getAllRecipeCategory() {
		return getFile(allRecipeCategory);
	}

	public static String getAllTipsAndTricks() {
		return getFile(allTipsAndTricks);
	}

	/**
	 * Returns the body fetched from urlString as one string.
	 */
	private static String getFile(String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			Log.e(TAG, "Error creating URL");
		}
		InputStream is = null;
		try {
			is = url.openStream();
		} catch (IOException e) {
			Log.e(TAG, "Error opening url");
			return "";
		}
		// Reads at most 1024 bytes per call; the loop ends when read returns -1 at end of stream,
		// or 0.
		byte[] b = new byte[1024];
		int current;
		// The bytes are decoded at once, so a character split between two reads stays whole.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// Errors are only logged. An error opening the URL returns an empty string, a read
			// error what was collected so far.
			while ((current = is.read(b)) > 0) {
				data.write(b, 0, current);
			}
		} catch (IOException e) {
			Log.e(TAG, "Error reading from InputStrem");
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "Error closing InputStrem");
			}
		}
		// Decoded with the platform default charset.
		return data.toString();
	}
}
