/*
 * Drives a sliding side menu. It finds the menu list, the menu panel and the main content frame
 * through IViewRequest, and fills the list with seven entries carrying counts read from the
 * database. A tapped entry is sent through its Route. Opening and closing move the main frame
 * sideways by the panel's width, at once in setExpanded or animated in slide. The highlighted
 * entry is kept in a static offset, so it survives when another screen builds its own menu.
 */
package com.garnotix.apetitedice.view.components;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnotix.apetitedice.AApetitActivity;
import com.garnotix.apetitedice.R;
import com.garnotix.apetitedice.db.DatabaseAdapter;
import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.model.Notes;
import com.garnotix.apetitedice.model.ShoppingRecipe;
import com.garnotix.apetitedice.routing.Route;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.IViewRequest;
import com.garnotix.apetitedice.view.leftSlideMenu.CollapseAnimation;
import com.garnotix.apetitedice.view.leftSlideMenu.ExpandAnimation;
import com.garnotix.apetitedice.view.leftSlideMenu.LeftSlideMenuArrayAdapter;
import com.garnotix.apetitedice.view.leftSlideMenu.LeftSlideMenuItem;

import java.util.ArrayList;

import org.acra.ErrorReporter;

public class LeftSlideMenu
{
	private final IViewRequest viewRequest;
	private Context context;
	private Resources res;

	private ArrayList<LeftSlideMenuItem> leftMenuItems;
	/**
	 * Offset of the highlighted entry from the first entry. It is static, so all instances share
	 * it, and it stays 0 until setFlag stores a value.
	 */
	private static int flagPos;

	private final LinearLayout leftSlideMenu;
	private final ViewGroup mainFrame;
	private ListView menu;

	private int leftMenuItemPrevIndex;

