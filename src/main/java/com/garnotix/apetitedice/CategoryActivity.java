/*
 * Shows the list for one menu section (cookbook chapters, tips-and-tricks seasons or sponsored
 * categories of a season) and routes a tapped entry to its recipe or premium screen. onCreate and
 * onNewIntent read the section type and season id from the intent, then a background thread builds
 * mItems from the database; setupActivity hands them to a CategoryListAdapter on the UI thread and
 * queues their images for async download. Opening a priced chapter that is not marked as
 * downloaded first precaches all its images behind a progress dialog, waiting in a retry loop
 * while there is no network, and records the chapter in the "offline_chapters" preferences.
 * Purchases made elsewhere arrive through onPackageBought, which marks matching items as bought
 * and refreshes the list.
 */
package com.garnotix.apetitedice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.CategoryModel;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.SeasonModel;
import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.routing.Route;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.CategoryListAdapter;
import com.garnotix.apetitedice.view.CategoryListViewItem;
import com.garnotix.apetitedice.view.components.MenuItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.acra.ErrorReporter;

public class CategoryActivity extends AApetitActivity implements ApetitApplication.PackageBoughtListener {

    private Season mActualSeason;
    private MenuItem type;
    private SeasonModel mSeasonModel;
    private ArrayList<Season> mAllSeasons;
    /**
     * Built rows of the list; null means they still have to be loaded, and the same list is kept
     * across configuration changes.
     */
    private List<CategoryListViewItem> mItems = null;
    private int idseason;
    private ListView categoryList;
    com.garnotix.apetitedice.model.Package[] packages;
    /**
     * True when the caller says the whole cookbook is already owned, which makes every chapter
     * count as bought.
     */
    private boolean isBookBought = false;
    /**
     * Holds the "offline_chapters" preferences; a key of the chapter id plus "season" marks a
     * chapter whose images were already downloaded.
     */
    private SharedPreferences pref;
    /**
     * Retry dialog shown while the network is down; it is also the monitor the download thread
     * waits on.
     */
    private AlertDialog tryAgainDialog;
    private String TAG = "ApetitOnline|CategoryActivity";

