/*
 * Shows the cookbook seasons as a carousel or a multi-column list, lets the user open or buy a
 * book, and caches a bought book's images before it is first opened. onCreate builds an init
 * thread, and the first window focus starts it. That thread loads and filters the seasons and
 * their counts, then builds the carousel adapter if the layout has a carousel view and the list
 * adapter if not. Both adapters bind rows through getSeasonLayout, whose LayoutHolder tag tells
 * clickSeason which season was tapped. routeToCategory either routes at once or first runs
 * downloadSeasonImages, which records finished seasons in the "offline_seasons" preferences.
 */
package com.garnotix.apetitedice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.SeasonModel;
import com.garnotix.apetitedice.db.SponsorModel;
import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.model.Sponsor;
import com.garnotix.apetitedice.routing.Route;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.tools.EnhancedList;
import com.garnotix.apetitedice.view.Carousel;
import com.garnotix.apetitedice.view.MulticolumnListAdapter;
import com.garnotix.apetitedice.view.components.MenuItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.acra.ErrorReporter;

/**
 * Registers as a purchase listener in initData and unregisters in onDestroy, so onPackageBought
 * can flip a season's bought flag and redraw the current adapter.
 */
public class MainActivity extends AApetitActivity implements ApetitApplication.PackageBoughtListener {

    private static final String TAG = "ApetitOnline|MainActivity";
    
    /**
     * Stays null until initData loads it or onCreate gets it back after a configuration change.
     * Once loaded it holds only seasons that passed the filter in initData. Both the init thread
     * and the UI thread read it.
     */
    private EnhancedList<Season> mSeasonData = null;
    /**
     * Built in onCreate but started only in onWindowFocusChanged, and only while its state is
     * still NEW.
     */
    private Thread initThread;
    /**
     * Non-null only when the inflated layout has a carousel view. onPackageBought uses this to
     * pick which adapter to refresh.
     */
    private Carousel mCarousel;
    private ListView mListView;
    /**
     * Stores one key per downloaded season, named "<idseason>season", so id 12 is kept as
     * "12season".
     */
    private SharedPreferences pref;
    private static final String PREF_NAME = "offline_seasons";
    private SeasonModel seasonModel;
    /**
     * Reset to null at the start of each download. It is created on the UI thread and then used as
     * the monitor the download thread waits on.
     */
    private AlertDialog tryAgainDialog = null;
    /**
     * True when the shorter screen side is at least 600 px, so 800x1280 gives true and 480x800
     * gives false.
     */
    private boolean mTabletLayout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup goes to showFatalError instead of crashing the activity.
        try {
            super.onCreate(savedInstanceState);

            setContentViewNoScroll(R.layout.season_recipe);
            
            //pro zjisteni tabletu, pripadne jeho roztazeni na celou sirku
            DisplayMetrics dm = getResources().getDisplayMetrics();
            //menší strana displeje >= 600 px?
            if (Math.min(dm.widthPixels, dm.heightPixels) >= 600) 
            	mTabletLayout = true;
            
            // After a rotation this is the list that onRetainCustomNonConfigurationInstance
            // returned, so initData skips the database. On a fresh start it is null.
            mSeasonData = (EnhancedList<Season>) getLastCustomNonConfigurationInstance();

            restoreTransactionsIfNeeded();

            pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

            mMainListView = (ListView) findViewById(R.id.season_list);

            // Errors in the background load are sent to the ACRA ErrorReporter and do not reach
            // the UI thread. In that case the progress view is not hidden by initData.
            initThread = new Thread() {
                @Override
                public void run() {
                    try {
                        initData();
                    } catch (final Throwable e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().handleException(e);
                    }
                }
            };
        } catch (Throwable ex) {
            ex.printStackTrace();
            showFatalError(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApetitApplication.getInstance().initializeNotifications();
    }

    /**
     * Runs on initThread. The database work happens off the UI thread, and all view work is posted
     * back through runOnUiThread.
     */
    private void initData() throws SecurityException,
            ParseException, IllegalAccessException, InstantiationException,
            ApiException {
        // Paired with mAsyncImageDownloader.startWork() at the end of the UI runnable, which runs
        // only after the adapter has queued every season image.
        requestPostponeAsyncImageDownload();

        // download al data only if there are none, otherwise present cached
        // data
        if (mSeasonData == null) {

            // zobrazit progress
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                }
            });

