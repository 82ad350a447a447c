/*
 * Route to MainActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing MainActivity in the
 * task is brought forward rather than duplicated.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.MainActivity;

class MainActivityRoute extends Route {

	public MainActivityRoute(Context context) {
		super(MainActivity.class, context);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

}
