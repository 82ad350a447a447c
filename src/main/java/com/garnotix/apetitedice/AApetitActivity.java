/*
 * Base activity for the app's screens. It installs a shared frame layout (side menu, font bar,
 * search bar, sponsor bar and an in-app notification strip), and subclasses put their own content
 * into it through the overridden setContentView methods. onCreate sets up the database adapter,
 * the billing service and a purchase observer that turns billing callbacks into status-bar
 * notifications and records bought packages; onStart and onStop register and unregister that
 * observer. Helper methods decide whether books (seasons), chapters (categories), recipes and tips
 * are unlocked by combining PaidCache, summed chapter prices and SIM-operator sponsorship windows.
 * Static fields hold state shared across instances: the resumed activity, the notification text,
 * the sponsor bar state and the cached ad.
 */
package com.garnotix.apetitedice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garnotix.apetitedice.billing.BillingPurchaseRequest;
import com.garnotix.apetitedice.billing.BillingResponseCode;
import com.garnotix.apetitedice.billing.BillingRestoreRequest;
import com.garnotix.apetitedice.billing.PaidCache;
import com.garnotix.apetitedice.billing.PaidItem;
import com.garnotix.apetitedice.billing.PurchaseObserver;
import com.garnotix.apetitedice.billing.PurchaseState;
import com.garnotix.apetitedice.billing.ResponseHandler;
import com.garnotix.apetitedice.cache.AsyncImageDownloader;
import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.CategoryModel;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.DatabaseAdapter;
import com.garnotix.apetitedice.db.SeasonModel;
import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiConnection;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.tools.FacebookUtils;
import com.garnotix.apetitedice.view.IViewRequest;
import com.garnotix.apetitedice.view.MuseoCheckBox;
import com.garnotix.apetitedice.view.MuseoTextView;
import com.garnotix.apetitedice.view.components.LeftSlideMenu;
import com.garnotix.apetitedice.view.components.MenuItem;
import com.garnotix.apetitedice.view.components.SearchBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.ErrorReporter;
import org.json.JSONObject;

public abstract class AApetitActivity extends FragmentActivity {
	
	/**
	 * Intent extra key. When the launching intent carries it, onCreate copies its text into
	 * mNotificationText and removes the extra, so the text is taken over once.
	 */
	public static final String EXTRA_NOTIFICATION_MESSAGE = "AApetitActivity.notificationMessage";
	/**
	 * Name of the preferences file whose boolean "done" is set after a successful
	 * restore-transactions response; restoreTransactionsIfNeeded reads it to skip further
	 * restores.
	 */
	public static final String PREF_RESTORED_TRANS = "restored_trans";

	private static final int DLG_FATAL_ERROR = 1;
	protected static final int MIN_DLG_ID = 2;
	protected static int dynamicIdCounter = 1;
	/**
	 * Static, so a chosen font offset carries over to later screens; onResume reapplies it
	 * whenever resizableFont is true.
	 */
	public static float actualFontSize = 0f;

	/**
	 * Forced onto the default locale and the resources configuration in onCreate.
	 */
	private static final Locale mCzechLocale = new Locale("cs");
	
	/**
	 * Cached ad image name and its link target. Both are static, so an ad fetched by one screen is
	 * reused by later ones; they stay null until the first fetch or the offline fallback in
	 * actualizeSponsorBar.
	 */
	private static String adFile = null;
	private static String adUrl;
	
	/**
	 * Static: once scrollBarRoll hides the bar, later screens also skip showing it, because
	 * actualizeSponsorBar checks this flag.
	 */
	public static boolean sponsorBarExpanded = true;
	/**
	 * Main-looper handler created by the first onCreate and shared; closeNotification posts the
	 * final hide through it.
	 */
	protected static Handler mUIHandler = null;
	/**
	 * Text shown in the notification strip; an empty string means the strip is hidden.
	 */
	protected static String mNotificationText = "";
	/**
	 * The currently resumed activity, or null, used by asyncNotificationArrived to reach the
	 * foreground screen.
	 */
	protected static AApetitActivity mActiveActivity = null;
	protected DatabaseAdapter adapter;
	protected ViewGroup contentView;
	protected View contentLayout;
	protected LinearLayout fontBar;
	protected LeftSlideMenu leftSlideMenu;
	protected SearchBar searchBar;
	protected IViewRequest viewRequest;
	protected Button searchButton;
	private SharedPreferences pref;
	private GoogleAnalyticsTracker tracker;

	/**
	 * Set by requestPostponeAsyncImageDownload; while true, onResume does not call startWork on
	 * the downloader.
	 */
	private boolean mPostponeAsyncImageDownload = false;

	protected PurchaseObserver mPurchaseObserver;
	protected BillingService mBillingService;
	protected Handler mHandler;

	/**
	 * Offsets passed to ChangeFontSize by the three font buttons in buttonOnClickApetit.
	 */
	float[] fontSizes = { -5f, 0f, 3f }; // small, medium and big font sizes

	private String mFatalErrorMessage = "";

	/**
	 * Must be true before super.onCreate runs for the text button to show; onResume then also
	 * reapplies actualFontSize.
	 */
	boolean resizableFont = false;
	/**
	 * True when the launching intent asked for the side menu to open; onResume acts on it once and
	 * resets it.
	 */
	boolean isMenuExpanded;
	
	protected Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private SharedPreferences fbPrefs;
	/**
	 * Preference file and keys where the Facebook access token and its expiry are stored between
	 * share calls.
	 */
	private final String FB_PREF_NAME = "fb_prefs";
	private final String FB_PREF_TOKEN = "fb_token";
	private final String FB_PREF_EXPIRES = "fb_expires";
	protected boolean mIsDestroyed;
	
