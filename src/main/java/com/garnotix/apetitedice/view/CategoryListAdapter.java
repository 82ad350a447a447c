/*
 * Builds the views for a grid of recipe categories: one header row from getHeader, then rows of
 * columns whose cells getColumnLayout fills from CategoryListViewItem objects. Passing 0 as the
 * separator layout makes the base class add only the header and no separators. Each cell is either
 * a title section or an item row. mListType (Book, PremiumContent, Videorecipe, TipsAndTricks)
 * decides which texts, flags and buy controls appear. Images come from MultimediaCache, and a
 * loading drawable is the fallback.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnotix.apetitedice.R;
import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.view.components.MenuItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class CategoryListAdapter extends MulticolumnWithHeaderListAdapter<CategoryListViewItem> {
	private final String TAG = "ApetitOnline|CategoryListAdpter";
	private MenuItem mListType;
	private boolean mIsBought;
	private Season mActualSeason;
	
	/**
	 * The 0 separator id selects the base layout with a header and no separators. setItems keeps
	 * the given list itself, not a copy.
	 */
	public CategoryListAdapter(Context context, MenuItem listType, List<CategoryListViewItem> values, Season actualSeason, boolean isBought) {
		super(context, R.layout.category_list_row, 0);
		mListType = listType;
		mActualSeason = actualSeason;
		mIsBought = isBought;
		setItems(values);
	}

	@Override
	public View getColumnLayout(View convertView, ViewGroup parent, int itemIndex,final CategoryListViewItem item) {
		final Context context = parent.getContext();
		final Resources res = context.getResources();
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_listview_item, parent, false);
		}
		
		// Tags the cell with its item so the item can be read back from the view later.
		convertView.setTag(item);

		// A null item leaves a recycled view exactly as it was last drawn.
		if(item != null){
			MuseoTextView text = (MuseoTextView) convertView.findViewById(R.id.category_label);
			LinearLayout imgFlag = (LinearLayout) convertView.findViewById(R.id.category_red_flag);
			ImageView imgRight = (ImageView) convertView.findViewById(R.id.category_listview_right_image);
			ImageView imgPlay = (ImageView) convertView.findViewById(R.id.category_listview_play);
			ImageView chapIcon = (ImageView) convertView.findViewById(R.id.category_chapter_icon);
			MuseoTextView categoryCount = (MuseoTextView)convertView.findViewById(R.id.category_count);
			RelativeLayout listItem = (RelativeLayout)convertView.findViewById(R.id.listItem);
			RelativeLayout listItemTitle = (RelativeLayout)convertView.findViewById(R.id.listItemTitle);
			MuseoTextView title = (MuseoTextView)convertView.findViewById(R.id.category_title);
			MuseoTextView category_price = (MuseoTextView)convertView.findViewById(R.id.category_price);
			MuseoTextView btext = (MuseoTextView)convertView.findViewById(R.id.category_bought);
			MuseoTextView bSep = (MuseoTextView)convertView.findViewById(R.id.category_separator);
			// Label and title items show the title section instead of the item row. Book lists
			// always use the fixed heading "Kapitoly" and ignore the item label.
			if(item.isIsLabel() || item.isTitle()){
				listItem.setVisibility(View.GONE);
				listItemTitle.setVisibility(View.VISIBLE);
				if(mListType == MenuItem.Book)
					title.setText("Kapitoly");
				else title.setText(item.getLabel());
				// The buy-book panel appears only in Book lists for items not yet bought, and it
				// shows the season price.
				if(item.isBought() || mListType != MenuItem.Book)
				    convertView.findViewById(R.id.category_buy_book).setVisibility(View.GONE);
				else{
					convertView.findViewById(R.id.category_buy_book).setVisibility(View.VISIBLE);
					TextView titleText = (TextView)convertView.findViewById(R.id.category_buy_book_title);
					titleText.setText("Koupit knihu za " + mActualSeason.getPrice_season() + "\u20ac");
				}
				
				imgRight.setImageResource(R.drawable.recipe_image_loading);
			}else {
				listItem.setVisibility(View.VISIBLE);
				text.setText(item.getLabel());
				listItemTitle.setVisibility(View.GONE);
							
				// Set other items
				if(item.isVideoToPlay()){
					imgPlay.setVisibility(View.VISIBLE);
					
				}
				else{
					imgPlay.setVisibility(View.GONE);
				}
				imgFlag.setVisibility(View.GONE);
				
				// Records whether the right-hand image was set. If it is still false at the end,
				// the loading placeholder is applied so a recycled view never shows a stale
				// picture.
				boolean imgRightSet = false;
				// In premium and video-recipe lists, ids 1 to 4 each show the item bookmark in the
				// price flag when the bookmark is not empty. Any other id leaves the flag hidden
				// and the image unset.
				if(mListType == MenuItem.PremiumContent || mListType == MenuItem.Videorecipe){
					switch(item.getId()){
					case 1:
						imgRightSet = true; //TODO default image
						
						String category_price1 = item.getBookmark();
						if(category_price1.length()>0){
							imgFlag.setVisibility(View.VISIBLE);
							category_price.setText(category_price1);
						}
						break;
					case 2:
						imgRightSet = true; //TODO default image
						String category_price2 = item.getBookmark();
						if(category_price2.length()>0){
							imgFlag.setVisibility(View.VISIBLE);
							category_price.setText(category_price2);
						}
						break;
					case 3:
						imgRightSet = true; //TODO default image
						String category_price3 = item.getBookmark();
						if(category_price3.length()>0){
							imgFlag.setVisibility(View.VISIBLE);
							category_price.setText(category_price3);
						}
						break;
					case 4:
						imgRightSet = true; //TODO default image
						String category_price4 = item.getBookmark();
						if(category_price4.length()>0){
							imgFlag.setVisibility(View.VISIBLE);
							category_price.setText(category_price4);
						}
						break;
					}
				}
				else{
					//CATEGORY ADAPTER
					String imageUrl = item.getImage();
					// A missing bitmap or any exception from the cache leaves imgRightSet false,
					// so the placeholder is applied later. An empty URL sets the placeholder right
					// away.
					if(imageUrl != null && imageUrl.length() > 0){
						try{
							Bitmap bmp = MultimediaCache.getInstance(context.getApplicationContext()).tryGetImage(imageUrl);
							if(bmp != null){
								imgRight.setImageBitmap(bmp);
								imgRightSet = true;
							}
						} catch(Exception e){}
					}else{
						imgRight.setImageResource(R.drawable.recipe_image_loading);
						imgRightSet = true;
					}
				}
			
				// Set price flag for items to buy
				if(item.isToBuy()){
					// This runs after the bookmark step and can overwrite the flag text. Cost 0
					// shows "Bonus zdarma". A bought item hides the flag but keeps its space.
					// Otherwise the flag shows the raw double, so a cost of 2.5 gives "2.5€".
					imgFlag.setVisibility(View.VISIBLE);
					if(item.getCost() == 0){
						category_price.setText("Bonus zdarma");
					}
					else if(item.isBought()){
						imgFlag.setVisibility(View.INVISIBLE);
					}
					else{
						category_price.setText(item.getCost() +"\u20ac");
					}	
				}
				
				// Non-video items hide the count unless they are recipes. Video items leave the
				// count view visible without setting its text here.
				categoryCount.setVisibility(View.VISIBLE);
				if(!item.isVideo()){
					if(item.isIsRecipe()){
						// getQuantityString picks the plural form that fits the count and formats
						// the count into it. The result is read as HTML.
						categoryCount.setText(Html.fromHtml(res.getQuantityString(R.plurals.recipeCount, item.getCount(), item.getCount())), TextView.BufferType.SPANNABLE);
					}
					else{
						categoryCount.setVisibility(View.GONE);
					}
				}
				if(mListType == MenuItem.Book){
					if(item.getCost() > 0){
						// Rounds to two significant digits (HALF_UP), so 12.5 shows as "13" and
						// 125 shows as "130".
						MathContext mc = new MathContext(2);
						BigDecimal bCost = new BigDecimal(item.getCost(),mc);
						btext.setText(item.isBought()?"Zakoupeno":"Koupit za "+bCost.toPlainString()+"\u20ac");
					}
					else{
						btext.setText("Zdarma");
					}
				}
				else{
					// INVISIBLE hides these views but keeps their space in the layout.
					btext.setVisibility(View.INVISIBLE);
					bSep.setVisibility(View.INVISIBLE);
					chapIcon.setVisibility(View.INVISIBLE);
				}
				// Item rows never show the buy-book panel. Hiding it here also clears it on
				// recycled title views.
				convertView.findViewById(R.id.category_buy_book).setVisibility(View.GONE);
				
				if(!imgRightSet){
					imgRight.setImageResource(R.drawable.recipe_image_loading);
				}
			}
		}
		
		return convertView;
	}

	/**
	 * The header heading depends on the list type: Book gives "Kapitoly", TipsAndTricks gives
	 * "Tipy a triky", and every other type gives the season name. The buy-book panel follows the
	 * adapter-wide mIsBought flag instead of the flag of any single item.
	 */
	@Override
	protected View getHeader(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_listview_item, parent, false);
		}
		
		ImageView imgRight = (ImageView) convertView.findViewById(R.id.category_listview_right_image);
		RelativeLayout listItem = (RelativeLayout)convertView.findViewById(R.id.listItem);
		RelativeLayout listItemTitle = (RelativeLayout)convertView.findViewById(R.id.listItemTitle);
		MuseoTextView title = (MuseoTextView)convertView.findViewById(R.id.category_title);
	

		listItem.setVisibility(View.GONE);
		listItemTitle.setVisibility(View.VISIBLE);
		
		if(mListType == MenuItem.Book)
			title.setText("Kapitoly");
		else if(mListType == MenuItem.TipsAndTricks){
			title.setText("Tipy a triky");
		}
		else
			title.setText(mActualSeason.getName_season());
		

		if(mIsBought||mListType != MenuItem.Book)
			convertView.findViewById(R.id.category_buy_book).setVisibility(View.GONE);
		else
			{
			convertView.findViewById(R.id.category_buy_book).setVisibility(View.VISIBLE);
			TextView titleText = (TextView)convertView.findViewById(R.id.category_buy_book_title);
			titleText.setText("Koupit knihu za " + mActualSeason.getPrice_season() + "\u20ac");
		}
		imgRight.setImageResource(R.drawable.recipe_image_loading);
		return convertView;
	}

}
