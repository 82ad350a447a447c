/*
 * Opens NotesEditor for the note id passed under "note_id"; FLAG_ACTIVITY_NO_HISTORY keeps the
 * editor off the back stack once the user leaves it.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;

import com.garnotix.apetitedice.NotesEditor;

class NotesEditorRoute extends Route {

	public NotesEditorRoute(Context context, int note_id) {
		super(NotesEditor.class, context);
		extras.putInt("note_id", note_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	}

}
