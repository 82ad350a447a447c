/*
 * Shows one screen of recipes, tips or sponsored items, chosen by the "type" intent extra, as a
 * header plus items in either a multi-column list or a carousel, whichever the layout contains.
 * initializeActivity reads the extras and attaches adapters over the shared mMenuItems list, then
 * a background thread runs prepareItems to query the database for that type. drawItems hands the
 * result to the UI thread, queues image downloads and refreshes the adapters; getItemLayout builds
 * views for both widgets, with position 0 as the header. Item taps go through purchase and access
 * checks before routing to detail screens or videos, and favorite callbacks keep the star flags
 * current. On phones, Inspiration reloads a random selection when the device is shaken;
 * prepareItems, drawItems, onCreate and onDestroy share the activity's lock.
 */
package com.garnotix.apetitedice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.CategoryModel;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.FavoriteModel;
import com.garnotix.apetitedice.db.PackageModel;
import com.garnotix.apetitedice.db.RecipesModel;
import com.garnotix.apetitedice.db.SeasonModel;
import com.garnotix.apetitedice.db.SponsorModel;
import com.garnotix.apetitedice.db.TipsModel;
import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.RecipeImage;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.model.Sponsor;
import com.garnotix.apetitedice.model.Tips;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.Carousel;
import com.garnotix.apetitedice.view.MulticolumnWithHeaderListAdapter;
import com.garnotix.apetitedice.view.components.MenuItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.acra.ErrorReporter;

/**
 * Implements FavoritesListener so favorite changes made on other screens update the flags here; it
 * is registered in onCreate and unregistered in onDestroy.
 */
public class RecipeList extends AApetitActivity implements ApetitApplication.FavoritesListener {

	/**
	 * Header text, written by prepareItems on its background thread and read by getItemLayout for
	 * position 0.
	 */
	private String mCategoryTitle = "";
	private Resources res;
	/**
	 * Its meaning depends on type: category for Book and Sponsor, package for PremiumContentView
	 * or when mIsPackage is set, season for TipsAndTricks, and the season type for Videorecipe;
	 * buyChapter also uses it as the chapter to buy.
	 */
	private int id;
	/**
	 * Recipe ids from the "recipe_ids" extra, used only by the Search branch; when absent, search
	 * yields an empty list.
	 */
	int[] ids;
	/**
	 * Backing list for both adapters; its index 0 is shown at position 1 because position 0 is the
	 * header.
	 */
	List<RecipeItem> mMenuItems;
	private MenuItem type;

	/**
	 * Low-cut filtered change in acceleration magnitude; shakeEvent fires when it passes 2.
	 */
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	private SensorManager mSensorManager;

	private String TAG = "ApetitOnline|RecipeList";
	private boolean mIsPackage = false;
	private boolean mIsDestroyed = false;
	/**
	 * True only for a priced Book chapter that is neither paid nor covered by a bought book; it
	 * shows the buy button and blocks opening items.
	 */
	boolean notBought = false;
	double chapterPrice = 0;

	/**
	 * Last Inspiration list, kept across configuration changes so a rotation shows the same random
	 * recipes instead of querying again.
	 */
	private Object mLastInstanceData = null;
	/**
	 * Time in milliseconds of the last accepted shake, used to debounce shakeEvent.
	 */
	private long mLastShake = 0;

