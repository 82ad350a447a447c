/*
 * Route to ShoppingList with FLAG_ACTIVITY_REORDER_TO_FRONT, so an open shopping list in the task
 * is brought forward instead of duplicated.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.ShoppingList;

class ShoppingListRoute extends Route {

	public ShoppingListRoute(Context context) {
		super(ShoppingList.class, context);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

}
