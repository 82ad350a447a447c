/*
 * Builds each row of the left slide menu from a list of LeftSlideMenuItem entries. It reuses a
 * recycled row view when the list passes one in and inflates the row layout otherwise, then fills
 * the title, the count and the active-item flag.
 */
package com.garnotix.apetitedice.view.leftSlideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotix.apetitedice.R;

import java.util.ArrayList;

public class LeftSlideMenuArrayAdapter extends ArrayAdapter<LeftSlideMenuItem> {

    ArrayList<LeftSlideMenuItem> values;
    private Context context;

    public LeftSlideMenuArrayAdapter( Context context, int id, ArrayList<LeftSlideMenuItem> list ) {
        super( context, id, list );
        // Holds the same list passed to ArrayAdapter, so items changed in that list appear on the
        // next getView.
        values = list;
        this.context = context;

    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View v = convertView;
        // A non-null convertView is an earlier row being recycled, so its child views are refilled
        // instead of inflated again.
        if ( v == null ) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            v = vi.inflate( R.layout.left_slide_menu_item, null );
        }

        LeftSlideMenuItem rowItem = values.get( position );
        
        if ( rowItem != null ) {
            TextView txtTitle = (TextView)v.findViewById( R.id.left_slide_menu_text );
            txtTitle.setText( rowItem.getText() );

            TextView txtCount = (TextView)v.findViewById( R.id.left_slide_menu_count );
            // The count is blank for zero and for the active item. A count of 4 shows "4" on an
            // inactive row and nothing on the active one.
            if ( rowItem.getCount() == 0 || rowItem.isIsActive() ) {
                txtCount.setText( "" );
            } else {
                txtCount.setText( String.valueOf( rowItem.getCount() ) );
            }
        }
        
        // Set on every call because a recycled row may still show the previous item's flag.
        // INVISIBLE keeps the flag's space, so text stays aligned across rows.
        ImageView image = (ImageView)v.findViewById( R.id.menu_flag );        
        image.setVisibility( rowItem.isIsActive() ? View.VISIBLE : View.INVISIBLE );
        
        return v;
    }

}
