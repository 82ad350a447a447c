/*
 * Shows a splash screen while a background task prepares the local database, optionally pulls
 * updates from a server, and then opens the main screen. When the window first gains focus, the
 * task starts. If there is no network it waits about half a second. It then extracts the bundled
 * zipped database once, loads the billing data and, when online, runs syncDB. Progress flows from
 * one shared ProgressData object through publishProgress into a ProgressDialog built on first use.
 * The background thread blocks on pref or on an exception object until dialogs on the UI thread
 * record the user's choice and call notify.
 */
package com.garnotix.apetitedice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.garnotix.apetitedice.billing.Security;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.DatabaseAdapter;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.tools.ProgressDialogListener;
import com.garnotix.apetitedice.tools.SynchronizationManager;
import com.garnotix.apetitedice.tools.ZipUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ErrorReporter;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static final String TAG = "ApetitOnline|SplashActivity";
	/**
	 * A tag for notification message in Intent passed to this activity.
	 */
	public static final String EXTRA_NOTIFICATION_MESSAGE = "SplashActivity.notificationMessage";
	/**
	 * Name of the shared preferences file; the pref object opened from it also serves as the
	 * monitor between the background and UI threads.
	 */
	public static final String PREF_NAME = "last_synchronization";
	/**
	 * Number of items requested from the server per fragment during synchronization.
	 */
	private static final int FRAGMENT_SIZE = 60;
	/**
	 * Key whose value 0 means the bundled database was already extracted; when the key is absent
	 * it reads as 1, which triggers extraction.
	 */
	public static final String PREF_DB = "loaded_db";
	/**
	 * Key for the last synchronized time in seconds, since syncDB builds a Date from 1000L times
	 * this value.
	 */
	public static final String PREF_SYNC = "sync_time";
	private static final int DLG_DATA_LOAD_FAILED = 1;
	SharedPreferences pref;

	/**
	 * Delay in millis that is waited before loading when no network is available.
	 */
	private long splashDelay = 500;
	private DatabaseAdapter adapter;
	/**
	 * True only between onResume and onPause; it gates dialogs and the start of the main screen.
	 */
	private boolean mActive = false;
	/**
	 * Set by the sync prompt's buttons, or set to true when the activity is inactive, before pref
	 * is notified.
	 */
	private boolean canSynchronize = true;
	/**
	 * Contains values read from asset_desc, e.g. assets filenames and their length.
	 */
	private HashMap<String, Integer> assetsInfos;
	private String mNotificationMessage = null;
	private ProgressDialog waitingDialog;
	/**
	 * One mutable instance is passed to every publishProgress call, so the UI thread reads the
	 * latest values rather than a snapshot.
	 */
	class ProgressData {
		Integer mMax;
		String mTitle;
		String mMessage;
		Integer mProgress;
		boolean mShowed;
	}

	private AsyncTask<Object, ProgressData, Boolean> dataLoadThread = new AsyncTask<Object, ProgressData, Boolean>() {
		ProgressData pData;
		ProgressDialogListener progressListener = new ProgressDialogListener() {
			@Override
			public void onChangeTitle(String title) {
				pData.mTitle = title;
				publishProgress(pData);
			}

			@Override
			public void onChangeProgress(int progress) {
				pData.mProgress = progress;
				publishProgress(pData);
				try {
				// Pauses for one second at every tenth of the maximum; e.g. mMax 145 gives a step
				// of 14, so it sleeps at 0, 14, 28 and so on. The check mMax>40 keeps the step at
				// 4 or more, never zero.
				if (pData.mMax>40 && progress%(pData.mMax/10)==0)
					// for smooth Dialog boxing
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt during the pause cancels the task, which then ends through
					// onCancelled.
					cancel(true);
				}
			}

			@Override
			public void onChangeMessage(String message) {
				pData.mMessage = message;
			}

			@Override
			public void onChangeMax(int max) {
				pData.mMax = max;
			}

			@Override
			public boolean isCanceled() {
				return isCancelled();
			}
		};

		@Override
		protected Boolean doInBackground(Object... params) {
			// prepare dia map
			DataUtils
					.prepareDiaMap(getResources().getString(R.string.with_diacritics),
							getResources().getString(R.string.without_diacritics));

			ApetitApplication.initialize();

			Timer timer = new Timer();
			pData = new ProgressData();
			pData.mMax = 100;
			pData.mProgress = 0;
			pData.mMessage = "Nahrávání ...";
			pData.mTitle = "Nahrávání";
			pData.mShowed = false;

			// Counts 100 ticks and then wakes the thread waiting on pref below; with a 5 ms period
			// (500 / 100) that is roughly half a second.
			TimerTask task = new TimerTask() {
				int last = 0;

				@Override
				public void run() {
					last++;
					if (last >= 100) {
						synchronized (pref) {
							pref.notify();
						}
						cancel();
					}
				}
			};
			
			// When offline, this wait gives the splash time on screen; when online, no delay
			// happens and the timer is cancelled unused.
			if (!isNetworkAvailable()) {
				timer.scheduleAtFixedRate(task, 0, (long) (splashDelay / 100));
		        synchronized (pref) {
					try {
						pref.wait();
					} catch (InterruptedException e) {
						timer.cancel();
						return false;
					}
				}
		    }
			// The timer's thread ends only once the timer is cancelled.
			timer.cancel();

			try {
				pullDatabase();
				((ApetitApplication) getApplication()).InitPaidCache();
				
				// read the data used by the billing Security class
				InputStream is =  getResources().openRawResource(R.raw.data);
				Security.data = new byte[392];
				is.read(Security.data);
								
				if (isNetworkAvailable()) {
					syncDB();
				}
			} catch (InterruptedException e) {
				return false;
			} catch (final Throwable ex) {
				ex.printStackTrace();
				ApetitApplication.reportError(Thread.currentThread(), ex, false);
				ErrorReporter.getInstance().handleSilentException(ex);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ex.printStackTrace();
						if (mActive)
							showDialog(DLG_DATA_LOAD_FAILED);
					}
				});
				// The failure dialog closes the splash; the main screen is not opened.
				return false;
			}

			// A cancelled task returns false here, but onCancelled runs instead of onPostExecute
			// anyway.
			return isCancelled() ? false : true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result means the failure dialog or a cancellation handles closing the
			// screen.
			if (result)
				goNext();
		}

		@Override
		protected void onCancelled() {
			// Cancelling still calls goNext, which finishes the splash; the main screen starts
			// only if the activity is still active.
			goNext();
		}

		/**
		 * Starts the main activity and closes the splash screen.
		 */
		private void goNext() {
			Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (mNotificationMessage != null) {
				mainActivity.putExtra(AApetitActivity.EXTRA_NOTIFICATION_MESSAGE, mNotificationMessage);
			}

			// do not start activity if stopped
			if (mActive)
				startActivity(mainActivity);

			if (waitingDialog != null && mActive) {
				waitingDialog.dismiss();
				waitingDialog = null;
			}

			finish();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(ProgressData... values) {
			// Skipped while paused so that no dialog is built on a screen that is not in front.
			if (mActive) {
				ProgressData data = values[0];
				if (waitingDialog == null) {
					waitingDialog = new ProgressDialog(SplashActivity.this);
					waitingDialog.setMessage(data.mMessage);
					waitingDialog.setTitle(data.mTitle);
					waitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					waitingDialog.setProgress(data.mProgress);
					waitingDialog.setMax(data.mMax);
				} else {
					waitingDialog.setMessage(data.mMessage);
					waitingDialog.setTitle(data.mTitle);
					waitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					waitingDialog.setProgress(data.mProgress);
					waitingDialog.setMax(data.mMax);
				}

				// The dialog appears only once extraction or synchronization has set mShowed;
				// before that, only its values are updated.
				if (pData.mShowed && !waitingDialog.isShowing())
					waitingDialog.show();
			}
		}

		/**
		 * Download and apply changes from server.
		 */
		protected synchronized void syncDB() throws ApiException, InterruptedException, JSONException {
			// get last time synchronized
			int time = pref.getInt(PREF_SYNC, 0);
			JSONObject syncData;
			// The dialog exists only if extraction published progress during this run, so only
			// then is cancelling by the user offered.
			if (waitingDialog != null) {
				// enable cancel
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (waitingDialog != null) {
							waitingDialog.setCancelable(true);
							waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									dataLoadThread.cancel(true);
								}
							});
						}
					}
				});

				progressListener.onChangeMessage("Kontrola aktualizací..");
				try {
					syncData = DataUtils.getSynchronizeData(time, 0, progressListener);
				} catch (Exception e) {
					warnAboutConnection(e);
					synchronized (e) {
						e.wait();
						return;
					}
				}
			} else {
				try {
					syncData = DataUtils.getSynchronizeData(time, 0, null);
				} catch (Exception e) {
					warnAboutConnection(e);
					synchronized (e) {
						e.wait();
						return;
					}
				}
			}

			int count = DataUtils.getToSynchronizeCount(syncData);
			// Adds five progress units per fragment on top of the item count, e.g. 130 items gives
			// ceil(130/60)=3 fragments, so 130 + 3*5 = 145.
			final int budget_include_count = (int) (count + Math.ceil(count / (double) FRAGMENT_SIZE) * 5);
			final Date date = new Date(1000L * time);
			if (count > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the activity is in the background, nobody can answer the prompt, so
						// sync proceeds and the waiting thread is released at once.
						if (!mActive) {
							synchronized (pref) {
								canSynchronize = true;
								pref.notify();
							}
						} else {
							progressListener.onChangeTitle("Nahrávání");
							AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
							builder.setMessage(
									"K dispozici jsou nová data - " + budget_include_count + " položek. "
											+ "Jejich stažení může trvat až několik minut. "
											+ "Přejete si synchronizaci provést nyní? (Aplikace aktuální k "
											+ date.toLocaleString() + ")").setPositiveButton("Ano",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															synchronized (pref) {
																canSynchronize = true;
																pref.notify();
															}
														}
													})
													.setNegativeButton("Ne", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															synchronized (pref) {
																canSynchronize = false;
																pref.notify();
															}
														}
													})
													.show();
						}
					}
				});

				synchronized (pref) {
					SQLiteDatabase db = null;
					try {
						// Releases the pref lock until a button, or the inactive branch above,
						// calls notify.
						pref.wait();

						adapter = ((ApetitApplication) getApplication()).getDbAdapter();
						db = adapter.getDb();
						SynchronizationManager sync = new SynchronizationManager(db,
								getApplicationContext(), false);
						db.setLockingEnabled(false); // performance as workaround
						if (canSynchronize) {
							pData.mShowed = true;
							progressListener.onChangeTitle("Aktualizace dat");
							progressListener.onChangeMessage("Stahování dat...");
							waitingDialog.setCancelable(true);
							progressListener.onChangeMax(budget_include_count);
							// Each pass fetches one fragment, applies it, and moves time to one
							// second past the fragment's end. Saving after every fragment lets a
							// later start resume from where an interrupted run stopped.
							for (int i = 0; i < Math.ceil(count / (double) FRAGMENT_SIZE); i++) {
								final int offset = i * 65;
								JSONObject syncData1;
								try {
									syncData1 = DataUtils.getSynchronizeData(time, FRAGMENT_SIZE,
											new ProgressDialogListener() {
												@Override
												public void onChangeTitle(String title) {
												}

												@Override
												public void onChangeProgress(int progress) {
													progressListener.onChangeProgress(offset + progress);
												}

												@Override
												public void onChangeMessage(String message) {
												}

												@Override
												public void onChangeMax(int max) {
												}

												@Override
												public boolean isCanceled() {
													return false;
												}
											});
								} catch (ApiException e) {
									warnAboutConnection(e);
									synchronized (e) {
										e.wait();
										return;
									}
								}
								sync.synchronize(syncData1, offset+5, progressListener);

								time = DataUtils.getSynchronizedToTime(syncData1) + 1;
								// The check comes after this fragment is applied, so only its
								// sync_time save is skipped.
								if (dataLoadThread.isCancelled())
									// do not save sync_time
									break;
								pref.edit().remove(PREF_SYNC).putInt(PREF_SYNC, time).commit();
							}
							// Runs only once all fragments have been applied, or after a
							// cancellation broke out of the loop.
							sync.loaddata("season", null, null, null);
						}

					} catch (InterruptedException e) {
						throw e;
					} catch (JSONException e) {
						throw new ApiException(e);
					} catch (SecurityException e) {
						throw new ApiException(e);
					} catch (IOException e) {
						throw new ApiException(e);
					} catch (ParseException e) {
						throw new ApiException(e);
					} catch (IllegalAccessException e) {
						throw new ApiException(e);
					} catch (InstantiationException e) {
						throw new ApiException(e);
					} finally {
						// The dialog goes back to non-cancelable and the database is closed
						// whether the sync succeeded, was declined or failed.
						if (waitingDialog != null) {
							waitingDialog.setCancelable(false);
						}
						if (db != null)
							db.close();
					}
				}
			}
		}

		/**
		 * Extracts the database file from assets folder.
		 */
		private boolean pullDatabase() throws InterruptedException {
			Log.i(TAG, "Pulling database from assets");
			loadAssetsInfo();
			String databaseFilename = "/data/data/com.garnotix.apetitedice/databases";
			new File(databaseFilename).mkdirs();
			databaseFilename = databaseFilename + "/apetitedice";
			AssetManager assetManager = getAssets();

			// pull database if it has not been loaded yet
			if (pref.getInt(PREF_DB, 1) != 0) {
				adapter = new DatabaseAdapter(SplashActivity.this);
				adapter.deleteDatabase();

				progressListener.onChangeMessage("Rozbalování dat ...");
				// 1/1000 approx is data length
				progressListener.onChangeMax(assetsInfos.get("apetitedice.jet") / 1000);
				pData.mShowed = true;

				try {
					InputStream in = assetManager.open("database/apetitedice.zip");
					try {
						FileOutputStream out = new FileOutputStream(databaseFilename);
						try {
							ZipUtility.UnzipFile(in, out, progressListener);

							out.flush();
							// Preferences are updated only after the unzip finished, so a failed
							// extraction leaves PREF_DB nonzero.
							pref.edit().clear().putInt(PREF_SYNC, assetsInfos.get("sync_time"))
									.putInt(PREF_DB, 0).commit();
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (Throwable ex) {
					// Interruption is rethrown so the task stops. Other failures stop the loading
					// too, since the old database is already deleted; the next start extracts again.
					if (ex instanceof InterruptedException) {
						throw (InterruptedException) ex;
					}
					ex.printStackTrace();
					ErrorReporter.getInstance().handleException(ex);
					throw new RuntimeException(ex);
				}
				return true;
			} else {
				Log.d(TAG, "Database file already exists, pull aborted");
				return false;
			}

		}
	};

	/** 
	 * Called when the activity is first created.  
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// A first run gets sync time 1 so later code always finds the key.
		if (!pref.contains(PREF_SYNC))
			pref.edit().clear().putInt(PREF_SYNC, 1).commit();
		
		AApetitActivity.sponsorBarExpanded = true;
		mNotificationMessage = getIntent().getStringExtra(EXTRA_NOTIFICATION_MESSAGE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// An AsyncTask can execute only once, so the status check starts it on the first focus
		// gain and ignores later ones.
		if (hasFocus && dataLoadThread.getStatus()==AsyncTask.Status.PENDING) {
			dataLoadThread.execute(new Object[1]);
		}
		super.onWindowFocusChanged(hasFocus);
		
	}
	
	/**
	 * Store assets infos if they have not already been loaded.
	 */
	private void loadAssetsInfo() {
		if (assetsInfos == null) {
			assetsInfos = new HashMap<String, Integer>();
			AssetManager assetManager = getAssets();
			InputStream in = null;
			try {
				in = assetManager.open("asset_desc");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = reader.readLine()) != null) {
					String[] splitted = line.split(" +");
					assetsInfos.put(splitted[0], Integer.decode(splitted[1]));
				}
			} catch (IOException e) {
				ErrorReporter.getInstance().handleException(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					ErrorReporter.getInstance().handleException(e);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
		// Cancelling leads through onCancelled to goNext, which closes the splash without opening
		// the main screen because mActive is now false.
		if  (dataLoadThread.getStatus()==AsyncTask.Status.RUNNING) dataLoadThread.cancel(true);
	}

	/**
	 * Splits the input into blocks of len bytes and XORs every byte of a block with one value from
	 * a Random seeded by init. The value lies in -127..127 since the remainder keeps its sign.
	 * E.g. length 10 and len 4 gives ceil(10/4)=3 blocks, covering bytes 0-3, 4-7 and 8-9. The
	 * same seed gives the same sequence of values, so applying it twice with the same init and len
	 * restores the input.
	 */
	public static byte[] stringXor(byte[] bArray, int init, int len) {
		Random rand = new Random(init);
		byte[] result = new byte[bArray.length];
		int runs = (int) Math.ceil((double) bArray.length / len);
		for (int i = 0; i < runs; i++) {
			int oper = rand.nextInt() % 128;
			for (int j = 0; j < len && i * len + j < bArray.length; j++) {
				result[i * len + j] = (byte) (bArray[i * len + j] ^ oper);
			}
		}
		return result;
	}
    
	/**
	 * Copies the database file to sdcard. Used to pull data.
	 */
	@SuppressWarnings("unused")
	private void copyDatabase() {
		try {
			FileInputStream in = new FileInputStream("/data/data/com.garnotix.apetitedice/databases/apetitedice");
			try {
				new File("/sdcard/apetit").mkdirs();
				FileOutputStream out = new FileOutputStream("/sdcard/apetit/apetitedice.jet");
				try {
					byte buff[] = new byte[100 * 1024];
					int bytes = 0;
					// Copies in 100 KB chunks until read reports no more bytes.
					while ((bytes = in.read(buff)) > 0) {
						out.write(buff, 0, bytes);
					}
					out.flush();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Checks if network connection is available.
	 * @return True if network is currently available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// All three checks must pass, so a network that is known but not connected counts as
		// unavailable.
		return conMgr.getActiveNetworkInfo() != null &&
				conMgr.getActiveNetworkInfo().isAvailable() &&
				conMgr.getActiveNetworkInfo().isConnected();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_DATA_LOAD_FAILED:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.splash_data_load_failed_title)
					.setMessage(R.string.splash_data_load_failed_message)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						// Both pressing OK and cancelling close the splash, because the main
						// screen is not started after a load failure.
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Pressing the button notifies the exception object, waking the background thread that waits
	 * on it in syncDB.
	 */
	private void warnAboutConnection(final Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
				builder.setMessage("Nastala chyba při stahování dat. Po restartu aplikace bude synchronize pokračovat.");
				builder.setPositiveButton("Pokračovat", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						synchronized (e) {
							e.notify();
						}
					}
				});
				builder.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the destroyed activity.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
		super.onDestroy();
	}
}
