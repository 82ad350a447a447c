/*
 * Lets the user read and edit one note. onCreate looks up the note whose id arrives in the
 * "note_id" intent extra and puts its text in the edit box. save then deletes, updates or inserts
 * that note through the Model on the notes table and closes the activity. The notes field stays
 * null when the lookup finds nothing, and save takes that as a new note.
 */
package com.garnotix.apetitedice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.model.Notes;
import com.garnotix.apetitedice.view.MuseoTextView;
import com.garnotix.apetitedice.view.components.NotesEditorComponent;

import java.util.Date;

public class NotesEditor extends AApetitActivity {

    private Model<Notes> notesM;
    private Notes notes;
    private int id;
    private EditText textEditor;
    private NotesEditorComponent editor;
    private String TAG = "ApetitOnline|NotesEditor";

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	this.resizableFont=true;
    	this.omitSponsorBar=true;

    	try {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_editor);
        notesM = new Model<Notes>(adapter,"notes","id_notes",Notes.class);
        
        // If the intent carries no extras, this line throws, and the error goes to the catch below
        // like any other setup failure.
        id = getIntent().getExtras().getInt("note_id");
        notes = notesM.getObjectById(String.valueOf(id));
        MuseoTextView notesButton= (MuseoTextView)findViewById(R.id.notes_add);
        textEditor = (EditText)findViewById(R.id.notes_editor_edittext);
        // The button is relabelled only for a stored note that has text; a new note keeps the
        // layout's label.
        if (notes!=null && notes.getText_notes()!=null){
        	textEditor.setText(notes.getText_notes());
        	notesButton.setText(getResources().getString(R.string.notes_save));
        	
        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		showFatalError(ex);
    	}
    }

    public void save(View view){
    	try {
    	// A loaded note means an existing row, so it is updated or deleted rather than inserted.
    	if (notes!=null){
    		// The check trims first, so whitespace-only text deletes the stored note. The text
    		// that is stored is never trimmed.
    		if (textEditor.getText().toString().trim().length()==0){
    			notesM.DeleteByID(String.valueOf(notes.getId_notes()));
    			finish();
    			return;
    		}
    		    notes.setDate_notes(new Date());
    		    notes.setId_notes(id);
    			notes.setText_notes(textEditor.getText().toString());
    			String neu = textEditor.getText().toString();
    			// The title is cut to the first 50 characters plus "...". A 60-character text
    			// gives a 53-character title; exactly 50 characters is kept whole.
    			if (neu.length()>50){
    			notes.setTitle_notes(neu.substring(0, 50)+"...");
    			}else 
    			{
    			notes.setTitle_notes(neu);
    			}
    			notesM.UpdateObject(notes, notesM.getPrimaryKey()+" = "+String.valueOf(notes.getId_notes()), null);
    		}else
    		{
    			// A new note with blank text stores nothing and just closes.
    			if (textEditor.getText().toString().trim().length()==0){
       	     	   finish();
       	     	   return;
    			}
    			notes = new Notes();
    			notes.setDate_notes(new Date());
    			notes.setText_notes(textEditor.getText().toString());
    			String neu = textEditor.getText().toString();
    			if (neu.length()>50){
    			notes.setTitle_notes(neu.substring(0, 50)+"...");
    			}else 
    			{
    			notes.setTitle_notes(neu);
    			}
    		    // Insert returns a long row id, which is narrowed to int for the note's id field.
    		    long id=notesM.Insert(notes);
    		    Log.v(TAG,String.valueOf(id));
    		    notes.setId_notes((int) id);
    		    // The row is then rewritten with the where clause "<primary key> = <new id>", so
    		    // the stored note carries its own id.
    		    notesM.UpdateObject(notes, notesM.getPrimaryKey()+" = "+String.valueOf(id), null);
    		
    		}
    	
    	
        finish();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		showFatalError(ex);
    	}
    }
    
    public void cancel(View view){
    	finish();
    }
 
    @Override
	public int getFlagPosition() {
		return 5;
	}
}
