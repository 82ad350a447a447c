/*
 * Arranges a flat list of items into rows of several columns. The row layout is inflated once in
 * the constructor, and its direct children, each a FrameLayout, set the number of columns.
 * getCount returns the number of rows. getView maps each row and column to an item index, asks the
 * subclass for that cell's content through getColumnLayout, and swaps the content into the column
 * container only when it changed.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Vector;

/**
 * Base adapter that allows you to specify layout with multple columns (ViewGroups) in a row.
 *
 * @param <T>
 */
public abstract class MulticolumnListAdapter<T> extends BaseAdapter {
	/**
	 * Items to show
	 */
    protected List<T> mItems;

    /**
     * Layout resource to show in row
     */
    protected int mListRowResId;    
    
    /**
     * Count of columns
     */
    protected int mColumns;

    /**
     * Default constructor
     * 
     * @param context
     * @param listRowResId: layout of row containing set of columns
     */
    public MulticolumnListAdapter(Context context, int listRowResId) {
    	// An empty default list keeps getCount working before setItems is called.
    	mItems = new Vector<T>();
        mListRowResId = listRowResId;
        
        ViewGroup rowViewGroup = (ViewGroup)LayoutInflater.from(context).inflate(listRowResId, null, false);
        // A row layout with 3 children gives 3 columns. getView casts each child to FrameLayout,
        // so every child must be one.
        mColumns = rowViewGroup.getChildCount();
    }

    /**
     * Stores the reference only. It does not notify the list that the data changed.
     */
    public void setItems(List<T> values) {
    	mItems = values;
    }

    @Override
    public int getCount () {
    	int itemsCount = mItems.size();
        // Rounds up so a partly filled last row still counts: 7 items in 3 columns gives
        // ceil(2.33) = 3 rows, and 0 items gives 0 rows.
        return (int) FloatMath.ceil(((float)itemsCount / (float)mColumns));
    }

    @Override
    public Object getItem (int position) {
        // A row holds several items, so no single item is returned for a position.
        return null;
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mListRowResId, parent, false);
        }
        
        // Play it safe and hide all the views by default
        for(int visibleIdx = 0; visibleIdx < ((ViewGroup)convertView).getChildCount(); visibleIdx++) {
        	((ViewGroup)convertView).getChildAt(visibleIdx).setVisibility(View.INVISIBLE);
        }

        for(int columnIdx = 0; columnIdx < mColumns; columnIdx++) {
        	// Row 2, column 1 with 3 columns gives index 2 * 3 + 1 = 7. On a partly filled last
        	// row the loop stops early, and the remaining columns stay INVISIBLE from the step
        	// above.
        	int itemsIdx = position * mColumns + columnIdx;
        	
            if(itemsIdx >= mItems.size()) {
            	break;
            }
            
            FrameLayout rowRecipeContainer = (FrameLayout)((ViewGroup)convertView).getChildAt(columnIdx);
            // The existing content is reused only when the container holds exactly one child.
            View currentColumnLayout = (rowRecipeContainer.getChildCount()==1) ? rowRecipeContainer.getChildAt(0) : null; 

            // initialize column layout
            View newColumnLayout = getColumnLayout(currentColumnLayout, rowRecipeContainer, itemsIdx, mItems.get(itemsIdx));

            // The container is changed only when the subclass returns a different view, which
            // avoids removing and re-adding a view it reused.
            if(currentColumnLayout != newColumnLayout) {
            	if(currentColumnLayout != null)
            		rowRecipeContainer.removeViewAt(0);

            	if(newColumnLayout != null)
            		rowRecipeContainer.addView(newColumnLayout);
            }
            rowRecipeContainer.setVisibility(View.VISIBLE);
        }

        // Return the view
        return convertView;
    }

    protected abstract View getColumnLayout(View convertView, ViewGroup parent, int itemIndex, T item);
}