	/**
	 * Returns the Inspiration list, or null for other types; it comes back through
	 * getLastCustomNonConfigurationInstance into prepareItems.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return mLastInstanceData;
	}

	/**
	 * Runs on the UI thread from onCreate and onNewIntent, rebuilding all per-intent state before
	 * starting the background load.
	 */
	private void initializeActivity() throws SecurityException,
			ParseException, IllegalAccessException, InstantiationException,
			ApiException {
		notBought = false;
		// Enum.valueOf throws when "type" is missing or unknown; the caller's catch then shows a
		// fatal error.
		type = MenuItem.valueOf(getIntent().getStringExtra("type"));
		// The reload button appears only for Inspiration on tablets; phones reload by shaking
		// instead.
		showReloadButton(type == MenuItem.Inspiration && isTabletVersion());
		if (type == MenuItem.Inspiration && !isTabletVersion()) {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensorManager.registerListener(mSensorListener, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// Starting both readings at gravity makes the first delta near zero rather than a jump
		// from 0 to 9.8 that would count as a shake.
		mAccel = 0;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		setContentViewNoScroll(R.layout.recipe_list);
		mMainListView = (ListView) findViewById(R.id.recipe_list);

		this.res = this.getResources();
		mMenuItems = new Vector<RecipeItem>();

		// getInt returns 0 when "id" is absent; the Videorecipe branch treats 0 as nothing to
		// query.
		id = this.getIntent().getExtras().getInt("id");
		if (getIntent().hasExtra("recipe_ids"))
			ids = getIntent().getExtras().getIntArray("recipe_ids");

		mIsPackage = getIntent().getBooleanExtra("is_package", false);
		// For a Book chapter, the price decides the lock: clearing it takes either a paid chapter
		// (isPaid) or a bought season book (isBookBought).
		if (type == MenuItem.Book) {
			CategoryModel cModel = new CategoryModel(adapter);
			Category c = cModel.getObjectById(String.valueOf(id));
			SeasonModel sModel = new SeasonModel(adapter);
			Season s = sModel.getObjectById(String.valueOf(c
					.getSeason_idseason()));
			chapterPrice = c.getPrice_category().floatValue();
			if (c.getPrice_category() > 0 && !isPaid(id, true)
					&& !isBookBought(s, sModel)) {
				notBought = true;
			}
		}

		getIntent().getExtras().clear();

		// Image downloads queued from here on wait until drawItems calls startWork.
		requestPostponeAsyncImageDownload();

		// Both setups run; each does nothing when its view is absent from the layout, so only one
		// widget gets an adapter.
		setupListAdapter();
		setupCarouselAdapter();

		// Database work runs off the UI thread; prepareItems takes the activity lock and posts its
		// result through drawItems.
		new Thread() {
			public void run() {
				prepareItems(getLastCustomNonConfigurationInstance());
			}
		}.start();
	}

	/**
	 * Debounces shakes to one per second: shakes at 5000 and 5600 ms reload once, and a third at
	 * 6100 ms reloads again.
	 */
	protected void shakeEvent(float pAccel, long timestamp) {
		if (type == MenuItem.Inspiration && Math.abs(mLastShake - timestamp) > 1000) {
			mLastShake = timestamp;
			reloadInspiration();
		}
	}

	/**
	 * Computes the magnitude of the acceleration vector and feeds its change into mAccel, which
	 * loses 10% per sample, so steady gravity decays toward 0 while a jump from 9.8 to 13 adds
	 * about 3.2 and crosses the threshold.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if (mAccel > 2) {
				// SensorEvent timestamps are nanoseconds; dividing by 1,000,000 gives the
				// milliseconds shakeEvent compares.
				shakeEvent(mAccel, se.timestamp / 1000000);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Synchronized with prepareItems and onDestroy; an initialization failure is shown as a fatal
	 * error, and the favorites listener is still registered.
	 */
	@Override
	protected synchronized void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			initializeActivity();
		} catch (Exception e) {
			showFatalError(e);
		}
		ApetitApplication.registerFavoritesListener(this);
	}