	protected ListView mMainListView;
	protected boolean omitSponsorBar;
	/**
	 * Starts in dp and is scaled to pixels in onCreate; it is the distance the sponsor bar slides
	 * when hidden.
	 */
	private int mSponsorBarHeight;
	protected AsyncImageDownloader mAsyncImageDownloader;
	
	/**
	 * The downloader is bound to this instance here, before onCreate runs.
	 */
	public AApetitActivity(){
		mIsDestroyed = false;
		mMainListView = null;
		omitSponsorBar = false;
		mSponsorBarHeight = 50;
		mAsyncImageDownloader = new AsyncImageDownloader(this);
	}

   /**
    * Returns the display's scale factor, for example 1.0 on a medium-density screen and 2.0 on an
    * extra-high-density one.
    */
   public double getDensity() {
  	 Display display = getWindowManager().getDefaultDisplay();
  	 DisplayMetrics outMetrics = new DisplayMetrics();
  	 display.getMetrics(outMetrics);
  	 return outMetrics.density;
   }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs inside one try block; any exception goes to showFatalError, whose dialog
		// finishes the activity.
		try {
			
			// Created only once per process, because the field is static.
			if (mUIHandler == null){
				mUIHandler = new Handler(getMainLooper());
			}
			
			// Converts the dp height to pixels. The int field truncates the double product:
			// density 1.5 gives 75, and density 1.33 gives 66.5, stored as 66.
			mSponsorBarHeight *= getDensity();
			
			adapter = ((ApetitApplication)getApplication()).getDbAdapter();
			// PaidCache is initialised here with the application context and the database adapter,
			// before any isPaid call made through this activity.
			PaidCache.Initialize(getApplicationContext(), adapter);
			this.mHandler = new Handler();
			// Bound to this activity through setContext; onDestroy unbinds it.
			this.mBillingService = new BillingService();
			this.mBillingService.setContext(this);
			
			mPurchaseObserver = new PurchaseObserver(mHandler) {
			
				@Override
				public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
					// The purchase page is launched only with a usable network; otherwise a dialog
					// explains that purchases need an internet connection.
					if (isNetworkAvailable()) {
						try {
							startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
						} catch (IntentSender.SendIntentException e) {
							e.printStackTrace();
							ErrorReporter.getInstance().handleException(e);
						}
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(AApetitActivity.this);
						b.setMessage("Litujeme, ale části nelze zakoupit, pokud nejste připojeni k síti internet. Ujistěte se, že máte k dispozici připojení a zkuste to znovu.");
						b.setNeutralButton("Pokračovat", null);
						b.create().show();
					}
				}
				
				@Override
				public void onRestoreTransactionsResponse(BillingRestoreRequest request, BillingResponseCode responseCode){
					if (responseCode == BillingResponseCode.RESULT_OK) {
						// Marks restore as done, so restoreTransactionsIfNeeded no longer calls
						// RestoreTransactions.
						getSharedPreferences(PREF_RESTORED_TRANS, MODE_PRIVATE).edit().putBoolean("done", true).commit();
					}
				}
				
				@Override
				public void onRequestPurchaseResponse(BillingPurchaseRequest request, BillingResponseCode responseCode) {
					try{
						// The PaidItem is built only to read the item id and chapter flag out of
						// the product id; the state passed here is not read below.
						PaidItem item = new PaidItem(request.getProductId(), PurchaseState.CANCELED);
						StringBuilder sb = new StringBuilder("Zpracování platby za ");
						sb.append(item.IsChapter() ? "kapitolu " : "kuchařku ");
						sb.append(getNameOfProduct(item.getItemId(), item.IsChapter()));
						sb.append(" bylo ");
						sb.append(responseCode == BillingResponseCode.RESULT_OK ? "přijato." : "odmítnuto.");
						Intent i;
						// A chapter notification opens the recipe route for that chapter id; a
						// book notification opens the category route for the season id.
						if (item.IsChapter()){
							i = Router.RecipeRoute(AApetitActivity.this, MenuItem.Book, item.getItemId(), false).getIntent();
						}else
						{
							i = Router.CategoryRoute(AApetitActivity.this, MenuItem.Book, item.getItemId(), false).getIntent();
						}
						makeNotification(sb.toString(), i, getNotId(item), 
								responseCode==BillingResponseCode.RESULT_OK ? "Platba přijata" : "Platba odmítnuta.");
					}
					catch (Throwable e){
						showFatalError(e);
					}
				}
				
				// Shifts the item id left by one bit and uses the low bit for the chapter flag, so
				// a book and a chapter with the same id never collide. For example, chapter 7
				// gives 15 and book 7 gives 14. A later notification for the same item replaces
				// the earlier one.
				private int getNotId(PaidItem item){
					return (item.getItemId() << 1) + (item.IsChapter() ? 1 : 0);
				}
				
				// The id is used both as the notification id and as the PendingIntent request
				// code, so different items keep separate intents. additionalName, when non-null,
				// becomes the title instead of the app name.
				private void makeNotification(String message, Intent intent, int id, String additionalName){
					Context context = AApetitActivity.this;
					final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification mNotification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name), System.currentTimeMillis());
			
					PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, 0);
			
					mNotification.setLatestEventInfo(context, 
							  additionalName == null ? context.getString(R.string.app_name) : additionalName, 
							  message, 
							  contentIntent);
			
					// Auto-cancel removes the notification when tapped; insistent repeats its
					// sound until the user reacts; the lights flag asks for the LED.
					mNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
					mNotificationManager.notify(id, mNotification);
				}
			
				@Override
				public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
					try{
						PaidItem item = new PaidItem(itemId, purchaseState);
						// Ownership is updated only for PURCHASED; other states only produce a
						// notification.
						if (purchaseState == PurchaseState.PURCHASED){
							SeasonModel sModel = new SeasonModel(adapter);
							CategoryModel cModel = new CategoryModel(adapter);
							// A book's item id is its season id; only a chapter's id names a category.
							Season season = sModel.getObjectById(String.valueOf(item.IsChapter()
									? cModel.getObjectById(String.valueOf(item.getItemId())).getSeason_idseason() : item.getItemId()));
							// When the bought chapter completes its book according to
							// isBookBought, the whole season is reported as bought instead of the
							// single chapter.
							if (item.IsChapter() && isBookBought(season, sModel)){
								ApetitApplication.notifyPackageBought(AApetitActivity.this, season.getIdseason(), false);
							}else
							{
								ApetitApplication.notifyPackageBought(AApetitActivity.this, item.getItemId(), item.IsChapter());
							}
						}
						StringBuilder sb = new StringBuilder("Platba za ");
						sb.append(item.IsChapter() ? "kapitolu " : "kuchařku ");
						sb.append(getNameOfProduct(item.getItemId(), item.IsChapter()));
						sb.append(" byla ");
						sb.append(getPurchaseDescription(purchaseState));
						sb.append('.');
						Intent i;
						if (item.IsChapter()){
							i = Router.RecipeRoute(AApetitActivity.this, MenuItem.Book, item.getItemId(), false).getIntent();
						}else
						{
							// The route's final flag is true only when the book's state is
							// PURCHASED.
							i = Router.CategoryRoute(AApetitActivity.this, MenuItem.Book, item.getItemId(), purchaseState==PurchaseState.PURCHASED).getIntent();
						}
						makeNotification(sb.toString(), i, getNotId(item), getPurchaseShortDescription(purchaseState));
					}
					catch (Throwable e){
						showFatalError(e);
					}
				}
				
				// Long and short texts used in the notification body and title; states not listed
				// give an empty string.
				private String getPurchaseDescription(PurchaseState state){
					switch (state){
					case CANCELED:
						return "odmítnuta";
					case PURCHASED:
						return "úspěšne dokončena. Děkujeme";
					case REFUNDED:
						return "navrácena";
					default:
						return "";
					}
				}
				
				private String getPurchaseShortDescription(PurchaseState state){
					switch (state){
					case CANCELED:
						return "Platba odmítnuta";
					case PURCHASED:
						return "Platba úspěšne dokončena";
					case REFUNDED:
						return "Platba navrácena";
					default:
						return "";
					}
				}

				@Override
				public void onBillingSupported(boolean supported, String type) {		
				        // Only the unsupported case shows a dialog; a supported result does
				        // nothing.
				        if (!supported) {
				        	new AlertDialog.Builder(AApetitActivity.this)
				        		.setNeutralButton("Pokračovat", null)
				        		.setMessage("Platby pomocí služby Google Play nejsou podporovány. Ověřte, zda máte poslední verzi aplikace Google Play a zkuste to znovu.")
				        		.create().show();
				        }
				}
				
				// A chapter id is looked up among categories and a book id among seasons. Lookup
				// exceptions propagate to the calling callback, whose catch sends them to
				// showFatalError.
				private String getNameOfProduct(Integer pItemId, boolean isChapter) throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException{
					String name_category;
					if (isChapter){
						 CategoryModel model = new CategoryModel(adapter);
						Category cat = model.getObjectById(pItemId.toString());
						name_category = cat.getName_category();
					}else
					{
						SeasonModel model = new SeasonModel(adapter);
						Season cat = model.getObjectById(pItemId.toString());
						name_category = cat.getName_season();
					}
					return name_category;
				}
			};
		
			ResponseHandler.register(mPurchaseObserver);
			// Billing support is checked only from MainActivity, so the unsupported dialog appears
			// on that screen alone.
			if (this instanceof MainActivity){
				mBillingService.CheckBillingSupported();
			}
		
			tracker = GoogleAnalyticsTracker.getInstance();
			// Starts the analytics session with a dispatch interval of 60 seconds; onDestroy stops
			// it and onResume records page views.
			tracker.startNewSession("UA-XXXXXX-X", 60, this);
	
			super.onCreate(savedInstanceState);
			// The Czech locale is set both as the JVM default and in the resources configuration,
			// so formatting and resource lookups use it whatever the device setting is.
			Locale.setDefault(mCzechLocale);
			Configuration conf = getBaseContext().getResources()
					.getConfiguration();
			conf.locale = mCzechLocale;
			getBaseContext()
					.getResources()
					.updateConfiguration(conf,
							getBaseContext().getResources().getDisplayMetrics());
	
			// The superclass version is called directly, because this class's own setContentView
			// inserts into the frame instead of replacing it.
			super.setContentView(R.layout.activity_apetit);
	
			// Lets helper components such as LeftSlideMenu and SearchBar find views in this
			// activity's layout.
			viewRequest = new IViewRequest() {
				@Override
				public View requestViewByID(int id) {
					return findViewById(id);
				}
			};
	
			// The extra is removed after reading, so the same intent does not open the menu again.
			isMenuExpanded = getIntent().hasExtra("expanded");
			getIntent().removeExtra("expanded");
	
			leftSlideMenu = new LeftSlideMenu(this, viewRequest);
			leftSlideMenu.setExpanded(isMenuExpanded);
	
			MuseoTextView backBtn = (MuseoTextView) findViewById(R.id.backBtn);
			backBtn.setVisibility(View.GONE);
	
			// Subclass content goes into the scroll view unless setContentViewNoScroll later
			// switches contentView.
			contentView = (ScrollView) findViewById(R.id.scroll);
	
			// FONT BAR INIT
			fontBar = (LinearLayout) findViewById(R.id.fontBar);
			View textBtn = findViewById(R.id.textBtn);
			// The text button is optional in the layout, so it is looked up and checked for null.
			if (textBtn != null){
				textBtn.setVisibility(resizableFont ? View.VISIBLE : View.GONE);
			}
			pref = getSharedPreferences("main_prefs", Activity.MODE_PRIVATE);
			// Keeps the soft keyboard hidden when the screen opens.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	
			String notificationMessage = getIntent().getStringExtra(EXTRA_NOTIFICATION_MESSAGE);
			if (notificationMessage != null){
				mNotificationText = notificationMessage;
				getIntent().removeExtra(EXTRA_NOTIFICATION_MESSAGE);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			showFatalError(ex);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Ends the analytics session started in onCreate.
		tracker.stopSession();
		super.onDestroy();
		if (searchBar != null){
			searchBar.stop();
		}
		// Set so code running later can tell that this activity has been destroyed.
		mIsDestroyed = true;
		System.gc();
		// Releases the billing service bound in onCreate.
		mBillingService.unbind();
	}

	/**
	 * Click handler that dispatches on the view id; ids not listed are ignored.
	 */
	public void buttonOnClickApetit(View v) {
		switch (v.getId()) {

		case (R.id.font_smaller):
			ChangeFontSize(fontSizes[0]);
			break;
		case (R.id.font_normal):
			ChangeFontSize(fontSizes[1]);
			break;
		case (R.id.font_bigger):
			ChangeFontSize(fontSizes[2]);
			break;
		case (R.id.homeBtn):
			leftSlideMenu.slide();
			break;
		case (R.id.backBtn):
			this.finish();
			break;
		case R.id.textBtn:
			// Toggles the font bar; opening it also hides the search bar, so the two bars are not
			// shown together.
			if (this.fontBar.getVisibility() == View.VISIBLE){
				this.fontBar.setVisibility(View.GONE);
			}else
			{
				this.fontBar.setVisibility(View.VISIBLE);
				if (searchBar != null){
					searchBar.setSearchBarVisibility(false);
				}
			}
			break;
		case R.id.searchBtn:
			showSearchBar();
			break;
		}
	}

	public boolean inPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Inflates with the container as parent so layout params resolve, but without attaching, then
	 * adds the result explicitly. Each call adds another child and keeps earlier ones.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (this.contentView == null){
			this.contentView = (ScrollView) findViewById(R.id.scroll);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = inflater.inflate(layoutResID, contentView, false);
		contentView.addView(contentLayout);
	}

	/**
	 * Needs contentView, which onCreate assigns, so it must not be called before super.onCreate.
	 */
	@Override
	public void setContentView(View view) {
		contentLayout = view;
		contentView.addView(view);
	}
	
	/**
	 * Shows the no-scroll container, replaces its children and makes it contentView, so font
	 * changes and later content calls go there. The scroll view's visibility is left unchanged.
	 */
	public void setContentViewNoScroll(View view){
		ViewGroup parentV = (ViewGroup)findViewById(R.id.no_scroll);
		parentV.setVisibility(View.VISIBLE);
		parentV.removeAllViews();
		contentLayout = view;
		parentV.addView(view);
		contentView = parentV;
	}
	
	public void setContentViewNoScroll(int layoutResID){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup parentV = (ViewGroup)findViewById(R.id.no_scroll);
		parentV.setVisibility(View.VISIBLE);
		parentV.removeAllViews();
		contentLayout = inflater.inflate(layoutResID, parentV, false);
		parentV.addView(contentLayout);
		contentView = parentV;
	}
	

	public boolean getIsLeftMenuExpanded() {
		return leftSlideMenu.getIsExpanded();
	}

	@Override
	protected void onResume() {
		// Records this screen as the target for asyncNotificationArrived.
		mActiveActivity = this;
		tracker.trackPageView("/"+this.getClass().getName());
		// When an expanded menu was requested, slide() is called; otherwise the menu is forced
		// closed.
		if (!isMenuExpanded)
			leftSlideMenu.setExpanded(false);
		else {
			leftSlideMenu.slide();
		}
		this.actualizeSponsorBar();
		// Clears the request, so later resumes collapse the menu.
		isMenuExpanded = false;
		super.onResume();
		if (!mPostponeAsyncImageDownload){
			mAsyncImageDownloader.startWork();
		}
		leftSlideMenu.setFlag(getFlagPosition());
		// The font bar and search bar are closed on each resume.
		if (fontBar.getVisibility() == View.VISIBLE) {
			fontBar.setVisibility(View.GONE);
		}
		if (searchBar != null){
			searchBar.setIsClickItem(false);
			searchBar.setInsinuation(false);
			searchBar.setSearchBarVisibility(false);
		}
		if (this.resizableFont){
			change_font_size_rec(contentView, actualFontSize);
		}
		// Shows any pending notification text without the slide-in animation.
		showNotification(false);
	}

	@Override
	protected void onPause() {
		// A newer activity may already have replaced the reference, so it is cleared only when it
		// still points here.
		if (mActiveActivity == this){
			mActiveActivity = null;
		}
		super.onPause();
		if (searchBar != null){
			searchBar.stop();
			searchBar.setDetailSearchVisibility(false);
		}
		// Stops the image downloader while paused; onResume restarts it unless postponed.
		mAsyncImageDownloader.signalStop();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Stores the offset statically, then applies it to the current content tree.
	 */
	public void ChangeFontSize(float IncAmount) {
		actualFontSize = IncAmount;
		change_font_size_rec(contentView, actualFontSize);
	}

	/**
	 * Walks the view tree recursively. Only MuseoTextView and MuseoCheckBox leaves get the offset;
	 * other views are left as they are.
	 */
	public static void change_font_size_rec(ViewGroup root, float IncAmount) {
		int ch_c = root.getChildCount();
		View vIt;
		for (int i = 0; i < ch_c; i++) {
			vIt = root.getChildAt(i);
			if (vIt instanceof ViewGroup) {
				change_font_size_rec((ViewGroup) vIt, IncAmount);
			} else if (vIt instanceof MuseoTextView) {
				MuseoTextView tv = (MuseoTextView) vIt;
				tv.setTextSizeIncreased(IncAmount);
			} else if (vIt instanceof MuseoCheckBox) {
				MuseoCheckBox tv = (MuseoCheckBox) vIt;
				tv.setTextSizeIncreased(IncAmount);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open side menu first and leaves the activity only when the menu is
		// closed.
		if (leftSlideMenu.getIsExpanded())
			leftSlideMenu.slide();
		else
			super.onBackPressed();
	}

	/**
	 * Menu position marked in the side menu on resume and on new intents; subclasses return their
	 * own.
	 */
	public int getFlagPosition() {
		return 0;
	}
	
	/**
	 * Must be called before onResume to keep the downloader from starting there.
	 */
	protected void requestPostponeAsyncImageDownload(){
		mPostponeAsyncImageDownload = true;
	}
	
	protected void addAsyncImageDownload(String imageName, ImageView target){
		mAsyncImageDownloader.addImage(imageName, target);
	}
	
	protected void addAsyncImageDownload(String imageName, BaseAdapter adapter){
		mAsyncImageDownloader.addImage(imageName, adapter);
	}
	
	protected void addAsyncImageDownload(String imageName, PagerAdapter adapter){
		mAsyncImageDownloader.addImage(imageName, adapter);
	}
	
	/**
	 * Can be called from any thread. It reports the error, then sets the message and shows the
	 * dialog on the UI thread.
	 */
	protected void showFatalError(Throwable ex){
		ApetitApplication.reportError(Thread.currentThread(), ex, false);
		ex.printStackTrace();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFatalErrorMessage = "Omlouváme se, ale v aplikaci došlo k chybě. Zkuste ji ukončit a znovu spustit.";
				showDialog(DLG_FATAL_ERROR);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DLG_FATAL_ERROR:
	        // A message is set at creation so the dialog has a message view that onPrepareDialog
	        // can fill. onCreateDialog runs once per id, while onPrepareDialog runs on each show.
	        dialog = new AlertDialog.Builder(this)
	    	.setTitle(R.string.fatal_error_title)
	        .setMessage("")
	        .setCancelable(false)
	        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int whichButton) {
	              dialog.dismiss();
	              // Dismissing the fatal error also finishes the activity.
	              finish();
	           }
	        })
	        .create();
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
	    switch(id) {
	    case DLG_FATAL_ERROR:
            ((AlertDialog)dlg).setMessage(mFatalErrorMessage);
	        break;
	    }
	}
	
	public DatabaseAdapter getAdapter(){
		return adapter;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Unlike onCreate, the extra is not removed here.
		isMenuExpanded = intent.hasExtra("expanded");
		leftSlideMenu.setExpanded(isMenuExpanded);
		leftSlideMenu.setFlag(this.getFlagPosition());
		super.onNewIntent(intent);
	}
	
    /**
     * Reuses a stored token and expiry if present, then authorizes. On success it saves the new
     * token and posts the image with a fixed message to the user's photos.
     */
    protected void share(final Activity activity, final Bitmap image, final String title, final String description) {    	
       	fbPrefs = getSharedPreferences(FB_PREF_NAME, Activity.MODE_PRIVATE);
           String[] permissions =
           {
               "user_status",
               "user_photos",
               "publish_stream"
           };

           String access_token = fbPrefs.getString(FB_PREF_TOKEN, null);
           long expires = fbPrefs.getLong(FB_PREF_EXPIRES, 0);
           if (access_token != null) {
           	facebook.setAccessToken(access_token);
           }

           if (expires != 0) {
           	facebook.setAccessExpires(expires);
           }
           final Runnable run = new Runnable(){
   			@Override
   			public void run() {
   				Bundle params = new Bundle();
   				params.putString("message", "Skvělý recept "+title+" a spoustu dalších dobrot můžete mít vždy po ruce jedině s mobilní aplikací Kuchařka Plus -> http://www.recipe-app.example/aplikace");
   				params.putByteArray("picture", FacebookUtils.postImage(image));
   				AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
   				// The waiting dialog stays up until the request completes or fails.
   				final ProgressDialog dlgWait = ProgressDialog.show(AApetitActivity.this, null, "Odesílání...", true);
   				// A failed upload closes the waiting dialog and shows the error on the UI thread.
   				final Runnable failed = new Runnable() {
   					@Override
   					public void run() {
   						dlgWait.dismiss();
   						showFacebookError();
   					}
   				};
   				// The listener callbacks run off the UI thread, so the failure path goes through
   				// runOnUiThread before touching dialogs.
   				mAsyncRunner.request("me/photos", params, "POST", new AsyncFacebookRunner.RequestListener() {
   					
   					@Override
   					public void onMalformedURLException(MalformedURLException e, Object state) {
   						ErrorReporter.getInstance().handleException(e);
   						runOnUiThread(failed);
   					}
   					
   					@Override
   					public void onIOException(IOException e, Object state) {
   						ErrorReporter.getInstance().handleException(e);
   						runOnUiThread(failed);
   					}
   					
   					@Override
   					public void onFileNotFoundException(FileNotFoundException e, Object state) {
   						ErrorReporter.getInstance().handleException(e);
   						runOnUiThread(failed);
   					}
   					
   					@Override
   					public void onFacebookError(FacebookError e, Object state) {
   						ErrorReporter.getInstance().handleException(e);
   						runOnUiThread(failed);
   					}
   					
   					@Override
   					public void onComplete(String response, Object state) {
   						dlgWait.dismiss();
   					}
   				}, null);
   			}       	
           };
           facebook.authorize(activity, permissions, new Facebook.DialogListener() {
      	 
               @Override
               public void onFacebookError(FacebookError e) {
               		showFacebookError();
               }
               
       		@Override
       		public void onError(DialogError e) {
       			showFacebookError();
       		}
       
               @Override
               public void onComplete(Bundle values) {
                   // Clears the old values before storing the new token and expiry, so the next
                   // share can skip a fresh login while the token is valid.
                   fbPrefs.edit().clear().putString(FB_PREF_TOKEN, facebook.getAccessToken())
                   .putLong(FB_PREF_EXPIRES, facebook.getAccessExpires()).commit();
                   run.run();
               }
      
       		@Override
       		public void onCancel() { }
           });
    }

    private void showFacebookError() {
    	AlertDialog.Builder b = new AlertDialog.Builder(this);
    	b.setMessage(R.string.facebook_error);
    	b.setNeutralButton("Pokračovat", null);
    	b.create().show();
    }
    
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Slides the sponsor bar down by its own height. fillAfter keeps it off screen; the button and
     * title are hidden, the static flag stops later screens from showing it, and the list listener
     * is removed so scrolling cannot bring it back.
     */
    public void scrollBarRoll(View v){
    	if (sponsorBarExpanded){
		    RelativeLayout l = (RelativeLayout)findViewById(R.id.sponsorBar);
		    TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, mSponsorBarHeight);
		    anim.setFillAfter(true);
		    anim.setDuration(500);
		    l.startAnimation(anim);
	    	findViewById(R.id.sponsorBar_rollButton).setVisibility(View.INVISIBLE);
	    	findViewById(R.id.sponsorBar_title).setVisibility(View.INVISIBLE);
	    	sponsorBarExpanded = false;
	    	if (this.mMainListView != null){
	    		this.mMainListView.setOnScrollListener(null);
	    	}
    	}
    }
    
    private void actualizeSponsorBar(){
    	// Parsed as (expanded && !omit) || landscape. In landscape the outer branch is taken, but
    	// the inner portrait check fails, so the bar is left as it is. In portrait, a collapsed or
    	// omitted bar is made INVISIBLE, which keeps its layout space.
    	if (sponsorBarExpanded && !this.omitSponsorBar || !inPortrait()){
	        if (inPortrait()){
			    final RelativeLayout l = (RelativeLayout)findViewById(R.id.sponsorBar);
			    // Offline, the last cached ad from preferences is used, with "" when none was
			    // stored. Online with no ad yet, the fetch runs on a thread and this method
			    // returns early.
			    if (adFile == null || adUrl == null || !isNetworkAvailable()){
			        if (!isNetworkAvailable()){
			        	adFile = pref.getString("last_ad", "");
			        	adUrl = pref.getString("last_ad_url", "");
			        }else
			        {
			        	// The ad is fetched off the UI thread, and the bar is set up again once it is
			        	// known.
			        	new Thread() {
			        		public void run() {
						        ApiConnection c = new ApiConnection(DataUtils.API_URL, "ads");	
						        c.parameters().put("app_id", "YOUR_ADS_APP_ID");
						        try {
									JSONObject jsonO = c.getResponse(DataUtils.getHttpClientInstance()).getJSONObject("data");
									// A successful fetch replaces the static ad and also saves it
									// for offline use.
									adFile = jsonO.getString("file");
									adUrl = jsonO.getString("link");
									pref.edit().putString("last_ad", adFile).commit();
									pref.edit().putString("last_ad_url", adUrl).commit();
								} catch (Throwable e1) {
									// fall back to the last cached ad
									adFile = pref.getString("last_ad", "");
						        	adUrl = pref.getString("last_ad_url", "");
								}
						        runOnUiThread(new Runnable() {
						        	public void run() {
						        		// Runs this method again on the UI thread. adFile and
						        		// adUrl are now non-null, so this time the bar is set up.
						        		actualizeSponsorBar();
						        	}
						        });
			        		}
			        	}.start();
			        	return;
			        }
			    }
		    	// An empty ad name means there is no ad, and the bar is removed from the layout.
		    	if (!adFile.equals("")){
		        	Bitmap bmp;
					try {
						bmp = MultimediaCache.getInstance(getApplicationContext()).getImage(adFile, true);
			    		ImageView v = (ImageView)findViewById(R.id.sponsorBar_image);
			    		v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each ad click is tracked with its link before the browser route
								// opens it.
								tracker.trackEvent("Clicks", "Ad", adUrl, 1);
								Router.WebBrowserRoute(adUrl).route(AApetitActivity.this);
							}
						});
			    		v.setImageBitmap(bmp);
			    		if (mMainListView != null){
			    			// The listener keeps its own expanded flag, which hides the static
			    			// field; it tracks only this bar's slide state for this list.
			    			mMainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			    				boolean sponsorBarExpanded = true;
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
								}
								
								@Override
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						    		// Hides the bar when the last row is visible and the list does
						    		// not fit on screen, so the bar does not cover the final rows.
						    		// For example, first 17, visible 3, total 20 gives 19 >= 19
						    		// and the bar hides; scrolling back to first 10 gives 12 and
						    		// it returns.
						    		if (firstVisibleItem-1+visibleItemCount >= totalItemCount-1 && !(totalItemCount==visibleItemCount)){
						    			if (sponsorBarExpanded){
						    			    TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, mSponsorBarHeight);
						    			    anim.setFillAfter(true);
						    			    anim.setDuration(500);
						    			    anim.setInterpolator(new AccelerateDecelerateInterpolator());
						    			    l.startAnimation(anim);
						        			sponsorBarExpanded = false;
						    		    }
						    		}else
						    		{
						    			if (!sponsorBarExpanded){
						    	            TranslateAnimation anim = new TranslateAnimation(0f, 0f, mSponsorBarHeight, 0f);
						        		    anim.setFillAfter(true);
						        		    anim.setDuration(500);
						        		    anim.setInterpolator(new AccelerateDecelerateInterpolator());
						        		    l.startAnimation(anim);
						        		    sponsorBarExpanded = true;
						    			}
						    		}
								}
							});
			    		}
					} catch (IOException e1) {
						e1.printStackTrace();
						ErrorReporter.getInstance().handleException(e1);
					}
					} else
		    		{
		    		findViewById(R.id.sponsorBar).setVisibility(View.GONE);
		    		}
	
			}
    	}else
    	{
    		findViewById(R.id.sponsorBar).setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Creates the SearchBar lazily, passing the comma-separated ids of unlocked chapters, then
     * toggles it. Opening hides the font bar and either restores an open detail search or focuses
     * the input. Errors are reported, not treated as fatal.
     */
    private void showSearchBar(){
		try{
			if (searchBar == null){
				String boughtChapters = getBoughtChapterIDs();
				searchBar = new SearchBar(this, viewRequest, true, adapter, boughtChapters);
			}
			LinearLayout searchBarV = (LinearLayout) findViewById(R.id.searchBar);
			LinearLayout detailSearch = (LinearLayout) findViewById(R.id.detailSearch);
			ListView searchInsinuation = (ListView)findViewById(R.id.searchInsinuation);
			boolean isDetailsSearchVisible = detailSearch.getVisibility()==View.VISIBLE;
			if (searchBarV.getVisibility() == View.VISIBLE) {
				searchBarV.setVisibility(View.GONE);
				searchInsinuation.setVisibility(View.GONE);
				if (isDetailsSearchVisible){
					detailSearch.setVisibility(View.GONE);
				}
			} else {
				searchBarV.setVisibility(View.VISIBLE);
				LinearLayout fontBar = (LinearLayout)findViewById(R.id.fontBar);
				fontBar.setVisibility(View.GONE);
				if (isDetailsSearchVisible){
					detailSearch.setVisibility(View.VISIBLE);
				}else
				{
					searchBar.focus();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		}
    }

	protected boolean isPaid(int item_id, boolean is_chapter){
		return PaidCache.IsPaid(item_id, is_chapter);
	}
	
	/**
	 * Builds the id with a 'c' suffix for chapters and 'b' for books; for example, item 12 gives
	 * "package_id_12c" or "package_id_12b".
	 */
	protected String getPrefName(int item_id, boolean is_chapter){
		StringBuilder sb = new StringBuilder("package_id_");
		sb.append(item_id);
		sb.append(is_chapter ? 'c' : 'b');
		return sb.toString();
	}
	
	/**
	 * True when the book is paid directly, or when the prices of its paid chapters add up to the
	 * book price, or when it is sponsored. The sum is checked after each category: with price 99
	 * and paid chapters of 40, 40 and 30, it turns true at the third (110). With no categories,
	 * only the direct and sponsor checks remain.
	 */
	protected boolean isBookBought(Season season, SeasonModel model) throws ApiException{
		if (isPaid(season.getIdseason(), false)) return true;
		ArrayList<Category> cats = model.getCategories(season);	
		float bought_price = 0;
		for (Category category : cats){
			if (isPaid(category.getIdcategory(), true)){
				bought_price += category.getPrice_category();
			}
			if (bought_price >= season.getPrice_season()){
				return true;
			}
		}
		if (!isBookSponsored(season)){
			return false;
		}
		return true;
	}
	
	/**
	 * Requires the sponsor flag, the device's SIM operator equal to the book's sponsor string, and
	 * the current epoch second inside [book_from, book_to]. A bound of 0 leaves that side open.
	 */
	protected boolean isBookSponsored(Season season){
		if (!season.getIs_book_sponsor()){
			return false;
		}
		String bookSponsor = season.getBook_sponsor();
		if (!ApetitApplication.getInstance().getSimOperator().equals(bookSponsor)){
			return false;
		}
		int now = (int)(System.currentTimeMillis() / 1000);
		if (season.getBook_from() != 0 && season.getBook_from() > now){
			return false;
		}
		if (season.getBook_to() != 0 && season.getBook_to() < now){
			return false;
		}
		return true;
	}
	
	protected String getBookImageName(Season season){
		// Sponsored books use their book image; otherwise public seasons use the unlocked image
		// and the rest the locked one.
		return isBookSponsored(season) ? season.getBook_image() : (season.getPublic_season() ? season.getImage_unlock() : season.getImage_lock());
	}
	
	/**
	 * For each sorted season, adds all its chapters if the book is bought, and otherwise only free
	 * or paid ones. The trailing comma is dropped: ids 3 and 5 give "3,5", and none gives "".
	 */
	protected String getBoughtChapterIDs() throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException{
		SeasonModel modelS = new SeasonModel(adapter);
		StringBuilder categoriesBought = new StringBuilder();
		ArrayList<Season> seasons = modelS.getAllSorted();
		boolean is_bought;
		for (Season season : seasons){
			is_bought = isBookBought(season, modelS);
			ArrayList<Category> cats = modelS.getCategories(season);
			for (Category category : cats){
				if (is_bought || category.getPrice_category() == 0 || isPaid(category.getIdcategory(), true)){
					categoriesBought.append(category.getIdcategory());
					categoriesBought.append(',');
				}
			}
		}
		return categoriesBought.length() > 0 ? categoriesBought.substring(0, categoriesBought.length()-1) : "";
	}
	
	protected boolean isChapterBought(int id, Season season, SeasonModel model) throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException{
		return isPaid(id, true) || isBookBought(season, model);
	}
	
	protected boolean isNetworkAvailable() {
	    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    // Requires an active network that reports itself as both available and connected.
	    return (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() 
	    		&& conMgr.getActiveNetworkInfo().isConnected());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The observer is registered only between onStart and onStop.
		ResponseHandler.register(mPurchaseObserver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler. unregister(mPurchaseObserver);
	}	
	
	/**
	 * Restores transactions until one restore succeeds; after that the stored flag skips it.
	 */
	protected void restoreTransactionsIfNeeded(){
		SharedPreferences prefs = getSharedPreferences(PREF_RESTORED_TRANS, MODE_PRIVATE);
		boolean done = prefs.getBoolean("done", false);
		if (!done){
			mBillingService.RestoreTransactions();
		}
	}
	
	protected boolean isTabletVersion(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Compares the shorter screen side in raw pixels, not dp: a 720x1280 screen gives 720 and
		// counts as a tablet.
		return Math.min(metrics.widthPixels, metrics.heightPixels) >= 600;
	}
	
	protected void showReloadButton(boolean show){
		View reloadButton = findViewById(R.id.reloadBtn);
		reloadButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
	    switch (keyCode){       
		// The menu key toggles the side menu and consumes the event; other keys go to the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			leftSlideMenu.slide();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	/**
	 * Can be called from any thread. With no resumed activity it returns false and leaves the text
	 * unchanged; otherwise it stores the text, shows it with animation on the UI thread and
	 * returns true.
	 */
	public static boolean asyncNotificationArrived(String text){
		final AApetitActivity activeActivity = mActiveActivity;
		if (activeActivity != null){
			mNotificationText = text;
			activeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activeActivity.showNotification(true);
				}
			});
			return true;
		}
		return false;
	}
	
	protected void showNotification(){
		showNotification(true);
	}
	
	/**
	 * Empty text hides the strip. Otherwise the text is updated, and the slide-in plays only if
	 * the strip was not already visible and animate is true.
	 */
	protected void showNotification(boolean animate){
		View notificationFrame = findViewById(R.id.notificationFrame);
		if (mNotificationText.length() == 0){
			notificationFrame.setVisibility(View.GONE);
		}else
		{
			TextView notificationText = (TextView)findViewById(R.id.notificationText);
			notificationText.setText(mNotificationText);
			if (notificationFrame.getVisibility() != View.VISIBLE){
				notificationFrame.setVisibility(View.VISIBLE);
				if (animate){
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
					animation.reset();
					notificationFrame.startAnimation(animation);
				}
			}
		}
	}
	
	protected void closeNotification(){
		// The text is cleared first, so a later resume does not show the strip again even if it
		// was not visible.
		mNotificationText = "";
		final View notificationFrame = findViewById(R.id.notificationFrame);
		if (notificationFrame.getVisibility() == View.VISIBLE){
		    Animation resultAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		    resultAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The hide is posted to the UI handler, so the frame turns GONE after the
					// fade-out animation has ended.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							notificationFrame.setVisibility(View.GONE);
						}
					});
				}
			});
		    resultAnimation.reset();
		    notificationFrame.startAnimation(resultAnimation);
		}
	}
	
	public void onClickCloseNotification(View sender){
		closeNotification();
	}
	
	/**
	 * Opens a tip when its season is bought or sponsored; a missing season or any error gives
	 * false.
	 */
	protected boolean canOpenTip(int idtip){
		Season season;
		boolean canOpen = false;
		try {
			SeasonModel seasonModel = new SeasonModel(getAdapter());
			season = seasonModel.getForTip(idtip);
			if (season != null){
				canOpen = isBookBought(season, seasonModel) || isBookSponsored(season);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			ErrorReporter.getInstance().handleException(ex);
		}
		return canOpen;
	}

	/**
	 * A bought recipe opens; otherwise its season's sponsorship decides. A missing season or any
	 * error gives false.
	 */
	protected boolean canOpenRecipe(int idrecipe){
		Season season;
		boolean canOpen = false;
		try {
			if (isRecipeBought(idrecipe)) {
				canOpen = true;
			} else {
				SeasonModel seasonModel = new SeasonModel(getAdapter());
				season = seasonModel.getForRecipe(idrecipe);
				if (season != null) {
					canOpen = isBookSponsored(season);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			ErrorReporter.getInstance().handleException(ex);
		}
		return canOpen;
	}
	
	/**
	 * Starts as true, so a recipe with no category, or whose category has no season, counts as
	 * bought. A free or paid chapter is enough; otherwise the book's bought state decides.
	 */
	protected boolean isRecipeBought(int idrecipe) throws ApiException{
		boolean canOpen = true;
		CategoryModel categoryModel = new CategoryModel(getAdapter());
		Category category = categoryModel.getForRecipe(idrecipe);
		if (category != null) {
			if (category.getPrice_category() == 0 || isPaid(category.getIdcategory(), true)) {
				canOpen = true;
			} else {
				SeasonModel seasonModel = new SeasonModel(getAdapter());
				Season season = seasonModel.getForCategory(category.getIdcategory());
				if (season != null) {
					canOpen = isBookBought(season, seasonModel);
				}
			}
		}
		return canOpen;
	}
}
