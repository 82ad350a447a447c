/*
 * Shows every stored note as a row with its title, its date and a tick box, and lets the user
 * open, add or delete notes. prepareData reloads all notes through the Model and sets a fresh
 * adapter. It runs on create, on every resume (so changes made in NotesEditor show on return) and
 * after each delete. The notes field keeps the rows in adapter order, so a list position indexes
 * straight into it. Row taps go to itemClicked and button taps to buttonClicked; both move on
 * through Router.
 */
package com.garnotix.apetitedice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.model.Notes;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.MuseoCheckBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotesList extends AApetitActivity  {
	
	private Model<Notes> notesM;
	/**
	 * Same order as the adapter's rows, and replaced on every reload.
	 */
	private ArrayList<Notes> notes;
	private ListView notesList;
	private String TAG = "ApetitOnline|NotesList";

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	this.resizableFont=true;
    	this.omitSponsorBar=true;

    	try{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_list);
        notesList = (ListView) findViewById(R.id.notes_list);
        notesM = new Model<Notes>(adapter,"notes","id_notes",Notes.class);
        //Grab dem data and build a list adapter

        prepareData();


    	} catch (Exception ex) {
    		ex.printStackTrace();
    		showFatalError(ex);
    	}
    }

    private void prepareData() throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
    	
        // No selection arguments are passed. Each reload also builds a new adapter, which throws
        // away the earlier tick set.
        notes = notesM.getAllBySelect(null, null);
        SimpleAdapter adapter = createAdapter(notes);
        notesList.setAdapter(adapter);
    	
    }
    
    private SimpleAdapter createAdapter(ArrayList<Notes> notes){

        //Generate the view items
        String[] from = new String[] {"title","date"};
        int[] to = new int[] { R.id.note_title,R.id.note_date };
        // Day and month are not zero-padded and the year has four digits, giving for example
        // "5/3/" followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");

        //Create the list structure and pack it into an adapter
        List<HashMap<String,String>> fillMaps = new ArrayList<HashMap<String,String>>();
        for(Notes note : notes){
            HashMap<String,String> map = new HashMap<String, String>();
            // The keys match the from array, so SimpleAdapter binds "title" to note_title and
            // "date" to note_date.
            map.put("title",note.getTitle_notes());
            map.put("date",sdf.format(note.getDate_notes()));
            fillMaps.add(map);
        }

        return new NotesSimpleAdapter(this,fillMaps,R.layout.notes_item,from,to);
	
    }
	
    public void itemClicked(View v) {
    	// The position is negative when the view is not in the list; the tap is then ignored.
    	int position = notesList.getPositionForView(v);
    	if(position >= 0) {
    		// Notes tied to a recipe by a positive recipe id open the recipe detail screen instead
    		// of the editor.
    		if (notes.get(position).getRecipe_idrecipe()!=null && notes.get(position).getRecipe_idrecipe()>0 ){

    	        Router.route(Router.RecipeDetailNote(this, notes.get(position).getRecipe_idrecipe()));
    		} else
    		{
    		Router.route(Router.NotesEditorRoute(this,notes.get(position).getId_notes()));
    		}
    	}
    }
	
	
    public void buttonClicked(View v){
    	switch (v.getId()){
    	// Any other view id falls through and does nothing.
    	case R.id.notes_addButtSmall:makeNew();break;
    	case R.id.notes_delAll:deleteAll();break;
    	case R.id.notes_delSel:deleteSelected();break;
    	}
    }
    
	@Override
	public void onResume() {
	   super.onResume();
	   try {
			 prepareData();
		   	} catch (Exception ex) {
		    		ex.printStackTrace();
		    		showFatalError(ex);
		    	}
	}
    
    private void makeNew(){
    	// -1 is sent as the note id; NotesEditor inserts a new note whenever its lookup finds no
    	// note.
    	Router.route(Router.NotesEditorRoute(this, -1));
    }
    
    private void deleteAll(){
    	// Each loaded note is deleted by its id in turn, then the list is reloaded.
    	for (int i=0;i<notes.size();i++){
    		notesM.DeleteByID(String.valueOf(notes.get(i).getId_notes()));
    	}
    	 try {
			 prepareData();
		   	} catch (Exception ex) {
		    		ex.printStackTrace();
		    		showFatalError(ex);
		    	}
    	
    }
    
    private void deleteSelected(){

    	// Only the rows currently on screen have child views. Each row's tick state is read from
    	// the first MuseoCheckBox directly inside its RelativeLayout.
    	for (int i=0;i<notesList.getChildCount();i++){
    		View tmp = notesList.getChildAt(i);
    		RelativeLayout tmpR = (RelativeLayout) tmp;
    		boolean isChecked = false;
    		for (int j=0;j<tmpR.getChildCount();j++){
    			if (tmpR.getChildAt(j) instanceof MuseoCheckBox){
    				MuseoCheckBox cb = (MuseoCheckBox) tmpR.getChildAt(j);
    				isChecked = cb.isChecked();
    				break;
    			}
    		}
    		
    		if (isChecked){
    			// child views only cover the visible rows, so offset by the first visible one
    			int position = notesList.getFirstVisiblePosition() + i;
    	    	notesM.DeleteByID(String.valueOf(notes.get(position).getId_notes()));
    	    	Log.v(TAG, String.valueOf(notes.get(position).getId_notes())+notes.get(position).getTitle_notes());
    			
    		}
    	}

    	
    	  try {
			 prepareData();
		   	} catch (Exception ex) {
		    		ex.printStackTrace();
		    		showFatalError(ex);
		    	}
    	
    }
    
    @Override
	public int getFlagPosition() {
		return 5;
	}

    /**
     * Binds each row and keeps tick state by position, so a scrolled or recycled row shows the
     * right tick.
     */
    class NotesSimpleAdapter extends SimpleAdapter{
        /**
         * Positions of the ticked notes. A recycled row takes its note's state from here, not from
         * the note it showed before.
         */
        private Set<Integer> checked = new HashSet<Integer>();

        public NotesSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            MuseoCheckBox cb = (MuseoCheckBox) v.findViewById(R.id.note_selected);
            // The old listener is removed before the tick is restored. Otherwise a recycled row's
            // earlier listener would fire and change the set under its former position.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(checked.contains(position));
            // The new listener captures this row's position, so later ticks update the right
            // entry.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        checked.add(position);
                    else
                        checked.remove(position);
                }
            });
            // This runs for every row bound, whether new or recycled, so each one gets the current
            // actualFontSize.
            NotesList.change_font_size_rec((ViewGroup) v, NotesList.actualFontSize);
            return v;
        }
    }

}
