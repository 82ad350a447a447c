/*
 * Builds routes to CategoryActivity, storing the MenuItem name under "type" and, depending on the
 * constructor, a "season" int and a "bought" flag. Each constructor adds
 * FLAG_ACTIVITY_REORDER_TO_FRONT unless the type is PremiumContentView, which gets no reorder
 * flag.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.CategoryActivity;
import com.garnotix.apetitedice.view.components.MenuItem;

class CategoryRoute extends Route {
	public CategoryRoute(Context context, MenuItem type, int season, boolean isBought) {
		super(CategoryActivity.class, context);
		
		// type.name() dereferences type, so a null MenuItem throws NullPointerException here.
		extras.putString("type", type.name());
		
		if(type != MenuItem.PremiumContentView)
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		extras.putInt("season", season);
		extras.putBoolean("bought", isBought);
		
	}
	
	/**
	 * Leaves "bought" unset, so the receiving screen gets whatever default it reads for a missing
	 * key.
	 */
	public CategoryRoute(Context context, MenuItem type, int season) {
		super(CategoryActivity.class, context);
		
		extras.putString("type", type.name());
		
		if(type != MenuItem.PremiumContentView)
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		extras.putInt("season", season);
		
	}
	
	public CategoryRoute(Context context, MenuItem type) {
		super(CategoryActivity.class, context);
		
		if(type != MenuItem.PremiumContentView)
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		extras.putString("type", type.name());
	}
}
