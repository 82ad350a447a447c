/*
 * Adds a header at position 0 and, optionally, a separator between rows of the multicolumn list.
 * With separator id 0 there are rows + 1 positions, and position p shows row p - 1. Otherwise
 * there are 2 * rows positions: odd positions show row p / 2 (1 gives 0, 3 gives 1), and even
 * positions after 0 show separators. View types are 0 for the header, 1 for rows and 2 for
 * separators, so recycled views match their position.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Allows to specify header and/or separator layout in list (complex listview)
 *
 * @param <T>
 */
public abstract class MulticolumnWithHeaderListAdapter<T> extends MulticolumnListAdapter<T> {
    private int mSeparatorLayoutResId;

    public MulticolumnWithHeaderListAdapter(Context context, int rowResId, int separatorLayoutResId) {
        super(context, rowResId);
        mSeparatorLayoutResId = separatorLayoutResId;
    }

    @Override
    public int getCount() {
        // With 3 rows and separators this gives 6 positions: header, row, separator, row,
        // separator, row. There is no separator after the last row.
        return (mSeparatorLayoutResId != 0) ? 2 * super.getCount() : super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0) {
            return getHeader(convertView, parent);
        } else if(mSeparatorLayoutResId == 0){
            return super.getView(position - 1, convertView, parent);
        } else if(position % 2 == 1) {
            return super.getView(position / 2, convertView, parent);
        } else {
            return getSeparator(convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return (mSeparatorLayoutResId != 0) ? 3 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if (position == 0) {
            type = 0;
        } else if (position % 2 != 1 && mSeparatorLayoutResId != 0) {
        	// Only even positions after 0 are separators, and only when a separator layout exists.
        	type = 2;
        }
        return type;
    }

    /**
     * A recycled separator is returned unchanged, because the view type keeps it from being reused
     * for any other kind of position.
     */
    protected View getSeparator(View convertView, ViewGroup parent) {
        if (convertView == null) {
            return LayoutInflater.from(parent.getContext()).inflate(mSeparatorLayoutResId, parent, false);
    	}
    	return convertView;
	}

	protected abstract View getHeader(View convertView, ViewGroup parent);
}
