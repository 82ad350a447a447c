/*
 * Queues image names, each paired with an ImageView, BaseAdapter or PagerAdapter target, and
 * drains the queue on a background thread that startWork creates. For ImageView targets the worker
 * gets the bitmap through MultimediaCache.getImage. For adapter targets it only makes sure the
 * file exists, via precacheBitmap. On success it posts a UI-thread runnable that sets the bitmap
 * or calls notifyDataSetChanged. The stop flag is checked by the worker loop and again, under the
 * instance lock, inside that runnable, so signalStop halts both new downloads and pending view
 * updates.
 */
package com.garnotix.apetitedice.cache;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnotix.apetitedice.AApetitActivity;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncImageDownloader {

	/**
	 * The Object half is always one of the three types accepted by addImage, and the UI runnable
	 * dispatches on it with instanceof.
	 */
	private LinkedBlockingQueue<Pair<String, Object>> mMapImages = new LinkedBlockingQueue<Pair<String, Object>>();

	private AApetitActivity mActivity = null;

	private volatile boolean mStopSignal = false;

	public AsyncImageDownloader(AApetitActivity activity) {
		mActivity = activity;
	}

	public void addImage(String imageName, ImageView imageView) {
		mMapImages.add(new Pair<String, Object>(imageName, imageView));
	}

	public void addImage(String imageName, BaseAdapter imageView) {
		mMapImages.add(new Pair<String, Object>(imageName, imageView));
	}

	public void addImage(String imageName, PagerAdapter imageView) {
		mMapImages.add(new Pair<String, Object>(imageName, imageView));
	}

	public void startWork() {
		mStopSignal = false;
		// Start the working if there's something to load.
		if (mMapImages.size() != 0) {
			// Each call with a non-empty queue starts another thread; concurrent workers share the
			// queue, and poll hands each entry to only one of them.
			Thread loadingThread = new Thread() {
				@Override
				public void run() {
					performDownloads();
				}
			};
			loadingThread.start();
		}
	}

	public synchronized void signalStop() {
		mStopSignal = true;
	}

	private void performDownloads() {
		while ((mMapImages.size() != 0) && (!mStopSignal)) {
			Pair<String, Object> currentEntry = mMapImages.poll();
			// poll returns null when another worker took the last entry between the size check and
			// this call.
			if (currentEntry == null)
				continue;

			try {

				boolean success = false;
				final Object imageObject = currentEntry.second;

				final Bitmap imageBitmap;

				if (imageObject instanceof ImageView) {
					imageBitmap = MultimediaCache.getInstance(
							mActivity.getApplicationContext()).getImage(
							currentEntry.first);
					success = (imageBitmap != null);
				} else {
					imageBitmap = null;
					success = MultimediaCache.getInstance(
							mActivity.getApplicationContext()).precacheBitmap(
							currentEntry.first);
				}

				if (success) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This locks the same monitor as the synchronized signalStop, so once
							// signalStop returns, no runnable that has not yet entered this block
							// will touch a view.
							synchronized (AsyncImageDownloader.this) {
								if (!mStopSignal) {
									if (imageObject instanceof ImageView)
										((ImageView) imageObject)
												.setImageBitmap(imageBitmap);
									else if (imageObject instanceof BaseAdapter)
										((BaseAdapter) imageObject)
												.notifyDataSetChanged();
									else if (imageObject instanceof PagerAdapter)
										((PagerAdapter) imageObject)
												.notifyDataSetChanged();
								}
							}
						}
					});
				}
			} catch (IOException e) {
			}
		}
	}
}