	public LeftSlideMenu(Context context, IViewRequest viewRequest)
	{
		this.context = context;
		res = context.getResources();
		this.viewRequest = viewRequest;

		// Views must be found before initMenu, which sets the adapter on menu.
		menu = (ListView) findViewById(R.id.menu);
		leftSlideMenu = (LinearLayout) findViewById(R.id.left_slide_menu);
		mainFrame = (ViewGroup) findViewById(R.id.main_frame);

		menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Route route = leftMenuItems.get(position).getRoute();
				// Transitions are blocked before routing. An ApiException is logged and reported
				// through ACRA rather than thrown, so a failed route leaves the menu as it is.
				route.setBlockTransitions(true);
				try
				{
					route.route();
				}
				catch (ApiException e)
				{
					e.printStackTrace();
					ErrorReporter.getInstance().handleException(e);
				}
			}
		});

		initMenu();
	}

	public void setExpanded(boolean expanded)
	{
		// Acts only when the requested state differs from the panel's visibility, so repeated
		// calls change nothing. A negative x scroll shifts the main content right by the panel's
		// width, uncovering the panel.
		if (expanded && leftSlideMenu.getVisibility() == View.INVISIBLE)
		{
			leftSlideMenu.setVisibility(View.VISIBLE);
			mainFrame.scrollTo(-leftSlideMenu.getLayoutParams().width, 0);
		}
		else if (!expanded && leftSlideMenu.getVisibility() == View.VISIBLE)
		{
			leftSlideMenu.setVisibility(View.INVISIBLE);
			mainFrame.scrollTo(0, 0);
		}
	}

	private View findViewById(int id)
	{
		return viewRequest.requestViewByID(id);
	}

	private void initMenu()
	{
		int shoppingListCount = 0;
		int notesListCount = 0;
		int favoriteCount = 0;
		int tipsCount = 0;

		// Counts are read only when the host is an AApetitActivity; otherwise every entry shows 0.
		// tipsCount is always 0.
		if (context instanceof AApetitActivity)
		{
			DatabaseAdapter adapter = ((AApetitActivity) context).getAdapter();
			notesListCount = new Model<Notes>(adapter, "notes", "id_notes", Notes.class).Count(null, null);

			shoppingListCount += new Model<ShoppingRecipe>(adapter, "shopping_recipe", "rowid", ShoppingRecipe.class).Count(null, null);

			// Favourites count covers both saved recipes and saved tips
			SQLiteDatabase db = adapter.getDb();
			// A count query yields one row. The null check and moveToNext leave the count at 0
			// when nothing comes back, and each cursor is closed before c is reused.
			Cursor c = db.rawQuery("select count(recipe_idrecipe) from fav_recipe", null);
			if (c != null)
			{
				if (c.moveToNext())
				{
					favoriteCount = c.getInt(0);
				}
				c.close();
			}
			c = db.rawQuery("select count(tips_idtips) from fav_tip", null);
			if (c != null)
			{
				if (c.moveToNext())
				{
					favoriteCount += c.getInt(0);
				}
				c.close();
			}
		}

		leftMenuItems = new ArrayList<LeftSlideMenuItem>();
		LeftSlideMenuItem tmp = new LeftSlideMenuItem(res.getString(R.string.left_menu_season_recipes), 0, false, Router.MainActivityRoute(context));
		leftMenuItems.add(tmp);
		// The first entry's index, 0, is the base that flagPos is added to.
		leftMenuItemPrevIndex = leftMenuItems.indexOf(tmp);
		leftMenuItems.add(new LeftSlideMenuItem(res.getString(R.string.left_menu_tips_tricks), tipsCount, false, Router.CategoryRoute(context, MenuItem.TipsAndTricks)));
		leftMenuItems.add(new LeftSlideMenuItem(res.getString(R.string.left_menu_inspiration), 0, false, Router.RecipeRoute(context, MenuItem.Inspiration)));
		leftMenuItems.add(new LeftSlideMenuItem(res.getString(R.string.left_menu_shopping_list), shoppingListCount, false, Router.ShoppingListRoute(context)));
		leftMenuItems.add(new LeftSlideMenuItem(res.getString(R.string.left_menu_favourite), favoriteCount, false, Router.RecipeRoute(context, MenuItem.Favourite)));
		leftMenuItems.add(new LeftSlideMenuItem(res.getString(R.string.left_menu_notes), notesListCount, false, Router.NotesListRoute(context)));
		leftMenuItems.add(new LeftSlideMenuItem(res.getString(R.string.left_menu_about_us), 0, false, Router.AboutUsRoute(context)));

		menu.setAdapter(new LeftSlideMenuArrayAdapter(context, android.R.layout.simple_list_item_1, leftMenuItems));

		refresh_flag();
	}

	public void slide()
	{
		if (leftSlideMenu.getVisibility() == View.INVISIBLE)
		{
			// Rebuilding on every open refreshes the counts.
			initMenu();

			leftSlideMenu.setVisibility(View.VISIBLE);
			mainFrame.startAnimation(new ExpandAnimation(mainFrame, -leftSlideMenu.getLayoutParams().width, 1, 6));
		}
		else
		{
			// Closing only starts the collapse animation, which is given the panel; visibility is
			// not changed here.
			mainFrame.startAnimation(new CollapseAnimation(mainFrame, leftSlideMenu.getLayoutParams().width, 1, 6, leftSlideMenu));
		}
	}

	private void refresh_flag()
	{
		if (flagPos >= 0)
		{
			// Only the current entry carries the flag.
			for (LeftSlideMenuItem item : leftMenuItems)
				item.setIsActive(false);
			// Example: flagPos 3 marks index 3, the shopping list. A position past index 6 makes
			// get throw IndexOutOfBoundsException.
			leftMenuItems.get(leftMenuItemPrevIndex + flagPos).setIsActive(true);
		}
	}

	public void setFlag(int pos)
	{
		// A negative position keeps the previous flag, but the flag is still applied again to the
		// current items.
		if (pos >= 0)
		{
			flagPos = pos;
		}

		refresh_flag();
	}

	public boolean getIsExpanded()
	{
		return leftSlideMenu.getVisibility() == View.VISIBLE;
	}

}
