/*
 * Wraps a URL in an ACTION_VIEW intent for any app that can view it.
 */
package com.garnotix.apetitedice.routing;

import android.content.Intent;
import android.net.Uri;

class WebBrowserRoute extends Route {

	public WebBrowserRoute(String url) {
		super(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
}
