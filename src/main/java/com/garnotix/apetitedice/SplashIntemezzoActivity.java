/*
 * Shows a full-screen splash image and then follows the Route passed in the intent. A tap on the
 * image first opens the splash link in a browser, and a later tap follows the route. The timer
 * task and the click listener share the mutex and the closing flag, so whichever acts first
 * decides what the other may still do. If a video name is supplied, the YouTube app opens instead
 * of the image. If the image fails to load, the route is followed at once.
 */
package com.garnotix.apetitedice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.routing.Route;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ErrorReporter;

public class SplashIntemezzoActivity extends Activity {
	/**
	 * Display time in milliseconds, used when the "duration" extra is 0 or missing.
	 */
	private static final long DELAY = 3000;
	ImageView imageView;
	Route route;
	boolean closing = false;
	Timer timer = new Timer();
	Object mutex = new Object();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageView = new ImageView(this);
		final String link_url = this.getIntent().getExtras().getString("splash_url");
		Integer duration = this.getIntent().getIntExtra("duration", 0);
		String videoName = this.getIntent().getStringExtra("video");
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click runs against the timer thread, so closing is read under the mutex. The
				// first tap cancels the timer so that only the browser opens. If no activity takes
				// the link, ActivityNotFoundException falls back to the route.
				synchronized (mutex) {
				try {
						if (!closing) {
							timer.cancel();
							Router.WebBrowserRoute(link_url).route(
									SplashIntemezzoActivity.this);
							closing = true;
						} else {
							route.route(SplashIntemezzoActivity.this);	
						}
					} catch (ActivityNotFoundException e) {
						route.route(SplashIntemezzoActivity.this);
					}
				}
				
			}
		});
		if (videoName != null && videoName.length() != 0) {
			// Keeps the text after the last slash. With no slash, lastIndexOf gives -1, so the
			// whole name is kept.
			videoName = videoName.substring(videoName.lastIndexOf("/")+1);
			Intent intent = new Intent(Intent.ACTION_VIEW,
			        Uri.parse("vnd.youtube://" + videoName));
			
			try {
	    		startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this,R.string.recipe_detail_video_failed,Toast.LENGTH_SHORT).show();
			}
			duration = 100;
		} else
			setContentView(imageView);
		
		route = (Route) this.getIntent().getExtras().getParcelable("route");
		
		try {
			boolean landscape = this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE; 
			// Landscape devices read a separate image extra, and the flag is also passed to the
			// cache.
			String extraName = landscape ? "landscapeSplashSource" : "splash_source";
			Bitmap bitmap = MultimediaCache.getInstance(this).getFullscreenImage(
					this,
					this.getIntent().getStringExtra(extraName),landscape);
			imageView.setImageBitmap(bitmap);
			
			TimerTask t;
			t = new TimerTask() {
				@Override
				public void run() {
					synchronized (mutex) {
						// Checking closing under the mutex means the timer routes at most once,
						// and never after a tap has opened the browser.
						if (!closing) {
							closing = true;
							route.route(SplashIntemezzoActivity.this);	
						}
					}
					
				}
			};
			// Example: duration 0 waits 3000 ms; the video path sets 100 ms.
			timer.schedule(t, (duration > 0 ? duration : DELAY));
		} catch (IOException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleSilentException(e);
			try {
				route.route();
			} catch (ApiException e1) {
				e1.printStackTrace();
				ErrorReporter.getInstance().handleException(e1);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// A screen that is gone, by back or otherwise, no longer routes on.
		timer.cancel();
		super.onDestroy();
	}
}
