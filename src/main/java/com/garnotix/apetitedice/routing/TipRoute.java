/*
 * Routes to the tips text screen and passes the chosen tip id as the "idtips" extra.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;

import com.garnotix.apetitedice.TipsAndTricksText;

class TipRoute extends Route {
	public TipRoute(Context context, int idtips) {
		super(TipsAndTricksText.class, context);
		extras.putInt("idtips", idtips);
	}
}