	@Override
	public synchronized void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
		// The shake listener of an earlier Inspiration intent goes, since onStop checks the new
		// type.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mSensorListener);
		// A reused activity rebuilds everything from the new intent, including adapters and a
		// fresh background load.
		try {
			initializeActivity();
		} catch (Exception e) {
			showFatalError(e);
		}
	}

	/**
	 * Position 0 is the header and position n shows mMenuItems[n-1]; a recycled view is reused
	 * only if its holder is of the same kind (header or item), otherwise a new one is inflated.
	 */
	private View getItemLayout(int position, View convertView, ViewGroup parent) {
		boolean isHeader = (position == 0);
		RecipeItem recipeItem = null;
		if (!isHeader) {
			recipeItem = mMenuItems.get(position - 1);
		}

		if (convertView != null) {
			ListItemHolder holder = (ListItemHolder) convertView.getTag();
			if (holder.mHeader != isHeader) {
				convertView = null;
			}
		}

		ListItemHolder holder;
		if (convertView == null) {
			if (isHeader)
				convertView = LayoutInflater.from(this).inflate(
						R.layout.recipe_list_header, parent, false);
			else
				convertView = LayoutInflater.from(this).inflate(
						R.layout.recipe_list_item, parent, false);
			holder = new ListItemHolder();
			holder.mHeader = isHeader;
			if (isHeader) {
				holder.mCategoryTitle = (TextView) convertView
						.findViewById(R.id.category_title);
			} else {
				holder.mRecipe = recipeItem;
				holder.mRecipeImage = (ImageView) convertView
						.findViewById(R.id.recipe_image);
				holder.mRecipeName = (TextView) convertView
						.findViewById(R.id.recipe_name);
				// Sponsor rows hide the favorite star and leave mRecipeFavorite null, so later
				// binding steps skip it.
				if (holder.mRecipe.getType() != RecipeItem.TYPE_SPONSOR) {
					holder.mRecipeFavorite = (ImageView) convertView
							.findViewById(R.id.recipe_favorite);
				} else {
					holder.mRecipeFavorite = null;
					convertView.findViewById(R.id.recipe_favorite)
							.setVisibility(View.INVISIBLE);
				}

				holder.mRecipePlayVideo = (ImageView) convertView
						.findViewById(R.id.recipe_play_video);
			}

			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		if (isHeader) {
			// MathContext(2) rounds the price to two significant digits: 1.99 becomes "2.0" and
			// 0.89 stays "0.89".
			if (notBought && chapterPrice != 0) {
				MathContext mc = new MathContext(2);
				BigDecimal bd = new BigDecimal(chapterPrice, mc);
				TextView buyButton = (TextView) convertView
						.findViewById(R.id.category_buy_book_title);
				buyButton.setText("Koupit kapitolu za " + bd.toString() + "€");
			} else {
				// Without a pending purchase, the whole buy area is removed from the header.
				convertView.findViewById(R.id.recipe_buy_chapter).setVisibility(View.GONE);
			}
		}

		if (holder.mHeader)
			holder.mCategoryTitle.setText(mCategoryTitle);
		else {
			// The holder's item is refreshed on every bind because animateAndStart reads it from
			// the tag, and the star's tag feeds onToggleFavorite.
			holder.mRecipe = recipeItem;
			if (holder.mRecipeFavorite != null)
				holder.mRecipeFavorite.setTag(recipeItem);
			String image = recipeItem.getImage();

			// Only an already cached bitmap is used; otherwise the loading placeholder stays until
			// a later bind finds the image in the cache.
			boolean imageSet = false;
			if (image != null && image.length() > 0) {
				Bitmap bmp = MultimediaCache.getInstance(getApplicationContext()).tryGetImage(image);
				if (bmp != null) {
					holder.mRecipeImage.setImageBitmap(bmp);
					imageSet = true;
				}
			}

			if (!imageSet)
				holder.mRecipeImage.setImageResource(R.drawable.recipe_image_loading);

			holder.mRecipeName.setText(recipeItem.getText());
			if (holder.mRecipeFavorite != null)
				holder.mRecipeFavorite
						.setImageResource(recipeItem.isFavorite() ? R.drawable.recipe_viewlist_favourite_selected
								: R.drawable.recipe_viewlist_favourite_normal);

			holder.mRecipePlayVideo
					.setVisibility(recipeItem.isVideo() ? View.VISIBLE
							: View.GONE);
		}
		return convertView;
	}

	/**
	 * The list adapter draws the header, then items in columns; itemIndex is shifted by one to fit
	 * getItemLayout's numbering.
	 */
	private void setupListAdapter() {
		if (mMainListView != null) {
			MulticolumnWithHeaderListAdapter<RecipeItem> adapter = new MulticolumnWithHeaderListAdapter<RecipeItem>(
					this, R.layout.main_list_row, R.layout.main_separator) {
				@Override
				protected View getHeader(View convertView, ViewGroup parent) {
					return getItemLayout(0, convertView, parent);
				}

				@Override
				protected View getColumnLayout(View convertView,
						ViewGroup parent, int itemIndex, RecipeItem item) {
					return getItemLayout(itemIndex + 1, convertView, parent);
				}
			};
			// The adapter gets the mMenuItems object itself, which is why drawItems refills that
			// list in place in the list branch instead of replacing the field.
			adapter.setItems(mMenuItems);
			mMainListView.setAdapter(adapter);
		}
	}

	/**
	 * The carousel has no header: page n shows item n, each page is inflated fresh with no
	 * recycling, and its index is stored under carousel_position.
	 */
	private void setupCarouselAdapter() {
		Carousel carousel = (Carousel) findViewById(R.id.carousel);
		if (carousel != null) {
			carousel.setNeighborVisiblePart(0.6f);
			carousel.setAdapter(new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// Each page view is its own key object, as returned by instantiateItem.
					return view == object;
				}

				@Override
				public int getCount() {
					return mMenuItems.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View v = getItemLayout(position + 1, null, container);
					v.setTag(R.id.carousel_position, position);
					container.addView(v);
					return v;
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object item) {
					container.removeView((View) item);
				}

			});
		}
	}

	/**
	 * Builds a new item list for the current type and passes it to drawItems; it returns at once
	 * if the activity is already destroyed. Types without a branch, such as PremiumContent, yield
	 * an empty list, and any exception is shown as a fatal error on the UI thread.
	 */
	private synchronized void prepareItems(Object lastInstanceData) {
		if (mIsDestroyed)
			return;
		try {
			List<RecipeItem> recipeItems = new Vector<RecipeItem>();

			if (type == MenuItem.Book) {
				Cursor cIdRecipe;
				// Package membership comes through the recipe_package join; only public,
				// non-deleted recipes are listed.
				if (mIsPackage) {
					PackageModel pmodel = new PackageModel(adapter);
					com.garnotix.apetitedice.model.Package ppackage = pmodel
							.getObjectById(String.valueOf(id));
					mCategoryTitle = ppackage.getName_package();
					cIdRecipe = adapter
							.getReadableDb()
							.rawQuery(
									"select rec.* from recipe rec, recipe_package pr where rec.public_recipe=1 and rec.delete_recipe=0 and rec.idrecipe=pr.recipe_idrecipe and pr.package_idpackage=?",
									new String[] { String.valueOf(id) });
				} else {
					CategoryModel model = new CategoryModel(adapter);
					mCategoryTitle = model.getObjectById(String.valueOf(id))
							.getName_category();
					cIdRecipe = adapter
							.getReadableDb()
							.rawQuery(
									"SELECT rec.* FROM recipe rec WHERE rec.public_recipe=1 AND rec.delete_recipe=0 AND rec.category_idcategory=?",
									new String[] { id + "" });
				}
				RecipesModel rModel = new RecipesModel(adapter);
				// Each row becomes a Recipe through fillNextByCursor, is detailed with
				// LoadDetails, and is then wrapped as an item.
				while (cIdRecipe.moveToNext()) {
					Recipe r = rModel.fillNextByCursor(cIdRecipe);
					rModel.LoadDetails(r);
					recipeItems.add(new RecipeItem(r));
				}
				cIdRecipe.close();
			} else if (type == MenuItem.Search) {
				mCategoryTitle = res.getText(R.string.textFound).toString();

				// One query per id keeps the order of ids; ids with no public, non-deleted recipe
				// are skipped.
				if (ids != null) {
					for (int i : ids) {
						final RecipesModel m = new RecipesModel(adapter);
						Cursor c = adapter
								.getReadableDb()
								.rawQuery(
										"select rec.* from recipe rec where rec.idrecipe=? AND rec.delete_recipe = 0 and rec.public_recipe=1",
										new String[] { i + "" });
						if (c.moveToNext()) {
							Recipe r = m.fillNextByCursor(c);
							m.LoadDetails(r);
							recipeItems.add(new RecipeItem(r));
						}
						c.close();

					}
				}
			} else if (type == MenuItem.TipsAndTricks) {

				mCategoryTitle = this.getIntent().getExtras().getString("title");

				Cursor c = adapter
						.getReadableDb()
						.rawQuery(
								"select tips.* from tips where tips.delete_tips=0 and tips.public_tips=1 "
										+ "and tips.season_idseason=?",
								new String[] { String.valueOf(id) });
				// A failure on any tip closes the cursor and returns without drawItems, so the
				// screen keeps its previous items.
				while (c.moveToNext()) {
					Log.v(TAG, String.valueOf(id));

					try {
						Tips tip = (Tips) DataUtils.createObjectFromCursor(c,
								Tips.class);
						recipeItems.add(new RecipeItem(tip));
					} catch (Throwable ex) {
						c.close();
						showFatalError(ex);
						return;
					}
				}
				c.close();

			} else if (type == MenuItem.PremiumContentView) {
				PackageModel model = new PackageModel(adapter);
				com.garnotix.apetitedice.model.Package pack = model
						.getObjectById(String.valueOf(id));
				model.LoadDetails(pack);
				mCategoryTitle = pack.getName_package();

				RecipesModel rModel = new RecipesModel(adapter);

				for (Recipe rec : pack.getRecipes()) {
					rModel.LoadDetails(rec);
					recipeItems.add(new RecipeItem(rec));
				}
			} else if (type == MenuItem.Inspiration) {
				genInspiration(recipeItems, lastInstanceData);
			} else if (type == MenuItem.Videorecipe) {
				mCategoryTitle = res.getText(R.string.recipe_video_recipe)
						.toString();
				RecipesModel rm = new RecipesModel(adapter);
				// Grouping by recipe id lists a video recipe once even when it belongs to several
				// categories of the given season type.
				if (id != 0) {
					Cursor c = adapter
							.getReadableDb()
							.rawQuery(
									"select r.idrecipe from recipe r, category_recipe cp,  season s "
											+ "where s.idseason = cp.season_idseason AND r.idrecipe = cp.recipe_idrecipe AND  r.type_recipe = 2 AND r.public_recipe = 1 AND r.delete_recipe = 0 AND s.type_season=? "
											+ "group by r.idrecipe ",
									new String[] { String.valueOf(this.id) });
					while (c.moveToNext()) {
						// Only the id comes from the join, so each recipe is loaded again by id.
						Recipe r = rm.getObjectById(c.getString(0));
						rm.LoadDetails(r);
						recipeItems.add(new RecipeItem(r));
					}
					c.close();
				}
			} else if (type == MenuItem.Favourite) {
				mCategoryTitle = res.getText(R.string.left_menu_favourite).toString();
				RecipesModel recipeModel = new RecipesModel(adapter);
				TipsModel tipsModel;

				// Favourite recipes come first, then favourite tips; each is kept only if public
				// and not deleted, and the finally blocks close both cursors even on errors.
				Cursor cFavorites = adapter.getReadableDb().query("fav_recipe",
						new String[] { "recipe_idrecipe" }, null, null, null, null, null);
				try {
					while (cFavorites.moveToNext()) {
						Recipe recipe = recipeModel.getObjectById(cFavorites.getString(0));
						recipeModel.LoadDetails(recipe);
						if (recipe.getPublic_recipe() && !recipe.getDelete_recipe())
							recipeItems.add(new RecipeItem(recipe));
					}
				} finally {
					cFavorites.close();
				}

				tipsModel = new TipsModel(adapter);
				cFavorites = adapter.getReadableDb().query("fav_tip",
						new String[] { "tips_idtips" }, null, null, null, null, null);
				try {
					while (cFavorites.moveToNext()) {
						Tips tip = tipsModel.getObjectById(cFavorites
								.getString(0));
						if (tip.getPublic_tips() && !tip.getDelete_tips())
							recipeItems.add(new RecipeItem(tip));
					}
				} finally {
					cFavorites.close();
				}
			} else if (type == MenuItem.Sponsor) {
				mCategoryTitle = new CategoryModel(adapter).getObjectById(
						String.valueOf(id)).getName_category();
				SponsorModel model = new SponsorModel(adapter);
				// Sponsor items carry no video, and their stars stay hidden.
				for (Sponsor sponsor : model.getSponsoredInCategory(id)) {
					recipeItems.add(new RecipeItem(sponsor));
				}
			}
			drawItems(recipeItems);
		} catch (final Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFatalError(e);
				}
			});
		}
	}

	/**
	 * The purchase starts only after the selection animation ends; clearing the listener first
	 * keeps it from firing twice.
	 */
	public void buyChapter(final View view) {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.item_select);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				view.clearAnimation();
				mBillingService.BuyChapter(id);
			}
		});
		view.startAnimation(a);
	}

	/**
	 * Applies a loaded list on the UI thread under the activity lock, and does nothing once
	 * destroyed. Every item with a non-empty image name is queued for download against the active
	 * adapter; the carousel branch replaces the field because getCount reads it, while the list
	 * branch refills the list object the adapter already holds. startWork runs only after all
	 * downloads are queued.
	 */
	private void drawItems(final List<RecipeItem> menuItems) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (RecipeList.this) {
					if (mIsDestroyed)
						return;

					Carousel carousel = (Carousel) findViewById(R.id.carousel);
					if (carousel != null) {
						PagerAdapter adapter = carousel.getAdapter();
						for (RecipeItem item : menuItems) {
							String imageName = item.getImage();
							if (imageName != null && imageName.length() > 0)
								addAsyncImageDownload(imageName, adapter);
						}
						mMenuItems = menuItems;
						adapter.notifyDataSetChanged();
					} else {
						ListView recipeList = (ListView) findViewById(R.id.recipe_list);
						BaseAdapter adapter = (BaseAdapter) recipeList
								.getAdapter();
						for (RecipeItem item : menuItems) {
							String imageName = item.getImage();
							if (imageName != null && imageName.length() > 0)
								addAsyncImageDownload(imageName, adapter);
						}
						mMenuItems.clear();
						mMenuItems.addAll(menuItems);
						adapter.notifyDataSetChanged();
					}
					mAsyncImageDownloader.startWork();
				}
			}
		});
	}

	/**
	 * After a configuration change the retained list is reused; otherwise it picks up to 10 random
	 * public, non-deleted recipes from bought chapters, and none when no chapter is bought. The
	 * result is stored in mLastInstanceData for the next retention.
	 */
	@SuppressWarnings("unchecked")
	private void genInspiration(List<RecipeItem> recipeItems,
			Object lastInstanceData) throws SecurityException, ParseException,
			IllegalAccessException, InstantiationException, ApiException {
		mCategoryTitle = res.getText(R.string.left_menu_inspiration).toString();
		if (lastInstanceData != null) {
			recipeItems.addAll((List<RecipeItem>) lastInstanceData);
		} else {
			RecipesModel model = new RecipesModel(adapter);
			String boughtChapters = getBoughtChapterIDs();
			// The length check keeps the query from running when there are no bought chapter ids
			// to put in the IN list.
			if (boughtChapters.length() > 0) {
				String select = "SELECT r.* FROM `recipe` as r WHERE r.`public_recipe` = 1 AND r.`delete_recipe` = 0 AND r.`category_idcategory` in ("
						+ boughtChapters + ") ORDER BY RANDOM() LIMIT 10;";
				Cursor c = adapter.getReadableDb().rawQuery(select, null);
				ArrayList<Recipe> recs = model.getAllFromCursor(c);

				for (Recipe r : recs) {
					model.LoadDetails(r);
					recipeItems.add(new RecipeItem(r));
				}
				c.close();
			}
		}
		mLastInstanceData = recipeItems;
	}

	/**
	 * Items unfavorited on other screens are dropped from the Favourite list before redrawing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.type == MenuItem.Favourite) {
			removeInvalidItems();
		}
		notifyAdapters();
	}

	/**
	 * The shake hint shows for 7 seconds; the Timer fires on its own thread, so hiding it is
	 * posted to the UI thread.
	 */
	@Override
	protected void onStart() {
		if (type == MenuItem.Inspiration && !isTabletVersion()) {
			findViewById(R.id.recipe_shake).setVisibility(View.VISIBLE);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							findViewById(R.id.recipe_shake).setVisibility(View.INVISIBLE);
						}
					});
				}
			};
			new Timer().schedule(task, 7000);
			mSensorManager.registerListener(mSensorListener, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops accelerometer updates while the screen is not visible.
		if (type == MenuItem.Inspiration && !isTabletVersion()) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Re-setting the carousel's adapter rebuilds pages that already exist, since new item data
	 * would not reach them otherwise; the current page is kept.
	 */
	private void notifyAdapters() {
		Carousel carousel = (Carousel) findViewById(R.id.carousel);
		if (carousel != null) {
			int position = carousel.getCurrentItem();
			// If items were removed and the page index falls past the end, it steps back one:
			// three items at position 3 become position 2.
			if (position >= mMenuItems.size())
				--position;
			PagerAdapter adapter = carousel.getAdapter();
			carousel.setAdapter(adapter);
			carousel.setCurrentItem(position, false);
			carousel.invalidate();
		} else {
			ListView recipeList = (ListView) findViewById(R.id.recipe_list);
			BaseAdapter adapter = (BaseAdapter) recipeList.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		// Set under the lock, so a pending prepareItems or drawItems sees it and stops.
		mIsDestroyed = true;
		ApetitApplication.unregisterFavoritesListener(this);
		System.gc();
	}

	public void onClickRecipeItem(View v) {
		animateAndStart(v);
	}

	/**
	 * After the animation, a locked chapter offers to buy it. Otherwise access is checked per
	 * item; a blocked item offers to buy its category, a video item opens a player, and other
	 * items are routed by their type.
	 */
	private void animateAndStart(final View v) {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.item_select);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				v.clearAnimation();
				if (notBought) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RecipeList.this);
					builder.setMessage(R.string.chapter_needs_bought);
					builder.setPositiveButton("Zakoupit",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mBillingService.BuyChapter(id);
								}
							});
					builder.setNegativeButton("Odejít", null);
					builder.create().show();
				} else {
					RecipeItem item = ((ListItemHolder) v.getTag()).mRecipe;
					boolean isAccessible;
					if (type == MenuItem.TipsAndTricks)
						isAccessible = canOpenTip(item.getId());
					else
						isAccessible = canOpenRecipe(item.getId());

					if (!isAccessible) {
						final CategoryModel cModel = new CategoryModel(
								getAdapter());
						final Category category = cModel.getForRecipe(item
								.getId());
						// With no category found for the item, the tap does nothing.
						if (category != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									RecipeList.this);
							builder.setMessage(R.string.chapter_needs_bought);
							builder.setPositiveButton("Zakoupit",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mBillingService
													.BuyChapter(category
															.getIdcategory());
										}
									});
							builder.setNegativeButton("Odejít", null);
							builder.create().show();
						}
					} else {
						if (item.isVideo()) {
							String videoName = item.getVideoName();

							Intent videoIntent;
							// A name without "./" is treated as a YouTube reference and only its
							// last path segment is kept, so "clips/abc123" opens "abc123"; other
							// names are passed as the filename parameter to the app's video
							// service.
							if (!videoName.contains("./")) {
								videoName = videoName.substring(videoName
										.lastIndexOf("/") + 1);
								videoIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("vnd.youtube://" + videoName));
							} else {
								videoIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://203.0.113.10/api/query/video?app_id=APP_ID_PLACEHOLDER&filename="
												+ videoName));
							}
							// When no app can handle the intent, a short toast replaces the crash.
							try {
								startActivity(videoIntent);
							} catch (Exception ex) {
								ex.printStackTrace();
								Toast.makeText(RecipeList.this,
										R.string.recipe_detail_video_failed,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							switch (item.getType()) {
							case RecipeItem.TYPE_RECIPE:
								Router.route(Router.RecipeDetailRoute(
										RecipeList.this, type, item.getId()));
								break;
							case RecipeItem.TYPE_TIP:
								Router.route(Router.TipRoute(RecipeList.this,
										item.getId()));
								break;
							case RecipeItem.TYPE_SPONSOR:
								Router.route(Router.Sponsored(RecipeList.this,
										item.getId()));
								break;
							}
							// For Videorecipe, the video route is started after the detail route.
							if (type == MenuItem.Videorecipe) {
								Router.route(Router.RecipeVideoRoute(
										RecipeList.this, item.getId()));
							}
						}
					}
				}
			}
		});
		v.startAnimation(a);
	}

	/**
	 * Reads the item from the star's tag, looks up its current favorite state in the database and
	 * flips it; the toast reports the previous state, with video wording when the type field is
	 * "2".
	 */
	public void onToggleFavorite(View indicator) {
		final RecipeItem item = (RecipeItem) indicator.getTag();
		try {
			switch (item.getType()) {
			case RecipeItem.TYPE_RECIPE: {
				RecipesModel model = new RecipesModel(adapter);
				Recipe recipe = model.getObjectById(String
						.valueOf(item.getId()));
				FavoriteModel favModel = new FavoriteModel(adapter);
				boolean isFavorite = favModel.getIsFavorite(recipe);
				favModel.setIsFavourite(recipe, !isFavorite);
				if (!recipe.getType_recipe().equals("2")) {
					if (isFavorite) {
						Toast.makeText(this, R.string.removeFromFavourite,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.addToFavourite,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (isFavorite) {
						Toast.makeText(this, R.string.removeFromFavouriteVideo,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.addToFavouriteVideo,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case RecipeItem.TYPE_TIP: {
				TipsModel model = new TipsModel(adapter);
				Tips tips = model.getObjectById(String.valueOf(item
						.getId()));
				FavoriteModel favModel = new FavoriteModel(adapter);
				boolean isFavorite = favModel.getIsFavorite(tips);
				favModel.setIsFavourite(tips, !isFavorite);
				if (!tips.getType_tips().equals("2")) {
					if (isFavorite) {
						Toast.makeText(this, R.string.removeFromFavouriteTip,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.addToFavouriteTip,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (isFavorite) {
						Toast.makeText(this, R.string.removeFromFavouriteVideo,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.addToFavouriteVideo,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			showFatalError(ex);
		}
	}

	/**
	 * Collects non-favorites first and removes them after the loop, so mMenuItems is not changed
	 * while being iterated. Items of other types keep favorite false and are removed; on any error
	 * it stops without removing anything.
	 */
	private void removeInvalidItems() {
		FavoriteModel favModel = new FavoriteModel(adapter);
		RecipesModel recipesModel = new RecipesModel(adapter);
		TipsModel tipsModel = new TipsModel(adapter);
		List<RecipeItem> itemsToRemove = new Vector<RecipeList.RecipeItem>();
		for (RecipeItem item : mMenuItems) {
			boolean favorite = false;
			try {
				switch (item.getType()) {
				case RecipeItem.TYPE_RECIPE: {
					Recipe recipe = recipesModel.getObjectById(String
							.valueOf(item.getId()));
					favorite = favModel.getIsFavorite(recipe);
				}
					break;
				case RecipeItem.TYPE_TIP: {
					Tips tip = tipsModel.getObjectById(String
							.valueOf(item.getId()));
					favorite = favModel.getIsFavorite(tip);
				}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showFatalError(ex);
				return;
			}
			if (!favorite)
				itemsToRemove.add(item);
		}
		mMenuItems.removeAll(itemsToRemove);
	}

	/**
	 * Maps the screen type to a flag index; types not listed fall back to 0.
	 */
	@Override
	public int getFlagPosition() {
		switch (type) {
		case Inspiration:
			return 2;
		case Videorecipe:
			return 3;
		case Book:
			return 0;
		case Favourite:
			return 4;
		case PremiumContent:
		case TipsAndTricks:
		case PremiumContentView:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Only the first matching recipe is updated, since ids are unique within a type.
	 */
	@Override
	public void onFavoriteRecipeAdded(int recipeId) {
		for (RecipeItem item : mMenuItems) {
			if (item.getType() == RecipeItem.TYPE_RECIPE
					&& item.getId() == recipeId) {
				item.setFavorite(true);
				break;
			}
		}
		notifyAdapters();
	}

	@Override
	public void onFavoriteRecipeRemoved(int recipeId) {
		for (RecipeItem item : mMenuItems) {
			if (item.getType() == RecipeItem.TYPE_RECIPE
					&& item.getId() == recipeId) {
				item.setFavorite(false);
				break;
			}
		}
		// On the Favourite screen an unfavorited entry is also removed from the list.
		if (type == MenuItem.Favourite)
			removeInvalidItems();
		notifyAdapters();
	}

	@Override
	public void onFavoriteTipAdded(int tipId) {
		for (RecipeItem item : mMenuItems) {
			if (item.getType() == RecipeItem.TYPE_TIP && item.getId() == tipId) {
				item.setFavorite(true);
				break;
			}
		}
		notifyAdapters();
	}

	@Override
	public void onFavoriteTipRemoved(int tipId) {
		for (RecipeItem item : mMenuItems) {
			if (item.getType() == RecipeItem.TYPE_TIP && item.getId() == tipId) {
				item.setFavorite(false);
				break;
			}
		}
		if (type == MenuItem.Favourite)
			removeInvalidItems();
		notifyAdapters();
	}

	@Override
	public void buttonOnClickApetit(View view) {
		switch (view.getId()) {
		case R.id.reloadBtn:
			reloadInspiration();
			break;
		default:
			super.buttonOnClickApetit(view);
		}
	}

	/**
	 * Passes null instead of the retained list so a fresh random set is drawn; errors go to the
	 * error reporter and the screen keeps its current items.
	 */
	protected void reloadInspiration() {
		final List<RecipeItem> menuItems = new Vector<RecipeItem>();
		new Thread() {
			public void run() {
				try {
					genInspiration(menuItems, null);
					drawItems(menuItems);
				} catch (Exception e) {
					ErrorReporter.getInstance().handleException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Per-view holder stored as the view's tag; mHeader decides whether a recycled view can be
	 * reused for a given position.
	 */
	static class ListItemHolder {
		boolean mHeader;

		TextView mCategoryTitle;

		RecipeItem mRecipe;
		ImageView mRecipeImage;
		TextView mRecipeName;
		ImageView mRecipeFavorite;
		ImageView mRecipePlayVideo;
	}

	/**
	 * An inner class so that the constructors can use the activity's database adapter to read
	 * favorite state. mType takes one of the TYPE constants and drives routing and favorite
	 * handling.
	 */
	class RecipeItem {

		public static final int TYPE_UNKNOWN = 0;
		public static final int TYPE_RECIPE = 1;
		public static final int TYPE_TIP = 2;
		public static final int TYPE_SPONSOR = 3;

		private int mType;

		private String text;
		private int id;
		private String mImage;
		private String mVideoName;
		private boolean mFavorite;

		/**
		 * Items made this way have no image, no video and TYPE_UNKNOWN.
		 */
		public RecipeItem(String text, int id, boolean isFavorite) {
			mType = TYPE_UNKNOWN;
			this.text = text;
			this.id = id;
			this.mFavorite = isFavorite;
			mImage = null;
			mVideoName = null;
		}

		/**
		 * Sponsors have no video, and favorite stays false.
		 */
		public RecipeItem(Sponsor sponsor) {
			mType = TYPE_SPONSOR;
			this.text = sponsor.getName();
			this.id = sponsor.getIdsponsor();
			mImage = sponsor.getImage();
		}

		public RecipeItem(Recipe recipe) {
			mType = TYPE_RECIPE;
			this.text = recipe.getTitle_recipe();
			this.id = recipe.getIdrecipe();
			RecipeImage ri = recipe.getImage();
			mImage = ri == null ? null : ri.getFile_recipeimage();
			// A recipe counts as a video only when it has no parts; an empty video name becomes
			// null because isVideo tests for null.
			if (recipe.getPart().length == 0) {
				mVideoName = recipe.getVideo_recipe();
				if (mVideoName != null && mVideoName.length() == 0)
					mVideoName = null;
			}

			FavoriteModel favModel = new FavoriteModel(adapter);
			mFavorite = favModel.getIsFavorite(recipe);
		}

		public RecipeItem(Tips tips) {
			mType = TYPE_TIP;
			this.text = tips.getName_tips();
			this.id = tips.getIdtips();
			mImage = tips.getImage_tips();
			// An empty tip video name becomes null for the same isVideo check.
			mVideoName = tips.getFilevideo_tips();
			if (mVideoName != null && mVideoName.length() == 0)
				mVideoName = null;

			FavoriteModel favModel = new FavoriteModel(adapter);
			mFavorite = favModel.getIsFavorite(tips);
		}

		public int getType() {
			return mType;
		}

		public String getText() {
			return text;
		}

		public int getId() {
			return id;
		}

		public boolean isFavorite() {
			return mFavorite;
		}

		public void setFavorite(boolean favorite) {
			mFavorite = favorite;
		}

		public String getImage() {
			return mImage;
		}

		public boolean isVideo() {
			return mVideoName != null;
		}

		public String getVideoName() {
			return mVideoName;
		}
	}
}