            // ziskat seznam sezon/knih
            mSeasonData = new EnhancedList<Season>(getSeasonModel().getAllSorted()); //sezony ulozeny v pameti
            // Keeps only seasons that are not flagged deleted and whose category flag is true.
            // Every later position index refers to this filtered list.
            mSeasonData = mSeasonData.Filter(new EnhancedList.Predicate<Season>() {
				@Override
				public boolean predicate(Season t) {
					//je kniha zpristupnena?
					return !t.getDelete_season() && t.getCategory();
				}
            });
            
            // Fills the recipe, video and category counts, the chapter price and the bought flag,
            // which getSeasonLayout reads for the counts and the buy texts.
            for (Season season : mSeasonData) {
                SeasonModel sm = getSeasonModel();
                sm.LoadRecipeCount(season);
                sm.LoadCategoryCount(season);
                sm.LoadChapterPrice(season);
                
                season.setIsBought(isBookBought(season, getSeasonModel()));
            }
        }

        // Registered only once the list exists, so findByID in onPackageBought has seasons to
        // search.
        ApetitApplication.registerPackageBoughtListener(this);

        // If the layout has no carousel view, the list view is used, and the progress view is
        // hidden only after the adapter setup code has run.
        runOnUiThread(new Runnable() {
            public void run() {
                mCarousel = (Carousel) findViewById(R.id.carousel);
                mListView = (ListView) findViewById(R.id.season_list);
                if (mCarousel != null) {
                    initializeCarousel();
                } else {
                    initializeListView();
                }
                findViewById(R.id.progress).setVisibility(View.GONE);
                mAsyncImageDownloader.startWork();
            }
        });
    }

    /**
     * Reports a season as downloaded if its key exists. The stored value is not read.
     */
    private boolean isSeasonDownloaded(int idseason) {

        return pref.contains(idseason + "season");

    }

    /**
     * Writes only when the stored state would change, and commit() saves it synchronously.
     */
    private void setSeasonDownloaded(boolean downloaded, int idseason) {
        // oznaci/odznaci sezonu jako stazenou
        if (!downloaded && isSeasonDownloaded(idseason))
            pref.edit().remove(idseason + "season").commit();
        else if (downloaded && !isSeasonDownloaded(idseason))
            pref.edit().putInt(idseason + "season", 1).commit();
    }

    /**
     * Attached to each item view as its tag, so view reuse and clickSeason can get the bound
     * season back without searching.
     */
    private static class LayoutHolder {
        ImageView mImage; // obrázek knihy/sezony
        View mCounts;
        TextView mRecipeCount; // pocet receptu
        TextView mVideoCount; // pocet videi
        TextView mCountsSeparator; // tecka mezi statistikami
        TextView mCategoryCount; // pocet kategorii knihy
        ImageView mBookmark; // obrázek-zalozka
        TextView mBookmarkText; // text zalozky

        Season mSeason;
    }

    /**
     * Binds the season at position in mSeasonData into convertView, inflating season_item when
     * convertView is null. The carousel always passes null, while the list passes its recycled
     * view.
     */
    private View getSeasonLayout(View convertView, ViewGroup container, int position) throws IOException {

        Resources res = getResources();

        Season actualSeason = mSeasonData.get(position);
        LayoutHolder holder = null;

        if (convertView == null) { //inicializace layoutu knihy

            LayoutInflater inflater = LayoutInflater.from(this);
            convertView = inflater.inflate(R.layout.season_item, container, false);

            holder = new LayoutHolder();
            holder.mImage = (ImageView) convertView.findViewById(R.id.season_item_image);
            holder.mCounts = convertView.findViewById(R.id.season_item_counts);
            holder.mRecipeCount = (TextView) convertView.findViewById(R.id.season_item_recipe_count);
            holder.mVideoCount = (TextView) convertView.findViewById(R.id.season_item_video_count);
            holder.mCountsSeparator = (TextView) convertView.findViewById(R.id.season_item_count_separator2);
            holder.mCategoryCount = (TextView) convertView.findViewById(R.id.season_item_category_count);
            holder.mBookmark = (ImageView) convertView.findViewById(R.id.bookmark);
            holder.mBookmarkText = (TextView) convertView.findViewById(R.id.bookmark_text);

            holder.mSeason = actualSeason;
            convertView.setTag(holder);

        } else {

            holder = (LayoutHolder) convertView.getTag();
            // A reused view must point at its new season, otherwise a tap would act on the season
            // shown there earlier.
            holder.mSeason = actualSeason;
        }

        //skryt/odkryt tlačítko cena knihy
        if(actualSeason.getPublic_season() && !actualSeason.getSponsor() && !isBookSponsored(actualSeason)){
        	
        	convertView.findViewById(R.id.main_buy_chapter).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.main_kniha_icon).setVisibility(View.VISIBLE);
        	
        	if(actualSeason.getIsBought()){
        		((TextView)convertView.findViewById(R.id.main_buy_book_title)).setText("Kniha byla zakoupena");
        		((TextView)convertView.findViewById(R.id.main_buy_chapter_title)).setText("Kapitoly byly zakoupeny");
        	} else {
        		((TextView)convertView.findViewById(R.id.main_buy_book_title)).setText("Koupit knihu za "+actualSeason.getPrice_season()+"€");
        		((TextView)convertView.findViewById(R.id.main_buy_chapter_title)).setText("Koupit kapitolu za "+actualSeason.getChapterPrice()+"€");
        	}
        } else {
        	
        	convertView.findViewById(R.id.main_buy_chapter).setVisibility(View.GONE);
        	convertView.findViewById(R.id.main_kniha_icon).setVisibility(View.GONE);
        	
        	//sem misto ceny vkladam nazev knihy
        	((TextView)convertView.findViewById(R.id.main_buy_book_title)).setText(actualSeason.getName_season());
        }

        boolean imageSet = false;
		String imageName = getBookImageName(actualSeason);
		
		//nacitani bmp z cache
		try {
			// A cache miss or any exception leaves imageSet false, and the loading placeholder is
			// then set further down.
			Bitmap bmp = MultimediaCache.getInstance(getApplicationContext()).tryGetImage(imageName, false);
			if(bmp != null) {
				holder.mImage.setImageBitmap(bmp);
				imageSet = true;
			}
		} catch (Exception e) {
		}
		
		// Counts are shown only for public, non-sponsor seasons and are hidden completely
		// otherwise.
		if(actualSeason.getPublic_season() && !actualSeason.getSponsor()) {

			holder.mCounts.setVisibility(View.VISIBLE);
	        
			// getQuantityString picks the plural form for the count and also fills it in as the
			// format argument. Html.fromHtml then renders any markup in the resource.
			holder.mRecipeCount.setText(Html.fromHtml(res.getQuantityString(R.plurals.recipeCount, actualSeason.getRecipe_count(), actualSeason.getRecipe_count())));
	
	        if (actualSeason.getVideo_count() > 0) {
	        	holder.mVideoCount.setVisibility(View.VISIBLE);
	        	holder.mCountsSeparator.setVisibility(View.VISIBLE);
	            holder.mVideoCount.setText(Html.fromHtml(res.getQuantityString(R.plurals.videoCount, actualSeason.getVideo_count(), actualSeason.getVideo_count())));
	        } else {
	        	// INVISIBLE rather than GONE keeps the space of the video count and its separator
	        	// in the row layout.
	        	holder.mVideoCount.setVisibility(View.INVISIBLE);
	        	holder.mCountsSeparator.setVisibility(View.INVISIBLE);
	        }
	        
	        holder.mCategoryCount.setText(Html.fromHtml(res.getQuantityString(R.plurals.categoryCount, actualSeason.getCategory_count(), actualSeason.getCategory_count())));
	        
		} else {
			holder.mCounts.setVisibility(View.GONE);
		}
        
        // download in progress bookmark
        String seasonBookmark = actualSeason.getText();
        // The bookmark image and text appear only for a non-empty season text. Null and "" both
        // hide them.
        if (seasonBookmark != null && seasonBookmark.length() > 0) {
            holder.mBookmark.setVisibility(View.VISIBLE);
			holder.mBookmarkText.setVisibility(View.VISIBLE);
            holder.mBookmarkText.setText(seasonBookmark);
        } else {
            holder.mBookmark.setVisibility(View.GONE);
			holder.mBookmarkText.setVisibility(View.GONE);
        }

        if (!imageSet) {
            holder.mImage.setImageResource(R.drawable.recipe_image_loading);
        }
        
        return convertView;
    }

    private void initializeCarousel() {
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's view is also its key object, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public int getCount() {
                return mSeasonData.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                try {
                    // Each page gets a freshly inflated view tagged with its position. destroyItem
                    // removes that same view from the carousel.
                    view = getSeasonLayout(null, container, position);
                    view.setTag(R.id.carousel_position, position);
                    mCarousel.addView(view);
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().handleException(e);
                }

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object item) {
                mCarousel.removeView((View) item);
            }
        };

        for(Season season : mSeasonData){
        	// Queues the unlocked image for public seasons and the locked image for the others.
        	addAsyncImageDownload(season.getPublic_season() ? season.getImage_unlock() : season.getImage_lock(), adapter);
        }

        mCarousel.setAdapter(adapter);
        mCarousel.setNeighborVisiblePart(0.6f);
    }

    private void initializeListView() {
        MulticolumnListAdapter<Season> adapter = new MulticolumnListAdapter<Season>(this, R.layout.main_list_row) {

            @Override
            protected View getColumnLayout(View convertView,
                    ViewGroup parent, int itemIndex, Season item) {
            	View view = null;
                try {
                	// itemIndex is used as the position in mSeasonData, which works because
                	// setItems below receives that same list.
                	view = getSeasonLayout(convertView, parent, itemIndex);
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().handleException(e);
                }

                return view;
            }

        };

        adapter.setItems(mSeasonData);

        //knihy v listview
        for(Season season : mSeasonData){
        	//obrazek knihy
        	addAsyncImageDownload(getBookImageName(season), adapter);
        	
        	//pokud bookSponsor, tak navic sponzorsky obrazek
        	if(season.getIs_book_sponsor())
        		addAsyncImageDownload(season.getBook_image(), adapter);
        }

        final MulticolumnListAdapter<Season> listAdapter = adapter;
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mListView.setAdapter(listAdapter);
            }
        });
    }

    /**
     * pView is either the buy-book button or the whole season item. A tap on a non-public season,
     * or on a view without a LayoutHolder tag, does nothing.
     */
    public void clickSeason(View pView) {
    	
    	//kliknuto na tlacitko koupit knihu nebo cele tlacitko?
    	boolean isBuyBookTitle = pView.getId() == R.id.main_buy_book;
    	View layout = null;
    	// Goes up four parents from the buy button to reach the item root that holds the
    	// LayoutHolder tag. This depends on the nesting depth in season_item.
    	if(isBuyBookTitle) layout = (View)pView.getParent().getParent().getParent().getParent();
    	else layout = pView;
    	
        final LayoutHolder holder = (LayoutHolder) layout.getTag();

        if (holder != null) {

        	// A bought book animates the whole item, while an unbought one animates only the
        	// tapped view.
        	View v = holder.mSeason.getIsBought() ? layout : pView;

            if (holder.mSeason.getPublic_season()) {
            	
            	MenuItem menuItem = holder.mSeason.getSponsor() ? MenuItem.Sponsor : MenuItem.Book;
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_select);
				final View view = v;
				final MenuItem type = menuItem;
				final boolean isBuyBook = isBuyBookTitle;
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Removes the listener and clears the animation before routing, so the
						// view is left with no running animation.
						animation.setAnimationListener(null);
	                    view.clearAnimation();

	                    // Sponsor seasons with one category and exactly one sponsor in it open
	                    // that sponsor. One category with 0 or 3 sponsors opens the category's
	                    // recipes. Zero or several categories open the season's category list.
	                    if (type == MenuItem.Sponsor) {
	                    	try {
	                    		ArrayList<Category> categories = getSeasonModel().getCategories(holder.mSeason);
	                    		Route route;

								if (categories.size() == 1) {
	                                int idcat = categories.get(0).getIdcategory();
	                                SponsorModel sponsorModel = new SponsorModel(adapter);
	                                ArrayList<Sponsor> sponsored = sponsorModel.getSponsoredInCategory(idcat);
	                                if (sponsored.size() == 1) {
	                                    route = Router.Sponsored(MainActivity.this, sponsored.get(0).getIdsponsor());
	                                } else {
	                                    route = Router.RecipeRoute(MainActivity.this, type, categories.get(0).getIdcategory(), false);
	                                }
	                                
	                            } else {
	                                route = Router.CategoryRoute(MainActivity.this, type, holder.mSeason.getIdseason(), true);
	                            }

	                            routeToCategory(holder, route);
	                    		
							} catch (ApiException e) {
								e.printStackTrace();
								ErrorReporter.getInstance().handleException(e);
							}

	                    } else if(holder.mSeason.getIsBought()) {
	                    	Route route = Router.CategoryRoute(MainActivity.this, type, holder.mSeason.getIdseason(), true);
	                    	routeToCategory(holder, route);			//přechod na kapitoly (kategorie)
	                    }
	                    else {

			                    if(!isBuyBook){ //kniha nebyla koupena a kliknuto nebylo na Tlačítko Koupit knihu
			                    	Route route = Router.CategoryRoute(MainActivity.this, type, holder.mSeason.getIdseason(), false);
			                    	routeToCategory(holder, route);		//přechod na kapitoly (kategorie)
			                    }  else { //je třeba koupit knihu po kliku na Tlačítko Koupit knihu
			                    	
			                    	mBillingService.BuyBook(holder.mSeason.getIdseason());
			                    }
	                    	
	                    }
					}
				});

				v.startAnimation(animation);
			}
        }
    }

    /**
     * A non-empty splash screen wraps the route in a splash intermezzo whose duration comes from
     * ParseDuration.
     */
    protected void routeToCategory(LayoutHolder holder, Route route) {
		if (holder.mSeason.getSplashscreen() != null && !holder.mSeason.getSplashscreen().equals("")) {
			route = Router.SplashScreenIntermezzo(MainActivity.this, route, holder.mSeason.getSplashscreen(), 
							holder.mSeason.getSplashscreen_landscape(),
							holder.mSeason.getSplashscreen_url(), ParseDuration(holder.mSeason.getSplashscreen_duration()),
							holder.mSeason.getSplashvideo());
		}
		
		int idseason = holder.mSeason.getIdseason();

		// Images are downloaded first only for bought, non-sponsor seasons not yet marked
		// downloaded. Every other case routes straight away.
		if (!isSeasonDownloaded(idseason) && holder.mSeason.getIsBought() && !holder.mSeason.getSponsor()) {
			downloadSeasonImages(idseason, route);
		} else {

			Router.route(route);
		}
	}

    /**
     * Locks the current orientation so a rotation cannot recreate the activity while the download
     * and its dialogs run. onPostExecute, or a cancel, sets it back to SCREEN_ORIENTATION_SENSOR.
     */
    protected void downloadSeasonImages(final int idseason, final Route route) {
        // zamknout orientaci behem stahovani
        if (inPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Each download builds its own retry dialog, whose buttons report to that download's
        // listener.
        tryAgainDialog = null;
        // The image names become the task parameters, and their count sets the progress bar
        // maximum.
        final ArrayList<String> images = getSeasonModel().getAllImages(idseason);
        String[] imagesA = new String[images.size()];
        final String[] imagesArray = images.toArray(imagesA);

        final ProgressDialog dialog = new ProgressDialog(this);
        final AsyncTask<String, Integer, Boolean> downloadTask = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {

                // Turns false only when the user picks the negative button on the retry dialog,
                // and then no image is downloaded.
                boolean goOn = true;
                final TryAgainDialog dialList = new TryAgainDialog();
                // Repeats while no network is available. Each pass shows the retry dialog and
                // blocks until it is answered.
                while (!isNetworkAvailable()) {
                    // The dialog is kept in a field and built once per download. Later loop
                    // passes show the same instance again.
                    if (tryAgainDialog == null) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Pro stažení obrázků knihy musíte být připojeni k internetu.");
                        builder.setPositiveButton("Zkusit znovu", dialList);
                        builder.setNegativeButton("Stáhnout později", dialList);

                        // vlakno ceka na builderu, nez UI vlakno vytvori dialog
                        synchronized (builder) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (builder) {
                                        tryAgainDialog = builder.create();
                                        builder.notify();
                                    }

                                }
                            });

                            try {
                                builder.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Posts show() and then waits on the dialog object. When the thread is woken,
                    // it reads the pressed button from dialList.
                    synchronized (tryAgainDialog) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                tryAgainDialog.show();
                            }
                        });

                        try {
                            tryAgainDialog.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Negative ends the download. Any other result goes back to the network
                        // check.
                        if (dialList.getResult() == DialogInterface.BUTTON_NEGATIVE) {
                            goOn = false;
                            break;
                        }

                        continue;
                    }
                }

                if (goOn) {
                    // Caches the images in order and publishes i + 1, so the bar shows finished
                    // images: after the third of ten it reads 3. A cancel is seen only after the
                    // current image is done.
                    for (int i = 0; i < params.length; i++) {

                        MultimediaCache.getInstance(getApplicationContext()).precacheBitmap(params[i]);
                        publishProgress(i + 1);

                        if (isCancelled())
                            return false;
                    }

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

                super.onProgressUpdate(values);
                // values[0] is the number of images finished so far.
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The season is marked downloaded only when every image was cached, so "Stáhnout
                // později" fetches them on a later open. The route is followed either way.
                if (result)
                    setSeasonDownloaded(true, idseason);

                // Routes before dismissing the progress dialog and releasing the orientation.
                Router.route(route);

                dialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        };

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Makes the progress dialog cancelable, which lets its cancel listener below stop the
        // task.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog cancels the task with interruption allowed. The
                // loop stops at its next isCancelled() check. onPostExecute does not run then, so
                // the orientation is released here.
                downloadTask.cancel(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        // Uses the same count as the task parameters, so the bar is full when the last image is
        // done.
        dialog.setMax(images.size());
        dialog.setMessage("Stahování obrázků ...");
        dialog.show();
        downloadTask.execute(imagesArray);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    public void onPackageBought(int item_id, boolean is_chapter) {

        // Only whole-book purchases change a season here, and chapter purchases are ignored.
        if (!is_chapter) {
            findByID(item_id, mSeasonData).setIsBought(true);

            // Redrawing makes getSeasonLayout rebind the rows, which switches the buy texts to
            // their bought versions.
            if (mCarousel != null)
                mCarousel.getAdapter().notifyDataSetChanged();
            else {
                ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Checking for NEW starts the thread at most once. Calling start() on a thread that has
        // already started throws IllegalThreadStateException.
        if (hasFocus && initThread.getState() == Thread.State.NEW)
            initThread.start();
    }

    /**
     * Linear search that returns the first season with the given id, or null if none matches.
     */
    public Season findByID(int id, ArrayList<Season> seasons) {
        for (Season season : seasons) {
            if (season.getIdseason() == id)
                return season;
        }

        return null;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ApetitApplication.unregisterPackageBoughtListener(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Handed back through getLastCustomNonConfigurationInstance in onCreate, so a rotation
        // reuses the loaded seasons.
        return mSeasonData;
    }

    /**
     * Negative routes on, and it first marks the season downloaded if the "don't check again" flag
     * is set. Button index 0 toggles that flag, and a checkbox can set it directly.
     */
    private class AlertListener implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private Route route;
        private int idseason;
        private boolean notCheckAgain = false;

        public AlertListener(Route route, int idseason) {

            this.idseason = idseason;
            this.route = route;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (notCheckAgain)
                    setSeasonDownloaded(true, idseason);
                Router.route(route);
            } else if (which == 0) {
                notCheckAgain = !notCheckAgain;
            }

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            notCheckAgain = isChecked;
        }
    };

    /**
     * Created once and then reused. It is called from both the init thread and the UI thread.
     */
    private SeasonModel getSeasonModel() {
        if (seasonModel == null) {
            seasonModel = new SeasonModel(adapter);
        }

        return seasonModel;
    }
    
    /* convert time in string to miliseconds */
    public static Integer ParseDuration(String duration) {
    	if(duration == null || duration.length() == 0) return 0;
    	
    	Integer durationR = 0;
    	
    	String[] parts = duration.split(":");
    	for(String part : parts) {
    		durationR *= 60;
    		durationR += Integer.parseInt(part);
    	}
    	
    	durationR *= 1000;
    	return durationR;
    }
}
