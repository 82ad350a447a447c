/*
 * A process-wide image cache with three sources per image: an in-memory LruCache sized from the
 * app's memory class, bitmaps bundled under the assets folder "images/", and files in the app
 * cache directory filled by HTTP downloads. getImage and tryGetImage serve thumbnails keyed by the
 * plain id and bounded by a square display dimension. getFullscreenImage serves screen-sized
 * images under a key with a "full_" prefix. precacheBitmap and isCached only make sure a file
 * exists. Download text is parsed as JSON to spot error responses, whose files are deleted.
 */
package com.garnotix.apetitedice.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garnotix.apetitedice.ApetitApplication;
import com.garnotix.apetitedice.R;
import com.garnotix.apetitedice.db.DataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.acra.ErrorReporter;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultimediaCache {
	private static MultimediaCache mSingleton;

	private static String TAG = "MultimediaCache";
	private final boolean STORE_TO_SD = false;
	private File sdcardFolder;
	private String mCacheFolder;
	private AssetManager mAssetManager = null;

	private final boolean loadFromAssets = true; 

	private LruCache<String, Bitmap> mBitmapCache;
	private Resources mResources;
	private int mDisplayDimension;

	@SuppressLint("NewApi")
	private MultimediaCache(Context context) {
		mCacheFolder = "";

		if (mCacheFolder.length() <= 0) {
			// Use the application's default cache folder
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			int maxAppMem;
			try {
				// getLargeMemoryClass() needs API level 11; fall back to
				// getMemoryClass() if it is not available.
				maxAppMem = am.getLargeMemoryClass() / 4;
				if (maxAppMem > 32)
					maxAppMem = 32;
			} catch (Throwable x) {
				maxAppMem = am.getMemoryClass() / 4;
			}

			mBitmapCache = new LruCache<String, Bitmap>(maxAppMem * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Size in KB: a 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so 4,000,000 /
					// 1024 = 3906 KB; bitmaps under 1 KB count as zero.
					return (value.getRowBytes() * value.getHeight()) / 1024;
				}
			};
			mCacheFolder = context.getCacheDir().getAbsolutePath();
			
			// The shorter screen side, halved when isTablet reports true, bounds both sides of
			// thumbnails decoded in tryGetImage and requested in getOnServerURL; a 1200x1920
			// tablet gives 600.
			mDisplayDimension = Math.min( context.getResources().getDisplayMetrics().heightPixels, 
					context.getResources().getDisplayMetrics().widthPixels);
			
			if (ApetitApplication.getInstance().isTablet())
				mDisplayDimension/=2;
			
			mAssetManager = context.getAssets();
			mResources = context.getResources();
		}
	}

	public static MultimediaCache getInstance(Context context) {
		// Synchronizes on the TAG string object; only the first caller's Context is used, for the
		// cache folder, display size, assets and resources.
		synchronized (TAG) {
			if (mSingleton == null)
				mSingleton = new MultimediaCache(context);

			return mSingleton;
		}
	}

	public String getCacheFilename(String id) {
		File f = getCacheFile(id);
		return f.getAbsolutePath();
	}

	public File getCacheFile(String id) {
		File f = new File(mCacheFolder, id);
		return f;
	}

	public Bitmap tryGetImage(String id) {
		return tryGetImage(id, false);
	}

	/**
	 * With trueNull set, only the memory cache is checked, and a miss returns null without
	 * touching assets or files.
	 */
	public Bitmap tryGetImage(String id, boolean trueNull) {
		Bitmap bmp = null;

		bmp = mBitmapCache.get(id);
		if (bmp != null && !bmp.isRecycled())
			return bmp;

		if (trueNull)
			return null;

		try {
			InputStream assetStream = mAssetManager.open("images/" + id);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(assetStream, null, options);
			assetStream.close();
			// Example: a 2000x1500 asset with a display dimension of 720 gives f = max(2.78, 2.08)
			// = 2.78, so inSampleSize is 3.
			float f = (Math.max((float) options.outWidth / mDisplayDimension,
					(float) options.outHeight / mDisplayDimension));

			BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
			decodeOpts.inSampleSize = (int) Math.ceil(f);

			assetStream = mAssetManager.open("images/" + id);
			bmp = BitmapFactory.decodeStream(assetStream, null, decodeOpts);
			assetStream.close();

			mBitmapCache.put(id, bmp);
			return bmp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (Throwable e) {

		}

		String fileName = getCacheFilename(id);
		try {
			Log.v(TAG, "Trying to obtain image from cache file: " + fileName);
			// decodeFile returns null when the file is missing or unreadable; LruCache.put then
			// throws NullPointerException on the null value, which the catch below absorbs, so the
			// method ends with null.
			bmp = BitmapFactory.decodeFile(fileName);
			mBitmapCache.put(id, bmp);
			return bmp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (Throwable e) {

		}

		return null;
	}

	public Bitmap getFullscreenImage(Context context, String id,
			boolean useLandscapeImagery) throws IOException {

		// Example: id "a.jpg" in landscape becomes "full_land_a.jpg", used as both the memory key
		// and the cache file name, so it never collides with the thumbnail stored under "a.jpg".
		String cacheHandle = "full_";
		if (useLandscapeImagery)
			cacheHandle += "land_";
		cacheHandle += id;

		Bitmap bmp = mBitmapCache.get(cacheHandle);

		if (bmp == null || bmp.isRecycled()) {

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// Sources are tried in order: assets, then a previously downloaded file, then the
			// server. Whatever is found is stored in memory under the prefixed key.
			bmp = loadImageFromAssets(id, width, height);

			if (null == bmp) {
				bmp = loadImageFromCache(cacheHandle);
				if (null != bmp) {
					mBitmapCache.put(cacheHandle, bmp);
				}
				else {
					bmp = loadImageFromServer(cacheHandle, id, width, height);
					if (null != bmp) {
						mBitmapCache.put(cacheHandle, bmp);
					}
				}
			}
			else
				mBitmapCache.put(cacheHandle, bmp);
		}

		return bmp;
	}

	private Bitmap loadImageFromServer(String cacheHandle, String id, int width,
			int height) {
		try {
			// Streams the response into the cache file in 100 KB chunks, then decodes it back from
			// disk; any failure along the way returns null.
			InputStream inStream = prepareClient().execute(new HttpGet(getServerUrl(id, width, height))).getEntity().getContent();
			try {
				OutputStream outStream = null;
				try {	
					outStream = new FileOutputStream(getCacheFile(cacheHandle));

					final int bufferSize = 100 * 1024; // 100 Kb
					byte [] buffer = new byte[bufferSize];
					while (true) {
						int bytesRead = inStream.read(buffer);
						if (bytesRead < 0) {
							outStream.flush();
							break;
						}
						
						outStream.write(buffer, 0, bytesRead);
					}
				}
				finally {
					if (null != outStream)
						outStream.close();
				}
			}
			finally {
				inStream.close();
			}
		}
		catch (Throwable e) {
			return null;
		}
		
		return loadImageFromCache(cacheHandle);
	}

	private Bitmap loadImageFromCache(String cacheHandle) {
		Bitmap bmp = null;
		File cacheFile = getCacheFile(cacheHandle);
		
		if (cacheFile.exists()) {
			try {
				bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			}
			catch (Throwable e) {
				// A file that throws while decoding is deleted so a later call downloads it again.
				cacheFile.delete();
			}
		}

		return bmp;
	}

	private Bitmap loadImageFromAssets(String id, int width, int height) {
		Bitmap bmp = null;
		int wdth, hght;

		try {
			InputStream assetStream = mAssetManager.open("images/" + id);
			try {
				// At first we're trying to query the size of bitmap, so
				// that we can calculate proper scaling factor
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(assetStream, null, options);
				wdth = options.outWidth;
				hght = options.outHeight;
			}
			finally {
				assetStream.close();
			}
		}
		catch (Throwable e) {
			return bmp;
		}

		// Example: a 2048x1536 asset on a 1080x1920 screen gives min(1.90, 0.80) = 0.80, floored
		// to 0 and raised to 1, so it decodes at full size. Using min with floor keeps both
		// decoded sides at least as large as the screen.
		float f = (Math.min((float) wdth / width,
				(float) hght / height));

		int decodeDownsizing = (int) Math.floor(f);
		if (decodeDownsizing < 1)
			decodeDownsizing = 1;

		// Now lets open the stream once again and really get the
		// bitmap
		BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
		decodeOpts.inSampleSize = decodeDownsizing;
		decodeOpts.inDither = true;

		try {
			InputStream assetStream = mAssetManager.open("images/" + id);

			try {
				bmp = BitmapFactory.decodeStream(assetStream, null,
						decodeOpts);
			}
			finally {
				assetStream.close();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			bmp = null;
		}

		return bmp;
	}

	public Bitmap getImage(String id) throws IOException {
		return getImage(id, false);
	}

	public Bitmap getImage(String id, boolean trueImage) throws IOException {
		// Download attempts, used only when no cache file exists.
		int numTries = 3;
		Bitmap bmp = null;

		try {
			// tryGetImage already covers memory, assets and the cache file; an OutOfMemoryError
			// there returns null rather than going on to download.
			bmp = tryGetImage(id);
			if (bmp != null)
				return bmp;
		}
		catch (OutOfMemoryError e) {

			return null;
		}

		File cacheFile = getCacheFile(id);
		if (!cacheFile.exists()) {

			Exception lastException = null;

			for (int runs = 0; runs < numTries; ++runs) {
				CacheSavingStream imageStream = null;
				try {
					String url = getOnServerURL(id, trueImage);

					InputStream stream;
					stream = prepareClient().execute(new HttpGet(url))
							.getEntity().getContent();
					imageStream = new CacheSavingStream(stream,
							cacheFile.getAbsolutePath());
					// Decoding pulls the response through CacheSavingStream, so the file is
					// written while the bitmap is read; the JSON check below then tells an error
					// body apart from image bytes.
					bmp = BitmapFactory.decodeStream(imageStream);
					// A null decode moves to the next attempt; the finally still closes the stream
					// and its file.
					if (bmp == null)
						continue;

					if (imageStream.getJSON() != null) {
						// We've received JSON and not just a bitmap. Maybe
						// something on the server has been busted. Drop this
						// image and try again
						cacheFile.delete();
						bmp = null;
						continue;
					}

					mBitmapCache.put(id, bmp);

					// We finished
					return bmp;
				}
				catch (Exception e) {
					lastException = e;
				}
				finally {
					if (null != imageStream)
						imageStream.close();
				}
			}

			// IOExceptions, such as timeouts, return the bundled error drawable without reporting.
			// Other exceptions are sent silently through ACRA's ErrorReporter before the same
			// drawable is returned. The error image never enters the memory cache, so the next
			// call tries again.
			if (lastException != null) {
				if (lastException instanceof IOException) {
					lastException.printStackTrace();

					bmp = BitmapFactory.decodeResource(mResources,
							R.drawable.recipe_image_error);
					return bmp;
				}
				else {
					lastException.printStackTrace();
					ErrorReporter.getInstance().handleSilentException(
							lastException);
				}
			}

			bmp = BitmapFactory.decodeResource(mResources,
					R.drawable.recipe_image_error);
			return bmp;
		}

		// Cache file exists
		bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		if (bmp == null) {
			// An undecodable file is deleted and the lookup repeats, which then takes the download
			// path because the file is gone; if the delete fails, null is returned.
			if (cacheFile.delete()) {
				bmp = getImage(id, trueImage);
			}
		}
		else
			// A download in the recursive call caches itself; its error image is not kept.
			mBitmapCache.put(id, bmp);
		return bmp;
	}

	/**
	 * A new client is built for each request, with 5-second connect and read timeouts.
	 */
	private static HttpClient prepareClient() {

		HttpParams httpParameters = new BasicHttpParams();
		// Connection timeout of 5 seconds
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		// Socket timeout (SO_TIMEOUT) in milliseconds, the timeout for
		// waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		return httpClient;
	}

	/**
	 * fullSize omits the x and y parameters; otherwise both are set to the square display
	 * dimension.
	 */
	private String getOnServerURL(String id, Boolean fullSize) {
		String url = DataUtils.API_URL;

		if (fullSize)
			url += "/image?app_id=YOUR_APP_ID&image=" + id;
		else
			url += "/image?app_id=YOUR_APP_ID&image=" + id + "&x="
					+ mDisplayDimension + "&y=" + mDisplayDimension;

		return url;
	}

	private String getServerUrl(String id, int width, int height) {
		String url = DataUtils.API_URL;
		url += "/image?app_id=YOUR_APP_ID&image=" + id + "&x=" + width + "&y="
				+ height;
		return url;
	}

	public boolean precacheBitmap(String id) {
		try {
			// If isCached throws, for example because the asset listing failed, this returns false
			// without trying a download.
			if (isCached(id))
				return true;
		}
		catch (Exception e) {
			return false;
		}

		int numTries = 4;
		File cacheFile = getCacheFile(id);
		for (int runs = 0; runs < numTries; ++runs) {
			try {
				// Attempts alternate between the sized URL (runs 0 and 2) and the full-size URL
				// (runs 1 and 3).
				String url = getOnServerURL(id, runs % 2 != 0);

				final CacheSavingStream imageStream = new CacheSavingStream(
						prepareClient().execute(new HttpGet(url)).getEntity()
								.getContent(), cacheFile.getAbsolutePath());
				// cacheAll reads the whole body into the file and closes it before the JSON check.
				imageStream.cacheAll();

				if (imageStream.getJSON() != null) {
					cacheFile.delete();
					continue;
				}

				// We should be always here, otherwise the image may be corrupted
				return true;
			}
			catch (IllegalStateException e) {
			}
			catch (ClientProtocolException e) {
			}
			catch (IOException e) {

			}
		}

		return false;
	}

	/**
	 * Checks memory first, then an exact name match in the "images/" asset listing, then the cache
	 * file; nothing is decoded.
	 */
	public boolean isCached(String id) throws IOException {

		Bitmap bmp = mBitmapCache.get(id);
		if (bmp != null && !bmp.isRecycled())
			return true;

		String list[] = mAssetManager.list("images/");

		for (String fileName : list) {
			if (fileName.equals(id))
				return true;
		}

		File cacheFile = getCacheFile(id);
		return cacheFile.exists();
	}
}
