/*
 * Route to SplashIntemezzoActivity that carries the next Route as a Parcelable under "route",
 * along with portrait and landscape splash sources, a splash url, a duration and a video string.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;

import com.garnotix.apetitedice.SplashIntemezzoActivity;

class SplashScreenIntermezzoRoute extends Route {

	public SplashScreenIntermezzoRoute(Context context, Route nextRoute, String splash_source, String landscapeSplashSource, String splash_url,
			Integer duration, String video) {
		super(SplashIntemezzoActivity.class, context);
		
		extras.putParcelable("route", nextRoute);
		
		extras.putString("splash_source", splash_source);
		extras.putString("landscapeSplashSource", landscapeSplashSource);
		
		extras.putString("splash_url", splash_url);
		
		// putInt unboxes duration, so a null Integer throws NullPointerException when the route is
		// built.
		extras.putInt("duration", duration);
		
		extras.putString("video", video);
	}
}
