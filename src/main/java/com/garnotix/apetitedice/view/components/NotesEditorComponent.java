/*
 * Holds the notes EditText found inside a given parent. The constructor is private, so only this
 * class can create instances.
 */
package com.garnotix.apetitedice.view.components;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garnotix.apetitedice.R;

public class NotesEditorComponent
{
	EditText textEditor;
	ViewGroup parent;
	LinearLayout compLayout;

	private NotesEditorComponent(ViewGroup parent)
	{
		this.parent = parent;
		textEditor = (EditText) parent.findViewById(R.id.notes_editor_edittext);
	}
}
