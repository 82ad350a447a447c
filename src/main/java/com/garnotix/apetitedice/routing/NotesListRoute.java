/*
 * Route to NotesList that brings an existing instance in the task to the front instead of stacking
 * a new one.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.NotesList;

class NotesListRoute extends Route {

	public NotesListRoute(Context context) {
		super(NotesList.class, context);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

}
