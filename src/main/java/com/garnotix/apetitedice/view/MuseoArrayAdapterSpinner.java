/*
 * Adapts a list of strings for a spinner and inflates a new row on every call instead of reusing
 * convertView. Each row gets a font loaded from assets and black text. The closed spinner shows
 * the title on the first getView call only, and the value at the requested position after that.
 * The drop-down always lists the values.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnotix.apetitedice.R;

import java.util.ArrayList;

public class MuseoArrayAdapterSpinner extends ArrayAdapter {
	private Context context;
	private ArrayList<String> val;
	private String title;
	private boolean firstTime;
	
	public MuseoArrayAdapterSpinner(Context context, int textViewResourceId,
			ArrayList<String> val, String title) {
		super(context, textViewResourceId,  val);
		this.context = context;
		this.val = val;
		this.title = title;
		firstTime = true;
		}
	
	/**
	 * firstTime is shared by the whole adapter. The title is therefore shown once, for whichever
	 * position is drawn first, and every later call shows val at that position.
	 */
	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) { 				
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		TextView row = (TextView) inflater.inflate(R.layout.detail_search_spinner_item, null);		
		TextView label = (TextView) row.findViewById(R.id.detail_spinner_text);		
		// the first rendering shows the title instead of a value
		if(firstTime){
			label.setText(title);
			firstTime = false;
		}
		else
			label.setText(val.get(position));
		// The font is loaded from assets again on every call.
		Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/Museo_Slab_500.otf");
		row.setTypeface(type);
		row.setTextColor(Color.BLACK);
		return row;
	}
	
	/**
	 * The drop-down never shows the title, only the value at each position.
	 */
	@Override
	public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		TextView row = (TextView) inflater.inflate(R.layout.detail_search_spinner_item, null);		
		TextView label = (TextView) row.findViewById(R.id.detail_spinner_text);		
		
		label.setText(val.get(position));
	
		Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/Museo_Slab_500.otf");
		row.setTypeface(type);
		
		row.setTextColor(Color.BLACK);
		
		return row;
	}	
}