    /**
     * Click handler for a row's buy control: plays the selection animation and, once it ends, asks
     * the billing service to buy that row's chapter.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            // The position is read now, before the animation, and is used as an index into mItems,
            // so the adapter's rows must match mItems one to one.
            final int pos = categoryList.getPositionForView(view);
            Animation animation = AnimationUtils.loadAnimation(CategoryActivity.this,
                    R.anim.item_select);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                    view.clearAnimation();
                    try {
                        mBillingService.BuyChapter(mItems.get(pos).getId());
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().handleException(e);
                    }
                }
            });
            view.startAnimation(animation);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Non-null only after a configuration change, when onRetainCustomNonConfigurationInstance
        // returned the old list; the loading thread then skips prepareItems.
        mItems = (List<CategoryListViewItem>) getLastCustomNonConfigurationInstance();
        this.initializeActivity();
        // Paired with the unregister call in onDestroy so purchase events stop reaching a
        // destroyed activity.
        ApetitApplication.registerPackageBoughtListener(this);
    }

    private void initializeActivity() {
        final String PREF_NAME = "offline_chapters";
        // Private preference file where downloaded chapters are recorded.
        pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The "type" extra must name a MenuItem constant; a missing or unknown name makes valueOf
        // throw, and the activity cannot start.
        type = MenuItem.valueOf(getIntent().getStringExtra("type"));
        // A missing "season" extra falls back to 0.
        idseason = getIntent().getIntExtra("season", 0);
        isBookBought = getIntent().getBooleanExtra("bought", false);
        setContentViewNoScroll(R.layout.category);
        categoryList = (ListView) findViewById(R.id.categoriViewList);
        mMainListView = categoryList;
        View progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // Database reads run off the UI thread while the progress view is visible; any failure
        // goes to showFatalError.
        Thread t = new Thread() {
            public void run() {
                try {
                    mSeasonModel = new SeasonModel(adapter);
                    mActualSeason = mSeasonModel.getObjectById(String.valueOf(idseason));

                    // Items restored after a rotation are reused as they are, so only the adapter
                    // is rebuilt.
                    if (mItems == null)
                        prepareItems();
                    setupActivity();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showFatalError(ex);
                }
            }
        };
        t.start();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // Clearing the items forces a full reload for the new intent instead of reusing the
        // previous section's rows.
        mItems = null;
        initializeActivity();
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        ApetitApplication.unregisterPackageBoughtListener(this);
    }

    private synchronized void prepareItems() throws SecurityException, ParseException,
            IllegalAccessException, InstantiationException, ApiException {

        // Starts from an empty list, so a type without a branch below, such as Videorecipe, shows
        // an empty list.
        mItems = new ArrayList<CategoryListViewItem>();

        if (type == MenuItem.Book) {
            prepareChapters();
        } else if (type == MenuItem.TipsAndTricks) {
            prepareTipsAndTricks();
        } else if (type == MenuItem.Sponsor) {
            prepareSponsoredItems();
        }
        setupActivity();
    }

    private void prepareSponsoredItems() {
        // Selects only non-deleted, public categories of the current season, with the season id
        // passed as a bind argument.
        Cursor c = adapter.getReadableDb().rawQuery("select cat.* from category cat "
                + "where cat.delete_category=0 and cat.public_category=1 and cat.season_idseason= ?",
                new String[]{String.valueOf(idseason)});
        try {
            CategoryModel model = new CategoryModel(adapter);
            while (c.moveToNext()) {
                Category cat = (Category) DataUtils.createObjectFromCursor(c, Category.class);
                model.LoadDetails(cat);
                CategoryListViewItem item = new CategoryListViewItem(
                        cat.getName_category());
                item.setSeason(idseason);
                item.setImage(cat.getImage_category());
                item.setVideo(false);
                item.setIsRecipe(false);
                item.setToBuy(false);
                item.setId(cat.getIdcategory());
                mItems.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showFatalError(ex);
        } finally {
            // The cursor is closed in finally, so it is released even when building an item fails.
            c.close();
        }
    }

    private void prepareTipsAndTricks() throws SecurityException, ParseException,
            IllegalAccessException, InstantiationException, ApiException {
        // Each season flagged with tips and not deleted becomes one row whose id is the season id,
        // not a category id; startNewActivity relies on this for TipsAndTricks.
        mAllSeasons = mSeasonModel.getAllSorted();
        for (int i = 0; i < mAllSeasons.size(); i++) {
            if (mAllSeasons.get(i).getTips()
                    && !mAllSeasons.get(i).getDelete_season()) {
                CategoryListViewItem item = new CategoryListViewItem(
                        mAllSeasons.get(i).getName_season());
                item.setId(mAllSeasons.get(i).getIdseason());
                // A non-public season is still listed but disabled, and startNewActivity ignores
                // taps on it.
                item.setDisabled(!mAllSeasons.get(i).getPublic_season());
                item.setImage(mAllSeasons.get(i).getTiptricks_image());
                mItems.add(item);
            }
        }
    }

    public void onCategoryItemClick(final View view) {
        final CategoryListViewItem item = (CategoryListViewItem) view.getTag();
        // Untagged views and section titles are not tappable.
        if (item == null || item.isTitle())
            return;
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.item_select);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                view.clearAnimation();
                try {
                    // Navigation runs only after the selection animation ends; any error is
                    // reported through ErrorReporter instead of crashing.
                    startNewActivity(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().handleException(e);
                }

            }
        });
        view.startAnimation(animation);
    }

    private void prepareChapters() throws ApiException, SecurityException, ParseException,
            IllegalAccessException, InstantiationException {

        ArrayList<Category> categories = mSeasonModel.getCategories(mActualSeason);

        // Sorts chapters by ascending position, for example positions 3, 1, 2 become 1, 2, 3.
        Collections.sort(categories, new Comparator<Category>() {
            public int compare(Category lhs, Category rhs) {
                return lhs.getPosition() - rhs.getPosition();
            }
        });

        for (Category cat : categories) {
            CategoryModel model = new CategoryModel(getAdapter());
            model.LoadDetails(cat);
            CategoryListViewItem item = new CategoryListViewItem(cat.getName_category());
            item.setSeason(idseason);
            item.setCount(cat.getPublic_recipe_count());
            item.setImage(cat.getImage_category());
            item.setVideo(false);
            item.setIsRecipe(true);
            // A chapter is bought when the whole book is owned or when isPaid reports the chapter
            // itself as paid.
            item.setBought((isBookBought) || isPaid(cat.getIdcategory(), true));
            item.setToBuy(false);
            item.setId(cat.getIdcategory());

            item.setPosition(cat.getPosition());
            // A chapter priced above zero later requires its images to be downloaded before it
            // opens, unless they are already recorded as downloaded.
            item.setCost(cat.getPrice_category().floatValue());
            mItems.add(item);
        }
    }

    private void setupActivity() {
        requestPostponeAsyncImageDownload();
        runOnUiThread(new Runnable() {
            public void run() {
                synchronized (CategoryActivity.this) {
                    // Synchronized with onPackageBought and prepareItems on the activity, and
                    // skipped once the activity is destroyed so no views are touched after
                    // onDestroy.
                    if (!mIsDestroyed) {
                        CategoryListAdapter adapter = new CategoryListAdapter(
                                CategoryActivity.this, type, mItems,
                                mActualSeason, isBookBought);
                        for (CategoryListViewItem listItem : mItems) {
                            String image = listItem.getImage();
                            // Only non-empty image names are queued; all are handed to the
                            // downloader before it starts.
                            if (image != null && image.length() > 0)
                                addAsyncImageDownload(image, adapter);
                        }
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        categoryList.setAdapter(adapter);
                        mAsyncImageDownloader.startWork();
                    }
                }
            }
        });
    }

    private void startNewActivity(CategoryListViewItem item)
            throws SecurityException, ParseException, IllegalAccessException,
            InstantiationException, ApiException {
        // A fresh SeasonModel is used here because the tapped row may belong to another season
        // than mActualSeason.
        SeasonModel seasonModel = new SeasonModel(adapter);

        if (type == MenuItem.PremiumContent) {
            if (!item.getDisabled()) {
                Router.route(Router.CategoryRoute(this, MenuItem.PremiumContentView, item.getId()));
            }
        } else if (type == MenuItem.Videorecipe) {
            if (!item.getDisabled()) {
                Router.route(Router.RecipeRoute(this, type, item.getId(), false));
            }
        } else if (type == MenuItem.TipsAndTricks) {

            // For tips the row id is a season id; mActualSeason is replaced by that season before
            // checking whether its book is bought.
            mActualSeason = seasonModel.getObjectById(String.valueOf(item
                    .getId()));
            if (!item.getDisabled()) {
                if (this.isBookBought(mActualSeason, seasonModel))
                    Router.route(Router.RecipeRoute(this, type, item.getId(),
                            mActualSeason.getName_season() + " - " + "tipy"));
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Pro zobrazení těchto tipů a triků musíte zakoupit kuchařku " + mActualSeason.getName_season());
                    builder.setPositiveButton("Ok", null);
                    builder.create().show();
                }
            }
        } else if (type == MenuItem.Book || type == MenuItem.Sponsor) {
            // Rows with id -1 do nothing.
            if (item.getId() == -1)
                return;
            // The season is taken from the row, so isChapterBought checks the row's own season.
            mActualSeason = seasonModel.getObjectById(String.valueOf(item
                    .getSeason()));
            Route route = null;
            if (item.getCost() > 0 && !isChapterBought(item.getId(), mActualSeason, seasonModel)) {
                route = Router.RecipeRoute(this, type, item.getId(), item.isToBuy());
            } else {
                route = Router.RecipeRoute(this, type, item.getId(), item.isToBuy());
            }
            // Free chapters, with cost 0 or less, and chapters already recorded as downloaded open
            // at once; all others download their images first and route from onPostExecute.
            if (isChapterDownloaded(item.getId()) || (item.getCost() <= 0)) {
                Router.route(route);
            } else {
                downloadChapterImages(item.getId(), route);
            }
        }
    }

    protected void downloadChapterImages(final int idchapter, final Route route) {
        // Locks the current orientation so a rotation cannot recreate the activity while the
        // progress dialog and task refer to it; it is released in onPostExecute or onCancel.
        if (inPortrait()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Each download builds its own retry dialog, whose buttons report to that download's
        // listener.
        tryAgainDialog = null;
        CategoryModel model = new CategoryModel(adapter);
        // The progress maximum is this image count, so progress reaches the maximum exactly when
        // every image is cached.
        ArrayList<String> images = model.getAllImages(idchapter);
        String imageUrls[] = new String[images.size()];
        imageUrls = images.toArray(imageUrls);

        final ProgressDialog dialog = new ProgressDialog(this);
        // Runs on a worker thread and returns true only if every image was precached; false on
        // cancellation or when the user gives up on the network.
        final AsyncTask<String, Integer, Boolean> downloadTask = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {

                boolean goOn = true;
                final TryAgainDialog dialList = new TryAgainDialog();

                // Each pass waits for the user's answer; "try again" loops to check the network
                // once more, the negative button ends the loop with goOn false.
                while (!isNetworkAvailable()) {
                    // The dialog is kept in a field, so it is built once per download and reused
                    // on later retries.
                    if (tryAgainDialog == null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
                        builder.setMessage("Pro zobrazení náhledu receptů je nutné připojení"
                                + " k internetu.  Prosím, připojte se.");
                        builder.setPositiveButton("Zkusit znovu", dialList);
                        builder.setNegativeButton("Stáhnout později", dialList);
                        // the dialog has to be created on the UI thread; wait until it exists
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
                    // show the dialog and block until the user answers it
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
                        // The listener's stored result decides the outcome; any answer other than
                        // the negative button repeats the network check.
                        if (dialList.getResult() == DialogInterface.BUTTON_NEGATIVE) {
                            goOn = false;
                            break;
                        }
                    }
                }

                if (goOn) {
                    // With an empty image list this loop does nothing and the task still returns
                    // true, so the chapter opens and is marked downloaded.
                    for (int i = 0; i < params.length; i++) {
                        String file = params[i];
                        MultimediaCache.getInstance(getApplicationContext()).precacheBitmap(file);
                        // Reports the count done so far, for example 3 after the third of 10
                        // images, which onProgressUpdate puts into the dialog.
                        publishProgress(i + 1);
                        // Cancellation is checked after each image, so at most one more image is
                        // fetched after the dialog is cancelled.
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
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The chapter is marked as downloaded only on success, so a cancelled or abandoned
                // download is offered again on the next tap.
                if (result) {
                    Router.route(route);
                    setChapterDownloaded(true, idchapter);
                }
                dialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        };

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancelledDialog) {
                downloadTask.cancel(true);
                // onPostExecute does not run for a cancelled task, so the orientation is released
                // here.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        dialog.setMax(images.size());
        dialog.setMessage("Stahování obrázků ...");
        dialog.show();
        downloadTask.execute(imageUrls);
    }

    private boolean isChapterDownloaded(int idchapter) {
        // Key format is the id followed by "season"; for chapter 12 the key is "12season".
        return pref.contains(String.valueOf(idchapter) + "season");
    }

    private void setChapterDownloaded(boolean value, int idchapter) {
        if (!value && isChapterDownloaded(idchapter)) {
            pref.edit().remove((String.valueOf(idchapter) + "season")).commit();
        } else if (value && !isChapterDownloaded(idchapter)) {
            // Writes only when the stored state actually changes; the stored value 1 is not read,
            // only the key's presence matters.
            pref.edit().putInt((String.valueOf(idchapter) + "season"), 1).commit();
        }
    }

    private class AlertListener implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private boolean notCheckAgain = false;
        private int idseason;
        private Route route;

        public AlertListener(Route route, int idseason) {
            this.idseason = idseason;
            this.route = route;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (notCheckAgain) {
                    setChapterDownloaded(true, idseason);
                }
                Router.route(route);
            } else if (which == 0) {
                notCheckAgain = !notCheckAgain;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.notCheckAgain = isChecked;
        }

    }

    @Override
    public int getFlagPosition() {

        // Maps the section type to an index; TipsAndTricks and both premium types share 1, and
        // types not listed, Sponsor among them, fall back to 0 like Book.
        switch (type) {
            case Book:
                return 0;
            case Inspiration:
                return 2;
            case Videorecipe:
                return 3;
            case Favourite:
                return 4;
            case TipsAndTricks:
            case PremiumContent:
            case PremiumContentView:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public synchronized void onPackageBought(int item_id, boolean is_chapter) {
        if (mItems != null) {
            for (CategoryListViewItem item : mItems) {
                // A chapter purchase marks only the row with that id, and only in the Book
                // section.
                if ((item.getId() == item_id) && is_chapter && (type == MenuItem.Book))
                    item.setBought(true);
                // A non-chapter purchase whose id equals the shown season marks every row as
                // bought, as a bought book covers all its chapters.
                if (!is_chapter && (item_id == idseason) && (type == MenuItem.Book))
                    item.setBought(true);
            }
        }
        // The list is looked up again and refreshed only if both the view and its adapter exist,
        // since the event can come before setupActivity has set the adapter.
        ListView list = (ListView) findViewById(R.id.categoriViewList);
        if (list != null) {
            BaseAdapter adapter = (BaseAdapter) list.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public void buyBook(final View view) {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.item_select);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                view.clearAnimation();
                // Buys the whole cookbook for the season shown; the UI updates later through
                // onPackageBought.
                mBillingService.BuyBook(idseason);
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the built rows to the next instance after a configuration change so onCreate can
        // skip reloading them.
        return mItems;
    }
}
