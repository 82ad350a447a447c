package com.garnotix.apetitedice.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnotix.apetitedice.R;

import java.util.ArrayList;

/**
 * Adapter of the search suggestions. Each text is HTML, so the highlighted part of a title shows
 * in its colour.
 */
public class DetailSearchInsinuation extends ArrayAdapter<String> {

	public DetailSearchInsinuation(Activity activity, int textViewResourceId, ArrayList<String> texts) {
		super(activity, textViewResourceId, texts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = View.inflate(getContext(), R.layout.detail_search_insinuation_item, null);
		}
		((TextView) v).setText(Html.fromHtml(getItem(position)));
		return v;
	}
}
