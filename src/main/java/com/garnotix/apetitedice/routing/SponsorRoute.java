package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.SponsoredActivity;

/**
 * Route that opens SponsoredActivity for one sponsor.
 */
class SponsorRoute extends Route {
	public SponsorRoute(Context context, int idsponsor) {
		super(SponsoredActivity.class, context);
		// The sponsor id is sent as the int extra "idsponsor", so the receiving screen must read
		// that key.
		extras.putInt("idsponsor", idsponsor);
		
		// Bring an already running sponsor activity to the front
		// instead of starting a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}
}
