/*
 * Route that opens AboutUs with FLAG_ACTIVITY_REORDER_TO_FRONT, bringing an existing instance in
 * the task forward instead of stacking another.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.AboutUs;

class AboutUsRoute extends Route {

	public AboutUsRoute(Context context) {
		super(AboutUs.class, context);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

}
